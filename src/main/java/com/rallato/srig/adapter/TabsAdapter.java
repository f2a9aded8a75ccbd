/*
 * Links a TabHost and a ViewPager so that choosing a tab pages the pager and swiping the pager
 * selects the matching tab, while also serving the pages as fragments built from a class and an
 * argument bundle per tab. The constructor registers this object as the tab listener, the page
 * listener and the pager's adapter, so callers then call addTab once per page. A tab's index and
 * its page position are the same number because both are appended together. Fragments that exist
 * are kept in a SparseArray under its own lock, so getFragment can be read from another thread. On
 * each page selection the page being left and the page being shown are notified if they implement
 * the matching interfaces.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.fragment.IMainFragment;
import com.rallato.srig.listener.OnMainFragmentHideListener;

import java.util.ArrayList;

/**
 * 主页面TabHost与ViewPager联动的适配器
 * 页签切换时ViewPager翻到对应页面，并通知主页面更新标题栏；所有页面常驻内存
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * One entry per page, in the order addTab was called; an entry's index is both its tab index
     * and its pager position.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    // 已创建的页面
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    // ViewPager从第0页开始
    private int lastPosition = 0;

    /**
     * Holds what getItem needs to build a page: the fragment class, which is instantiated by its
     * name, and the bundle passed as the fragment's arguments.
     */
    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * TabHost要求每个页签有内容，这里给一个空View，真正的内容在ViewPager中
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // The minimum size is set to 0 so that the placeholder asks for no space of its own.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * The pager is bound while mTabs is still empty, so getCount returns 0 until the first addTab.
     */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
        // 五个页面全部保留，主页面随时会访问任一页面
        mViewPager.setOffscreenPageLimit(4);
    }

    /**
     * notifyDataSetChanged runs before mTabHost.addTab, so a tab-change callback fired by adding
     * the tab finds a pager that already counts the new page.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        mTabs.add(new TabInfo(clss, args));
        notifyDataSetChanged();
        mTabHost.addTab(tabSpec);
    }

    /**
     * @return 该位置当前存在的页面，尚未创建时为null
     */
    public Fragment getFragment(int position) {
        // 主页面会在后台线程中轮询等待页面创建
        synchronized (mFragments) {
            // Returns null for a position whose fragment has not been instantiated yet or has been
            // destroyed.
            return mFragments.get(position);
        }
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position, and each call creates a new instance.
        TabInfo info = mTabs.get(position);
        return Fragment.instantiate(mActivity, info.clss.getName(), info.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 恢复状态时FragmentManager直接返回已有的页面，不经过getItem，所以在这里记录
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Recorded on every instantiateItem call, so the entry for a position always holds the
        // fragment the pager currently uses.
        synchronized (mFragments) {
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the fragment is detached, so getFragment stops returning it from this
        // point on.
        synchronized (mFragments) {
            mFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is ignored. The current tab index is used directly as the page position, which
        // matches because addTab keeps both lists aligned.
        int position = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(position);
    }

    /**
     * Scroll progress and the drag state are not used; only the settled selection in
     * onPageSelected matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 选中页面时，同步页签；页签获得焦点会抢走页面焦点，先阻止
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        // The tab widget's own focus setting is restored straight away, so only this one
        // setCurrentTab call is blocked from taking focus.
        widget.setDescendantFocusability(oldFocusability);

        // lastPosition starts at 0, so the first selection treats page 0 as the page being hidden.
        // If that fragment does not exist yet, getFragment gives null, instanceof is false, and no
        // call is made.
        Fragment hidden = getFragment(lastPosition);
        if (hidden instanceof OnMainFragmentHideListener) {
            ((OnMainFragmentHideListener) hidden).onFragmentHide();
        }
        // The shown page gets onTagChanged only if its fragment already exists; a page that has
        // not been created yet is skipped.
        Fragment shown = getFragment(position);
        if (shown instanceof IMainFragment) {
            ((IMainFragment) shown).onTagChanged();
        }
        // This is updated only after both notifications, so onFragmentHide always goes to the
        // previously selected page.
        lastPosition = position;
        // 页面切换后更新主页面的标题栏
        if (mActivity instanceof MainActivityV2) {
            ((MainActivityV2) mActivity).changeMenu(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
