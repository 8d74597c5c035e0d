/*
 * A people-search screen that asks the server for work-list entries matching a name, 15 per page,
 * and keeps earlier search terms as a tappable history cached under "interaction-history". A
 * search button tap or history tap resets paging to page 1 and calls getMemberList, as do
 * pull-to-refresh and load-more. getMemberList hides the history, posts the query and appends the
 * parsed rows to the shared signWorkListBeanList that OneExpandAdapter displays. At most one row
 * is expanded at a time, tracked by currentItem. Rendering the expanded row calls getVisitLog,
 * whose response fills that row's inner layout with visit entries that open a detail screen.
 */
package com.branolix.poomc.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 互动管理搜索列表页面
 *
 */
@ContentView(R.layout.activity_search_list)
public class SearchInteractionListActivity extends BaseActivity{

    /**
     * Declared for a result adapter, but results are shown through mAdapter.
     */
    CommonAdapter commonAdapter;

    @ViewInject(R.id.ivBack)
    private ImageView mIvBack;

    @ViewInject(R.id.edtTxtSearch)
    private EditText mEdtTxtSearch;

    @ViewInject(R.id.btnSearch)
    private Button mBtnSearch;

    @ViewInject(R.id.lvSearchlist)
    private ListView mLvSearchList;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    /**
     * Sent as page_size on every list request, with page set from mPageCount.
     */
    private final int PAGE_SIZE = 15;

    /**
     * One-based page number, reset to 1 by a new search or refresh and raised by one on each
     * load-more.
     */
    private int mPageCount = 1;


    /**
     * Accumulates rows across pages; it is cleared before each new term or refresh, and
     * OneExpandAdapter holds this same list object.
     */
    private List<SignWorkListBean> signWorkListBeanList = null;

    private OneExpandAdapter mAdapter;

    // 是否在加载更多中
    private boolean mIsLoading = false;

    /**
     * Position of the single expanded row, or -1 when every row is collapsed.
     */
    private int currentItem = -1;

    @ViewInject(R.id.ivDelete)
    private ImageView delete;

    @ViewInject(R.id.history_layout)
    private View historyLayout;

    @ViewInject(R.id.history)
    private ListView hisListview;

    private CommonAdapter mHistoryAdapter;

    List<String> items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject((this));
        // 初始化视图
        initView();
        initRefreshListeners();
    }

    @Override
    public void initView() {
        // The result list starts empty; nothing is requested until a search, history tap or pull
        // gesture.
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        // 读取搜索历史
        items = (List<String>) aCache.getAsObject("interaction-history");

        // If the cache gave no list, initHistoryData puts an empty one in its place so the adapter
        // always has a list to display.
        initHistoryData();

    }

    @OnClick(R.id.ivBack)
    public void onIvBack(View v) {
        finish();
    }

    private void initHistoryData() {

        if (items == null){
            items = new ArrayList<>();
        }

        if (mHistoryAdapter == null) {
            // The adapter holds the items list object itself, so clearing or adding to items shows
            // up after notifyDataSetChanged without a new adapter.
            mHistoryAdapter = new CommonAdapter<String>(this, items, R.layout.item_simple_text) {
                @Override
                public void convert(com.branolix.poomc.adapter.ViewHolder viewHolder, final String s) {
                    viewHolder.setText(R.id.text1, s);
                    viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Clears results from the previous term (telling the list view) so
                            // page 1 of this term starts a fresh list and paging starts again.
                            if (signWorkListBeanList != null){
                                signWorkListBeanList.clear();
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            // The tapped term is put in the box so that later refresh and
                            // load-more calls, which read the box, keep querying the same term.
                            mEdtTxtSearch.setText(s);

                            //第一个参数代表第一页
                            mPageCount = 1;
                            // The term is passed explicitly, but getMemberList treats an empty
                            // string as "use the box", so an empty history entry would also fall
                            // back to the box text.
                            getMemberList(mPageCount, s);
                        }
                    });
                }
            };
            hisListview.setAdapter(mHistoryAdapter);
        } else {
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.ivDelete)
    public void deleteHistory(View clear)
    {
        // Guards against a null list before clearing, so the tap works even if history was never
        // loaded.
        if (items == null){
            items = new ArrayList<>();
        }

        // Clearing in place empties the adapter's list too; the empty list is then cached, so the
        // wipe lasts across launches.
        items.clear();
        aCache.put("interaction-history", (Serializable) items);
        mHistoryAdapter.notifyDataSetChanged();

    }

    /**
     * A blank or whitespace-only entry such as "  " trims to empty and only shows a toast, without
     * touching results or history.
     */
    @OnClick(R.id.btnSearch)
    public void onBtnSearchClick(View v) {
        //检查输入是否为空
        if (TextUtils.isEmpty(mEdtTxtSearch.getText().toString().trim())) {
            CommonFuncUtil.getToast(this, "请输入搜索人姓名");
        } else {

            // Old results are dropped and the view told at once, so rows of the previous term do
            // not linger while the new request is running.
            if (signWorkListBeanList != null){
                signWorkListBeanList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            if (items == null){
                items = new ArrayList<>();
            }
            // The newest term goes first and duplicates are stored again; the untrimmed text is
            // saved, while the query itself sends the trimmed text.
            items.add(0,mEdtTxtSearch.getText().toString());

            //保存搜索历史
            aCache.put("interaction-history", (Serializable) items);


            // 输入不为空，搜索人员姓名
            mPageCount = 1;
            // An empty search argument makes getMemberList read the trimmed box text.
            getMemberList(mPageCount, "");
        }
    }

    private void initRefreshListeners() {
        //刷新
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageCount = 1;
                if (signWorkListBeanList != null) {
                    signWorkListBeanList.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Dropping the adapter makes bindDataToUIMember create and set a new one, so the
                // refreshed list starts from the top.
                mAdapter = null;
                getMemberList(mPageCount, "");
            }
        });
        //加载
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The flag tells the response callback to end the footer loading state, which a
                // pull refresh does not use.
                mIsLoading = true;
                // With page 2 already loaded, this asks for page 3 with page_size 15; the new rows
                // are appended after the existing ones.
                mPageCount++;
                getMemberList(mPageCount, "");
            }

        });
    }

    private void getMemberList(int page, String search) {

        // Any search, refresh or load-more swaps the history panel for the result list.
        historyLayout.setVisibility(View.GONE);

        mLvSearchList.setVisibility(View.VISIBLE);


        String url = GlobalSet.APP_SERVER_URL + "app.member/getWorkList";
        List<NetWorkParam> list = new ArrayList<>();
        list.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        list.add(new NetWorkParam("type", "2", false, "", ""));
        list.add(new NetWorkParam("page", page + "", false, "", ""));
        // An empty search means "use the search box", so the search button, pull-to-refresh and
        // load-more all query the current trimmed box text. A history click passes its term
        // explicitly.
        list.add(new NetWorkParam("search", search.equals("") ? mEdtTxtSearch.getText().toString().trim() : search, false, "", ""));


        Net.post(SearchInteractionListActivity.this, url, list,
                new NetCallBack() {


                    // The refresh spinner and load-more footer are stopped before parsing, so both
                    // end even when the page comes back empty.
                    @Override
                    public void excute(JSONObject value) {

                        if (mRefreshContainer.isRefreshing()) {
                            mRefreshContainer.setRefreshing(false);
                        }
                        if (mIsLoading) {
                            mRefreshContainer.setLoading(false);
                            mIsLoading = false;
                        }
                        JSONObject data = value.optJSONObject("data");
                        JSONArray array = data.optJSONArray("data");
                        // An empty page shows a toast and leaves the current rows in place, which
                        // is also how the end of paging shows up on load-more.
                        if (array.length() == 0) {
                            CommonFuncUtil.getErrorToast(SearchInteractionListActivity.this, "无数据");
                        } else {

                            if (signWorkListBeanList == null) {
                                signWorkListBeanList = new ArrayList<>();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is parsed from its JSON string into a bean and
                                // appended, so page N+1 follows page N in the same list.
                                SignWorkListBean signWorkListBean = JSON.parseObject(array.optString(i), SignWorkListBean.class);
                                signWorkListBeanList.add(signWorkListBean);
                            }

                            //数据加载到UI中
                            bindDataToUIMember(signWorkListBeanList);
                        }

                    }

                });
    }


    /**
     * The first page creates the adapter over the shared list; later pages only notify, because
     * the adapter already sees the appended rows.
     */
    private void bindDataToUIMember(List<SignWorkListBean> signWorkListBeanList) {

        if (mAdapter == null) {
            mAdapter = new OneExpandAdapter(this, signWorkListBeanList);
            mLvSearchList.setAdapter(mAdapter);
        } else {
            //把adapter中的数据刷新一下--更新adapter中的内部数据
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The response replaces the visitLogBeanList field and is drawn into the layout passed in,
     * which is the inner list of the expanded row.
     */
    private void getVisitLog(int id, final LinearLayout listView) {
        String url = GlobalSet.APP_SERVER_URL + "app.member/getVisitsLog";
        //请求参数封装
        List<NetWorkParam> params = new ArrayList<>();

        params.add(new NetWorkParam("id", id + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {


            @Override
            public void excute(JSONObject value) {
                String data = value.optString("data");
                visitLogBeanList = JSON.parseArray(data, VisitLogBean.class);

                bindDataToListUI(visitLogBeanList, listView);

            }

        });

    }


    /*
        走访记录列表加载到布局中
     */
    private void bindDataToListUI(List<VisitLogBean> visitLogBeanList, LinearLayout listView) {
        // Clearing first stops entries from stacking up when the same row is rendered again and
        // its log is fetched a second time.
        listView.removeAllViews();

        for (int i = 0; i < visitLogBeanList.size(); i++) {
            // Each visit gets its own inflated view in the LinearLayout instead of a recycled list
            // item, so long logs cost one view per entry.
            View v = LayoutInflater.from(this).inflate(R.layout.item_visit_second_list, null);

            TextView topic = (TextView) v.findViewById(R.id.topic);
            TextView time = (TextView) v.findViewById(R.id.time);

            topic.setText(visitLogBeanList.get(i).getTopic());
            time.setText(visitLogBeanList.get(i).getReg_time());
            listView.addView(v);
            // A copy of the loop counter is kept so each click handler opens its own entry's
            // visits_id.
            final int index = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mCommunityWorkId", visitLogBeanList.get(index).getVisits_id());
                    CommonFuncUtil.goNextActivityWithArgs(SearchInteractionListActivity.this, InteractionConfirmViewActivity.class, bundle, true);
                }
            });
        }
    }


    int index = 0;

    /**
     * Binds each result row: avatar, name, police name and overdue days, plus an expandable area
     * that shows the person's visit log.
     */
    public class OneExpandAdapter extends BaseAdapter {

        /**
         * 上下文
         */
        private Context context;

        /**
         * 药物管控信息列表
         */
        private List<SignWorkListBean> confirmListBeanList;

        public OneExpandAdapter(Context context, List<SignWorkListBean> confirmListBeanList) {
            this.context = context;
            this.confirmListBeanList = confirmListBeanList;
        }

        @Override
        public int getCount() {
            return confirmListBeanList.size();
        }

        @Override
        public Object getItem(int position) {

            return confirmListBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is cached as the row view's tag, so recycled rows skip the findViewById
            // calls.
            ViewHolder holder;

            /**
             * 判断convertview是否为null
             */
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_interaction_work_list, parent, false);
                holder = new ViewHolder();

                holder.hide = (LinearLayout) convertView.findViewById(R.id.hide_zone);
                holder.show = (RelativeLayout) convertView.findViewById(R.id.show);

                holder.vHide = (LinearLayout) convertView.findViewById(R.id.vHide);

                holder.badgeView = (BadgeView) convertView.findViewById(R.id.badgeNum);
                // The badge is hidden once, when the row view is created, and never shown again
                // here.
                holder.badgeView.hide();
                holder.avatar = ((ImageView) convertView.findViewById(R.id.ivHeaderImg));
                holder.tvName = ((TextView) convertView.findViewById(R.id.tvName));
                holder.status = ((TextView) convertView.findViewById(R.id.tvTime2));
                holder.tvTime1 = ((TextView) convertView.findViewById(R.id.tvTime1));
                holder.tvCommunity = ((TextView) convertView.findViewById(R.id.tvCommunity));
                holder.listview = ((LinearLayout) convertView.findViewById(R.id.list));
                holder.tvOperation = ((TextView) convertView.findViewById(R.id.tvOperation));

                convertView.setTag(holder);
            }
            final SignWorkListBean item = confirmListBeanList.get(position);

            // The current position is stored on the clickable header every time the row is bound,
            // so a recycled view's click reads its present position, not the one it was created
            // for.
            holder.show.setTag(position);


            PoomcApplication.getInstance();
            PoomcApplication.mBitmapUtils.display(holder.avatar, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());//设置加载图片

            holder.tvName.setText(item.getDrug_name());
            holder.tvCommunity.setText(item.getPolice_name());
            // Negative day counts are clamped to zero: a diff of -3 shows "超期天数: 0天", while 7
            // shows "超期天数: 7天".
            holder.tvTime1.setText("超期天数: " + (item.getWork_time_diff() < 0 ? 0 : item.getWork_time_diff()) + "天");
            holder.status.setVisibility(View.GONE);


            // The visit log is fetched again each time the expanded row is drawn, including
            // redraws caused by scrolling or notifyDataSetChanged.
            if (currentItem == position) {
                getVisitLog(item.getDrug_user_id(), holder.listview);

                holder.hide.setVisibility(View.VISIBLE);
            } else {
                holder.hide.setVisibility(View.GONE);
            }

            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle rule: if row 2 is expanded, tapping row 2 sets -1 and collapses it;
                    // tapping row 5 instead expands 5, and row 2 collapses on the redraw.
                    int index = (int) v.getTag();
                    if (index == currentItem) {
                        currentItem = -1;
                    } else {
                        currentItem = index;
                    }

                    // A full redraw is needed so the previously expanded row is rebound and hidden
                    // as well.
                    notifyDataSetChanged();
                }
            });

            // Opens the create screen with the row's work id, person id, name and avatar in the
            // bundle.
            holder.tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("op", "create");
                    bundle.putInt("work_id", item.getWork_id());
                    bundle.putInt("drug_user_id", item.getDrug_user_id());
                    bundle.putString("drug_name", item.getDrug_name());
                    bundle.putString("avatar_url", item.getAvatar_url());

                    CommonFuncUtil.goNextActivityWithArgs(SearchInteractionListActivity.this, InteractionConfirmActivity.class, bundle, true);


                }
            });


            final ViewHolder finalHolder = holder;
            // Collapses only this row's view directly without notifying the adapter; clearing
            // currentItem keeps a later redraw from expanding it again.
            holder.vHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    currentItem = -1;
                    finalHolder.hide.setVisibility(View.GONE);
                }
            });


            return convertView;
        }


        /**
         * 数据兼容：复审状态
         */
        private String transStatus(int reviewStatus) {
            // Review status 1 maps to "未审批", 2 to "已审批", and any other value to an empty string.
            String text = "";
            switch (reviewStatus) {
                case 1:
                    text = "未审批";

                    break;
                case 2:
                    text = "已审批";
                    break;
            }

            return text;
        }


        class ViewHolder {


            private ImageView avatar;
            private TextView tvName;
            private TextView tvCommunity;
            private TextView status;
            private TextView tvOperation;
            private BadgeView badgeView;
            private TextView tvTime1;
            private RelativeLayout show;
            private LinearLayout hide;
            private LinearLayout vHide;
            private LinearLayout listview;

        }
    }

    /**
     * Holds the visit log parsed by the latest getVisitLog response, whichever row asked for it.
     */
    List<VisitLogBean> visitLogBeanList;
}
