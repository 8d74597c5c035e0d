/*
 * Shows a questionnaire as one QuestionView per question. If the application object marks the
 * questionnaire as done, its saved question list is shown. Otherwise a progress dialog appears
 * while the questions are fetched with the session token, parsed from data.formatted_list and
 * added to the layout. The title bar's back arrow asks for confirmation before leaving. It then
 * clears the done flag and returns an empty result under RESULT_CODE_QUESTIONNAIRE.
 */
package com.branolix.poomc.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.AnswerBean;
import com.branolix.poomc.bean.QuestionBean;
import com.branolix.poomc.util.CommonFuncUtil;
import com.branolix.poomc.view.QuestionView;
import com.branolix.poomc.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_questionnaire)
public class QuestionnaireActivity extends BaseActivity {

    /**
     * The result code set when leaving through the back-arrow dialog.
     */
    public static final int RESULT_CODE_QUESTIONNAIRE = 1026;

    @ViewInject(R.id.titleQuestionnaire)
    private TitleBarView mTitleQuestionnaire;                           //标题
    @ViewInject(R.id.llQuestion)
    private LinearLayout mLlQuestion;

    @ViewInject(R.id.btnSubmit)
    private Button mBtnSubmit;                                          //提交


    private View que_view;
    private View ans_view;
    private LayoutInflater xInflater;

    private SweetAlertDialog pDialog;

    private List<TextView> txtList;
    private List<AnswerBean> mAnswerList;

    private ArrayList<ArrayList<ImageView>> imglist = new ArrayList<ArrayList<ImageView>>();
    private ArrayList<ImageView> answerImgList;
    private List<List<TextView>> txtListParent = new ArrayList<>();

    private List<EditText> editAnswers = new ArrayList<>();
    /**
     * Filled either from the application object or by appending each parsed question. It is
     * created only while still null, so a second load would append to the same list.
     */
    private List<QuestionBean> mQuestionList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which uses the injected title bar.
        ViewUtils.inject(this);

        initView();

        // initView must already have run, since it creates the pDialog shown on the server path.
        if (mApplication.ismIsDidQuestionnaire()) {
            mQuestionList = mApplication.getmQuestionList();
            bindDataToUI(mApplication.getmQuestionList());
        } else {
            pDialog.show();
            getQuestionInfo();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mTitleQuestionnaire.setText("问卷调查");

        pDialog = new SweetAlertDialog(QuestionnaireActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载...");
        // Not cancelable, so it stays until onError or onResponse dismisses it.
        pDialog.setCancelable(false);

        xInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        //自定义返回按钮事件
        mTitleQuestionnaire.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(QuestionnaireActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage("退出将清除已填写数据，确定退出？")
                        .setPositiveButton("退出",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mApplication.setmIsDidQuestionnaire(false);
                                Intent intent = new Intent();
                                // The result carries an empty "result" string together with the
                                // activity's result code.
                                intent.putExtra("result","");
                                setResult(RESULT_CODE_QUESTIONNAIRE, intent);
                                finish();
                            }
                        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });
    }

    private void getQuestionInfo() {
        String url = GlobalSet.APP_SERVER_URL + "app.member/visitsView";
        // The token goes in the jwt-token header, and no body parameters are added.
        OkHttpUtils.post().url(url).addHeader("jwt-token", mApplication.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pDialog.dismiss();
                // Timeouts get a fixed message; any other error shows the exception's own message.
                if (e instanceof SocketTimeoutException) {
                    CommonFuncUtil.getToast(QuestionnaireActivity.this, "连接超时");
                } else {
                    CommonFuncUtil.getToast(QuestionnaireActivity.this, e.getMessage());
                }
            }

            @Override
            public void onResponse(String response, int id) {
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Codes 1 and 200 both count as success. 1005 closes every activity and opens
                    // login, and 1006 first toasts a re-login request. Any other code only leaves
                    // the dialog dismissed.
                    if (jsonObject.getInt("code") == 1 || jsonObject.getInt("code") == 200) {//请求成功
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // Each element of formatted_list is turned back into a string and parsed
                        // as a QuestionBean.
                        JSONArray list = dataObject.getJSONArray("formatted_list");

                        if (mQuestionList == null) {
                            mQuestionList = new ArrayList<>();
                        }

                        for (int i = 0; i < list.length(); i++) {
                            QuestionBean questionBean = JSON.parseObject(list.getString(i), QuestionBean.class);

                            mQuestionList.add(questionBean);
                        }

                        bindDataToUI(mQuestionList);
                    } else if (jsonObject.getInt("code") == 1005) {// 未登录
                        removeALLActivity();//清空所有Activity
                        CommonFuncUtil.goNextActivityWithNoArgs(QuestionnaireActivity.this, LoginActivity.class, false);
                    } else if (jsonObject.getInt("code") == 1006) {
                        CommonFuncUtil.getToast(QuestionnaireActivity.this, "请重新登录");
                        removeALLActivity();//清空所有Activity
                        CommonFuncUtil.goNextActivityWithNoArgs(QuestionnaireActivity.this, LoginActivity.class, false);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing the code or formatted_list field,
                    // ends here with the dialog already dismissed.
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindDataToUI(List<QuestionBean> questionList) {
        for (int i = 0; i < questionList.size(); i++) {
            // Each question gets its own QuestionView, numbered by i. An empty list adds nothing.
            QuestionView questionView = new QuestionView(QuestionnaireActivity.this, questionList.get(i), i);
            mLlQuestion.addView(questionView);

        }

    }


    @OnClick(R.id.btnSubmit)
    public void onBtnSubmitClick(View view) {
    }
}
