/*
 * Lists people from Intelligence/getUserWarningInfo with type 5, limited to the start and end
 * times passed in the launching intent, and opens InfoPlaceResultActivity for a tapped row. A new
 * search from create, the keyboard action, the button, swipe refresh or a history chip resets
 * mPageCount, mAdapter and drugUserList before calling getMemberList; load-more only raises the
 * page. getMemberList stores the box text in the search-place-history cache entry, then posts the
 * query with the time range. Its callback appends rows to the current list unless a newer search
 * replaced that list, then bindDataToUIMember creates or refreshes the adapter. Rows show name,
 * age, ID number, address and a sex icon.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.DrugUserBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.FlowLayout;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 搜索
 */
@ContentView(R.layout.activity_search_info_dynamic)
public class SearchPlaceListActivity extends BaseActivity {
    /**
     * Search history panel. It is hidden when the saved history is empty and whenever a name is
     * searched.
     */
    @ViewInject(R.id.history_layout)
    private View hisView;
    @ViewInject(R.id.ivDelete)
    private ImageView delete;
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    // 刷新容器
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;
    @ViewInject(R.id.nodata)
    private View noData;

    @ViewInject(R.id.flowLayout)
    private FlowLayout mFlowLayout;//搜索历史

    /**
     * Sent as size on every request, next to a fixed limit of 10.
     */
    private final int PAGE_SIZE = 15;

    /**
     * Current page. It starts at 1 for each new search and grows by one per load-more, for example
     * 1, 2, 3.
     */
    private int mPageCount = 1;

    /**
     * mAdapter is set to null so the next response builds and attaches a new adapter instead of
     * only notifying the old one. A new search replaces drugUserList, which the shown adapter
     * still holds, rather than clearing it.
     */
    private CommonAdapter mAdapter, mHistoryAdapter;
    /**
     * Backing list of the adapter. The request callback checks it by identity to recognise replies
     * to an older search.
     */
    private List<DrugUserBean> drugUserList = new ArrayList<>();

    /**
     * Tells the request callback to hide the loading footer that load-more started.
     */
    private boolean mIsLoading = false;
    /**
     * History strings kept in sync with the search-place-history cache entry.
     */
    List<String> items;

    /**
     * Time range from the launching intent, sent as start_time and end_time on every request,
     * including refresh and load-more.
     */
    private String sTime="",eTime="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // getExtras is dereferenced directly, so the launching intent must carry an extras bundle.
        sTime = getIntent().getExtras().getString("start");
        eTime = getIntent().getExtras().getString("end");
        // initView and initRefreshListeners run before the first fetch. Clearing the list in place
        // is enough here because no adapter exists yet.
        initView();
        initRefreshListeners();

        // 初始化页码
        mPageCount = 1;
        // 初始化适配器
        mAdapter = null;
        // 清空人员列表
        drugUserList.clear();
        // 获取第一页数据
        getMemberList(mPageCount, "");

        // Unlike the search button, this action does not reject an empty box, so it can request
        // every row in the time range.
        mEdtTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(mEdtTxtSearch);
                    // 初始化页码
                    mPageCount = 1;
                    // 初始化适配器
                    mAdapter = null;
                    // 清空人员列表
                    drugUserList = new ArrayList<>();
                    // 获取第一页数据
                    getMemberList(mPageCount, "");
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Starting with a new list makes the callback of any earlier request fail its identity check,
     * so old rows are never mixed into the new results.
     */
    private void doSearch(View view) {
        hideKeyboard(mEdtTxtSearch);
        // 初始化页码
        mPageCount = 1;
        // 初始化适配器
        mAdapter = null;
        // 清空人员列表
        drugUserList = new ArrayList<>();
        // 获取第一页数据
        getMemberList(mPageCount, "");
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("搜索");
        // 设置刷新时动画的颜色
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        // The cached value is cast to a list of strings. initHistory turns a null value into an
        // empty list.
        items = (List<String>) aCache.getAsObject("search-place-history");
        initHistory();

        mEdtTxtSearch.setFocusable(true);
        mEdtTxtSearch.requestFocus();
        // The keyboard is requested 500 ms after focus on a Timer thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEdtTxtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEdtTxtSearch, 0);
            }
        }, 500);

    }

    /**
     * Builds one chip per stored search in mFlowLayout. An empty history hides the panel. Margins
     * are plain pixel values: 6 on the sides and 3 above and below.
     */
    private void initHistory() {
        if (items == null) {
            items = new ArrayList<String>();
        }
        if (items.size() == 0) {
            hisView.setVisibility(View.GONE);
        }
        MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 6;
        lp.rightMargin = 6;
        lp.topMargin = 3;
        lp.bottomMargin = 3;
        for (int i = 0; i < items.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(items.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(getResources().getColor(R.color.GREY_H));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_search_history));
            // A chip tap puts its trimmed text in the box and passes the untrimmed chip text as
            // the keyword. That keyword is what gets sent.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(mEdtTxtSearch);
                    mEdtTxtSearch.setText(tv.getText().toString().trim());
                    // 初始化页码
                    mPageCount = 1;
                    // 初始化适配器
                    mAdapter = null;
                    // 清空人员列表
                    drugUserList = new ArrayList<>();
                    // 获取第一页数据
                    getMemberList(mPageCount, tv.getText().toString());
                }
            });
            mFlowLayout.addView(tv, lp);
        }
    }

    /**
     * Clears the history, writes the empty list back to the cache, and hides the panel through
     * initHistory.
     */
    @OnClick(R.id.ivDelete)
    public void deleteHistory(View view) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        items.clear();
        aCache.put("search-place-history", (Serializable) items);
        initHistory();
    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View view) {
        finish();
    }

    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View view) {
        // A box that is empty after trimming shows a toast, and no request is made.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(SearchPlaceListActivity.this, "请输入搜索人姓名");
            return;
        }
        doSearch(view);

    }

    /**
     * 初始化刷新加载层
     */
    private void initRefreshListeners() {
        // 设置刷新的监听器
        mRefreshContainer
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    // A swipe restarts at page 1 with the box's current text and the same time
                    // range.
                    @Override
                    public void onRefresh() {
                        // 初始化页码
                        mPageCount = 1;
                        // 初始化适配器
                        mAdapter = null;
                        // 清空人员列表
                        drugUserList = new ArrayList<>();
                        // 获取第一页数据
                        getMemberList(mPageCount, "");
                    }
                });

        // 设置加载的监听器
        mRefreshContainer
                .setOnLoadListener(new RefreshLayout.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        // Only the page changes here. The list and adapter stay, so the new rows
                        // are appended below the old ones.
                        mIsLoading = true;
                        mPageCount = mPageCount + 1;
                        getMemberList(mPageCount, "");
                    }
                });
    }

    /**
     * 获取搜索的人员列表
     */
    private void getMemberList(int page, String keyword) {

        // Every fetch, including refresh and load-more, re-saves the current box text through
        // addWithoutDuplit before sending, and hides the history panel when that text is not
        // empty, so the opening list of all rows leaves it showing.
        if (!TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            hisView.setVisibility(View.GONE);
        }
        if (items == null) {
            items = new ArrayList<String>();
        }
        // The returned list becomes items and is saved, so the next launch shows it as chips.
        items = CommonFuncUtil.addWithoutDuplit(items, mEdtTxtSearch.getText().toString().trim());
        aCache.put("search-place-history", (Serializable) items);

        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getUserWarningInfo";

        List<NetWorkParam> params = new ArrayList<>();
        // Type 5 here against 6 in SearchOutListActivity; otherwise the endpoint and most
        // parameters match.
        params.add(new NetWorkParam("type", "5", false, "", ""));
        params.add(new NetWorkParam("size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        params.add(new NetWorkParam("limit", "10", false, "", ""));
        // A non-empty keyword, from a tapped history chip, is sent instead of the box text. Otherwise
        // the trimmed box text is sent.
        params.add(new NetWorkParam("search",
               (keyword.equals("") ? mEdtTxtSearch.getText().toString().trim() :keyword), false, "", ""));
        params.add(new NetWorkParam("start_time", sTime, false, "", ""));
        params.add(new NetWorkParam("end_time", eTime, false, "", ""));
        params.add(new NetWorkParam("community_id", "" + mApplication.getCommunityIds(), false, "", ""));
        // Records which list this request fills. A later new search swaps drugUserList, and the
        // callback compares against this reference.
        final List<DrugUserBean> rows = drugUserList;
        Net.post(SearchPlaceListActivity.this, url, params, false, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                // The spinner and loading footer are cleared before the staleness check, so even a
                // discarded reply stops them.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                // 如果处于加载状态，执行隐藏加载的提示
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // A reply to a search that a newer one has replaced is dropped.
                if (rows != drugUserList) {
                    return;
                }
                JSONObject object = jsonObject.optJSONObject("data");
                // A missing outer or inner data field adds no rows, but the list is still rebound.
                JSONArray array = object == null ? null : object.optJSONArray("data");
                if (drugUserList == null) {
                    drugUserList = new ArrayList<>();
                }
                // Rows are only appended here. Entry points that start a new search replace
                // drugUserList first.
                for (int i = 0; array != null && i < array.length(); i++) {
                    // fastjson maps each element, read as a string, to a DrugUserBean before it is
                    // appended.
                    DrugUserBean item = JSON.parseObject(array.optString(i), DrugUserBean.class);
                    drugUserList.add(item);
                }
                bindDataToUIMember();
            }
        });
    }

    /**
     * 绑定内容到数据容器控件
     */
    private void bindDataToUIMember() {

        // The no-data view shows only when the list is empty after the reply, for example on a
        // first page that returned no rows.
        if (drugUserList.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }

        // The adapter is rebuilt only after a new search nulled it. Load-more replies reuse it and
        // notify, since it already holds the grown list.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<DrugUserBean>(this, drugUserList,
                    R.layout.item_search_dynamic) {

                @Override
                public void convert(ViewHolder helper, final DrugUserBean item) {
                    helper.setText(R.id.item_name, item.getDrug_name());
                    helper.setText(R.id.item_age, item.getAge() + "岁");
                    helper.setText(R.id.item_idcard, "身份证：" + item.getId_code());
                    helper.setText(R.id.item_addr, "居住地：" + item.getLive_address());
                    // A sex value of 1 selects icon_nan, and every other value selects icon_nv.
                    if (item.getSex() == 1) {
                        ((ImageView) (helper.getView(R.id.item_sex))).setImageResource(R.drawable.icon_nan);
                    } else {
                        ((ImageView) (helper.getView(R.id.item_sex))).setImageResource(R.drawable.icon_nv);
                    }
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The row's id, not drug_user_id, is passed under the key id to
                            // InfoPlaceResultActivity.
                            bundle.putInt("id", item.getId());
                            CommonFuncUtil.goNextActivityWithArgs(SearchPlaceListActivity.this,
                                    InfoPlaceResultActivity.class, bundle, false);
                        }
                    });
                }
            };
            mLvSearchList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


}
