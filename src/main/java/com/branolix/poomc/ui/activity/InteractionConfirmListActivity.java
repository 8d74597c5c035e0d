/*
 * Shows a paged, pull-to-refresh list of home-visit work items fetched from the server, optionally
 * filtered to one user when the screen is opened from member info. Each fetch posts to getWorkList
 * with a page size and a page number, appends the parsed SignWorkListBean rows to the shared
 * mWorkListBeanList, and passes that list to bindDataToUI, which creates OneExpandAdapter once and
 * afterwards only notifies it. onResume, swipe refresh and load-more all call the same fetch,
 * differing only in how they reset the page counter, the list and the adapter first. The adapter
 * lets one row at a time expand, and rendering the expanded row fetches its visit log into an
 * inline list whose rows open a detail screen.
 */
package com.branolix.poomc.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.bean.SignWorkListBean;
import com.branolix.poomc.bean.VisitLogBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.BadgeView;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_common_wrok_list)
public class InteractionConfirmListActivity extends BaseActivity {
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.no_result)
    private View tvNoResult;

    public static final int RESULT_CODE_LEAVE = 0x102;     // 请假单删除状态码

    public static final int RESULT_CODE_INTERACTION = 0x202;     // 家访单状态码

    //分页添加及刷新
    private final int PAGE_SIZE = 15;       //每页加载的数量 与网络请求设置一致
    /**
     * One-based page number of the most recent request; load-more increments it before sending, so
     * after page 1 the next request asks for page 2.
     */
    private int mPageCount = 1;
    /**
     * Stays null until the first response arrives; the adapter holds this same list object, so
     * rows appended here appear after a notifyDataSetChanged without rebinding.
     */
    private List<SignWorkListBean> mWorkListBeanList = null;
    /**
     * Set by load-more so the response callback knows to stop the footer loading indicator; a
     * plain refresh leaves it false.
     */
    private boolean mIsLoading = false;//是否正处于加载状态，防止带电机上拉无限刷新

    private OneExpandAdapter mAdapter;
    Bundle mBundle;

    private boolean isFromMemberInfo = false;//是否是从成员信息进过来的
    CommonAdapter commonAdapter;
    int userId;//人员id
    private static final int REQUEST_CODE_INTERACTION = 0X101;
    /**
     * Holds the adapter position of the single expanded row, or -1 when none is expanded; getView
     * compares each position against it.
     */
    private int currentItem = -1;// 当前展开的列表项
    int index = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // With no extras the flag stays false, so the later source_id read is never reached on a
        // null bundle.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            isFromMemberInfo = mBundle.getBoolean("isFromMemberInfo");
        }

        // isFromMemberInfo must be set before initView, because initView decides from it whether
        // to wire the search button.
        initView();

        if (isFromMemberInfo) {
            userId = mBundle.getInt("source_id");
        }
        // Listeners are attached after userId is read, so a refresh or load-more always sends the
        // id from the intent.
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing in place keeps the existing adapter bound to the same list; it is notified at
        // once so the list view never lays out with the old count, and reloaded page one shows
        // through notifyDataSetChanged. This runs on every return to the screen, including back
        // from InteractionConfirmActivity. On the first resume the list is still null; the
        // callback creates it and bindDataToUI builds the adapter.
        if(mWorkListBeanList !=null){
            mWorkListBeanList.clear();
            mAdapter.notifyDataSetChanged();
        }
        mPageCount = 1;
        currentItem = -1;
        if (isFromMemberInfo) {
            getInteractionConfirmListNew(1,userId);
        } else {
            getInteractionConfirmListNew(1);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("家访列表");

        // Only the unfiltered list offers search; from member info the title bar keeps no search
        // click handler.
        if (!isFromMemberInfo) {
            mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFuncUtil.goNextActivityWithNoArgs(InteractionConfirmListActivity.this,
                            SearchInteractionListActivity.class, false);
                }
            });
        }
    }

    /**
     * 初始化刷新监听器
     */
    private void initRefreshListeners() {

        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping both the list and the adapter makes the callback build a fresh list and
                // bindDataToUI create and set a new adapter, instead of appending page 1 to the
                // old rows.
                mWorkListBeanList = null;
                mPageCount = 1;
                mAdapter = null;
                if (isFromMemberInfo) {
                    getInteractionConfirmListNew(mPageCount,userId);
                } else {
                    getInteractionConfirmListNew(mPageCount);
                }
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Set before the request so the callback can close the loading footer when the
                // page arrives.
                mIsLoading = true;
                if (isFromMemberInfo) {
                    // Pre-increment sends the next page: with mPageCount at 1, this requests page
                    // 2 and leaves the counter at 2.
                    getInteractionConfirmListNew(++mPageCount,userId);
                } else {
                    getInteractionConfirmListNew(++mPageCount);
                }
            }
        });
    }

    /**
     * 家访
     *
     * @param page
     */
    private void getInteractionConfirmListNew(final int page) {
        String reqUrl = GlobalSet.APP_SERVER_URL + "app.member/getWorkList";//?page_size=15&page=1
        List<NetWorkParam> netWorkParamList = new ArrayList<>();
        netWorkParamList.add(new NetWorkParam("page_size", "" + PAGE_SIZE, false, "", ""));
        netWorkParamList.add(new NetWorkParam("page", "" + page, false, "", ""));
        // The request always sends a fixed type of 2 alongside the paging values.
        netWorkParamList.add(new NetWorkParam("type", "2", false, "", ""));

        Net.post(this, reqUrl, netWorkParamList, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // The callback closes whichever indicator is active, since the same method serves
                // refresh, load-more and resume.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // Reads the row array from the nested data.data object of the response.
                JSONArray respData = response.optJSONObject("data").optJSONArray("data");
                if (mWorkListBeanList == null) {
                    mWorkListBeanList = new ArrayList<>();
                }
                // 添加数据
                for (int i = 0; i < respData.length(); i++) {
                    SignWorkListBean signWorkListBean = JSON.parseObject(respData.optString(i), SignWorkListBean.class);
                    mWorkListBeanList.add(signWorkListBean);
                }
                InteractionConfirmListActivity.this.bindDataToUI(mWorkListBeanList);
            }
        });
    }
    /**
     * Same request and callback as the one-argument overload, plus a user_id parameter that limits
     * the list to one member.
     */
    private void getInteractionConfirmListNew(final int page,final int id) {
        String reqUrl = GlobalSet.APP_SERVER_URL + "app.member/getWorkList";//?page_size=15&page=1
        List<NetWorkParam> netWorkParamList = new ArrayList<>();
        netWorkParamList.add(new NetWorkParam("page_size", "" + PAGE_SIZE, false, "", ""));
        netWorkParamList.add(new NetWorkParam("page", "" + page, false, "", ""));
        netWorkParamList.add(new NetWorkParam("type", "2", false, "", ""));
        netWorkParamList.add(new NetWorkParam("user_id", "" + id, false, "", ""));

        Net.post(this, reqUrl, netWorkParamList, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {

                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                JSONArray respData = response.optJSONObject("data").optJSONArray("data");
                if (mWorkListBeanList == null) {
                    mWorkListBeanList = new ArrayList<>();
                }
                // 添加数据
                for (int i = 0; i < respData.length(); i++) {
                    SignWorkListBean signWorkListBean = JSON.parseObject(respData.optString(i), SignWorkListBean.class);
                    mWorkListBeanList.add(signWorkListBean);
                }
                InteractionConfirmListActivity.this.bindDataToUI(mWorkListBeanList);
            }
        });
    }

    /**
     * 绑定数据到控件
     *
     * @param mSignWorkListBeanList 封装了数据的list
     */
    private void bindDataToUI(List<SignWorkListBean> mSignWorkListBeanList) {
        // The empty-result view shows for an empty list or null; a page that adds nothing to a
        // non-empty list leaves it hidden.
        if (mSignWorkListBeanList != null && mSignWorkListBeanList.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        // The adapter keeps a reference to the passed list, so later calls only need a
        // notification; it is rebuilt only after refresh set it to null.
        if (mAdapter == null) {
            mAdapter = new OneExpandAdapter(this, mSignWorkListBeanList);
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the visit log for an expanded row and renders it into that row's inline container
     * once the response comes back.
     */
    private void getVisitLog( int id,final LinearLayout listView) {
        String reqUrl = GlobalSet.APP_SERVER_URL + "app.member/getVisitsLog";
        List<NetWorkParam> netWorkParamList = new ArrayList<>();
        netWorkParamList.add(new NetWorkParam("id", "" + id, false, "", ""));
        Net.post(this, reqUrl, netWorkParamList, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                String data = response.optString("data");
                // Stored in a field as well as passed on, so the latest log list is kept by the
                // activity until the next fetch replaces it.
                visitLogBeanList = JSON.parseArray(data, VisitLogBean.class);
                bindDataToListUI(visitLogBeanList,listView);
            }
        });
    }
    List<VisitLogBean> visitLogBeanList;

    /**
     * 绑定数据到listview 控件
     *
     * @param visitLogBeanList
     * @param listView
     */
    private void bindDataToListUI(final List<VisitLogBean> visitLogBeanList, LinearLayout listView) {

        // Clearing first keeps repeated renders of the expanded row from stacking duplicate log
        // rows in the container.
        listView.removeAllViews();
        for (int i = 0; i < visitLogBeanList.size(); i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.item_visit_second_list, null);
            TextView topic = (TextView) inflate.findViewById(R.id.topic);
            TextView time = (TextView) inflate.findViewById(R.id.time);
            topic.setText(visitLogBeanList.get(i).getTopic());
            time.setText(visitLogBeanList.get(i).getReg_time());
            listView.addView(inflate);

            // Copies the loop index into a final local so each click listener opens the log entry
            // it was built for.
            final int finalI = i;
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The log entry's visits_id travels under the key mCommunityWorkId to the view
                    // screen.
                    bundle.putInt("mCommunityWorkId", visitLogBeanList.get(finalI).getVisits_id());
                    CommonFuncUtil.goNextActivityWithArgs(InteractionConfirmListActivity.this,
                            InteractionConfirmViewActivity.class, bundle, false);

                }
            });
        }
    }

    /**
     * Renders each work item as a row with a summary area that toggles expansion and an operation
     * button that starts a new visit record; expansion state lives in the activity's currentItem,
     * not in the adapter.
     */
    public class OneExpandAdapter extends BaseAdapter {

        private Context context;
        private List<SignWorkListBean> confirmListBeanList;

        public OneExpandAdapter(Context context, List<SignWorkListBean> confirmListBeanList) {
            this.context = context;
            this.confirmListBeanList = confirmListBeanList;
        }

        @Override
        public int getCount() {
            // Counts the shared activity list directly, so appends made by the fetch callbacks
            // show here after a notify.
            return confirmListBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return confirmListBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse their ViewHolder from the tag, so the lookups and the badge hide
            // run only when a row is first inflated.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_lv_interaction_work_list, viewGroup,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.hide = (LinearLayout) convertView.findViewById(R.id.hide_zone);
                viewHolder.show = (RelativeLayout) convertView.findViewById(R.id.show);
                viewHolder.vHide = (LinearLayout) convertView.findViewById(R.id.vHide);
                viewHolder.badgeView = (BadgeView) convertView.findViewById(R.id.badgeNum);
                viewHolder.badgeView.hide();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.ivHeaderImg);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.status = (TextView) convertView.findViewById(R.id.tvTime2);
                viewHolder.tvTime1 = (TextView) convertView.findViewById(R.id.tvTime1);
                viewHolder.tvCommunity = (TextView) convertView.findViewById(R.id.tvCommunity);
                viewHolder.listview = (LinearLayout) convertView.findViewById(R.id.list);
                viewHolder.tvOperation = (TextView) convertView.findViewById(R.id.tvOperation);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 设置数据
            final SignWorkListBean item = confirmListBeanList.get(position);

            // Tagging the summary view with the position lets its click listener read the current
            // position from the view at click time.
            viewHolder.show.setTag(position);
            PoomcApplication.getInstance();
            PoomcApplication.mBitmapUtils.display(viewHolder.avatar,
                    GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
            viewHolder.tvName.setText(item.getDrug_name());
            viewHolder.tvCommunity.setText(item.getPolice_name());
            viewHolder.tvTime1.setText("任务时间: " + item.getWork_time());
            // Negative day differences show as zero: -4 prints 0天, while 6 prints 6天.
            viewHolder.status.setText("超期天数: " + (item.getWork_time_diff() < 0 ? 0 : item.getWork_time_diff()) + "天");


            // The expanded row fetches its visit log every time it is rendered, and every other
            // row is collapsed here, which is how expanding one row closes the previous one.
            if (currentItem == position) {
                getVisitLog(item.getDrug_user_id(),viewHolder.listview);
                viewHolder.hide.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hide.setVisibility(View.GONE);
            }
            viewHolder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int mPosition = (int) view.getTag();
                    // Tapping the expanded row collapses it, and tapping another selects it: with
                    // currentItem 3, tapping row 3 sets -1 while tapping row 5 sets 5; the notify
                    // then re-renders all visible rows.
                    if (mPosition == currentItem) {
                        currentItem = -1;
                    } else {
                        currentItem = mPosition;
                    }
                    notifyDataSetChanged();
                }
            });
            viewHolder.tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // This opens the activity for a result with REQUEST_CODE_INTERACTION. On return
                    // onResume reloads page one.
                    bundle.putString("op", "create");
                    // Passes the work item's identifiers, name and avatar path so the create
                    // screen can show and link the person.
                    bundle.putInt("work_id", item.getWork_id());
                    bundle.putInt("drug_user_id", item.getDrug_user_id());
                    bundle.putString("drug_name", item.getDrug_name());
                    bundle.putString("avatar_url", item.getAvatar_url());
                    CommonFuncUtil.goNextActivityWithArgsForResult(InteractionConfirmListActivity.this,
                            InteractionConfirmActivity.class, bundle, REQUEST_CODE_INTERACTION);
                }
            });

            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.vHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses without notifying the adapter; clearing currentItem keeps the row
                    // collapsed when it is next rendered.
                    currentItem = -1;
                    finalViewHolder.hide.setVisibility(View.GONE);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout hide;
            private RelativeLayout show;
            private LinearLayout vHide;
            private BadgeView badgeView;
            private ImageView avatar;
            private TextView tvName;
            private TextView tvCommunity;
            private TextView tvOperation;
            private TextView tvTime1;
            private TextView status;
            private LinearLayout listview;
        }

        /**
         * Maps status 1 and 2 to their approval labels; any other value yields an empty string.
         */
        private String transStatus(int status) {
            String mStr = "";
            switch (status) {
                case 1:
                    mStr = "未审批";
                    break;
                case 2:
                    mStr = "已审批";
                    break;

            }
            return mStr;
        }

    }

}
