/*
 * A text-replacement filter whose public fields render either as nested CDATA elements, which is
 * the form the filters file stores, or as one attribute-only element.
 */
package velvabex.v51.videochat.settings;

public class FCFilter {
	public String key, replace, description;
	public Boolean ignoreCase;

	public FCFilter() {
		key = "";
		replace = "";
		ignoreCase = false;
		description = "";
	}

	public String getInfo() {
		return new StringBuffer()
		.append("<filter>")
		.append("<key><![CDATA[" + key + "]]></key>")
		.append("<replace><![CDATA[" + replace + "]]></replace>")
		.append("<ignoreCase><![CDATA[" + ignoreCase + "]]></ignoreCase>")
		.append("<description><![CDATA[" + description + "]]></description>")
		.append("</filter>")
		.toString();
	}

	/**
	 * Omits description; key "abc", replace "x" and ignoreCase true give <filter  key="abc"
	 * replace="x" ignoreCase="true" />, with two spaces from joining the literals.
	 */
	public String getCustomInfo() {
		return new StringBuffer()
		.append("<filter ")
		.append(" key=\"" + key + "\"")
		.append(" replace=\"" + replace + "\"")
		.append(" ignoreCase=\"" + ignoreCase + "\"")
		.append(" />")
		.toString();
	}

	public static String getEmpty() {
		return "<filter />";
	}
	public static String getCustomEmpty() {
		return "<filter />";
	}
}
