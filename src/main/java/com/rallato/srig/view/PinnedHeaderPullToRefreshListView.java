/*
 * SectionedAdapter flattens sections into one row list, each header row followed by its items, and
 * maps flat positions back to a section and a position within it. OnItemClickListener removes the
 * list's header views from the click position and sends each click to a header, footer, section or
 * item callback. dispatchDraw draws the header of the first visible row's section over the list,
 * reusing one cached view and pushing it up as the next header arrives. getSectionedAdapter is
 * shared by the listener and the drawing code to reach the sectioned adapter through a header
 * wrapper.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedAdapter (section header rows followed by their items) that keeps the
 * header of the topmost section pinned to the top edge while scrolling. Refreshing is left to the
 * enclosing swipe layout. Its OnItemClickListener turns a flat row position into a section and a
 * position within it.
 */
public class PinnedHeaderPullToRefreshListView extends ListView {

    /**
     * Adapter made of sections: each section has one header row followed by its item rows.
     */
    public static abstract class SectionedAdapter extends BaseAdapter {

        /**
         * Two view types, so ListView recycles header rows and item rows separately. This matches
         * getViewTypeCount returning 2.
         */
        private static final int HEADER_VIEW_TYPE = 0;
        private static final int ITEM_VIEW_TYPE = 1;

        public abstract int getSectionCount();

        public abstract int getCountForSection(int section);

        public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

        public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        @Override
        public final int getCount() {
            // Each section adds its item count plus one header row, so an empty section still
            // shows its header. For example, counts [2, 0] give 3 + 1 = 4 rows. The total is
            // recomputed by looping over the sections on every call.
            int count = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                count += getCountForSection(i) + 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** Section of a flat row position. */
        public final int getSectionForPosition(int position) {
            int start = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                // Sections take consecutive half-open ranges. With counts [2, 0], section 0 covers
                // rows 0 to 2 and section 1 covers row 3. A position outside every range gives -1.
                int end = start + getCountForSection(i) + 1;
                if (position >= start && position < end) {
                    return i;
                }
                start = end;
            }
            return -1;
        }

        /** Position inside its section of a flat row position; -1 for a header row. */
        public final int getPositionInSectionForPosition(int position) {
            int start = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                int end = start + getCountForSection(i) + 1;
                if (position >= start && position < end) {
                    // The header row sits at start, so it yields -1 and the first item yields 0.
                    // For example, row 2 of range [0, 3) gives 1. A position outside the list also
                    // gives -1.
                    return position - start - 1;
                }
                start = end;
            }
            return -1;
        }

        /** Flat row position of a section's header row. */
        public final int getHeaderPositionForSection(int section) {
            // Sums each earlier section's items plus its header. With counts [2, 0], section 1's
            // header is at row 3.
            int position = 0;
            for (int i = 0; i < section; i++) {
                position += getCountForSection(i) + 1;
            }
            return position;
        }

        public final boolean isSectionHeader(int position) {
            // The bounds check is needed because getPositionInSectionForPosition also returns -1
            // for positions outside the list, and only an in-range -1 is a header row.
            return position >= 0 && position < getCount() && getPositionInSectionForPosition(position) == -1;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            int section = getSectionForPosition(position);
            int inSection = getPositionInSectionForPosition(position);
            if (inSection == -1) {
                // A header row goes to the header callback, so getItemView never receives position
                // -1.
                return getSectionHeaderView(section, convertView, parent);
            }
            return getItemView(section, inSection, convertView, parent);
        }

        @Override
        public final int getItemViewType(int position) {
            return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Row click listener that reports list header views, footer views, section header rows and
     * items separately.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            ListView listView = (ListView) adapterView;
            // rawPosition counts the list's header views first. For example, with one header view,
            // raw 0 becomes -1 and goes to onHeaderViewClick with the raw position.
            int position = rawPosition - listView.getHeaderViewsCount();
            ListAdapter adapter = listView.getAdapter();
            // When header or footer views exist, getAdapter returns a wrapper whose count includes
            // them, so they are subtracted. For example, 1 header view, 4 rows and 1 footer give 6
            // - 1 - 1 = 4, and raw 5 becomes position 4, which is footer index 0.
            int count = adapter == null ? 0 : adapter.getCount() - listView.getHeaderViewsCount()
                    - listView.getFooterViewsCount();
            if (position < 0) {
                onHeaderViewClick(adapterView, view, rawPosition);
                return;
            }
            if (position >= count) {
                onFooterViewClick(adapterView, view, position - count);
                return;
            }
            SectionedAdapter sectioned = getSectionedAdapter(adapter);
            if (sectioned == null) {
                // Clicks on a list whose adapter is not sectioned are dropped without any
                // callback.
                return;
            }
            int section = sectioned.getSectionForPosition(position);
            int inSection = sectioned.getPositionInSectionForPosition(position);
            if (inSection == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                // The section and inSection values are the same split that getView used to build
                // the clicked row.
                onItemClick(adapterView, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);

        public abstract void onHeaderViewClick(AdapterView<?> adapterView, View view, int position);

        public abstract void onFooterViewClick(AdapterView<?> adapterView, View view, int position);
    }

    private static SectionedAdapter getSectionedAdapter(ListAdapter adapter) {
        // ListView hands back this wrapper once header or footer views were added, so it is
        // unwrapped to reach the sectioned adapter. Any other adapter type gives null.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedAdapter ? (SectionedAdapter) adapter : null;
    }

    /**
     * Header view drawn over the list. It is passed back as convertView on each draw so the
     * adapter can rebind it instead of making a new one. It is null until the first draw and again
     * after setAdapter.
     */
    private View mPinnedHeader;

    public PinnedHeaderPullToRefreshListView(Context context) {
        super(context);
    }

    public PinnedHeaderPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the pinned header lands on top of the rows.
        super.dispatchDraw(canvas);
        SectionedAdapter adapter = getSectionedAdapter(getAdapter());
        // This is the first visible adapter row. It is negative while a list header view is at the
        // top, and in that case nothing is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || first < 0 || first >= adapter.getCount() || getChildCount() == 0) {
            return;
        }
        int section = adapter.getSectionForPosition(first);
        // The header view is never attached to the list, so it is measured and laid out here by
        // hand before drawing.
        mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
        // Uses the exact content width and an unbounded height, so the header takes its natural
        // height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        mPinnedHeader.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), headerHeight);
        // The next section's header pushes the pinned one up as it arrives.
        int offset = 0;
        // This applies only when the first visible row is the last of its section, with child 1
        // being the next header. For example, header height 40 and next top 25 give an offset of
        // -15, so the pinned header slides out as the next one comes in. From a next top of 40
        // onward it stays at 0.
        if (adapter.isSectionHeader(first + 1) && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < headerHeight) {
                offset = nextTop - headerHeight;
            }
        }
        // Saving and restoring keeps the translation from affecting anything drawn later on this
        // canvas.
        canvas.save();
        // The header is laid out at x 0, so the left padding is added here to line it up with the
        // rows.
        canvas.translate(getPaddingLeft(), offset);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cached header is dropped so the new adapter never receives a view made by the
        // previous adapter as convertView.
        mPinnedHeader = null;
        super.setAdapter(adapter);
    }
}
