/*
 * Timer task that runs one room-list refresh on its parent updater when fired, and does nothing if
 * the parent is null.
 */
package velvabex.v51.plugins.videochat.roomsListUpdater;

import java.util.TimerTask;

public class FCRoomsListUpdaterTimerTask extends TimerTask {
	FCVideochatRoomsListUpdater parent;
	public FCRoomsListUpdaterTimerTask(FCVideochatRoomsListUpdater parent) {
		this.parent = parent;
	}
	public void run() {
		if (parent != null) {
			parent.update();
		}
	}	
}
