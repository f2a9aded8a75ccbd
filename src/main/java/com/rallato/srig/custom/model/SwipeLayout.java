/*
 * Pull-to-refresh container that disables itself on the next touch after being told the embedded
 * page is not scrolled to the top.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeLayout extends SwipeRefreshLayout {

    private boolean isH5ScrollTop = true;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isH5ScrollTop) {
            return super.onTouchEvent(ev);
        } else {
            // Nothing in this class enables the layout again, so setting the flag back to true
            // does not restore refreshing.
            setEnabled(false);
            return super.onTouchEvent(ev);
        }
    }

    public void setH5ScrollTop(boolean h5ScrollTop) {
        isH5ScrollTop = h5ScrollTop;
    }


}
