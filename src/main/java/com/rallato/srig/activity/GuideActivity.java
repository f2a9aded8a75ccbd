/*
 * Shows full-screen guide pictures in a pager and then moves into the app. Each bitmap from
 * GuideImageUtils gets its own ImageView page. The app is entered through the skip image, through
 * Back on the last page, or by swiping past the last page. That swipe is detected by counting
 * scroll callbacks while on the last page. intoApp either logs in with the stored credentials or
 * opens the login screen.
 */
package com.rallato.srig.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.frame.GuideImageUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseLoginActivity {
	@ViewById
	ViewPager guideViewPager;
	private List<View> views;
	/**
	 * Counts onPageScrolled calls while the last page is the one being scrolled; set back to 0
	 * anywhere else.
	 */
	private int lastpageScrollCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void afterViews() {
		// Marks the inherited login as automatic; the login screen sets this to false.
		isAutoLogin = true;
		views = new ArrayList<View>();
		// One page per bitmap, in list order; an empty list gives a pager with no pages.
		List<Bitmap> imgs = GuideImageUtils.imgs;
		for (Bitmap bitmap : imgs) {
			ImageView img = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setImageBitmap(bitmap);
			views.add(img);
		}

		GuidePagerAdapter adapter = new GuidePagerAdapter(views);
		guideViewPager.setAdapter(adapter);
		guideViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Click(R.id.imgPass)
	void onImgPassClicked(View view) {
		intoApp();
	}

	/**
	 * With no stored member, go to the login screen. Otherwise log in with the saved credentials,
	 * but only when both are non-empty; if either is empty the login screen opens.
	 */
	private void intoApp() {
		Member m = MyApplication.getInstance().getLocalMember();
		if (m == null) {
			LoginActivityV2_.intent(GuideActivity.this).start();
			finish();
		} else {
			String userName = loginPrefs.userName().get();
			String password = loginPrefs.password().get();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				doLogin(userName,password);
			} else {
				LoginActivityV2_.intent(GuideActivity.this).start();
				finish();
			}
		}
	}

	// 自定义pageAdapter
	class GuidePagerAdapter extends PagerAdapter {

		public List<View> mViews;

		public GuidePagerAdapter(List<View> mViews) {
			super();
			this.mViews = mViews;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position), 0);
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			return mViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {

		}

		/**
		 * 这里之所以是1...呢,因为当最后一页你已经左滑到最后的时候假如你在滑动一次的话
		 * 那么它会android系统会对这个监听到第二次的,所以我就判断滑动了两次那么就真的切换界面好了
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LogUtils.showI(position+","+ positionOffset+","+ positionOffsetPixels);
			// position is the left-hand page while scrolling, so it equals the last index only
			// when the last page itself is dragged, e.g. position 2 with 3 pages.
			if (position + 1 == views.size()) {
				lastpageScrollCount++;
			} else{
				lastpageScrollCount=0;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtils.showI(state+","+lastpageScrollCount);
			// On the last page, entering the app needs the idle state plus more than one scroll
			// callback there, as a drag past the end produces; any other state change on that page
			// resets the count.
			if (guideViewPager.getCurrentItem() + 1 == views.size()) {
				if (state == ViewPager.SCROLL_STATE_IDLE && lastpageScrollCount > 1) {
					intoApp();
				} else {
					lastpageScrollCount = 0;
				}
			}
		}
	}


	/**
	 * 捕获返回键,最后一页时进入应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (guideViewPager.getCurrentItem() + 1 == views.size()) {
				intoApp();
			}
			// Back is consumed on every page, so before the last page it does nothing instead of
			// closing the guide.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
