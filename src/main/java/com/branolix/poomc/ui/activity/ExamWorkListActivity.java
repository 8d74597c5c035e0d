/*
 * Shows a paged list of urine-test work items (type "1") fetched from the server, with pull-down
 * refresh, load-more on scroll to bottom, a search button and a tap-through to each item's detail
 * screen. Every request goes through getExamWorkList, whose callback appends the parsed beans to
 * mWorkListBeanList and hands that same list to bindDataToUI. mWorkListBeanList, mAdapter and
 * mPageCount are shared by all three entry points: onResume and pull-down restart at page 1, while
 * load-more asks for the next page. Pull-down drops the list and adapter so the next response
 * builds both anew, whereas onResume clears the list in place and keeps the adapter.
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
public class ExamWorkListActivity extends BaseActivity {
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    /**
     * Empty-state view; bindDataToUI shows it when the bound list has no rows and hides it
     * otherwise.
     */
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
     * response: community sign work list data
     */
    private List<SignWorkListBean> mWorkListBeanList = null;

    /**
     * scroll to bottom
     */
    private boolean mIsLoading = false;

    /**
     * request code for opening the exam work detail
     */
    public static final int REQUEST_CODE_URAN = 0x201;

    /**
     * ViewUtils.inject must run before initView because initView uses the injected views; the
     * first page is not requested here but in onResume, which the lifecycle runs right after
     * onCreate and again each time the screen returns to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /** after back from the child activity, refresh work list data */
        if (mWorkListBeanList != null) {
            // The list is cleared in place and the adapter kept (and told at once), so the next
            // response appends into this same list and bindDataToUI only calls notifyDataSetChanged.
            mWorkListBeanList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }

        // Reloading always starts from page 1, so a list that had been paged out to page 3 shrinks
        // back to the first 15 rows when the screen is shown again.
        mPageCount = 1;
        getExamWorkList(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();

        /** set the color scheme of the refresh layout */
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        /** init search tool bar */
        mTitleCommonWorklist.setText("尿检任务");
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFuncUtil.goNextActivityWithNoArgs(ExamWorkListActivity.this,
                        SearchExamListActivity.class, false);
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
                // Dropping both the list and the adapter makes the response callback allocate a
                // fresh list and bindDataToUI build a new adapter and set it on the ListView,
                // rather than appending to the old rows.
                mWorkListBeanList = null;
                mPageCount = 1;
                mAdapter = null;
                getExamWorkList(mPageCount);
            }
        });

        /**
         * scroll to the bottom
         */
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The flag tells the response callback to stop the load-more indicator; the
                // pre-increment means that after page 1 is shown, the first scroll to the bottom
                // requests page 2 and leaves mPageCount at 2.
                mIsLoading = true;
                getExamWorkList(++mPageCount);
            }
        });
    }

    /**
     * @param pageNo
     *            page count
     */
    private void getExamWorkList(int pageNo) {
        /**
         * interface url
         */
        String url = GlobalSet.APP_SERVER_URL + "app.member/getWorkList";

        /** params */
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // Every request sends the fixed filter type "1" with the page size and the page number.
        params.add(new NetWorkParam("type", "1", false, "", ""));
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", pageNo+"", false, "", ""));

        /**
         * post request
         */
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                // Both indicators are cleared before parsing, whichever kind of request led to
                // this response.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                /** get the data json array */
                JSONArray jsonArray = response.optJSONObject("data").optJSONArray("data");

                // The list is null on first load and after a pull-down refresh, so a new one is
                // made; otherwise the new page is appended to the rows already held.
                if (mWorkListBeanList == null) {
                    mWorkListBeanList = new ArrayList<SignWorkListBean>();
                }
                // Each array element is turned back into its JSON text and parsed by fastjson into
                // a bean; with PAGE_SIZE 15, a page-2 response adds up to 15 rows after the first
                // 15.
                for (int i = 0; i < jsonArray.length(); i++) {
                    mWorkListBeanList.add(JSON.parseObject(jsonArray.optString(i),
                            SignWorkListBean.class));
                }

                /** bind data to ui */
                bindDataToUI(mWorkListBeanList);
            }
        });
    }

    /**
     * @param workBeans
     *            list beans for community work
     */
    private void bindDataToUI(final List<SignWorkListBean> workBeans) {
        if (workBeans != null && workBeans.size() > 0)
            tvNoResult.setVisibility(View.GONE);
        else
            tvNoResult.setVisibility(View.VISIBLE);

        // The adapter wraps the list object itself, so later appends to that list only need
        // notifyDataSetChanged; a new adapter is built only when mAdapter is null.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<SignWorkListBean>(ExamWorkListActivity.this, workBeans, R.layout.item_lv_common_work_list) {
                // Binds one row: avatar from the image base URL plus the item's path, name, police
                // name and the over-days text, in which a negative day difference shows as 0, e.g.
                // -3 gives 0 days and 5 gives 5 days.
                @Override
                public void convert(ViewHolder holder, final SignWorkListBean item) {
                    /** header icon */
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());

                    /** name */
                    holder.setText(R.id.tvName, item.getDrug_name());

                    /** beat police */
                    holder.setText(R.id.tvCommunity, item.getPolice_name());

                    /** over days */
                    holder.setText(R.id.tvTime1, "超出天数: "
                            + (item.getWork_time_diff() < 0 ? 0 : item.getWork_time_diff()) + "天");

                    // The row layout is shared with other lists, so the second time field and the
                    // badge are hidden here.
                    holder.getView(R.id.tvTime2).setVisibility(View.GONE);

                    holder.getView(R.id.badgeNum).setVisibility(View.GONE);

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // The work id is passed under key "id" and the detail opens for a
                            // result with REQUEST_CODE_URAN; the list reloads in onResume when the
                            // screen comes back.
                            b.putInt("id", item.getWork_id());
                            CommonFuncUtil.goNextActivityWithArgsForResult(ExamWorkListActivity.this,
                                    ExamWorkActivity.class, b, REQUEST_CODE_URAN);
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
