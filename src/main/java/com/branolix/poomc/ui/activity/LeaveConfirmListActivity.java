/*
 * Shows a paged, pull-to-refresh list of leave records from the server, optionally filtered by a
 * leave_id taken from the launching Bundle. onResume, pull-to-refresh and load-more all call
 * getLeaveConfirmListNew, whose callback appends parsed beans to mConfirmListBeanList and hands
 * the list to bindDataToUI, which builds OneExpandAdapter once and afterwards only notifies it.
 * The activity and the inner adapter share currentItem, the single expanded row. Tapping a row's
 * operation button opens ApprovalLeaveActivity for type 1 records or the removal dialog for type 2
 * records, whose submit goes through postData and reloads page 1 on success.
 */
package com.branolix.poomc.ui.activity;

import android.content.Context;
import android.graphics.Color;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.application.PoomcApplication;
import com.branolix.poomc.bean.LeaveConfirmListBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.DateTimeUtil;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CenterDialog;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound by xUtils from the annotated layout and ids when ViewUtils.inject runs in
 * onCreate.
 */
@ContentView(R.layout.activity_common_wrok_list)
public class LeaveConfirmListActivity extends BaseActivity {
    @ViewInject(R.id.titleCommonWorklist)
    private TitleBarView mTitleCommonWorklist;
    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    /**
     * Number of records requested per page; sent as page_size on every list request.
     */
    private final int PAGE_SIZE = 15;
    /**
     * 1-based number of the last page requested; load-more pre-increments it, so after the first
     * load of page 1 the next load-more asks for page 2.
     */
    private int mPageCount = 1;
    /**
     * Accumulates every page loaded since the last reset; the adapter holds this same list object,
     * so appends show up after notifyDataSetChanged.
     */
    private List<LeaveConfirmListBean> mConfirmListBeanList = null;
    /**
     * Set only by the load-more listener so the list callback knows it must also stop the footer
     * loading indicator.
     */
    private boolean mIsLoading = false;
    private CommonAdapter mAdapter;
    private SweetAlertDialog pPostDialog;
    private boolean isFromMemberInfo = false;
    Bundle bundle;
    private OneExpandAdapter oneExpandAdapter;
    public static final int RESULT_CODE_LEAVE = 258;
    /**
     * Request code used when starting ApprovalLeaveActivity for a type 1 record.
     */
    private static final int REQUEST_CODE_LEAVE = 257;
    /**
     * Position of the one expanded row, or -1 when none is expanded; reset on every full reload
     * because positions change meaning.
     */
    private int currentItem = -1;
    private CenterDialog mDialog;
    /**
     * Taken from the "source_id" extra and sent as the leave_id filter, but only when the screen
     * was opened with isFromMemberInfo.
     */
    int leave_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //判断是否来自于会员信息
        bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromMemberInfo = bundle.getBoolean("isFromMemberInfo");
        }
        initView();
        if (isFromMemberInfo) {
            leave_id = bundle.getInt("source_id");
        }
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first resume the list is still null, so nothing is cleared; later resumes clear it in
        // place so the existing adapter, which holds the same list, stays valid.
        if (mConfirmListBeanList != null) {
            mConfirmListBeanList.clear();
        }
        mPageCount = 1;
        currentItem = -1;
        if (isFromMemberInfo) {
            getLeaveConfirmListNew(mPageCount, leave_id);
        } else {
            getLeaveConfirmListNew(mPageCount);
        }
    }

    /**
     * Also prepares the two dialogs used by the removal flow: a non-cancelable progress dialog
     * shown while postData runs, and the CenterDialog holding the removal form.
     */
    public void initView() {
        super.initView();
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
        mTitleCommonWorklist.setText("请假列表");
        //提交进度框
        pPostDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pPostDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pPostDialog.setTitleText("正在提交...");
        pPostDialog.setCancelable(false);
        mDialog = new CenterDialog(this, R.layout.dialog_remove_leave, new int[0]);
        // The search button is hidden when filtering by a member, so the search screen is
        // reachable only from the unfiltered list.
        if (bundle != null && bundle.getBoolean("isFromMemberInfo")) {
            mTitleCommonWorklist.setRightBtnGONE();
        } else {
            mTitleCommonWorklist.setBtnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFuncUtil.goNextActivityWithNoArgs(LeaveConfirmListActivity.this, SearchLeaveConfirmListActivity.class, false);
                }
            });
        }

    }

    /***
     * 初始化下拉刷新等事件监听器
     */
    private void initRefreshListeners() {
        mRefreshContainer
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Both the list and the adapter are dropped: the callback then creates a
                        // new list and a new adapter bound to it, whereas dropping only the list
                        // would leave the old adapter pointing at the old list.
                        mConfirmListBeanList = null;
                        mPageCount = 1;
                        oneExpandAdapter = null;
                        if (isFromMemberInfo) {
                            getLeaveConfirmListNew(mPageCount, leave_id);
                        } else {
                            getLeaveConfirmListNew(mPageCount);
                        }
                    }
                });

        // 用于上拉加载更多数据的监听器
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The flag is set before the request so that its callback turns off the footer
                // indicator; the page is incremented before it is sent.
                mIsLoading = true;
                if (isFromMemberInfo) {
                    getLeaveConfirmListNew(++mPageCount, leave_id);
                } else {
                    getLeaveConfirmListNew(++mPageCount);
                }
            }
        });
    }

    /***
     * 获取请假/销假列表
     */
    private void getLeaveConfirmListNew(int page) {
        // Unfiltered variant; Net.post sends page_size and page, and the callback receives the
        // parsed response object.
        String url = GlobalSet.APP_SERVER_URL + "app.member/getLeaveList";
        List<NetWorkParam> list = new ArrayList<>();
        list.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        list.add(new NetWorkParam("page", page + "", false, "", ""));
        Net.post(this, url, list, new NetCallBack() {
            @Override
            public void excute(JSONObject data) {
                // Both indicators are stopped before parsing, whichever gesture started the
                // request.
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // Records are read from the "data" array inside the top-level "data" object; each
                // element is re-serialized with optString and parsed by fastjson into a bean.
                JSONArray array = data.optJSONObject("data").optJSONArray("data");
                if (null == mConfirmListBeanList) {
                    mConfirmListBeanList = new ArrayList<LeaveConfirmListBean>();
                }
                // Records are appended, not replaced, so pages accumulate: a first page of 15 and
                // a second of 7 leave 22 rows; an empty array adds nothing and leaves earlier rows
                // in place.
                for (int i = 0; i < array.length(); i++) {
                    LeaveConfirmListBean confirmListBean = JSON.parseObject(array.optString(i), LeaveConfirmListBean.class);
                    mConfirmListBeanList.add(confirmListBean);
                }
                bindDataToUI(mConfirmListBeanList);
            }
        });
    }

    /***
     * 获取请假/销假列表
     */
    private void getLeaveConfirmListNew(int page, final int memberId) {
        // Same request and parsing as the one-argument overload, plus a leave_id parameter
        // carrying the value passed as memberId.
        String url = GlobalSet.APP_SERVER_URL + "app.member/getLeaveList";
        List<NetWorkParam> list = new ArrayList<>();
        list.add(new NetWorkParam("page_size", PAGE_SIZE + "", false, "", ""));
        list.add(new NetWorkParam("page", page + "", false, "", ""));
        list.add(new NetWorkParam("leave_id", memberId + "", false, "", ""));
        Net.post(this, url, list, new NetCallBack() {
            @Override
            public void excute(JSONObject data) {
                if (mRefreshContainer.isRefreshing()) {
                    mRefreshContainer.setRefreshing(false);
                }
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                JSONArray array = data.optJSONObject("data").optJSONArray("data");
                if (null == mConfirmListBeanList) {
                    mConfirmListBeanList = new ArrayList<LeaveConfirmListBean>();
                }
                for (int i = 0; i < array.length(); i++) {
                    LeaveConfirmListBean confirmListBean = JSON.parseObject(array.optString(i), LeaveConfirmListBean.class);
                    mConfirmListBeanList.add(confirmListBean);
                }
                bindDataToUI(mConfirmListBeanList);
            }
        });
    }

    // 将数据回填到UI界面
    private void bindDataToUI(List<LeaveConfirmListBean> list) {
        // The no-result view appears whenever the accumulated list is empty, including after a
        // reset whose first page comes back empty.
        if (list != null && list.size() > 0) {
            tvNoResult.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        // 如果oneExpandAdapter为空，直接设置(setAdapter)数据，反之只做数据更新(notifyDataSetChanged)
        if (null == oneExpandAdapter) {
            oneExpandAdapter = new OneExpandAdapter(this, list);
            mLvCommonWorklist.setAdapter(oneExpandAdapter);
        } else {
            oneExpandAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Each call sets fresh listeners on the shared dialog's views, replacing earlier ones, so
     * submit always posts the id of the record that opened it.
     */
    private void showRemoveLeaveDialog(String name, final int id) {
        mDialog.show();
        TextView tvName = ((TextView) mDialog.findViewById(R.id.tvName));
        final EditText edtTxtLeaveDesc = (EditText) mDialog.findViewById(R.id.edtTxtLeaveDesc);
        TextView tvLeaveTime = (TextView) mDialog.findViewById(R.id.tvLeaveTime);
        Button btnSubmit = (Button) mDialog.findViewById(R.id.btnSubmit);
        ImageView ivCancel = (ImageView) mDialog.findViewById(R.id.cancel);
        // The displayed time and the sick_time later sent by postData both come from
        // DateTimeUtil.getDateEN, each read when it is used.
        tvLeaveTime.setText(DateTimeUtil.getDateEN());
        tvName.setText(name);


        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission is blocked while the explanation is blank after trimming, but the
                // untrimmed text is what gets sent.
                if (TextUtils.isEmpty(edtTxtLeaveDesc.getText().toString().trim())) {
                    CommonFuncUtil.getToast(LeaveConfirmListActivity.this, "请填写销假说明");
                } else {
                    pPostDialog.show();
                    postData(id, edtTxtLeaveDesc.getText().toString());
                }
            }
        });
    }

    /**
     * Sends id, sick_time and sick_opinion as a JSON body in a PUT, with the jwt-token header
     * taken from mApplication.getToken().
     */
    private void postData(int id, String opinion) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("sick_time", DateTimeUtil.getDateEN());
            jsonObject.put("sick_opinion", opinion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = GlobalSet.APP_SERVER_URL + "app.member/removeLeave";
        OkHttpUtils.put()
                .url(url)
                .addHeader("jwt-token", mApplication.getToken())
                .requestBody(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The progress dialog is closed before reporting the error; a timeout gets
                        // its own message, any other exception shows its message text.
                        pPostDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(LeaveConfirmListActivity.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(LeaveConfirmListActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Dismissing first means the progress dialog also closes when the
                            // response cannot be parsed.
                            pPostDialog.dismiss();
                            JSONObject responseJson = new JSONObject(response);
                            // Codes 1 and 200 both count as success; the reload below repeats what
                            // onResume does: clear the list in place, reset page and expansion,
                            // fetch page 1.
                            if (responseJson.getInt("code") == 1 || responseJson.getInt("code") == 200) {
                                CommonFuncUtil.getToast(LeaveConfirmListActivity.this, "销假成功");
                                mDialog.dismiss();
                                if (mConfirmListBeanList != null) {
                                    mConfirmListBeanList.clear();
                                }
                                mPageCount = 1;
                                currentItem = -1;
                                if (isFromMemberInfo) {
                                    getLeaveConfirmListNew(mPageCount, leave_id);
                                } else {
                                    getLeaveConfirmListNew(mPageCount);
                                }
                            } else if (responseJson.getInt("code") == 1005) {
                                LeaveConfirmListActivity.this.removeALLActivity();
                                CommonFuncUtil.goNextActivityWithNoArgs(LeaveConfirmListActivity.this, LoginActivity.class, false);
                            } else if (responseJson.getInt("code") == 1006) {
                                CommonFuncUtil.getToast(LeaveConfirmListActivity.this, "请重新登录");
                                LeaveConfirmListActivity.this.removeALLActivity();
                                CommonFuncUtil.goNextActivityWithNoArgs(LeaveConfirmListActivity.this, LoginActivity.class, false);
                            } else if (responseJson.getInt("code") == 1014) {
                                CommonFuncUtil.getToast(LeaveConfirmListActivity.this, "此业务已在其他终端完成");
                                LeaveConfirmListActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Maps type 1 and 2 to labels and returns an empty string for any other type.
     */
    private String transStatus(int type) {
        String label = "";
        switch (type) {
            case 1:
                label = "提交审批";
                break;
            case 2:
                label = "已审批";
                break;
        }
        return label;
    }

    /**
     * Non-static inner adapter, so it reads and writes the activity's currentItem and calls its
     * showRemoveLeaveDialog and startup helpers directly; it keeps the list reference it was
     * given.
     */
    public class OneExpandAdapter extends BaseAdapter {
        private Context context;
        private List<LeaveConfirmListBean> confirmListBeanList;

        public OneExpandAdapter(Context context, List<LeaveConfirmListBean> confirmListBeanList) {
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
            // Positions double as ids, since records carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Row views are inflated only when none is recycled; the holder stored in the tag
            // avoids repeated findViewById lookups on reused rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_leave, parent, false);
                holder = new ViewHolder();
                holder.hide = (LinearLayout) convertView.findViewById(R.id.hide_zone);
                holder.show = (RelativeLayout) convertView.findViewById(R.id.show);
                holder.vHide = (LinearLayout) convertView.findViewById(R.id.vHide);
                holder.avatar = (ImageView) convertView.findViewById(R.id.ivHeaderImg);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvTime1 = (TextView) convertView.findViewById(R.id.tvTime1);
                holder.tvCommunity = (TextView) convertView.findViewById(R.id.tvCommunity);
                holder.tvStart_time = (TextView) convertView.findViewById(R.id.tvStart_time);
                holder.tvEnd_time = (TextView) convertView.findViewById(R.id.tvEnd_time);
                holder.tvReason = (TextView) convertView.findViewById(R.id.tvReason);
                holder.tvDestination = (TextView) convertView.findViewById(R.id.tvDestination);
                holder.tvDestination_police_station = (TextView) convertView.findViewById(R.id.tvDestination_police_station);
                holder.tvOperation = (TextView) convertView.findViewById(R.id.tvOperation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LeaveConfirmListBean item = confirmListBeanList.get(position);
            // The position is stored on the row's tappable area so its click listener reads the
            // position the view currently shows, even after recycling.
            holder.show.setTag(position);
            PoomcApplication.getInstance();
            PoomcApplication.mBitmapUtils.display(holder.avatar, GlobalSet.APP_IMAGE_URL + item.getAvatar_url());
            holder.tvName.setText(item.getDrug_name());
            holder.tvCommunity.setText(item.getPolice_name());
            // Calls the adapter's own transStatus, which shadows the activity's method of the same
            // name inside this class.
            holder.tvTime1.setText(transStatus(item.getLeave_type()));
            if (item.getLeave_type() == 1) {
                holder.tvTime1.setTextColor(getResources().getColor(R.color.YELLOW_H));

            }
            holder.tvStart_time.setText(item.getStart_time());
            holder.tvEnd_time.setText(item.getEnd_time());
            holder.tvReason.setText(item.getReason());
            holder.tvDestination.setText(item.getDestination());
            holder.tvDestination_police_station.setText(item.getDestin_police());
            // The operation button's look and text depend on leave_type: type 1 leads to approval,
            // type 2 to removal.
            switch (item.getLeave_type()) {
                case 1:
                    holder.tvOperation.setBackgroundResource(R.drawable.sp_bg_btn_blue3);
                    holder.tvOperation.setText("去审批");
                    break;
                case 2:
                    holder.tvOperation.setBackgroundResource(R.drawable.sp_bg_btn_green);
                    holder.tvOperation.setText("去销假");
                    break;
            }

            // 本item选中时才显示展开内容
            if (currentItem == position) {
                holder.hide.setVisibility(View.VISIBLE);
            } else {
                holder.hide.setVisibility(View.GONE);
            }

            holder.show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded row collapses it; tapping another moves the expansion,
                    // e.g. currentItem 3 and a tap on row 5 gives 5, and the full redraw collapses
                    // row 3.
                    int tappedPosition = (int) v.getTag();
                    // 记录当前条item
                    if (tappedPosition == currentItem) {
                        currentItem = -1;
                    } else {
                        currentItem = tappedPosition;
                    }
                    // 刷新适配器
                    notifyDataSetChanged();
                }
            });
            holder.tvOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 opens ApprovalLeaveActivity with the leave id under "id"; type 2
                    // opens the removal dialog; any other type does nothing.
                    if (1 == item.getLeave_type()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", item.getLeave_id());
                        CommonFuncUtil.goNextActivityWithArgsForResult(LeaveConfirmListActivity.this, ApprovalLeaveActivity.class, bundle, REQUEST_CODE_LEAVE);
                    }
                    if (2 == item.getLeave_type()) {
                        showRemoveLeaveDialog(item.getDrug_name(), item.getLeave_id());
                    }
                }
            });
            holder.vHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses without a full redraw: only this row's view is hidden, and with
                    // currentItem at -1 later redraws keep it collapsed.
                    currentItem = -1;
                    holder.hide.setVisibility(View.GONE);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout show;
            private LinearLayout hide, vHide;
            private ImageView avatar;
            private TextView tvName, tvCommunity, tvTime1, tvStart_time, tvEnd_time
                    , tvReason, tvDestination, tvDestination_police_station, tvOperation;

        }

        /**
         * Row status label: type 1 reads as not yet approved, type 2 as approved, any other type
         * gives an empty label.
         */
        private String transStatus(int type) {
            String label = "";
            switch (type) {
                case 1:
                    label = "未审批";
                    break;
                case 2:
                    label = "已审批";
                    break;
            }
            return label;
        }
    }
}
