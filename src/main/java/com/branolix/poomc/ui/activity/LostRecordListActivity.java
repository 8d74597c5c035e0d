/*
 * Shows the paged disposal records for one entry, whose id comes from the starting Intent, 15 per
 * page from the server's outRecord endpoint. onResume resets to page 1 and loads it,
 * pull-to-refresh drops the list and the adapter and reloads page 1, and load-more requests the
 * next page. Replies are parsed into OutRecord beans, appended to one list and bound through a
 * single adapter that shows each record's reason and creation time.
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
import com.branolix.poomc.bean.OutRecord;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_common_wrok_list)
public class LostRecordListActivity extends BaseActivity {
    public static final int REQUEST_CODE_EXAM = 0x201;

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.no_result)
    private View tvNoResult;

    private CommonAdapter mAdapter;

    private final int PAGE_SIZE = 15;
    private int mPageCount = 1;
    private List<OutRecord> mRecordList = null;
    /**
     * The entry id sent with every request; it is read in onCreate, before the first request from
     * onResume.
     */
    String oid;
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();

        // The starting Intent must carry extras with a string "id"; getExtras returns null when it
        // has none.
        oid = getIntent().getExtras().getString("id");

        // Registered after oid is set, so any refresh or load sends the id.
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears in place and tells the adapter, which keeps its list. The page is reset to 1 and
        // the first page is reloaded on every resume.
        if (null != mRecordList) mRecordList.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        mPageCount = 1;

        getOutRecordList(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        mTitleCommonWorklist.setText("处置记录");
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the adapter as well makes bindDataToUI create a new one bound to the
                // new list.
                mRecordList = null;
                mPageCount = 1;
                mAdapter = null;

                getOutRecordList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;

                // Raised before the request, so the counter always holds the last page asked for.
                getOutRecordList(++mPageCount);
            }
        });


    }

    /**
     * 获取处置记录列表
     *
     * @param page 页码
     */
    private void getOutRecordList(int page) {
        final String url = GlobalSet.APP_SERVER_URL + "app.member/outRecord";

        List<NetWorkParam> params = new ArrayList<>();

        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        params.add(new NetWorkParam("id", oid, false, "", ""));

        Net.post(LostRecordListActivity.this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }

                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // Records sit under data.msg here, not under data.data.
                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("msg");

                if (null == mRecordList) {
                    mRecordList = new ArrayList<>();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    OutRecord record = JSON.parseObject(jsonArray.optString(i), OutRecord.class);
                    mRecordList.add(record);
                }

                bindDataToUI(mRecordList);
            }
        });
    }

    /**
     * The empty view follows the size of the whole list, and the adapter is created once per list
     * and notified on later pages.
     */
    private void bindDataToUI(List<OutRecord> list) {
        if (list != null && list.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        if (null == mAdapter) {
            mAdapter = new CommonAdapter<OutRecord>(this, list, R.layout.item_record) {
                @Override
                public void convert(ViewHolder holder, OutRecord listBean) {

                    // Each row shows only the record's reason and creation time, and rows have no
                    // click handler.
                    holder.setText(R.id.item_lv_title, listBean.getReason());
                    holder.setText(R.id.item_lv_time, listBean.getCreate_time());


                }
            };

            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
