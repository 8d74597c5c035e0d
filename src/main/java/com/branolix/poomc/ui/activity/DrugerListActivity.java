/*
 * Lists members of one type in pages, with pull-to-refresh and load-more. onCreate reads the
 * "type" extra and requests page 1. Each response is appended to mDrugUserList and passed to
 * bindDataToUI. That method builds the adapter once and afterwards only notifies it. A refresh
 * clears the list, page counter and adapter together, so the next response starts a new list and
 * adapter. A load bumps the page counter and marks mIsLoading so the callback can stop the footer
 * indicator. Tapping a row opens DrugerInfoActivity for that member.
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
import com.branolix.poomc.bean.DrugUserSimpleBean;
import com.branolix.poomc.bean.NetWorkParam;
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
public class DrugerListActivity extends BaseActivity {
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.no_result)
    private View tvNoResult;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    private CommonAdapter mAdapter;
    /**
     * Sent as page_size with every request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * The page counter starts at 1. It is reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private int mPageCount = 1;
    private List<DrugUserSimpleBean> mDrugUserList = null;

    /**
     * Set by onLoad so the shared callback knows to end the load-more indicator, not the refresh
     * one.
     */
    private boolean mIsLoading = false;
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
        // type must be read before the first request because getMemberList sends it as a
        // parameter. The intent must carry extras.
        Bundle bundle = this.getIntent().getExtras();
        type = bundle.getString("type");
        getMemberList(mPageCount);

        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        this.mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        this.mTitleCommonWorklist.setText("人员管理");
    }

    private void initRefreshListeners() {
        this.mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // All three are cleared so the response callback creates a fresh list and
                // bindDataToUI builds a new adapter, instead of appending page 1 onto old rows.
                mDrugUserList = null;
                mPageCount = 1;
                mAdapter = null;
                getMemberList(mPageCount);
            }
        });

        this.mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The counter moves to the next page before the request. For example, after the
                // first page, a load asks for page 2.
                mIsLoading = true;
                mPageCount++;
                getMemberList(mPageCount);
            }
        });
    }

    //获取吸毒人员列表
    private void getMemberList(int pageCount) {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getDrugerByType";

        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", pageCount + "", false, "", ""));
        params.add(new NetWorkParam("type", type, false, "", ""));

        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                // 下拉刷新
                if (mRefreshContainer.isRefreshing()) {
                    // The same callback serves refresh, load-more, and the first load, so each
                    // indicator is stopped only if it is active.
                    mRefreshContainer.setRefreshing(false);
                }

                // 上拉加载
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // Rows are read from data.data in the response. A missing "data" object or array
                // makes these calls return null, and the loop then throws.
                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("data");
                // Null only before the first response or after a refresh. Otherwise new rows are
                // appended, so pages accumulate in order.
                if (mDrugUserList == null) {
                    mDrugUserList = new ArrayList<DrugUserSimpleBean>();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    DrugUserSimpleBean drugUser = JSON.parseObject(jsonArray.optString(i), DrugUserSimpleBean.class);
                    mDrugUserList.add(drugUser);
                }

                bindDataToUI(mDrugUserList);
            }

        });
    }

    private void bindDataToUI(final List<DrugUserSimpleBean> drugUserList) {
        // A null or empty list shows the no-result view.
        if (drugUserList != null && drugUserList.size() > 0) {
            this.tvNoResult.setVisibility(View.GONE);
        } else {
            this.tvNoResult.setVisibility(View.VISIBLE);
        }

        // The adapter is created around the list passed on the first call. Later pages are
        // appended to that same list object, then notifyDataSetChanged is called.
        if (this.mAdapter == null) {
            this.mAdapter = new CommonAdapter<DrugUserSimpleBean>(this, drugUserList, R.layout.item_lv_common_work_list) {
                @Override
                public void convert(ViewHolder helper, final DrugUserSimpleBean item) {
                    helper.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    helper.setText(R.id.tvName, item.getDrug_name());
                    helper.setText(R.id.tvTime1, item.getId_code());
                    helper.setText(R.id.tvTime2, item.getResidence_address());
                    helper.getView(R.id.badgeNum).setVisibility(View.GONE);
                    helper.getView(R.id.icon_right).setVisibility(View.GONE);
                    // Sex 0 shows female and 1 shows male. Any other value leaves tvCommunity
                    // untouched.
                    switch (item.getSex()) {
                        case 0:
                            helper.setText(R.id.tvCommunity, "性别：女");
                            break;
                        case 1:
                            helper.setText(R.id.tvCommunity, "性别：男");
                            break;
                    }

                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the id, name, station, and full avatar URL.
                            // DrugerInfoActivity reads the id, drug_name and avatar_url keys.
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getId());
                            bundle.putString("drug_name", item.getDrug_name());
                            bundle.putString("station", item.getResidence_station());
                            bundle.putString("avatar_url", GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                            CommonFuncUtil.goNextActivityWithArgs(DrugerListActivity.this, DrugerInfoActivity.class, bundle, false);
                        }
                    });
                }
            };

            this.mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            this.mAdapter.notifyDataSetChanged();
        }
    }
}
