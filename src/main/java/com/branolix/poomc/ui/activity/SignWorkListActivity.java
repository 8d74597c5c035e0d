/*
 * Shows a paged list of sign records fetched from the server with is_check fixed to "0", with
 * pull-to-refresh and load-more. Each response appends its rows to mWorkListBeanList, and the
 * adapter holds that same list, so a later page only needs notifyDataSetChanged. A refresh clears
 * the list, the page counter and the adapter so the next response rebuilds all three. onResume
 * also reloads from page 1, and it runs after onCreate too, so it supplies the first load. Tapping
 * a row opens SignWorkActivity with that record's id.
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
import com.branolix.poomc.bean.SignConfirmListBean;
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
public class SignWorkListActivity extends BaseActivity {
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.no_result)
    private View tvNoResult;

    /**
     * Sent as page_size on every request, first page and later pages alike.
     */
    private final int PAGE_SIZE = 15;
    public static final int REQUEST_CODE_SIGN = 0X301;
    public static final int SEARCH = 0X302;
    /**
     * One-based number of the last page requested. Load-more increments it before the request, so
     * the first load-more after the initial load asks for page 2.
     */
    private int mPageCount = 1;
    /**
     * Rows gathered across all pages loaded so far, or null when nothing has arrived since the
     * last refresh. The adapter keeps a reference to this exact list instance.
     */
    private List<SignConfirmListBean> mWorkListBeanList = null;
    /**
     * Set only by load-more, so the response knows to close the loading footer. The refresh
     * spinner is checked separately through isRefreshing.
     */
    private boolean mIsLoading = false;
    private CommonAdapter mAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("签到列表");
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "signWorkList");
                CommonFuncUtil.goNextActivityWithArgs(SignWorkListActivity.this, SearchSignWorkListActivity.class, bundle, false);
            }
        });
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The list and the adapter are both nulled so the response builds a new list and a
                // new adapter bound to it. If only the list were nulled, the old adapter would
                // keep showing the old list.
                mWorkListBeanList = null;
                mPageCount = 1;
                mAdapter = null;
                getSignWorkList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override public void onLoad() {
                mIsLoading = true;
                // The counter is pre-incremented, so the request carries the next page number.
                getSignWorkList(++mPageCount);
            }
        });
    }

    /**
     * 获取签到列表
     * 
     * @param page
     */
    private void getSignWorkList(int page) {
        String url = GlobalSet.APP_SERVER_URL + "app.sign/getList";
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("is_check", "0", false, "", ""));
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));

        Net.get(this, url, params, new NetCallBack() {
            @Override public void excute(JSONObject result) {
                // Both indicators are stopped before parsing, so they also end when the page comes
                // back empty.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // Rows come from the array nested at data.data, and each element is parsed by
                // fastjson into a SignConfirmListBean.
                JSONArray data = result.optJSONObject("data").optJSONArray("data");
                // The list is recreated only after a refresh has nulled it. Otherwise this page's
                // rows are appended after the earlier pages.
                if (mWorkListBeanList == null) {
                    mWorkListBeanList = new ArrayList<SignConfirmListBean>();
                }
                for (int i = 0; i < data.length(); i++) {
                    mWorkListBeanList.add(JSON.parseObject(data.optString(i), SignConfirmListBean.class));
                }
                bindDataToUI(mWorkListBeanList);
            }
        });
    }

    private void bindDataToUI(final List<SignConfirmListBean> data) {
        if (data != null && data.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        // The adapter is built once per list instance and bound to the ListView. Later calls only
        // notify it, because it reads the same list that was just appended to.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignConfirmListBean>(this, data, R.layout.item_lv_exam) {
                @Override public void convert(ViewHolder helper, final SignConfirmListBean item) {
                    // The avatar URL is the relative path prefixed with APP_IMAGE_URL.
                    helper.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getDrugUser().getAvatar_url());
                    helper.setText(R.id.tvName, item.getDrugUser().getDrug_name());
                    helper.setText(R.id.tvTime1, "截止时间: " + item.getWork_time());

                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getId());
                            // This class defines no onActivityResult, so the list shows fresh data
                            // after returning only because onResume reloads it.
                            CommonFuncUtil.goNextActivityWithArgsForResult(SignWorkListActivity.this, SignWorkActivity.class, bundle, REQUEST_CODE_SIGN);
                        }
                    });
                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The list is cleared in place rather than nulled, so the existing adapter keeps its
        // reference. Page 1 is then fetched and appended into the same list.
        if (mWorkListBeanList != null) {
            mWorkListBeanList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        getSignWorkList(1);
    }
}
