package velvabex.red5.videochat.user;

import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.user.FCVideochatUser;

import org.red5.server.api.service.IServiceCapableConnection;

/**
 * A videochat user on a Red5 connection, known by Red5's client id.
 */
public class FCR5VideochatUser extends FCVideochatUser {

    /**
     * The client method that receives each XML message.
     */
    public static final String CLIENT_METHOD = "onXml";

    private IServiceCapableConnection conn;

    public FCR5VideochatUser(IServiceCapableConnection conn, FCVideochatModule module) {
        super(conn.getClient().getId(), module);
        this.conn = conn;
        this.ip = conn.getRemoteAddress();
    }

    @Override
    public void send(String xml) {
        this.conn.invoke(CLIENT_METHOD, new Object[] {xml});
    }
}
