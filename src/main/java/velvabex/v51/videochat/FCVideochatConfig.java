/*
 * Holds the videochat settings: names of the XML settings files, two directories, and on/off
 * switches with HTTP handler URLs for optional plugins. Setters store bare file names, while the
 * file getters join the settings directory in front, so setDirectorySettings has to be called
 * before any path is read. Per-user friend and block list paths are built from the users-lists
 * directory, a cleaned user name and a fixed suffix.
 */
package velvabex.v51.videochat;

import velvabex.v51.common.FCBaseConfig;
import velvabex.v51.common.utils.FCFile;

public class FCVideochatConfig extends FCBaseConfig {
	/**
	 * Bare file names relative to directorySettings; each setter replaces only the name, and each
	 * getter below adds the directory in front of it.
	 */
	private String	fileRooms			= "rooms.xml";
	private String	fileAdmins			= "admins.xml";
	private String	fileBansIpRanges	= "bans_ip_ranges.xml";
	private String	fileBansUsers		= "bans_users.xml";
	private String	fileProperties		= "properties.xml";
	private String	fileVideoPresets	= "video_presets.xml";
	private String	fileFilters			= "filters.xml";
	/**
	 * Joined to file names by plain string concatenation, so it needs its own trailing separator;
	 * while unset it is null and every built path starts with the text null.
	 */
	private String	directorySettings;
	/**
	 * Also used by plain concatenation, so it needs a trailing separator; while unset the friend
	 * and block list paths start with the text null.
	 */
	private String	directoryUsersLists;
	/**
	 * Every plugin switch starts off and every handler URL starts empty until set.
	 */
	private boolean	isPluginPremoderation			= false;
	private boolean	isPluginVoteToKick				= false;
	private boolean	isPluginHistoryToDb				= false;
	private String	pluginHistoryToDbHttpHandler	= "";
	private boolean	isPluginUsersToDb				= false;
	private String	pluginUsersToDbHttpHandler		= "";
	private boolean	isPluginRoomsListUpdater		= false;
	private String	pluginRoomsListUpdaterHttpHandler		= "";
	
	public void setFileRooms(String name) {
		this.fileRooms = name;
	}
	
	public String getFileRooms() {
		// For example a settings directory of conf/ with the default name gives conf/rooms.xml.
		return this.directorySettings + this.fileRooms;
	}
	
	public void setFileAdmins(String name) {
		this.fileAdmins = name;
	}
	
	public String getFileAdmins() {
		return this.directorySettings + this.fileAdmins;
	}
	
	public void setFileBansIpRanges(String name) {
		this.fileBansIpRanges = name;
	}
	
	public String getFileBansIpRanges() {
		return this.directorySettings + this.fileBansIpRanges;
	}
	
	public void setFileBansUsers(String name) {
		this.fileBansUsers = name;
	}
	
	public String getFileBansUsers() {
		return this.directorySettings + this.fileBansUsers;
	}
	
	public void setFileProperties(String name) {
		this.fileProperties = name;
	}
	
	public String getFileProperties() {
		return this.directorySettings + this.fileProperties;
	}
	
	public void setFileVideoPresets(String name) {
		this.fileVideoPresets = name;
	}
	
	public String getFileVideoPresets() {
		return this.directorySettings + this.fileVideoPresets;
	}
	
	public void setFileFilters(String name) {
		this.fileFilters = name;
	}
	
	public String getFileFilters() {
		return this.directorySettings + this.fileFilters;
	}
	
	public void setDirectorySettings(String name) {
		this.directorySettings = name;
	}
	
	public String getDirectorySettings() {
		return this.directorySettings;
	}
	
	public void setDirectoryUsersLists(String name) {
		this.directoryUsersLists = name;
	}
	
	public String getDirectoryUsersLists() {
		return this.directoryUsersLists;
	}
	
	public String getFriendListFile(String userName) {
		// The user name goes through FCFile.prepareForFileName before use; a user's friend and
		// block lists sit in the same directory and differ only by the _fl or _bl suffix.
		return this.directoryUsersLists + FCFile.prepareForFileName(userName) + "_fl";
	}
	
	public String getBlockListFile(String userName) {
		return this.directoryUsersLists + FCFile.prepareForFileName(userName) + "_bl";
	}
	
	public void setPluginPremoderation(boolean value) {
		this.isPluginPremoderation = value;
	}
	
	public boolean getPluginPremoderation() {
		return this.isPluginPremoderation;
	}
	
	public void setPluginVoteToKick(boolean value) {
		this.isPluginVoteToKick = value;
	}
	
	public boolean getPluginVoteToKick() {
		return this.isPluginVoteToKick;
	}
	
	public void setPluginHistoryToDb(boolean value) {
		this.isPluginHistoryToDb = value;
	}
	
	public boolean getPluginHistoryToDb() {
		return this.isPluginHistoryToDb;
	}
	
	/**
	 * Only stores the URL; the matching plugin switch is set separately through
	 * setPluginHistoryToDb.
	 */
	public void setHistoryToDbHttpHandler(String url) {
		this.pluginHistoryToDbHttpHandler = url;
	}
	
	public String getHistoryToDbHttpHandler() {
		return this.pluginHistoryToDbHttpHandler;
	}

	public void setPluginUsersToDb(boolean value) {
		this.isPluginUsersToDb = value;
	}
	
	public boolean getPluginUsersToDb() {
		return this.isPluginUsersToDb;
	}
	
	public void setUsersToDbHttpHandler(String url) {
		this.pluginUsersToDbHttpHandler = url;
	}
	
	public String getUsersToDbHttpHandler() {
		return this.pluginUsersToDbHttpHandler;
	}
	
	public void setPluginRoomsListUpdater(boolean value) {
		this.isPluginRoomsListUpdater = value;
	}
	
	public boolean getPluginRoomsListUpdater() {
		return this.isPluginRoomsListUpdater;
	}
	
	public void setRoomsListUpdaterHttpHandler(String url) {
		this.pluginRoomsListUpdaterHttpHandler = url;
	}
	
	public String getRoomsListUpdaterHttpHandler() {
		return this.pluginRoomsListUpdaterHttpHandler;
	}
	
}
