/*
 * Searches community users by name through a paged server request and lists them with
 * pull-to-refresh and load-more. Earlier search terms are shown until the first request is made.
 * They are stored in items under the aCache key "community_history" and rewritten after each
 * search or clear. getMemberList hides the history panel, sends page, page_size and search, and
 * appends the parsed CommuityUser rows to mDrugUserList. bindDataToUIMember then creates the
 * result adapter once and only notifies it on later calls. mPageCount and mIsLoading are shared
 * between the search, history-tap, refresh and load-more paths, and a fresh search resets the page
 * to 1.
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
import com.branolix.poomc.bean.CommuityUser;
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
public class SearchFileMemberListActivity extends BaseActivity {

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
     * Saved search terms, newest first; the history adapter keeps a reference to this list, so it
     * is emptied and filled in place.
     */
    List<String> items;
    @ViewInject(R.id.history_layout)
    private View historyLayout;
    @ViewInject(R.id.history)
    private ListView hisListview;

    private CommonAdapter mAdapter;
    private CommonAdapter mHistoryAdapter;

    /**
     * Page size sent with every request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * One-based page counter; fresh searches and refresh set it to 1, and load-more increments it
     * before requesting.
     */
    private int mPageCount = 1;
    /**
     * Rows from all pages loaded so far; it is null until a response carries data, and it is
     * cleared in place because the result adapter shares it.
     */
    private List<CommuityUser> mDrugUserList = null;
    /**
     * True only between a load-more trigger and its response, so the callback knows to end the
     * footer's loading state.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView uses mRefreshContainer and hisListview.
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // Cached history cast without a check; a null result, when nothing is stored, becomes an
        // empty list in initHistoryData.
        items = (List<String>) aCache.getAsObject("community_history");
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
        // Built once over items; repeat calls only refresh the rows.
        if(mHistoryAdapter==null) {
            mHistoryAdapter = new CommonAdapter<String>(SearchFileMemberListActivity.this, items, R.layout.item_simple_text) {
                @Override
                public void convert(ViewHolder holder, final String item) {
                    holder.setText(R.id.text1, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a saved term discards the current rows and resets paging to
                            // 1 before searching that term.
                            if (mDrugUserList != null)
                                mDrugUserList.clear();
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            mPageCount = 1;
                            mEdtTxtSearch.setText(item);
                            // The tapped term is passed as the query, so it is sent even if the
                            // box is later edited; history is not changed.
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
        // Emptied in place so the shared adapter sees the change, then saved so the cleared
        // history persists.
        items.clear();
        aCache.put("community_history", (Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索按钮点击事件
     */
    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View v) {
        // Whitespace-only input counts as empty, so a prompt is shown and nothing is sent.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }
        if (mDrugUserList != null)
            mDrugUserList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        mPageCount = 1;

        if (items == null) {
            items = new ArrayList<String>();
        }
        // Inserted at the front without trimming or removing earlier copies, so the latest term
        // heads the list.
        items.add(0, mEdtTxtSearch.getText().toString());
        aCache.put("community_history", (Serializable) items);
        // Passing "" makes getMemberList take the trimmed search-box text as the query.
        getMemberList(1, "");
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageCount = 1;
                if (mDrugUserList != null)
                    mDrugUserList.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                // With the adapter gone, the next bind creates a new adapter and sets it on the
                // list view.
                mAdapter = null;
                getMemberList(mPageCount, "");
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                // For example, with pages 1 to 2 loaded, this asks for page 3 with the same search
                // text and appends its rows.
                mPageCount++;
                getMemberList(mPageCount, "");
            }
        });
    }

    private void getMemberList(int pageCount, String query) {
        // Requests always hide the history panel and show the result list.
        historyLayout.setVisibility(View.GONE);
        mLvSearchList.setVisibility(View.VISIBLE);

        String url = GlobalSet.APP_SERVER_URL + "app.member/getCommunityUsers";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", pageCount + "", false, "", ""));
        // An empty query falls back to the trimmed search box; any other query is sent unchanged.
        NetWorkParam param = new NetWorkParam(
                "search",
                query.equals("") ? mEdtTxtSearch.getText().toString().trim()
                        : query,
                false, "", "");
        params.add(param);

        Net.get(SearchFileMemberListActivity.this, url, params,
                new NetCallBack() {
                    @Override
                    public void excute(JSONObject result) {
                        // Turns off the pull spinner or the load-more footer, depending on which
                        // one started this request.
                        if (mRefreshContainer.isRefreshing()) {
                            mRefreshContainer.setRefreshing(false);
                        }

                        if (mIsLoading) {
                            mRefreshContainer.setLoading(false);
                            mIsLoading = false;
                        }
                        JSONObject data = result.optJSONObject("data");

                        JSONArray datas = data.optJSONArray("data");
                        // The early return leaves rows from earlier pages in place; a new search
                        // or refresh has already cleared them.
                        if (datas.length() == 0) {
                            CommonFuncUtil.getErrorToast(SearchFileMemberListActivity.this, "无数据");
                            return;
                        }

                        // Each array element is parsed from its JSON text into a CommuityUser with
                        // fastjson and appended after the rows already held.
                        if (mDrugUserList == null)
                            mDrugUserList = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            CommuityUser user = JSON.parseObject(datas.optString(i), CommuityUser.class);
                            mDrugUserList.add(user);
                        }
                        bindDataToUIMember(mDrugUserList);
                    }
                });

    }

    private void bindDataToUIMember(List<CommuityUser> resultList) {
        // The first response with data builds the adapter; later pages only grew the shared list,
        // so a notify redraws them.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<CommuityUser>(SearchFileMemberListActivity.this, resultList, R.layout.item_lv_common_work_list) {
                @Override
                public void convert(ViewHolder holder, final CommuityUser item) {
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    holder.setText(R.id.tvName, item.getDrug_name());
                    holder.setText(R.id.tvTime1, "开始时间："+item.getReal_start_time());
                    holder.setText(R.id.tvTime2, "结束时间："+item.getReal_end_time());

                    // The badge is hidden on every row of this list.
                    holder.getView(R.id.badgeNum).setVisibility(View.GONE);
                    // Only sex values 0 and 1 set the tvCommunity text; any other value leaves
                    // that view unchanged.
                    switch (item.getSex()){
                        case 0:
                            holder.setText(R.id.tvCommunity, "性别：女");
                            break;
                        case 1:
                            holder.setText(R.id.tvCommunity, "性别：男");
                            break;
                    }
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The upload screen gets the row's registration id as "id", the user
                            // id as "drug_id", and the name, avatar path and sex.
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getDrug_reg_id());
                            bundle.putInt("drug_id", item.getDrug_user_id());
                            bundle.putString("name", item.getDrug_name());
                            bundle.putString("avatar", item.getAvatar_url());
                            bundle.putInt("sex", item.getSex());

                            CommonFuncUtil.goNextActivityWithArgs(SearchFileMemberListActivity.this, UploadFilesActivity2.class, bundle,false);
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
