/*
 * Shows a paged list of sign-in records fetched from app.sign/getList with is_check set to 1, and
 * lets the user open each record or a search screen. The list, the page counter, the adapter and
 * the loading flag are shared by the refresh and load-more listeners, the network callback and
 * onResume. Pull-to-refresh resets to page 1, load-more asks for the next page, and each response
 * is appended to the same list. onResume clears the list and reloads page 1, and it also makes the
 * first request, since onCreate starts none.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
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
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_common_wrok_list)
public class SignConfirmListActivity extends BaseActivity {

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    /**
     * Built lazily by bindDataToUI around the current list; setting it to null makes the next
     * response build a new adapter.
     */
    private CommonAdapter mAdapter;
    public static final int REQUEST_CODE_SIGN = 0x201;

    private final int PAGE_SIZE = 15;
    /**
     * One-based page number sent as "page"; load-more raises it before requesting.
     */
    private int mPageCount = 1;
    /**
     * Holds every page loaded so far; null means the next response starts a new list.
     */
    private List<SignWorkListBean> mConfirmListBeanList = null;

    /**
     * Set only by load-more, so the callback knows it has to end the load-more indicator and not
     * the pull-refresh one.
     */
    private boolean mIsLoading = false;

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

        mTitleCommonWorklist.setText("签到管理");
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "signConfirmList");
                CommonFuncUtil.goNextActivityWithArgs(SignConfirmListActivity.this, SearchSignConfirmListActivity.class, bundle, false);
            }
        });
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and the adapter are dropped together, so the response builds a fresh
                // list and a new adapter bound to it. A kept adapter would still point at the old
                // list.
                mConfirmListBeanList = null;
                mPageCount = 1;
                mAdapter = null;
                getSignConfirmList(mPageCount);
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                // For example, after page 1 (15 items), the first load-more requests page 2 and
                // appends its items, giving up to 30 rows.
                mPageCount++;
                getSignConfirmList(mPageCount);
            }
        });
    }

    /**
     * The callback first stops whichever indicator is showing. It then parses each element of the
     * array under data.data with fastjson and appends it to the shared list, creating the list if
     * it is null.
     */
    private void getSignConfirmList(int pageNum) {
        String url = GlobalSet.APP_SERVER_URL + "app.sign/getList";
        List<NetWorkParam> params = new ArrayList<>();

        params.add(new NetWorkParam("is_check", "1", false, "", ""));
        params.add(new NetWorkParam("page_size", "" + PAGE_SIZE, false, "", ""));
        params.add(new NetWorkParam("page", "" + pageNum, false, "", ""));

        Net.get(SignConfirmListActivity.this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                JSONObject dataObject = result.optJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("data");
                if (mConfirmListBeanList == null) {
                    mConfirmListBeanList = new ArrayList<>();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    mConfirmListBeanList.add(JSON.parseObject(jsonArray.optString(i), SignWorkListBean.class));
                }
                bindDataToUI(mConfirmListBeanList);
            }
        });
    }

    /**
     * Toggles the empty view and then either creates the adapter or only notifies it. Notifying is
     * enough because pages are appended in place to the same list instance the adapter holds.
     */
    private void bindDataToUI(final List<SignWorkListBean> dataSource) {
        if (dataSource != null && dataSource.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignWorkListBean>(this, dataSource, R.layout.item_lv_exam) {
                @Override
                public void convert(ViewHolder holder, final SignWorkListBean item) {
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getDrugUser().getAvatar_url());
                    holder.setText(R.id.tvName, item.getDrugUser().getDrug_name());
                    holder.setText(R.id.tvTime1, "截止时间: " + item.getWork_time());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getId());
                            // Leaving the confirm screen brings this activity back through
                            // onResume, which reloads page 1.
                            CommonFuncUtil.goNextActivityWithArgsForResult(SignConfirmListActivity.this, SignConfirmActivity.class, bundle, REQUEST_CODE_SIGN);
                        }
                    });
                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared in place rather than set to null, so an existing adapter keeps the
        // same list and the page-1 response is appended into it.
        if (mConfirmListBeanList != null) {
            mConfirmListBeanList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        getSignConfirmList(mPageCount);
    }
}
