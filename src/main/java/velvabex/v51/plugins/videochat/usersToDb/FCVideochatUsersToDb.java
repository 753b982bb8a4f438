/*
 * Reports user events to an external HTTP handler as GET requests. A new user is sent with its
 * full data map, a status change with the name and status, and a disconnect with the name alone.
 */
package velvabex.v51.plugins.videochat.usersToDb;

import velvabex.v51.common.utils.FCHttp;
import velvabex.v51.videochat.FCVideochatModule;

import java.util.LinkedHashMap;

public class FCVideochatUsersToDb {
	private FCVideochatModule module;
	private String handler = "";
	public FCVideochatUsersToDb(FCVideochatModule module) {
		this.module = module;
	}
	
	/**
	 * Call this before the event methods so each action name is appended to the handler URL.
	 */
	public void setHandler(String url) {
		handler = url + FCHttp.getDemark(url) + "action=";
	}
	
	public void onNewUser(LinkedHashMap<String, String> user) {
		FCHttp http = new FCHttp(handler + "newUser");
		http.sendGet(user);
	}
	
	public void onUserChangeStatus(String userName, String newStatus) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", userName);
		map.put("status", newStatus);
		FCHttp http = new FCHttp(handler + "userChangeStatus");
		http.sendGet(map);
	}

	public void onUserDisconnect(String userName) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", userName);		
		FCHttp http = new FCHttp(handler + "userDisconnected");
		http.sendGet(map);		
	}
}
