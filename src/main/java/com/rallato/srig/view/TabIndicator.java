/*
 * Bottom tab for the main page that combines an icon, a name, a number badge and a red dot.
 * Callers run setupTabIndicator once the child views are bound, then update the badge and the dot.
 * badgeNum keeps the last count, so getBadgeNum never has to parse the badge text.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 主页面底部页签：图标、文字、数字角标和小红点
 */
@EViewGroup(R.layout.tab_indicator)
public class TabIndicator extends RelativeLayout {

    @ViewById
    ImageView imgTabIcon;
    @ViewById
    TextView txtTabName;
    @ViewById
    BadgeView badgeTab;
    @ViewById
    ImageView imgTabRedPoint;

    /**
     * Last badge count after clamping, never negative.
     */
    private long badgeNum = 0;

    public TabIndicator(Context context) {
        super(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the bound children, so call it only after inflation, for example on an instance from
     * TabIndicator_.build. It also clears the badge and hides the dot.
     */
    public void setupTabIndicator(int drawableRes, int stringRes) {
        imgTabIcon.setImageResource(drawableRes);
        txtTabName.setText(stringRes);
        setBadge(0);
        setRedPointVisibility(false);
    }

    /**
     * 数字角标，小于等于0时隐藏，超过99显示99+
     */
    public void setBadge(long number) {
        // Example: -5 is stored as 0 and hides the badge; 150 is stored as 150 but displayed as
        // 99+.
        badgeNum = number > 0 ? number : 0;
        if (badgeNum > 0) {
            badgeTab.setText(badgeNum > 99 ? "99+" : String.valueOf(badgeNum));
            badgeTab.show();
        } else {
            badgeTab.setText("");
            badgeTab.hide();
        }
    }

    public long getBadgeNum() {
        return badgeNum;
    }

    public void setRedPointVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden dot takes no room in the layout.
        imgTabRedPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getRedPointVisibility() {
        return imgTabRedPoint.getVisibility() == View.VISIBLE;
    }
}
