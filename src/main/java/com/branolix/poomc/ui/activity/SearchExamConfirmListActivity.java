/*
 * Lets the user search records by a person's name, showing the saved search history until a search
 * runs and then a paged result list. The search button, a history row, pull-to-refresh and
 * load-more all end in getExamConfirmList, which posts the page and query and appends the parsed
 * rows to signWorkListBeanList. bindDataToUI builds the result adapter over that same list once,
 * so later pages only need a notify. The list, mPageCount and mIsLoading are shared by these
 * paths: new searches and refreshes clear the list and restart at page 1, while load-more advances
 * the page. The history is kept in aCache under "exam-confirm-history", newest first.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.SignConfirmListBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_search_list)
public class SearchExamConfirmListActivity extends BaseActivity {
    
    /**
     * 搜索框
     */
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    
    /**
     * 返回按钮
     */
    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;
    
    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    
    @ViewInject(R.id.history)
    private ListView hisListview; 
    
    @ViewInject(R.id.ivDelete)
    private ImageView delete;
    
    @ViewInject(R.id.history_layout)
    private View historyLayout;
    
    /**
     * 搜索返回的数据列表
     */
    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;
    
    /**
     * 刷新
     */
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    
    /**
     * Result adapter; it stays null until the first non-empty response, and pull-to-refresh nulls
     * it so the next response installs a fresh one.
     */
    private CommonAdapter mAdapter;
    
    /**
     * Built over items itself, so changes to that list show once notifyDataSetChanged is called.
     */
    private CommonAdapter mHistoryAdapter;
    
    /**
     * Search history, newest first, loaded from and written back to aCache; repeated searches are
     * kept as separate entries because each search inserts at index 0 without checking.
     */
    List<String> items;
    
    /** 
     * 每页数量 
     */
    private final int PAGE_SIZE = 15;
    
    /**
     * 当前页数
     */
    private int mPageCount = 1;
    
    /**
     * 签到登录列表
     */
    private List<SignConfirmListBean> signWorkListBeanList = null;
    
    /**
     * 是否加载中
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void initView() {
    	super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // The cached object is cast unchecked; if it comes back null, initHistoryData replaces it
        // with an empty list.
        items = (List<String>) aCache.getAsObject("exam-confirm-history");
        initHistoryData();
    }
    
    @OnClick(R.id.ivBack)
    public void onIvBack(View view) {
    	finish();
    }
    
    private void initHistoryData() {
    	// Runs before the adapter is built so the adapter holds the same list that later searches
    	// and deleteHistory modify.
    	if (items == null) {
            items = new ArrayList<String>();
        }
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new CommonAdapter<String>(this, items, R.layout.item_simple_text) {

                @Override
                public void convert(ViewHolder holder, final String item) {
                    holder.setText(R.id.text1, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Tapping a history entry starts a new search for that text: old
                            // results are dropped and paging restarts at page 1.
                            if (signWorkListBeanList != null) {
                                signWorkListBeanList.clear();
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            }
                            mPageCount = 1;
                            mEdtTxtSearch.setText(item);
                            // The entry is passed as the query directly, so it is sent exactly as
                            // stored, including any spaces it was saved with.
                            getExamConfirmList(1, item);
                        }
                    });
                }
            };
            hisListview.setAdapter(mHistoryAdapter);
        } else {
        	mHistoryAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 删除搜索历史
     * @param view
     */
    @OnClick(R.id.ivDelete)
    public void deleteHistory(View view) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        // Clears in place instead of replacing the list because mHistoryAdapter holds this same
        // reference; caching the empty list keeps the history empty on the next launch.
        items.clear();
        aCache.put("exam-confirm-history", (Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();
    }
    
    /**
     * 搜索按钮
     * @param view
     */
    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View view) {
        // Blank or whitespace-only input stops here with a toast, so nothing is saved or
        // requested.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }
        if (signWorkListBeanList != null) {
            signWorkListBeanList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        if (items == null) {
            items = new ArrayList<String>();
        }
        // The untrimmed box text goes into history, while the request sends the trimmed text.
        items.add(0, mEdtTxtSearch.getText().toString());
        aCache.put("exam-confirm-history", (Serializable) items);
        // An empty search argument makes getExamConfirmList read the box text instead.
        getExamConfirmList(1, "");
    }
    
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh reloads page 1 for the current box text from scratch; nulling mAdapter
                // makes bindDataToUI create and set a new adapter over the cleared list.
                mPageCount = 1;
                if (signWorkListBeanList != null) {
                    signWorkListBeanList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
                mAdapter = null;
                getExamConfirmList(mPageCount, "");
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The flag tells the response callback to close the load-more indicator. The page
                // is pre-incremented, so after pages 1 and 2 the next load asks for page 3, and it
                // stays advanced even if that page returns no rows.
                mIsLoading = true;
                getExamConfirmList(++mPageCount, "");
            }
        });
    }
    
    private void getExamConfirmList(int page, String search) {
    	// Every request switches the screen from the history panel to the result list.
    	historyLayout.setVisibility(View.GONE);
		mLvSearchList.setVisibility(View.VISIBLE);
        String url = GlobalSet.APP_SERVER_URL + "app.member/getUrineWork";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("page_size", String.valueOf(PAGE_SIZE), false, "", ""));
        params.add(new NetWorkParam("page", String.valueOf(page) , false, "", ""));
        // Only history taps pass a non-empty value; the button, refresh and load-more paths rely
        // on the box text.
        params.add(new NetWorkParam("search", search.equals("") ? mEdtTxtSearch.getText().toString().trim(): search, false, "", ""));
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                // Both indicators are cleared before parsing, so they stop even when the response
                // has no rows.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // Rows come from the array nested at data.data; each element is turned back into
                // its string form and parsed by fastjson into a bean.
                JSONArray jarray = response.optJSONObject("data").optJSONArray("data");
                // An empty page shows a toast and leaves the list and adapter unchanged.
                if (jarray.length() == 0) {
                    //no data
                	CommonFuncUtil.getErrorToast(SearchExamConfirmListActivity.this, "无数据");
                } else {
                    if (signWorkListBeanList == null) {
                        signWorkListBeanList = new ArrayList<SignConfirmListBean>();
                    }
                    for (int index = 0; index < jarray.length(); index++) {
                        // Rows are appended, so page 2's results follow page 1's in the same list.
                        signWorkListBeanList.add(JSON.parseObject(jarray.optString(index), SignConfirmListBean.class));
                    }
                    bindDataToUI(signWorkListBeanList);
                }
            }
        });
    }
    
    private void bindDataToUI(List<SignConfirmListBean> listData) {
        // The first call wraps listData itself; later calls pass that same list, so a notify is
        // enough to show appended rows.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignConfirmListBean>(this, listData, R.layout.item_lv_exam) {

                @Override
                public void convert(ViewHolder holder, final SignConfirmListBean item) {
                    // The image URL is the server image base followed by the row's avatar path.
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    holder.setText(R.id.tvName, item.getDrug_name());
                    holder.setText(R.id.tvTime1, "截止时间: " + item.getWork_time());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // The clicked row's id is handed to ExamConfirmActivity under the key
                            // "id".
                            bundle.putInt("id", item.getId());
                            CommonFuncUtil.goNextActivityWithArgs(SearchExamConfirmListActivity.this, ExamConfirmActivity.class, bundle, true);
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
