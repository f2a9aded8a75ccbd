/*
 * Shows the about screen and sets its title once the annotated views have been injected.
 */
package com.rallato.srig.activity;

import com.rallato.srig.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity{

	@AfterViews
	void afterViews() {

		initTitle("关于YOP");

	}
}
