/*
 * Shows a paged list from the server's getOutList endpoint, 15 entries per page, and opens a
 * detail screen chosen by status when a row is tapped. onResume resets to page 1 and loads it,
 * pull-to-refresh throws away the list and the adapter and loads page 1 again, and load-more asks
 * for the next page. Each reply is parsed into LostDruger beans, appended to the shared list, and
 * handed to bindDataToUI, which builds the adapter once and afterwards only notifies it.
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

@ContentView(R.layout.activity_common_wrok_list)
public class LostListActivity extends BaseActivity {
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

    /**
     * Page state: mPageCount is the last page requested, and mIsLoading marks a load-more request
     * so its callback can stop the loading indicator.
     */
    private final int PAGE_SIZE = 15;
    private int mPageCount = 1;
    /**
     * Created lazily by the first reply; the adapter holds this same list instance, so appended
     * items show after a notify.
     */
    private List<LostDruger> mLostList = null;

    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate is followed by onResume, so the first load also comes from here. The list is
        // cleared in place and the adapter told so, so an existing adapter keeps the same list
        // instance and is refilled by page 1.
        if (null != mLostList) mLostList.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        mPageCount = 1;

        getLostList(mPageCount);
    }

    @Override
    public void initView() {
        super.initView();

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        mTitleCommonWorklist.setText("脱失管理");

        // The search button opens the search screen with from "lostList".
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "lostList");

                CommonFuncUtil.goNextActivityWithArgs(LostListActivity.this, SearchLostListActivity.class, bundle, false);
            }
        });

        initRefreshListeners();
    }

    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and the adapter are both dropped, so the reply builds a new list and
                // bindDataToUI sets a new adapter on the ListView. Dropping only the list would
                // leave the old adapter showing the old list.
                mLostList = null;
                mPageCount = 1;
                mAdapter = null;

                getLostList(mPageCount);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;

                // The counter is raised before the request, so after pages 1 and 2 a load asks for
                // page 3.
                getLostList(++mPageCount);
            }
        });


    }

    /**
     * 获取脱失人员列表
     *
     * @param page 页码
     */
    private void getLostList(int page) {
        final String url = GlobalSet.APP_SERVER_URL + "app.member/getOutList";

        List<NetWorkParam> params = new ArrayList<>();

        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        // The community id is a fixed value, not taken from the logged-in user.
        params.add(new NetWorkParam("community_id", "10001", false, "", ""));

        Net.post(LostListActivity.this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                // Both indicators are stopped before parsing, whichever gesture started the
                // request.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }

                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                // The rows sit under data.data in the reply.
                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("data");

                if (null == mLostList) {
                    mLostList = new ArrayList<>();
                }

                // Each element is turned back into JSON text and parsed by fastjson into a
                // LostDruger, then appended, so pages build up in request order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    LostDruger lostDruger = JSON.parseObject(jsonArray.optString(i), LostDruger.class);
                    mLostList.add(lostDruger);
                }

                bindDataToUI(mLostList);
            }
        });
    }

    private void bindDataToUI(List<LostDruger> list) {
        // The empty view shows only when the whole list is empty, not when a single page comes
        // back empty.
        if (list != null && list.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        if (null == mAdapter) {
            mAdapter = new CommonAdapter<LostDruger>(this, list, R.layout.item_lv_exam) {
                @Override
                public void convert(ViewHolder holder, final LostDruger item) {

                    // The avatar URL is the image base URL with the avatar path appended.
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL+item.getDrug_user().getAvatar_url());

                    holder.setText(R.id.tvName, item.getDrug_user().getDrug_name());

                    holder.setText(R.id.tvTime1, "人员状态: "+ item.getDrug_user().getDrug_user_status_text());

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status 18 or 19 opens WeifanActivity and 16 or 17 opens
                            // LostActivity, which also receives the status. The two sets do not
                            // overlap, so at most one screen opens, and any other status does
                            // nothing on tap.
                            if (item.getDrug_user().getDrug_user_status() ==19||item.getDrug_user().getDrug_user_status() ==18) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", item.getId());
                                bundle.putInt("drug_user_id", item.getDrug_user().getId());
                                bundle.putInt("drug_reg_id", item.getDrug_user().getCommunity_drug_reg_id());
                                CommonFuncUtil.goNextActivityWithArgs(LostListActivity.this, WeifanActivity.class, bundle, false);
                            }
                            if (item.getDrug_user().getDrug_user_status() ==17||item.getDrug_user().getDrug_user_status() ==16) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", item.getId());
                                bundle.putInt("drug_user_id", item.getDrug_user().getId());
                                bundle.putInt("drug_reg_id", item.getDrug_user().getCommunity_drug_reg_id());
                                bundle.putInt("status", item.getDrug_user().getDrug_user_status());
                                CommonFuncUtil.goNextActivityWithArgs(LostListActivity.this, LostActivity.class, bundle, false);
                            }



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
