/*
 * Keeps text-replacement filters in a synchronized, insertion-ordered map keyed by each filter's
 * key, backed by one XML file. init loads the file, adds a default when few filters are present,
 * and writes the result back in the element form that load reads. Lookups and the list builder
 * render entries through FCFilter's two XML shapes, falling back to an empty element for unknown
 * keys.
 */
package velvabex.v51.videochat.settings;

import velvabex.v51.common.utils.FCFile;
import velvabex.v51.common.utils.FCMap;
import velvabex.v51.common.utils.FCXml;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FCFilters {

    private Map filters = Collections.synchronizedMap(new LinkedHashMap());
    private String file;

    public FCFilters(String file) {
        this.file = file;
    }

    public void init() {
        load();
        initDefaults();
        save();
    }

    public void addFilter(FCFilter filter) {
        // A repeated key replaces the stored filter, but as a LinkedHashMap the map keeps that key
        // in its original position in the list.
        filters.put(filter.key, filter);
    }

    public String getFilter(String key) {
        FCFilter filter = (FCFilter) filters.get(key);
        if (filter != null) {
            return filter.getInfo();
        }
        return FCFilter.getEmpty();
    }

    public String getCustomFilter(String key) {
        FCFilter filter = (FCFilter) filters.get(key);
        if (filter != null) {
            return filter.getCustomInfo();
        }
        return FCFilter.getCustomEmpty();
    }

    public String getFilterList(String nodeName, boolean isCustom) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append(nodeName).append(">");
        // Walks keys in insertion order and looks each one up again, so the output order matches
        // load order followed by later additions.
        Iterator iter = filters.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (isCustom) {
                buffer.append(getCustomFilter(key));
            } else {
                buffer.append(getFilter(key));
            }
        }
        buffer.append("</").append(nodeName).append(">");
        return buffer.toString();
    }

    public void setFilter(FCFilter filter) {
        filters.put(filter.key, filter);
    }

    public void deleteFilter(String key) {
        filters.remove(key);
    }

    /**
     * A missing or unparsable file leaves the map unchanged. Root children named filter are
     * matched in any case.
     */
    public void load() {
        String xml = FCFile.loadFile(file);
        Document XMLDoc = FCXml.xmlToDocument(xml);

        if (XMLDoc != null) {

            // getFirstChild is taken as the root element; its child list is fetched again on every
            // pass rather than cached.
            for (int i = 0; i < XMLDoc.getFirstChild().getChildNodes().getLength(); i++) {
                Node node = XMLDoc.getFirstChild().getChildNodes().item(i);
                if (node.getNodeName().equalsIgnoreCase("filter")) {
                    LinkedHashMap subs = FCXml.nodeChildrenToMap(node);
                    FCFilter filter = new FCFilter();
                    filter.key = FCMap.getStringFromLinkedHashMap("key", subs);
                    filter.replace = FCMap.getStringFromLinkedHashMap("replace", subs);
                    // false is given as the third argument, the same value the FCFilter
                    // constructor sets.
                    filter.ignoreCase = FCMap.getBooleanFromLinkedHashMap("ignoreCase", subs, false);
                    filter.description = FCMap.getStringFromLinkedHashMap("description", subs);
                    addFilter(filter);
                }
            }

        }
    }

    public void initDefaults() {
        // Skips only when two or more filters exist; with none or one, the default is added, and
        // if the single loaded filter has the same key the default replaces it.
        if (filters.size() > 1) {
            return;
        }
        FCFilter filter = new FCFilter();
        filter.key = "fuck";
        filter.replace = "*CENSORED*";
        filter.ignoreCase = true;
        addFilter(filter);
    }

    public void save() {
        FCFile.saveFile(file, getFilterList("filters", false));
    }
}
