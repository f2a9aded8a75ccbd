/*
 * Robolectric tests that drive the contacts screens against a server replacement, which setUp
 * starts before each test and tearDown stops after it. Each test signs in and opens a screen, then
 * taps rows, side-bar letters or buttons through the helpers at the bottom. It then reads what the
 * list shows back through sections, which turns the adapter's flat rows into a map from section
 * title to names. Started activities are checked through the application's shadow queue, so tests
 * clear that queue before the step whose activity they check. Two static flags on app classes are
 * reset in setUp because they outlive each test.
 */
package com.rallato.srig.activity;

import static com.rallato.srig.TestSupport.findEditText;
import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.lastToast;
import static com.rallato.srig.TestSupport.opened;
import static com.rallato.srig.TestSupport.signIn;
import static com.rallato.srig.TestSupport.startServerAndChat;
import static com.rallato.srig.TestSupport.stopServer;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.TestSupport;
import com.rallato.srig.adapter.ContactListAdapter;
import com.rallato.srig.fragment.ContactListFragmentV2IV;
import com.rallato.srig.preference.CachePrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rongim.YopRongIMGroup;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The contacts jobs, driven through the screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * The Robolectric application; its shadow keeps one queue of started activities that every
     * screen in a test adds to, which is why tests clear it before the step they check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Set when a contact's detail opens and read by assertOpensDetail; cleared so a value left
        // by an earlier test cannot pass the check.
        ContactListFragmentV2IV.currentDetailMember = null;
        // Static flag that the tenant-switch tests read; aFailedCompanyLoginKeepsTheCurrentCompany
        // asserts it is still false, so it must start each test false.
        ChangeMyTenantActivity.isChanged = false;
        // Must run before openMain, since signing in and every list load go to this server
        // replacement.
        startServerAndChat();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp starts it again from scratch.
        stopServer();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void contactsTabListsColleaguesUnitsAndPersonalByPinyinAndOpensAContact() throws Exception {
        MainActivityV2 main = openMain();
        final ContactListFragmentV2IV contacts = contactsTab(main);
        final ListView list = (ListView) contacts.getView().findViewById(R.id.listContactSub);
        // Waits for the Z section, which the expected map below has last, before comparing the
        // whole list.
        waitFor("colleagues", () -> sections(list).containsKey("Z"));
        // Map equality ignores order, so this checks titles and names only; the row position used
        // by the side-bar step below depends on the order.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // The frequent-contacts section lists 李娜 even though she also appears under L, so she
        // takes two rows.
        expected.put("常用联系人", Arrays.asList("李娜"));
        expected.put("L", Arrays.asList("李娜"));
        expected.put("T", Arrays.asList("体验经理", "体验员工"));
        expected.put("W", Arrays.asList("王强"));
        expected.put("Z", Arrays.asList("张伟", "赵敏"));
        assertEquals(expected, sections(list));
        // each frame draws the pinned letter header again
        Canvas frame = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(frame);
        list.draw(frame);

        // letter side bar: holding "W" shows the letter and brings W's header to the top
        View sideBar = contacts.getView().findViewById(R.id.sideBar);
        TextView letter = (TextView) contacts.getView().findViewById(R.id.txtAlphabet);
        // Presses at 70% of the side bar's height; the next assertions need that point to select
        // W.
        touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getHeight() * 3.5f / 5);
        idle(100);
        assertEquals("W", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Worked count from row 0: 常用联系人=0, 李娜=1, L=2, 李娜=3, T=4, 体验经理=5, 体验员工=6, W=7.
        int header = 7; // rows: 常用联系人, 李娜, L, 李娜, T, 体验经理, 体验员工, W, ...
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The W header only has to fall inside the visible window, not exactly at the first
        // position.
        assertTrue(list.getFirstVisiblePosition() <= header && header <= list.getLastVisiblePosition());
        // Releasing the press hides the letter bubble again.
        touch(sideBar, MotionEvent.ACTION_UP, 0);
        assertEquals(View.GONE, letter.getVisibility());

        // Switches the list to unit contacts; the wait compares the whole section map as a string.
        contacts.getView().findViewById(R.id.lltByUnit).performClick();
        waitFor("unit contacts", () -> sections(list).toString().equals("{C=[陈静], S=[孙浩], Z=[周杰]}"));
        assertOpensDetail(list, "周杰", "c-zhoujie");
        // Personal contacts are compared right after the click, with no wait.
        contacts.getView().findViewById(R.id.lltByPerson).performClick();
        assertEquals("{L=[刘洋]}", sections(list).toString());
        assertOpensDetail(list, "刘洋", "p-liuyang");

        // Back to company mode; 王强 must still open his own detail.
        contacts.getView().findViewById(R.id.lltByCompany).performClick();
        assertOpensDetail(list, "王强", "wangqiang");
    }

    /**
     * Taps the named row, then pops the next started activity from the queue, so each call sees
     * only the activity its own tap started.
     */
    private void assertOpensDetail(ListView list, String name, String uid) {
        tapMember(list, name);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(H5NewActivityV3_.class.getName(), opened.getComponent().getClassName());
        // The detail screen gets the member through this static field, so its Uid must match the
        // tapped contact.
        assertEquals(uid, ContactListFragmentV2IV.currentDetailMember.Uid);
    }

    @Test
    public void expiredSessionOnPullToRefreshLeadsToTheLoginScreen() throws Exception {
        MainActivityV2 main = openMain();
        ContactListFragmentV2IV contacts = contactsTab(main);
        final ListView list = (ListView) contacts.getView().findViewById(R.id.listContactSub);
        waitFor("colleagues", () -> !sections(list).isEmpty());
        // The login check below peeks at the head of the queue, so activities started while
        // opening the main screen must be removed first.
        shadowOf(app).clearNextStartedActivities();

        // Every later request carries this token, which the server replacement does not accept, so
        // the refresh should end the session.
        new CachePrefs_(app).edit().token().put("expired-token").apply();
        View swipe = contacts.getView().findViewById(R.id.swipeLayout);
        // Drags down from y=10 in 40-pixel steps: 30 moves from 20 to 1180, then release at 1200,
        // far past the distance that starts a refresh.
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        for (int y = 20; y <= 1200; y += 40) {
            touch(swipe, MotionEvent.ACTION_MOVE, y);
        }
        touch(swipe, MotionEvent.ACTION_UP, 1200);
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // The spinner's "refresh" call comes at the end of a view animation, which Robolectric never draws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("login screen", () -> {
            // Peek rather than get, so polling does not remove the activity it is waiting for.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LoginActivityV2_.class.getName().equals(next.getComponent().getClassName());
        });
        // The toast must explain why the login screen opened.
        assertEquals("会话超时，请重新登录", lastToast());
    }

    @Test
    public void searchFiltersTheListByNameOrPinyinAndClearingRestoresIt() throws Exception {
        MainActivityV2 main = openMain();
        ContactListFragmentV2IV contacts = contactsTab(main);
        View root = contacts.getView();
        final ListView list = (ListView) root.findViewById(R.id.listContactSub);
        waitFor("colleagues", () -> !sections(list).isEmpty());

        // btnRight switches the search bar on; the same button hides it again at the end.
        main.btnRight.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lltSearch).getVisibility());
        EditText search = (EditText) root.findViewById(R.id.edtSearch);
        // "zw" matches the pinyin initials of 张伟; the next search matches by Chinese characters.
        search.setText("zw");
        root.findViewById(R.id.btnSearch).performClick();
        // Search results replace the pinyin sections with a single results section.
        assertEquals("{搜索结果=[张伟]}", sections(list).toString());
        search.setText("王");
        root.findViewById(R.id.btnSearch).performClick();
        assertEquals("{搜索结果=[王强]}", sections(list).toString());

        // Clearing the input brings back the five sections of the full list, the same count as the
        // first test's expected map.
        root.findViewById(R.id.imgInputDel).performClick();
        assertEquals(5, sections(list).size());
        main.btnRight.performClick();
        assertEquals(View.GONE, root.findViewById(R.id.lltSearch).getVisibility());
    }

    @Test
    public void browsingByDepartmentOpensADepartmentsMembers() throws Exception {
        MainActivityV2 main = openMain();
        ContactListFragmentV2IV contacts = contactsTab(main);
        // the server answers the tree with an error page: the screen says so
        ObjectNode t1 = (ObjectNode) TestSupport.serverData().path("tenants").get(0);
        t1.put("id", "t9");
        shadowOf(app).clearNextStartedActivities();
        contacts.getView().findViewById(R.id.rltByWhat).performClick();
        // The department screen still opens; only its content fails to load.
        opened(main, ContactListByDepartmentActivityV2_.class);
        waitFor("the failure", () -> "获取部门信息失败".equals(lastToast()));
        // Puts the id back so the second opening below gets the real tree.
        t1.put("id", "t1");

        contacts.getView().findViewById(R.id.rltByWhat).performClick();
        final ContactListByDepartmentActivityV2 tree = opened(main, ContactListByDepartmentActivityV2_.class);
        final LinearLayout rows = (LinearLayout) tree.findViewById(R.id.lltRoot);
        waitFor("department tree", () -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("示例科技有限公司", "研发部", "销售部", "总经办"), rowNames(rows));

        // The icon on row 1 (研发部) expands it, and its child 测试组 is inserted right after it.
        rows.getChildAt(1).findViewById(R.id.imgIcon).performClick();
        assertEquals(Arrays.asList("示例科技有限公司", "研发部", "测试组", "销售部", "总经办"), rowNames(rows));

        // After that expansion, row 3 is 销售部, whose members the next assertions expect.
        rows.getChildAt(3).performClick();
        idle(100);
        final ListView list = (ListView) tree.findViewById(R.id.listContactSub);
        waitFor("department members", () -> !sections(list).isEmpty());
        assertEquals("{T=[体验员工], W=[王强]}", sections(list).toString());
        // The title follows the chosen department.
        assertEquals("销售部", tree.txtTitle.getText().toString());
    }

    @Test
    public void browsingByUnitCategoryOpensAUnitsContacts() throws Exception {
        MainActivityV2 main = openMain();
        ContactListFragmentV2IV contacts = contactsTab(main);
        contacts.getView().findViewById(R.id.lltByUnit).performClick();
        // In unit mode the browse row's label changes, and the same rltByWhat click opens the unit
        // tree instead.
        assertEquals("单位分类", ((TextView) contacts.getView().findViewById(R.id.txtByWhat)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        contacts.getView().findViewById(R.id.rltByWhat).performClick();
        ContactListByUnitActivityV2 tree = opened(main, ContactListByUnitActivityV2_.class);
        final LinearLayout rows = (LinearLayout) tree.findViewById(R.id.lltRoot);
        waitFor("unit tree", () -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("往来单位", "华东贸易公司", "北方物流公司"), rowNames(rows));

        // Row 0 is the category heading, so row 1 is the first unit, 华东贸易公司.
        rows.getChildAt(1).performClick();
        idle(100);
        final ListView list = (ListView) tree.findViewById(R.id.listContactSub);
        waitFor("unit contacts", () -> !sections(list).isEmpty());
        assertEquals("{C=[陈静], S=[孙浩]}", sections(list).toString());

        // The unit's contacts are shown by a ContactListFragmentV2IV in layout_content, so search
        // is driven on that fragment directly.
        ContactListFragmentV2IV unit = (ContactListFragmentV2IV) tree.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content);
        unit.swichSearch();
        ((EditText) unit.getView().findViewById(R.id.edtSearch)).setText("孙");
        unit.getView().findViewById(R.id.btnSearch).performClick();
        assertEquals("{搜索结果=[孙浩]}", sections(list).toString());
    }

    @Test
    public void pickerStartsAPrivateChatForOneAndAGroupChatForSeveral() throws Exception {
        MainActivityV2 main = openMain();
        // Tab 1 is the one whose btnMore opens the contact picker.
        selectTab(main, 1);
        shadowOf(app).clearNextStartedActivities();
        main.btnMore.performClick();
        ContactSelectActivityV2 picker = opened(main, ContactSelectActivityV2_.class);
        final ListView list = (ListView) picker.findViewById(R.id.listContactSub);
        waitFor("colleagues", () -> sections(list).containsKey("Z"));
        // zhangwei is signed in, so the Z section holds only 赵敏.
        assertEquals("the signed-in user is not offered", "[赵敏]", sections(list).get("Z").toString());

        tapMember(list, "李娜");
        // The confirm label counts the picked members.
        assertEquals("确定(1)", picker.txtMore.getText().toString());
        picker.btnMore.performClick();
        // A single pick starts a private chat whose target is that member's Uid; the URI is
        // decoded so the title compares as plain text.
        assertEquals("rong://com.rallato.srig/conversation/private?targetId=lina&title=李娜",
                chatUri(shadowOf(picker).getNextStartedActivity()));
        assertTrue(picker.isFinishing());

        main.btnMore.performClick();
        picker = opened(main, ContactSelectActivityV2_.class);
        final ListView list2 = (ListView) picker.findViewById(R.id.listContactSub);
        waitFor("colleagues", () -> !sections(list2).isEmpty());
        tapMember(list2, "李娜");
        tapMember(list2, "王强");
        // A second tap on 王强 unpicks him, so the count below is 2 (李娜 and 赵敏).
        tapMember(list2, "王强");
        tapMember(list2, "赵敏");
        assertEquals("确定(2)", picker.txtMore.getText().toString());
        picker.btnMore.performClick();
        idle(100);
        // Several picks ask for a group name in a dialog before the group chat starts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("项目群");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ContactSelectActivityV2 groupPicker = picker;
        // Creating the group finishes asynchronously, so the test waits for the picker to finish.
        waitFor("group chat", groupPicker::isFinishing);
        String uri = chatUri(shadowOf(picker).getNextStartedActivity());
        // g2 is the group id expected from the server replacement.
        assertTrue(uri, uri.startsWith("rong://com.rallato.srig/conversation/group?targetId=g2&title="));
        String members = YopRongIMGroup.getInstance().getMembers("g2");
        // The group holds both picks plus the signed-in user, and not the member tapped twice.
        assertTrue(members, members.contains("lina") && members.contains("zhaomin") && members.contains("zhangwei")
                && !members.contains("wangqiang"));
    }

    @Test
    public void pickModeReturnsThePickedMembersAndKeepsLockedOnesOut() throws Exception {
        openMain();
        // A plain caller activity, so that startForResult leaves a result on the picker.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Member locked = new Member();
        locked.Uid = "lina";
        // 李娜 is locked: she cannot be picked, and the result must not contain her.
        ContactSelectActivityV2_.intent(caller).isPickMode(true).lockMembers(new ArrayList<>(Arrays.asList(locked)))
                .startForResult(1);
        ContactSelectActivityV2 picker = opened(caller, ContactSelectActivityV2_.class);
        final ListView list = (ListView) picker.findViewById(R.id.listContactSub);
        waitFor("colleagues", () -> !sections(list).isEmpty());

        tapMember(list, "李娜");
        // Tapping a locked member picks nothing, so the confirm button stays hidden.
        assertEquals(View.GONE, picker.btnMore.getVisibility());
        tapMember(list, "王强");
        picker.btnMore.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<Member> members = (List<Member>) shadowOf(picker).getResultIntent().getSerializableExtra("members");
        // Only 王强 comes back, as a serializable list under the "members" extra.
        assertEquals(1, members.size());
        assertEquals("wangqiang", members.get(0).Uid);
    }

    @Test
    public void switchingCompanyListsTheUsersCompaniesAndLogsIntoTheChosenOne() throws Exception {
        // Signs in without opening the main screen; the switch screen is built directly below.
        signIn("zhangwei", "123456");
        LoginPrefs_ prefs = new LoginPrefs_(app);
        ChangeMyTenantActivity screen = openTenantSwitch();
        // The header counts the user's companies; openTenantSwitch has already waited for two
        // rows.
        assertEquals("我的企业(2)", ((TextView) screen.findViewById(R.id.tv)).getText().toString());

        // Row 1 is the second company, t2.
        tapRow((ListView) screen.findViewById(android.R.id.list), 1);
        waitFor("switched", screen::isFinishing);
        assertEquals("t2", prefs.currentCompanyId().get());
        assertEquals("示例贸易有限公司", prefs.currentCompanyName().get());
        assertEquals("trade", prefs.currentNameSpace().get());
        assertEquals(2, prefs.currentCompanyCount().get());
        assertTrue(ChangeMyTenantActivity.isChanged);
        // Switching company keeps the same signed-in user.
        assertEquals("zhangwei", MyApplication.getInstance().getLocalMember().Uid);
    }

    @Test
    public void aFailedCompanyLoginKeepsTheCurrentCompany() throws Exception {
        signIn("zhangwei", "123456");
        LoginPrefs_ prefs = new LoginPrefs_(app);
        ChangeMyTenantActivity screen = openTenantSwitch();
        // Changing the stored password makes the re-login for the chosen company fail.
        prefs.password().put("changed-elsewhere");

        tapRow((ListView) screen.findViewById(android.R.id.list), 1);
        waitFor("refusal", () -> "当前用户无法通过验证，请试试看重新登录!".equals(lastToast()));
        // On refusal the stored company stays t1 and the screen stays open.
        assertEquals("t1", prefs.currentCompanyId().get());
        assertFalse(screen.isFinishing());
        assertFalse(ChangeMyTenantActivity.isChanged);
    }

    // ------------------------------------------------------------------ steps

    private MainActivityV2 openMain() throws Exception {
        // Signs in as zhangwei and opens the main screen, returning the activity.
        return TestSupport.openMain("zhangwei", "123456").get();
    }

    private ContactListFragmentV2IV contactsTab(MainActivityV2 main) {
        // Tab 2 holds the contacts fragment; the fragment is then found by type among the attached
        // fragments.
        selectTab(main, 2);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactListFragmentV2IV) {
                return (ContactListFragmentV2IV) f;
            }
        }
        // Reached only if no attached fragment is a ContactListFragmentV2IV.
        throw new AssertionError("no contacts tab");
    }

    /**
     * What a tap on a bottom tab does. (Robolectric's ShadowTabHost keeps tab specs without adding
     * their indicator views to the TabWidget, so there is no tab view to tap.)
     */
    private static void selectTab(MainActivityV2 main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Gives the new tab time to attach its fragment and load.
        idle(200);
    }

    private ChangeMyTenantActivity openTenantSwitch() throws Exception {
        // isJoinActivity(false) and the title build the intent for switching company.
        Intent intent = ChangeMyTenantActivity_.intent(app).isJoinActivity(false).title("切换企业").get();
        final ChangeMyTenantActivity screen = Robolectric.buildActivity(ChangeMyTenantActivity_.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The screen is ready only once both companies of the signed-in user are listed.
        waitFor("company list", () -> list.getAdapter().getCount() == 2);
        return screen;
    }

    /** The list's sections as shown: section title to the names under it. */
    private static Map<String, List<String>> sections(ListView list) {
        ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        Map<String, List<String>> shown = new LinkedHashMap<>();
        String section = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Member rows add their NickName to the most recent title; every other row is a String
            // title that starts a new, empty list.
            if (item instanceof Member) {
                shown.get(section).add(((Member) item).NickName);
            } else {
                section = (String) item;
                shown.put(section, new ArrayList<String>());
            }
        }
        return shown;
    }

    /**
     * Taps the first Member row whose NickName matches; the frequent-contacts copy of a name comes
     * before its letter section.
     */
    private static void tapMember(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Member && name.equals(((Member) item).NickName)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void tapRow(ListView list, int position) {
        // Builds a fresh row view with no view to reuse, and passes the position as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Lets the click's work run before the caller checks its effects.
        idle(50);
    }

    private static List<String> rowNames(LinearLayout rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child row must have a txtName TextView, or the cast or the findViewById result
            // fails.
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x is fixed at 10, so only y varies between calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched, and idle lets the view react before the next
        // touch.
        event.recycle();
        idle(10);
    }

    private static String chatUri(Intent intent) {
        assertNotNull("no activity started", intent);
        // Fails with a message if nothing was started; the decoded URI shows Chinese titles as
        // text.
        return android.net.Uri.decode(intent.getData().toString());
    }
}
