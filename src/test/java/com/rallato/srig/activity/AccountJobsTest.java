package com.rallato.srig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.AppStart;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.fragment.BaseFragment;
import com.rallato.srig.fragment.ReMobileDialogFragment;
import com.rallato.srig.fragment.ReMobileDialogFragment_;
import com.rallato.srig.fragment.ReTelDialogFragment;
import com.rallato.srig.fragment.ReTelDialogFragment_;
import com.rallato.srig.fragment.SelectAppFragment_;
import com.rallato.srig.preference.DebugPrefs_;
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
 * The account and settings jobs (issue 8), driven through the screens against the server replacement
 * in debug launch mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        int port = AppServer.start(0);
        LaunchConf.LAUNCH_MODE = 0;
        new DebugPrefs_(ctx).edit().currentIp().put("127.0.0.1").currentPort().put(String.valueOf(port)).apply();
        HostPath.initDebugPrefs(ctx);
    }

    @After
    public void tearDown() {
        AppServer.stop();
        LaunchConf.LAUNCH_MODE = 1;
    }

    @Test
    public void settingsRowsOpenTheirScreensAndAboutShowsTheVersion() {
        logIn("zhangwei", "123456");
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        Activity security = build(clickRow(settings, 0));
        assertTrue(security instanceof AccountSecurityActivity_);
        assertEquals("账号与安全", ((BaseActivity) security).txtTitle.getText().toString());
        assertEquals("13800000001", rowValue(security, 0));
        assertEquals("zhangwei@example.com", rowValue(security, 1));
        assertEquals(1, clickRow(security, 0).getIntExtra("accountFragmentFlag", 0));
        assertEquals(2, clickRow(security, 1).getIntExtra("accountFragmentFlag", 0));
        assertEquals(3, clickRow(security, 3).getIntExtra("accountFragmentFlag", 0));

        Activity about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        assertTrue(AppStart.visibleTexts(about).contains("版本 V1.0"));
    }

    @Test
    public void bindPhone() {
        logIn("zhangwei", "123456");
        ActivityController<AccountSecurityActivity_> controller = Robolectric.buildActivity(AccountSecurityActivity_.class).setup();
        Activity security = controller.get();
        BaseActivity bind = (BaseActivity) build(clickRow(security, 0));
        assertEquals("手机账号绑定", bind.txtTitle.getText().toString());
        Button getCode = (Button) bind.findViewById(R.id.btnGetVerifyCode);

        getCode.performClick();
        assertEquals("请输入手机号码", toastAfterClearing(bind));
        type(bind, R.id.edtPhone, "1380000");
        getCode.performClick();
        assertEquals("手机号码格式有误", toastAfterClearing(bind));
        // a number that another user holds is refused by the server and the button comes back
        type(bind, R.id.edtPhone, "13800000002");
        clearToastFlags(bind);
        getCode.performClick();
        waitFor(() -> "该手机号已被使用".equals(lastToast()));
        assertTrue(getCode.isEnabled());

        type(bind, R.id.edtPhone, "1390000ab7777");
        assertEquals("13900007777", text(bind, R.id.edtPhone));
        getCode.performClick();
        waitForCode(bind, "13900007777");
        assertFalse(getCode.isEnabled());

        type(bind, R.id.edtVerifyCode, "000000".equals(AppServer.sentCode("13900007777")) ? "111111" : "000000");
        clearToastFlags(bind);
        confirm(bind);
        waitFor(() -> "验证码错误或已过期".equals(lastToast()));
        type(bind, R.id.edtVerifyCode, AppServer.sentCode("13900007777"));
        confirm(bind);
        waitFor(bind::isFinishing);

        assertEquals("13900007777", MyApplication.getInstance().getLocalMember().Mobile);
        controller.pause().resume();
        assertEquals("13900007777", rowValue(security, 0));
    }

    @Test
    public void bindEmailWithCountdown() {
        logIn("zhangwei", "123456");
        ActivityController<AccountSecurityActivity_> controller = Robolectric.buildActivity(AccountSecurityActivity_.class).setup();
        Activity security = controller.get();
        BaseActivity bind = (BaseActivity) build(clickRow(security, 1));
        assertEquals("邮箱账号绑定", bind.txtTitle.getText().toString());
        Button getCode = (Button) bind.findViewById(R.id.btnGetVerifyCode);
        type(bind, R.id.edtEmail, "zw.example.com");
        getCode.performClick();
        assertEquals("邮箱地址格式有误", toastAfterClearing(bind));

        type(bind, R.id.edtEmail, "zw@new.example.com");
        getCode.performClick();
        waitForCode(bind, "zw@new.example.com");
        assertTrue(text(bind, R.id.btnGetVerifyCode).matches("请等候\\d\\d秒"));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(bind, R.id.btnGetVerifyCode));
        assertTrue(getCode.isEnabled());

        clearToastFlags(bind);
        confirm(bind);
        assertEquals("请输入验证码", toastAfterClearing(bind));
        type(bind, R.id.edtVerifyCode, AppServer.sentCode("zw@new.example.com"));
        confirm(bind);
        waitFor(bind::isFinishing);
        assertEquals("zw@new.example.com", MyApplication.getInstance().getLocalMember().Email);
        controller.pause().resume();
        assertEquals("zw@new.example.com", rowValue(security, 1));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        logIn("lina", "654321");
        Activity security = Robolectric.buildActivity(AccountSecurityActivity_.class).setup().get();
        BaseActivity change = (BaseActivity) build(clickRow(security, 3));
        assertEquals("更改密码", change.txtTitle.getText().toString());
        type(change, R.id.edtOldPwd, "654321");
        type(change, R.id.edtNewPwd, "abc123");
        type(change, R.id.edtNewPwdTwice, "abc124");
        confirm(change);
        assertEquals("两次密码输入不一致", toastAfterClearing(change));
        type(change, R.id.edtOldPwd, "000000");
        type(change, R.id.edtNewPwdTwice, "abc123");
        confirm(change);
        waitFor(() -> "原密码错误".equals(lastToast()));

        type(change, R.id.edtOldPwd, "654321");
        confirm(change);
        Intent next = AppStart.next(change);
        assertEquals(LoginActivityV2_.class.getName(), next.getComponent().getClassName());
        assertTrue(change.isFinishing());
        logIn("lina", "abc123");
    }

    @Test
    public void feedbackIsSavedAndAnEmptyTextRefused() throws Exception {
        logIn("zhangwei", "123456");
        BaseActivity feedback = Robolectric.buildActivity(FeedbackActivity_.class).setup().get();
        assertEquals("意见反馈", feedback.txtTitle.getText().toString());
        type(feedback, R.id.edtFeedback, "   ");
        confirm(feedback);
        assertEquals("请输入您的宝贵意见", toastAfterClearing(feedback));
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.edtFeedback, "希望增加夜间模式");
        confirm(feedback);
        waitFor(feedback::isFinishing);
        assertEquals("意见提交成功，感谢您的反馈！", lastToast());
        JsonNode saved = serverData().path("suggestions").get(0);
        assertEquals("zhangwei", saved.path("uid").asText());
        assertEquals("希望增加夜间模式", saved.path("content").asText());
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        LaunchConf.LAUNCH_MODE = 0;
        login.findViewById(R.id.txtForgetPwd).performClick();
        Activity forget = build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(forget instanceof ForgetPwdActivity_);
        assertEquals("找回密码", ((BaseActivity) forget).txtTitle.getText().toString());

        type(forget, R.id.edtPhoneOrEmail, "13912345678");
        clearToastFlags(forget);
        forget.findViewById(R.id.btnGetVerifyCode).performClick();
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        type(forget, R.id.edtPhoneOrEmail, "zhaomin@example.com");
        forget.findViewById(R.id.btnGetVerifyCode).performClick();
        waitForCode(forget, "zhaomin@example.com");
        type(forget, R.id.edtVerifyCode, AppServer.sentCode("zhaomin@example.com"));
        forget.findViewById(R.id.btnForgetPwdNext).performClick();
        waitFor(() -> forget.findViewById(R.id.edtNewPwd) != null);
        assertEquals("密码重置", ((BaseActivity) forget).txtTitle.getText().toString());

        type(forget, R.id.edtNewPwd, "abcdef");
        forget.findViewById(R.id.btnResetPwdOK).performClick();
        assertEquals("密码必须包含数字和字母组合", toastAfterClearing(forget));
        type(forget, R.id.edtNewPwd, "new123");
        type(forget, R.id.edtNewPwdTwice, "new123");
        forget.findViewById(R.id.btnResetPwdOK).performClick();
        waitFor(forget::isFinishing);
        logIn("zhaomin", "new123");
    }

    @Test
    public void registerAndCreateACompany() {
        Activity register = register("13955556666");
        assertEquals("创建企业", ((BaseActivity) register).txtTitle.getText().toString());
        register.findViewById(R.id.btnJoinCompanyNext).performClick();
        assertEquals("请输入企业名称", toastAfterClearing(register));
        type(register, R.id.edtCompanyName, "新公司");
        register.findViewById(R.id.btnJoinCompanyNext).performClick();
        assertEquals("请选择行业", toastAfterClearing(register));

        register.findViewById(R.id.txtCompanyTrade).performClick();
        waitFor(() -> latestDialog() != null);
        AlertDialog trades = latestDialog();
        assertEquals(4, trades.getListView().getCount());
        trades.getListView().performItemClick(null, 1, 1);
        assertEquals("制造业", text(register, R.id.txtCompanyTrade));
        register.findViewById(R.id.btnJoinCompanyNext).performClick();
        waitFor(() -> register.findViewById(R.id.btnFRegisterFinish) != null);
        assertTrue(text(register, R.id.txtTips).contains("非常欢迎您的加入，立即开始"));
        register.findViewById(R.id.btnFRegisterFinish).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerWithChosenApps() {
        BaseActivity register = register("13955557777");
        PostInfo postInfo = (PostInfo) ((BaseFragment) register.currentFragment).getArguments().get("postInfo");
        postInfo.companyName = "应用公司";
        postInfo.business = "IT";
        Fragment select = SelectAppFragment_.builder().build();
        select.getArguments().putSerializable("postInfo", postInfo);
        register.addFragment((BaseFragment) select);
        waitFor(() -> {
            ListView apps = (ListView) register.findViewById(R.id.lsvApps);
            return apps != null && apps.getAdapter() != null;
        });
        assertEquals(3, ((ListView) register.findViewById(R.id.lsvApps)).getAdapter().getCount());
        register.findViewById(R.id.btnFRegisterFinish).performClick();
        waitFor(() -> register.findViewById(R.id.txtTips) != null);
        assertEquals(3, postInfo.appIds.split(",").length);
    }

    @Test
    public void mobileAndLandlineDialogs() {
        FragmentActivity host = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        final List<String> changes = new ArrayList<>();
        ReMobileDialogFragment mobile = ReMobileDialogFragment_.builder().mobile("13800000001").build();
        mobile.setOnMobileChangeListener(new ReMobileDialogFragment.OnMobileChangeListener() {
            @Override
            public void onMobileChange(String m) {
                changes.add(m);
            }
        });
        assertEquals("13800000001", dialogInput(host, mobile, "  "));
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        dialogInput(host, mobile, "13800000001");
        assertTrue(changes.isEmpty());
        dialogInput(host, mobile, "+8613900001111");
        assertEquals("[+8613900001111]", changes.toString());

        ReTelDialogFragment tel = ReTelDialogFragment_.builder().tel("010-1234567").build();
        tel.setOnTelChangeListener(new ReTelDialogFragment.OnTelChangeListener() {
            @Override
            public void onTelChange(String t) {
                changes.add(t);
            }
        });
        assertEquals("010-1234567", dialogInput(host, tel, ""));
        assertEquals("座机号码不能为空！", ShadowToast.getTextOfLatestToast());
        dialogInput(host, tel, "021-7654321");
        assertEquals("[+8613900001111, 021-7654321]", changes.toString());
    }

    // ---- helpers ----

    /** Fills the first registration page with a fresh code and goes on to the company page. */
    private BaseActivity register(String phone) {
        BaseActivity register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        assertEquals("新用户注册", register.txtTitle.getText().toString());
        type(register, R.id.edtPhone, phone);
        register.findViewById(R.id.btnGetVerifyCode).performClick();
        waitForCode(register, phone);
        type(register, R.id.edtVerifyCode, AppServer.sentCode(phone));
        type(register, R.id.edtRealName, "新用户");
        type(register, R.id.edtPwd, "abc123");
        type(register, R.id.edtPwdTwice, "abc123");
        register.findViewById(R.id.btnForgetPwdNext).performClick();
        waitFor(() -> register.findViewById(R.id.edtCompanyName) != null);
        return register;
    }

    /** Shows the dialog, types the text and confirms; returns the number the dialog showed first. */
    private static String dialogInput(FragmentActivity host, android.support.v4.app.DialogFragment dialog, String text) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        idle(100);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        EditText input = (EditText) findEditText(alert.getWindow().getDecorView());
        String shown = input.getText().toString();
        input.setText(text);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return shown;
    }

    private static android.view.View findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void logIn(String user, String password) {
        LoginActivityV2_ login = Robolectric.buildActivity(LoginActivityV2_.class).setup().get();
        LaunchConf.LAUNCH_MODE = 0;
        type(login, R.id.edtUserName, user);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = AppStart.next(login);
        assertNotNull(main);
        assertEquals(MainActivityV2_.class.getName(), main.getComponent().getClassName());
    }

    /** Clicks a row of the settings list and returns the intent of the screen it opens. */
    private static Intent clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lsvSettings);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String rowValue(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lsvSettings);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtSettingValue))
                .getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    private static JsonNode serverData() throws Exception {
        Field data = AppServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JsonNode) data.get(null);
    }

    /** Presses the title bar's confirm action; the host hands it to its fragment through a Handler. */
    private static void confirm(BaseActivity activity) {
        activity.btnMore.performClick();
        idle(100);
    }

    /** Waits until the server sent a code to the address and the screen started its countdown. */
    private static void waitForCode(Activity activity, String address) {
        waitFor(() -> AppServer.sentCode(address) != null
                && text(activity, R.id.btnGetVerifyCode).startsWith("请等候"));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app drops a toast while its previous one is up (2 s); tests let the next one through. */
    private static void clearToastFlags(Activity activity) {
        try {
            Thread.sleep(50);
            Field flag = BaseActivity.class.getDeclaredField("isShowToast");
            flag.setAccessible(true);
            flag.set(activity, false);
            Field fragmentFlag = BaseFragment.class.getDeclaredField("isShowToast");
            fragmentFlag.setAccessible(true);
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
                if (f instanceof BaseFragment) {
                    fragmentFlag.set(f, false);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The toast a click just showed; clears the app's toast flags for the next one. */
    private static String toastAfterClearing(Activity activity) {
        String text = lastToast();
        clearToastFlags(activity);
        return text;
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(R.id.toast_text);
            if (tv != null) {
                return tv.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            idle(100);
        }
        assertTrue("condition not reached in time; last toast: " + lastToast(), condition.holds());
    }
}
