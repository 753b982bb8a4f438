package velvabex.v51.videochat.admin;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FCAdminList {

    private CopyOnWriteArrayList<FCAdmin> admins;

    public FCAdminList() {
        this.admins = new CopyOnWriteArrayList<FCAdmin>();
    }

    /**
     * Add new admin to array
     *
     * @param admin FCAdmin Admin object
     */
    public void addAdmin(FCAdmin admin) {
        this.admins.add(admin);
    }

    /**
     * Remove admin by ID from array
     *
     * @param adminId Admin ID
     */
    public void removeAdmin(String adminId) {
        FCAdmin one;
        ListIterator<FCAdmin> i = this.admins.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(adminId)) {
                this.admins.remove(one);
            }
        }
    }

    /**
     * Find admin object by ID
     *
     * @param id String Admin ID
     * @return FCAdmin Admin object or null
     */
    public FCAdmin get(String id) {
        FCAdmin one;
        ListIterator<FCAdmin> i = this.admins.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Check user is administrator
     *
     * @param username String Username
     * @return int Admin level or "-1" if user is not admin
     */
    public int checkIsAdmin(String username) {
        int level = -1;
        FCAdmin admin;
        admin = this.findAdmin(username);
        if (admin != null) {
            level = admin.level;
        }
        return level;
    }

    /**
     * Search admin object by its username
     *
     * @param name Admin username
     * @return FCAdmin Admin object or null
     */
    public FCAdmin findAdmin(String name) {
        FCAdmin one;
        ListIterator<FCAdmin> i = this.admins.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.name.equalsIgnoreCase(name)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Verify user password
     *
     * @param name Admin username
     * @param password Admin password
     * @return boolean true if password correct else false
     */
    public boolean checkPassword(String name, String password) {
        FCAdmin admin;
        admin = this.findAdmin(name);
        if (admin == null) {
            return false;
        }
        return admin.password.equals(password);
    }

    /**
     * Get all available admins and pack into XML
     *
     * @return String Admins as XML string
     */
    public String getAll() {
        StringBuffer buffer = new StringBuffer("<adminsList>");
        FCAdmin one;
        ListIterator<FCAdmin> i = this.admins.listIterator();
        while (i.hasNext()) {
            one = i.next();
            buffer.append(one.getInfo());
        }
        buffer.append("</adminsList>");
        return buffer.toString();
    }

    /**
     * Generate unique admin ID and returns its as 'admin_NN' where NN is
     * integer ID
     *
     * @return String Unique admin ID
     */
    public String generateAdminId() {
        String adminId = "";
        int idx = 0;
        boolean isFound = false;

        while (isFound == false) {
            idx++;
            FCAdmin got = this.get("admin_" + idx);
            if (got == null) {
                isFound = true;
                adminId = "admin_" + idx;
            }
        }

        return adminId;
    }
}
