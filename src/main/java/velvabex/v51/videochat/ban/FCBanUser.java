/*
 * Holds one ban record with a random id that setId can replace, and renders it as the XML element
 * that getInfo returns.
 */
package velvabex.v51.videochat.ban;

import java.util.UUID;

/**
 * A ban by user name or by ip, until endAt (milliseconds).
 */
public class FCBanUser {

    private String id;
    public String type;
    public String user;
    public String admin;
    public String description;
    /**
     * Primitive, so the Long passed to the constructor is unboxed and a null endAt throws
     * NullPointerException.
     */
    public long endAt;

    public FCBanUser(String type, String user, String admin, Long endAt) {
        this.id = UUID.randomUUID().toString();
        this.type = type;
        this.user = user;
        this.admin = admin;
        // Not a constructor argument; starting it at "" makes getInfo write empty CDATA rather
        // than the text null.
        this.description = "";
        this.endAt = endAt;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The form that bans_users.xml holds and FCVideochatConfigReader.getConfigBanUsers reads
     *
     * @return String XML
     */
    public String getInfo() {
        // Attributes come in the order id, type, endAt, e.g. <ban id="b1" type="name" endAt=...,
        // and the user, admin and description follow in CDATA.
        return new StringBuffer("<ban")
                .append(" id=\"").append(this.id).append("\"")
                .append(" type=\"").append(this.type).append("\"")
                .append(" endAt=\"").append(this.endAt).append("\">")
                .append("<user><![CDATA[").append(this.user).append("]]></user>")
                .append("<admin><![CDATA[").append(this.admin).append("]]></admin>")
                .append("<description><![CDATA[").append(this.description).append("]]></description>")
                .append("</ban>")
                .toString();
    }
}
