/*
 * Counts down on a Button or TextView, showing the remaining seconds on each tick and keeping the
 * view disabled. When it finishes, it restores the text captured at construction and re-enables
 * the view. The desc template is split on SEPARATOR: the seconds go after the first part and
 * before the second, if there is one.
 */
package com.rallato.srig.custom.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 自定义CountDownTimer
 *
 */
public class ViewTimeCount extends CountDownTimer {

    //超时时长 1分钟
    public final static long TIME_OUT = 60 * 1000;
    /**
     * Marks where the seconds go in desc; "请等候#" splits to the single part "请等候", so ticks show
     * e.g. "请等候45秒".
     */
    public final static String SEPARATOR = "#";

    private View view;
    private String orgTxt;
    private String desc;

    public ViewTimeCount(long millisInFuture, long countDownInterval, View view, String desc) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        // Captured once here, so onFinish puts back whatever the view showed when the timer was
        // built.
        this.orgTxt = getText(view);
        this.desc = desc;
    }

    @Override
    public void onFinish() {
        //计时完毕还原
        setText(view, orgTxt);
        // Pairs with the disable done on every tick.
        view.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Whole seconds, truncated: 45999 ms left gives 45.
        String second = getSecond(millisUntilFinished / 1000);

        if (desc != null && !"".equals(desc)) {
            // A desc with two or more separators splits into three or more parts, and neither
            // branch changes the text on that tick.
            String[] descs = desc.split(SEPARATOR);
            if (descs.length == 2) {
                setText(view, descs[0] + second + "秒" + descs[1]);
            } else if (descs.length == 1) {
                setText(view, descs[0] + second + "秒");
            }
        } else {
            setText(view, second + "秒");
        }

        //计时过程对Button灰置
        view.setEnabled(false);
    }

    private void setText(View view, String txt) {
        if (view instanceof Button) {
            ((Button) view).setText(txt);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(txt);
        }
    }

    private String getText(View view) {
        String text = null;
        if (view instanceof Button) {
            text = ((Button) view).getText().toString();
        } else if (view instanceof TextView) {
            text = ((TextView) view).getText().toString();
        }
        return text;
    }

    private String getSecond(long second) {
        // Pads to two digits: 5 becomes "05", 42 stays "42".
        return second < 10 ? "0" + second : String.valueOf(second);
    }

}
