/*
 * Builds the home screen at run time. initView sets the title to the community and the real name,
 * then adds one button per area in a fixed order through addEntry. An area appears only when its
 * flag is true, which is mostly a permission value from the application that equals 1. Each button
 * opens its screen with no arguments. When chat is allowed, the WebSocket client service is also
 * started.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.branolix.poomc.R;
import com.branolix.poomc.ui.activity.intelligence.InformationActivity;
import com.branolix.poomc.ui.activity.hairtest.IndexActivity;
import com.branolix.poomc.ui.activity.handover.HandoverListActivity;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.widget.TitleBarView;

/**
 * 首页: one entry per area, each shown only as the login's permission flags allow.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titlebar;
    @ViewInject(R.id.entries)
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titlebar.setText(mApplication.getCommunity() + " " + mApplication.getRealName());
        addEntry("个人中心", PersonalActivity.class, true);
        // Flags are compared to exactly 1; any other value, including 0, hides the entry.
        addEntry("请假审批", LeaveConfirmListActivity.class, mApplication.getmIsLeave() == 1);
        addEntry("脱失管理", LostListActivity.class, mApplication.getmHasGetOut() == 1);
        addEntry("期满确认", ExpireListActivity.class, true);
        addEntry("档案上传", FileMemberListActivity.class, true);
        addEntry("备案人员", FileMemberListActivity2.class, true);
        addEntry("拍照上传", TakePhotosActivity.class, true);
        addEntry("我的任务", MyTasksActivity.class, mApplication.getmIsTask() == 1);
        addEntry("就业帮扶", WorkListActivity.class, true);
        addEntry("系统消息", MessageActivity.class, true);
        addEntry("情报研判", InformationActivity.class, true);
        addEntry("家访列表", InteractionConfirmListActivity.class, mApplication.getmIsInteraction() == 1);
        // One flag can gate several entries: the urine flag controls the task, confirmation and
        // instant urine screens, and the sign flag controls the three sign screens.
        addEntry("尿检任务", ExamWorkListActivity.class, mApplication.getmIsUran() == 1);
        addEntry("尿检确认", ExamConfirmListActivity.class, mApplication.getmIsUran() == 1);
        addEntry("签到任务", SignWorkListActivity.class, mApplication.getmIsSign() == 1);
        addEntry("签到确认", SignConfirmListActivity.class, mApplication.getmIsSign() == 1);
        addEntry("毛发检测", IndexActivity.class, true);
        addEntry("工作交接", HandoverListActivity.class, true);
        addEntry("临时签到", InstantSignListActivity.class, mApplication.getmIsSign() == 1);
        addEntry("临时尿检", InstantExamListActivity.class, mApplication.getmIsUran() == 1);
        addEntry("临时访谈", InstantInteractionListActivity.class, mApplication.getmIsInteraction() == 1);
        addEntry("人员总览", MemberIndexActivity.class, true);
        addEntry("所有人员", MemberListActivity.class, true);
        addEntry("聊天", ConversationListActivity.class, mApplication.getmTalkUse() == 1);
        // Uses the same flag as the chat entry, so the service starts only for users who can see
        // chat, and it is started each time initView runs.
        if (mApplication.getmTalkUse() == 1) {
            startService(new android.content.Intent(this, com.branolix.poomc.im.JWebSocketClientService.class));
        }
    }

    /**
     * A disallowed entry returns before any view is made, so it leaves no gap; buttons appear in
     * the order of the calls.
     */
    private void addEntry(String text, final Class<?> screen, boolean allowed) {
        if (!allowed) {
            return;
        }
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFuncUtil.goNextActivityWithNoArgs(MainActivity.this, screen, false);
            }
        });
        entries.addView(button);
    }
}
