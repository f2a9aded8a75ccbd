/*
 * Shows contacts grouped by department: afterViews builds a ContactListByDepartmentFragmentV2,
 * passes the isSelectMode extra through, sets its title and adds it as the screen's content.
 */
package com.rallato.srig.activity;

import com.rallato.srig.R;
import com.rallato.srig.fragment.ContactListByDepartmentFragmentV2;
import com.rallato.srig.fragment.ContactListByDepartmentFragmentV2_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_contact_sub_list)
public class ContactListByDepartmentActivityV2 extends BaseActivity {
    @Extra
    boolean isSelectMode;

    @AfterViews
    void afterViews() {
        initTitle();

        ContactListByDepartmentFragmentV2 fragment = ContactListByDepartmentFragmentV2_.builder().isSelectMode(isSelectMode).build();
        fragment.setFragmentTitle("按部门查看");
        addFragment(fragment);
    }

    @Override
    public void finish() {
        // Each close plays the left-in, right-out slide animation.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Extra("Member")
    Member member;
}
