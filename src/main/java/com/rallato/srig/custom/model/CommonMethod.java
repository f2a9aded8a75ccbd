/*
 * Static helpers: regex checks for phone numbers and e-mail addresses, ListView height fitting,
 * bitmap scaling and fetching, dp conversion, and opening a contact's detail page. showContact
 * stores the member in a static field just before starting the web page screen, which reads it
 * from there.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallato.srig.activity.H5NewActivityV3_;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.fragment.ContactListFragmentV2IV;
import com.rallato.srig.frame.OffResUpdater;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class CommonMethod {

	/** 手机号码：1开头的11位数字 */
	private static final String REGEX_PHONE = "^1[3-9]\\d{9}$";
	/** 邮箱地址 */
	private static final String REGEX_MAIL = "^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";
	/** 联系人详情页（离线资源下的相对路径） */
	private static final String CONTACT_DETAIL_PAGE = "/contact/detail.html?uid=";

	/**
	 * 正则匹配
	 *
	 * @param str   字符串
	 * @param regex 正则表达式
	 * @return 整串匹配返回true；null返回false
	 */
	public static boolean regexMatches(String str, String regex) {
		if (str == null || regex == null) {
			return false;
		}
		// The pattern is compiled on every call, and matches() needs the whole string to fit, so
		// "13812345678" passes checkPhone but the same digits with a leading space do not.
		return Pattern.compile(regex).matcher(str).matches();
	}

	/**
	 * 校验手机号码
	 */
	public static boolean checkPhone(String phone) {
		return regexMatches(phone, REGEX_PHONE);
	}

	/**
	 * 校验邮箱地址
	 */
	public static boolean checkMail(String mail) {
		return regexMatches(mail, REGEX_MAIL);
	}

	/**
	 * 把ListView的高度设为全部行高之和（放在ScrollView中时使用）
	 */
	public static void setTotalHeightOfListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh with no convertView and measured unconstrained, so its natural
		// height is used.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, count minus one of them: three 48 px rows with a 2 px
		// divider give 144 + 4 = 148 px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 按屏幕宽度计算图片缩放比例
	 */
	public static float getRatioByFullWidth(Bitmap bitmap, int screenWidth) {
		// Scale that makes the bitmap fill the width, e.g. 1080 / 540 = 2.0; passing it as both
		// factors to zoom keeps the aspect ratio.
		return screenWidth * 1.0f / bitmap.getWidth();
	}

	/**
	 * 缩放图片
	 */
	public static Bitmap zoom(Bitmap bitmap, float sx, float sy) {
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// Passing true filters the pixels while scaling, for a smoother result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * dp值换算为像素
	 */
	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 15 dp at density 1.5 is 22.5 + 0.5 = 23
		// px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 同步下载网络图片，失败返回null（须在可阻塞的线程调用）
	 */
	public static Bitmap getBitmapFromUrl(Context context, String url) {
		Bitmap bitmap = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			LogUtils.showI("getBitmapFromUrl failed: " + url);
		}
		return bitmap;
	}

	/**
	 * 打开联系人详情页；详情页的“发消息”读取 ContactListFragmentV2IV.currentDetailMember
	 */
	public static void showContact(Context context, Member member) {
		if (member == null) {
			return;
		}
		// Overwritten on each call, so only the contact opened most recently is kept.
		ContactListFragmentV2IV.currentDetailMember = member;
		// Builds a file URL into the offline web resources, with the member's Uid as the query
		// value.
		H5NewActivityV3_.intent(context).url("file:///" + OffResUpdater.RES_WEB_PATH + CONTACT_DETAIL_PAGE + member.Uid).start();
	}
}
