/*
 * Shows contacts grouped by unit in a ContactListByUnitFragmentV2 that gets the isSelectMode
 * extra. On resume it reloads that list when either H5 activity has a back-navigation script set,
 * and finish plays the same slide animation.
 */
package com.rallato.srig.activity;

import android.support.v4.app.Fragment;

import com.rallato.srig.R;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.fragment.ContactListByUnitFragmentV2;
import com.rallato.srig.fragment.ContactListByUnitFragmentV2_;
import com.rallato.srig.fragment.ContactListFragmentV2IV;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_contact_sub_list)
public class ContactListByUnitActivityV2 extends BaseActivity {
    @Extra
    boolean isSelectMode;

    @AfterViews
    void afterViews() {
        initTitle();
        ContactListByUnitFragmentV2 fragment = ContactListByUnitFragmentV2_.builder().isSelectMode(isSelectMode).build();
        fragment.setFragmentTitle("单位分类");
        addFragment(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // navBackScript is a static field on both H5 activity classes; a non-empty value in either
        // one triggers the reload.
        if (isNotNil(H5NewActivityV3.navBackScript) || isNotNil(H5NewActivityV3NoTitle.navBackScript)) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_content);
            // The content fragment is found by its container id and refreshed only if it
            // implements ContactListFragmentV2IV; otherwise nothing happens.
            if (fragment instanceof ContactListFragmentV2IV) {
                LogUtils.showI("ContactListByUnitActivityV2:onResume()-返回时刷新列表");
                ((ContactListFragmentV2IV) fragment).refreshContacts();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Extra("Member")
    Member member;
}
