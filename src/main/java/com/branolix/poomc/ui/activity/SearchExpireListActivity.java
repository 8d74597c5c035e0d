/*
 * Searches a server list of expiry records by name, shows the results in a pull-to-refresh list
 * with load-more paging, and shows earlier search terms until the first request is sent. The terms
 * are kept in items, which is read from aCache under "expire-his" at start-up and written back
 * after each search or clear. Every request goes through getMemberList. It hides the history
 * panel, sends page, page_size and search, appends the parsed rows to LostDrugerList, and hands
 * that list to bindDataToUIMember. The search, history-tap, refresh and load-more paths share
 * mPageCount and mIsLoading, and each fresh search resets the page to 1 before it requests.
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
import com.branolix.poomc.bean.LostDruger;
import com.branolix.poomc.bean.NetWorkParam;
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
public class SearchExpireListActivity extends BaseActivity {

    public static final int SEARCH_REQUEST_CODE_SIGN = 514;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;
    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;

    @ViewInject(R.id.ivDelete)
    private ImageView delete;
    /**
     * Search history, newest first; mHistoryAdapter holds this same list object, so it is changed
     * in place and never replaced once the adapter exists.
     */
    List<String> items;
    @ViewInject(R.id.history_layout)
    private View historyLayout;
    @ViewInject(R.id.history)
    private ListView hisListview;

    private CommonAdapter mAdapter;
    private CommonAdapter mHistoryAdapter;

    /**
     * Sent as page_size on every request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * One-based page number: search, history tap and refresh set it to 1, and each load-more adds
     * 1 before its request.
     */
    private int mPageCount = 1;
    /**
     * Rows gathered across pages; it stays null until the first non-empty response, and the result
     * adapter holds this list, so it is cleared in place.
     */
    private List<LostDruger> LostDrugerList = null;
    /**
     * Set by the load-more listener and read in the response callback to end the footer's loading
     * state.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, which uses the injected mRefreshContainer and
        // hisListview.
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // Unchecked cast of the cached object; it is null when nothing is cached yet, and
        // initHistoryData then swaps in an empty list.
        items = (List<String>) aCache.getAsObject("expire-his");
        initHistoryData();
    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View v) {
        finish();
    }

    private void initHistoryData() {
        if (items == null) {
            items = new ArrayList<String>();
        }
        // Only the first call builds the adapter; later calls just redraw it, so it stays bound to
        // the same items list.
        if(mHistoryAdapter==null) {
            mHistoryAdapter = new CommonAdapter<String>(SearchExpireListActivity.this, items, R.layout.item_simple_text) {
                @Override
                public void convert(ViewHolder holder, final String item) {
                    holder.setText(R.id.text1, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A history tap starts a fresh search: old rows are dropped, the page
                            // goes back to 1 and the tapped term is copied into the search box.
                            if (LostDrugerList != null)
                                LostDrugerList.clear();
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            mPageCount = 1;
                            mEdtTxtSearch.setText(item);
                            // The term is passed explicitly, so the request does not read the edit
                            // text; this path does not add the term to history again.
                            getMemberList(1, item);
                        }
                    });
                }
            };
            hisListview.setAdapter(mHistoryAdapter);
        }else{
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.ivDelete)
    public void deleteHistory(View view) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        // Cleared in place because mHistoryAdapter holds this list; storing the empty list keeps
        // the history empty the next time the screen opens.
        items.clear();
        aCache.put("expire-his", (Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索按钮点击事件
     */
    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View v) {
        // Blank or whitespace-only input shows a prompt and sends no request.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }
        if (LostDrugerList != null)
            LostDrugerList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        mPageCount = 1;

        if (items == null) {
            items = new ArrayList<String>();
        }
        // The untrimmed text goes in at index 0, so the newest term is listed first; a term that
        // is already present is added again.
        items.add(0, mEdtTxtSearch.getText().toString());
        aCache.put("expire-his", (Serializable) items);
        // An empty query tells getMemberList to read and trim the search box itself.
        getMemberList(1, "");
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageCount = 1;
                if (LostDrugerList != null)
                    LostDrugerList.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                // Dropping the adapter makes the next bindDataToUIMember build a new one and set
                // it on the list view.
                mAdapter = null;
                getMemberList(mPageCount, "");
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                // Fetches the next page. For example, after pages 1 and 2 this requests page 3,
                // and its rows are appended after the existing ones.
                mPageCount++;
                getMemberList(mPageCount, "");
            }
        });
    }

    private void getMemberList(int pageCount, String query) {
        // Any request switches the screen from the history panel to the result list.
        historyLayout.setVisibility(View.GONE);
        mLvSearchList.setVisibility(View.VISIBLE);

        String url = GlobalSet.APP_SERVER_URL + "app.sign/expireList";
        List<NetWorkParam> parasList = new ArrayList<>();
        parasList.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        parasList.add(new NetWorkParam("page", pageCount + "", false, "", ""));
        // An empty query means the search box's current text is used, so refresh and load-more
        // repeat that text; a history tap sends its term as given.
        NetWorkParam param = new NetWorkParam(
                "search",
                query.equals("") ? mEdtTxtSearch.getText().toString().trim()
                        : query,
                false, "", "");
        parasList.add(param);

        Net.get(SearchExpireListActivity.this, url, parasList,
                new NetCallBack() {
                    @Override
                    public void excute(JSONObject result) {
                        // Ends whichever indicator started this request: the pull spinner for a
                        // refresh, or the footer for load-more.
                        if (mRefreshContainer.isRefreshing()) {
                            mRefreshContainer.setRefreshing(false);
                        }

                        if (mIsLoading) {
                            mRefreshContainer.setLoading(false);
                            mIsLoading = false;
                        }
                        JSONObject data = result.optJSONObject("data");

                        JSONArray datas = data.optJSONArray("data");
                        // Returns before touching the list: rows of earlier pages stay, while a new
                        // search or a refresh has already emptied it.
                        if (datas.length() == 0) {
                            CommonFuncUtil.getErrorToast(SearchExpireListActivity.this, "无数据");
                            return;
                        }

                        // fastjson parses each array element's JSON text into a LostDruger, and
                        // the row is appended, so later pages extend earlier ones.
                        if (LostDrugerList == null)
                            LostDrugerList = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            LostDruger lostDruger = JSON.parseObject(datas.optString(i), LostDruger.class);
                            LostDrugerList.add(lostDruger);
                        }
                        bindDataToUIMember(LostDrugerList);
                    }
                });

    }

    private void bindDataToUIMember(List<LostDruger> resultList) {
        // The first non-empty response builds the adapter over resultList; after that the same
        // list has grown in place, so a notify is enough.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<LostDruger>(SearchExpireListActivity.this, resultList, R.layout.item_lv_exam) {
                @Override
                public void convert(ViewHolder holder, final LostDruger item) {
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    holder.setText(R.id.tvName, item.getDrug_name());
                    holder.setText(R.id.tvTime1, "人员状态: " + item.getDrug_user_status_text());

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The detail screen receives the row's eid, plus the value from
                            // getCommunity_drug_reg_id under the key "id".
                            Bundle bundle = new Bundle();
                            bundle.putInt("eid", item.getEid());
                            bundle.putInt("id", item.getCommunity_drug_reg_id());
                            CommonFuncUtil.goNextActivityWithArgs(SearchExpireListActivity.this, ExpireInfoActivity.class, bundle,false);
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
