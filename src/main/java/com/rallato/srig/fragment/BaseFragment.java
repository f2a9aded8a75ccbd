/*
 * Base for fragments whose host activity must implement BaseFragmentListener: onAttach casts the
 * activity, and the add, remove and title methods forward to it, so they need attachment first. It
 * also supplies UI helpers: custom-layout toasts throttled by a flag, alert and progress dialogs,
 * activity launches, input checks, a shake animation for invalid fields, and a pressed-state
 * background made by recolouring a drawable. The root view consumes all touches.
 */
package com.rallato.srig.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.R;
import com.rallato.srig.custom.model.CommonMethod;

/**
 * BaseFragment
 *
 */
public class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Passed to Toast.setDuration and matched by the flag-reset thread; these equal
     * Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    protected static final int TOAST_SHORT = 0;
    protected static final int TOAST_LONG = 1;

    // message codes sent to fragments
    public class FragmentCallback {
        /**
         * Subclasses match this against Message.what in the handlers they register with the host
         * activity.
         */
        public static final int BTN_RIGHT_CLICKED = 1;
    }

    // implemented by the host activity
    public interface BaseFragmentListener {
        void showToast(String msg);

        void addFragment(BaseFragment fragment);

        void removeFragment(BaseFragment fragment);

        void setTitle(String title);
    }

    /**
     * Assigned in onAttach; until then the forwarding methods below would fail on null.
     */
    private BaseFragmentListener baseListener;
    /**
     * volatile because the reset thread writes it while the UI thread reads it.
     */
    protected volatile boolean isShowToast = false;
    protected String fragmentTag = "";
    protected String fragmentTitle = "";
    /**
     * Created on first use by showProgressDialog and reused after that.
     */
    protected ProgressDialog progDialog = null;// 自定义的加载窗口

    public String getFragmentTag() {
        return fragmentTag;
    }

    public String getFragmentTitle() {
        return fragmentTitle;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    /**
     * 获取文本框输出内容
     *
     * @param edittext 文本框
     * @return 文本框输入内容
     */
    protected String getText(EditText edittext) {
        // Trimmed, so input of only spaces returns "" and fails isNotNil.
        return edittext.getText().toString().trim();
    }

    /**
     * 获取文本框输出内容
     *
     * @param textView 文本框控件
     * @return 文本框输出内容
     */
    protected String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * 当前手机屏幕的高
     *
     * @return 像素个数
     */
    protected int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 当前手机屏幕的宽
     *
     * @return 像素个数
     */
    protected int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected View inflateView(int resource) {
        LayoutInflater inflater = null;
        View convertView = null;
        // Any failure, such as having no activity, is swallowed and null is returned. Inflating
        // with a null parent leaves the root layout params unapplied.
        try {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * 显示Toast提示
     *
     * @param msg      提示文字
     * @param duration 显示时间
     */
    public void showToast(String msg, final int duration) {
        try {
            // The flag suppresses a new toast while one is still shown; it is set here and cleared
            // by a background thread once the toast's time is up.
            if (!isShowToast) {
                //自定义布局显示Toast
                View layout = inflateView(R.layout.toast);
                // If inflation failed, layout is null; the exception raised here is caught below
                // and no toast appears.
                TextView text = (TextView) layout.findViewById(R.id.toast_text);
                text.setText(msg);

                Toast toast = new Toast(getActivity());
                toast.setView(layout);
                toast.setDuration(duration);
                toast.show();

                isShowToast = true;
                // Clears the flag after 2 s for TOAST_SHORT or 4 s for TOAST_LONG. Any other
                // duration skips the sleep and clears it at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (duration == TOAST_SHORT) {
                                Thread.sleep(2000);
                            } else if (duration == TOAST_LONG) {
                                Thread.sleep(4000);
                            }
                        } catch (Exception e) {
                        }
                        isShowToast = false;
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Toast提示
     *
     * @param msg 提示文字
     */
    public void showToast(String msg) {
        // Toast.LENGTH_SHORT equals TOAST_SHORT, so the 2-second throttle applies.
        this.showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 跳转到Activity
     *
     * @param startClass 要跳转到的类
     * @param b          参数
     */
    public void callActivity(Class<?> startClass, Bundle b) {
        Intent i = new Intent(getActivity(), startClass);
        // A null bundle becomes an empty one, so putExtras always gets a value.
        Bundle bundle = b == null ? new Bundle() : b;
        i.putExtras(bundle);
        // Started through the activity, so any result goes to the activity, not to this fragment.
        getActivity().startActivity(i);
    }

    /***
     * 跳转到Activity，可以用来接收返回值
     *
     * @param startClass    startClass
     *                      类
     * @param b             b
     * @param requestCode   requestCode
     */
    public void callActivityForResult(Class<?> startClass, Bundle b, int requestCode) {
        Intent i = new Intent(getActivity(), startClass);
        Bundle bundle = b == null ? new Bundle() : b;
        i.putExtras(bundle);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with requestCode.
        startActivityForResult(i, requestCode);
    }

    /**
     * 提示框
     *
     * @param title  标题
     * @param msgStr 输出内容
     */
    public void showAlert(String title, String msgStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msgStr);
        // Not cancelable, so only the button closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 抖动动画
     *
     * @param view
     */
    protected void rock(final View view) {
        //抖动动画
        TranslateAnimation shakeAnimation = new TranslateAnimation(-2.0f, 2.0f, 0.0f, 0.0f);
        // On end, the shake is cleared, an identity translation is attached, and the colours set
        // before the shake are restored.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
                view.setAnimation(anim);
                // Exact class comparison: subclasses of EditText or TextView, such as Button, are
                // not recoloured here or before the shake.
                if (view.getClass() == EditText.class) {
                    ((EditText) view).setHintTextColor(Color.GRAY);
                } else if (view.getClass() == TextView.class) {
                    ((TextView) view).setTextColor(Color.BLACK);
                }
            }
        });
        //抖动明显处理
        if (view.getClass() == EditText.class) {
            ((EditText) view).setHintTextColor(Color.RED);
        } else if (view.getClass() == TextView.class) {
            ((TextView) view).setTextColor(Color.RED);
        }
        // Moves between -2 and +2 px. A repeat count of 2 gives three passes of 100 ms, about 300
        // ms in all, alternating direction.
        shakeAnimation.setDuration(100);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shakeAnimation);
        shakeAnimation.startNow();
    }

    /**
     * 判断是否非空
     *
     * @param str 字符串
     * @return 如果不是空字符串，返回true；反之，返回false
     */
    protected boolean isNotNil(String str) {
        if (str != null && !"".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 判断正确的手机号
     *
     * @param phone 11位手机号
     * @return 如果是正确的手机号，返回true；反之，返回false
     */
    protected boolean isCorrectPhone(String phone) {
        // Requires a non-empty value of exactly 11 characters that matches isNumber and passes
        // CommonMethod.checkPhone; a 10-character input fails on length before checkPhone runs.
        if (isNotNil(phone)
                && isNumber(phone)
                && phone.length() == 11
                && CommonMethod.checkPhone(phone)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否数字
     *
     * @param str 字符串
     * @return 如果全部由数字或下划线组成，返回true；其它情况返回false
     */
    protected boolean isNumber(String str) {
        // Underscores are accepted too, so "12_3" counts as a number.
        return CommonMethod.regexMatches(str, "^[0-9_]+$");
    }

    /**
     * 判断是否字母
     *
     * @param str 字符串
     * @return 如果全部由字母或下划线组成，返回true；其它情况返回false
     */
    protected boolean isLetter(String str) {
        return CommonMethod.regexMatches(str, "^[A-Za-z_]+$");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time rather than
            // at first use.
            baseListener = (BaseFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseFragmentListener");
        }
    }

    protected void addFragment(BaseFragment fragment) {
        baseListener.addFragment(fragment);
    }

    public void removeFragment(BaseFragment fragment) {
        baseListener.removeFragment(fragment);
    }

    public void setTitle(String title) {
        baseListener.setTitle(title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root consumes every touch, so taps on empty areas of this fragment do not reach
        // views behind it.
        view.setOnTouchListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returning true marks every touch as handled.
        return true;
    }

    /**
     * 显示进度框
     *
     * @param title   标题
     * @param message 内容
     */
    protected void showProgressDialog(String title, String message) {
        // The dialog is reused, and its settings are reapplied on each call. A null or empty title
        // leaves any earlier title in place.
        if (progDialog == null) {
            progDialog = new ProgressDialog(getActivity());
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);// 触屏和按物理键都不能取消进度框
        if (isNotNil(title)) {
            progDialog.setTitle(title);
        }
        progDialog.setMessage(message);
        progDialog.show();
    }

    /**
     * 进度条消失
     */
    protected void dismissProgressDialog() {
        // Does nothing if no dialog was created or it is already hidden.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * 是否拨号的提醒框
     */
    protected void ifCallAlert(final String phoneNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
        builder.setCancelable(true);

        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNumber));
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
     * 生成图片,抽取出需要变化颜色的图片
     *
     * @param drawableNormal 默认的背景图
     * @return 按下情况下背景图
     */
    private Drawable getDrawablePressed(Drawable drawableNormal) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1.
        int w = drawableNormal.getIntrinsicWidth();
        int h = drawableNormal.getIntrinsicHeight();
        // Non-opaque drawables get an alpha-capable config so their transparency survives drawing.
        Bitmap.Config config = drawableNormal.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawableNormal.setBounds(0, 0, w, h);
        drawableNormal.draw(canvas);

        int colorOrg = getResources().getColor(R.color.common_blue_normal);
        int colorDest = getResources().getColor(R.color.common_blue_press);
        // Each nonzero channel is lowered by the normal-minus-pressed difference. For example, a
        // channel of 200 with a difference of 30 becomes 170, so normal-blue pixels turn
        // pressed-blue, while zero channels stay zero.
        int colorDiffR = Color.red(colorOrg) - Color.red(colorDest);
        int colorDiffG = Color.green(colorOrg) - Color.green(colorDest);
        int colorDiffB = Color.blue(colorOrg) - Color.blue(colorDest);

        int[] array = new int[w * h];
        int idx = 0;
        // Rows are outer and columns inner, so array is row-major, as createBitmap(int[], w, h,
        // config) expects.
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int color = bitmap.getPixel(j, i);

                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int a = Color.alpha(color);
                if (r > 0) {
                    r = r - colorDiffR;
                }
                if (g > 0) {
                    g = g - colorDiffG;
                }
                if (b > 0) {
                    b = b - colorDiffB;
                }
                color = Color.argb(a, r, g, b);
                array[idx] = color;
                idx += 1;
            }
        }
        // The result is always ARGB_8888, whatever config was used for drawing.
        bitmap = Bitmap.createBitmap(array, w, h, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * StateListDrawable uses the first state set that matches, so pressed must come before
     * enabled, with the empty catch-all last.
     */
    protected StateListDrawable getStateBg(Drawable drawableNormal) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed},
                getDrawablePressed(drawableNormal));
        bg.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        bg.addState(new int[]{}, drawableNormal);
        return bg;
    }
}
