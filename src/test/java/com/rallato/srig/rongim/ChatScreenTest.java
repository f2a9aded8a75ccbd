/*
 * Starts the local server and chat service for each test and signs one account in. A second
 * account messages it through an IMCloud session whose receiver records each delivery as
 * senderUserId:content. The test then opens ConversationEnterActivity_ with the extras a
 * notification would carry and follows the intent it starts into ConversationActivity_. There it
 * sends a reply through the screen's edit field and send button, and checks that the title-bar
 * button starts H5NewActivityV3_ with a URL for the other user.
 */
package com.rallato.srig.rongim;

import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.visibleTexts;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.H5NewActivityV3_;
import com.rallato.srig.rongim.im.ConversationActivity_;
import com.rallato.srig.rongim.im.ConversationEnterActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The chat screen, entered from a new-message notification, and its title-bar contact button. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndChat();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void notificationOpensPrivateChatToReplyAndShowContactCard() throws Exception {
        TestSupport.openMain("zhangwei", "123456");
        // Written by the receiver callback and polled by waitFor; final so the anonymous class can
        // capture it.
        final List<String> linaGot = new ArrayList<>();
        IMCloud.Session lina = IMCloud.openSession(IMCloud.getToken("lina", "李娜", ""), new IMCloud.Receiver() {
            @Override
            public void onMessage(IMCloud.Delivery delivery) {
                linaGot.add(delivery.senderUserId + ":" + ((TextMessage) delivery.content).getContent());
            }

            @Override
            public void onKicked() {
            }
        });
        lina.send(Conversation.ConversationType.PRIVATE, "zhangwei", TextMessage.obtain("在吗"));
        idle(100);

        // the notification's target: a one-to-one chat when target and sender are the same user
        Intent enter = ConversationEnterActivity_.intent(RuntimeEnvironment.getApplication())
                .targetId("lina").senderUserId("lina").title("李娜").get();
        // The entry screen only forwards: it starts the chat screen and finishes itself, so its
        // next started intent is the link to follow.
        ConversationEnterActivity_ entry = Robolectric.buildActivity(ConversationEnterActivity_.class, enter).setup().get();
        assertTrue(entry.isFinishing());
        Intent link = shadowOf(entry).getNextStartedActivity();
        ConversationActivity_ chat = Robolectric.buildActivity(ConversationActivity_.class, link).setup().get();
        idle(100);
        List<String> texts = visibleTexts(chat);
        // Passing the list as the failure message shows every visible text if the check fails.
        assertTrue(texts.toString(), texts.contains("李娜") && texts.contains("李娜：在吗"));

        ((EditText) chat.findViewById(android.R.id.edit)).setText("好的，马上到");
        chat.findViewById(android.R.id.button1).performClick();
        // Both sides are awaited: the other account must receive the reply tagged with the
        // sender's id, and the chat screen must show it.
        waitFor("reply delivered", () -> linaGot.contains("zhangwei:好的，马上到")
                && visibleTexts(chat).contains("好的，马上到"));

        chat.btnMore.performClick();
        Intent card = shadowOf(chat).getNextStartedActivity();
        assertEquals(H5NewActivityV3_.class.getName(), card.getComponent().getClassName());
        // The URL must end with the other user's id, so the card opened is the chat partner's.
        assertTrue(card.getStringExtra("url"), card.getStringExtra("url").endsWith("lina"));
    }
}
