/*
 * Lets the user search, by name, the users returned by the app.member/getNonCommunityUsers
 * endpoint, and keeps a list of earlier search terms. On start the cached terms are shown. A
 * search button press, a tap on a past term, a pull-down refresh or a load-more gesture all go
 * through getMemberList, which hides the history, requests one page and appends the parsed
 * CommuityUser rows to mDrugUserList. bindDataToUIMember builds the list adapter once over that
 * shared list and afterwards only notifies it. Every new search or refresh clears the list and
 * resets mPageCount to 1; load-more raises it by one.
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
public class SearchNoCommunityListActivity extends BaseActivity
{
    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    /**
     * Built lazily by bindDataToUIMember and set to null on refresh, so the next response builds
     * and sets a fresh one.
     */
    private CommonAdapter mAdapter;
    /**
     * Sent as page_size with every request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * The 1-based page last requested. It is reset to 1 by each new search or refresh and
     * pre-incremented by load-more.
     */
    private int mPageCount = 1;
    /**
     * Holds every page received since the last reset. It stays null until the first non-empty
     * response, and the adapter wraps this same object, so clearing it also empties the view.
     */
    private List<CommuityUser> mDrugUserList = null;
    /**
     * Set only by the load-more listener, so that the response callback knows to stop the load
     * indicator; the callback then clears it.
     */
    private boolean mIsLoading = false;
    @ViewInject(R.id.history_layout)
    private View historyLayout;
    @ViewInject(R.id.history)
    private ListView hisListview;
    /**
     * Past search terms, newest first. The same object backs mHistoryAdapter and is written to the
     * cache under no_community_history.
     */
    List<String> items;
    private CommonAdapter mHistoryAdapter;
    @ViewInject(R.id.ivDelete)
    private ImageView delete;

    /**
     * Views must be injected before initView touches them, and the refresh listeners are attached
     * after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView()
    {
        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        // This is null when nothing has been cached yet; initHistoryData then puts an empty list
        // in its place.
        items = (List<String>) aCache.getAsObject("no_community_history");
        initHistoryData();
    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View v)
    {
        finish();
    }

    private void initHistoryData()
    {

        if (items == null)
        {
            items = new ArrayList<>();
        }
        // The adapter is created once over items; later calls only refresh it.
        if (mHistoryAdapter == null)
        {
            mHistoryAdapter = new CommonAdapter<String>(this, items, R.layout.item_simple_text) {
                @Override
                public void convert(ViewHolder holder, final String item) {
                    holder.setText(R.id.text1, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Clearing the shared list (and telling the list view) starts a new
                            // search from page 1 instead of appending to earlier results.
                            if (mDrugUserList != null)
                            {
                                mDrugUserList.clear();
                                if (mAdapter != null)
                                {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            mEdtTxtSearch.setText(item);
                            mPageCount = 1;
                            // The term is passed straight in, so getMemberList sends it instead of
                            // reading the search field.
                            getMemberList(mPageCount,item);
                        }
                    });
                }
            };
            hisListview.setAdapter(mHistoryAdapter);
        }
        else
        {
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.ivDelete)
    public void deleteHistory(View v)
    {
        if (items == null)
        {
            items = new ArrayList<>();
        }
        // The list is cleared in place rather than replaced, so mHistoryAdapter still points at it
        // and the notify below empties the view. Caching the empty list keeps the history cleared
        // when the screen is opened again.
        items.clear();
        aCache.put("no_community_history", (Serializable) items);
        // Relies on initView having created mHistoryAdapter during onCreate.
        mHistoryAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View v)
    {
        // Blank or whitespace-only input only shows a prompt asking for the person's name, and
        // nothing is sent.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim()))
        {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }

        if (mDrugUserList != null)
        {
            mDrugUserList.clear();
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }

        if (items == null)
        {
            items = new ArrayList<>();
        }
        // The untrimmed text goes to the front, so the history lists newest first; a repeated term
        // is added again each time.
        items.add(0, mEdtTxtSearch.getText().toString());
        aCache.put("no_community_history",(Serializable) items);
        mPageCount = 1;
        // An empty text makes getMemberList read the trimmed search field itself.
        getMemberList(mPageCount, "");
    }

    private void initRefreshListeners()
    {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                mPageCount = 1;
                if (mDrugUserList != null)
                {
                    mDrugUserList.clear();
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // With the adapter dropped, bindDataToUIMember creates and sets a new one on the
                // next response, still over the same mDrugUserList.
                mAdapter = null;
                getMemberList(mPageCount, "");
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                mIsLoading = true;
                // Pre-increment: after page 1 the first load-more requests page 2 and leaves
                // mPageCount at 2.
                getMemberList(++mPageCount, "");
            }
        });
    }

    private void getMemberList(int page, String text)
    {
        // Any request switches the screen from the history panel to the results list.
        historyLayout.setVisibility(View.GONE);
        mLvSearchList.setVisibility(View.VISIBLE);

        String url = GlobalSet.APP_SERVER_URL + "app.member/getNonCommunityUsers";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("page_size", "" + PAGE_SIZE, false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        // An empty text falls back to the trimmed field. For example, a history tap on "Wang"
        // sends search=Wang whatever the field holds.
        params.add(new NetWorkParam("search", text.equals("") ? mEdtTxtSearch.getText().toString().trim() : text, false, "", ""));
        Net.get(this, url, params, new NetCallBack()
        {
            @Override
            public void excute(JSONObject jsonObject)
            {
                // Both indicators are stopped before the data is examined, so they end even when
                // the page is empty.
                if (mRefreshContainer.isRefreshing())
                {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading)
                {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // The result rows sit under data.data in the response.
                JSONArray data = jsonObject.optJSONObject("data").optJSONArray("data");
                // An empty page shows a "no data" toast and binds nothing, so rows from earlier
                // pages stay as they are.
                if (data.length() == 0)
                {
                    CommonFuncUtil.getErrorToast(SearchNoCommunityListActivity.this, "无数据");
                    return;
                }

                if (mDrugUserList == null)
                {
                    mDrugUserList = new ArrayList<>();
                }
                for (int i = 0; i < data.length(); i++)
                {
                    // Each element is parsed from its JSON text into a CommuityUser with fastjson
                    // and appended after the rows of earlier pages.
                    CommuityUser bean = JSON.parseObject(data.optString(i), CommuityUser.class);
                    mDrugUserList.add(bean);
                }
                bindDataToUIMember(mDrugUserList);
            }
        });
    }

    private void bindDataToUIMember(final List<CommuityUser> list)
    {
        // The first call builds the adapter over the caller's list. Later calls only notify, which
        // is enough because new rows are appended to that same list.
        if (mAdapter == null)
        {
            mAdapter = new CommonAdapter<CommuityUser>(this, list, R.layout.item_lv_common_work_list_nocommunity)
            {
                @Override
                public void convert(ViewHolder holder, final CommuityUser item)
                {
                    // The avatar path is joined onto APP_IMAGE_URL to form the image address.
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    holder.setText(R.id.tvName, item.getDrug_name());
                    holder.getView(R.id.badgeNum).setVisibility(View.GONE);
                    // A sex of 1 shows male and 0 shows female; any other value sets no text on
                    // this call.
                    switch (item.getSex())
                    {
                        case 1:
                            holder.setText(R.id.tvCommunity, "性别：男");
                            break;
                        case 0:
                            holder.setText(R.id.tvCommunity, "性别：女");
                            break;
                    }
                    // Risk level 0 reads not assessed, 1 high, 2 medium and 3 low; other values
                    // set no text.
                    switch (item.getDrug_user_level())
                    {
                        case 0:
                            holder.setText(R.id.tvTime1, "风险等级：未评估" );
                            break;
                        case 1:
                            holder.setText(R.id.tvTime1, "风险等级：高");
                            break;
                        case 2:
                            holder.setText(R.id.tvTime1, "风险等级：中");
                            break;
                        case 3:
                            holder.setText(R.id.tvTime1, "风险等级：低");
                            break;
                    }

                    // 绑定监听
                    holder.getConvertView().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The detail screen gets the user id, the name and the full avatar
                            // URL.
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getDrug_user_id());
                            bundle.putString("drug_name", item.getDrug_name());
                            bundle.putString("avatar_url",  GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                            CommonFuncUtil.goNextActivityWithArgs(SearchNoCommunityListActivity.this, DrugerInfoActivity.class, bundle, false);
                        }
                    });
                }
            };
            mLvSearchList.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }
}
