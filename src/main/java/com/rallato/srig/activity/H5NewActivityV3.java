/*
 * Web page screen whose title-bar back button calls goBack. Loading starts through WebViewTask
 * once the views are injected, and sharing is set up only when a share item is present.
 */
package com.rallato.srig.activity;

import android.view.View;

import com.rallato.srig.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_html5_new_v2)
public class H5NewActivityV3 extends H5NewActivityBaseV3 {

    @Override
    @AfterViews
    void afterViews() {
        initTitle();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        new WebViewTask().execute();

        if (isNotNil(shareItem)) {
            setShareItem(shareItem);
        }
    }
}
