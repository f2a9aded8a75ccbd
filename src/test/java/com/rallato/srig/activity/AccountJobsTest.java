/*
 * Drives the account, settings, password, feedback and registration screens under Robolectric
 * against the server replacement, checking titles, toasts, stored member data and what the server
 * recorded. The server is started before and stopped after each test, so each test sees a fresh
 * server in debug launch mode; most tests first sign in through the login screen. The helpers at
 * the end click settings rows and return the intent they start, press the title bar's confirm
 * action, wait until a verification code was sent and its countdown began, and clear the app's
 * toast flags. Where two toasts follow each other, a test reads the first and clears the flags
 * before the next click, or the second toast would be dropped.
 */
package com.rallato.srig.activity;

import static com.rallato.srig.TestSupport.build;
import static com.rallato.srig.TestSupport.findEditText;
import static com.rallato.srig.TestSupport.idle;
import static com.rallato.srig.TestSupport.lastToast;
import static com.rallato.srig.TestSupport.logIn;
import static com.rallato.srig.TestSupport.next;
import static com.rallato.srig.TestSupport.serverData;
import static com.rallato.srig.TestSupport.startServer;
import static com.rallato.srig.TestSupport.stopServer;
import static com.rallato.srig.TestSupport.text;
import static com.rallato.srig.TestSupport.type;
import static com.rallato.srig.TestSupport.visibleTexts;
import static com.rallato.srig.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.fragment.BaseFragment;
import com.rallato.srig.fragment.ReMobileDialogFragment;
import com.rallato.srig.fragment.ReMobileDialogFragment_;
import com.rallato.srig.fragment.ReTelDialogFragment;
import com.rallato.srig.fragment.ReTelDialogFragment_;
import com.rallato.srig.fragment.SelectAppFragment_;
import com.rallato.srig.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The account and settings jobs, driven through the screens against the server replacement
 * in debug launch mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Must run before any screen is built: it sets debug launch mode with the server's port
        // and routes the release and trial host names to the same server, so every REST call of
        // the app reaches it.
        startServer();
    }

    @After
    public void tearDown() {
        // Restores the JVM's proxy selector and release launch mode, so a later test in the same
        // JVM starts from the same state.
        stopServer();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndAboutShowsTheVersion() {
        // Goes through the login screen and asserts that the main screen followed; the stored
        // login answer is what the settings screens show for this user.
        logIn("zhangwei", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        assertAllRowsShow(settings);
        // clickRow only returns the intent the row started; build creates and shows that screen,
        // which must be the account and security screen for row 0.
        Activity security = build(clickRow(settings, 0));
        assertTrue(security instanceof AccountSecurityActivity_);
        assertAllRowsShow(security);
        assertEquals("账号与安全", ((BaseActivity) security).txtTitle.getText().toString());
        // rowValue builds the row view afresh from the adapter, so these values come from the
        // member data the adapter holds now, not from a view laid out earlier.
        assertEquals("13800000001", rowValue(security, 0));
        assertEquals("zhangwei@example.com", rowValue(security, 1));
        // Rows 0, 1 and 3 pass accountFragmentFlag 1, 2 and 3 to the screen they open; the default
        // 0 of getIntExtra would show if the extra were missing.
        assertEquals(1, clickRow(security, 0).getIntExtra("accountFragmentFlag", 0));
        assertEquals(2, clickRow(security, 1).getIntExtra("accountFragmentFlag", 0));
        assertEquals(3, clickRow(security, 3).getIntExtra("accountFragmentFlag", 0));

        Activity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        assertTrue(visibleTexts(about).contains("版本 V1.0"));
    }

    @Test
    public void bindPhone() throws Exception {
        logIn("zhangwei", "123456");
        ActivityController<AccountSecurityActivity_> controller = Robolectric.buildActivity(AccountSecurityActivity_.class).setup();
        Activity security = controller.get();
        BaseActivity bind = (BaseActivity) build(clickRow(security, 0));
        assertEquals("手机账号绑定", bind.txtTitle.getText().toString());
        // Kept so its enabled state can be checked after each request: disabled while a countdown
        // runs, enabled again after a refusal.
        Button getCode = (Button) bind.findViewById(R.id.btnGetVerifyCode);

        getCode.performClick();
        // An empty field is refused on the spot, so the toast can be read at once without waiting.
        assertEquals("请输入手机号码", toastAfterClearing(bind));
        type(bind, R.id.edtPhone, "1380000");
        getCode.performClick();
        // "1380000" has seven digits and fails the format check before any request is sent.
        assertEquals("手机号码格式有误", toastAfterClearing(bind));
        // a number that another user holds is refused by the server and the button comes back
        type(bind, R.id.edtPhone, "13800000002");
        // The refusal arrives after a server round trip, so the flags are cleared first and the
        // test waits for the toast instead of reading it directly.
        clearToastFlags(bind);
        getCode.performClick();
        waitFor("the refusal", () -> "该手机号已被使用".equals(lastToast()));
        assertTrue(getCode.isEnabled());

        type(bind, R.id.edtPhone, "1390000ab7777");
        // The field itself drops the letters: "1390000ab7777" is shown as "13900007777", eleven
        // digits, which then passes the format check.
        assertEquals("13900007777", text(bind.findViewById(R.id.edtPhone)));
        getCode.performClick();
        waitForCode(bind, "13900007777");
        assertFalse(getCode.isEnabled());

        // Picks a code that surely differs from the sent one: if the server sent "000000" it types
        // "111111", otherwise "000000", so the refusal is certain.
        type(bind, R.id.edtVerifyCode, "000000".equals(AppServer.sentCode("13900007777")) ? "111111" : "000000");
        clearToastFlags(bind);
        confirm(bind);
        waitFor("the refusal", () -> "验证码错误或已过期".equals(lastToast()));
        type(bind, R.id.edtVerifyCode, AppServer.sentCode("13900007777"));
        confirm(bind);
        // On success the bind screen finishes itself; waitFor polls isFinishing while the main
        // looper runs.
        waitFor("the screen closed", bind::isFinishing);

        assertEquals("13900007777", MyApplication.getInstance().getLocalMember().Mobile);
        // Pausing and resuming the security screen makes it read the member again, so row 0 shows
        // the newly bound number.
        controller.pause().resume();
        assertEquals("13900007777", rowValue(security, 0));
    }

    @Test
    public void bindEmailWithCountdown() throws Exception {
        logIn("zhangwei", "123456");
        ActivityController<AccountSecurityActivity_> controller = Robolectric.buildActivity(AccountSecurityActivity_.class).setup();
        Activity security = controller.get();
        BaseActivity bind = (BaseActivity) build(clickRow(security, 1));
        assertEquals("邮箱账号绑定", bind.txtTitle.getText().toString());
        Button getCode = (Button) bind.findViewById(R.id.btnGetVerifyCode);
        // Without an at sign the address fails the format check locally.
        type(bind, R.id.edtEmail, "zw.example.com");
        getCode.performClick();
        assertEquals("邮箱地址格式有误", toastAfterClearing(bind));

        type(bind, R.id.edtEmail, "zw@new.example.com");
        getCode.performClick();
        waitForCode(bind, "zw@new.example.com");
        // The button reads "请等候" plus two digits and "秒" while it counts down.
        assertTrue(text(bind.findViewById(R.id.btnGetVerifyCode)).matches("请等候\\d\\d秒"));
        assertFalse(getCode.isEnabled());
        // idleFor advances the main looper's clock by 61 s at once, past the countdown, without
        // the real sleeps of TestSupport.idle; the button then reads "获取验证码" and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(bind.findViewById(R.id.btnGetVerifyCode)));
        assertTrue(getCode.isEnabled());

        clearToastFlags(bind);
        confirm(bind);
        // Confirming with no code typed is refused locally, before any request.
        assertEquals("请输入验证码", toastAfterClearing(bind));
        type(bind, R.id.edtVerifyCode, AppServer.sentCode("zw@new.example.com"));
        confirm(bind);
        waitFor("the screen closed", bind::isFinishing);
        assertEquals("zw@new.example.com", MyApplication.getInstance().getLocalMember().Email);
        controller.pause().resume();
        assertEquals("zw@new.example.com", rowValue(security, 1));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        logIn("lina", "654321");
        Activity security = Robolectric.buildActivity(AccountSecurityActivity_.class).setup().get();
        BaseActivity change = (BaseActivity) build(clickRow(security, 3));
        assertEquals("更改密码", change.txtTitle.getText().toString());
        type(change, R.id.edtOldPwd, "654321");
        type(change, R.id.edtNewPwd, "abc123");
        // The second new password differs in its last character, so the screen refuses before
        // asking the server.
        type(change, R.id.edtNewPwdTwice, "abc124");
        confirm(change);
        assertEquals("两次密码输入不一致", toastAfterClearing(change));
        // A wrong old password with matching new ones reaches the server, which refuses it.
        type(change, R.id.edtOldPwd, "000000");
        type(change, R.id.edtNewPwdTwice, "abc123");
        confirm(change);
        waitFor("the refusal", () -> "原密码错误".equals(lastToast()));

        type(change, R.id.edtOldPwd, "654321");
        confirm(change);
        // After the change the app starts the login screen and finishes the password screen;
        // logging in with "abc123" afterwards shows the server kept the new password.
        Intent next = next(change);
        assertEquals(LoginActivityV2_.class.getName(), next.getComponent().getClassName());
        assertTrue(change.isFinishing());
        logIn("lina", "abc123");
    }

    @Test
    public void feedbackIsSavedAndAnEmptyTextRefused() throws Exception {
        logIn("zhangwei", "123456");
        BaseActivity feedback = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();
        assertEquals("意见反馈", feedback.txtTitle.getText().toString());
        // Three spaces count as empty: the screen is expected to refuse them and stay open.
        type(feedback, R.id.edtFeedback, "   ");
        confirm(feedback);
        assertEquals("请输入您的宝贵意见", toastAfterClearing(feedback));
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.edtFeedback, "希望增加夜间模式");
        confirm(feedback);
        waitFor("the screen closed", feedback::isFinishing);
        assertEquals("意见提交成功，感谢您的反馈！", lastToast());
        // The server replacement appends each feedback to its "suggestions" array; entry 0 is this
        // test's, with the user id and the text.
        JsonNode saved = serverData().path("suggestions").get(0);
        assertEquals("zhangwei", saved.path("uid").asText());
        assertEquals("希望增加夜间模式", saved.path("content").asText());
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() throws Exception {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        login.findViewById(R.id.txtForgetPwd).performClick();
        // The link's intent is taken straight from the application's started activities instead of
        // through next, which would also idle the looper.
        Activity forget = build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(forget instanceof ForgetPwdActivity_);
        assertEquals("找回密码", ((BaseActivity) forget).txtTitle.getText().toString());

        type(forget, R.id.edtPhoneOrEmail, "13912345678");
        clearToastFlags(forget);
        forget.findViewById(R.id.btnGetVerifyCode).performClick();
        // An unregistered number is refused by the server; the email of an existing user is tried
        // next.
        waitFor("the refusal", () -> "该手机号未注册".equals(lastToast()));
        type(forget, R.id.edtPhoneOrEmail, "zhaomin@example.com");
        forget.findViewById(R.id.btnGetVerifyCode).performClick();
        waitForCode(forget, "zhaomin@example.com");
        type(forget, R.id.edtVerifyCode, AppServer.sentCode("zhaomin@example.com"));
        forget.findViewById(R.id.btnForgetPwdNext).performClick();
        // The reset page replaces the first page inside the same activity; the test polls until
        // its field exists, and the title changes with it.
        waitFor("the new password page", () -> forget.findViewById(R.id.edtNewPwd) != null);
        assertEquals("密码重置", ((BaseActivity) forget).txtTitle.getText().toString());

        type(forget, R.id.edtNewPwd, "abcdef");
        forget.findViewById(R.id.btnResetPwdOK).performClick();
        // Letters only are refused with the letters-and-digits rule, even while the second
        // password field is still empty.
        assertEquals("密码必须包含数字和字母组合", toastAfterClearing(forget));
        type(forget, R.id.edtNewPwd, "new123");
        type(forget, R.id.edtNewPwdTwice, "new123");
        forget.findViewById(R.id.btnResetPwdOK).performClick();
        waitFor("the screen closed", forget::isFinishing);
        logIn("zhaomin", "new123");
    }

    @Test
    public void registerAndCreateACompany() throws Exception {
        // The helper leaves the screen on the company page after the first page was filled with a
        // fresh code.
        Activity register = register("13955556666");
        assertEquals("创建企业", ((BaseActivity) register).txtTitle.getText().toString());
        register.findViewById(R.id.btnJoinCompanyNext).performClick();
        // The company name is checked before the trade, so two toasts in this order come from two
        // clicks.
        assertEquals("请输入企业名称", toastAfterClearing(register));
        type(register, R.id.edtCompanyName, "新公司");
        register.findViewById(R.id.btnJoinCompanyNext).performClick();
        assertEquals("请选择行业", toastAfterClearing(register));

        register.findViewById(R.id.txtCompanyTrade).performClick();
        // The trade list is fetched from the server, so the test waits for the dialog; it holds
        // four trades and position 1 is "制造业".
        waitFor("the trades", () -> latestDialog() != null);
        AlertDialog trades = latestDialog();
        assertEquals(4, trades.getListView().getCount());
        trades.getListView().performItemClick(null, 1, 1);
        assertEquals("制造业", text(register.findViewById(R.id.txtCompanyTrade)));
        register.findViewById(R.id.btnJoinCompanyNext).performClick();
        waitFor("the last page", () -> register.findViewById(R.id.btnFRegisterFinish) != null);
        assertTrue(text(register.findViewById(R.id.txtTips)).contains("非常欢迎您的加入，立即开始"));
        register.findViewById(R.id.btnFRegisterFinish).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerWithChosenApps() throws Exception {
        BaseActivity register = register("13955557777");
        // The company page's fragment carries a PostInfo in its arguments; the test fills it and
        // pushes the app selection fragment with it, skipping the company page's own checks.
        PostInfo postInfo = (PostInfo) ((BaseFragment) register.currentFragment).getArguments().get("postInfo");
        postInfo.companyName = "应用公司";
        postInfo.business = "IT";
        Fragment select = SelectAppFragment_.builder().build();
        select.getArguments().putSerializable("postInfo", postInfo);
        register.addFragment((BaseFragment) select);
        waitFor("the apps", () -> {
            ListView apps = (ListView) register.findViewById(R.id.lsvApps);
            return apps != null && apps.getAdapter() != null;
        });
        // The server replacement lists three apps; after finishing, the test expects three
        // comma-separated ids in postInfo.appIds.
        assertEquals(3, ((ListView) register.findViewById(R.id.lsvApps)).getAdapter().getCount());
        register.findViewById(R.id.btnFRegisterFinish).performClick();
        waitFor("the last page", () -> register.findViewById(R.id.txtTips) != null);
        assertEquals(3, postInfo.appIds.split(",").length);
    }

    @Test
    public void registrationRequestsCanBeMadeAgainAfterTheServerWasDown() throws Exception {
        BaseActivity first = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        type(first, R.id.edtPhone, "13955558888");
        // With the server stopped the code request fails with "请求服务器失败" and the button is enabled
        // again, so a second request after the restart can succeed.
        AppServer.stop();
        first.findViewById(R.id.btnGetVerifyCode).performClick();
        waitFor("the failure", () -> "请求服务器失败".equals(lastToast()));
        assertTrue(first.findViewById(R.id.btnGetVerifyCode).isEnabled());
        AppServer.start(0);
        first.findViewById(R.id.btnGetVerifyCode).performClick();
        waitForCode(first, "13955558888");

        BaseActivity register = register("13955559999");
        AppServer.stop();
        clearToastFlags(register);
        // Removes the earlier failure toast, so only a new failure can satisfy the waitFor below.
        ShadowToast.reset();
        register.findViewById(R.id.txtCompanyTrade).performClick();
        waitFor("the failure", () -> "请求服务器失败".equals(lastToast()));
        AppServer.start(0);
        register.findViewById(R.id.txtCompanyTrade).performClick();
        waitFor("the trades", () -> latestDialog() != null);
        assertEquals(4, latestDialog().getListView().getCount());

        // no app list came: finish does nothing
        AppServer.stop();
        // Same reason as above: without the reset, the last failure toast would satisfy the wait
        // at once.
        ShadowToast.reset();
        Fragment select = SelectAppFragment_.builder().build();
        select.getArguments().putSerializable("postInfo", new PostInfo());
        register.addFragment((BaseFragment) select);
        waitFor("the failure", () -> "请求服务器失败".equals(lastToast()));
        register.findViewById(R.id.btnFRegisterFinish).performClick();
        idle(100);
        // The last page never appears, since finishing needs an app list that never arrived.
        assertEquals(null, register.findViewById(R.id.txtTips));
    }

    @Test
    public void mobileAndLandlineDialogs() {
        // The about screen only hosts the dialogs; any FragmentActivity would do.
        FragmentActivity host = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        final List<String> changes = new ArrayList<>();
        ReMobileDialogFragment mobile = ReMobileDialogFragment_.builder().mobile("13800000001").build();
        mobile.setOnMobileChangeListener(new ReMobileDialogFragment.OnMobileChangeListener() {
            @Override
            public void onMobileChange(String m) {
                changes.add(m);
            }
        });
        // Blank input is refused with a toast and no change is reported; the return value is the
        // number the dialog showed before typing.
        assertEquals("13800000001", dialogInput(host, mobile, "  "));
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        dialogInput(host, mobile, "13800000001");
        // Typing the current number again reports no change.
        assertTrue(changes.isEmpty());
        dialogInput(host, mobile, "+8613900001111");
        // A new number is reported as typed, with its "+86" prefix.
        assertEquals("[+8613900001111]", changes.toString());

        ReTelDialogFragment tel = ReTelDialogFragment_.builder().tel("010-1234567").build();
        tel.setOnTelChangeListener(new ReTelDialogFragment.OnTelChangeListener() {
            @Override
            public void onTelChange(String t) {
                changes.add(t);
            }
        });
        // The landline dialog follows the same rules: empty input refused, a different number
        // reported to its own listener.
        assertEquals("010-1234567", dialogInput(host, tel, ""));
        assertEquals("座机号码不能为空！", ShadowToast.getTextOfLatestToast());
        dialogInput(host, tel, "021-7654321");
        assertEquals("[+8613900001111, 021-7654321]", changes.toString());
    }

    // ---- helpers ----

    /** Fills the first registration page with a fresh code and goes on to the company page. */
    private BaseActivity register(String phone) throws Exception {
        BaseActivity register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        assertEquals("新用户注册", register.txtTitle.getText().toString());
        type(register, R.id.edtPhone, phone);
        register.findViewById(R.id.btnGetVerifyCode).performClick();
        // The code must be sent before it can be read from AppServer.sentCode below.
        waitForCode(register, phone);
        type(register, R.id.edtVerifyCode, AppServer.sentCode(phone));
        type(register, R.id.edtRealName, "新用户");
        type(register, R.id.edtPwd, "abc123");
        type(register, R.id.edtPwdTwice, "abc123");
        register.findViewById(R.id.btnForgetPwdNext).performClick();
        // The company page is a fragment the activity shows after the server accepts the
        // registration, so the test polls for its field.
        waitFor("the company page", () -> register.findViewById(R.id.edtCompanyName) != null);
        return register;
    }

    /** Shows the dialog, types the text and confirms; returns the number the dialog showed first. */
    private static String dialogInput(FragmentActivity host, android.support.v4.app.DialogFragment dialog, String text) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        // Lets the fragment manager create the dialog; before that getDialog has nothing to
        // return.
        idle(100);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The dialog's layout has a single text field, found by walking its view tree.
        EditText input = findEditText(alert.getWindow().getDecorView());
        String shown = input.getText().toString();
        input.setText(text);
        // The positive button runs the dialog's check and calls the listener; the idle lets the
        // toast and dismissal run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return shown;
    }

    /** Clicks a row of the settings list and returns the intent of the screen it opens. */
    private static Intent clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lsvSettings);
        // performItemClick is given a row view built from the adapter, so rows that are not laid
        // out on screen can be clicked too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The list is as high as its rows: the last one shows whole. */
    private static void assertAllRowsShow(Activity activity) {
        ListView list = activity.findViewById(R.id.lsvSettings);
        // With four rows, for example, the last visible position must be 3: every row is in view.
        assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
        // The last child's bottom within the list's height shows that the last row is not cut off.
        assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
    }

    private static String rowValue(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lsvSettings);
        // Builds the row view again so the value reflects the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtSettingValue))
                .getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Returns the dialog shown last by any screen, or null before any dialog has shown.
        return (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the title bar's confirm action; the host hands it to its fragment through a Handler. */
    private static void confirm(BaseActivity activity) {
        // The click posts the confirm to the fragment through a Handler; the idle lets the main
        // looper deliver it before the caller checks toasts.
        activity.btnMore.performClick();
        idle(100);
    }

    /** Waits until the server sent a code to the address and the screen started its countdown. */
    private static void waitForCode(Activity activity, String address) throws Exception {
        // Both must hold: the server recorded the code, and the button shows the countdown,
        // meaning the app got the server's answer.
        waitFor("the code sent", () -> AppServer.sentCode(address) != null
                && text(activity.findViewById(R.id.btnGetVerifyCode)).startsWith("请等候"));
    }

    /** The app drops a toast while its previous one is up (2 s); tests let the next one through. */
    private static void clearToastFlags(Activity activity) {
        try {
            // A short pause before clearing, so that the toast of the click just made has been
            // shown first.
            Thread.sleep(50);
            // The app skips a toast while isShowToast is set; clearing it on the activity and on
            // each BaseFragment lets the next toast show.
            Field flag = BaseActivity.class.getDeclaredField("isShowToast");
            flag.setAccessible(true);
            flag.set(activity, false);
            Field fragmentFlag = BaseFragment.class.getDeclaredField("isShowToast");
            fragmentFlag.setAccessible(true);
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // getFragments may return null when no fragment was ever added; an empty list is used
            // instead.
            for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
                if (f instanceof BaseFragment) {
                    fragmentFlag.set(f, false);
                }
            }
        } catch (Exception e) {
            // Any reflection failure ends the test, since later toast checks would be meaningless.
            throw new IllegalStateException(e);
        }
    }

    /** The toast a click just showed; clears the app's toast flags for the next one. */
    private static String toastAfterClearing(Activity activity) {
        // Read before clearing: clearing does not touch this toast but prepares for the next one.
        String text = lastToast();
        clearToastFlags(activity);
        return text;
    }
}
