/*
 * Lists the current user's cached chats, one row per partner showing the latest message and its
 * time, and opens ConversationActivity for a tapped row. onResume rereads the chat list from
 * ACache on every return, so messages added in a conversation show when the user comes back. The
 * inner adapter reads the activity's chatList field directly. When the activity is started or sent
 * a new Intent from a notification, getData forwards straight to the named conversation.
 */
package com.branolix.poomc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.bean.Chat;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_conversation_list)
public class ConversationListActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    TitleBarView titleBarView;
    @ViewInject(R.id.listview)
    ListView listView;
    @ViewInject(R.id.no_result)
    View noDataView;
    /**
     * Replaced on each onResume. MyAdapter reads this field on every call, so a new list shows
     * after notifyDataSetChanged without a new adapter.
     */
    List<Chat> chatList;
    MyAdapter myAdapter;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        titleBarView.setText("聊天列表");

        getData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //使用新的intent更新原来的intent
        setIntent(intent);
        // setIntent above replaced the stored Intent, so getData now reads the new extras rather
        // than the first Intent's.
        getData();
    }

    private void getData() {
        // It forwards only when from_notification is 1, id is not 1 and name is non-empty;
        // otherwise the list itself stays shown. Missing extras default to 0 and "", which never
        // forward.
        extras = getIntent().getExtras();
        if (extras != null) {
            int isFromNotification = extras.getInt("from_notification", 0);
            int id = extras.getInt("id", 0);
            String name = extras.getString("name", "");
            if (isFromNotification == 1 && id != 1 && !TextUtils.isEmpty(name)) {
                Bundle b = new Bundle();
                b.putInt("id", id);
                b.putString("name", name);
                CommonFuncUtil.goNextActivityWithArgs(this, ConversationActivity.class, b, false);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same per-user key that ConversationActivity writes, so chats sent there appear here on
        // return.
        chatList = (List<Chat>) aCache.getAsObject("chat_message_" + mApplication.getUserID());
        if (chatList == null) chatList = new ArrayList<Chat>();

        initList();

    }

    private void initList() {

        // onResume always sets chatList before calling initList, so this only checks whether any
        // chat is cached.
        if (chatList != null && chatList.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        // The adapter is created once; later resumes only notify it.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(this);
            listView.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }

    }

    public class MyAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater = null;

        public MyAdapter(Context c) {
            this.context = c;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return chatList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Chat chat = chatList.get(position);
            String content = "";
            String time = "";
            // A chat with no messages gets an empty preview and no time. Otherwise the last
            // message in its list is taken as the newest.
            if (chat.getChatMessageList() != null && chat.getChatMessageList().size() > 0) {
                content = chat.getChatMessageList().get(chat.getChatMessageList().size() - 1).getContent();
                time = chat.getChatMessageList().get(chat.getChatMessageList().size() - 1).getTime();
            }
            //创建视图和容器对象
            View view = null;
            final ViewHolder mHolder;
            //判断转换视图是否存在
            if (convertView == null) {
                //容器实例化
                mHolder = new ViewHolder();
                //加载布局资源文件，得到View实例化对象
                view = inflater.inflate(R.layout.item_conversation_list, parent, false);
                //保存到mHolder对象中去
                mHolder.tv_content = (TextView) view.findViewById(R.id.content);
                mHolder.tv_name = (TextView) view.findViewById(R.id.name);
                mHolder.tv_time = (TextView) view.findViewById(R.id.time);

                // The holder is stored on the row view so a recycled convertView skips the
                // findViewById lookups.
                view.setTag(mHolder);
            } else {
                //复用已有的视图和容器
                view = convertView;
                mHolder = (ViewHolder) convertView.getTag();
            }
            //设置行内容
            mHolder.tv_content.setText(content);
            // The time must be "<date> HH:mm:ss" with a space before the time. For example, "...
            // 14:07:33" is shown as "14:07". A chat without messages shows no time.
            mHolder.tv_time.setText(TextUtils.isEmpty(time) ? "" : time.split(" ")[1].split(":")[0] + ":" + time.split(" ")[1].split(":")[1]);
            mHolder.tv_name.setText(chat.getName());

            // The listener is set again on every bind because rows are recycled; the captured chat
            // is the one now at this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    // Passes uid and name as the "id" and "name" extras that ConversationActivity
                    // reads in onCreate.
                    b.putInt("id", chat.getUid());
                    b.putString("name", chat.getName());
                    CommonFuncUtil.goNextActivityWithArgs(ConversationListActivity.this, ConversationActivity.class, b, false);
                }
            });
            //返回
            return view;
        }

        //自定义一个内部类（根据视图数量来写，规范化）
        class ViewHolder {
            private TextView tv_content;
            private TextView tv_time;
            private TextView tv_name;
        }
    }
}
