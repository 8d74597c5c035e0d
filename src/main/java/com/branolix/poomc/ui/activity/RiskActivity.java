/*
 * Collects a risk assessment for one member and posts it. The member id comes from the "drug_id"
 * extra. The four date fields share one picker handler, and the picture chooser copies the chosen
 * image into the app's folder and remembers its path. Send validates the level, builds text
 * parameters from every field plus the optional picture, and posts them; on success the copied
 * picture is deleted and the screen closes.
 */
package com.branolix.poomc.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.util.FileUtils;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.CustomDatePickerNoMinSec;
import com.branolix.poomc.widget.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 风险评估: a new assessment of the member "drug_id" (level, reason, dates, opinions and one
 * picture), sent to app.member/addAssess; RiskConfirmActivity reviews it.
 */
@ContentView(R.layout.activity_risk)
public class RiskActivity extends BaseActivity {
    @ViewInject(R.id.titleRisk) private TitleBarView mTitle;
    @ViewInject(R.id.rdoHigh) private RadioButton mRdoHigh;
    @ViewInject(R.id.rdoMiddle) private RadioButton mRdoMiddle;
    @ViewInject(R.id.rdoLow) private RadioButton mRdoLow;
    @ViewInject(R.id.reason) private EditText mEdtReason;
    @ViewInject(R.id.punish_start) private TextView mTvPunishStart;
    @ViewInject(R.id.punish_end) private TextView mTvPunishEnd;
    @ViewInject(R.id.final_start) private TextView mTvFinalStart;
    @ViewInject(R.id.final_end) private TextView mTvFinalEnd;
    @ViewInject(R.id.behavior) private EditText mEdtBehavior;
    @ViewInject(R.id.police_opinion) private EditText mEdtPolice;
    @ViewInject(R.id.shequ_opinion) private EditText mEdtShequ;
    @ViewInject(R.id.jindu_opinion) private EditText mEdtJindu;
    @ViewInject(R.id.zongzhi_opinion) private EditText mEdtZongzhi;
    @ViewInject(R.id.remark) private EditText mEdtRemark;
    @ViewInject(R.id.iv_file) private ImageView mIvFile;

    /**
     * Request code for the image chooser; onActivityResult ignores all other codes.
     */
    private static final int PICK_FILE = 1;
    private int mDrugId;
    /**
     * Path of the copied picture; it stays empty until a copy succeeds, and the picture is sent
     * only when it is non-empty.
     */
    private String mFilePath = "";
    /**
     * Today's date, set at creation, is both the picker's upper bound and the starting date for an
     * empty field.
     */
    private final String mToday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mDrugId = getIntent().getExtras().getInt("drug_id");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        mTitle.setText("风险评估");
    }

    @OnClick({R.id.punish_start, R.id.punish_end, R.id.final_start, R.id.final_end})
    public void onDateClick(final View v) {
        CustomDatePickerNoMinSec picker = new CustomDatePickerNoMinSec(this, new CustomDatePickerNoMinSec.ResultHandler() {
            @Override
            public void handle(String time) {
                ((TextView) v).setText(time);
            }
        }, "1990-01-01", mToday);
        // Passed false before the picker is shown; the bounds given above are plain yyyy-MM-dd
        // dates.
        picker.showSpecificTime(false);
        String current = ((TextView) v).getText().toString();
        // An empty field opens on today, and a filled one opens on its own date.
        picker.show(TextUtils.isEmpty(current) ? mToday : current);
    }

    @OnClick(R.id.iv_file)
    public void onFileClick(View v) {
        // Offers any image type through the system chooser; the result comes back with request
        // code PICK_FILE.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_FILE);
    }

    /** The picked picture is copied into the app's folder, where the upload reads it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancels and results without a content URI are ignored.
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // A millisecond timestamp names the copy, and mkdirs makes sure the app folder exists
        // before writing.
        File out = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".jpg");
        out.getParentFile().mkdirs();
        // Try-with-resources closes both streams, including on failure.
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            // The path is set only after the whole copy succeeds, so a failed copy keeps any
            // earlier picture.
            mFilePath = out.getPath();
            mIvFile.setImageBitmap(BitmapFactory.decodeFile(mFilePath));
        } catch (IOException e) {
            CommonFuncUtil.getToast(this, "文件读取失败");
        }
    }

    @OnClick(R.id.btnSend)
    public void onBtnSendClick(View v) {
        // High, middle and low map to 1, 2 and 3; with no choice the level is an empty string and
        // the send stops.
        String level = mRdoHigh.isChecked() ? "1" : mRdoMiddle.isChecked() ? "2" : mRdoLow.isChecked() ? "3" : "";
        if (TextUtils.isEmpty(level)) {
            CommonFuncUtil.getToast(this, "请选择评估结果");
            return;
        }
        List<NetWorkParam> params = new ArrayList<>();
        params.add(new NetWorkParam("drug_id", "" + mDrugId, false, "", ""));
        params.add(new NetWorkParam("drug_user_level", level, false, "", ""));
        // Server field names paired with trimmed texts and added in this order; empty texts are
        // still sent, as empty values.
        String[][] fields = {{"grade_reason_text", text(mEdtReason)}, {"last_punish_start_time", text(mTvPunishStart)},
                {"last_punish_end_time", text(mTvPunishEnd)}, {"last_drug_start_time", text(mTvFinalStart)},
                {"last_drug_end_time", text(mTvFinalEnd)}, {"performance", text(mEdtBehavior)},
                {"police_content", text(mEdtPolice)}, {"community_content", text(mEdtShequ)},
                {"leader_content", text(mEdtJindu)}, {"government_content", text(mEdtZongzhi)}, {"content", text(mEdtRemark)}};
        for (String[] f : fields) {
            params.add(new NetWorkParam(f[0], f[1], false, "", ""));
        }
        if (!TextUtils.isEmpty(mFilePath)) {
            // Sent as a file part named file, using the copy's own file name.
            params.add(new NetWorkParam("file", "", true, new File(mFilePath).getName(), mFilePath));
        }
        Net.post(this, GlobalSet.APP_SERVER_URL + "app.member/addAssess", params, new NetCallBack() {
            @Override
            public void excute(JSONObject result) {
                // Removes the local copy once the server has accepted the assessment.
                FileUtils.deleteFile(new File(mFilePath));
                CommonFuncUtil.getToast(RiskActivity.this, "提交成功");
                finish();
            }
        });
    }

    /**
     * Returns the trimmed text of any TextView, so it serves both the edit fields and the date
     * fields.
     */
    private static String text(TextView v) {
        return v.getText().toString().trim();
    }
}
