/*
 * An admin account whose id is fixed at construction, while name, password, level and description
 * stay public and writable; getInfo renders the current values as one XML element.
 */
package velvabex.v51.videochat.admin;

public class FCAdmin {

    private String id;
    public String name;
    public String password;
    public Integer level;
    public String description;

    public FCAdmin(String id, String name, String password, Integer level, String description) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.level = level;
        this.description = description;
    }

    public String getId() {
        return this.id;
    }

    /**
     * The form that admins.xml holds and FCVideochatConfigReader.getConfigAdmins reads
     *
     * @return String XML
     */
    public String getInfo() {
        // Text fields sit in CDATA and level in an attribute; e.g. id admin_1, level 1 and name
        // mod start <admin id="admin_1" level="1"><name><![CDATA[mod]]></name>, and a null field
        // prints as null.
        return new StringBuffer("<admin")
                .append(" id=\"").append(this.id).append("\"")
                .append(" level=\"").append(this.level).append("\">")
                .append("<name><![CDATA[").append(this.name).append("]]></name>")
                .append("<password><![CDATA[").append(this.password).append("]]></password>")
                .append("<description><![CDATA[").append(this.description).append("]]></description>")
                .append("</admin>")
                .toString();
    }
}
