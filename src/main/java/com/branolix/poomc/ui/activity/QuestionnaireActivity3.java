/*
 * Shows a survey screen whose questions come either from the server or, when the application
 * object already marks the survey as done, from the stored question list, and returns an HTML
 * summary to the calling activity. bindDataToUI builds one block per question: type 1 gets
 * checkbox options, other types below 2 get radio options, and type 2 or above gets a free-text
 * EditText. Option taps go through answerItemOnClickListener, which writes ans_state and que_state
 * into the beans. imglist and txtListParent keep the option views by question index so the
 * listener and displayQuestionnaireResult can repaint them. doSubmit validates every question,
 * stores the list and a done flag on the application object and finishes with
 * RESULT_CODE_QUESTIONNAIRE.
 */
package com.branolix.poomc.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
public class QuestionnaireActivity3 extends BaseActivity {

    @ViewInject(R.id.titleQuestionnaire)
    private TitleBarView mTitleQuestionnaire;
    @ViewInject(R.id.llQuestion)
    private LinearLayout mLlQuestion;
    @ViewInject(R.id.btnSubmit)
    private Button mBtnSubmit;
    /**
     * Questions in display order; index i here is the same index used in imglist and
     * txtListParent, and i + 1 is the number shown before each title.
     */
    private List<QuestionBean> mQuestionList;
    /**
     * Scratch field reassigned for each choice question while binding and checking, so it only
     * ever holds the current question's options.
     */
    private List<AnswerBean> mAnswerList;
    /**
     * Last inflated question and option rows, overwritten on every loop pass.
     */
    private View que_view;
    private View ans_view;
    private LayoutInflater xInflater;
    /**
     * Option icons of the question currently being bound; the list is added to imglist once that
     * question is finished.
     */
    private ArrayList<ImageView> answerImgList;
    private List<TextView> txtList;
    /**
     * One icon list per question, with an empty list for free-text questions so that question
     * indexes stay aligned.
     */
    private ArrayList<ArrayList<ImageView>> imglist = new ArrayList<>();
    /**
     * One option text list per question, padded the same way as imglist.
     */
    private List<List<TextView>> txtListParent = new ArrayList<>();
    private SweetAlertDialog pDialog;
    /**
     * Only free-text questions add an EditText, in question order, so the nth entry belongs to the
     * nth free-text question; doSubmit and displayQuestionnaireResult walk it with their own
     * counter.
     */
    private List<EditText> editAnswers = new ArrayList<>();

    /**
     * Used both on submit and on a confirmed back exit; the "result" extra holds the HTML summary
     * on submit and an empty string on exit.
     */
    public static final int RESULT_CODE_QUESTIONNAIRE = 1026;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads mTitleQuestionnaire.
        ViewUtils.inject(this);
        initView();
        // Restoring a finished survey builds the views first, because displayQuestionnaireResult
        // repaints through imglist, txtListParent and editAnswers, which bindDataToUI fills.
        if (mApplication.ismIsDidQuestionnaire()) {
            // Assigned to the field as well because doSubmit and the click listeners read
            // mQuestionList, not the parameter.
            mQuestionList = mApplication.getmQuestionList();
            bindDataToUI(mApplication.getmQuestionList());
            displayQuestionnaireResult(mApplication.getmQuestionList());
        } else {
            // pDialog is created in initView above; both network callbacks dismiss it.
            pDialog.show();
            getQuestionInfo();
        }
    }

    @Override
    public void initView() {
        super.initView();
        mTitleQuestionnaire.setText("问卷调查");
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("正在加载...");
        pDialog.setCancelable(false);
        xInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Leaving through the title bar's back icon asks for confirmation first.
        mTitleQuestionnaire.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnaireActivity3.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage("退出将清除已填写数据，确定退出？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the done flag makes the next launch fetch questions
                                // from the server instead of restoring the stored list.
                                mApplication.setmIsDidQuestionnaire(false);
                                Intent intent = new Intent();
                                intent.putExtra("result", "");
                                setResult(RESULT_CODE_QUESTIONNAIRE, intent);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //cancel
                            }
                        });
                builder.create().show();
            }
        });
    }

    @OnClick(R.id.btnSubmit)
    public void onBtnSubmitClick(View v) {
        doSubmit();
    }

    /**
     * 获取问卷调查问题
     */
    private void getQuestionInfo() {
        // POST with the user's token in the jwt-token header; the response is handled on the
        // callbacks below.
        String url = GlobalSet.APP_SERVER_URL + "app.member/visitsView";
        OkHttpUtils
                .post()
                .url(url)
                .addHeader("jwt-token", mApplication.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress dialog is closed before reporting, so a failed request
                        // leaves an empty screen with a toast.
                        pDialog.dismiss();
                        if (e instanceof SocketTimeoutException) {
                            CommonFuncUtil.getToast(QuestionnaireActivity3.this, "连接超时");
                        } else {
                            CommonFuncUtil.getToast(QuestionnaireActivity3.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        pDialog.dismiss();
                        try {
                            JSONObject result = new JSONObject(response);
                            // Codes 1 and 200 both count as success; 1005 and 1006 clear the
                            // activities and open LoginActivity, 1006 with a toast first; any
                            // other code only closes the dialog.
                            if (result.getInt("code") == 1 || result.getInt("code") == 200) {
                                JSONArray jsonArray = result.optJSONObject("data").getJSONArray("formatted_list");
                                // Parsed questions are appended to any existing list; a new list
                                // is created only when none exists yet.
                                if (mQuestionList == null) {
                                    mQuestionList = new ArrayList<>();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is re-serialised to a string and mapped
                                    // onto QuestionBean by fastjson.
                                    QuestionBean questionBean = JSON.parseObject(jsonArray.getString(i), QuestionBean.class);
                                    mQuestionList.add(questionBean);
                                }
                                bindDataToUI(mQuestionList);
                            } else if (result.getInt("code") == 1005) {
                                removeALLActivity();
                                CommonFuncUtil.goNextActivityWithNoArgs(QuestionnaireActivity3.this, LoginActivity.class, false);
                            } else if (result.getInt("code") == 1006) {
                                CommonFuncUtil.getToast(QuestionnaireActivity3.this, "请重新登录");
                                removeALLActivity();
                                CommonFuncUtil.goNextActivityWithNoArgs(QuestionnaireActivity3.this, LoginActivity.class, false);
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, so nothing is bound.
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Appends views to mLlQuestion, imglist, txtListParent and editAnswers without clearing them
     * first, so each call adds one more entry per question.
     */
    private void bindDataToUI(List<QuestionBean> mQuestionList) {
        for (int i = 0; i < mQuestionList.size(); i++) {
            que_view = xInflater.inflate(R.layout.layout_question, null);
            TextView tv = (TextView) que_view.findViewById(R.id.txt_question_item);
            LinearLayout lly_answer = (LinearLayout) que_view.findViewById(R.id.lly_answer);
            // Only type 1 questions pass 1 as the required flag to set.
            if (mQuestionList.get(i).getType() == 1) {
                set(tv, (i + 1) + ". " + mQuestionList.get(i).getTitle(), 1);
            } else {
                set(tv, (i + 1) + ". " + mQuestionList.get(i).getTitle(), 0);
            }
            // Types 0 and 1 are choice questions; every type from 2 up is treated as free text.
            if (mQuestionList.get(i).getType() < 2) {
                mAnswerList = mQuestionList.get(i).getItems();
                answerImgList = new ArrayList<>();
                txtList = new ArrayList<>();
                List<View> answerView = new ArrayList<>();

                for (int j = 0; j < mAnswerList.size(); j++) {
                    ans_view = xInflater.inflate(R.layout.layout_answer, null);
                    TextView answer_item = (TextView) ans_view.findViewById(R.id.txt_answer_item);
                    ImageView image = (ImageView) ans_view.findViewById(R.id.image); //获得其中一个子item的选中的imageview
                    // The icon matches the question type: checkbox for type 1, radio button
                    // otherwise.
                    if (mQuestionList.get(i).getType() == 1) {
                        image.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                    } else {
                        image.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked));
                    }
                    Log.e("---", "------" + image);
                    answerImgList.add(image);
                    txtList.add(answer_item);  //保存每个answer_item的TextView
                    answerView.add(ans_view);     //保存每个选项的item视图
                    answer_item.setText(mAnswerList.get(j).getContent());
                    LinearLayout lly = (LinearLayout) ans_view.findViewById(R.id.lly_answer_size);  //设置点击item
                    // The listener receives i, j and the per-question lists created above; since
                    // these lists are new for each question, each listener only ever sees its own
                    // question's options after the fields move on.
                    lly.setOnClickListener(new answerItemOnClickListener(i, j, answer_item, mAnswerList, txtList, ans_view, answerView));
                    lly_answer.addView(ans_view);
                    ((LinearLayout.LayoutParams) ans_view.getLayoutParams()).setMargins(0, 25, 0, 0);  //设置每个选项间的上边距为25
                }
                // After question i, imglist.get(i).get(j) is the icon of option j, which is how
                // the listener and displayQuestionnaireResult find it.
                imglist.add(answerImgList);   //将每个问题选项对应的图片保存在总List里
                txtListParent.add(txtList);
            } else {
                // Empty placeholders keep imglist and txtListParent the same length as the
                // question list, so later questions still find their entry at their own index.
                imglist.add(new ArrayList<ImageView>());
                EditText answerItem = new EditText(this);
                editAnswers.add(answerItem);
                // Every free-text EditText shares the single editWatcher instance.
                answerItem.addTextChangedListener(editWatcher);
                txtListParent.add(new ArrayList<TextView>());
                lly_answer.addView(answerItem);
            }
            mLlQuestion.addView(que_view);
        }
    }

    /**
     * Applies a 40 px, bold, red style to the range from len to the end of fullText, that is, only
     * to what lies past the original text, and then sets the span on the view.
     */
    private void set(TextView textView, String text, int required) {
        String fullText = (required == 1) ? "" + text : "" + text;
        int len = text.length();
        Spannable span = new SpannableString(fullText);
        span.setSpan(new AbsoluteSizeSpan(40), len, fullText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), len, fullText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.RED), len, fullText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(span);
    }

    /**
     * Checks the questions in order and builds resultHtml as paragraphs with a red 问 label before
     * each question and a blue 答 label before each answer.
     */
    private void doSubmit() {
        JSONArray array = new JSONArray();
        boolean isComplete = true;
        String resultHtml = "";
        int j = 0;
        loop:
        for (int i = 0; i < mQuestionList.size(); i++) {
            if (mQuestionList.get(i).getType() < 2) {
                mAnswerList = mQuestionList.get(i).getItems();
                // que_state is 1 once the click listener has recorded at least one checked option
                // for this question.
                if (mQuestionList.get(i).getQue_state() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "您第" + (i + 1) + "调查没有答完", Toast.LENGTH_LONG)
                            .show();
                    isComplete = false;
                    break loop;
                } else {
                    if (mQuestionList.get(i).getType() == 1) {
                        // For a type 1 question with options A, B and C where A and C are checked,
                        // the title is written twice, once before A and once before C.
                        for (int k = 0; k < mAnswerList.size(); k++) {
                            if (mAnswerList.get(k).getAns_state() == 1) {
                                resultHtml += "<p><span class='text-color-red'>问：</span>" + mQuestionList.get(i).getTitle() + "</p>";
                                resultHtml += "<p><span class='text-color-blue'>答：</span>" + mAnswerList.get(k).getContent() + "</p>";
                            }
                        }
                    } else {
                        resultHtml += "<p><span class='text-color-red'>问：</span>" + mQuestionList.get(i).getTitle() + "</p>";
                        // Only the first option with ans_state 1 is written; the listener keeps at
                        // most one option checked for these questions.
                        for (int g = 0; g < mAnswerList.size(); g++) {
                            if (mAnswerList.get(g).getAns_state() == 1) {
                                resultHtml += "<p><span class='text-color-blue'>答：</span>" + mAnswerList.get(g).getContent() + "</p>";
                                break;
                            }
                        }
                    }
                }
            } else {
                // j counts the free-text questions seen so far and indexes editAnswers; it
                // advances even for an empty answer so the next free-text question maps to the
                // next EditText.
                if (editAnswers.size() > 0) {
                    if (TextUtils.isEmpty(editAnswers.get(j).getText().toString())) {
                        isComplete = false;
                        Toast.makeText(getApplicationContext(),
                                "您第" + (i + 1) + "调查没有答完", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        resultHtml += "<p><span class='text-color-red'>问：</span>" + mQuestionList.get(i).getTitle() + "</p>";
                        resultHtml += "<p><span class='text-color-blue'>答：</span>" + editAnswers.get(j).getText().toString() + "</p>";
                        // The typed text replaces the question's items with a single AnswerBean,
                        // which displayQuestionnaireResult reads back at index 0 when the screen
                        // is reopened.
                        AnswerBean answerBean = new AnswerBean();
                        answerBean.setContent(editAnswers.get(j).getText().toString());
                        List<AnswerBean> ab_list = new ArrayList<>();
                        ab_list.add(answerBean);
                        mQuestionList.get(i).setItems(ab_list);
                    }
                    ++j;
                }
            }

        }
        // The list and the done flag are stored only when every check passed; otherwise the screen
        // stays open with the toasts shown.
        if (isComplete) {
            mApplication.setmQuestionList(mQuestionList);
            mApplication.setmIsDidQuestionnaire(true);
            Intent intent = new Intent();
            intent.putExtra("result", resultHtml);
            setResult(RESULT_CODE_QUESTIONNAIRE, intent);
            QuestionnaireActivity3.this.finish();
        }
    }

    /**
     * 回显答题结果
     */
    private void displayQuestionnaireResult(List<QuestionBean> mQuestionList) {
        // Same free-text counter as in doSubmit; it relies on editAnswers having been filled by
        // bindDataToUI in the same question order.
        int j = 0;
        for (int i = 0; i < mQuestionList.size(); i++) {
            List<AnswerBean> the_answer_list = mQuestionList.get(i).getItems();
            if (mQuestionList.get(i).getType() < 2) {
                if (mQuestionList.get(i).getType() == 1) {
                    for (int k = 0; k < the_answer_list.size(); k++) {
                        // Checkbox questions repaint both states, so the icon and text color of
                        // each option match the stored ans_state.
                        if (the_answer_list.get(k).getAns_state() == 0) {
                            txtListParent.get(i).get(k).setTextColor(Color.parseColor("#595757"));
                            imglist.get(i).get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_unchecked));
                        } else {
                            txtListParent.get(i).get(k).setTextColor(Color.parseColor("#EA5514"));
                            imglist.get(i).get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.multiselect_true));
                        }
                    }
                } else {
                    // For single-choice questions only the checked option is repainted; the other
                    // options keep the radio_unchecked icon set in bindDataToUI.
                    for (int k = 0; k < the_answer_list.size(); k++) {
                        if (the_answer_list.get(k).getAns_state() == 1) {
                            imglist.get(i).get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_true));
                            txtListParent.get(i).get(k).setTextColor(Color.parseColor("#EA5514"));
                        }
                    }
                }
            } else {
                if (editAnswers.size() > 0) {
                    List<AnswerBean> ab_list = mQuestionList.get(i).getItems();
                    // Skips a free-text question whose items are null or empty, while j still
                    // advances past its EditText.
                    if (null != ab_list && ab_list.size() > 0) {
                        editAnswers.get(j).setText(ab_list.get(0).getContent());
                    }
                    ++j;
                }

            }
        }
    }

    /**
     * Handles a tap on one option. questionIndex is the question's index in mQuestionList and imglist, and answerIndex
     * is the option's index inside that question. The answer list, text list and option views are
     * captured at construction, so later reassignment of the shared fields does not affect this
     * listener.
     */
    class answerItemOnClickListener implements View.OnClickListener {
        private int questionIndex;
        private int answerIndex;
        private TextView txt;
        private List<AnswerBean> the_answer_lists;
        private List<TextView> txtList;
        private View view;
        private List<View> views;

        public answerItemOnClickListener(int questionIndex, int answerIndex, TextView txt, List<AnswerBean> answerLists,
                                         List<TextView> txtList, View view, List<View> answerView) {
            this.questionIndex = questionIndex;
            this.answerIndex = answerIndex;
            this.txt = txt;
            the_answer_lists = answerLists;
            this.txtList = txtList;
            this.view = view;
            this.views = answerView;
        }

        @Override
        public void onClick(View v) {
            // Type 1 toggles the tapped option between checked and unchecked and leaves the other
            // options as they are.
            if (mQuestionList.get(this.questionIndex).getType() == 1) {
                if (the_answer_lists.get(answerIndex).getAns_state() == 0) {
                    imglist.get(this.questionIndex).get(answerIndex).setBackgroundDrawable(getResources().getDrawable((R.drawable.multiselect_true)));
                    the_answer_lists.get(answerIndex).setAns_state(1);
                    mQuestionList.get(this.questionIndex).setQue_state(1);
                    // The tapped row's background shows its checked state, and the unchecked
                    // branch below resets it.
                    this.view.setBackgroundResource(R.drawable.sp_bg_lv_bkg_blue);
                } else {
                    imglist.get(this.questionIndex).get(answerIndex).setBackgroundDrawable(getResources().getDrawable((R.drawable.checkbox_unchecked)));
                    the_answer_lists.get(answerIndex).setAns_state(0);
                    // After an uncheck the question still counts as answered only if another
                    // option is checked: with A and B checked, unchecking A leaves que_state at 1,
                    // and unchecking B afterwards sets it to 0.
                    boolean isAnyChecked = false;
                    for (int k = 0; k < the_answer_lists.size(); k++) {
                        if (the_answer_lists.get(k).getAns_state() == 1) {
                            isAnyChecked = true;
                        }
                    }
                    if (isAnyChecked) {
                        mQuestionList.get(this.questionIndex).setQue_state(1);
                    } else {
                        mQuestionList.get(this.questionIndex).setQue_state(0);
                    }
                    this.view.setBackgroundResource(R.drawable.sp_bg_lv_bkg);
                }
            } else {
                // Single choice clears every option first, so the tapped option is at state 0 when
                // it is tested below and is then selected.
                for (int k = 0; k < the_answer_lists.size(); k++) {
                    the_answer_lists.get(k).setAns_state(0);
                    imglist.get(this.questionIndex).get(k).setBackgroundDrawable(getResources().getDrawable((R.drawable.radio_unchecked)));
                }
                if (the_answer_lists.get(answerIndex).getAns_state() == 0) {
                    imglist.get(this.questionIndex).get(answerIndex).setBackgroundDrawable(getResources().getDrawable((R.drawable.radio_true)));
                    the_answer_lists.get(answerIndex).setAns_state(1);
                    mQuestionList.get(this.questionIndex).setQue_state(1);
                    // Highlights only the tapped row and resets the background of every other
                    // option row of this question.
                    for (int m = 0; m < views.size(); m++) {
                        if (m == answerIndex) {
                            views.get(m).setBackgroundResource(R.drawable.sp_bg_lv_bkg_blue);
                        } else {
                            views.get(m).setBackgroundResource(R.drawable.sp_bg_lv_bkg);
                        }
                    }
                } else {
                    the_answer_lists.get(answerIndex).setAns_state(1);
                    mQuestionList.get(this.questionIndex).setQue_state(1);
                }
            }
        }
    }

    /**
     * Attached to each free-text EditText in bindDataToUI; doSubmit reads the text straight from
     * editAnswers.
     */
    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            TextUtils.isEmpty(s);
        }
    };
}
