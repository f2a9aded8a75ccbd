/*
 * Acts as the entry screen: it reads the launch extras, registers home-screen shortcuts, routes to
 * the first real screen and then finishes itself. onCreate stores isEnterFromNotification and
 * nextIntent before calling setupShortcuts. On API 25 and later, when OOUtils.im() is true,
 * setupShortcuts publishes three dynamic shortcuts, then always calls enterApp. enterApp picks the
 * debug screen, the welcome page or intoWhat according to LaunchConf. intoWhat chooses between the
 * welcome page and the main screen from the stored member and the launchFromLogo preference. The
 * stored extras are forwarded to whichever welcome or main screen opens.
 */
package com.rallato.srig.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.conf.option.LaunchMode;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.OOUtils;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.frame.OffResUpdater;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Read once in onCreate and forwarded unchanged. It defaults to false when the extra is
     * absent.
     */
    private boolean isEnterFromNotification;
    /**
     * Null when the launching intent carries no nextIntent extra. It is forwarded as it is.
     */
    private Intent nextIntent;
    /**
     * Created in onCreate before setupShortcuts runs, because intoWhat reads launchFromLogo from
     * it.
     */
    private LaunchPrefs_ launchPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchPrefs = new LaunchPrefs_(this);
        Intent intent = getIntent();
        isEnterFromNotification = intent.getBooleanExtra("isEnterFromNotification", false);
        nextIntent = intent.getParcelableExtra("nextIntent");

        // Must come after the fields above are set, because setupShortcuts ends by calling
        // enterApp, which forwards them.
        setupShortcuts();
    }

    public SplashActivity getInstance(){
        return this;
    }

    private void dealShortcuts() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            switch (action){
                case "QUICK_SIGNIN":
                    //快速签到
                    if (OOUtils.im()) {
                        OOUtils.zlt();
                    }
                    SignInActivity_.intent(this).signType(1).startForResult(SignInActivity.REQUEST_SIGN_IN);
                    break;
                case "QUICK_SIGNOUT":
                    //快速签退
                    if (OOUtils.im()) {
                        OOUtils.zlt();
                    }
                    SignInActivity_.intent(this).signType(2).startForResult(SignInActivity.REQUEST_SIGN_OUT);
                    break;
                case "QUICK_CREATE":
                    //快速新建
                    String indexUrl = "file:///" + getDir("res", 0).getAbsolutePath() + "/web/www/home/home/new-menu.html";
                    H5NewActivityV3_.intent(this).url(indexUrl).noToolbar(false).barTitle("新建").start();
                    break;
                default:
                    enterApp();
            }
        }catch (Exception e){
            enterApp();
        }
        finish();
    }

    private void enterApp() {
        // doUpdate runs before any navigation, on each of the three paths below.
        OffResUpdater.getInstance(this).doUpdate();
        // 进入应用
        if (LaunchConf.LAUNCH_MODE == LaunchMode.DEBUG) { // 直接跳转测试界面
            HostPath.initDebugPrefs(this);
            DebugActivity_.intent(this).start();
        } else {
            // With ENTER_EXIT_MODE equal to 1, intoWhat decides between the welcome page and the
            // main screen. Any other value always opens WelcomeActivity_.
            if (LaunchConf.ENTER_EXIT_MODE == 1) { //直接进入首页
                intoWhat();
            } else { //进入引导页
                WelcomeActivity_.intent(this).isEnterFromNotification(isEnterFromNotification)
                            .nextIntent(nextIntent).start();
            }

        }
    }

    private void intoWhat() {
        Member mem = MyApplication.getInstance().getLocalMember();
        if (mem == null) {
            LogUtils.showI("用户信息为空，从logo进入");
            WelcomeActivity_.intent(this).isEnterFromNotification(isEnterFromNotification)
                    .nextIntent(nextIntent).start();
        } else {
            // launchFromLogo is a one-shot flag. It is reset to false before the welcome page
            // opens, so the next launch with a stored member goes straight to the main screen
            // unless the flag is set again.
            if(launchPrefs.launchFromLogo().get()){
                LogUtils.showI("SplashActivity===融云已死，从logo进入");
                launchPrefs.launchFromLogo().put(false);
                WelcomeActivity_.intent(this).isEnterFromNotification(isEnterFromNotification)
                        .nextIntent(nextIntent).start();
            }else{
                LogUtils.showI("SplashActivity===融云苟存，不显示启动页直接进入app");
                // Called here because this branch does not open WelcomeActivity_, which is where
                // the static initImageLoader is defined.
                WelcomeActivity.initImageLoader(this);
                MainActivityV2_.intent(this).localMember(mem).isEnterAfterLogin(true)
                        .isEnterFromNotification(isEnterFromNotification)
                        .nextIntent(nextIntent).start();
            }
        }
    }

    @TargetApi(25)
    private void setupShortcuts() {
        // ShortcutManager exists only from API 25. Shortcuts are also registered only when
        // OOUtils.im() is true; otherwise the method goes straight to enterApp.
        if (Build.VERSION.SDK_INT >= 25 && OOUtils.im()) {
            ShortcutManager mShortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> infos = new ArrayList<>();
            //快速新建
            Intent quickCreat = new Intent(this, H5NewActivityV3_.class);
            quickCreat.setAction(Intent.ACTION_VIEW);
            // The page sits under the app's private res directory, so its path is built from
            // getDir on every launch instead of being fixed.
            String indexUrl = "file:///" + getDir("res", 0).getAbsolutePath() + "/web/www/home/home/new-menu.html";
            quickCreat.putExtra("url", indexUrl);
            quickCreat.putExtra("noToolbar", false);
            quickCreat.putExtra("barTitle", "新建");

            ShortcutInfo creat = new ShortcutInfo.Builder(this, "quick_creat")
                    .setShortLabel("快速新建")
                    .setLongLabel("快速新建")
                    .setIcon(Icon.createWithResource(this, R.drawable.quick_create))
                    .setIntent(quickCreat)
                    .build();
            infos.add(creat);
            //快速签到
            Intent quickSignIn = new Intent(this, SignInActivity_.class);
            quickSignIn.setAction(Intent.ACTION_VIEW);
            // signType is 1 here and 2 in the sign-out shortcut. sim carries OOUtils.im(), which
            // is always true at this point because of the guard above.
            quickSignIn.putExtra("signType", 1);
            quickSignIn.putExtra("sim", OOUtils.im());

            ShortcutInfo signIn = new ShortcutInfo.Builder(this, "sign_in")
                    .setShortLabel("快速签到")
                    .setLongLabel("快速签到")
                    .setIcon(Icon.createWithResource(this, R.drawable.quick_sign_in))
                    .setIntent(quickSignIn)
                    .build();
            infos.add(signIn);

            //快速签退
            Intent quickSignOut = new Intent(this, SignInActivity_.class);
            quickSignOut.setAction(Intent.ACTION_VIEW);
            quickSignOut.putExtra("signType", 2);
            quickSignOut.putExtra("sim", OOUtils.im());

            ShortcutInfo signOut = new ShortcutInfo.Builder(this, "sign_out")
                    .setShortLabel("快速签退")
                    .setLongLabel("快速签退")
                    .setIcon(Icon.createWithResource(this, R.drawable.quick_sign_out))
                    .setIntent(quickSignOut)
                    .build();
            infos.add(signOut);
            // setDynamicShortcuts replaces any dynamic shortcuts published earlier, so repeated
            // launches leave exactly these three ids: quick_creat, sign_in and sign_out.
            mShortcutManager.setDynamicShortcuts(infos);
        }
        // Navigation happens here, after shortcut setup. finish then removes this activity, so it
        // does not stay behind the screen it started.
        enterApp();
        finish();
    }
}
