/*
 * A named video quality preset with six string fields, rendered either as nested CDATA elements,
 * the form saved to and loaded from the presets file, or as a single item element carrying every
 * field as an attribute.
 */
package velvabex.v51.videochat.settings;

public class FCVideoPreset {
	public String name, fps, bandwidth, quality, audioRate, description;

	public FCVideoPreset() {
		name = "";
		fps = "";
		bandwidth = "";
		quality = "";
		audioRate = "";
		description = "";
	}

	public String getInfo() {
		return new StringBuffer()
		.append("<videoPreset>")
		.append("<name><![CDATA[" + name + "]]></name>")
		.append("<fps><![CDATA[" + fps + "]]></fps>")
		.append("<bandwidth><![CDATA[" + bandwidth + "]]></bandwidth>")
		.append("<quality><![CDATA[" + quality + "]]></quality>")
		.append("<audioRate><![CDATA[" + audioRate + "]]></audioRate>")
		.append("<description><![CDATA[" + description + "]]></description>")
		.append("</videoPreset>")
		.toString();
	}

	/**
	 * Unlike getInfo, this uses the element name item and still keeps description, so name "DSL"
	 * with other fields empty yields all six attributes, present but blank.
	 */
	public String getCustomInfo() {
		return new StringBuffer()
		.append("<item ")
		.append(" name=\"" + name + "\"")
		.append(" fps=\"" + fps + "\"")
		.append(" bandwidth=\"" + bandwidth + "\"")
		.append(" quality=\"" + quality + "\"")
		.append(" audioRate=\"" + audioRate + "\"")
		.append(" description=\"" + description + "\"")
		.append(" />")
		.toString();
	}

	/**
	 * The empty forms use the same element names as getInfo and getCustomInfo, so an unknown name keeps
	 * the list shape.
	 */
	public static String getEmpty() {
		return "<videoPreset />";
	}
	public static String getCustomEmpty() {
		return "<item />";
	}
}
