/*
 * Keeps the module's room list in step with an external HTTP handler. update fetches the "update"
 * action, and onData parses the XML reply into rooms. onData then updates or adds each room,
 * removes rooms missing from the reply, saves the list, schedules the next update on its own timer
 * and sends the full room list to all users. Each run schedules exactly one follow-up, so
 * refreshes continue as a chain once update is first called.
 */
package velvabex.v51.plugins.videochat.roomsListUpdater;

import velvabex.v51.common.utils.FCHttp;
import velvabex.v51.common.utils.FCMap;
import velvabex.v51.common.utils.FCXml;
import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.room.FCRoom;

import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FCVideochatRoomsListUpdater {
	private FCVideochatModule module;
	private String handler = "";
	private Timer timer = new Timer();
	
	public FCVideochatRoomsListUpdater(FCVideochatModule module) {
		this.module = module;
	}
	
	/**
	 * Call this before update so the action name is appended to the handler URL.
	 */
	public void setHandler(String url) {
		handler = url + FCHttp.getDemark(url) + "action=";
	}
	
	public void update() {
		FCHttp http = new FCHttp(handler + "update");
		String output = http.sendGet(null);
		onData(output);
	}
	
	private void onData(String data) {		
		Document doc = FCXml.xmlToDocument(data); 
		LinkedHashMap<String, FCRoom> rooms = new LinkedHashMap<String, FCRoom>();
		// Default gap before the next refresh, in milliseconds. It is used when there is no parsed
		// reply or the reply gives no positive nextUpdate.
		long delay = 5000L;
		if (doc != null) {
			// Rooms are the children of the root element. The root's nextUpdate attribute is in
			// seconds, so nextUpdate="30" gives a delay of 30000 ms.
			int len = doc.getFirstChild().getChildNodes().getLength();
			LinkedHashMap<String, String> attribs = FCXml.nodeAttributesToMap(doc.getFirstChild());
			Integer nextUpdate = FCMap.getIntegerFromLinkedHashMap("nextUpdate", attribs, -1);
			if (nextUpdate > 0) 
				delay = nextUpdate * 1000;
			for (int i=0;i<len;i++) {
				Node node = doc.getFirstChild().getChildNodes().item(i);
				// Children that are not room elements, such as whitespace text nodes, are skipped.
				if (node.getNodeName().equalsIgnoreCase("room")) {
					LinkedHashMap<String, String> attr = FCXml.nodeAttributesToMap(node);
					LinkedHashMap<String, String> subs = FCXml.nodeChildrenToMap(node);
					String id = FCMap.getStringFromLinkedHashMap("id", attr);
					Integer maxUsers = FCMap.getIntegerFromLinkedHashMap("maxUsers", attr, -1);
					Boolean isPrivate = FCMap.getBooleanFromLinkedHashMap("isPrivate", attr, false);
					Boolean isVisible = FCMap.getBooleanFromLinkedHashMap("isVisible", attr, true);
					
					String name = FCMap.getStringFromLinkedHashMap("name", subs);
					String password = FCMap.getStringFromLinkedHashMap("password", subs);
					String description = FCMap.getStringFromLinkedHashMap("description", subs);
					String creator = FCMap.getStringFromLinkedHashMap("creator", subs);
					// An entry needs a non-empty id and a non-empty name. Otherwise it is left out
					// of the map, so an existing room with that id is deleted below.
					if (id.length() > 0 && name.length() > 0) {
						FCRoom newRoom = new FCRoom(id);
						newRoom.name = name;
						newRoom.maxUsers = maxUsers;
						newRoom.description = description;
						newRoom.isPrivate = isPrivate;
						newRoom.isVisible = isVisible;
						newRoom.password = password;
						newRoom.creator = creator;
						rooms.put(newRoom.getId(), newRoom);
					}
				}
			}			
		}
		//update
		for (FCRoom one:rooms.values()) {
			FCRoom found = findRoom(one.getId());
			if (found == null) 
				addRoom(one);
			else {
				// Existing room objects are updated in place rather than replaced. creator is set
				// only when a room is first added.
				found.name = one.name;
				found.maxUsers = one.maxUsers;
				found.description = one.description;
				found.isPrivate = one.isPrivate;
				found.isVisible = one.isVisible;
				found.password = one.password;
			}
		}		
		//delete obsolete
		deleteObsoleteRooms(rooms);		
		// Saving, rescheduling and the broadcast happen on every run, whether or not the reply
		// parsed.
		module.saveRoomList();		
		timer.schedule(new FCRoomsListUpdaterTimerTask(this), delay);		
		module.getUserList().sendToAll(module.getRoomList().getAll());
	}
	
	private FCRoom findRoom(String roomId) {
		return module.getRoomList().getRoom(roomId);
	}
	
	private void addRoom(FCRoom newRoom) {
		module.getRoomList().addRoom(newRoom);
	}
	
	/**
	 * Removes every listed room whose id is not a key in the freshly parsed map.
	 */
	private void deleteObsoleteRooms(LinkedHashMap<String, FCRoom> rooms) {
		if (rooms == null) return;
		boolean isNeedToDelete = true;
		FCRoom one;
		ListIterator<FCRoom> it = module.getRoomList().getListIterator();
		while (it.hasNext()==true) {
			isNeedToDelete = true;
			one = it.next();
			if (rooms.containsKey(one.getId())==true) 
				isNeedToDelete = false;
			if (isNeedToDelete == true) {
				module.getRoomList().removeRoom(one.getId());
			}			
		}
	}
}
