/*
 * Searches sign records from app.sign/getList, always sending is_check=1, and keeps a list of
 * earlier search terms under its own cache key. A search press, a tap on a past term, a refresh or
 * a load-more each call getSignConfirmList, which hides the history and requests one page. The
 * parsed SignWorkListBean rows are appended to signWorkListBeanList, which the single result
 * adapter wraps. New searches and refreshes clear that list and restart at page 1, while load-more
 * asks for the next page.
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
import com.branolix.poomc.bean.SignWorkListBean;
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
public class SearchSignConfirmListActivity extends BaseActivity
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
     * Created on the first non-empty response and set to null by refresh, so that a fresh adapter
     * is then built.
     */
    private CommonAdapter mAdapter;
    private final int PAGE_SIZE = 15;
    /**
     * The 1-based page last requested; load-more pre-increments it.
     */
    private int mPageCount = 1;
    /**
     * Collects every page received since the last reset, and the adapter shows this same object.
     * It stays null until data first arrives.
     */
    private List<SignWorkListBean> signWorkListBeanList = null;
    /**
     * Set by the load-more listener and cleared in the response callback after the load indicator
     * stops.
     */
    private boolean mIsLoading = false;
    @ViewInject(R.id.history_layout)
    private View historyLayout;
    @ViewInject(R.id.history)
    private ListView hisListview;
    /**
     * Search terms, newest first, stored under the sign-confirm-history cache key and shown by
     * mHistoryAdapter.
     */
    List<String> items;
    public static final int SEARCH_REQUEST_CODE_SIGN = 514;
    private CommonAdapter mHistoryAdapter;
    @ViewInject(R.id.ivDelete)
    private ImageView delete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection must happen before initView uses the fields.
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView()
    {
        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        // Null if nothing has been stored yet; initHistoryData replaces it with an empty list.
        items = (List<String>) aCache.getAsObject("sign-confirm-history");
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
        // Only the first call builds the adapter; after that it is only notified.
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
                            if (signWorkListBeanList != null)
                            {
                                signWorkListBeanList.clear();
                                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            }
                            // Page 1 is set here as well as passed below, so a later load-more
                            // continues with page 2.
                            mPageCount = 1;
                            mEdtTxtSearch.setText(item);
                            getSignConfirmList(1,item);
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
        // Emptying the shared list in place lets the adapter show the change. Storing the empty
        // list keeps the history cleared for later visits.
        items.clear();
        aCache.put("sign-confirm-history", (Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View v)
    {
        // A blank or whitespace-only entry only brings up the name prompt and sends nothing.
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim()))
        {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }

        if (signWorkListBeanList != null)
        {
            signWorkListBeanList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;

        if (items == null)
        {
            items = new ArrayList<>();
        }
        // The raw field text is put at the front; the same term can appear more than once.
        items.add(0, mEdtTxtSearch.getText().toString());
        aCache.put("sign-confirm-history",(Serializable) items);
        // The empty text tells getSignConfirmList to take the trimmed field value.
        getSignConfirmList(1, "");
    }

    private void initRefreshListeners()
    {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Paging goes back to page 1. The emptied list is shown at once; dropping mAdapter
                // makes a new adapter get built and set.
                mPageCount = 1;
                if (signWorkListBeanList != null)
                {
                    signWorkListBeanList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
                mAdapter = null;
                getSignConfirmList(mPageCount, "");
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                mIsLoading = true;
                // The page is raised before the call, so the request after page 3 asks for page 4.
                getSignConfirmList(++mPageCount, "");
            }
        });
    }

    private void getSignConfirmList(int page, String text)
    {
        // Every request hides the history and shows the results list.
        historyLayout.setVisibility(View.GONE);
        mLvSearchList.setVisibility(View.VISIBLE);

        String url = GlobalSet.APP_SERVER_URL + "app.sign/getList";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("page_size", "" + PAGE_SIZE, false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        // is_check is fixed at 1 for every request from this screen.
        params.add(new NetWorkParam("is_check", "1", false, "", ""));
        // A non-empty text, as from a history tap, overrides the field; otherwise the trimmed
        // field value is sent.
        params.add(new NetWorkParam("search", text.equals("") ? mEdtTxtSearch.getText().toString().trim() : text, false, "", ""));
        Net.get(this, url, params, new NetCallBack()
        {
            @Override
            public void excute(JSONObject jsonObject)
            {
                // Indicators are stopped first, so an empty page still ends the spinner.
                if (mRefreshContainer.isRefreshing())
                {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading)
                {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                JSONArray data = jsonObject.optJSONObject("data").optJSONArray("data");
                // A page with no rows only shows the "no data" toast, and the rows already listed
                // stay.
                if (data.length() == 0)
                {
                    CommonFuncUtil.getErrorToast(SearchSignConfirmListActivity.this, "无数据");
                    return;
                }

                if (signWorkListBeanList == null)
                {
                    signWorkListBeanList = new ArrayList<>();
                }
                for (int i = 0; i < data.length(); i++)
                {
                    // Rows from data.data are parsed one by one with fastjson and added after
                    // earlier pages.
                    signWorkListBeanList.add(JSON.parseObject(data.optString(i), SignWorkListBean.class));
                }
                bindDataToUI(signWorkListBeanList);
            }
        });
    }

    private void bindDataToUI(final List<SignWorkListBean> list)
    {
        // The adapter is created once over the caller's list. Appending to that list and notifying
        // is what shows later pages.
        if (mAdapter == null)
        {
            mAdapter = new CommonAdapter<SignWorkListBean>(this, list, R.layout.item_lv_exam)
            {
                @Override
                public void convert(ViewHolder holder, final SignWorkListBean item)
                {
                    // The name and avatar come from each record's nested drug user object; the
                    // avatar path is prefixed with APP_IMAGE_URL.
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getDrugUser().getAvatar_url());
                    holder.setText(R.id.tvName, item.getDrugUser().getDrug_name());
                    // Shows a deadline label followed by work_time as the server returns it.
                    holder.setText(R.id.tvTime1, "截止时间: " + item.getWork_time());

                    // 绑定监听
                    holder.getConvertView().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Bundle bundle = new Bundle();
                            // Only the record id is passed to SignConfirmActivity.
                            bundle.putInt("id", item.getId());
                            CommonFuncUtil.goNextActivityWithArgs(SearchSignConfirmListActivity.this, SignConfirmActivity.class, bundle, true);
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
