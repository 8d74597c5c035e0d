/*
 * Searches people by name with the request type "4" and lists the matches page by page; tapping
 * one opens InfoFreakResultActivity with its id. A new search, a refresh or a history tap sets the
 * page to 1, drops the adapter and swaps in an empty row list before getMemberList posts the
 * query. The reply's callback appends the parsed rows and calls bindDataToUIMember. Load-more
 * keeps the list and raises the page. Past search texts are kept in aCache under
 * "search-freak-history", drawn as chips by initHistory and recorded on every request.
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
 * 人员搜索结果列表
 */
@ContentView(R.layout.activity_search_info_dynamic)
public class SearchFreakListActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;
    @ViewInject(R.id.nodata)
    private View noData;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;
    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    @ViewInject(R.id.history)
    private ListView hisListview;

    @ViewInject(R.id.history_layout)
    private View hisView;


    @ViewInject(R.id.ivDelete)
    private ImageView delete;
    @ViewInject(R.id.flowLayout)
    private FlowLayout mFlowLayout;
    @ViewInject(R.id.history_layout)
    private View historyLayout;


    private CommonAdapter mHistoryAdapter;
    /**
     * A null value makes bindDataToUIMember build a new adapter over the current drugUserList;
     * otherwise bindDataToUIMember just notifies the adapter that already exists.
     */
    private CommonAdapter mAdapter;
    private final int PAGE_SIZE = 15;
    /**
     * One-based page sent as "page". Each reset sets it to 1 and each load-more adds one, so the
     * first load asks for page 2.
     */
    private int mPageCount = 1;
    /**
     * Each response appends to this list. The adapter built in bindDataToUIMember holds this same
     * list, so a new search replaces it rather than clearing it under the shown adapter.
     */
    private List<DrugUserBean> drugUserList = new ArrayList<>();
    /**
     * Raised only by load-more, so the reply ends the loading footer just for that case.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Injection has to come first because initView and the listeners use the injected views.
        initView();
        initRefreshListeners();
        mEdtTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(mEdtTxtSearch);
                    // Starting over means going back to page 1 and dropping the adapter so the
                    // next bind builds a new one. The list is replaced by an empty one before the
                    // response appends to it.
                    mPageCount = 1;
                    mAdapter = null;
                    drugUserList = new ArrayList<>();
                    getMemberList(mPageCount, "");
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 关闭输入法
     *
     * @param v
     */
    public void hideKeyboard(View v) {
        // Hides the soft keyboard of the window that holds v; every call here passes the search
        // box.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Starts page 1 of the box text, with a new list and a new adapter, like the keyboard action
     * and pull-to-refresh.
     */
    private void doSearch(View v) {
        hideKeyboard(mEdtTxtSearch);
        mPageCount = 1;
        mAdapter = null;
        drugUserList = new ArrayList<>();
        getMemberList(mPageCount, "");
    }

    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("搜索");
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // The cached value is cast to a list of strings; when nothing is stored it is null, and
        // initHistory then uses an empty list.
        items = (List<String>) aCache.getAsObject("search-freak-history");
        initHistory();
        //自动获取焦点并弹出输入法
        mEdtTxtSearch.setFocusable(true);
        mEdtTxtSearch.requestFocus();
        // The keyboard is shown 500 ms later from a Timer task instead of straight after
        // requestFocus.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEdtTxtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEdtTxtSearch, 0);
            }
        }, 500);
    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View view) {
        finish();
    }

    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View view) {
        // Whitespace-only input counts as empty: a toast is shown and no request is made.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        } else {
            doSearch(view);
        }
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing discards the rows shown and reloads page 1 into a new list and a new
                // adapter.
                mPageCount = 1;
                mAdapter = null;
                drugUserList = new ArrayList<>();
                getMemberList(mPageCount, "");
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Keeps the list and adapter, so the reply appends the next page under the current
                // rows.
                mIsLoading = true;
                mPageCount++;
                getMemberList(mPageCount, "");
            }
        });
    }

    /**
     * History entries shown as chips; getMemberList and the delete button update them, and each
     * user turns null into an empty list.
     */
    List<String> items;

    /**
     * Adds one chip per entry, in list order, to mFlowLayout. An empty list hides the history
     * panel; with entries, the panel's visibility is left unchanged.
     */
    private void initHistory() {
        if (items == null) {
            items = new ArrayList<String>();
        }
        if (items.size() == 0) {
            hisView.setVisibility(View.GONE);
        }
        // All chips share these params: 6 px left and right, 3 px above and below.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margin.leftMargin = 3 * 2;
        margin.rightMargin = 3 * 2;
        margin.topMargin = 3;
        margin.bottomMargin = 3;

        for (int i = 0; i < items.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText(items.get(i));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(getResources().getColor(R.color.GREY_H));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_search_history));
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The chip text goes into the box and is also passed as the keyword of a new
                    // page-1 search.
                    hideKeyboard(mEdtTxtSearch);
                    mEdtTxtSearch.setText(tv.getText().toString().trim());
                    mPageCount = 1;
                    mAdapter = null;
                    drugUserList = new ArrayList<>();
                    getMemberList(mPageCount, tv.getText().toString());
                }
            });
            mFlowLayout.addView(tv, margin);
        }
    }

    @OnClick(R.id.ivDelete)
    public void deleteHistory(View view) {
        // Stores the emptied list under the same key, then calls initHistory, which hides the
        // panel because there are zero entries.
        if (items == null) {
            items = new ArrayList<String>();
        }
        items.clear();
        aCache.put("search-freak-history", (Serializable) items);
        initHistory();
    }

    /**
     * 获取人口基础详细列表
     *
     * @param pageIndex
     * @param keyword 搜索关键字，为空时使用输入框内容
     */
    private void getMemberList(final int pageIndex, String keyword) {
        // Each request, page loads included, hides the history panel and passes the trimmed box
        // text to addWithoutDuplit, then saves the returned list.
        hisView.setVisibility(View.GONE);
        if (items == null) {
            items = new ArrayList<String>();
        }
        items = CommonFuncUtil.addWithoutDuplit(items, mEdtTxtSearch.getText().toString().trim());
        aCache.put("search-freak-history", (Serializable) items);
        // Values are sent as strings: "type" is "4", "size" is PAGE_SIZE (15), "limit" is "10",
        // and "community_id" is mApplication.getCommunityIds() as text.
        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getUserWarningInfo";
        List<NetWorkParam> list = new ArrayList<NetWorkParam>();
        list.add(new NetWorkParam("type", "4", false, "", ""));
        list.add(new NetWorkParam("size", "" + PAGE_SIZE, false, "", ""));
        list.add(new NetWorkParam("page", "" + pageIndex, false, "", ""));
        list.add(new NetWorkParam("limit", "10", false, "", ""));
        // The box text is used when the keyword is empty; in this class, only a history chip
        // supplies a non-empty keyword.
        list.add(new NetWorkParam("search", keyword.equals("") ? mEdtTxtSearch.getText().toString().trim() : keyword, false, "", ""));
        list.add(new NetWorkParam("community_id", "" + mApplication.getCommunityIds(), false, "", ""));
        // The list current at send time is captured. If a reset swaps in another list before the
        // reply arrives, the reply sees a different object and adds nothing.
        final List<DrugUserBean> rows = drugUserList;
        Net.post(SearchFreakListActivity.this, url, list, false, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // Both indicators are reset before the staleness check, so even a discarded reply
                // stops the spinner and the footer.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // A reply to a search that a newer one has replaced is dropped.
                if (rows != drugUserList) {
                    return;
                }
                // The rows come in an array "data" inside an object "data"; without either the page
                // adds none. Each element is parsed and appended after the rows already shown.
                JSONObject data = result.optJSONObject("data");
                JSONArray ja = data == null ? null : data.optJSONArray("data");
                if (drugUserList == null) {
                    drugUserList = new ArrayList<DrugUserBean>();
                }
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    DrugUserBean bean = JSON.parseObject(ja.optString(i), DrugUserBean.class);
                    drugUserList.add(bean);
                }
                bindDataToUIMember();
            }
        });


    }

    private void bindDataToUIMember() {
        // The empty view appears when the accepted reply leaves no rows, for example page 1
        // without a "data" array.
        if (drugUserList.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
        // The new adapter holds the same list the callback appends to, so later pages only need
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<DrugUserBean>(this, drugUserList, R.layout.item_search_dynamic) {

                @Override
                public void convert(ViewHolder holder, final DrugUserBean item) {
                    holder.setText(R.id.item_name, item.getDrug_name());
                    // This screen hides the age view of the shared row layout and fills the name,
                    // ID number, address and sex icon.
                    holder.getView(R.id.item_age).setVisibility(View.GONE);
                    holder.setText(R.id.item_idcard, "身份证：" + item.getId_code());
                    holder.setText(R.id.item_addr, "居住地：" + item.getLive_address());
                    // A sex value of 1 gives icon_nan; every other value gives icon_nv.
                    if (item.getSex() == 1) {
                        ((ImageView) holder.getView(R.id.item_sex)).setImageResource(R.drawable.icon_nan);
                    } else {
                        ((ImageView) holder.getView(R.id.item_sex)).setImageResource(R.drawable.icon_nv);
                    }
                    // A tap puts the row's id into a Bundle and opens InfoFreakResultActivity;
                    // this listener itself does not call finish.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getId());
                            CommonFuncUtil.goNextActivityWithArgs(SearchFreakListActivity.this, InfoFreakResultActivity.class, bundle, false);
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
