/*
 * Shows system messages in a paged, pull-to-refresh list filtered by three tabs: all, unread and
 * read. Every fetch goes through getList, which sends the current filter and page by GET. When its
 * reply is still the latest, getList appends the rows to messageBeanList and calls bindDataToUI.
 * readIndex, mPageCount and messageBeanList are shared by the tab handlers, the refresh and load
 * listeners and onResume. Each full reload resets the page to 1 and clears the list in place
 * before fetching. The list is created in onCreate, and the first fetch happens in onResume.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.MessageBean;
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

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    @ViewInject(R.id.titleMessage)
    private TitleBarView mTitleMessage;

    // 0未读 1已读 2全部
    @ViewInject(R.id.all)
    private TextView allMsg;

    @ViewInject(R.id.unread)
    private TextView unreadMsg;

    @ViewInject(R.id.read)
    private TextView readMsg;

    @ViewInject(R.id.lvCommonWorklist)
    private ListView mLvCommonWorklist;
    @ViewInject(R.id.no_result)
    private View tvNoResult;
    /**
     * Built once, over messageBeanList, on the first reply and never reset. The list must
     * therefore be cleared and refilled in place rather than replaced.
     */
    private CommonAdapter mAdapter;
    private final int PAGE_SIZE = 15;
    /**
     * Page last requested, starting at 1. Every full reload sets it back to 1.
     */
    private int mPageCount = 1;
    private List<MessageBean> messageBeanList = null;
    /**
     * Marks a pending load-more so that its reply ends the footer loading state.
     */
    private boolean mIsLoading = false;
    /** Number of the latest list request. */
    private int mRequest = 0;
    // 默认为全部消息
    int readIndex = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        // Created here so that the tab handlers and the refresh listener, which clear it without a
        // null check, always have a list before any reply.
        messageBeanList = new ArrayList<>();
        initRefreshListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on first display and on every return, for example from
        // MessageContentActivity. Each time, page 1 is refetched under the current filter so read
        // states are current. The old rows are cleared, and the adapter notified, at once.
        if (messageBeanList == null) {
            messageBeanList = new ArrayList<>();
        }else {
            messageBeanList.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        // Reset together with the page-1 request, so a later load-more asks for page 2.
        mPageCount = 1;
        getList(1, readIndex);
    }

    @Override
    public void initView() {
        super.initView();
        mTitleMessage.setText("系统消息");
        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);
    }

    /**
     * Tab position and filter code differ: this tab is position 0 in changeBkg but filter 2.
     */
    @OnClick(R.id.all)
    public void allmsg(View view) {
        changeBkg(0);
        // Clicking the tab already in effect only restyles it, and no request is sent.
        if (readIndex != 2) {
            mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

            readIndex = 2;
            mPageCount = 1;
            // Cleared in place and notified at once, so rows of the old filter vanish before the
            // new ones arrive.
            messageBeanList.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            getList(mPageCount, readIndex);
        }

    }

    /**
     * The unread tab is position 1 in changeBkg but filter 0.
     */
    @OnClick(R.id.unread)
    public void unreadmsg(View view) {
        changeBkg(1);
        if (readIndex != 0) {
            mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

            readIndex = 0;
            mPageCount = 1;
            messageBeanList.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            getList(mPageCount, readIndex);
        }

    }

    /**
     * The read tab is position 2 in changeBkg but filter 1.
     */
    @OnClick(R.id.read)
    public void readmsg(View view) {
        changeBkg(2);
        if (readIndex != 1) {
            mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

            readIndex = 1;
            mPageCount = 1;
            messageBeanList.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            getList(mPageCount, readIndex);
        }
    }



    private void initRefreshListeners() {

        // A refresh keeps the current filter and restarts at page 1.
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                messageBeanList.clear();
                mPageCount = 1;
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                getList(mPageCount, readIndex);
            }
        });

        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Set before the call so the reply clears the footer spinner.
                mIsLoading = true;

                // Pre-increment: page 1 becomes 2 before the request, so the next page is fetched.
                getList(++mPageCount, readIndex);
            }
        });
    }

    /**
     * @param page 当前页
     * @param read 查询条件 0未读 1已读 2全部
     */
    private void getList(final int page, int read) {
        // Only the reply to the latest request is shown; a tab switch or refresh makes an earlier
        // one stale.
        final int request = ++mRequest;
        // Every request carries type 2, the read filter, page_size 15 and the page. For the unread
        // tab's second page that means read=0 and page=2.
        String uri = GlobalSet.APP_SERVER_URL + "app.message/allMessage";
        List<NetWorkParam> params = new ArrayList<>();
        NetWorkParam param = new NetWorkParam("type", "2", false, "", "");
        params.add(param);
        param = new NetWorkParam("read", read+"", false, "", "");
        params.add(param);
        param = new NetWorkParam("page_size", String.valueOf(PAGE_SIZE), false, "", "");
        params.add(param);
        param = new NetWorkParam("page", String.valueOf(page), false, "", "");
        params.add(param);

        Net.get(this, uri, params, new NetCallBack() {
            @Override
            public void excute(JSONObject response) {
                // Example: a tab switch sends request 4 while request 3 is still pending. When
                // reply 3 arrives, 3 != 4, so it is dropped without touching the list or the
                // spinners, and reply 4 turns the spinners off later.
                if (request != mRequest)
                    return;
                if (mRefreshContainer.isRefreshing())
                    mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // The rows are read from the nested array data.data.
                JSONObject data = response.optJSONObject("data");
                JSONArray array = data.optJSONArray("data");
                // New rows go after those left by earlier pages, or into an empty list after a
                // clear.
                if (messageBeanList == null)
                    messageBeanList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    MessageBean messageBean = JSON.parseObject(array.optString(i),MessageBean.class);
                    messageBeanList.add(messageBean);
                }
                bindDataToUI();
            }
        });
    }

    /**
     * Shows the empty view when no rows are held, then creates the adapter on first use or
     * notifies the existing one.
     */
    private void bindDataToUI() {
        if (messageBeanList != null && messageBeanList.size() > 0)
            tvNoResult.setVisibility(View.GONE);
        else
            tvNoResult.setVisibility(View.VISIBLE);


        if (mAdapter == null) {
            // The adapter receives the messageBeanList object itself, so any change made to that
            // list shows after a notify.
            mAdapter = new CommonAdapter<MessageBean>(this, messageBeanList, R.layout.item_msg) {
                @Override
                public void convert(ViewHolder helper, final MessageBean item) {
                    helper.setText(R.id.item_lv_title, item.getTopic());
                    helper.setText(R.id.item_lv_time, item.getCreate_time());
                    // trans turns the is_read flag into the status label.
                    helper.setText(R.id.item_lv_status, trans(item.getIs_read()));

                    // Tapping a row opens MessageContentActivity, passing only the message id.
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", item.getMsg_id());
                            CommonFuncUtil.goNextActivityWithArgs(MessageActivity.this, MessageContentActivity.class, bundle, false);
                        }
                    });

                }
            };
            mLvCommonWorklist.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }else {
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * tab is the tab position: 0 all (left), 1 unread (middle), 2 read (right). The chosen tab is
     * filled and gets white text. Other values leave the styling unchanged.
     */
    private void changeBkg(int tab) {
        switch (tab) {
            case 0:
                // The end tabs switch between left and right shaped drawables in green or white,
                // while the middle tab switches between plain colours.
                allMsg.setBackgroundResource(R.drawable.sp_bg_btn_left_green);
                unreadMsg.setBackgroundResource(R.color.white);
                readMsg.setBackgroundResource(R.drawable.sp_bg_btn_right_white);

                // Text colour follows the fill: white on the chosen tab, black on the others.
                allMsg.setTextColor(getResources().getColor(R.color.white));
                unreadMsg.setTextColor(getResources().getColor(R.color.black));
                readMsg.setTextColor(getResources().getColor(R.color.black));


                break;
            case 1:
                allMsg.setBackgroundResource(R.drawable.sp_bg_btn_left_white);
                unreadMsg.setBackgroundResource(R.color.btn_green);
                readMsg.setBackgroundResource(R.drawable.sp_bg_btn_right_white);

                allMsg.setTextColor(getResources().getColor(R.color.black));
                unreadMsg.setTextColor(getResources().getColor(R.color.white));
                readMsg.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                allMsg.setBackgroundResource(R.drawable.sp_bg_btn_left_white);
                unreadMsg.setBackgroundResource(R.color.white);
                readMsg.setBackgroundResource(R.drawable.sp_bg_btn_right_green);

                allMsg.setTextColor(getResources().getColor(R.color.black));
                unreadMsg.setTextColor(getResources().getColor(R.color.black));
                readMsg.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * 0 gives the unread label and 1 the read label, the same codes as the read filter. Any other
     * flag gives an empty string.
     */
    private String trans(int flag) {
        String res = "";

        switch (flag) {
            case 0:
                res = "未读";
                break;
            case 1:
                res = "已读";
                break;
        }

        return res;
    }
}
