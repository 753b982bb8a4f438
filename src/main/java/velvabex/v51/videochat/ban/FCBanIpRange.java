/*
 * A ban on a range of addresses from fromIp to toIp, kept as dotted text; getInfo renders it as
 * XML.
 */
package velvabex.v51.videochat.ban;

import java.util.UUID;

public class FCBanIpRange {

    private String id;
    public String fromIp;
    public String toIp;
    public String description;

    public FCBanIpRange(String fromIp, String toIp, String description) {
        // Each new range gets a random UUID, so ids differ until setId puts another in its place.
        this.id = UUID.randomUUID().toString();
        this.fromIp = fromIp;
        this.toIp = toIp;
        this.description = description;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The form that bans_ip_ranges.xml holds and FCVideochatConfigReader.getConfigBanIpRanges reads
     *
     * @return String XML
     */
    public String getInfo() {
        return new StringBuffer("<ban")
                .append(" id=\"").append(this.id).append("\"")
                .append(" fromIp=\"").append(this.fromIp).append("\"")
                .append(" toIp=\"").append(this.toIp).append("\">")
                .append("<description><![CDATA[").append(this.description).append("]]></description>")
                .append("</ban>")
                .toString();
    }
}
