/*
 * Parses XML text into a DOM Document and reads a node into ordered string maps of its attributes
 * or of its child elements' text; parse failures are logged and give null, so callers test the
 * result before reading.
 */
package velvabex.v51.common.utils;

import java.io.StringReader;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FCXml {

    /**
     * @return Document The parsed text, or null for empty or unparsable text
     */
    public static Document xmlToDocument(String xml) {
        // Blank or null text returns null without reaching the parser.
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            FCLog.write("xml not parsed: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return LinkedHashMap Attribute name to value
     */
    public static LinkedHashMap<String, String> nodeAttributesToMap(Node node) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        NamedNodeMap attributes = node.getAttributes();
        // Non-element nodes such as a Document have null attributes; the loop then ends at once,
        // leaving the map empty.
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return map;
    }

    /**
     * @return LinkedHashMap Child element name to its text, CDATA included
     */
    public static LinkedHashMap<String, String> nodeChildrenToMap(Node node) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // A repeated child name keeps the last text, e.g. <a>1</a><a>2</a> gives a=2;
                // text, comment and other non-element children are skipped.
                map.put(child.getNodeName(), child.getTextContent());
            }
        }
        return map;
    }
}
