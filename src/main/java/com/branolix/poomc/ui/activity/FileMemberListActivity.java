/*
 * Lists community drug users page by page for file upload, with pull-down refresh, load-more, a
 * search button and a tap-through to UploadFilesActivity2. getMemberList posts one page request,
 * and its callback appends the parsed CommuityUser beans to mDrugUserList and calls bindDataToUI.
 * The first page is loaded once in onCreate; pull-down resets the list, adapter and page counter,
 * and load-more requests the next page and appends to what is already held.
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
 * 档案上传--档案人员列表界面
 */

@ContentView(R.layout.activity_common_wrok_list)
public class FileMemberListActivity extends BaseActivity {
	
	@ViewInject(R.id.lvCommonWorklist)
	private ListView mLvCommonWorklist;
	
	@ViewInject(R.id.refreshContainer)
	private RefreshLayout mRefreshContainer;

	@ViewInject(R.id.titleCommonWorklist)
	private TitleBarView mTitleCommonWorklist;
	@ViewInject(R.id.no_result)
	private View tvNoResult;

	/** list adapter */
	private CommonAdapter mAdapter;

	/** list page size */
	private final int PAGE_SIZE = 15;

	/** current page count */
	private int mPageCount = 1;

	/** response: community drug user data */
	private List<CommuityUser> mDrugUserList = null;

	/** scroll to bottom */
	private boolean mIsLoading = false;

	/**
	 * With no onResume reload, the list keeps its rows and page position after the user comes back
	 * from the upload screen.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        
        initView();
        // The request is asynchronous, so the refresh listeners set just after are in place before
        // its response is handled.
        getMemberList(mPageCount);
        initRefreshListeners();
    }

    @Override
    public void initView() {
        super.initView();
        
        /** set the color scheme of the refresh layout */
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        /** init search tool bar */
        mTitleCommonWorklist.setText("人员列表");
        mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFuncUtil.goNextActivityWithNoArgs(FileMemberListActivity.this,
                        SearchFileMemberListActivity.class, false);
            }
        });
    }
    
    /**
     * init refresh listener
     */
    private void initRefreshListeners() {
        /** pull down refresh */
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nulling the list and adapter makes the response start a new list and
                // bindDataToUI set a new adapter on the ListView.
                mDrugUserList = null;
                mPageCount = 1;
                mAdapter = null;
                getMemberList(mPageCount);
            }
        });

        /** scroll to the bottom */
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The flag lets the callback stop the load-more indicator; the pre-increment means
                // the first load-more after page 1 asks for page 2.
                mIsLoading = true;
                getMemberList(++mPageCount);
            }
        });
    }
    
    /**
     * @param pageNo page count
     */
    private void getMemberList(int pageNo) {
        /** interface url */
        String url = GlobalSet.APP_SERVER_URL + "app.member/getCommunityUsers";

        /** params */
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        // Only page size and page number are sent; the endpoint has no other filter here.
        params.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        params.add(new NetWorkParam("page", pageNo+"", false, "", ""));

        /** post request */
        Net.post(this, url, params, new NetCallBack() {

            @Override
            public void excute(JSONObject response) {
                // Whichever indicator started this request is stopped before the rows are parsed.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }

                /** get the data json array */
                JSONArray jsonArray = response.optJSONObject("data").optJSONArray("data");

                // The list is null on first load and after a pull-down; otherwise each page is
                // appended, so two full pages give 30 rows.
                if (mDrugUserList == null) {
                    mDrugUserList = new ArrayList<CommuityUser>();
                }
                // Each element is re-serialized to JSON text and parsed by fastjson into a
                // CommuityUser bean.
                for (int i = 0; i < jsonArray.length(); i++) {
                    CommuityUser user = JSON.parseObject(jsonArray.optString(i),
                            CommuityUser.class);
                    mDrugUserList.add(user);
                }

                /** bind data to ui */
                bindDataToUI(mDrugUserList);
            }
        });
    }
    
    /**
     * @param drugUserList list beans for community drug user
     */
    private void bindDataToUI(final List<CommuityUser> drugUserList) {
        // The empty-state view shows only when there are no users to list.
        if (drugUserList != null && drugUserList.size() > 0)
            tvNoResult.setVisibility(View.GONE);
        else
            tvNoResult.setVisibility(View.VISIBLE);

        // The adapter wraps the list object, so appends after the first page only need
        // notifyDataSetChanged; a new adapter is made only when mAdapter is null.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<CommuityUser>(FileMemberListActivity.this, drugUserList, R.layout.item_lv_common_work_list) {
                @Override
                public void convert(ViewHolder holder, final CommuityUser item) {
                    /** header icon */
                    holder.setImageByUrl(R.id.ivHeaderImg, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());

                    /** name */
                    holder.setText(R.id.tvName, item.getDrug_name());

                    /** id code */
                    holder.setText(R.id.tvTime1, item.getId_code());

                    /** residence address */
                    holder.setText(R.id.tvTime2, item.getResidence_address());

                    // The shared row layout's badge is not used for this list, so it is hidden on
                    // every row.
                    holder.getView(R.id.badgeNum).setVisibility(View.GONE);
                    
                    /** sex */
                    switch (item.getSex()) {
                        // Sex 0 shows female and 1 shows male; any other value leaves the
                        // community text view as it is.
                        case 0 :
                            holder.setText(R.id.tvCommunity, "性别：女");
                            break;
                        case 1 :
                            holder.setText(R.id.tvCommunity, "性别：男");
                            break;
                        default:
                            break;
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The upload screen gets the registration id, user id, name, avatar
                            // path and sex, and is opened with goNextActivityWithArgs rather than
                            // for a result.
                            Bundle b = new Bundle();
                            b.putInt("id", item.getDrug_reg_id());
                            b.putInt("drug_id", item.getDrug_user_id());
                            b.putString("name", item.getDrug_name());
                            b.putString("avatar", item.getAvatar_url());
                            b.putInt("sex", item.getSex());
                            CommonFuncUtil.goNextActivityWithArgs(FileMemberListActivity.this,
                                    UploadFilesActivity2.class, b, false);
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
