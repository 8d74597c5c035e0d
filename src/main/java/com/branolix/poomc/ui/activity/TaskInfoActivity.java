/*
 * Shows one task read from the serializable "task" extra: its title, the sender's real name, the
 * creation time and a status label. The comments button forwards the "id" extra to
 * CommentsListActivity.
 */
package com.branolix.poomc.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.bean.MyTask;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.widget.TitleBarView;

/**
 * 任务详情: the task MyTasksActivity passes as "task" (id as "id"), and a way to its comments.
 */
@ContentView(R.layout.activity_task_info)
public class TaskInfoActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titlebar;
    @ViewInject(R.id.title)
    private TextView tvTitle;
    @ViewInject(R.id.sender)
    private TextView tvSender;
    @ViewInject(R.id.time)
    private TextView tvTime;
    @ViewInject(R.id.status)
    private TextView tvStatus;

    /**
     * Status labels indexed by the task's status value.
     */
    private static final String[] STATUS = {"待确认", "进行中", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titlebar.setText("任务详情");
        MyTask task = (MyTask) getIntent().getSerializableExtra("task");
        tvTitle.setText(task.getTask_title());
        tvSender.setText("发布人：" + task.getDistribute().getRealname());
        tvTime.setText("发布时间：" + task.getCreate_time());
        // Only statuses 0 to 2 have a label; any other value leaves the status view as the layout
        // set it instead of throwing.
        if (task.getStatus() >= 0 && task.getStatus() < STATUS.length) {
            tvStatus.setText("状态：" + STATUS[task.getStatus()]);
        }
    }

    @OnClick(R.id.btnComments)
    public void onComments(View v) {
        Bundle b = new Bundle();
        // A missing "id" extra gives 0, and the comments screen receives the id under the same
        // key.
        b.putInt("id", getIntent().getIntExtra("id", 0));
        CommonFuncUtil.goNextActivityWithArgs(this, CommentsListActivity.class, b, false);
    }
}
