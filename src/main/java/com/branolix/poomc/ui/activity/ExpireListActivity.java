/*
 * Shows a paged list of people awaiting expiry confirmation, with pull-down refresh, load-more, a
 * search button and a tap-through to ExpireInfoActivity. getExpireList requests one page and its
 * callback appends the parsed LostDruger beans to mConfirmListBeanList before calling
 * bindDataToUI. onResume and pull-down restart at page 1, and load-more asks for the next page;
 * pull-down also drops the list and adapter so both are rebuilt, while onResume clears the list in
 * place and keeps the adapter.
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
import com.branolix.poomc.bean.LostDruger;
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
 * 期满确认列表
 */

@ContentView(R.layout.activity_common_wrok_list)
public class ExpireListActivity extends BaseActivity {
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.no_result)
    private View tvNoResult;

    /**
     * list adapter
     */
    private CommonAdapter mAdapter;

    /**
     * list page size
     */
    private final int PAGE_SIZE = 15;

    /**
     * current page count
     */
    private int mPageCount = 1;

    /**
     * response: expire confirm list data
     */
    private List<LostDruger> mConfirmListBeanList = null;

    /**
     * scroll to bottom
     */
    private boolean mIsLoading = false;

    /**
     * request code for opening the expire confirm detail
     */
    public static final int REQUEST_CODE_EXPIRE = 0x201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
        initRefreshListeners();
    }

    /**
     * Runs after onCreate and on each return from the detail screen, so an item confirmed there is
     * reloaded from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();

        /** after back from the child activity, refresh work list data */
        if (mConfirmListBeanList != null) {
            // The list is emptied in place without telling the adapter here; the next response
            // appends into this same list and bindDataToUI then calls notifyDataSetChanged.
            mConfirmListBeanList.clear();
        }

        mPageCount = 1;
        getExpireList(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();

        /** set the color scheme of the refresh layout */
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        /** init search tool bar */
        mTitleCommonWorklist.setText("期满确认");
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets a "from" extra of "expireList" in the bundle.
                Bundle bundle=new Bundle();
                bundle.putString("from","expireList");
                CommonFuncUtil.goNextActivityWithArgs(ExpireListActivity.this,
                        SearchExpireListActivity.class, bundle,false);
            }
        });
    }

    /**
     * init refresh listener
     */
    private void initRefreshListeners() {
        /**
         * pull down refresh
         */
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and adapter makes the callback create a new list and
                // bindDataToUI set a new adapter on the ListView.
                mConfirmListBeanList = null;
                mPageCount = 1;
                mAdapter = null;
                getExpireList(mPageCount);
            }
        });

        /**
         * scroll to the bottom
         */
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The flag lets the callback stop the load-more indicator; with mPageCount at 1,
                // the first load-more requests page 2 and leaves the counter at 2.
                mIsLoading = true;
                getExpireList(++mPageCount);
            }
        });
    }

    /**
     * @param pageNo page count
     */
    private void getExpireList(int pageNo) {
        /**
         * interface url
         */
        String url = GlobalSet.APP_SERVER_URL + "app.sign/expireList";

        /** params */
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // Unlike the work list, this endpoint gets only the page size and page number, with no
        // type filter.
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", pageNo + "", false, "", ""));

        /**
         * post request
         */
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                // Either indicator that is running is stopped before the rows are parsed.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                /** get the data json array */
                JSONArray jsonArray = response.optJSONObject("data").optJSONArray("data");

                // A null list means first load or a pull-down refresh; otherwise the page is added
                // after the rows already held, e.g. page 2 brings the total to up to 30.
                if (mConfirmListBeanList == null) {
                    mConfirmListBeanList = new ArrayList<LostDruger>();
                }
                // Each element is re-serialized to JSON text and parsed by fastjson into a
                // LostDruger bean.
                for (int i = 0; i < jsonArray.length(); i++) {
                    LostDruger listBean = JSON.parseObject(jsonArray.optString(i),
                            LostDruger.class);
                    mConfirmListBeanList.add(listBean);
                }

                /** bind data to ui */
                bindDataToUI(mConfirmListBeanList);
            }
        });
    }

    /**
     * @param workBeans list beans for expire confirm
     */
    private void bindDataToUI(final List<LostDruger> workBeans) {
        // The empty-state view is visible exactly when the accumulated list has no rows.
        if (workBeans != null && workBeans.size() > 0)
            tvNoResult.setVisibility(View.GONE);
        else
            tvNoResult.setVisibility(View.VISIBLE);

        // The adapter wraps the list object itself, so later appends only need
        // notifyDataSetChanged; it is built only when mAdapter is null.
        if (mAdapter == null) {
            // Rows use the item_lv_exam layout and show avatar, name and the person's status text.
            mAdapter = new CommonAdapter<LostDruger>(ExpireListActivity.this, workBeans, R.layout.item_lv_exam) {
                @Override
                public void convert(ViewHolder holder, final LostDruger item) {
                    /** header icon */
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());

                    /** name */
                    holder.setText(R.id.tvName, item.getDrug_name());

                    /** person status */
                    holder.setText(R.id.tvTime1, "人员状态: " + item.getDrug_user_status_text());

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Both keys, "eid" and "id", are the ones ExpireInfoActivity reads;
                            // eid loads the detail and the registration id is used when
                            // confirming.
                            bundle.putInt("eid", item.getEid());
                            bundle.putInt("id", item.getCommunity_drug_reg_id());

                            CommonFuncUtil.goNextActivityWithArgsForResult(ExpireListActivity.this,
                                    ExpireInfoActivity.class, bundle, REQUEST_CODE_EXPIRE);
                        }
                    });
                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
