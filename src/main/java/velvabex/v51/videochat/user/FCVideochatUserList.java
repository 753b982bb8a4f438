/*
 * Keeps the videochat users and passes a room enter or leave notice to each one, so friends can
 * refresh their lists.
 */
package velvabex.v51.videochat.user;

import velvabex.v51.common.user.FCBaseUserList;

import java.util.ListIterator;

public class FCVideochatUserList extends FCBaseUserList<FCVideochatUser> {

    public void onClientEnterLeaveRoom(String name) {
        ListIterator<FCVideochatUser> i = this.getListIterator();
        while (i.hasNext()) {
            FCVideochatUser one = i.next();
            if (one != null) one.onClientEnterLeaveRoom(name);
        }
    }

}
