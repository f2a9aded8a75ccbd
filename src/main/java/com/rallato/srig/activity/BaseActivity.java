/*
 * Shared base for the app's activities. Each instance registers with MyApplication from onCreate
 * until onDestroy. initTitle builds a custom action bar from actionbar_title and stores its views
 * in public fields, which the title, fragment and menu helpers then use, so it must run before
 * them. Fragments are kept in fragmentStack, and addFragment, removeFragment, replaceFragment and
 * backToFragment each leave currentFragment equal to its last entry. The back key and the title's
 * back button both go through back(), which pops that stack or finishes the activity. Around this
 * sit helpers for toasts, dialogs, status-bar tinting, a pressed-state icon tint, a menuR-driven
 * options menu and a drawable loader that waits for its worker thread.
 */
package com.rallato.srig.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.custom.domain.Action;
import com.rallato.srig.custom.domain.MyAction;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.IDHelper;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.StatusBarUtils;
import com.rallato.srig.fragment.BaseFragment;
import com.rallato.srig.frame.OffResUpdater;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有Activity的基础类，封装好基础方法
 *
 */
public class BaseActivity extends ActionBarActivity implements BaseFragment.BaseFragmentListener {

	/**
	 * Passed straight to Toast.setDuration, so 0 and 1 line up with Toast.LENGTH_SHORT and
	 * Toast.LENGTH_LONG; showToast also uses them to choose how long to hold isShowToast.
	 */
	protected static final int TOAST_SHORT = 0;
	protected static final int TOAST_LONG  = 1;
	
	/**
	 * Volatile because the toast's reset thread clears it while the UI thread reads it.
	 */
	protected volatile boolean isShowToast = false;
	protected final int Notification_ID_BASE = 29;
	protected ActionBar bar;
	protected ProgressDialog progDialog = null;
	protected BaseFragment currentFragment;
	/**
	 * Ordered bottom to top: the last element is the visible fragment, and back() pops only while
	 * more than one entry remains.
	 */
	public List<BaseFragment> fragmentStack= new ArrayList<BaseFragment>();
	protected Handler  mHandler = null;
	
	protected RelativeLayout titleView;
	
	/**
	 * Selects the options menu in onPrepareOptionsMenu: 0 shows none, -1 builds one from myAction
	 * and actionList, and any other value is inflated as a menu resource id.
	 */
	protected int menuR = 0;
	
	public LinearLayout btnLeft,btnBack,btnClose,btnRight,btnMore,lltTitle;
	public ImageView imgLeft,imgBack,imgRight,imgMore,imgTitle;
	public TextView txtLeft,txtBack,txtRight,txtMore,txtTitle;
	public View leftPlaceView;
	
	protected MyAction myAction = null;
	
	protected List<Action> actionList = new ArrayList<Action>();
	
	/**
	 * Filled only in the menuR == -1 branch, keyed by MENU_KEY_PREFIX plus each Action's sort
	 * value, which is also that item's menu id.
	 */
	protected HashMap<String, Action> actionMap = new HashMap<String, Action>();
	
	protected final String MENU_KEY_PREFIX = "MENU_ID_";  
	
	public void setHandler(Handler  mHandler){
		this.mHandler = mHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Paired with removeActivity in onDestroy, so MyApplication's list holds only activities
		// that have not yet been destroyed.
		MyApplication.getInstance().addActivity(this);
		LogUtils.showI("add activity - "+this.getClass().getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		LogUtils.showI("remove activity - "+this.getClass().getName());
	}
	
	protected String getText(EditText editText){
		return  editText.getText().toString().trim();
	}
	
	protected String getText(TextView textView){
		return  textView.getText().toString().trim();
	}
	
	public int getStatusBarHeight(){ 
	      int result = 0; 
	      // getIdentifier returns 0 when the platform has no such dimen, so the method then
	      // returns 0 rather than throwing.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android"); 
	      if(resourceId > 0){ 
	          result = getResources().getDimensionPixelSize(resourceId); 
	      } 
	      return result; 
	}
	
	protected int getNavigationBarHeight(){ 
	      int result = 0; 
	      int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android"); 
	      if(resourceId > 0){ 
	          result = getResources().getDimensionPixelSize(resourceId); 
	      } 
	      return result; 
	}
	
	protected int getScreenHeight(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	protected int getScreenWidth(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	public void setActionTitle(String title){
		txtTitle.setText(title);
	}
	
	/**
	 * Inflates and binds a fresh title bar, then makes the title text visible, since
	 * initTitle(boolean) leaves it GONE.
	 */
	protected void initTitle(String title, boolean isTint) {
		initTitle(isTint);
		setActionTitle(title);
		txtTitle.setVisibility(View.VISIBLE);
	}
	
	protected void initTitle(String title) {
		initTitle();
		setActionTitle(title);
		txtTitle.setVisibility(View.VISIBLE);
	}
	
	protected void initTitle() {
		initTitle(true);
	}
	
	/**
	 * Runs its setup only once: later calls reuse the cached bar, so the display options are not
	 * reset.
	 */
	protected void initBar() {
		if(bar==null){
			bar = getSupportActionBar();
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
		}
	}
	
	/**
	 * Each call inflates a new actionbar_title view and rebinds every title field to it; those
	 * fields stay null until this has run, and setActionTitle and the fragment helpers depend on
	 * them. The title starts hidden until text is set or adjustTitle runs.
	 */
	protected void initTitle(boolean isTint) {
		
		initBar();
		View view = inflateView(R.layout.actionbar_title);
		
		titleView = (RelativeLayout)view.findViewById(R.id.title_view);
		
		btnLeft = (LinearLayout)view.findViewById(R.id.llt_btn_lt);
		imgLeft = (ImageView)view.findViewById(R.id.img_btn_lt);
		txtLeft = (TextView)view.findViewById(R.id.txt_btn_lt);
		
		btnBack = (LinearLayout)view.findViewById(R.id.llt_btn_back);
		imgBack = (ImageView)view.findViewById(R.id.img_btn_back);
		txtBack = (TextView)view.findViewById(R.id.txt_btn_back);
		
		btnClose = (LinearLayout)view.findViewById(R.id.llt_btn_close);
		
		lltTitle = (LinearLayout)view.findViewById(R.id.llt_title);
		txtTitle= (TextView)view.findViewById(R.id.txt_title);
		imgTitle= (ImageView)view.findViewById(R.id.img_title);
		
		leftPlaceView = (View)view.findViewById(R.id.view_left_place);
		
		btnRight = (LinearLayout)view.findViewById(R.id.llt_btn_rt);
		imgRight = (ImageView)view.findViewById(R.id.img_btn_rt);
		txtRight = (TextView)view.findViewById(R.id.txt_btn_rt);
		
		btnMore = (LinearLayout)view.findViewById(R.id.llt_btn_mo);
		imgMore = (ImageView)view.findViewById(R.id.img_btn_mo);
		txtMore = (TextView)view.findViewById(R.id.txt_btn_mo);
		
		txtTitle.setVisibility(View.GONE);
		// The back arrow gets a StateListDrawable whose pressed state is a tinted copy of the same
		// image, built by getDrawablePressed.
		imgBack.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_back)));
		this.bar.setCustomView(view);
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The status bar is recoloured to white_ff9 only when StatusBarUtils.StatusBarLightMode
		// returns a positive value.
		if(isTint){
			int tintResult = StatusBarUtils.StatusBarLightMode(this);
			if(tintResult > 0){
				StatusBarUtils.setStatusBarColor(this, R.color.white_ff9);
			}
		}
	}
	
	/**
	 * Resizes the left placeholder to the screen width minus the title view's width, then shows
	 * the title. For example, a 1080 px screen and a 900 px title view give a 180 px placeholder.
	 * Any exception, such as a null bar, is swallowed.
	 */
	protected void adjustTitle() {
		try{
			if(this.bar.isShowing()){
				titleView.post(new Runnable(){
					@Override
					public void run() {
						
						// Until the title view has a width, runs again after the next layout pass
						// instead of waiting here, which would block that layout.
						if(titleView.getWidth()==0){
							titleView.post(this);
							return;
						}
						
						int titleWidth = titleView.getWidth();
						
						int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
						
						int offset = (screenWidth-titleWidth);
						
						LogUtils.showI("adjustTitle()");
						LogUtils.showI("titleWidth="+titleWidth);
						LogUtils.showI("screenWidth="+screenWidth);
						LogUtils.showI("offset="+offset);
							showPlaceView(leftPlaceView,offset);
						txtTitle.setVisibility(View.VISIBLE);
					}
				});
			}
		}catch(Exception e){
			
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it always goes through back() instead of the default finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void back() {
		// Requires more than one entry, so removeFragment never empties the stack and always has a
		// fragment to make current.
		if(fragmentStack!=null&&fragmentStack.size()>1){
			removeFragment(currentFragment);
		}else{
			finish();	
		}
	}
	
	private void showPlaceView(View view, int width){
		// Uses LinearLayout params, so the placeholder's parent in actionbar_title is expected to
		// be a LinearLayout.
		view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		view.setVisibility(View.VISIBLE);
	}
	
	public View inflateView(int resource) {
		return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(resource, null);
	}
	
	/**
	 * While an earlier toast's flag is still set, the call does nothing. A type other than
	 * TOAST_SHORT or TOAST_LONG skips both sleeps, so the flag clears almost at once.
	 */
	public void showToast(final String msg, final int type){
		try{
			if(!isShowToast){
				View view = inflateView(R.layout.toast);
				TextView tv = (TextView) view.findViewById(R.id.toast_text);
				tv.setText(msg);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				toast.setDuration(type);
				toast.show();
				// Sets the flag here and clears it after 2 s (short) or 4 s (long) on another
				// thread; while it is set, further showToast calls are dropped rather than queued.
				isShowToast = true;
				new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							if(type==TOAST_SHORT){
								Thread.sleep(2000);
							}else if(type==TOAST_LONG){
								Thread.sleep(4000);
							}
						}catch(Exception e){
							
						}
						isShowToast = false;
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void showToast(final String msg){
		showToast(msg, TOAST_SHORT);
	}
	
	/**
	 * The activity argument is only the Intent's context; the start itself goes through this
	 * activity. A null bundle becomes an empty one.
	 */
	public void callActivity(Activity activity, Class<?> startClass,Bundle b) {
		Intent intent = new Intent(activity,startClass);
		intent.putExtras((b != null ? b : new Bundle()));
		startActivity(intent);
	}
	
	/**
	 * Not cancelable, so the dialog closes only through its single button.
	 */
	public void showAlert(String title, String msgStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msgStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
			
	public void showAlert(String title, String msgStr, String btnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msgStr);
		builder.setCancelable(false);
		builder.setPositiveButton(btnText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected boolean isNotNil(String str){
		return str!=null&&!"".equals(str);
	}
	
	/**
	 * Returns false at the first null or empty element; an empty array yields true.
	 */
	protected boolean isNotNil(String[] strs){
		boolean isNotNil = false;
		for(String str:strs){
			if(str==null||"".equals(str)){
				return isNotNil;
			}
		}
		isNotNil = true;
		return isNotNil;
	}
	
	/**
	 * Reuses one ProgressDialog for the activity's lifetime. A null or empty title leaves the
	 * previous title in place.
	 */
	protected void showProgressDialog(String title,String message){
		if(progDialog==null){
			progDialog = new ProgressDialog(this); 
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progDialog.setIndeterminate(false); 
		progDialog.setCancelable(false);
		if(isNotNil(title)){
			progDialog.setTitle(title);
		} 
		progDialog.setMessage(message); 
		progDialog.show();
	}
	
	protected void dismissProgressDialog(){
		if(progDialog!=null){
			progDialog.dismiss();
		}
	}

	@Override
	public void addFragment(BaseFragment fragment) {
		currentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_content,fragment,fragment.getFragmentTag());
        ft.commit();
        fragmentStack.add(fragment);
        if(isNotNil(fragment.getFragmentTitle())){
        	setActionTitle(fragment.getFragmentTitle());
        	txtTitle.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void removeFragment(BaseFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
        // Drops the last stack entry rather than looking up the argument, so callers must pass the
        // current top fragment. The new top then becomes currentFragment and, if it has a title,
        // the bar's title.
        fragmentStack.remove(fragmentStack.size()-1);
        currentFragment = fragmentStack.get(fragmentStack.size()-1);
        
        if(isNotNil(currentFragment.getFragmentTitle())){
        	setActionTitle(currentFragment.getFragmentTitle());
        }
	}
	
	public void replaceFragment(final BaseFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replaces the container's content without a tag, unlike addFragment.
		ft.replace(R.id.layout_content, fragment);
		ft.commit();
		// Swaps the top entry for the new fragment, so the stack size stays the same; an empty
		// stack throws here.
		fragmentStack.remove(fragmentStack.size()-1);
		fragmentStack.add(fragment);
		currentFragment = fragment;
		if(isNotNil(fragment.getFragmentTitle())){
			setActionTitle(fragment.getFragmentTitle());
		}
	}
	

	/**
	 * Removes entries from the top down to just above index, each in its own transaction. With 5
	 * entries and index 1, it removes positions 4, 3 and 2, leaving 0 and 1. An index at or above
	 * size-1 removes nothing.
	 */
	public void backToFragment(final int index) {
		LogUtils.showI("fragmentStack.size() = "+fragmentStack.size());
		final int size = fragmentStack.size();
		for(int i=size-1;i>index;i--){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.remove(fragmentStack.get(i));
	        ft.commit();
	        fragmentStack.remove(i);
		}
        currentFragment = fragmentStack.get(fragmentStack.size()-1);
        if(isNotNil(currentFragment.getFragmentTitle())){
        	setActionTitle(currentFragment.getFragmentTitle());
        }
	}

	@Override
	public void setTitle(String title) {
		setActionTitle(title);
	}
	
	public void initTintImageBg(final ImageView imgBg, final int drawableId){
		imgBg.post(new Runnable() {
			@Override
			public void run() {
				// Until the image view has been measured, runs again after the next layout pass
				// instead of waiting here, which would block that layout.
				if(imgBg.getHeight()==0){
					imgBg.post(this);
					return;
				}
				// The resource is scaled by CommonMethod's ratio for the screen width and then
				// split at the status bar height. With a 72 px status bar and a scaled 1080x600
				// bitmap, the top 1080x72 strip tints the status bar and the remaining 1080x528
				// goes into imgBg.
				Bitmap btmOrg = BitmapFactory.decodeResource(BaseActivity.this.getResources(), drawableId);
				float f = CommonMethod.getRatioByFullWidth(btmOrg, getScreenWidth());
				btmOrg = CommonMethod.zoom(btmOrg, f, f);
				Bitmap bmpNative = Bitmap.createBitmap(btmOrg, 0, 0, btmOrg.getWidth(), BaseActivity.this.getStatusBarHeight());
				Bitmap bmpHeader = Bitmap.createBitmap(btmOrg, 0, BaseActivity.this.getStatusBarHeight(), btmOrg.getWidth(), btmOrg.getHeight()-BaseActivity.this.getStatusBarHeight());
				BaseActivity.this.initTranslucentStatus(new BitmapDrawable(getResources(), bmpNative));
				imgBg.setImageBitmap(bmpHeader);
			}
		});
	}
	
	protected void initTranslucentStatus(Drawable drawable){
		// Below API 19 nothing happens. On API 21 and up, transparencyBar clears the translucent
		// flag set just before and draws transparent system bar backgrounds instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			this.setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setStatusBarTintDrawable(drawable);
			transparencyBar(this);
		}
	}
	

	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void transparencyBar(Activity activity) {
	    // On API 21 and up, the window lays out under both bars and paints them transparent. On
	    // API 19 and 20, only the translucent status flag is set.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        Window window = activity.getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
	                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        window.getDecorView().setSystemUiVisibility(
	                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.TRANSPARENT);
	        window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window window = activity.getWindow();
	        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(winParams);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentNavigation(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * Confirms before calling: the positive button fires ACTION_CALL, which dials directly and
	 * needs the CALL_PHONE permission. The dialog can be cancelled with back.
	 */
	protected void ifCallAlert(final String phoneNumber) {
        
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
		 builder.setCancelable(true);
		 builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	                 Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
	                         .parse("tel:" + phoneNumber));
	                 startActivity(callIntent);
	         }
	     });
		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
             }
	     });

		 AlertDialog alert = builder.create();
		 alert.show();

	}
	
	/**
	 * Counts only Wi-Fi and mobile networks, connected or connecting. Shows a toast as a side
	 * effect when it returns false.
	 */
	protected boolean isOnline(){
		boolean flag = false;
		ConnectivityManager con = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on a device without that network type, which counts as not
		// connected.
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		if (wifi | internet) {
			flag = true;
		} else {
			this.showToast("未连接到网络，请检查网络连接");
		}
		
		return flag;
	}
	
	/**
	 * Renders the drawable at its intrinsic size and shifts each channel by the difference between
	 * common_blue_normal and common_blue_press. Zero channels are left at 0. For example, if the
	 * two blues differed by 40 in the blue channel, a pixel with blue 180 would become 140. Alpha
	 * is kept, and the result is always ARGB_8888.
	 */
	private Drawable getDrawablePressed(Drawable drawableNormal){
		int w = drawableNormal.getIntrinsicWidth();  
		int h = drawableNormal.getIntrinsicHeight(); 
		// Only the scratch bitmap's config depends on opacity: RGB_565 when opaque, ARGB_8888
		// otherwise.
		Bitmap.Config config = drawableNormal.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                : Bitmap.Config.RGB_565;  
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);  
		Canvas canvas = new Canvas(bitmap);  
		drawableNormal.setBounds(0, 0, w, h);  
		drawableNormal.draw(canvas);  
		  
		int colorOrg = getResources().getColor(R.color.common_blue_normal);
		int colorDest = getResources().getColor(R.color.common_blue_press);
		
		int diffR = Color.red(colorOrg)-Color.red(colorDest);
		int diffG = Color.green(colorOrg)-Color.green(colorDest);
		int diffB = Color.blue(colorOrg)-Color.blue(colorDest);
		int[] array = new int[w * h];
        int n = 0;
        int color,r,g,b,a;
        for(int i =0;i<h;i++)
        {
            for(int j=0;j<w;j++)
            {
                // 获得Bitmap 图片中每一个点的color颜色值   
                 color= bitmap.getPixel(j, i);   
                 r = Color.red(color)>0?Color.red(color)-diffR:Color.red(color); 
                 g = Color.green(color)>0?Color.green(color)-diffG:Color.green(color); 
                 b = Color.blue(color)>0?Color.blue(color)-diffB:Color.blue(color);
                 a = Color.alpha(color); 
                 color = Color.argb(a,r,g,b);
                 array[n] = color;
                 n++;
            }
        }
		bitmap = Bitmap.createBitmap(array, w, h, Bitmap.Config.ARGB_8888);  
		return new BitmapDrawable(getResources(), bitmap);
	}
	
	protected StateListDrawable getStateBg(Drawable drawableNormal){
		StateListDrawable bg = new StateListDrawable();
	    // StateListDrawable uses the first matching state set, so pressed must come before
	    // enabled; the empty set last matches every state as the fallback.
	    bg.addState(new int[]{android.R.attr.state_pressed}, getDrawablePressed(drawableNormal));
	    bg.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
	    bg.addState(new int[]{},drawableNormal);
	    
	    return bg;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so clearing first stops items from piling up.
		menu.clear();
		if (menuR != 0) {
			// In this mode myAction must be set, since its icon chooses the submenu icon, falling
			// back to app_panel_add_icon. Each Action's sort value serves as its item id and
			// order.
			if(menuR==-1){
				actionMap.clear();
				SubMenu subMenu = menu.addSubMenu(0, 0, 0, "")
						.setIcon(isNotNil(myAction.getIcon())?getStateBg(getResources().getDrawable(IDHelper.getDrawable(getApplicationContext(), myAction.getIcon()))):getStateBg(getResources().getDrawable(R.drawable.app_panel_add_icon)));
		        
				if(actionList.size()>0){
					
		        for(Action action:actionList){
		        	subMenu.add(0, action.getSort(), action.getSort(), action.getText()).setIcon(
		        			isNotNil(action.getIcon())?
		        					IDHelper.getDrawable(getApplicationContext(), action.getIcon()):
		        					R.drawable.transparent_background);
		        	actionMap.put(MENU_KEY_PREFIX+action.getSort(), action);
		        }
				}
		        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}else{
				getMenuInflater().inflate(menuR, menu);
			}
		}
		// Called on every menu prepare, so the title is resized after each change to the bar's
		// items.
		adjustTitle();
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Tries three sources in order on a worker thread: a file under OffResUpdater.RES_WEB_IMG_PATH
	 * with ".png" added if missing, then a packaged drawable found by name through IDHelper, then
	 * resPath opened as a URL. If all fail, it returns pictures_no.
	 */
	protected Drawable getDrawable(final String resPath){
		LogUtils.showI("开始获取资源-"+resPath);
		// Synchronized, so that the worker's update below (and the drawable it added before it)
		// is seen by the waiting caller.
		final Map<String, Integer> loadMap = Collections.synchronizedMap(new HashMap<String, Integer>());
		loadMap.put("load", 1);
		final List<Drawable> drawables = new ArrayList<Drawable>();
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					LogUtils.showI("尝试从www目录获取");
					String imgPath = new StringBuilder().append(OffResUpdater.RES_WEB_IMG_PATH).append(resPath).toString();
					if(!imgPath.endsWith(".png")){
						imgPath += ".png";
					}
					InputStream is = new FileInputStream(imgPath);
					drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
					is.close();
					LogUtils.showI("从www目录获取成功");
				}catch(Exception e){
					e.printStackTrace();
					try{
						LogUtils.showI("尝试从apk资源包获取");
						drawables.add(getResources().getDrawable(IDHelper.getDrawable(BaseActivity.this, resPath)));
						LogUtils.showI("从apk资源包获取成功");
					}catch(Exception e2){
						e2.printStackTrace();
						try{
							LogUtils.showI("尝试从服务器获取");
							InputStream is = new URL(resPath).openStream();
							drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
							is.close();
							LogUtils.showI("从服务器获取成功");
						}catch(Exception e3){
							e3.printStackTrace();
						}
					}
				}
				loadMap.put("load", 0);
			}
		}).start();
		while(loadMap.get("load")==1){};
		Drawable drawable=null;
		if(drawables.size()>0){
			drawable = drawables.get(0);
		}else{
			LogUtils.showI("获取资源"+resPath+"失败");
			drawable = getResources().getDrawable(R.drawable.pictures_no);
		}
		return drawable;
	}
	
	protected void showSoftInput(EditText edtText, boolean isShow){
		if(isShow){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Hiding goes through
			// the field's window token.
			imm.showSoftInput(edtText, InputMethodManager.SHOW_FORCED);
		}else{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
		}
	}
	
	/**
	 * 当前是否为体验模式
	 */
	protected boolean isExperience(){
		return LaunchConf.LAUNCH_MODE == 2;
	}
	
	/**
	 * Changes the width only for FrameLayout, RelativeLayout or LinearLayout parents; for any
	 * other parent the view is left unchanged. The cast assumes the view's params match its
	 * parent's type.
	 */
	protected void setLayoutWidth(View view, int width){
		if(view.getParent() instanceof FrameLayout){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			view.setLayoutParams(lp);
			view.requestLayout();
		}else if(view.getParent() instanceof RelativeLayout){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			view.setLayoutParams(lp);
			view.requestLayout();
		}else if(view.getParent() instanceof LinearLayout){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			view.setLayoutParams(lp);
			view.requestLayout();
		}
	}
}
