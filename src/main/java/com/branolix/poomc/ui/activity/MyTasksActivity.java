/*
 * Lists tasks fetched from the server in pages of 15, with swipe-to-refresh and load-more on a
 * refresh layout. Each response is appended to myTaskList, which the list adapter holds by
 * reference. The list, the page counter and the adapter are the state that each path resets in its
 * own way: onResume clears the list in place and reuses the adapter, while a swipe refresh drops
 * both list and adapter so that new ones are built. Tapping a row opens TaskInfoActivity with the
 * task id and the task itself.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.MyTask;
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
public class MyTasksActivity extends BaseActivity {

    public static final int REQUEST_CODE_EXAM = 513;

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    @ViewInject(R.id.no_result)
    private View tvNoResult;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    private CommonAdapter mAdapter;

    private final int PAGE_SIZE = 15;
    /**
     * This is the 1-based page number of the latest request. Load-more increments it before
     * fetching, so after two loads it is 3 and the next request sends page=3.
     */
    private int mPageCount = 1;
    private List<MyTask> myTaskList = null;
    /**
     * Set only by load-more, so the response handler knows to stop the load-more indicator as well
     * as the refresh spinner.
     */
    private boolean mIsLoading = false;

    private final String STATUS_1 = "待确认";
    private final String STATUS_2 = "进行中";
    private final String STATUS_3 = "已完成";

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
        // The list is cleared in place rather than replaced, because the existing adapter holds
        // this same list; the response refills it from page 1 and notifyDataSetChanged shows it.
        // This runs on every return to the screen, including the first, which is what loads the
        // initial page.
        if (myTaskList != null) myTaskList.clear();
        mPageCount = 1;
        getTaskList(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("我的任务");
    }

    private void initRefreshListeners() {

        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and the adapter are nulled together so the response builds a fresh list
                // and a fresh adapter. Nulling only the list would leave the old adapter bound to
                // the discarded list.
                myTaskList = null;
                mPageCount = 1;
                mAdapter = null;
                getTaskList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                mPageCount += 1;
                getTaskList(mPageCount);
            }
        });
    }

    private void getTaskList(int pageCount) {
        String url = GlobalSet.APP_SERVER_URL+"app.task/getTaskList";

        List<NetWorkParam> mNetWorkParams = new ArrayList<NetWorkParam>();
        mNetWorkParams.add(new NetWorkParam("page_size", PAGE_SIZE+"", false, "", ""));
        mNetWorkParams.add(new NetWorkParam("page", pageCount+"", false, "", ""));
        Net.post(this, url, mNetWorkParams, new NetCallBack() {
            @Override
            public void excute(JSONObject object) {
                // Indicators are cleared before the body is parsed, so the spinner stops even when
                // the page holds no tasks.
                if(mRefreshContainer.isRefreshing()){
                    mRefreshContainer.setRefreshing(false);
                }
                if(mIsLoading){
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                JSONObject dataObj = object.optJSONObject("data");
                JSONArray dataArray = dataObj.optJSONArray("data");

                if(myTaskList == null){
                    myTaskList = new ArrayList<MyTask>();
                }

                // Each element is parsed with fastjson from its JSON text and appended, so pages
                // accumulate: page 1 then page 2 leaves up to 30 tasks in the list.
                for (int i = 0;i < dataArray.length();i++) {
                    MyTask task = JSON.parseObject(dataArray.optString(i),MyTask.class);
                    myTaskList.add(task);
                }

                bindDataToUI(myTaskList);
            }
        });
    }

    private void bindDataToUI(List<MyTask> taskList) {
        if (taskList != null && taskList.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        if (mAdapter == null) {
            mAdapter = new CommonAdapter<MyTask>(MyTasksActivity.this,taskList,R.layout.item_my_task) {
                @Override
                public void convert(ViewHolder holder, final MyTask item) {
                    holder.setText(R.id.title,item.getTask_title());
                    holder.setText(R.id.sender,item.getDistribute().getRealname());
                    holder.setText(R.id.time,item.getCreate_time());

                    // Statuses 0, 1 and 2 get colored labels; any other value leaves the status
                    // view's text untouched.
                    switch (item.getStatus()){
                        case 0:((TextView) holder.getView(R.id.status)).setText(Html.fromHtml("<font color=\"#1E9FFF\">待确认</font>"));
                            break;
                        case 1:((TextView) holder.getView(R.id.status)).setText(Html.fromHtml("<font color=\"#ff5722\">进行中</font>"));
                            break;
                        case 2:((TextView) holder.getView(R.id.status)).setText(Html.fromHtml("<font color=\"#009688\">已完成</font>"));
                            break;
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putInt("id", item.getTask_id());
                            // The whole task goes along as a serializable extra, next to its id
                            // under the key id.
                            args.putSerializable("task",item);
                            CommonFuncUtil.goNextActivityWithArgs(MyTasksActivity.this,TaskInfoActivity.class,args,false);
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
