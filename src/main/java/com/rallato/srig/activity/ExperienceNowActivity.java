/*
 * Presents the experience-mode intro screen: the start button records when experience mode began
 * and moves on to member selection, and the back icon simply closes the screen.
 */
package com.rallato.srig.activity;

import android.os.Bundle;
import android.view.Window;

import com.rallato.srig.R;
import com.rallato.srig.preference.ExperiencePrefs_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 立即体验：体验模式介绍页。开始体验时记下体验开始时间，7小时内再次点击"立即体验"会直接进入
 * 角色选择页（见 LoginActivityV2.onTryNowClicked）。
 */
@EActivity(R.layout.activity_exp_now)
public class ExperienceNowActivity extends BaseActivity {

    @Pref
    ExperiencePrefs_ expPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and ahead of the layout set afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Click(R.id.btn_exp_now_start)
    void onStartClicked() {
        // Epoch milliseconds, persisted so the value outlives this screen.
        expPrefs.startTime().put(System.currentTimeMillis());
        ExperienceSelectMemberActivity_.intent(this).start();
        finish();
    }

    @Click(R.id.iv_back)
    void onBackClicked() {
        finish();
    }
}
