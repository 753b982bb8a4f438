/*
 * Forwards chat messages, kicks and bans to an external HTTP handler. Each event becomes a GET
 * request whose action parameter names the event and whose query data is the given map.
 */
package velvabex.v51.plugins.videochat.historyToDb;

import velvabex.v51.common.utils.FCHttp;
import velvabex.v51.videochat.FCVideochatModule;

import java.util.LinkedHashMap;

public class FCVideochatHistoryToDb {
	private FCVideochatModule module;
	private String handler = "";
	
	public FCVideochatHistoryToDb(FCVideochatModule module) {
		this.module = module;
	}
	
	/**
	 * Call this before any event method. Until then handler is empty, so the request URL would be
	 * only the action name, such as "save".
	 */
	public void setHandler(String url) {
		handler = url + FCHttp.getDemark(url) + "action=";
	}
	
	public void onMessage(LinkedHashMap<String, String> message) {
		FCHttp http = new FCHttp(handler + "save");
		http.sendGet(message);
	}
	public void onKick(LinkedHashMap<String, String> message) {
		FCHttp http = new FCHttp(handler + "kick");
		http.sendGet(message);		
	}
	public void onBan(LinkedHashMap<String, String> message) {
		FCHttp http = new FCHttp(handler + "ban");
		http.sendGet(message);
	}
	
}
