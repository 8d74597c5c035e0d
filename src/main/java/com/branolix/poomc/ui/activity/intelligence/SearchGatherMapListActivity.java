/*
 * Searches gathering-warning records on the server and shows them in a paged list with
 * pull-to-refresh, load-more, a start/end date range and tappable search-history tags. The search
 * box action, search button, history tags, refresh and date picker all follow one pattern: set the
 * page to 1, null the adapter, start a new result list, then call getMemberList. getMemberList
 * posts the query and appends the parsed beans to the list. bindDataToUIMember then builds one
 * adapter per search or notifies the existing one. Search history is kept in aCache under a fixed
 * key and rebuilt as tags in the flow layout.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.branolix.poomc.bean.GatherBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CustomDoubleDatePickerNoMinSec;
import com.branolix.poomc.widget.FlowLayout;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_search_info_gather)
public class SearchGatherMapListActivity extends BaseActivity {

    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;

    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;

    @ViewInject(R.id.btnSearch)
    private ImageView mBtnSearch;

    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;

    /**
     * Sent as the "size" parameter of every request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * The page number sent with each request. Load-more increments it before sending, and every
     * fresh search sets it back to 1.
     */
    private int mPageCount = 1;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;

    /**
     * Result rows for the current search. Its object identity also marks which search a reply
     * belongs to, because each fresh search replaces it with a new list.
     */
    private List<GatherBean> gatherBeanList = new ArrayList<GatherBean>();

    private CommonAdapter mAdapter;
    /**
     * Set only by load-more, so the callback stops the footer loading state only for load-more
     * requests.
     */
    private boolean mIsLoading = false;

    private CustomDoubleDatePickerNoMinSec customDatePicker;

    @ViewInject(R.id.tvStartTime)
    private TextView tvStime;
    @ViewInject(R.id.tvEndTime)
    private TextView tvEndTime;

    @ViewInject(R.id.flowLayout)
    private FlowLayout mFlowLayout;
    @ViewInject(R.id.btm)
    private View btnView;
    @ViewInject(R.id.history_layout)
    private View hisView;
    @ViewInject(R.id.nodata)
    private View noDataView;

    /**
     * Search history shown as tags and saved to aCache under "search-gather-history". It can be
     * null until initView or getMemberList assigns it.
     */
    List<String> items;
    @ViewInject(R.id.ivDelete)
    private ImageView delete;

    private Date mDateStart = null;
    private Date mDateEnd = null;
    private String warningInfo = "结束时间不能小于开始时间";

    /**
     * The start and end strings sent as start_time and end_time. initView sets them first, and
     * each date picker result replaces them.
     */
    private String sTime = "";
    private String eTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the @ViewInject fields, so it must run before the init calls below that
        // use those views.
        ViewUtils.inject(this);
        initDatePicker();
        initView();
        initRefreshListeners();
        // Each new search repeats this reset, with a new list as the shown adapter holds the old.
        // With the page set to 1, the adapter nulled and the list empty, the callback appends into
        // an empty list and builds a fresh adapter instead of adding to the old results.
        mPageCount = 1;
        mAdapter = null;
        gatherBeanList.clear();
        // The first request sends an empty "search" parameter when the box is empty, so the
        // opening list covers the whole default date range.
        getMemberList(mPageCount, "");
        mEdtTxtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action runs without the empty-text check that
                // onBtnSearchClick makes, so it can send an empty search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(mEdtTxtSearch);
                    mPageCount = 1;
                    mAdapter = null;
                    gatherBeanList = new ArrayList<>();
                    getMemberList(mPageCount, "");
                    return true;
                }

                return false;
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the current range, so it starts from the last chosen dates.
                customDatePicker.show(sTime, eTime);
            }
        });


    }

    public void hideKeyboard(View v) {
        // The keyboard is hidden through the window token of the given view, so the view must be
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 点击搜索按钮
     *
     * @param view
     */
    private void doSearch(View view) {
        hideKeyboard(mEdtTxtSearch);
        mPageCount = 1;
        mAdapter = null;
        gatherBeanList = new ArrayList<>();
        getMemberList(mPageCount, "");

    }


    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("搜索");
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        // Any history saved by earlier searches is loaded before the tags are built.
        items = (List<String>) aCache.getAsObject("search-gather-history");
        initHistory();

        // Both strings come from DateTimeUtil. They are shown in the two labels and also kept as
        // the range that every request sends.
        sTime = DateTimeUtil.getCurrentMonthFirstDay();
        eTime = DateTimeUtil.getDateEN3();

        tvStime.setText(sTime);
        tvEndTime.setText(eTime);
    }


    @OnClick(R.id.ivBack)
    public void onIvBack(View view) {
        finish();
    }

    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View view) {
        // A blank or whitespace-only box shows a toast and sends no request.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }

        doSearch(view);
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from page 1 with a new list. A reply still pending
                // for the old list is then dropped by the identity check in the callback.
                mPageCount = 1;
                mAdapter = null;
                gatherBeanList = new ArrayList<>();
                getMemberList(mPageCount, "");
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                // The pre-increment means the first load-more after page 1 asks for page 2, then
                // 3. No new list is made, so these rows are appended to the current search.
                getMemberList(++mPageCount, "");
            }
        });

    }


    private void initHistory() {
        // Makes sure the history list is non-null before it is read. An empty list hides the whole
        // history panel.
        if (items == null) {
            items = new ArrayList<>();

        }
        if (items.size() == 0) {
            hisView.setVisibility(View.GONE);
        }


        // 添加文本到FlowLayout
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

        // One shared params object gives every tag the same margins: 6 left and right, 3 top and
        // bottom.
        lp.leftMargin = 6;
        lp.rightMargin = 6;
        lp.topMargin = 3;
        lp.bottomMargin = 3;
        for (int k = 0; k < items.size(); k++) {
            TextView tv = new TextView(this);
            tv.setText(items.get(k));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(getResources().getColor(R.color.GREY_H));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_search_history));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(mEdtTxtSearch);

                    // A tapped tag fills the search box and also passes its own text as the search
                    // argument. The request and the history entry therefore both use that tag.
                    mEdtTxtSearch.setText(tv.getText().toString().trim());

                    mPageCount = 1;
                    mAdapter = null;
                    gatherBeanList = new ArrayList<>();
                    getMemberList(mPageCount, tv.getText().toString());

                }
            });


            mFlowLayout.addView(tv, lp);
        }

    }

    @OnClick(R.id.ivDelete)
    public void deleteHistory(View view) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // The list is cleared and the empty list is written back to the cache, so the history
        // stays cleared after a restart.
        items.clear();
        aCache.put("search-gather-history", (Serializable) items);


        // With an empty list, initHistory hides the history panel.
        initHistory();
    }


    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String endTime = sdf.format(new Date());


        mDateStart = DateTimeUtil.getCurrentMonthFirstDayDate();
        mDateEnd = DateTimeUtil.getDateENToDate();

        customDatePicker = new CustomDoubleDatePickerNoMinSec(this, new CustomDoubleDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker result carries the start and end values joined by a comma. Index 0
                // becomes the start and index 1 the end.
                String sTime = time.split(",")[0];
                tvStime.setText(sTime);
                SearchGatherMapListActivity.this.sTime = sTime;

                String eTime = time.split(",")[1];

                tvEndTime.setText(eTime);
                SearchGatherMapListActivity.this.eTime = eTime;

                // A new date range starts a fresh search, so the old rows are not mixed with rows
                // from the new range.
                mPageCount = 1;
                mAdapter = null;
                gatherBeanList = new ArrayList<>();
                getMemberList(mPageCount, "");
            }
        }, "1970-01-01", "2099-01-01");
        customDatePicker.showSpecificTime(false);
        // Scrolling does not wrap past the first or last value.
        customDatePicker.setIsLoop(false);// 不允许循环滚动
    }


    /**
     * Every call, including paging, pull-to-refresh and date changes, stores the trimmed search
     * box text in the history cache, and hides the history panel when that text is not empty, so
     * the opening list leaves it showing. An empty search argument means the search box text is
     * sent. A history tag passes its own text instead.
     */
    private void getMemberList(final int page, String search) {
        if (!TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            hisView.setVisibility(View.GONE);
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // The trimmed box text is added to the history on every call, including paging and
        // refresh, and the list is saved back to the cache at once.
        items = CommonFuncUtil.addWithoutDuplit(items, mEdtTxtSearch.getText().toString().trim());
        aCache.put("search-gather-history", (Serializable) items);

        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getGatherWarning";
        List<NetWorkParam> mPairs = new ArrayList<NetWorkParam>();
        // "size" carries PAGE_SIZE (15) and "limit" carries a fixed 10. Both are sent with every
        // request.
        mPairs.add(new NetWorkParam("size", PAGE_SIZE + "", false, "", ""));
        mPairs.add(new NetWorkParam("page", page + "", false, "", ""));
        mPairs.add(new NetWorkParam("limit", 10 + "", false, "", ""));

        // search must be non-null. Every caller passes either "" or a tag's text, and "" means the
        // box text is sent instead.
        mPairs.add(new NetWorkParam("search", search.equals("") ? mEdtTxtSearch.getText().toString().trim() : search, false, "", ""));

        mPairs.add(new NetWorkParam("start_time", sTime, false, "", ""));
        mPairs.add(new NetWorkParam("end_time", eTime, false, "", ""));

        mPairs.add(new NetWorkParam("community_id", mApplication.getCommunityIds() + "", false, "", ""));

        // Captures the list that belongs to this request. The callback compares it with the
        // current field to detect a newer search.
        final List<GatherBean> rows = gatherBeanList;
        Net.post(this, url, mPairs, false, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // The refresh and loading indicators are cleared before the stale check, so a
                // dropped reply still stops them.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // A reply to a search that a newer one has replaced is dropped.
                if (rows != gatherBeanList) {
                    return;
                }

                // 封装对象
                JSONObject content = result.optJSONObject("data");
                // A missing "data" object or array leaves the list unchanged. An empty first page
                // then still binds and shows the no-data view.
                JSONArray array = content == null ? null : content.optJSONArray("data");

                // Parsed beans are appended, never replaced. A new list for a new search is made by
                // the callers.
                if (gatherBeanList == null) {
                    gatherBeanList = new ArrayList<>();

                }
                for (int k = 0; array != null && k < array.length(); k++) {
                    GatherBean bean = JSON.parseObject(array.optString(k), GatherBean.class);
                    gatherBeanList.add(bean);
                }

                // The whole accumulated list is bound, not just the new page.
                bindDataToUIMember(gatherBeanList);
            }
        });
    }


    private void bindDataToUIMember(List<GatherBean> list) {
        // The no-data view shows when the list is null or empty and hides when it has at least one
        // row.
        if (list != null && list.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        // The adapter is built once per search, with the same list object that later pages append
        // to. After that, only a redraw is requested.
        if (mAdapter == null) {
            // 显示列表
            mAdapter = new CommonAdapter<GatherBean>(this, list, R.layout.item_search_gather) {

                @Override
                public void convert(ViewHolder holder, final GatherBean item) {
                    // Each row shows the gathering count, address and creation time.
                    holder.setText(R.id.number, "聚集人数：" + item.getNum() + "人");
                    holder.setText(R.id.addr, item.getAddress());
                    holder.setText(R.id.time, item.getCreate_time());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();

                            // Tapping a row opens InfoGatherActivity with the record id under the
                            // key "id".
                            bundle.putInt("id", item.getId());
                            CommonFuncUtil.goNextActivityWithArgs(SearchGatherMapListActivity.this, InfoGatherActivity.class, bundle, false);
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
