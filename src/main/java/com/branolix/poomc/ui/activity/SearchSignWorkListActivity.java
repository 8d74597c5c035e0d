/*
 * Searches sign-in work items by person name and shows paged results, with a saved list of past
 * search terms. A search, a history pick or a pull-to-refresh each clear the result list and
 * request page 1; load-more requests the next page. getSignWorkList sends the request and appends
 * each non-empty page to one shared list, which bindDataToUI wraps in an adapter. Search terms are
 * kept newest-first in the activity cache under "sign-history", and the history panel is hidden
 * once a request starts. Tapping a result opens SignWorkActivity for that item.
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
public class SearchSignWorkListActivity extends BaseActivity {
    public static final int REQUEST_CODE_SIGN = 0x301;
    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;
    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;
    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;
    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;

    /**
     * Sent as page_size on every request, together with the page number held in mPageCount.
     */
    private final int PAGE_SIZE = 15;
    /**
     * One-based page number. A new search, a history pick and a refresh reset it to 1; load-more
     * pre-increments it, so the first load-more asks for page 2.
     */
    private int mPageCount = 1;
    private CommonAdapter mAdapter;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    /**
     * Holds the rows of every page fetched so far, and stays null until the first non-empty
     * response. The results adapter wraps this same list, so an append followed by
     * notifyDataSetChanged shows the new rows.
     */
    private List<SignConfirmListBean> signWorkListBeanList = null;
    /**
     * Set when load-more fires and cleared in the response, so the callback knows to end the
     * loading state.
     */
    private boolean mIsLoading = false;
    private CommonAdapter mHistoryAdapter;
    @ViewInject(R.id.history)
    private ListView hisListview;
    @ViewInject(R.id.history_layout)
    private View historyLayout;
    /**
     * Past search terms, newest first, shared by reference with mHistoryAdapter and saved whole to
     * the cache.
     */
    List<String> items;
    @ViewInject(R.id.ivDelete)
    private ImageView delete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        // The cache holds nothing under this key before the first search; initHistoryData turns
        // that null into an empty list.
        items =(List<String>) aCache.getAsObject("sign-history");
        initHistoryData();
    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View view) {
        finish();
    }
    private void initHistoryData()
    {
        if(items == null)
            items = new ArrayList<>();
        if(mHistoryAdapter==null)
        {
            // The history adapter is built over items itself, so later changes to that list appear
            // after notifyDataSetChanged.
            mHistoryAdapter = new CommonAdapter<String>(this,items,R.layout.item_simple_text) {
                @Override
                public void convert(ViewHolder helper, final String item) {
                    helper.setText(R.id.text1,item);
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear the previous results first, because getSignWorkList appends each
                            // response to signWorkListBeanList.
                            if(signWorkListBeanList!=null) {
                                signWorkListBeanList.clear();
                                if(mAdapter!=null) mAdapter.notifyDataSetChanged();
                            }
                            // A picked history term starts a new search from page 1 and passes the
                            // term directly instead of reading the box; it is not added to the
                            // history again.
                            mPageCount = 1;
                            mEdtTxtSearch.setText(item);
                            getSignWorkList(1,item);


                        }
                    });
                }
            };
            hisListview.setAdapter(mHistoryAdapter);
        }
        else
            mHistoryAdapter.notifyDataSetChanged();
    }
    @OnClick(R.id.ivDelete)
    public void deleteHistory(View view)
    {
        if(items==null)
            items = new ArrayList<>();
        // The list is cleared in place rather than replaced because mHistoryAdapter holds this
        // same object; the empty list is then saved over the cached one.
        items.clear();
        aCache.put("sign-history",(Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();
    }



    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View view) {
        // Blank or whitespace-only input shows a toast asking for a name and sends no request.
        if(TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
            return;
        }
        if(signWorkListBeanList!=null) {
            signWorkListBeanList.clear();
            if(mAdapter!=null) mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        if(items==null)
            items= new ArrayList<>();
        // The term is stored untrimmed at index 0, so the newest term is first, and the whole list
        // is rewritten to the cache on each search.
        items.add(0,mEdtTxtSearch.getText().toString());
        aCache.put("sign-history",(Serializable) items);
        // An empty argument makes getSignWorkList read the trimmed box text.
        getSignWorkList(1,"");
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 1 on an emptied list, shown at once. Dropping
                // the adapter makes the next bind create a fresh one.
                mPageCount = 1;
                if (signWorkListBeanList != null) {
                    signWorkListBeanList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                }
                mAdapter = null;
                getSignWorkList(mPageCount,"");
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Set before the request so the response callback ends the loading footer.
                mIsLoading = true;
                // For example, after the first page mPageCount goes from 1 to 2 and page=2 is
                // requested; its rows are appended below page 1.
                getSignWorkList(++mPageCount,"");
            }
        });
    }



    private void getSignWorkList(int pageIndex,String search ) {
        // Any request switches the screen from the history panel to the results list.
        historyLayout.setVisibility(View.GONE);
        mLvSearchList.setVisibility(View.VISIBLE);
        String url = GlobalSet.APP_SERVER_URL + "app.sign/getList";

        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("page_size", "" + PAGE_SIZE, false, "", ""));
        // is_check is always sent as 0 from this screen.
        params.add(new NetWorkParam("is_check", "" + 0, false, "", ""));
        params.add(new NetWorkParam("page", pageIndex + "", false, "", ""));
        // An empty search text falls back to the content of the search box
        params.add(new NetWorkParam("search",search.equals("")?mEdtTxtSearch.getText().toString().trim():search,false,"",""));
        Net.get(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // Stops whichever indicator, pull-to-refresh or load-more, started this request.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }

                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // The result rows sit in the array at data.data of the response.
                JSONArray jsonArray = response.optJSONObject("data").optJSONArray("data");
                // An empty page shows an error toast and leaves the list and adapter as they were;
                // for example, a load-more past the last page keeps the rows already shown.
                if (jsonArray.length() == 0) {
                    CommonFuncUtil.getErrorToast(SearchSignWorkListActivity.this, "无数据");
                    return;
                }

                if (signWorkListBeanList == null)
                    signWorkListBeanList = new ArrayList<>();

                // Each element is read back as a JSON string and parsed by fastjson into a bean,
                // then appended after any earlier pages.
                for (int i = 0; i < jsonArray.length(); i++) {
                    signWorkListBeanList.add(JSON.parseObject(jsonArray.optString(i), SignConfirmListBean.class));
                }

                bindDataToUI(signWorkListBeanList);
            }
        });
    }

    private void bindDataToUI(List<SignConfirmListBean> list) {
        // A new adapter is made on the first bind and after a refresh has dropped the old one;
        // otherwise the existing adapter only refreshes its rows.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignConfirmListBean>(this, list, R.layout.item_lv_exam) {
                @Override
                public void convert(ViewHolder helper, final SignConfirmListBean item) {
                    // Image paths from the server are relative and get the image host prefix here.
                    helper.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getDrugUser().getAvatar_url());
                    helper.setText(R.id.tvName, item.getDrugUser().getDrug_name());
                    helper.setText(R.id.tvTime1, "截止时间: "+item.getWork_time());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // The work id is passed under "id", the key SignWorkActivity reads.
                            b.putInt("id", item.getId());
                            CommonFuncUtil.goNextActivityWithArgs(SearchSignWorkListActivity.this, SignWorkActivity.class, b, true);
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
