/*
 * Manages named video presets in a synchronized, insertion-ordered map keyed by preset name and
 * stored in one XML file, with an FCProperties instance supplying frame size and default preset
 * for the custom listing. init loads the file, adds the three built-in presets when fewer than two
 * exist, then saves, writing the videoPresets element form that load expects. Single lookups and
 * the list builder render each preset through FCVideoPreset and fall back to its empty form for
 * unknown names.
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

public class FCVideoPresets {

    private Map presets = Collections.synchronizedMap(new LinkedHashMap());
    private String file;
    private FCProperties properties;

    public FCVideoPresets(FCProperties properties, String file) {
        this.file = file;
        this.properties = properties;
    }

    public void init() {
        load();
        initDefaults();
        save();
    }

    public void addPreset(FCVideoPreset preset) {
        // A repeated name replaces the stored preset while keeping that name's original position.
        presets.put(preset.name, preset);
    }

    public String getPreset(String name) {
        FCVideoPreset preset = (FCVideoPreset) presets.get(name);
        if (preset != null) {
            return preset.getInfo();
        }
        return FCVideoPreset.getEmpty();
    }

    public String getCustomPreset(String name) {
        FCVideoPreset preset = (FCVideoPreset) presets.get(name);
        if (preset != null) {
            return preset.getCustomInfo();
        }
        return FCVideoPreset.getCustomEmpty();
    }

    public String getPresetList(String nodeName, boolean isCustom) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append(nodeName).append(">");
        // Only the custom form carries these three settings, read from the shared FCProperties at
        // call time; a key it does not hold is appended as the text null, so real values appear
        // only after its init has run.
        if (isCustom) {
            buffer
                    .append("<videoWidth value=\"").append(properties.getProperty("videoWidth")).append("\" />")
                    .append("<videoHeight value=\"").append(properties.getProperty("videoHeight")).append("\" />")
                    .append("<defaultPreset name=\"").append(properties.getProperty("defaultPreset")).append("\" />");
        }
        Iterator iter = presets.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            if (isCustom) {
                buffer.append(getCustomPreset(name));
            } else {
                buffer.append(getPreset(name));
            }
        }
        buffer.append("</").append(nodeName).append(">");
        return buffer.toString();
    }

    public void setPreset(FCVideoPreset preset) {
        presets.put(preset.name, preset);
    }

    public void deletePreset(String name) {
        presets.remove(name);
    }

    public void load() {
        String xml = FCFile.loadFile(file);
        Document XMLDoc = FCXml.xmlToDocument(xml);

        if (XMLDoc != null) {

            for (int i = 0; i < XMLDoc.getFirstChild().getChildNodes().getLength(); i++) {
                Node node = XMLDoc.getFirstChild().getChildNodes().item(i);
                // Child names are compared without case, so videopreset or VIDEOPRESET elements
                // are also read; other children such as whitespace text are skipped.
                if (node.getNodeName().equalsIgnoreCase("videoPreset")) {
                    LinkedHashMap subs = FCXml.nodeChildrenToMap(node);
                    FCVideoPreset preset = new FCVideoPreset();
                    // A preset whose name matches an earlier one in the file replaces it in place,
                    // so only the last of duplicates survives.
                    preset.name = FCMap.getStringFromLinkedHashMap("name", subs);
                    preset.fps = FCMap.getStringFromLinkedHashMap("fps", subs);
                    preset.bandwidth = FCMap.getStringFromLinkedHashMap("bandwidth", subs);
                    preset.quality = FCMap.getStringFromLinkedHashMap("quality", subs);
                    preset.audioRate = FCMap.getStringFromLinkedHashMap("audioRate", subs);
                    preset.description = FCMap.getStringFromLinkedHashMap("description", subs);
                    addPreset(preset);
                }
            }

        }
    }

    public void initDefaults() {
        // Skips when two or more presets exist; e.g. a file holding only DSL gives size 1, so LAN
        // and modem are added after it and the order becomes DSL, LAN, modem.
        if (presets.size() > 1) {
            return;
        }
        FCVideoPreset preset1 = new FCVideoPreset();
        preset1.name = "LAN";
        preset1.fps = "24";
        preset1.bandwidth = "0";
        preset1.quality = "80";
        preset1.audioRate = "44";

        FCVideoPreset preset2 = new FCVideoPreset();
        preset2.name = "DSL";
        preset2.fps = "16";
        preset2.bandwidth = "0";
        preset2.quality = "0";
        preset2.audioRate = "22";

        FCVideoPreset preset3 = new FCVideoPreset();
        preset3.name = "modem";
        preset3.fps = "8";
        preset3.bandwidth = "0";
        preset3.quality = "0";
        preset3.audioRate = "22";

        // The defaults follow any preset already present, in the order LAN, DSL, modem; a loaded
        // preset of the same name is kept.
        presets.putIfAbsent(preset1.name, preset1);
        presets.putIfAbsent(preset2.name, preset2);
        presets.putIfAbsent(preset3.name, preset3);
    }

    public void save() {
        // Saves the plain element form without the three settings, so those stay in the properties
        // file alone.
        FCFile.saveFile(file, getPresetList("videoPresets", false));
    }
}
