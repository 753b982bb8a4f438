package velvabex.v51.plugins.videochat.roomsListUpdater;

import java.util.TimerTask;

public class FCRoomsListUpdaterTimerTask extends TimerTask {
	FCVideochatRoomsListUpdater parent;
	public FCRoomsListUpdaterTimerTask(FCVideochatRoomsListUpdater parent) {
		this.parent = parent;
	}
	public void run() {
		// The instanceof check is also false for null, so a null parent does nothing.
		if (parent instanceof FCVideochatRoomsListUpdater) {
			parent.update();
		}
	}	
}
