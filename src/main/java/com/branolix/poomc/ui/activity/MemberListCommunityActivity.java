/*
 * Shows a paged, pull-to-refresh list of community users fetched by POST from
 * app.member/getCommunityUsers. onCreate injects the views, asks for page 1 and then wires the
 * refresh and load-more listeners. Every fetch goes through getMemberList, whose callback appends
 * the parsed rows to mDrugUserList and passes that list to bindDataToUI. The list and the adapter
 * are shared state. The adapter is built once over the list, later pages are appended to that same
 * list and shown with a notify, and a pull-to-refresh drops both so the next reply builds them
 * again.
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

/**
 * 社区人员列表
 */
@ContentView(R.layout.activity_common_wrok_list)
public class MemberListCommunityActivity extends BaseActivity {
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    /**
     * Raw type. bindDataToUI creates it on the first reply after start or after a refresh, and it
     * is null until then.
     */
    private CommonAdapter mAdapter;
    /**
     * Rows asked for per request, sent as page_size.
     */
    private final int PAGE_SIZE = 15;
    /**
     * 1-based number of the last page requested. Load-more raises it before the call, so the first
     * load-more asks for page 2.
     */
    private int mPageCount = 1;
    /**
     * Collects rows across pages. It is null until the first reply and again after a refresh, so
     * the callback must create it before appending.
     */
    private List<CommuityUser> mDrugUserList = null;
    /**
     * Set by load-more so that its reply ends the footer loading state. The pull spinner is
     * checked directly instead.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView, which uses them.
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
                CommonFuncUtil.goNextActivityWithNoArgs(MemberListCommunityActivity.this, SearchCommunityListActivity.class, false);
            }
        });
    }

    /**
     * Both listeners call getMemberList. They differ only in whether earlier rows are kept.
     */
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // List and adapter are dropped together, so the next reply fills a fresh list and
                // binds a new adapter to the ListView. The old rows stay on screen until then.
                mDrugUserList = null;
                mPageCount = 1;
                mAdapter = null;
                getMemberList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The flag is set first so the reply knows to end the footer spinner.
                mIsLoading = true;
                // Pre-increment: with mPageCount at 1 this requests page 2 and leaves mPageCount
                // at 2.
                getMemberList(++mPageCount);
            }
        });
    }

    /**
     * Posts page and page_size, then appends the reply's rows to mDrugUserList and rebinds. For
     * page 3 the body carries page_size=15 and page=3.
     */
    private void getMemberList(final int page) {
        String uri = GlobalSet.APP_SERVER_URL + "app.member/getCommunityUsers";
        List<NetWorkParam> params = new ArrayList<>();
        NetWorkParam param = new NetWorkParam("page_size", String.valueOf(PAGE_SIZE), false, "", "");
        params.add(param);
        param = new NetWorkParam("page", String.valueOf(page), false, "", "");
        params.add(param);

        Net.post(this, uri, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // Both busy indicators are turned off before parsing, whichever one started this
                // request.
                if (mRefreshContainer.isRefreshing())
                    mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // The rows sit in the nested array data.data of the reply.
                JSONObject data = response.optJSONObject("data");
                JSONArray array = data.optJSONArray("data");
                // Null here after start or refresh. Otherwise earlier pages are kept and this page
                // is appended after them.
                if (mDrugUserList == null)
                    mDrugUserList = new ArrayList<CommuityUser>();
                for (int i = 0; i < array.length(); i++) {
                    // fastjson parses each element from its JSON text into a CommuityUser.
                    CommuityUser drugUser = JSON.parseObject(array.optString(i),CommuityUser.class);
                    mDrugUserList.add(drugUser);
                }
                bindDataToUI(mDrugUserList);
            }
        });
    }

    /**
     * Toggles the empty view, then either creates the adapter over the given list or notifies the
     * existing one. Notifying is enough because that adapter holds the same list object that was
     * just appended to.
     */
    private void bindDataToUI(List<CommuityUser> array) {
        if (array != null && array.size() > 0)
            tvNoResult.setVisibility(View.GONE);
        else
            tvNoResult.setVisibility(View.VISIBLE);

        if (mAdapter == null) {

            // The adapter keeps this list reference, and later pages reach it through
            // mDrugUserList.
            mAdapter = new CommonAdapter<CommuityUser>(this, array, R.layout.item_lv_common_work_list) {
                @Override
                public void convert(ViewHolder helper, final CommuityUser item) {
                    // The row's avatar path is appended to the image base URL.
                    helper.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    helper.setText(R.id.tvName, item.getDrug_name());
                    helper.setText(R.id.tvTime1, item.getId_code());
                    helper.setText(R.id.tvTime2, item.getResidence_address());
                    // Badge and arrow are hidden on every row of this list.
                    helper.getView(R.id.badgeNum).setVisibility(View.GONE);
                    helper.getView(R.id.icon_right).setVisibility(View.GONE);
                    // 0 and 1 set the sex label. Any other value leaves tvCommunity as it was.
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

                    // Setting the listener on each bind replaces any listener left from an earlier
                    // item, so the row opens the item passed here.
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DrugerInfoActivity receives the user id, the name and the full
                            // avatar URL, which is built the same way as the thumbnail.
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getDrug_user_id());
                            bundle.putString("drug_name", item.getDrug_name());
                            bundle.putString("avatar_url", GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                            CommonFuncUtil.goNextActivityWithArgs(MemberListCommunityActivity.this, DrugerInfoActivity.class, bundle, false);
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
