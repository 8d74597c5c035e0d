/*
 * Shows a paged list of tasks from the getTempList endpoint with work_type 2, and opens
 * InteractionConfirmActivity for a tapped row. onResume loads page 1. A pull-down refresh drops
 * both the list and the adapter and reloads page 1, while a pull-up load requests the next page
 * and appends it. Every response goes through one callback that stops the active indicator,
 * appends the parsed rows to instantTaskList and passes the whole list to bindDataToUI.
 * bindDataToUI builds the adapter once and afterwards only notifies it, so the list, page counter,
 * adapter and loading flag are state shared by all these paths.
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
import com.branolix.poomc.bean.InstantTask;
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
 * 临时访谈列表
 */
@ContentView(R.layout.activity_common_wrok_list)
public class InstantInteractionListActivity extends BaseActivity {

    /**
     * Request code used when opening InteractionConfirmActivity for a result from a row
     * tap.
     */
    public static final int REQUEST_CODE_SIGN = 0x201;
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.no_result)
    private View tvNoResult;

    /**
     * Sent as page_size, so each request asks the server for up to 15 rows.
     */
    private final int PAGE_SIZE = 15;
    /**
     * The 1-based page last requested: refresh and onResume reset it to 1, and each pull-up load
     * pre-increments it, so after two loads it is 3.
     */
    private int mPageCount = 1;

    /**
     * Rows gathered across all pages loaded so far; null means the next response starts a new list
     * instead of appending.
     */
    private List<InstantTask> instantTaskList = null;

    /**
     * Holds a reference to instantTaskList once built; null makes bindDataToUI create a new
     * adapter and set it on the ListView.
     */
    private CommonAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, because initView calls methods on the injected
        // title and refresh views.
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView() {

        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        mTitleCommonWorklist.setText("临时访谈");

        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "signConfirmList");
                CommonFuncUtil.goNextActivityWithArgs(InstantInteractionListActivity.this, SearchSignConfirmListActivity.class, bundle, false);
            }
        });
    }

    /**
     * Set only by a pull-up load so the response callback knows to call setLoading(false); a
     * refresh is detected through isRefreshing instead.
     */
    private boolean mIsLoading = false;

    private void initRefreshListeners() {

        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and the adapter together makes the response build a new list
                // and bind a new adapter to it, rather than appending to the rows already shown.
                instantTaskList = null;
                mPageCount = 1;
                mAdapter = null;
                getInstantTaskList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                // The counter advances before the request, so starting from page 1 this asks for
                // page 2.
                getInstantTaskList(++mPageCount);
            }
        });
    }

    /**
     * 获取任务列表
     * @param page
     */
    private void getInstantTaskList(int page) {
        // 参数:work_type=2
        String requestUrl = GlobalSet.APP_SERVER_URL + "app.member/getTempList";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // work_type 2 selects this screen's kind of task from the shared getTempList endpoint.
        params.add(new NetWorkParam("work_type", "2", false, "", ""));
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));

        Net.post(this, requestUrl, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {

                // Both indicators are stopped before parsing, so they also stop when the page
                // comes back empty.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                // The rows sit in the data array nested inside the response's data object.
                JSONArray dataJsonArray = dataJsonObject.optJSONArray("data");

                // The list is created lazily after a refresh has nulled it; otherwise the new rows
                // are appended to the existing ones.
                if (instantTaskList == null) {
                    instantTaskList = new ArrayList<InstantTask>();
                }

                for (int i = 0; i < dataJsonArray.length(); i++) {
                    // Each array element is taken as its JSON text and parsed by fastjson into an
                    // InstantTask.
                    InstantTask instantTask = JSON.parseObject(dataJsonArray.optString(i), InstantTask.class);
                    instantTaskList.add(instantTask);
                }

                // The whole accumulated list is passed, not just the new page, so the empty-state
                // check covers all loaded rows.
                bindDataToUI(instantTaskList);
            }
        });
    }

    /**
     * 绑定数据到界面显示
     * @param list
     */
    private void bindDataToUI(List<InstantTask> list) {

        if (list != null && list.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        // Because the adapter keeps this same list instance, later pages need only
        // notifyDataSetChanged. A new adapter is built only after onCreate or a refresh.
        if (mAdapter == null) {

            mAdapter = new CommonAdapter<InstantTask>(this, list, R.layout.item_instant_task) {
                @Override
                public void convert(ViewHolder holder, final InstantTask item) {

                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    holder.setText(R.id.name, item.getDrug_name());
                    holder.setText(R.id.time, "截止时间: " + item.getWork_time_text());

                    // The listener is set again on every convert call because row views are
                    // recycled, so each tap uses the item now bound to that view.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();
                            // The op value create and the task's id, user id, name and avatar are
                            // passed on. REQUEST_CODE_SIGN routes the result back to this
                            // activity.
                            bundle.putString("op", "create");
                            bundle.putInt("work_id", item.getId());
                            bundle.putInt("drug_user_id", item.getDrug_user_id());
                            bundle.putString("drug_name", item.getDrug_name());
                            bundle.putString("avatar_url", item.getAvatar_url());
                            CommonFuncUtil.goNextActivityWithArgsForResult(InstantInteractionListActivity.this, InteractionConfirmActivity.class, bundle, REQUEST_CODE_SIGN);
                        }
                    });
                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also runs right after onCreate, so the first page load comes from here. Clearing in place
     * keeps the adapter, which is notified of the clear at once and again when the new page
     * arrives.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (instantTaskList != null) {
            instantTaskList.clear();
            mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        getInstantTaskList(mPageCount);
    }
}
