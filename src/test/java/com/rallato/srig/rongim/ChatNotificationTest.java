/*
 * Exercises the app's chat notifications and its forced-offline dialog. TestSupport supplies the
 * local server and chat service, and one account is signed in on the main screen before each test.
 * Other accounts are driven through IMCloud sessions. One session sends private or group text
 * messages, and the tests read the posted notifications' text through the Robolectric
 * NotificationManager shadow. Another session, opened with the signed-in account's own user id,
 * makes the app show its offline notice. The notice's positive button reconnects, and its negative
 * button leads to the login screen. The server is stopped after each test.
 */
package com.rallato.srig.rongim;

import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.LoginActivityV2_;
import com.rallato.srig.activity.NotificationEntryActivity_;
import com.rallato.srig.rongim.im.ConversationEnterActivity_;
import com.rallato.srig.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.IMCloud;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** Notifications of new chat messages, and the "logged in on another device" notice with its two choices. */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {

    /**
     * Set by the second session's onKicked callback; a one-element array so the anonymous receiver
     * can write to it from inside the callback.
     */
    private final boolean[] otherDeviceKicked = {false};

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndChat();
        TestSupport.openMain("zhangwei", "123456");
        // Waits until RongIM knows the group's title, so group data has been loaded before any
        // test sends messages.
        waitFor("the groups' names", () ->
                "研发群".equals(RongIM.getInstance().getConversationTitle(Conversation.ConversationType.GROUP, "g1")));
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static boolean connected() {
        // True only in the CONNECTED state; KICKED_OFFLINE_BY_OTHER_CLIENT and DISCONNECTED both
        // count as not connected.
        return RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    private static List<String> notificationTexts() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        // Collects the EXTRA_TEXT of every posted notification; String.valueOf turns a missing
        // text into "null" instead of throwing.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Another phone signs in with the same account; this app is then forced offline. */
    private AlertDialog signInElsewhere() throws Exception {
        // Opens a session with a fresh token for the same user id as the signed-in account, which
        // is what takes the app's own connection offline.
        IMCloud.openSession(IMCloud.getToken("zhangwei", "张伟", ""), new IMCloud.Receiver() {
            @Override
            public void onMessage(IMCloud.Delivery delivery) {
            }

            @Override
            public void onKicked() {
                otherDeviceKicked[0] = true;
            }
        });
        // The notice appears asynchronously, so the test waits for any dialog before checking that
        // it is the offline notice by its title.
        waitFor("offline notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信投OA下线提示", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void chatMessagesNotifyPerChatAndOfflineNoticeCanSignInAgain() throws Exception {
        IMCloud.Session lina = IMCloud.openSession(IMCloud.getToken("lina", "李娜", ""), null);
        lina.send(Conversation.ConversationType.PRIVATE, "zhangwei", TextMessage.obtain("在吗"));
        // The notification text joins the sender's display name and the message body.
        waitFor("first notification", () -> notificationTexts().contains("李娜：在吗"));
        lina.send(Conversation.ConversationType.PRIVATE, "zhangwei", TextMessage.obtain("收到请回复"));
        // the same chat's notification is replaced by a count
        waitFor("count notification", () -> notificationTexts().contains("李娜 发来2条新消息"));
        // The count text alone is not enough; the size check proves no second notification was
        // posted beside it.
        assertEquals(1, notificationTexts().size());

        // tapping it opens that chat
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is read back through the PendingIntent shadow; it targets
        // NotificationEntryActivity_, which carries the real destination as the nextIntent extra.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationEntryActivity_.class.getName(), tap.getComponent().getClassName());
        Intent next = tap.getParcelableExtra("nextIntent");
        assertEquals(ConversationEnterActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("lina", next.getStringExtra("targetId"));

        AlertDialog notice = signInElsewhere();
        // Right after the notice, the connection state must be the kicked-by-other-client state,
        // not a plain disconnect.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive choice signs in again, and the other session is kicked in turn, so both
        // conditions are awaited together.
        waitFor("connected again", () -> connected() && otherDeviceKicked[0]);
    }

    @Test
    public void offlineNoticeAcknowledgedGoesToLogin() throws Exception {
        AlertDialog notice = signInElsewhere();
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the negative button's work run before the started activities are read.
        idle(100);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may be started before the login screen, so started intents are drained
        // until LoginActivityV2_ appears or the queue is empty.
        while (login != null && !LoginActivityV2_.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("login screen not started", login != null);
        // Acknowledging the notice must leave the client DISCONNECTED rather than still in the
        // kicked state.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void messageOfAGroupNotYetKnownFetchesTheGroupFirst() throws Exception {
        // 李娜 creates a new group with 张伟 on the server and writes in it at once
        String created = YopRongIMGroup.getInstance().createGroup(new ArrayList<>(Arrays.asList("zhangwei", "lina")),
                "周末活动", "lina", "t1");
        // createGroup returns the server's JSON reply, with the new group's id at result.id.
        String groupId = Utils.readTree(created).get("result").get("id").asText();
        IMCloud.Session lina = IMCloud.openSession(IMCloud.getToken("lina", "李娜", ""), null);
        lina.send(Conversation.ConversationType.GROUP, groupId, TextMessage.obtain("周六爬山"));
        // The expected text puts the group's name in brackets before the sender, so it can only
        // appear once the app has fetched the new group from the server.
        waitFor("group notification", () -> notificationTexts().contains("[周末活动] 李娜：周六爬山"));
    }
}
