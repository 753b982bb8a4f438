/*
 * Checks premoderation and vote to kick. The moderation tests show that a message in a moderated
 * room goes to the moderator first and reaches the room only when resent with isModerationDone.
 * They also show that a second admin can neither take over nor stop another admin's moderation,
 * and that moderation ends when its moderator logs out. The vote tests read the vote id from the
 * voteToKick notice through voteId, then wait for votingResult.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import red5standin.Red5StandIn.Client;

/** Premoderation and vote to kick, both on in red5-web.xml. */
public class PluginsTest extends ChatTestCase {

    @Test
    public void moderatedRoomSendsMessagesToTheModerator() throws Exception {
        Client admin = login("admin", "admin");
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        call(admin, "StartModeration", "room_1");
        call(alice, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "alice", "content", "hi"));
        assertTrue(last(admin, "moderate").contains("<content><![CDATA[hi]]></content>"));
        // bob receives nothing until the moderator approves.
        assertTrue(xml(bob, "message").isEmpty());
        // The admin resends with isModerationDone true, and the delivered message keeps alice as
        // the sender.
        call(admin, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "alice", "content", "hi", "isModerationDone", true));
        assertTrue(last(bob, "message").contains("<fromUser><![CDATA[alice]]></fromUser> <content><![CDATA[hi]]></content>"));
    }

    @Test
    public void moderationBelongsToItsModeratorUntilLogout() throws Exception {
        Client admin = login("admin", "admin");
        call(admin, "AdminCreateNewAdmin", map("name", "mod", "password", "pw", "level", "1"));
        Client mod = login("mod", "pw");
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        call(admin, "StartModeration", "room_1");
        call(mod, "StartModeration", "room_1");
        // The refusal names the current moderator.
        assertEquals("<roomIsAlreadyModerated roomId=\"room_1\"><![CDATA[admin]]></roomIsAlreadyModerated>",
                last(mod, "roomIsAlreadyModerated"));
        // A stop from mod does not end the admin's moderation: the next message is still held
        // back.
        call(mod, "StopModeration", "room_1");
        call(alice, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "alice", "content", "one"));
        assertTrue(xml(bob, "message").isEmpty());
        // The moderator's logout releases the room, so the next message goes straight through.
        call(admin, "Logout");
        call(alice, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "alice", "content", "two"));
        assertTrue(last(bob, "message").contains("two"));
    }

    private String voteId(Client client) {
        Matcher m = Pattern.compile("<voteId>(\\d+)</voteId>").matcher(last(client, "voteToKick"));
        // Fails the test when no id is found, so group(1) is only reached after a match.
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void voteWithMoreYesKicksTheUser() throws Exception {
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        Client carol = loginIn("room_1", "carol");
        call(alice, "CreateVoteToKick", "room_1", "bob", "spam", "1");
        assertTrue(last(carol, "voteToKick").contains("<kickedUser><![CDATA[bob]]></kickedUser>"));
        call(carol, "AddVote", voteId(carol), "yes");
        // One yes and no no votes kick the user; this waits up to 10 s, and the double space
        // matches the server's output exactly.
        assertTrue(await(alice, "votingResult", 10000).startsWith("<votingResult  votesYes=\"1\" votesNo=\"0\" isKicked=\"true\">"));
        // The kicked user is told the vote's creator in the admin field.
        assertTrue(last(bob, "youKicked").contains("<admin><![CDATA[alice]]></admin>"));
    }

    @Test
    public void tiedVoteKeepsTheUser() throws Exception {
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        Client carol = loginIn("room_1", "carol");
        call(alice, "CreateVoteToKick", "room_1", "bob", "spam", "1");
        call(carol, "AddVote", voteId(carol), "yes");
        call(bob, "AddVote", voteId(carol), "no");
        // bob votes on his own kick; one yes against one no keeps him.
        assertTrue(await(alice, "votingResult", 10000).contains("votesYes=\"1\" votesNo=\"1\" isKicked=\"false\""));
        assertTrue(xml(bob, "youKicked").isEmpty());
    }
}
