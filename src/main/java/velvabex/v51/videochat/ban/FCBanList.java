package velvabex.v51.videochat.ban;

import velvabex.v51.common.utils.FCConvert;
import velvabex.v51.common.utils.FCDate;
import velvabex.v51.videochat.FCVideochatModule;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FCBanList {

    private CopyOnWriteArrayList<FCBanUser> banUsers;
    private CopyOnWriteArrayList<FCBanIpRange> banIpRanges;
    private FCVideochatModule module;

    public FCBanList(FCVideochatModule module) {
        this.banUsers = new CopyOnWriteArrayList<FCBanUser>();
        this.banIpRanges = new CopyOnWriteArrayList<FCBanIpRange>();
        this.module = module;

    }

    /**
     * Add ban user object to the list
     *
     * @param ban FCBanUser
     */
    public void add(FCBanUser ban) {
        this.banUsers.add(ban);
    }

    /**
     * Find user ban object with specified id
     *
     * @param id String Ban ID
     * @return FCBanUser Returns found ban object or null
     */
    public FCBanUser get(String id) {
        FCBanUser one;
        ListIterator<FCBanUser> i = this.banUsers.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Add new user banned username or user ip
     *
     * @param type String "name" or "ip"
     * @param userName String Banned username (by name) of User IP
     * @param adminName String Admin who added ban
     * @param endAt Long Ban end timestamp
     */
    public void add(String type, String userName, String adminName, Long endAt) {
        FCBanUser newBan = new FCBanUser(type, userName, adminName, endAt);
        this.banUsers.add(newBan);
    }

    /**
     * Check if user is banned by user name or by ip or by ip range
     *
     * @param userName String Username
     * @param userIp String User IP
     * @return boolean Returns true if user is banned else false
     */
    public boolean check(String userName, String userIp) {

        // Check IP ranges
        if (this.checkIrb(userIp)) {
            return true;
        }

        // Checking user by ip and by name
        FCBanUser one;
        boolean isBanned = false;
        boolean toSave = false;
        ListIterator<FCBanUser> i = this.banUsers.listIterator();
        while (i.hasNext()) {
            one = i.next();
            // Check if ban period is expired, if true then delete ban from list and save settings
            long now = FCDate.getTimestamp();
            long end = one.endAt;
            if (now > end) {
                this.banUsers.remove(one);
                toSave = true;
                continue;
            }

            if (one.type.equals("name") && one.user.equals(userName)) {
                isBanned = true;
            }
            else if (one.type.equals("ip") && one.user.equals(userIp)) {
                isBanned = true;
            }

        }

        if (toSave) {
            this.module.saveBansUsers();
        }

        return isBanned;
    }

    /**
     * Add IP Range ban object to the list
     *
     * @param ban FCBanIpRange
     */
    public void addIrb(FCBanIpRange ban) {
        this.banIpRanges.add(ban);
    }

    /**
     * Find IP Range (IRB) object with specified id
     *
     * @param id String Ban ID
     * @return FCBanIpRange Returns found IP Range ban object or null
     */
    public FCBanIpRange getIrb(String id) {
        FCBanIpRange one;
        ListIterator<FCBanIpRange> i = this.banIpRanges.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Add new IPRangeBan to the list
     *
     * @param fromIp String IP Range FROM address
     * @param toIp String IP Range TO address
     * @param description String Ban description
     */
    public void addIrb(String fromIp, String toIp, String description) {
        FCBanIpRange newBan = new FCBanIpRange(fromIp, toIp, description);
        this.banIpRanges.add(newBan);
    }

    /**
     * Check IP ban range
     *
     * @param ip String User IP
     * @return boolean Returns true if user IP is inside banned range or false
     * if user inside us allowed range
     */
    public boolean checkIrb(String ip) {
        long compareIp = FCConvert.ip2Int(ip);

        FCBanIpRange ban;
        ListIterator<FCBanIpRange> i = this.banIpRanges.listIterator();
        while (i.hasNext()) {
            ban = i.next();
            long fromIp = FCConvert.ip2Int(ban.fromIp);
            long toIp = FCConvert.ip2Int(ban.toIp);

            if (fromIp <= compareIp && compareIp <= toIp) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove ban by its id
     *
     * @param banId String Ban ID
     */
    public void removeBan(String banId) {
        FCBanUser one;
        ListIterator<FCBanUser> i = this.banUsers.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(banId)) {
                this.banUsers.remove(one);
            }
        }

        FCBanIpRange oneIrb;
        ListIterator<FCBanIpRange> j = this.banIpRanges.listIterator();
        while (j.hasNext()) {
            oneIrb = j.next();
            if (oneIrb.getId().equals(banId)) {
                this.banIpRanges.remove(oneIrb);
            }
        }
    }

    /**
     * Get all bans as XML string
     *
     * @return String XML
     */
    public String getInfoBansAll() {
        StringBuffer buffer = new StringBuffer("<bansList>");

        FCBanUser one;
        ListIterator<FCBanUser> i = this.banUsers.listIterator();
        while (i.hasNext()) {
            one = i.next();
            buffer.append(one.getInfo());
        }

        FCBanIpRange oneIrb;
        ListIterator<FCBanIpRange> j = this.banIpRanges.listIterator();
        while (j.hasNext()) {
            oneIrb = j.next();
            buffer.append(oneIrb.getInfo());
        }

        buffer.append("</bansList>");
        return buffer.toString();
    }

    /**
     * Get banned users as XML string
     *
     * @return String XML string
     */
    public String getInfoBansUsers() {
        StringBuffer buffer = new StringBuffer("<bansList>");
        FCBanUser one;
        ListIterator<FCBanUser> i = this.banUsers.listIterator();
        while (i.hasNext()) {
            one = i.next();
            buffer.append(one.getInfo());
        }
        buffer.append("</bansList>");
        return buffer.toString();
    }

    /**
     * Get ban IP ranges as XML string
     *
     * @return String XML string
     */
    public String getInfoBansIpRanges() {
        StringBuffer buffer = new StringBuffer("<bansList>");

        FCBanIpRange one;
        ListIterator<FCBanIpRange> i = this.banIpRanges.listIterator();
        while (i.hasNext()) {
            one = i.next();
            buffer.append(one.getInfo());
        }
        buffer.append("</bansList>");
        return buffer.toString();
    }

}
