/*
 * Shows a contact list grouped into pinyin-letter sections, backed by one of five maps: company
 * colleagues, trading-unit contacts, personal contacts, one department's members, or one unit's
 * members. The fragment arguments and the top tabs choose which map is shown. Each map is filled
 * by a background HTTP POST whose JSON reply is handled on the UI thread, sorted and bucketed by
 * groupingByPinYin, then pushed to the adapter and letter side bar by changeMap. The field current
 * records the map on screen, and search filters that map into a single result section. In select
 * mode, taps toggle selection through the host's listener instead of opening the contact, and
 * isLsvTop and isSidebarPressed decide whether a downward swipe refreshes.
 */
package com.rallato.srig.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.ContactListByDepartmentActivityV2_;
import com.rallato.srig.activity.ContactListByUnitActivityV2_;
import com.rallato.srig.activity.ContactSelectActivityV2;
import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.adapter.ContactListAdapter;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.custom.comm.okhttp.response.GetContactResponse;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.custom.model.MySideBar;
import com.rallato.srig.custom.model.MySideBar.OnTouchAssortListener;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.PinyinComparator;
import com.rallato.srig.custom.utils.SoftKeyboardStateHelper;
import com.rallato.srig.custom.utils.SoftKeyboardStateHelper.SoftKeyboardStateListener;
import com.rallato.srig.listener.OnMainFragmentHideListener;
import com.rallato.srig.listener.OnMemberCheckedChangedListener;
import com.rallato.srig.listener.OnMembersCheckedChangedListener;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.rongim.YopRongIMService;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.rallato.srig.view.PinnedHeaderPullToRefreshListView;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetOrgUserListRequest;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_contact_sub_list_v2_iv)
public class ContactListFragmentV2IV extends BaseFragment implements IMainFragment, OnMainFragmentHideListener, CustomSwipeRefreshLayout.CanChildScrollUpCallback {

    /** 打印Log时的标签 */
    protected static final String TAG = "ContactListFragmentV2IV";

    /**
     * Tags for the map being shown, stored in current and switched on by changeMap and
     * getCurrentMap; only their distinctness matters.
     */
    private static final int COMPANY = 256;
    private static final int UNIT = 512;
    private static final int PERSON = 768;
    private static final int DEPARTMENT = 1024;
    private static final int UNIT_ID = 1280;

    public static Member currentDetailMember = null;

    /**
     * When non-empty, the fragment lists one department: it hides the tabs and the by-what row,
     * loads through getDepartmentContacts, and sends this value as request.orgid.
     */
    @FragmentArg
    String orgid;

    /**
     * Checked only when orgid is empty; when set, the fragment loads through getUnitContactsById
     * and sends this value as request.categoryId.
     */
    @FragmentArg
    String categoryId;

    /**
     * Switches taps from opening a contact to toggling selection, and makes groupingByPinYin drop
     * the logged-in user from every list.
     */
    @FragmentArg("isSelectMode")
    boolean isSelectMode;

    @Bean
    ContactListAdapter mContactSubListAdapter;

    /**
     * Selection list supplied by the host through setSelectMembers; afterViews hands it to the
     * adapter again in case it was set before injection.
     */
    List<Member> mSelectMembers;

    private OnMemberCheckedChangedListener mOnMemberCheckedChangedListener;

    private OnMembersCheckedChangedListener mOnMembersCheckedChangedListener;

    /**
     * Members whose selection cannot be toggled; onItemClick matches them against a tapped member
     * by Uid.
     */
    private List<Member> lockMembers;

    @ViewById
    RelativeLayout rltNoData;

    @ViewById
    LinearLayout lltTop;

    @ViewById
    LinearLayout lltByCompany;

    @ViewById
    LinearLayout lltByUnit;

    @ViewById
    LinearLayout lltByPerson;

    @ViewById
    TextView txtByCompany;

    @ViewById
    TextView txtByUnit;

    @ViewById
    TextView txtByPerson;

    @ViewById(R.id.listContactSub)
    ListView mPinnedHeaderListView;

    @ViewById
    TextView txtAlphabet;

    @ViewById
    MySideBar sideBar;

    @ViewById
    LinearLayout lltByWhat;

    @ViewById
    RelativeLayout rltByWhat;

    @ViewById
    TextView txtByWhat;

    @ViewById
    CustomSwipeRefreshLayout swipeLayout;

    Appmsgsrv8094 mRestClient;

    /**
     * LinkedHashMap keeps sections in insertion order, so the starred section comes first, then
     * the letters in sorted order. Each map is cleared and refilled only on a successful reply; a
     * failed request leaves its previous contents on screen.
     */
    private LinkedHashMap<String, List<Member>> companyMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> unitMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> personMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> departmentMap = new LinkedHashMap<String, List<Member>>();
    private LinkedHashMap<String, List<Member>> unitIdMap = new LinkedHashMap<String, List<Member>>();
    /**
     * Read by canSwipeRefreshChildScrollUp; true means a downward swipe should refresh instead of
     * scroll.
     */
    private boolean isLsvTop = true; // 列表是否滚动到了顶部
    /**
     * True while a finger is on the side bar, so the swipe layout does not start a refresh during
     * letter scrubbing.
     */
    private boolean isSidebarPressed = false; // 字母侧边栏是否被按下

    /**
     * Handles taps on list rows; header, footer and section taps are only logged.
     */
    private PinnedHeaderPullToRefreshListView.OnItemClickListener mOnItemClickListener = new PinnedHeaderPullToRefreshListView.OnItemClickListener() {

        @Override
        public void onHeaderViewClick(AdapterView<?> adapterView, View view, int position) {
            Log.d(TAG, "onHeaderViewClick() position:" + position);
        }

        @Override
        public void onFooterViewClick(AdapterView<?> adapterView, View view, int position) {
            Log.d(TAG, "onFooterViewClick() position:" + position);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            Log.d(TAG, "onItemClick() section:" + section);
            Log.d(TAG, "onItemClick() position:" + position);
            Member member = mContactSubListAdapter.getItem(section, position);
            // Only rows whose member reports isTypeUser react to a tap; other rows are ignored.
            if (member.isTypeUser()) {
                if (isSelectMode) {
                    // Locked members are skipped without feedback. The listener receives the
                    // opposite of the adapter's current selected state, and
                    // setOnMemberCheckedChangedListener must have been called first in select
                    // mode.
                    if (lockMembers != null && lockMembers.size() > 0) {
                        if (Utils.listContains(lockMembers, member.Uid)) {
                            // 已锁定的成员不可再选
                        } else {
                            mOnMemberCheckedChangedListener.onMemberCheckedChanged(member, !mContactSubListAdapter.isSelected(member));
                        }
                    } else {
                        mOnMemberCheckedChangedListener.onMemberCheckedChanged(member, !mContactSubListAdapter.isSelected(member));
                    }
                } else {
                    // Outside select mode a tap opens the member's contact screen.
                    CommonMethod.showContact(getActivity(), member);
                }
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            Log.d(TAG, "onSectionClick() section:" + section);
        }

    };

    /**
     * Set in onDestroy; every after* UI callback checks it so that a reply posted after
     * destruction does not touch views.
     */
    private boolean isCanceledGetContact = false;

    public ContactListFragmentV2IV() {
        // Inherited field from BaseFragment that identifies this fragment.
        fragmentTag = "ContactListFragmentV2IV";
    }

    @AfterInject
    void afterInject() {
        // Runs after injection and before the views are bound.
        mRestClient = Appmsgsrv8094Proxy.create();
    }

    @AfterViews
    void afterViews() {
        Log.d(TAG, "afterViews() - ContactListFragmentV2IV" + " - " + isSelectMode);

        // The company/unit/person tabs are shown only for the top-level, non-select list.
        if (isSelectMode || isNotNil(orgid) || isNotNil(categoryId)) {
            lltTop.setVisibility(View.GONE);
        } else {
            lltTop.setVisibility(View.VISIBLE);
        }

        // In the main activity the by-what row opens department browsing, which matches the
        // company tab selected by default.
        if (getActivity() instanceof MainActivityV2) {
            lltByWhat.setVisibility(View.VISIBLE);
            rltByWhat.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSoftInput(false);
                    ContactListByDepartmentActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();
                }

            });
        } else if (getActivity() instanceof ContactSelectActivityV2 || isNotNil(orgid) || isNotNil(categoryId)) {
            lltByWhat.setVisibility(View.GONE);
        }

        mPinnedHeaderListView.setAdapter(mContactSubListAdapter);
        mPinnedHeaderListView.setOnItemClickListener(mOnItemClickListener);

        // Re-applies values that setters may have stored before the adapter bean existed.
        mContactSubListAdapter.setSelectMembers(mSelectMembers);
        mContactSubListAdapter.setLockMembers(lockMembers);

        mContactSubListAdapter.setOnMemberCheckedChangedListener(mOnMemberCheckedChangedListener);
        mContactSubListAdapter.setOnMembersCheckedChangedListener(mOnMembersCheckedChangedListener);
        mContactSubListAdapter.setIsSelectMode(isSelectMode);

        setAdapter();

        sideBar.setOnTouchAssortListener(new OnTouchAssortListener() {

            @Override
            public void onTouchAssortListener(String assort) {
                // The overlay keeps the letter the user touched, while "*" is mapped back to the
                // starred section key; only that key's first character is passed to
                // getPositionForSection.
                String basic_str = assort;
                if (assort.equals("*")) {
                    assort = "常用联系人";
                }
                int position = mContactSubListAdapter.getPositionForSection(assort.charAt(0));
                // A position of -1 means the letter has no section, so the list does not move and
                // the overlay stays hidden.
                if (position != -1) {
                    mPinnedHeaderListView.setSelection(position - 1);
                    txtAlphabet.setText(basic_str);
                    txtAlphabet.setVisibility(View.VISIBLE);
                    isSidebarPressed = true;
                }
                // Any side-bar touch marks the list as not at the top, so a later swipe scrolls
                // rather than refreshes until onScroll reports the top again.
                isLsvTop = false;
            }

            @Override
            public void onTouchAssortUP() {
                // On release, hide the overlay and allow swipe-to-refresh again.
                txtAlphabet.setVisibility(View.GONE);
                isSidebarPressed = false;
            }
        });

        initSerch();

        initSwipeLayout();

        // orgid takes priority over categoryId; the unit and personal lists are fetched only
        // inside MainActivityV2, because only there can the tabs reach them.
        if (isNotNil(orgid)) {
            getDepartmentContacts();
        } else if (isNotNil(categoryId)) {
            getUnitContactsById();
        } else {
            getCompanyContacts();
            if (getActivity() instanceof MainActivityV2) {
                getUnitContacts();
                getPersonContacts();
            }
        }
    }

    /**
     * Wires pull-to-refresh to the same loaders as afterViews and tracks whether the list sits at
     * the top.
     */
    protected void initSwipeLayout() {
        /*
         * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user performs a swipe-to-refresh
         * gesture.
         */
        // 设置颜色
        swipeLayout.setColorSchemeResources(R.color.common_blue_normal, R.color.common_blue_normal,
                R.color.common_blue_normal, R.color.common_blue_normal);
        // Uses the same branching as afterViews and refreshContacts, so a refresh reloads
        // whichever source this fragment was opened for.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (isNotNil(orgid)) {
                    getDepartmentContacts();
                } else if (isNotNil(categoryId)) {
                    getUnitContactsById();
                } else {
                    getCompanyContacts();
                    if (getActivity() instanceof MainActivityV2) {
                        getUnitContacts();
                        getPersonContacts();
                    }
                }
            }
        });
        // This fragment answers the layout's can-scroll-up question through
        // canSwipeRefreshChildScrollUp.
        swipeLayout.setCanChildScrollUpCallback(this);
        mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideInputOnScroll.onScrollStateChanged(view, scrollState);
            }

            // Top means the first adapter item is visible and its view starts exactly at the
            // list's top edge. For example, a first row at top -12 while scrolling sets isLsvTop
            // to false.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // if scroll to top
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = mPinnedHeaderListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        LogUtils.showI("##### 滚动到顶部 #####");
                        isLsvTop = true;
                    } else {
                        isLsvTop = false;
                    }
                }
                // if scroll to bottom
                else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // When the last child's bottom reaches the list height, the list is at the
                    // bottom and cannot count as top.
                    View lastVisibleItemView = mPinnedHeaderListView.getChildAt(mPinnedHeaderListView
                            .getChildCount() - 1);
                    if (lastVisibleItemView != null
                            && lastVisibleItemView.getBottom() == mPinnedHeaderListView.getHeight()) {
                        LogUtils.showI("##### 滚动到底部 ######");
                        isLsvTop = false;
                    }
                }
                // An empty list can't scroll, so it is treated as top so that the user can still
                // pull to refresh.
                if (mContactSubListAdapter != null && mContactSubListAdapter.getData() != null
                        && mContactSubListAdapter.getData().size() == 0) {
                    // 列表为空时，显示为滚动到顶部，可以刷新列表
                    LogUtils.showI("列表为空，设置为滚动到顶");
                    isLsvTop = true;
                }
            }
        });
    }

    /**
     * Builds the side-bar letters from the map's keys in map order. For example, keys [常用联系人, A,
     * B, #] become [*, A, B, #].
     */
    private void changeSideBarChars(LinkedHashMap<String, List<Member>> memberMap) {
        List<String> charList = new ArrayList<String>();
        Set<Entry<String, List<Member>>> entrySet = memberMap.entrySet();
        Iterator<Entry<String, List<Member>>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry<String, List<Member>> next = iterator.next();
            String keyChar = next.getKey().toString();
            if ("常用联系人".equals(keyChar)) {
                keyChar = "*";
            }
            charList.add(keyChar);
        }
        sideBar.setChars(charList.toArray(new String[0]));
    }

    private void setAdapter() {
        // Attaches the injected adapter to the list view.
        mPinnedHeaderListView.setAdapter(mContactSubListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        // Re-applies the current map so that lists refilled while the fragment was hidden (unit
        // and personal) appear, and hides the search cursor.
        changeMap(current);
        showEditCursor(false);
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    /**
     * These setters store the value and forward it to the adapter only if the bean is already
     * injected; afterViews forwards the stored value otherwise.
     */
    public void setOnMemberCheckedChangedListener(OnMemberCheckedChangedListener l) {
        mOnMemberCheckedChangedListener = l;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setOnMemberCheckedChangedListener(l);
        }
    }

    public void setOnMembersCheckedChangedListener(OnMembersCheckedChangedListener l) {
        mOnMembersCheckedChangedListener = l;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setOnMembersCheckedChangedListener(l);
        }
    }

    public void setSelectMembers(List<Member> members) {
        mSelectMembers = members;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setSelectMembers(members);
        }
    }

    public void setLockMembers(List<Member> lockMembers) {
        this.lockMembers = lockMembers;
        if (mContactSubListAdapter != null) {
            mContactSubListAdapter.setLockMembers(lockMembers);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels by the ids used in the @Background annotations; the true argument allows
        // interrupting a running task. The flag below also covers UI callbacks already posted.
        BackgroundExecutor.cancelAll("getCompanyContacts", true);
        BackgroundExecutor.cancelAll("getUnitContacts", true);
        BackgroundExecutor.cancelAll("getPersonContacts", true);
        BackgroundExecutor.cancelAll("getDepartmentContacts", true);
        BackgroundExecutor.cancelAll("getUnitContactsById", true);
        isCanceledGetContact = true;
        // A department list inside the select activity clears the host's whole selection on exit
        // and refreshes its submit button.
        if (getActivity() instanceof ContactSelectActivityV2 && isNotNil(orgid)) {
            LogUtils.showI("从企信部门联系人列表返回，清空选择");
            ((ContactSelectActivityV2) getActivity()).getAdapter().getMembers().clear();
            ((ContactSelectActivityV2) getActivity()).updateBtnSubmit();
        }
        super.onDestroy();
    }

    /**
     * 通知列表刷新
     */
    public void notifyDataSetChanged() {
        LogUtils.showI("ContactListFragmentV2IV.notifyDataSetChanged();");
        // Asks the adapter to redraw its rows.
        mContactSubListAdapter.notifyDataSetChanged();
    }

    private void groupingByPinYin(List<Member> list, Map<String, List<Member>> map) {
        LogUtils.showI(getClass().getName() + "groupingByPinYin()");

        // Null or empty input leaves the map unchanged.
        if (list == null || list.size() <= 0) {
            return;
        }
        for (Member member : list) {
            if (!isNotNil(member.UserName)) {
                member.UserName = member.Uid + "@user";
            }
            if (isSelectMode
                    && member.UserName.equalsIgnoreCase(MyApplication.getInstance().getLocalMember().UserName)) {
                continue;
            }
            // A pinyin conversion failure is only logged; the field keeps whatever it held before.
            try {
                member.PYQuanPin = PinyinComparator.getPingYin(member.NickName).toLowerCase();
            } catch (Exception e) {
                LogUtils.showI(member.NickName);
                e.printStackTrace();
            }

            try {
                member.PYInitial = PinyinComparator.converterToFirstSpell(member.NickName).toLowerCase();
            } catch (Exception e) {
                LogUtils.showI(member.NickName);
                e.printStackTrace();
            }
        }

        // Sorting comes before bucketing so that both the letter keys and the members within each
        // letter are inserted in pinyin order.
        Collections.sort(list, new PinyinComparator());
        for (Member member : list) {
            if (isSelectMode
                    && member.UserName.equalsIgnoreCase(MyApplication.getInstance().getLocalMember().UserName)) {
                continue;
            }
            // A member whose key cannot be computed, for example with a null or empty PYQuanPin,
            // is left out of every section instead of aborting the grouping.
            try {
                LogUtils.showI(member.NickName + " - " + member.PYQuanPin + " - " + member.PYInitial);

                char c = member.PYQuanPin.toUpperCase().charAt(0);
                String key = Character.isLetter(c) ? String.valueOf(c) : "#";
                if (map.get(key) == null) {
                    map.put(key, new ArrayList<Member>());
                }
                map.get(key).add(member);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    boolean isFragmentShowing = false;

    @Override
    public void onTagChanged() {
        Log.d(TAG, "onTagChanged()");
        // IMainFragment hook called when this fragment's tab becomes current.
        isFragmentShowing = true;
    }

    @Override
    public void onFragmentHide() {
        isFragmentShowing = false;
    }

    /**
     * Each tab handler highlights its own tab, greys the other two, swaps in its map and
     * re-targets or hides the by-what row.
     */
    @Click(R.id.lltByCompany)
    void onLllByCompayClicked(View v) {
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByCompany.setTextColor(getResources().getColor(R.color.common_blue_normal));

        lltByUnit.setBackgroundColor(getResources().getColor(R.color.white));
        txtByUnit.setTextColor(getResources().getColor(R.color.gray_f30));

        lltByPerson.setBackgroundColor(getResources().getColor(R.color.white));
        txtByPerson.setTextColor(getResources().getColor(R.color.gray_f30));
        changeMap(COMPANY);

        lltByWhat.setVisibility(View.VISIBLE);
        txtByWhat.setText("按部门查看");
        rltByWhat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInput(false);
                ContactListByDepartmentActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();
            }

        });
        showSoftInput(false);
    }

    @Click(R.id.lltByUnit)
    void onLllByUnitClicked(View v) {
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.white));
        txtByCompany.setTextColor(getResources().getColor(R.color.gray_f30));

        lltByUnit.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByUnit.setTextColor(getResources().getColor(R.color.common_blue_normal));

        lltByPerson.setBackgroundColor(getResources().getColor(R.color.white));
        txtByPerson.setTextColor(getResources().getColor(R.color.gray_f30));
        changeMap(UNIT);

        lltByWhat.setVisibility(View.VISIBLE);
        // On the unit tab the by-what row opens browsing by unit instead of by department.
        txtByWhat.setText("单位分类");
        rltByWhat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInput(false);
                ContactListByUnitActivityV2_.intent(getActivity()).isSelectMode(isSelectMode).start();
            }

        });
        showSoftInput(false);
    }

    @Click(R.id.lltByPerson)
    void onLllByPersonClicked(View v) {
        lltByCompany.setBackgroundColor(getResources().getColor(R.color.white));
        txtByCompany.setTextColor(getResources().getColor(R.color.gray_f30));

        lltByUnit.setBackgroundColor(getResources().getColor(R.color.white));
        txtByUnit.setTextColor(getResources().getColor(R.color.gray_f30));

        lltByPerson.setBackgroundColor(getResources().getColor(R.color.common_blue_normal));
        txtByPerson.setTextColor(getResources().getColor(R.color.common_blue_normal));
        changeMap(PERSON);

        // The personal tab has no by-what row.
        lltByWhat.setVisibility(View.GONE);
        showSoftInput(false);
    }

    /**
     * Starts on the company map, the tab highlighted by default; the loaders and onResume re-apply
     * it so that a refresh keeps the visible tab.
     */
    private int current = COMPANY;

    /**
     * Records the map, swaps it into the adapter and side bar, and shows the no-data view when it
     * is empty. It then re-applies an active search so that the filter survives a reload, and
     * scrolls to the top. An unknown tag changes no data but still runs the remaining steps.
     */
    private void changeMap(int current) {
        this.current = current;
        switch (current) {
            case COMPANY:
                mContactSubListAdapter.changeData(companyMap);
                changeSideBarChars(companyMap);
                break;
            case UNIT:
                mContactSubListAdapter.changeData(unitMap);
                changeSideBarChars(unitMap);
                break;
            case PERSON:
                mContactSubListAdapter.changeData(personMap);
                changeSideBarChars(personMap);
                break;
            case DEPARTMENT:
                mContactSubListAdapter.changeData(departmentMap);
                changeSideBarChars(departmentMap);
                break;
            case UNIT_ID:
                mContactSubListAdapter.changeData(unitIdMap);
                changeSideBarChars(unitIdMap);
                break;

            default:
                break;
        }

        if (mContactSubListAdapter.getData().size() == 0) {
            rltNoData.setVisibility(View.VISIBLE);
        } else {
            rltNoData.setVisibility(View.GONE);
        }

        // searchContact with a non-empty keyword never calls back into changeMap, so this cannot
        // recurse.
        if (isNotNil(currentKeywords)) {
            searchContact(currentKeywords);
        }

        mPinnedHeaderListView.setSelection(0);
    }

    /**
     * Public entry for the host to reload, using the same branching as the initial load.
     */
    public void refreshContacts() {
        LogUtils.showI("MainActivityV2-onResume():刷新联系人列表");
        if (isNotNil(orgid)) {
            getDepartmentContacts();
        } else if (isNotNil(categoryId)) {
            getUnitContactsById();
        } else {
            getCompanyContacts();
            if (getActivity() instanceof MainActivityV2) {
                getUnitContacts();
                getPersonContacts();
            }
        }
    }

    /**
     * Every loader follows the same pattern: a before step on the UI thread, the blocking request
     * on a background thread, then an after step posted to the UI thread. Any exception leaves
     * response null, which the after step reports as a failure.
     */
    @Background(id = "getCompanyContacts")
    void getCompanyContacts() {
        LogUtils.showI("getCompanyContacts() - 获取公司同事");
        beforeGetCompanyContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getColleague");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetCompanyContacts(response);
    }

    @UiThread
    void beforeGetCompanyContacts() {
        swipeLayout.setRefreshing(true);
    }

    /**
     * Uses the reply codes shared by all after steps: Ret 0 means success, Ret 65533 is shown as a
     * session timeout and triggers re-login, and anything else shows the failure toast.
     */
    @UiThread
    void afterGetCompanyContacts(GetContactResponse response) {
        boolean isSelectActivity = getActivity() instanceof ContactSelectActivityV2;
        if (!isCanceledGetContact) {
            swipeLayout.setRefreshing(false);
            if (response == null) {
                showToast("获取公司同事失败");
            } else {
                if (response.BaseResponse.Ret == 0) {
                    companyMap.clear();
                    // The starred list goes in first so that its section leads. It is not passed
                    // through groupingByPinYin, so its members get no pinyin fields here, and
                    // search skips that section.
                    if (response.StarMemberCount > 0) {
                        companyMap.put("常用联系人", response.StarMemberList);
                    }
                    if (response.MemberCount > 0) {
                        // The full colleague list is handed to the RongIM user-info provider
                        // before groupingByPinYin sorts it in place.
                        YopRongIMService.getInstance().setRongIMUserInfoProvider(response.MemberList);
                        groupingByPinYin(response.MemberList, companyMap);
                    }
                    notifyDataSetChanged();
                    // Uses current rather than COMPANY so that a refresh keeps whichever tab the
                    // user is on.
                    changeMap(current);
                } else {
                    if (response.BaseResponse.Ret == 65533) {
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    } else {
                        showToast("获取公司同事失败");
                    }
                }
            }
        }

    }

    /**
     * Posts to the same endpoint as getUnitContactsById; only the categoryId in the request body
     * differs, and it is absent here at top level.
     */
    @Background(id = "getUnitContacts")
    void getUnitContacts() {
        LogUtils.showI("getUnitContacts() - 获取往来单位联系人");
        beforeGetUnitContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getContacts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetUnitContacts(response);
    }

    @UiThread
    void beforeGetUnitContacts() {
    }

    @UiThread
    void afterGetUnitContacts(GetContactResponse response) {
        if (!isCanceledGetContact) {
            if (response == null) {
                showToast("获取往来单位联系人失败");
            } else {
                if (response.BaseResponse.Ret == 0) {
                    unitMap.clear();
                    if (response.MemberCount > 0) {
                        groupingByPinYin(response.MemberList, unitMap);
                    }
                } else {
                    if (response.BaseResponse.Ret == 65533) {
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    } else {
                        showToast("获取往来单位联系人失败");
                    }
                }
            }
        }
    }

    @Background(id = "getPersonContacts")
    void getPersonContacts() {
        LogUtils.showI("getPersonContacts() - 获取个人联系人");
        beforeGetPersonContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getPersonal");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetPersonContacts(response);
    }

    @UiThread
    void beforeGetPersonContacts() {
    }

    @UiThread
    void afterGetPersonContacts(GetContactResponse response) {
        if (!isCanceledGetContact) {
            if (response == null) {
                showToast("获取个人联系人失败");
            } else {
                if (response.BaseResponse.Ret == 0) {
                    personMap.clear();
                    if (response.MemberCount > 0) {
                        groupingByPinYin(response.MemberList, personMap);
                    }
                } else {
                    if (response.BaseResponse.Ret == 65533) {
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    } else {
                        showToast("获取个人联系人失败");
                    }
                }
            }
        }
    }

    @Background(id = "getDepartmentContacts")
    void getDepartmentContacts() {
        LogUtils.showI("getDepartmentContacts() - 获取部门联系人");
        beforeGetDepartmentContacts();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getOrgUserList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetDepartmentContacts(response);
    }

    @UiThread
    void beforeGetDepartmentContacts() {
        swipeLayout.setRefreshing(true);
    }

    @UiThread
    void afterGetDepartmentContacts(GetContactResponse response) {
        if (!isCanceledGetContact) {
            swipeLayout.setRefreshing(false);
            if (response == null) {
                showToast("获取部门联系人失败");
            } else {
                if (response.BaseResponse.Ret == 0) {
                    departmentMap.clear();
                    if (response.MemberCount > 0) {
                        groupingByPinYin(response.MemberList, departmentMap);
                    }
                    notifyDataSetChanged();
                    // Switches current to DEPARTMENT, the only map a department fragment shows.
                    changeMap(DEPARTMENT);
                } else {
                    if (response.BaseResponse.Ret == 65533) {
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    } else {
                        showToast("获取部门联系人失败");
                    }
                }
            }
        }
    }

    @Background(id = "getUnitContactsById")
    void getUnitContactsById() {
        LogUtils.showI("getUnitContactsById() - 按单位获取联系人");
        beforeGetUnitContactsById();
        GetContactResponse response = null;
        try {
            response = getContactResponse(HostPath.getAppHost() + "/getContacts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetUnitContactsById(response);
    }

    @UiThread
    void beforeGetUnitContactsById() {
        swipeLayout.setRefreshing(true);
    }

    @UiThread
    void afterGetUnitContactsById(GetContactResponse response) {
        if (!isCanceledGetContact) {
            swipeLayout.setRefreshing(false);
            if (response == null) {
                showToast("按单位获取联系人失败");
            } else {
                if (response.BaseResponse.Ret == 0) {
                    unitIdMap.clear();
                    if (response.MemberCount > 0) {
                        groupingByPinYin(response.MemberList, unitIdMap);
                    }
                    notifyDataSetChanged();
                    // Switches current to UNIT_ID, the only map a unit fragment shows.
                    changeMap(UNIT_ID);
                } else {
                    if (response.BaseResponse.Ret == 65533) {
                        showToast("会话超时，请重新登录");
                        MyApplication.getInstance().onReLogin();
                    } else {
                        showToast("按单位获取联系人失败");
                    }
                }
            }
        }
    }

    /**
     * Builds the request body from the cached BaseRequest plus orgid and categoryId when set,
     * posts it as JSON to url, and parses the reply. Runs on the background thread; any failure is
     * logged and returns null.
     */
    private GetContactResponse getContactResponse(String url) {
        GetContactResponse response = null;
        try {
            BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
            GetOrgUserListRequest request = new GetOrgUserListRequest();
            request.BaseRequest = baseRequest;
            if (isNotNil(orgid)) {
                request.orgid = orgid;
            }
            if (isNotNil(categoryId)) {
                request.categoryId = categoryId;
            }
            String string = HttpPost.getInstance().getResponseString(url, Utils.writeValueAsString(request));
            LogUtils.showI(string);
            response = Utils.readValue(string, GetContactResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @ViewById
    LinearLayout lltSearch;

    @ViewById
    EditText edtSearch;

    @ViewById
    ImageView imgInputDel;

    @ViewById
    LinearLayout btnSearch;

    /**
     * Hiding uses the search box's window token, so it works only while edtSearch is attached.
     */
    public void showSoftInput(boolean isShow) {
        if (isShow) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_FORCED);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }
    }

    /**
     * Sizes the search box, wires search, clear and keyboard-state handling, and hides the
     * keyboard when the list scrolls.
     */
    private void initSerch() {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edtSearch.getLayoutParams();
        // The division happens before the multiplication. For example, with an integer width of
        // 1080, 1080 / 100 * 65 gives 650.
        int width = getScreenWidth() / 100 * 65;
        lp.width = width;
        edtSearch.setLayoutParams(lp);

        // Typing does not filter; a search runs only when this button is pressed.
        btnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyword = edtSearch.getText().toString().trim();
                searchContact(keyword);
            }
        });

        imgInputDel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which already calls searchContact("")
                // and restores the full map.
                edtSearch.setText("");
                if (isNotNil(currentKeywords)) {
                    searchContact("");
                }
                showEditCursor(true);
                showSoftInput(true);
            }

        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Non-empty text only reveals the clear icon; empty text also drops the filter.
                if (isNotNil(keyword)) {
                    imgInputDel.setVisibility(View.VISIBLE);
                } else {
                    imgInputDel.setVisibility(View.GONE);
                    searchContact(keyword);
                }
            }
        });

        SoftKeyboardStateHelper softKeyboardStateHelper = null;
        // Keyboard-state tracking needs the main activity's root layout, so it is set up only
        // there.
        if (getActivity() instanceof MainActivityV2) {
            softKeyboardStateHelper = new SoftKeyboardStateHelper(((MainActivityV2) getActivity())
                    .findViewById(R.id.lltMain));
        }

        if (softKeyboardStateHelper != null) {
            softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateListener() {

                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    showEditCursor(true);
                }

                // When the keyboard closes over an empty, visible search bar, the bar is toggled
                // away.
                @Override
                public void onSoftKeyboardClosed() {
                    showEditCursor(false);
                    if (lltSearch.isShown()) {
                        String keyword = edtSearch.getText().toString();
                        boolean isNotNil = isNotNil(keyword);
                        if (!isNotNil) {
                            swichSearch();
                        }
                    }
                }
            });
        }

        hideInputOnScroll = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll hides the keyboard; in the select activity the host hides its own.
                try {
                    if (getActivity() instanceof ContactSelectActivityV2) {
                        ((ContactSelectActivityV2) getActivity()).showSoftInput(false);
                    } else {
                        showSoftInput(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    /** Set by initSerch; the list holds only the swipe layout's scroll listener, which forwards to it. */
    private AbsListView.OnScrollListener hideInputOnScroll;

    /**
     * Null until the first search; a non-empty value marks an active filter that changeMap
     * re-applies.
     */
    private String currentKeywords = null;

    /**
     * Gathers members from a copy of the current map, skipping the starred section, and keeps
     * those whose NickName, PYInitial or PYQuanPin contains the keyword as a case-sensitive
     * substring. For example, "zs" matches PYInitial "zs". Matches go into one result section. If
     * the map has no members, the adapter is left as it was.
     */
    public void searchContact(String keyword) {
        currentKeywords = keyword;
        if (isNotNil(currentKeywords)) {
            List<Member> list = new ArrayList<Member>();
            Map<String, List<Member>> currentMap = getCurrentMap(current);
            Set<Entry<String, List<Member>>> entrySet = currentMap.entrySet();
            Iterator<Entry<String, List<Member>>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Entry<String, List<Member>> entry = iterator.next();
                if (!"常用联系人".equals(entry.getKey())) {
                    list.addAll(entry.getValue());
                }
            }
            if (list.size() > 0) {
                LinkedHashMap<String, List<Member>> searchResultMap = new LinkedHashMap<String, List<Member>>();
                searchResultMap.put("搜索结果", new ArrayList<Member>());
                String hitStr = currentKeywords;
                for (Member member : list) {
                    if (member.NickName.contains(hitStr) || member.PYInitial.contains(hitStr)
                            || member.PYQuanPin.contains(hitStr)) {
                        searchResultMap.get("搜索结果").add(member);
                    }
                }
                mContactSubListAdapter.changeData(searchResultMap);
                if (mContactSubListAdapter.getData().get("搜索结果").size() == 0) {
                    rltNoData.setVisibility(View.VISIBLE);
                } else {
                    rltNoData.setVisibility(View.GONE);
                }
            }
        } else {
            // An empty or null keyword restores the unfiltered current map.
            changeMap(current);
        }
    }

    /**
     * Returns a shallow copy, so building search results never alters the source maps; a tag
     * without a case gives an empty map.
     */
    private Map<String, List<Member>> getCurrentMap(int current) {
        Map<String, List<Member>> currentMap = new LinkedHashMap<String, List<Member>>();
        switch (current) {
            case COMPANY:
                currentMap.putAll(companyMap);
                break;
            case UNIT:
                currentMap.putAll(unitMap);
                break;
            case PERSON:
                currentMap.putAll(personMap);
                break;
            case DEPARTMENT:
                currentMap.putAll(departmentMap);
                break;
            case UNIT_ID:
                currentMap.putAll(unitIdMap);
                break;

            default:
                break;
        }
        return currentMap;
    }

    private void showEditCursor(boolean isShow) {
        // Shows or hides the search box's text cursor.
        edtSearch.setCursorVisible(isShow);
    }

    /**
     * Toggles the search bar. Hiding it clears the text, which through the text watcher restores
     * the unfiltered list.
     */
    public void swichSearch() {
        switch (lltSearch.getVisibility()) {
            case View.GONE:
                lltSearch.setVisibility(View.VISIBLE);
                edtSearch.requestFocus();
                showSoftInput(true);
                break;
            case View.VISIBLE:
                lltSearch.setVisibility(View.GONE);
                edtSearch.setText("");
                showSoftInput(false);
                break;
            default:
                break;
        }
    }

    /**
     * When scrolling up, the child of the scrolling view is checked to see whether it is at the top.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // True tells the swipe layout that the list can still scroll up, so it does not refresh
        // while the side bar is held or the list is away from its top.
        return isSidebarPressed || !isLsvTop;
    }

}
