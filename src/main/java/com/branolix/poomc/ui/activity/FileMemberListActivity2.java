/*
 * Shows a paged list of community members fetched from the server, with swipe-to-refresh and
 * load-more. onCreate sets up the title bar, requests page 1 and then attaches the refresh and
 * load listeners. Each response appends its parsed records to mDrugUserList, and bindDataToUI
 * builds the adapter on the first bind and only notifies it after that. A refresh clears the list,
 * the page counter and the adapter so the next response starts over. Load-more advances mPageCount
 * and sets mIsLoading, so the callback can stop the footer indicator. Tapping a row opens
 * UploadFilesActivity2 for that member, and the title's search button opens
 * SearchFileMemberListActivity.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
 * 备案人员列表Activity2
 * @className FileMemberListActivity2
 */
@ContentView(R.layout.activity_common_wrok_list)
public class FileMemberListActivity2 extends BaseActivity {
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    /**
     * One widget serves both the swipe refresh (isRefreshing/setRefreshing) and the load-more
     * footer (setLoading).
     */
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    /**
     * Made visible when the accumulated list is null or empty, hidden otherwise.
     */
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    /**请求每页记录数*/
    private final int PAGE_SIZE = 15;
    /**请求页数*/
    private int mPageCount = 1;
    /**人员列表数据源*/
    private List<CommuityUser> mDrugUserList = null;
    /**适配器**/
    private CommonAdapter mAdapter;
    /**是否正在加载**/
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; it must run before initView, which uses them.
        ViewUtils.inject(this);
        initView();
        // The first page is requested before the refresh and load listeners are attached.
        getMemberList(mPageCount);
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        this.mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        this.mTitleCommonWorklist.setText("人员列表");
        // The search button opens the search screen with no arguments; this activity stays open.
        this.mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonFuncUtil.goNextActivityWithNoArgs(FileMemberListActivity2.this, SearchFileMemberListActivity.class, false);
            }
        });

    }

    /**
     * 初始化刷新、加载事件
     */
    private void initRefreshListeners() {
        //刷新事件
        this.mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing both the list and the adapter makes the next response start a new list
                // and bindDataToUI create and set a new adapter, instead of appending to the old
                // one.
                mDrugUserList = null;
                mPageCount = 1;
                mAdapter = null;
                getMemberList(mPageCount);
            }
        });
        //加载事件
        this.mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // This flag tells the response callback to end the footer's loading state.
                mIsLoading = true;
                // The counter is advanced before the request, so it always holds the last page
                // asked for: after page 1 the first load-more asks for and stores 2.
                getMemberList(++mPageCount);
            }
        });
    }

    /**
     * 加载人员列表
     * @param page_count
     */
    private void getMemberList(int page_count) {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getCommunityUsers";
        List<NetWorkParam> params = new ArrayList<>();
        // Both paging values are sent as decimal strings, here 15 records per page and the
        // requested page number.
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page_count + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                // The same callback serves the first load, refresh and load-more, so it stops
                // whichever indicator is currently active.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // The records sit in a nested array, response.data.data.
                JSONObject dataObj = response.optJSONObject("data");
                JSONArray dataArr = dataObj.optJSONArray("data");
                // The list is null only on the first response or after a refresh; otherwise
                // records are appended, so pages pile up in the order their responses arrive.
                if (mDrugUserList == null) {
                    mDrugUserList = new ArrayList<CommuityUser>();
                }
                for (int i = 0; i < dataArr.length(); i++) {
                    // Each array element is taken as its JSON text and parsed by fastjson into a
                    // CommuityUser.
                    CommuityUser record = JSON.parseObject(dataArr.optString(i), CommuityUser.class);
                    mDrugUserList.add(record);
                }
                // The same accumulated list is passed on every response, not just the new page.
                bindDataToUI(mDrugUserList);

            }
        });
    }

    /**
     * 将数据绑定到Adapter中
     * @param recordList
     */
    private void bindDataToUI(List<CommuityUser> recordList) {
        if (recordList != null && recordList.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        // The adapter is built once over mDrugUserList; later calls only notify it, since the
        // callback appends to that same list instance.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<CommuityUser>(FileMemberListActivity2.this, recordList, R.layout.item_lv_common_work_list) {

                @Override
                public void convert(ViewHolder holder, final CommuityUser item) {
                    // The avatar path is relative and is prefixed with APP_IMAGE_URL. It is loaded
                    // only when the path is non-empty; else the recycled row gets the default
                    // header, and a load still running for its last member is dropped.
                    if (!TextUtils.isEmpty(item.getAvatar_url())) {
                        holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    } else {
                        holder.setImageByUrl(R.id.ivHeaderImg, null);
                    }
                    // tvTime1 shows the id code and tvTime2 the residence address, not times.
                    holder.setText(R.id.tvName, item.getDrug_name());
                    holder.setText(R.id.tvTime1, item.getId_code());
                    holder.setText(R.id.tvTime2, item.getResidence_address());
                    // The badge is hidden on every row.
                    holder.getView(R.id.badgeNum).setVisibility(View.GONE);
                    // Sex 0 shows female and 1 shows male; any other value leaves tvCommunity as
                    // it was.
                    switch (item.getSex()) {
                    case 0:
                        holder.setText(R.id.tvCommunity, "性别：女");
                        break;

                    case 1:
                        holder.setText(R.id.tvCommunity, "性别：男");
                        break;

                    default:
                        break;
                    }
                    // The listener is replaced on every bind, so a row always opens the member it
                    // shows now.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The next screen gets the registration id as "id" and the user id as
                            // "drug_id", plus name, raw avatar path and sex.
                            bundle.putInt("id", item.getDrug_reg_id());
                            bundle.putInt("drug_id", item.getDrug_user_id());
                            bundle.putString("name", item.getDrug_name());
                            bundle.putString("avatar", item.getAvatar_url());
                            bundle.putInt("sex", item.getSex());
                            CommonFuncUtil.goNextActivityWithArgs(FileMemberListActivity2.this, UploadFilesActivity2.class, bundle, false);
                        }
                    });

                }
            };
            this.mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
