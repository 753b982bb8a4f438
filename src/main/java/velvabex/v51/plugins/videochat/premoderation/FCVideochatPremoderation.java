/*
 * Tracks which admin, if any, premoderates each room, keyed by room id, and routes that room's
 * messages to the admin as XML. startModeration claims a room and stopModeration or
 * onAdminDisconnect release it. moderateMessage looks up the claim to find who receives the
 * message.
 */
package velvabex.v51.plugins.videochat.premoderation;

import velvabex.v51.common.utils.FCDate;
import velvabex.v51.common.utils.FCMap;
import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.user.FCVideochatUser;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FCVideochatPremoderation {
	private FCVideochatModule module;
	private ConcurrentHashMap<String, String> rooms;

	public FCVideochatPremoderation(FCVideochatModule module) {
		this.module = module;
		rooms = new ConcurrentHashMap<String, String>();
	}

	/**
	 * Returns an empty string when the caller now holds the room, or the current moderator's name
	 * when the room was already claimed. For example, if admin A holds room 5, B's call returns
	 * "A" and changes nothing.
	 */
	public synchronized String startModeration(String roomId, String adminName) {
		if (checkIsModerated(roomId))
			return rooms.get(roomId);
		rooms.put(roomId, adminName);
		return "";
	}

	/**
	 * Only the current moderator can release a room; another admin's call returns early. When
	 * nobody holds the room, the remove does nothing.
	 */
	public void stopModeration(String roomId, String adminName) {
		String moderator = rooms.get(roomId);
		if ( (moderator != null) && !moderator.equals(adminName))
			return;
		rooms.remove(roomId);
	}

	public boolean checkIsModerated(String roomId) {
		return rooms.containsKey(roomId);
	}

	/**
	 * The message is dropped without notice when the room is not moderated or its moderator is no
	 * longer in the user list.
	 */
	public void moderateMessage(String roomId, LinkedHashMap<String, Object> data) {
		String adminName = rooms.get(roomId);
		if (adminName == null)
			return;
		FCVideochatUser admin = module.getUserList().findUser(adminName);
		if (admin == null)
			return;
		Boolean isPersonal = FCMap.getBooleanFromLinkedHashMap("isPersonal", data, false);
		String toUser = FCMap.getStringFromLinkedHashMap("toUser", data);
		String fromUser = FCMap.getStringFromLinkedHashMap("fromUser", data);
		String content = FCMap.getStringFromLinkedHashMap("content", data);
		StringBuffer buffer = new StringBuffer("<moderate>");
		buffer.append("<message").
			append(" roomId=\"").append(roomId).append("\"").
			append(" time=\"").append(FCDate.getTimestamp()).append("\"").
			append(" isPersonal=\"").append(isPersonal).append("\"").
			append(" nameColor=\"").append("0xff0000").append("\"").
			append(">");
		// Each text field goes inside a CDATA section, so it is escaped first to keep an embedded
		// terminator from closing the section early.
		buffer.append("<toUser><![CDATA["+escapeCdata(toUser)+"]]></toUser>");
		buffer.append("<fromUser><![CDATA["+escapeCdata(fromUser)+"]]></fromUser>");
		buffer.append("<content><![CDATA["+escapeCdata(content)+"]]></content>");
		buffer.append("</message>");
		buffer.append("</moderate>");
		admin.send(buffer.toString());
	}

	/**
	 * Splits each "]]>" across two CDATA sections: "a]]>b" becomes "a]]]]><![CDATA[>b", which a
	 * parser reads back as the original text. Null is returned unchanged.
	 */
	private static String escapeCdata(String value) {
		return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Releases every room held by the named admin, so those rooms become unmoderated.
	 */
	public void onAdminDisconnect(String adminName) {
		synchronized (rooms) {
			Iterator<String> it = rooms.keySet().iterator();
			while(it.hasNext()) {
				String roomId = it.next();
				String moderator = rooms.get(roomId);
				if ((moderator != null && moderator.equals(adminName))) {
					 try {
						    rooms.remove(roomId);
						} catch (Exception e) {}
				}
			}
		}
	}
}
