package com.rallato.srig.rongim;

import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.lastToast;
import static com.rallato.srig.TestSupport.opened;
import static com.rallato.srig.TestSupport.visibleTexts;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.R;
import com.rallato.srig.TestSupport;
import com.rallato.srig.activity.ContactSelectActivityV2_;
import com.rallato.srig.fragment.ChatListFragmentV3;
import com.rallato.srig.rongim.im.ConversationActivity_;
import com.rallato.srig.rongim.im.ConversationDetailActivity_;
import com.rallato.srig.rongim.im.GroupListActivity_;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/** The work groups: list, open, and in the details add and remove members, rename, quit, dissolve. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServerAndChat();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Member ids of the group on the server. */
    private static List<String> serverMembers(String groupId) {
        // getMembers returns the server's raw JSON; only a code of 200 yields ids, so any other
        // reply gives an empty list instead of failing, which lets waitFor poll it repeatedly.
        JsonNode root = Utils.readTree(YopRongIMGroup.getInstance().getMembers(groupId));
        List<String> ids = new ArrayList<>();
        if (root.get("code").asInt() == 200) {
            for (JsonNode n : root.get("result")) {
                ids.add(n.get("user").get("id").asText());
            }
        }
        return ids;
    }

    private static ConversationDetailActivity_ openDetails(Activity chat) throws Exception {
        ((ConversationActivity_) chat).btnMore.performClick();
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("g1", intent.getStringExtra("groupId"));
        final ConversationDetailActivity_ details = Robolectric.buildActivity(ConversationDetailActivity_.class, intent).setup().get();
        // Details load asynchronously; the group's name together with a non-empty member grid
        // shows the data has arrived.
        waitFor("group details", () -> "研发群".equals(((TextView) details.findViewById(R.id.tvQun)).getText().toString())
                && ((GridView) details.findViewById(R.id.grid)).getCount() > 0);
        return details;
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which is the confirmation just opened
        // by the quit button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void creatorManagesGroupFromListToDissolving() throws Exception {
        TestSupport.openMain("zhangwei", "123456");
        ChatListFragmentV3.getInstance().getView().findViewById(R.id.rltWorkGroup).performClick();
        final GroupListActivity_ groups = opened(ChatListFragmentV3.getInstance().getActivity(), GroupListActivity_.class);
        waitFor("group list", () -> visibleTexts(groups).contains("研发群"));
        ListView list = (ListView) groups.findViewById(R.id.lsvIMGroup);
        // Taps the first row of the group list; the chat it opens must show the group's name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent link = shadowOf(groups).getNextStartedActivity();
        ActivityController<ConversationActivity_> chat = Robolectric.buildActivity(ConversationActivity_.class, link).setup();
        assertTrue(visibleTexts(chat.get()).contains("研发群"));

        final ConversationDetailActivity_ details = openDetails(chat.get());
        final GridView grid = (GridView) details.findViewById(R.id.grid);
        // 3 members, "+" and (for the creator) "-"
        assertEquals(5, grid.getCount());
        // The grid lists the creator first.
        assertEquals("zhangwei", ((Member) grid.getItemAtPosition(0)).Uid);

        // rename
        details.findViewById(R.id.trQun).performClick();
        idle(100);
        // The rename dialog's view is the EditText itself; the new name must reach the details,
        // RongIM's title cache and the open chat screen.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("研发一群");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("renamed", () -> "研发一群".equals(((TextView) details.findViewById(R.id.tvQun)).getText().toString()));
        assertEquals("研发一群", RongIM.getInstance().getConversationTitle(Conversation.ConversationType.GROUP, "g1"));
        idle(100);
        assertTrue(visibleTexts(chat.get()).contains("研发一群"));

        // add 王强 through the contact picker
        grid.performItemClick(null, 3, 3);
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ContactSelectActivityV2_.class.getName(), pick.getComponent().getClassName());
        Member wang = new Member();
        wang.Uid = "wangqiang";
        wang.UserName = "wangqiang@user";
        wang.NickName = "王强";
        // Simulates the picker's answer with a members extra holding one Member; the grid grows
        // from 5 to 6 cells and the server gains the new id.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("members", new ArrayList<>(Arrays.asList(wang))));
        waitFor("member added", () -> grid.getCount() == 6 && serverMembers("g1").contains("wangqiang"));

        // remove 李娜 in delete mode
        grid.performItemClick(null, 5, 5);
        idle(100);
        // Builds a fresh adapter view for position 1, the second member, and taps its delete icon;
        // afterwards the grid is back to 5 cells and the server has dropped that id.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivDel).performClick();
        waitFor("member removed", () -> grid.getCount() == 5 && !serverMembers("g1").contains("lina"));

        // dissolve: the details and the chat close
        details.findViewById(R.id.btnQuitQun).performClick();
        // For the creator this button dissolves the group, and its confirmation text differs from
        // the quit text a member sees.
        assertEquals("解散该工作组？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("dissolved", details::isFinishing);
        assertTrue(serverMembers("g1").isEmpty());
        // The details' result code is handed to the chat as its activity result, and that result
        // must make the chat finish too.
        shadowOf(chat.get()).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void memberQuitsGroupAndCannotRemoveOthers() throws Exception {
        TestSupport.openMain("lina", "654321");
        Intent link = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("rong://com.rallato.srig/conversation/group?targetId=g1&title=研发群"));
        ConversationActivity_ chat = Robolectric.buildActivity(ConversationActivity_.class, link).setup().get();
        final ConversationDetailActivity_ details = openDetails(chat);
        // no "-" for a member who did not create the group
        assertEquals(4, ((GridView) details.findViewById(R.id.grid)).getCount());
        details.findViewById(R.id.btnQuitQun).performClick();
        assertEquals("退出该工作组？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        waitFor("quit", details::isFinishing);
        // The quitting member is gone, and the other two remain in their original order.
        assertEquals(Arrays.asList("zhangwei", "zhaomin"), serverMembers("g1"));
    }

    @Test
    public void groupWhoseServerIdHasCapitalsIsNamedUnderTheIdGivenToRongIM() throws Exception {
        // Adds a group with id "G7" to the server's fixture data before sign-in; the app must
        // register its name with RongIM under the lower-cased id "g7".
        TestSupport.serverData().withArray("groups").addObject().put("id", "G7").put("name", "周末活动")
                .put("tenantId", "t1").put("creatorId", "lina").putArray("members").add("zhangwei").add("lina");
        TestSupport.openMain("zhangwei", "123456");
        waitFor("the group's name", () ->
                "周末活动".equals(RongIM.getInstance().getConversationTitle(Conversation.ConversationType.GROUP, "g7")));
    }

    @Test
    public void unknownGroupShowsErrorsInsteadOfDetails() throws Exception {
        TestSupport.openMain("zhangwei", "123456");
        Intent intent = ConversationDetailActivity_.intent(RuntimeEnvironment.getApplication())
                .groupId("g404").localUserName("zhangwei@user").isDiscussion(true).get();
        final ConversationDetailActivity_ details = Robolectric.buildActivity(ConversationDetailActivity_.class, intent).setup().get();
        waitFor("error toast", () -> "获取群组详情失败，请稍后再试".equals(lastToast()));
        assertEquals(0, ((GridView) details.findViewById(R.id.grid)).getCount());
        // On failure the grid stays empty and the quit button is hidden.
        assertEquals(android.view.View.GONE, details.findViewById(R.id.btnQuitQun).getVisibility());
    }
}
