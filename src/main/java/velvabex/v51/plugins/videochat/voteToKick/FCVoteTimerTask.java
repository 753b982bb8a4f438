/*
 * Timer task that, each time it runs, asks its parent to end votes past their deadline, and does
 * nothing if the parent is null.
 */
package velvabex.v51.plugins.videochat.voteToKick;

import java.util.TimerTask;

public class FCVoteTimerTask extends TimerTask {
	FCVideochatVoteToKick parent;
	public FCVoteTimerTask(FCVideochatVoteToKick parent) {
		this.parent = parent;
	}
	public void run() {
		if (parent != null) {
			parent.checkTimeLimits();
		}
	}
}
