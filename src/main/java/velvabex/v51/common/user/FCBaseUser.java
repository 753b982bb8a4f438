package velvabex.v51.common.user;

/**
 * A connected client, known by the id it was made with. Sending is left to the subclass that owns
 * the connection.
 */
public class FCBaseUser {

    private String id;
    public String name = "";

    public FCBaseUser(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Sends an XML message to this client; the base has no connection and sends nothing.
     *
     * @param xml String XML message
     */
    public void send(String xml) {
    }
}
