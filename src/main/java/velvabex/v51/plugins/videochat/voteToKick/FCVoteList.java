/*
 * Stores active vote items in a copy-on-write list, so lookups and iteration each work on a fixed
 * snapshot while items are added or removed.
 */
package velvabex.v51.plugins.videochat.voteToKick;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FCVoteList {
	private CopyOnWriteArrayList<FCVoteItem> items;
	
	public FCVoteList() {
		items = new CopyOnWriteArrayList<FCVoteItem>();
	}
	
	public void addItem(FCVoteItem item) {
		items.add(item);
	}

	public void removeItem(FCVoteItem item) {
		items.remove(item);
	}
	
	/**
	 * Removes every item with the given id. Iterating the snapshot lets the loop continue after a
	 * removal.
	 */
	public void removeItem(int id) {
		FCVoteItem one;
		ListIterator<FCVoteItem> i = items.listIterator();
		while (i.hasNext() == true) {
			one = i.next();
			if (one.getId() == id)
				items.remove(one);
		}
	}
	
	/**
	 * Linear search that returns the first item with the given id, or null when none matches.
	 */
	public FCVoteItem getItem(int id) {
		FCVoteItem one;
		ListIterator<FCVoteItem> i = items.listIterator();
		while (i.hasNext() == true) {
			one = i.next();
			if (one.getId() == id)
				return one;
		}		
		return null;
	}
	
	public ListIterator<FCVoteItem> getListIterator() {
		return items.listIterator();
	}
}
