package velvabex.v51.common.user;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connected users in connection order; iterators are snapshots, so users may come and go while a
 * message is sent.
 */
public class FCBaseUserList<T extends FCBaseUser> {

    private CopyOnWriteArrayList<T> users = new CopyOnWriteArrayList<T>();

    public void add(T user) {
        this.users.add(user);
    }

    public void remove(String id) {
        T user = this.get(id);
        if (user != null) {
            this.users.remove(user);
        }
    }

    /**
     * Find user by id
     *
     * @param id String User ID
     * @return user or null
     */
    public T get(String id) {
        T one;
        ListIterator<T> i = this.users.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Find user by the server's client id, the id the user was made with
     *
     * @param id String Server client ID
     * @return user or null
     */
    public T getByServerId(String id) {
        return this.get(id);
    }

    /**
     * Find user by name
     *
     * @param name String Username
     * @return user or null
     */
    public T findUser(String name) {
        T one;
        ListIterator<T> i = this.users.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.name.equals(name)) {
                return one;
            }
        }
        return null;
    }

    public void sendToAll(String xml) {
        ListIterator<T> i = this.users.listIterator();
        while (i.hasNext()) {
            i.next().send(xml);
        }
    }

    public void sendToUser(String name, String xml) {
        T user = this.findUser(name);
        if (user != null) {
            user.send(xml);
        }
    }

    public int getLength() {
        return this.users.size();
    }

    public ListIterator<T> getListIterator() {
        return this.users.listIterator();
    }
}
