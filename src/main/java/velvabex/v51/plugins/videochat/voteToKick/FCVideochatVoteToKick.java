/*
 * Runs kick votes. createVoting registers a vote item with a deadline and addVote tallies answers.
 * A timer started in the constructor calls checkTimeLimits every two seconds, after a three-second
 * first delay, to end expired votes. Ending a vote sends the initiator the tally and, on a strict
 * majority of yes votes, kicks the target with the initiator named as admin.
 */
package velvabex.v51.plugins.videochat.voteToKick;

import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.user.FCVideochatUser;

import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Timer;

public class FCVideochatVoteToKick {
	private FCVideochatModule module;
	private FCVoteList voteList;
		
	public FCVideochatVoteToKick(FCVideochatModule module) {
		voteList = new FCVoteList();
		this.module = module;
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(new FCVoteTimerTask(this), 3000, 2000);
	}
	
	public int createVoting(String userToKick, String initiator, int timeLimit) {
		FCVoteItem item = new FCVoteItem();
		item.kickedUser = userToKick;
		item.initiator = initiator;
		// timeLimit is given in seconds and becomes an absolute millisecond deadline, so 30 means
		// now plus 30000.
		item.timeLimit = System.currentTimeMillis() + 1000 * timeLimit;
		voteList.addItem(item);
		return item.getId();
	}
	
	public void addVote(int voteId, String answer) {
		FCVoteItem item = voteList.getItem(voteId);
		if (item == null) return;
		item.addVote(answer);
	}
	
	public void onEndVoting(int voteId) {
		FCVoteItem item = voteList.getItem(voteId);
		if (item == null) return;
		// A tie does not kick: 3 yes and 3 no keeps the user.
		boolean isKicked = (item.votesYes > item.votesNo);
		
		FCVideochatUser user;
		
		user = module.getUserList().findUser(item.initiator);
		if (user != null) {
			StringBuffer buffer = new StringBuffer("<votingResult ");
			buffer.
				append(" votesYes=\"").append(item.votesYes).append("\"").
				append(" votesNo=\"").append(item.votesNo).append("\"").
				append(" isKicked=\"").append(isKicked).append("\"").
				append(">");
			buffer.append("<userToKick><![CDATA["+escapeCdata(item.kickedUser)+"]]></userToKick>");
			buffer.append("</votingResult>");
			
			user.send(buffer.toString());
		}
		
		// The kick happens only if the target is still in the user list.
		if (isKicked) {
			FCVideochatUser toKick = module.getUserList().findUser(item.kickedUser);
			if (toKick != null) {
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("userName", item.kickedUser);
				map.put("adminName", item.initiator);
				module.kickUser(toKick, map);
			}				
		}		
		// Removing the item stops later timer passes from ending the same vote again.
		voteList.removeItem(voteId);
	}
	
	private static String escapeCdata(String value) {
		return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
	}
	
	/**
	 * Uses the list's copy-on-write iterator, so onEndVoting can remove items while this loop
	 * continues over the snapshot.
	 */
	public void checkTimeLimits() {		
		long now = System.currentTimeMillis();
		FCVoteItem one;
		ListIterator<FCVoteItem> i = voteList.getListIterator();
		while (i.hasNext() == true) {
			one = i.next();
			if (one != null) {
				if (now > one.timeLimit) {
					onEndVoting(one.getId());
				} 
			}
		}
	}
}
