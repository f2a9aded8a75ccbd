/*
 * Invisible hop between a tapped notification and the screen it should open. When no target intent
 * is passed in, one is built for an H5 page from the message content. The target must name a
 * component in this app's package, and its URI grant flags are stripped; otherwise nothing opens.
 * If the main screen is alive, the target is compared with the top activity to refresh the page,
 * switch tabs or start it. If not, the splash screen starts, carrying the target. In every case
 * this activity finishes in onResume.
 */
package com.rallato.srig.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle_;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.NotificationUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_blank)
public class NotificationEntryActivity extends Activity {

    @Extra
    String messageContent;
    @Extra
    Intent nextIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtils.showI("NotificationEntryActivity-onCreate()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.showI("NotificationEntryActivity-onResume()");

        // The app counts as running when the main screen instance is still in the application's
        // activity list.
        if (MyApplication.getInstance().isExistActivity(MainActivityV2_.getInstance())) {
            // 应用已经开启
            if (nextIntent == null) {
                nextIntent = H5NewActivityV3NoTitle_.intent(this).url(NotificationUtils.getInstance(this).getH5Url(messageContent)).get();
            }
            // A target with no component or in another package is dropped, and this screen simply
            // closes.
            if (!restrictToApp(nextIntent)) {
                finish();
                return;
            }
            // The component's class name is loaded as a Class so it can be compared with the top
            // activity; if loading fails the screen closes.
            String nextIntentClassName = nextIntent.getComponent().getClassName();
            Class<?> nextActivityClass = null;
            try {
                nextActivityClass = Class.forName(nextIntentClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (nextActivityClass == null) {
                finish();
                return;
            }

            // When the target is already on top it is not started again; a top class that is
            // neither the H5 screen nor the main screen gets no action at all.
            if (MyApplication.getInstance().isActivityTop(nextActivityClass)) {
                // 跳转的H5界面就是当前屏幕最顶级View
                if (nextActivityClass.getName().contains("H5NewActivityV3NoTitle")) {
                    H5NewActivityV3NoTitle h5NewActivityV3NoTitle = (H5NewActivityV3NoTitle) MyApplication.getInstance().getTopActivity();
                    // ":80" is stripped from both URLs, so a URL written with an explicit :80 and
                    // the same URL without it compare equal.
                    String currentUrl = h5NewActivityV3NoTitle.getCurrentUrl().replace(":80", "");
                    String nextUrl = nextIntent.getExtras().getString("url").replace(":80", "");
                    LogUtils.showI("当前url：" + currentUrl);
                    LogUtils.showI("跳转url：" + nextUrl);
                    if (nextUrl.equals(currentUrl)) {
                        // 二次跳转url一样
                        LogUtils.showI("当前url==跳转url，刷新webview");
                        h5NewActivityV3NoTitle.refresh();
                    } else {
                        // 二次跳转url不一样
                        LogUtils.showI("当前url!=跳转url，跳转新的h5界面");
                        startActivity(nextIntent);
                    }
                } else if (nextActivityClass.getName().contains("MainActivityV2")) {
                    // 跳转的界面是首页，直接切tab
                    LogUtils.showI("当前界面是首页，跳转首页，直接切tab");
                    // Tab indexes come from the target's extras; a missing key reads as 0.
                    Bundle b = nextIntent.getExtras();
                    int currentTab = b.getInt("currentTabIndex");
                    int currentMsgTab = b.getInt("currentMsgIndex");
                    MainActivityV2.getInstance().changeTabAndMsgTab(currentTab, currentMsgTab);
                }
            } else {
                if (nextActivityClass.getName().contains("MainActivityV2")) {
                    // 当前应用在运行，要跳转的界面是首页，跳到首页，然后切tab
                    LogUtils.showI("当前应用在运行，要跳转的界面是首页，跳到首页，然后切tab");
                    Bundle b = nextIntent.getExtras();
                    int currentTab = b.getInt("currentTabIndex");
                    int currentMsgTab = b.getInt("currentMsgIndex");
                    // The main screen is brought forward first, then its running instance is told
                    // which tab and message tab to show.
                    MainActivityV2_.intent(this).start();
                    MainActivityV2.getInstance().changeTabAndMsgTab(currentTab, currentMsgTab);
                } else {
                    startActivity(nextIntent);
                }
            }
        } else {
            LogUtils.showI("当前应用未运行，从welcome开始加载");
            if (nextIntent == null) {
                // As above, the message content is turned into an H5 page URL.
                nextIntent = H5NewActivityV3NoTitle_.intent(this).url(NotificationUtils.getInstance(this).getH5Url(messageContent)).get();
            }
            if (!restrictToApp(nextIntent)) {
                finish();
                return;
            }
            // Startup begins again from the splash screen, carrying the target and a flag that
            // marks entry from a notification.
            Intent i = new Intent(this, SplashActivity.class);
            i.putExtra("isEnterFromNotification", true);
            i.putExtra("nextIntent", nextIntent);
            startActivity(i);
        }

        // Each path that did not return early ends here, so this activity is always closed after
        // routing.
        finish();
    }

    /**
     * Returns false for an intent with no component or one in another package; otherwise it clears
     * the intent's URI grant flags in place and returns true.
     */
    private boolean restrictToApp(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return false;
        }
        // Only the read and write URI grant bits are cleared; every other flag on the intent is
        // kept.
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.showI("NotificationEntryActivity-onNewIntent()");
    }
}
