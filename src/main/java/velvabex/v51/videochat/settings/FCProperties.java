/*
 * Stores chat settings as string key/value pairs in a synchronized, insertion-ordered map mirrored
 * to an XML file. init reads every element under the file's root into the map, fills each key
 * still absent with a built-in default, and writes the whole map back, so values from the file win
 * over defaults. FCVideoPresets reads videoWidth, videoHeight and defaultPreset from an instance
 * of this class when building its custom list.
 */
package velvabex.v51.videochat.settings;

import velvabex.v51.common.utils.FCFile;
import velvabex.v51.common.utils.FCXml;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FCProperties {
    private Map properties = Collections.synchronizedMap(new LinkedHashMap());
    private String file;

    public FCProperties(String file) {
        this.file = file;
    }

    public void init() {
        load();
        initDefaults();
        save();
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Each entry is set only if missing, so after load the file's keys keep their order and value,
     * and defaults not in the file are appended after them in this order.
     */
    public void initDefaults() {
        initProperty("autoLogin", "0");
        initProperty("guestMode", "1");
        initProperty("chatAuth", "1");
        initProperty("adminApplyColor", "1");
        initProperty("moderatorApplyColor", "1");
        initProperty("moderatorAllowInvisible", "1");
        initProperty("moderatorAllowWatchPrivateMsgs", "1");
        initProperty("whisperMessages", "1");
        initProperty("allowDrawing", "1");
        initProperty("allowSendImage", "1");
        initProperty("userMode", "avatar");
        // Numeric defaults go through the int overload and are stored as text, so 30 becomes "30"
        // and callers always get a String back.
        initProperty("photoSize", 30);
        initProperty("autoAway", "1");
        initProperty("awayTime", 180);
        initProperty("autoLogout", "0");
        initProperty("autoLogoutModerators", "0");
        initProperty("autoLogoutAdministrators", "0");
        initProperty("logoutTime", "120");
        initProperty("logoutUrl", "");
        initProperty("messageMaxLength", 200);
        initProperty("messageApplyFilter", "1");
        initProperty("roomNameMaxLength", 30);
        initProperty("roomNameApplyFilter", "1");
        initProperty("userNameMaxLength", 30);
        initProperty("userNameApplyFilter", "1");
        initProperty("userMaxVideos", 3);
        initProperty("userCreateRoom", "1");
        initProperty("allowPasswordProtectedRoom", "1");
        initProperty("guestSuffix", "1");
        initProperty("parseLinks", "1");
        initProperty("showPhotoInsteadOfVideo", "1");
        initProperty("allowChatInputSendTo", "1");
        initProperty("usersListUpdateDelay", "0");
        initProperty("videoWidth", 160);
        initProperty("videoHeight", 160);
        initProperty("defaultPreset", "DSL");
        initProperty("selectSmile", "1");
        initProperty("outputSettings", "1");
        initProperty("flashEmotion", "1");
        initProperty("soundAlerts", "1");
        initProperty("selectAvatar", "1");
        initProperty("chatBg", "1");
        initProperty("changeSkin", "1");
        initProperty("predefMessages", "1");
        initProperty("myColor", "1");
        initProperty("whosWatching", "1");
        initProperty("friendsList", "1");
        initProperty("openChatRooms", "1");
        initProperty("settings", "1");
        initProperty("help", "1");
        initProperty("selectRoom", "1");
        initProperty("selectLanguage", "1");
        initProperty("selectSkin", "1");
    }

    /**
     * A key mapped to the empty string counts as present; only a null lookup, meaning no entry or
     * a null value, triggers the default.
     */
    public void initProperty(String key, String defaultValue) {
        String value = (String) properties.get(key);
        if (value == null) {
            setProperty(key, defaultValue);
        }
    }

    public void initProperty(String key, int defaultValue) {
        initProperty(key, String.valueOf(defaultValue));
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    /**
     * Each key becomes an element name and its value is wrapped in CDATA, e.g. key awayTime with
     * value 180 gives <awayTime><![CDATA[180]]></awayTime>; load reads that back as the element's
     * text content.
     */
    public String getInfo(String nodeName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append(nodeName).append(">");
        Iterator iter = properties.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            buffer
                    .append("<").append(key).append(">")
                    .append("<![CDATA[").append((String) properties.get(key)).append("]]>")
                    .append("</").append(key).append(">");
        }
        buffer.append("</").append(nodeName).append(">");
        return buffer.toString();
    }

    public String getInfo() {
        return getInfo("properties");
    }

    public void load() {
        String xml = FCFile.loadFile(file);
        Document XMLDoc = FCXml.xmlToDocument(xml);

        if (XMLDoc != null) {

            for (int i = 0; i < XMLDoc.getFirstChild().getChildNodes().getLength(); i++) {
                Node node = XMLDoc.getFirstChild().getChildNodes().item(i);
                // Only element children are kept, which drops whitespace text between tags; the
                // element name becomes the key and its full text content the value, replacing any
                // entry already present.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    setProperty(node.getNodeName(), node.getTextContent());
                }
            }

        }
    }

    public void save() {
        FCFile.saveFile(file, getInfo());
    }
}
