/*
 * Shows a paged, pull-to-refresh list of users not in a community, fetched by POST from
 * app.member/getNonCommunityUsers. After view injection, onCreate requests page 1 and then
 * installs the refresh and load-more listeners. Each of these ends in getMemberList, whose reply
 * is appended to mDrugUserList and handed to bindDataToUI. That list and mAdapter are the shared
 * state. Load-more keeps both and only notifies, while a refresh nulls both so the next reply
 * creates a new list and a new adapter.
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
import com.branolix.poomc.bean.CommuityUser;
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
public class MemberListNoCommunityActivity extends BaseActivity {
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    /**
     * Raw type. It is null until the first reply, and again after a refresh, then built by
     * bindDataToUI.
     */
    private CommonAdapter mAdapter;
    /**
     * Sent as page_size on every request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Page last asked for, starting at 1. It is raised before each load-more request.
     */
    private int mPageCount = 1;
    /**
     * Holds all rows loaded so far. The reply creates it when it is null, which happens at start
     * and after a refresh.
     */
    private List<CommuityUser> mDrugUserList = null;
    /**
     * True only while a load-more request is pending, so its reply can end the footer loading
     * state.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first because initView and the listeners use the injected views.
        ViewUtils.inject(this);
        initView();

        getMemberList(mPageCount);
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("人员管理");
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button opens SearchNoCommunityListActivity without arguments.
                CommonFuncUtil.goNextActivityWithNoArgs(MemberListNoCommunityActivity.this, SearchNoCommunityListActivity.class, false);
            }
        });
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nulling list and adapter makes the next reply start a fresh list and attach a
                // new adapter. Until then the old rows remain visible.
                mDrugUserList = null;
                mPageCount = 1;
                mAdapter = null;
                getMemberList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Raised before the call so the reply knows to clear the footer spinner.
                mIsLoading = true;
                // ++ runs before the call, so page 1 becomes 2 and page 2 is fetched.
                getMemberList(++mPageCount);
            }
        });
    }

    /**
     * Sends page_size and page, for example page_size=15 and page=2 on the first load-more, then
     * appends the returned rows and rebinds.
     */
    private void getMemberList(final int page) {
        String uri = GlobalSet.APP_SERVER_URL + "app.member/getNonCommunityUsers";
        List<NetWorkParam> params = new ArrayList<>();
        NetWorkParam param = new NetWorkParam("page_size", String.valueOf(PAGE_SIZE), false, "", "");
        params.add(param);
        param = new NetWorkParam("page", String.valueOf(page), false, "", "");
        params.add(param);

        Net.post(this, uri, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // Whichever indicator started the request, both are turned off before the rows are
                // handled.
                if (mRefreshContainer.isRefreshing())
                    mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // The rows are read from the array nested at data.data.
                JSONObject data = response.optJSONObject("data");
                JSONArray array = data.optJSONArray("data");
                // After start or refresh this starts an empty list. Otherwise the new page goes
                // after the rows already held.
                if (mDrugUserList == null)
                    mDrugUserList = new ArrayList<CommuityUser>();
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is read as JSON text and mapped to a CommuityUser by
                    // fastjson.
                    CommuityUser drugUser = JSON.parseObject(array.optString(i),CommuityUser.class);
                    mDrugUserList.add(drugUser);
                }
                bindDataToUI(mDrugUserList);
            }
        });
    }

    /**
     * Shows the empty view when there are no rows, then builds the adapter once or notifies the
     * existing one. Notifying works because it shares the list object that the callback appends
     * to.
     */
    private void bindDataToUI(List<CommuityUser> array) {
        if (array != null && array.size() > 0)
            tvNoResult.setVisibility(View.GONE);
        else
            tvNoResult.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            // The adapter is given the list object itself, so rows appended later appear after a
            // notify.
            mAdapter = new CommonAdapter<CommuityUser>(this, array, R.layout.item_lv_common_work_list) {
                @Override
                public void convert(ViewHolder helper, final CommuityUser item) {
                    // The image URL is the base image URL followed by the row's avatar path.
                    helper.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    helper.setText(R.id.tvName, item.getDrug_name());
                    helper.setText(R.id.tvTime1, item.getId_code());
                    helper.setText(R.id.tvTime2, item.getResidence_address());
                    // The badge and arrow views are hidden for every row.
                    helper.getView(R.id.badgeNum).setVisibility(View.GONE);
                    helper.getView(R.id.icon_right).setVisibility(View.GONE);
                    // Sex 0 and 1 each set a label. Other values leave tvCommunity untouched.
                    switch (item.getSex()) {
                        case 0:
                            helper.setText(R.id.tvCommunity, "性别：女");
                            break;
                        case 1:
                            helper.setText(R.id.tvCommunity, "性别：男");
                            break;
                        default:
                            break;
                    }

                    // Each bind replaces the row's previous listener, so a tap opens the item
                    // bound here.
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes id, name and the full avatar URL to DrugerInfoActivity.
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getDrug_user_id());
                            bundle.putString("drug_name", item.getDrug_name());
                            bundle.putString("avatar_url", GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                            CommonFuncUtil.goNextActivityWithArgs(MemberListNoCommunityActivity.this, DrugerInfoActivity.class, bundle, false);
                        }
                    });

                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }

    }
}
