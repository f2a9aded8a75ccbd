/*
 * Checks the main screen's messages tab with Robolectric, using the MainTestTabHost shadows for
 * the tab host and its specs. After sign-in the second tab is selected. The badges of three
 * message pages must then match the server's counts. A private message sent through an IMCloud
 * session must raise the chat badge and add a row to the chat list. Opening that row and running
 * the chat screen through its lifecycle must clear the badge once the main screen resumes.
 */
package com.rallato.srig.rongim;

import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.visibleTexts;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.activity.MainActivityV2_;
import com.rallato.srig.activity.MainTestTabHost;
import com.rallato.srig.rongim.im.ConversationActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.rong.imlib.IMCloud;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/** The messages tab with its three message pages' counters and the chat list with unread chats. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTestTabHost.class, MainTestTabHost.Spec.class})
public class MessagesTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndChat();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String badge(MainActivityV2 main, int id) {
        View badge = main.findViewById(id);
        // A hidden badge reads as empty text, so "" means no count is shown.
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    @Test
    public void countersAndChatListShowNewMessagesUntilRead() throws Exception {
        ActivityController<MainActivityV2_> mainScreen = TestSupport.openMain("zhangwei", "123456");
        final MainActivityV2 main = mainScreen.get();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // the server's counters of the dynamic, remind and system pages
        waitFor("page counters", () -> "1".equals(badge(main, R.id.badgeDynamic))
                && "2".equals(badge(main, R.id.badgeRemind)) && "1".equals(badge(main, R.id.badgeSystem)));

        // 李娜 writes from her phone
        IMCloud.Session lina = IMCloud.openSession(IMCloud.getToken("lina", "李娜", ""), null);
        lina.send(Conversation.ConversationType.PRIVATE, "zhangwei", TextMessage.obtain("下午三点开会"));
        waitFor("chat counter", () -> "1".equals(badge(main, R.id.badgeChat)));

        // Switches the tab's content to the chat list so its rows can be read.
        main.findViewById(R.id.lltChat).performClick();
        waitFor("chat list row", () -> visibleTexts(main).contains("下午三点开会"));
        assertTrue(visibleTexts(main).contains("李娜"));

        // opening the chat (its rong:// link) reads it; back on the main screen the counter is gone
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.conversationlist)).findViewById(android.R.id.list);
        // The list is found by the standard android.R.id.list id inside the conversation-list
        // container; position 0 is the new chat.
        list.performItemClick(null, 0, 0);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("rong://com.rallato.srig/conversation/private?targetId=lina&title=%E6%9D%8E%E5%A8%9C",
                link.getDataString());
        // The main screen is paused and stopped while the chat is in front, so the badge is
        // checked after a real resume, as when coming back from the chat.
        mainScreen.pause().stop();
        ActivityController<ConversationActivity_> chat = Robolectric.buildActivity(ConversationActivity_.class, link).setup();
        idle(100);
        chat.get().finish();
        // The chat screen finishes its whole teardown before the main screen resumes.
        chat.pause().stop().destroy();
        mainScreen.restart().start().resume();
        waitFor("chat counter cleared", () -> "".equals(badge(main, R.id.badgeChat)));
    }
}
