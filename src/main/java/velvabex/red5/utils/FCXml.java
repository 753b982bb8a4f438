/*
 * Wraps a map's entries in one XML element named nodeName, each entry a child element named by its
 * key with the value inside CDATA, in the map's iteration order.
 */
package velvabex.red5.utils;

import java.util.Map;

import org.red5.io.utils.ObjectMap;

public class FCXml {

    /**
     * @return String The map under nodeName, each entry as &lt;key&gt;&lt;![CDATA[value]]&gt;&lt;/key&gt;
     */
    public static String objectMapToXml(String nodeName, ObjectMap<String, Object> map) {
        StringBuffer buffer = new StringBuffer("<").append(nodeName).append(">");
        // A null map gives just the open and close tags, e.g. "<user></user>".
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                buffer.append("<").append(entry.getKey()).append(">")
                        .append("<![CDATA[").append(entry.getValue()).append("]]>")
                        .append("</").append(entry.getKey()).append(">");
            }
        }
        buffer.append("</").append(nodeName).append(">");
        return buffer.toString();
    }
}
