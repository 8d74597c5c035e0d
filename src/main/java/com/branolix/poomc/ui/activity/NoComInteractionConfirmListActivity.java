/*
 * Shows one person as the only row of an expandable list, built from the user_id, name, avatar and
 * community_name extras. Tapping the row's header expands it. Each time the expanded row is bound,
 * getVisitLog posts the person's id, and the response fills the row's inner layout with one line
 * per visit; each line opens NoComInteractionConfirmViewActivity for that visit. The row's
 * operation button starts InteractionConfirmActivity for a result, with op set to create.
 * currentItem, shared by the adapter and its click handlers, decides which row getView expands.
 */
package com.branolix.poomc.ui.activity;

import android.content.Context;
import android.os.Bundle;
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

import org.json.JSONObject;

@ContentView(R.layout.activity_common_wrok_list)
public class NoComInteractionConfirmListActivity extends BaseActivity {

    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;

    @ViewInject(R.id.no_result)
    private View tvNoResult;

    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;

    CommonAdapter commonAdapter;
    private OneExpandAdapter mAdapter;

    private final int PAGE_SIZE = 15;
    private int mPageCount = 1;
    private List<SignWorkListBean> mWorkListBeanList = null;
    private boolean mIsLoading = false;

    private static final int REQUEST_CODE_INTERACTION = 257;
    public static final int RESULT_CODE_LEAVE = 258;

    public static final int RESULT_CODE_INTERACTION = 514;
    Bundle mBundle;
    int user_id ;
    private boolean isFromMemberInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mBundle = getIntent().getExtras();
        if (mBundle != null){
            isFromMemberInfo = mBundle.getBoolean("isFromMemberInfo");
        }

        initView();
        // Read through the intent, so a start without extras gives 0 and nulls like absent keys.
        user_id = getIntent().getIntExtra("user_id", 0);
        String name = getIntent().getStringExtra("name");
        String avatar = getIntent().getStringExtra("avatar");
        String community_name = getIntent().getStringExtra("community_name");

        // The list always holds exactly one entry, so the empty-state view in bindDataToUI stays
        // hidden even when no extras were passed.
        List<SignWorkListBean> mData = new ArrayList<>();
        SignWorkListBean mSignWorkListBean = new SignWorkListBean();
        mSignWorkListBean.setDrug_user_id(user_id);
        mSignWorkListBean.setDrug_name(name);
        mSignWorkListBean.setAvatar_url(avatar);
        // The community name is stored in the police_name field, which the adapter shows in
        // tvCommunity.
        mSignWorkListBean.setPolice_name(community_name);
        mData.add(mSignWorkListBean);
        bindDataToUI(mData);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("家访列表");
    }

    private void bindDataToUI(List<SignWorkListBean> mSignWorkListBeans) {
        if (mSignWorkListBeans != null && mSignWorkListBeans.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }

        // mAdapter starts null and this method is called only from onCreate, so the branch taken
        // is the one that creates and attaches the adapter.
        if (mAdapter == null) {
            mAdapter = new OneExpandAdapter(this,mSignWorkListBeans);
            mLvCommonWorklist.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position of the expanded row, or -1 when none is expanded; with one row it is only ever -1
     * or 0.
     */
    private int currentItem = -1;
    int index = 0;


    public  class OneExpandAdapter extends BaseAdapter {
        private List<SignWorkListBean> confirmListBeanList;
        private Context context;

        public OneExpandAdapter(Context context,List<SignWorkListBean> confirmListBeanList) {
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
            // Rows are inflated once and their child views cached in a ViewHolder tag, so a
            // recycled convertView skips the findViewById lookups.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_interaction_work_list_nocomunity, parent, false);
                holder = new ViewHolder();
                holder.hide = (LinearLayout) convertView.findViewById(R.id.hide_zone);
                holder.show = (RelativeLayout) convertView.findViewById(R.id.show);
                holder.vHide = (LinearLayout) convertView.findViewById(R.id.vHide);
                holder.avatar = (ImageView) convertView.findViewById(R.id.ivHeaderImg);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvCommunity = (TextView) convertView.findViewById(R.id.tvCommunity);
                holder.listview = (LinearLayout) convertView.findViewById(R.id.list);
                holder.tvOperation = (TextView)convertView.findViewById(R.id.tvOperation);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SignWorkListBean item = confirmListBeanList.get(position);

            // The header carries its current position as a tag. The tag is rewritten on each bind
            // because a recycled row may have held another position, and the click handler reads
            // it back from the view.
            holder.show.setTag(position);

            PoomcApplication.getInstance();
            // The avatar path is appended to the image base URL and loaded into the view through
            // the application's shared bitmap loader.
            PoomcApplication.mBitmapUtils.display(holder.avatar, GlobalSet.APP_IMAGE_URL+item.getAvatar_url());
            holder.tvName.setText(item.getDrug_name());
            holder.tvCommunity.setText(item.getPolice_name());


            // The visit log is requested on every bind of the expanded row, so each
            // notifyDataSetChanged or rebind sends another request. The response clears the inner
            // layout first, so repeated responses replace the rows instead of stacking them.
            if (currentItem == position) {
                getVisitLog(item.getDrug_user_id(),holder.listview);
                holder.hide.setVisibility(View.VISIBLE);
            } else {
                holder.hide.setVisibility(View.GONE);
            }

            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with nothing expanded, tapping row 0 sets currentItem to 0, and the
                    // rebind shows and fills its hidden zone; tapping it again sets -1 and hides
                    // it.
                    int postion = (Integer) v.getTag();
                    if (postion == currentItem) {
                        currentItem = -1; // 更新ListView 再次点击/切换
                    } else {
                        currentItem = postion; // 更新 控制的值 用户点击/切换
                    }
                    notifyDataSetChanged(); // 提醒ListView 刷新
                }
            });
            holder.tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("op", "create");
                    args.putInt("drug_user_id", item.getDrug_user_id());
                    args.putString("drug_name",item.getDrug_name());
                    args.putString("avatar_url",item.getAvatar_url());
                    CommonFuncUtil.goNextActivityWithArgsForResult(NoComInteractionConfirmListActivity.this, InteractionConfirmActivity.class, args, REQUEST_CODE_INTERACTION);
                }
            });
            final ViewHolder finalHolder = holder;
            // The collapse control hides the zone directly through the captured holder instead of
            // rebinding the list. Resetting currentItem keeps the next bind from reopening it.
            holder.vHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentItem = -1;
                    finalHolder.hide.setVisibility(View.GONE);
                }
            });

            return convertView;
        }

        private String transStatus(int status) {
            String ret = "";
            switch (status) {
                case 1:
                    ret = "未审批";
                    break;
                case 2:
                    ret = "已审批";
                    break;
            }
            return ret;
        }

        /**
         * Holds the child views found once when a row is inflated.
         */
        private class ViewHolder {
            private ImageView avatar;
            private LinearLayout hide;
            private LinearLayout vHide;
            private TextView tvName;
            private TextView tvCommunity;
            private TextView status;
            private TextView tvTime1;
            private LinearLayout listview;
            private RelativeLayout show;
            private TextView tvOperation;
            private BadgeView badgeView;
        }
    }

    /**
     * Posts the person's id and parses the data field of the response as an array of visit log
     * entries, which are drawn into the given layout.
     */
    private void getVisitLog(int id, final LinearLayout listView){
        String url = GlobalSet.APP_SERVER_URL+"app.member/getVisitsLog";
        List<NetWorkParam> mNetWorkParams = new ArrayList<NetWorkParam>();
        mNetWorkParams.add(new NetWorkParam("id", id+"", false, "", ""));
        Net.post(this, url, mNetWorkParams, new NetCallBack() {
            @Override
            public void excute(JSONObject object) {
                String resultStr = object.optString("data");
                // Each response overwrites the shared field; in bindDataToListUI the parameter
                // shadows the field, and the drawing and its click handlers use the list passed
                // in.
                visitLogBeanList = JSON.parseArray(resultStr, VisitLogBean.class);
                bindDataToListUI(visitLogBeanList, listView);
            }
        });
    }

    List<VisitLogBean> visitLogBeanList;
    private void bindDataToListUI(final List<VisitLogBean> visitLogBeanList, LinearLayout layout) {
        // Clearing first makes the layout show exactly the latest response, since this runs again
        // whenever the expanded row is rebound.
        layout.removeAllViews();
        View view;
        for(int i = 0 ; i < visitLogBeanList.size() ; i++){
            // Each entry gets its own inflated row, added in list order, showing its topic and
            // registration time.
            view = LayoutInflater.from(this).inflate(R.layout.item_visit_second_list, null);

            TextView topic = (TextView) view.findViewById(R.id.topic);
            TextView time = (TextView) view.findViewById(R.id.time);

            topic.setText(visitLogBeanList.get(i).getTopic());
            time.setText(visitLogBeanList.get(i).getReg_time());
            layout.addView(view);

            // The index is copied to a final local so each row's click opens the visit at its own
            // position, sent as mCommunityWorkId.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("mCommunityWorkId",visitLogBeanList.get(finalI).getVisits_id());
                    CommonFuncUtil.goNextActivityWithArgs(NoComInteractionConfirmListActivity.this,NoComInteractionConfirmViewActivity.class,args,false);
                }
            });
        }
    }



}
