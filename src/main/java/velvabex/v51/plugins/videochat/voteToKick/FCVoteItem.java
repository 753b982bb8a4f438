/*
 * Holds one kick vote: the target, the initiator, a millisecond deadline and the yes and no
 * tallies. Its id comes from a shared counter whose first value is 1.
 */
package velvabex.v51.plugins.videochat.voteToKick;

public class FCVoteItem {
	public String roomId;
	public String kickedUser;
	public String initiator;
	public long timeLimit;
	public int votesYes;
	public int votesNo;
	private int id;
	
	private static int nextId = 0;
	public static int getNextId() {
		return ++nextId;
	}
	
	public FCVoteItem() {
		roomId = "";
		kickedUser = "";
		initiator = "";
		timeLimit = 0l;
		votesYes = 0;
		votesNo = 0;
		id = getNextId();
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Only a case-insensitive "yes" counts as yes. Any other answer, including null, counts as no.
	 */
	public void addVote(String answer) {
		boolean yes = false;
		try {
			if (answer.equalsIgnoreCase("yes") == true)
				yes = true;
		} catch (Exception e) {			
		}		
		if (yes == true)
			votesYes++;
		else
			votesNo++;
	}
}
