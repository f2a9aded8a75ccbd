package com.rallato.srig.rongim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zaldara.epic.yixin.data.dto.model.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** Job 1: the chat service runs from the app's start and names users and groups for the chat. */
@RunWith(RobolectricTestRunner.class)
public class YopRongIMServiceTest {

    @Before
    public void setUp() throws Exception {
        ImTestSupport.startServer();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServer();
    }

    @Test
    public void serviceStartsWithAppAndNamesColleaguesAndGroups() throws Exception {
        final YopRongIMService service = ImTestSupport.startImService();
        assertSame(service, YopRongIMService.getInstance());

        Member me = ImTestSupport.signIn("zhangwei", "123456");
        ImTestSupport.openMain(me);
        ImTestSupport.waitFor("connected to chat", () ->
                RongIMClient.getInstance().getCurrentConnectionStatus()
                        == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // the contacts tab feeds the colleagues, the messages tab the groups
        ImTestSupport.waitFor("colleague and group names", () ->
                "李娜".equals(RongIM.getInstance().getConversationTitle(Conversation.ConversationType.PRIVATE, "lina"))
                        && "研发群".equals(RongIM.getInstance().getConversationTitle(Conversation.ConversationType.GROUP, "g1")));
        assertEquals("李娜", service.getUserInfo("LINA").getName());
        assertNull(service.getUserInfo("nobody"));
    }
}
