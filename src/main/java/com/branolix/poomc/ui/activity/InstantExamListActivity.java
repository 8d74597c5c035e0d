/*
 * Shows a paged list of temporary urine-test tasks from the server. Page 1 loads on every resume
 * and on pull-to-refresh, and later pages load when the list's load-more fires. Each response
 * stops the spinners, parses the nested "data" array into InstantTask objects appended to
 * instantTaskList, and passes that list to bindDataToUI. The adapter is built once over that same
 * list object, so later pages only need notifyDataSetChanged. Tapping a row opens a registration
 * or a review screen, chosen by the item's work_tag.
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

@ContentView(R.layout.activity_common_wrok_list)
public class InstantExamListActivity extends BaseActivity {

    /**
     * Shared request code for both follow-up screens opened from a row; on return, onResume
     * reloads page 1.
     */
    public static final int REQUEST_CODE_EXAM = 0x0201;

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;// 标题栏

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;// 刷新容器

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    @ViewInject(R.id.no_result)
    private View tvNoResult;//没有数据

    private CommonAdapter mAdapter;

    private final int PAGE_SIZE = 15;// 每页的大小

    /**
     * One-based page number sent to the server: incremented by load-more and reset to 1 by resume
     * and refresh.
     */
    private int mPageCount = 1;// 当前页页码

    /**
     * Null until the first response. The adapter holds this same object, so it must be changed in
     * place unless mAdapter is reset too.
     */
    private List<InstantTask> instantTaskList = null;

    /**
     * Set by onLoad so the response callback knows it must end the load-more indicator.
     */
    private boolean mIsLoading = false;//是否在加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it must run before initView and the listeners touch
        // them.
        ViewUtils.inject(this);
        initView();
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing in place rather than nulling keeps mAdapter, which is told at once; page 1 is
        // appended to the emptied list and bindDataToUI only calls notifyDataSetChanged. This runs
        // on every return, including from the exam screens started with REQUEST_CODE_EXAM.
        if(instantTaskList != null) instantTaskList.clear();
        if(mAdapter != null) mAdapter.notifyDataSetChanged();
        mPageCount = 1;
        getExamConfirmList(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("临时尿检");
    }

    private void initRefreshListeners() {
        mRefreshContainer
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    // Nulling both list and adapter makes the next response build a fresh list and
                    // a new adapter set on the ListView. Nulling only the list would leave the old
                    // adapter bound to the old list.
                    @Override
                    public void onRefresh() {
                        // 从网络接口调用第一页数据
                        instantTaskList = null;
                        mPageCount = 1;
                        mAdapter = null;
                        getExamConfirmList(mPageCount);
                    }
                });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page advances before the request. After page 1, the next call asks for page
                // 2.
                mIsLoading = true;
                // 获取下一页数据
                ++mPageCount;
                getExamConfirmList(mPageCount);
            }
        });
    }

    private void getExamConfirmList(int pageCount){
        String url = GlobalSet.APP_SERVER_URL + "app.member/getTempList";
        List<NetWorkParam> list = new ArrayList<NetWorkParam>();
        // All three values are sent as strings; page_size is PAGE_SIZE, so 15.
        list.add(new NetWorkParam("work_type", "1",false, "", ""));
        list.add(new NetWorkParam("page_size", PAGE_SIZE + "",false, "", ""));
        list.add(new NetWorkParam("page", pageCount + "",false, "", ""));
        Net.post(this, url, list, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // Both indicators are cleared before the data is handled, whichever gesture
                // started the request.
                if (mRefreshContainer.isRefreshing()) mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // The task array sits under data.data. Each element is taken back as a JSON string
                // and parsed by fastjson into an InstantTask.
                JSONArray jsonArray = result.optJSONObject("data").optJSONArray("data");
                // Created lazily after a refresh or on first load. Items then accumulate across
                // pages, so two loads of 15 give 30 rows.
                if(instantTaskList == null) instantTaskList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    instantTaskList.add(JSON.parseObject(jsonArray.optString(i),InstantTask.class));
                }

                // 绑定数据给UI
                bindDataToUI(instantTaskList);
            }
        });
    }

    private void bindDataToUI(List<InstantTask> list){
        // The empty view shows only when the whole accumulated list is null or empty, not when
        // just the latest page is.
        if(list != null && list.size() > 0){
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        // First call after a reset creates the adapter; later calls only notify it of appended
        // items.
        if (null == mAdapter) {
            mAdapter = new CommonAdapter<InstantTask>(this, list, R.layout.item_instant_task) {
                @Override
                public void convert(ViewHolder holder, final InstantTask item) {
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
                    holder.setText(R.id.name, item.getDrug_name());
                    holder.setText(R.id.time, "截止时间: " + item.getWork_time_text());
                    // Status text is set only for tags 0 and 1; other tag values set none.
                    switch (item.getWork_tag()){
                        case 0:
                            holder.setText(R.id.status, "待登记");
                            break;
                        case 1:
                            holder.setText(R.id.status, "待审核");
                            break;
                        default:
                            break;
                    }
                    // 事件
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tag 0 opens ExamWorkActivity with id and drug_user_id, and tag 1
                            // opens InstantExamConfirmActivity with id only. Any other tag ignores
                            // the tap.
                            if (item.getWork_tag() == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id",item.getId());
                                bundle.putInt("drug_user_id",item.getDrug_user_id());
                                CommonFuncUtil.goNextActivityWithArgsForResult(InstantExamListActivity.this,ExamWorkActivity.class,bundle,REQUEST_CODE_EXAM);
                            } else if (item.getWork_tag() == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id",item.getId());
                                CommonFuncUtil.goNextActivityWithArgsForResult(InstantExamListActivity.this,InstantExamConfirmActivity.class,bundle,REQUEST_CODE_EXAM);
                            }
                        }
                    });
                }
            };
            // The adapter is attached only when it is newly created.
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
