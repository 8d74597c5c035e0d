/*
 * Shows a paged list of employment-help posts fetched from the server, with pull-to-refresh,
 * pull-up paging and a title-bar button that opens AddWorkActivity. Every load goes through
 * getWorkList, whose reply appends parsed Work rows to mWorkList and hands that list to
 * bindDataToUI. bindDataToUI builds the adapter once and afterwards only notifies it. mWorkList,
 * mAdapter and mPageCount are shared by all three load paths: onResume and pull-to-refresh restart
 * at page 1, while pull-up advances mPageCount by one per request. Tapping a row opens
 * WorkInfoActivity with that row's id.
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
import com.branolix.poomc.bean.Work;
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
 * 就业帮扶列表Activity
 */
@ContentView(R.layout.activity_common_wrok_list)
public class WorkListActivity extends BaseActivity {
    public static final int REQUEST_CODE_EXAM = 0x0201;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    /**
     * Built on the first reply over mWorkList; set back to null on pull-to-refresh so the next
     * reply builds a new one over the new list.
     */
    private CommonAdapter mAdapter; //适配器
    /**
     * Rows asked for per request, sent as page_size.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Page last requested, counted from 1, so pull-ups after the first page send 2, 3 and so on.
     */
    private int mPageCount = 1;
    /**
     * Null until the first reply and again after pull-to-refresh; the reply callback creates it
     * when it is null.
     */
    private List<Work> mWorkList = null;
    /**
     * Set only by pull-up, so the reply knows to end the loading footer; the pull-down spinner is
     * checked with isRefreshing instead.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Runs after injection because it uses the injected title bar and refresh container.
        initView();
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from AddWorkActivity reloads from page 1. The list is cleared in place because
        // the adapter holds this same list, so notifyDataSetChanged shows the fresh rows. The
        // adapter is notified of the clear at once, before the reply comes.
        if (mWorkList != null) {
            mWorkList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        // onResume also runs right after onCreate on first start, so this is where the first page
        // is loaded.
        getWorkList(1);
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("就业帮扶");
        mTitleCommonWorklist.setRightBtnText("发布");
        mTitleCommonWorklist.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the post form; when the user comes back, this list reloads itself in
                // onResume.
                CommonFuncUtil.goNextActivityWithNoArgs(WorkListActivity.this, AddWorkActivity.class, false);
            }
        });
    }

    /**
     * 设置下拉刷新监听和上拉加载监听
     */
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the list and the adapter, rather than clearing them, makes the page-1
                // reply create a fresh list and bindDataToUI build a new adapter and set it on the
                // ListView.
                mWorkList = null;
                mPageCount = 1;
                mAdapter = null;
                getWorkList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                // The pre-increment sends the next page: after page 1 has loaded, the first
                // pull-up requests page 2.
                getWorkList(++mPageCount);
            }
        });
    }

    /**
     * 加载基本数据
     *
     * @param pageIndex - 页数
     */
    private void getWorkList(final int pageIndex) {
        String address = GlobalSet.APP_SERVER_URL + "app.member/getWorksList";
        List<NetWorkParam> params = new ArrayList<>();
        // All values go as strings; state is always 0 here.
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", pageIndex + "", false, "", ""));
        params.add(new NetWorkParam("state", "0", false, "", ""));
        Net.post(this, address, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // Either spinner may be showing, so both are stopped before the reply is parsed.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // Rows sit in response.data.data; each element is read back as a JSON string and
                // mapped to a Work by fastjson.
                JSONObject data = response.optJSONObject("data");
                JSONArray jsonArr = data.optJSONArray("data");
                // Null after pull-to-refresh; otherwise new rows are appended, so a pull-up reply
                // of 15 rows after a full page 1 leaves 30 in the list.
                if (mWorkList == null) {
                    mWorkList = new ArrayList<Work>();
                }
                // 解析json数组
                for (int i = 0; i < jsonArr.length(); i++) {
                    Work work = JSON.parseObject(jsonArr.optString(i), Work.class);
                    mWorkList.add(work);
                }
                // 解析数据并展示
                bindDataToUI(mWorkList);
            }
        });

    }

    /**
     * 加载列表数据
     *
     * @param workList - 数据源
     */
    private void bindDataToUI(final List<Work> workList) {
        // Looks at the whole accumulated list, so the empty view shows only when no page has
        // returned any row.
        if (workList == null || workList.size() <= 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
        if (mAdapter == null) {
            // Created once per list; convert fills each row's company name, work type and salary
            // and sets a tap handler on the row view.
            mAdapter = new CommonAdapter<Work>(WorkListActivity.this, workList, R.layout.item_work) {

                @Override
                public void convert(ViewHolder helper, final Work item) {
                    helper.setText(R.id.name, item.getCompany_name());
                    helper.setText(R.id.type, item.getWork_type());
                    helper.setText(R.id.salary, item.getSalary());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The id is passed as a string under the key id.
                            bundle.putString("id", item.getId() + "");
                            CommonFuncUtil.goNextActivityWithArgs(WorkListActivity.this, WorkInfoActivity.class, bundle, false);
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
