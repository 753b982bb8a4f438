/*
 * Turns XML text into ordered maps of rooms, admins, user bans, IP range bans, and per-user friend
 * and block lists, and builds default XML for rooms and admins. Each parser gets a DOM from FCXml,
 * walks the direct children of the document's first child, keeps those whose name matches
 * case-insensitively, reads their attributes and child elements into maps, and adds an object only
 * when its required fields are non-empty. When FCXml returns no document, the parser returns an
 * empty map. Accepted rooms, admins and bans are logged; friend and block entries are not.
 */
package velvabex.v51.videochat;

import velvabex.v51.common.utils.FCDate;
import velvabex.v51.common.utils.FCLog;
import velvabex.v51.common.utils.FCMap;
import velvabex.v51.common.utils.FCXml;
import velvabex.v51.videochat.admin.FCAdmin;
import velvabex.v51.videochat.ban.FCBanIpRange;
import velvabex.v51.videochat.ban.FCBanUser;
import velvabex.v51.videochat.room.FCRoom;
import velvabex.v51.videochat.user.FCUserBlock;
import velvabex.v51.videochat.user.FCUserFriend;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FCVideochatConfigReader {
	
	// ####################################################################################################
	// ## rooms
	public static LinkedHashMap<String,FCRoom> getConfigRooms(String xml) {
		
		// LinkedHashMap keeps rooms in file order; a later roomInfo with an already used key
		// replaces the earlier object but keeps the earlier position.
		LinkedHashMap<String,FCRoom> rooms = new LinkedHashMap<String,FCRoom>();
		
		Document XMLDoc;
		XMLDoc = FCXml.xmlToDocument( xml );
		
		// With no document the empty map is returned as is.
		if ( XMLDoc != null ) {
			
			// Only direct children of the first node are scanned; whitespace text and other
			// elements fail the name test and are passed over, and the root's own name is never
			// checked.
			for (int i=0; i < XMLDoc.getFirstChild().getChildNodes().getLength() ;i++ ) {
				
				Node node = XMLDoc.getFirstChild().getChildNodes().item( i );
				
				if ( node.getNodeName().equalsIgnoreCase( "roomInfo" ) ) {
					
					LinkedHashMap<String,String> attr = FCXml.nodeAttributesToMap( node );
					LinkedHashMap<String,String> subs = FCXml.nodeChildrenToMap( node );
					
					String id			= FCMap.getStringFromLinkedHashMap( "id", attr );
					// Missing attributes fall back to defaults, so a roomInfo with only an id and
					// a name child gives maxUsers -1, not private and visible.
					Integer maxUsers	= FCMap.getIntegerFromLinkedHashMap( "maxUsers", attr, -1 );
					Boolean isPrivate	= FCMap.getBooleanFromLinkedHashMap( "isPrivate", attr, false );
					Boolean isVisible	= FCMap.getBooleanFromLinkedHashMap( "isVisible", attr, true );
					
					// These four values come from child elements, not attributes, which lets them
					// carry CDATA text as written by getXmlDefaultRooms.
					String name			= FCMap.getStringFromLinkedHashMap( "name", subs );
					String password		= FCMap.getStringFromLinkedHashMap( "password", subs );
					String description	= FCMap.getStringFromLinkedHashMap( "description", subs );
					String creator	= FCMap.getStringFromLinkedHashMap( "creator", subs );
					
					// Rooms lacking an id or a name are dropped with no log line; every other
					// field may be empty.
					if ( id.length()>0 && name.length()>0 ) { // validate data
						
						FCRoom newRoom = new FCRoom(id);
						
						newRoom.name = name;
						newRoom.maxUsers = maxUsers;
						newRoom.description = description;
						newRoom.isPrivate = isPrivate;
						newRoom.isVisible = isVisible;
						newRoom.password = password;
                        newRoom.creator = creator;
						
						// Keyed by the room's own getId rather than by the raw attribute string.
						rooms.put( newRoom.getId(), newRoom );
						
						// write to log (password masked)
						String buf = 	"loaded room [" +
										"name:" + newRoom.name +
										" maxUsers:" + newRoom.maxUsers +
										" isPrivate:" + newRoom.isPrivate +
										" isVisible:" + newRoom.isVisible +
										" password:" + ( newRoom.password != null && newRoom.password.length()>0 ? "***" : "" ) + 
                                        " creator:" + newRoom.creator +	
										" description:" + newRoom.description +
										"]";
						// The logged line shows *** for a non-empty password and nothing
						// otherwise, so the password text is not written to the log.
						FCLog.write( buf );
						
					}
					
				}
			}
			
		}
		return rooms;
	}
	
	// ####################################################################################################
	// ## admins
	public static LinkedHashMap<String, FCAdmin> getConfigAdmins(String xml) {
		
		LinkedHashMap<String,FCAdmin> admins = new LinkedHashMap<String,FCAdmin>();
		
		Document XMLDoc;
		XMLDoc = FCXml.xmlToDocument( xml );
		if ( XMLDoc != null ) {
			for (int i=0; i < XMLDoc.getFirstChild().getChildNodes().getLength() ;i++ ) {
				Node node = XMLDoc.getFirstChild().getChildNodes().item( i );
				if ( node.getNodeName().equalsIgnoreCase( "admin" ) ) {
					LinkedHashMap<String,String> attr = FCXml.nodeAttributesToMap( node );
					LinkedHashMap<String,String> subs = FCXml.nodeChildrenToMap( node );
					
					String id			= FCMap.getStringFromLinkedHashMap( "id", attr );
					// Level defaults to 0 when absent, the same level the default admin XML
					// writes.
					Integer level		= FCMap.getIntegerFromLinkedHashMap( "level", attr, 0 );
					
					String name			= FCMap.getStringFromLinkedHashMap( "name", subs );
					String password		= FCMap.getStringFromLinkedHashMap( "password", subs );
					String description			= FCMap.getStringFromLinkedHashMap( "description", subs );
					
					// Unlike rooms, admins also need a non-empty password besides an id and a
					// name.
					if ( id.length()>0 && name.length()>0 && password.length()>0 ) { // validate data
						FCAdmin newAdmin = new FCAdmin(id, name, password, level, description);
						admins.put( newAdmin.getId(), newAdmin );
						
						// write to log
						String buf = 	"loaded admin [" +
										"name:" + name +
										" level:" + level +
										" description:" + description +
										"]";
						// The logged line leaves out the password.
						FCLog.write( buf );
					}
				}
			}
		}
		return admins;
	}
	
	// ####################################################################################################
	// ## bans users
	public static LinkedHashMap<String, FCBanUser> getConfigBanUsers(String xml) {
		
		LinkedHashMap<String, FCBanUser> bans = new LinkedHashMap<String, FCBanUser>();
		
		Document XMLDoc = FCXml.xmlToDocument( xml );
		if ( XMLDoc != null ) {
			for ( int i=0; i < XMLDoc.getFirstChild().getChildNodes().getLength() ;i++ ) {
				Node node = XMLDoc.getFirstChild().getChildNodes().item( i );
				if ( node.getNodeName().equalsIgnoreCase( "ban" ) ) {
					LinkedHashMap<String,String> attr = FCXml.nodeAttributesToMap( node );
					LinkedHashMap<String,String> subs = FCXml.nodeChildrenToMap( node );
					
					String id			= FCMap.getStringFromLinkedHashMap( "id", attr );
					String type			= FCMap.getStringFromLinkedHashMap( "type", attr );
					// endAt defaults to 0 when missing and is still passed through
					// FCDate.getDateTime for the log line.
					Long endAt			= FCMap.getLongFromLinkedHashMap( "endAt", attr, 0L );
					
					String user			= FCMap.getStringFromLinkedHashMap( "user", subs );
					String admin		= FCMap.getStringFromLinkedHashMap( "admin", subs );
					String description	= FCMap.getStringFromLinkedHashMap( "description", subs );
					
					// All four of id, type, user and admin must be non-empty; the description may
					// be empty.
					if ( id.length()>0 && type.length()>0 && user.length()>0 && admin.length()>0 ) { // validate data
						
						FCBanUser ban = new FCBanUser(type, user, admin, endAt);
						ban.description = description;
						// setId has to run before put because the map key is read back through
						// getId, and it overrides any id the constructor set.
						ban.setId( id );
						bans.put( ban.getId(), ban );
						
						// write to log
						String buf = 	"loaded user ban [" +
										"type:" + type +
										" user:" + user +
										" admin:" + admin +
										" endAt:" + FCDate.getDateTime( endAt ) +
										"]";
						FCLog.write( buf );
						
					}
				}
			}
		}
		return bans;
	}
	
	// ####################################################################################################
	// ## bans ip ranges
	public static LinkedHashMap<String, FCBanIpRange> getConfigBanIpRanges(String xml) {
		
		LinkedHashMap<String, FCBanIpRange> bans = new LinkedHashMap<String, FCBanIpRange>();
		
		Document XMLDoc = FCXml.xmlToDocument( xml );
		if ( XMLDoc != null ) {
			for (int i=0; i < XMLDoc.getFirstChild().getChildNodes().getLength() ;i++ ) {
				Node node = XMLDoc.getFirstChild().getChildNodes().item( i );
				// Uses the same ban element name as the user bans file, so the two lists are told
				// apart only by which file's text is passed in.
				if ( node.getNodeName().equalsIgnoreCase( "ban" ) ) {
					LinkedHashMap<String,String> attr = FCXml.nodeAttributesToMap( node );
					LinkedHashMap<String,String> subs = FCXml.nodeChildrenToMap( node );
					
					String id			= FCMap.getStringFromLinkedHashMap( "id", attr );
					String fromIp			= FCMap.getStringFromLinkedHashMap( "fromIp", attr );
					String toIp			= FCMap.getStringFromLinkedHashMap( "toIp", attr );
					
					String description	= FCMap.getStringFromLinkedHashMap( "description", subs );
					
					// Both ends of the range must be present; their format and order are not
					// checked here.
					if ( id.length()>0 && fromIp.length()>0 && toIp.length()>0 ) { // validate data
						
						FCBanIpRange ban = new FCBanIpRange(fromIp, toIp, description);
						// As with user bans, the id is set before put because getId supplies the
						// key.
						ban.setId( id );
						bans.put( ban.getId(), ban );
						
						// write to log
						String buf = 	"loaded ip range ban [" +
										"fromIp:" + fromIp +
										" toIp:" + toIp +
										" description:" + description +
										"]";
						FCLog.write( buf );
						
					}
				}
			}
		}
		return bans;
	}
	
	// ###################################################################################################
	// ## user friends list
	public static LinkedHashMap<String, FCUserFriend> getFriendList(String xml) {
		// Friend entries carry no id and no attributes are read; they are keyed by name, so a
		// repeated name keeps only the last entry's gender and color.
		LinkedHashMap<String, FCUserFriend> friends = new LinkedHashMap<String, FCUserFriend>();
		
		Document XMLDoc;
		XMLDoc = FCXml.xmlToDocument( xml );
		
		if ( XMLDoc != null ) {
			for (int i=0; i < XMLDoc.getFirstChild().getChildNodes().getLength() ;i++ ) {
				
				Node node = XMLDoc.getFirstChild().getChildNodes().item( i );
				
				if ( node.getNodeName().equalsIgnoreCase( "user" ) ) {
					
					LinkedHashMap<String,String> subs = FCXml.nodeChildrenToMap( node );
					
					String name				= FCMap.getStringFromLinkedHashMap( "name", subs );
					String gender			= FCMap.getStringFromLinkedHashMap( "gender", subs );
					String color			= FCMap.getStringFromLinkedHashMap( "color", subs );
					
					// Only the name is required; gender and color may be empty.
					if ( name.length()>0 ) { // validate data
						FCUserFriend friend = new FCUserFriend( name, gender, color );
						friends.put( friend.name, friend );
					}
				}
			}
		}
		return friends;
	}
	
	// ###################################################################################################
	// ## user block list
	public static LinkedHashMap<String, FCUserBlock> getBlockList(String xml) {
		// Same parsing as getFriendList on the same user element shape, yielding FCUserBlock
		// objects keyed by name.
		LinkedHashMap<String, FCUserBlock> blocks = new LinkedHashMap<String, FCUserBlock>();
		
		Document XMLDoc;
		XMLDoc = FCXml.xmlToDocument( xml );
		
		if ( XMLDoc != null ) {
			for (int i=0; i < XMLDoc.getFirstChild().getChildNodes().getLength() ;i++ ) {
				
				Node node = XMLDoc.getFirstChild().getChildNodes().item( i );
				
				if ( node.getNodeName().equalsIgnoreCase( "user" ) ) {
					
					LinkedHashMap<String,String> subs = FCXml.nodeChildrenToMap( node );
					
					String name				= FCMap.getStringFromLinkedHashMap( "name", subs );
					String gender			= FCMap.getStringFromLinkedHashMap( "gender", subs );
					String color			= FCMap.getStringFromLinkedHashMap( "color", subs );
					
					if ( name.length()>0 ) { // validate data
						FCUserBlock block = new FCUserBlock( name, gender, color );
						blocks.put( block.name, block );
					}
				}
			}
		}
		return blocks;
	}
	
	// ####################################################################################################
	// ## default rooms xml
	public static String getXmlDefaultRooms() {
		// Builds a one-room list in the shape getConfigRooms reads: id room_1, name General, an
		// empty password and an empty creator. The numVisibleUsers attribute is written but never
		// read by getConfigRooms.
		StringBuffer buf = new StringBuffer();
		buf.append(	"<roomsList>" );
		
		buf.append(	"<roomInfo " +
						"id=\"" + "room_1" + "\" " +
						"maxUsers=\"-1\" " +
						"isPrivate=\"false\" " +
						"isVisible=\"true\" " +
						"numVisibleUsers=\"0\" >" +
						"<name><![CDATA[General]]></name>" +
						"<password><![CDATA[]]></password>" +
						"<description><![CDATA[General Room Description]]></description>" +
                        "<creator></creator>" +
						"</roomInfo>"
					);
		buf.append(	"</roomsList>" );
		return buf.toString();
	};
	
	// ####################################################################################################
	// ## default admins xml
	public static String getXmlDefaultAdmins() {
		// Builds one admin with id 1 and level 0; its id, name and password are all non-empty, so
		// getConfigAdmins accepts it.
		StringBuffer buf = new StringBuffer();
		buf.append(	"<adminsList>" );
		
		buf.append(	"<admin " +
						" id=\"" + 1 + "\"" +
						" level=\"" + 0 + "\">" +
						"<name><![CDATA[admin]]></name>" +
						"<password><![CDATA[admin]]></password>" +
						"<description><![CDATA[]]></description>" +
						"</admin>"
					);
		buf.append(	"</adminsList>" );
		return buf.toString();
	};
}
