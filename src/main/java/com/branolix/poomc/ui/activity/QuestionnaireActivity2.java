/*
 * Shows a survey inside an activity and returns the answers to the screen that started it. On
 * first entry it posts a request for the questions, parses each one into a QuestionBean and builds
 * one row per question. Rows use radio-style options for type 0, checkbox-style options for type
 * 1, and a free-text field for other types. Clicks record choices in the beans, and submitting
 * checks every question, then sends back an HTML summary and a JSON array. If the application
 * already holds a submitted questionnaire, the rows are rebuilt from it and the earlier choices
 * are shown again.
 */
package com.branolix.poomc.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
public class QuestionnaireActivity2 extends BaseActivity {

	/**
	 * Progress dialog shown only while the question request runs; it is dismissed in both the
	 * error and the response callbacks.
	 */
	private SweetAlertDialog pDialog;

	/**
	 * Result code used for both a submission and a confirmed exit; the two cases differ only in
	 * the intent extras.
	 */
	public static final int RESULT_CODE_QUESTIONNAIRE = 1026;

	@ViewInject(R.id.titleQuestionnaire)
	private TitleBarView mTitleQuestionnaire;

	@ViewInject(R.id.btnSubmit)
	private Button mBtnSubmit;

	@ViewInject(R.id.llQuestion)
	private LinearLayout mLlQuestion;

	private LayoutInflater xInflater;

	/**
	 * Hold the most recently inflated question and answer rows; each pass of the build loop
	 * overwrites them.
	 */
	private View que_view, ans_view;

	/**
	 * Questions in display order; every list index used elsewhere in this activity is a position
	 * in this list.
	 */
	private List<QuestionBean> mQuestionList;

	/**
	 * Reassigned to the current question's items while building and submitting, so its value
	 * depends on the last loop that ran.
	 */
	private List<AnswerBean> mAnswerList;

	/**
	 * Per-question working lists; each single- or multi-select question gets new ones, which are
	 * then stored in txtListParent and imglist.
	 */
	private List<TextView> txtList;

	/**
	 * One entry per question, in question order, so imglist.get(i) belongs to question i; text
	 * questions add an empty list to keep the indexes aligned.
	 */
	private ArrayList<ArrayList<ImageView>> imglist = new ArrayList<ArrayList<ImageView>>();

	/**
	 * Parallel to imglist: the option labels of question i, or an empty list for a text question.
	 */
	private List<List<TextView>> txtListParent = new ArrayList<List<TextView>>();

	private ArrayList<ImageView> answerImgList;

	/**
	 * Text fields for free-text questions only, in the order those questions appear; callers walk
	 * it with a separate counter k rather than the question index.
	 */
	private List<EditText> editAnswers = new ArrayList<EditText>();

	/**
	 * A stored questionnaire is rendered before the saved answers are applied, because
	 * displayQuestionnaireResult looks up the views that bindDataToUI puts in imglist,
	 * txtListParent and editAnswers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		if (mApplication.ismIsDidQuestionnaire()) {
			mQuestionList = mApplication.getmQuestionList();
			bindDataToUI(mApplication.getmQuestionList());
			displayQuestionnaireResult(mApplication.getmQuestionList());
		} else {
			pDialog.show();
			getQuestionInfo();
		}
	}

	@OnClick(R.id.btnSubmit)
	public void onBtnSubmitClick(View v) {
		doSubmit();
	}

	/**
	 * Sets the title, prepares a non-cancelable progress dialog and makes the back arrow ask for
	 * confirmation before leaving.
	 */
	@Override
	public void initView() {
		super.initView();

		mTitleQuestionnaire.setText("问卷调查");

		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(
				Color.parseColor("#A5DC86"));
		pDialog.setTitleText("正在加载...");
		pDialog.setCancelable(false);

		xInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 填充布局控件

		mTitleQuestionnaire.findViewById(R.id.ivBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								QuestionnaireActivity2.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setMessage("退出将清除已填写数据，确定退出？")
								.setPositiveButton("退出",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// A confirmed exit clears the completed flag and
												// returns an empty "result", so the caller gets no
												// summary.
												mApplication
														.setmIsDidQuestionnaire(false);
												Intent intent = new Intent();
												intent.putExtra("result", "");
												setResult(
														RESULT_CODE_QUESTIONNAIRE,
														intent);
												finish();

											}

										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}

										});
						builder.create().show();
					}

				});

	}

	/**
	 * 获取问卷调查信息
	 * */
	private void getQuestionInfo() {
		// Posts to the visits endpoint with the stored token in the jwt-token header and fills
		// mQuestionList from data.formatted_list.
		String url = GlobalSet.APP_SERVER_URL
				+ "app.member/visitsView";

		OkHttpUtils.post().url(url)
				.addHeader("jwt-token",
						mApplication.getToken())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {

						pDialog.dismiss();

						// A timeout gets its own message; any other failure shows the exception
						// text.
						if (e instanceof SocketTimeoutException) {
							CommonFuncUtil.getToast(
									QuestionnaireActivity2.this, "连接超时");
						} else {
							CommonFuncUtil.getToast(
									QuestionnaireActivity2.this, e.getMessage());
						}
					}

					@Override
					public void onResponse(String response, int id) {

						pDialog.dismiss();

						try {

							JSONObject jsonObject = new JSONObject(response);

							// Codes 1 and 200 both mean success; 1005 and 1006 clear the activity
							// stack and open the login screen, and any other code is ignored with
							// no message.
							if (jsonObject.getInt("code") == 1
									|| jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject.optJSONObject("data").getJSONArray("formatted_list");
								
								// Parsed questions are appended to the list, which is created only
								// if it does not exist yet.
								if (mQuestionList == null) {
									mQuestionList = new ArrayList<QuestionBean>();
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									QuestionBean questionBean = JSON.parseObject(jsonArray.getString(i), QuestionBean.class);
									mQuestionList.add(questionBean);
								}
								bindDataToUI(mQuestionList);
							} else if (jsonObject.getInt("code") == 1005) {
								removeALLActivity();
								CommonFuncUtil.goNextActivityWithNoArgs(
										QuestionnaireActivity2.this, LoginActivity.class,
										false);

							} else if (jsonObject.getInt("code") == 1006) {
								CommonFuncUtil.getToast(
										QuestionnaireActivity2.this, "请重新登录");
								removeALLActivity();
								CommonFuncUtil.goNextActivityWithNoArgs(
										QuestionnaireActivity2.this, LoginActivity.class,
										false);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * 绑定Json数据到UI界面
	 * */
	private void bindDataToUI(List<QuestionBean> mQuestionList) {
		// For each question, inflates a title row, numbers it from 1, and adds either tappable
		// options or a text field under it.
		for (int i = 0; i < mQuestionList.size(); i++) {

			que_view = xInflater.inflate(R.layout.layout_question, null);
			TextView que_txt = (TextView) que_view
					.findViewById(R.id.txt_question_item);
			LinearLayout lly_ans = (LinearLayout) que_view
					.findViewById(R.id.lly_answer);

			if (mQuestionList.get(i).getType() == 1) {
				set(que_txt, (i + 1) + ". " + mQuestionList.get(i).getTitle(),
						1);
			} else {
				set(que_txt, (i + 1) + ". " + mQuestionList.get(i).getTitle(),
						0);
			}

			// Types 0 and 1 are choice questions; each option row gets a listener that knows the
			// question and option positions and shares the question's item list.
			if (mQuestionList.get(i).getType() < 2) {// 单选或者多选
				mAnswerList = mQuestionList.get(i).getItems();
				answerImgList = new ArrayList<ImageView>();
				txtList = new ArrayList<TextView>();
				List<View> views = new ArrayList<View>();
				for (int j = 0; j < mAnswerList.size(); j++) {

					ans_view = xInflater.inflate(R.layout.layout_answer, null);

					TextView tv_answer_item = (TextView) ans_view
							.findViewById(R.id.txt_answer_item);
					ImageView image = (ImageView) ans_view
							.findViewById(R.id.image);

					if (mQuestionList.get(i).getType() == 1) {
						image.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.checkbox_unchecked));
					} else {
						image.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.radio_unchecked));
					}

					Log.e("---", "------" + image);

					answerImgList.add(image);
					txtList.add(tv_answer_item);
					views.add(ans_view);

					tv_answer_item.setText(mAnswerList.get(j).getContent());
					LinearLayout lly_an_size = (LinearLayout) ans_view
							.findViewById(R.id.lly_answer_size);
					lly_an_size.setOnClickListener(new answerItemOnClickListener(
							i, j, tv_answer_item, mAnswerList, txtList,
							ans_view, views));
					lly_ans.addView(ans_view);

					// The layout params exist only after addView, so the top margin is set after
					// the row is attached.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ans_view
							.getLayoutParams();
					lp.setMargins(0, 25, 0, 0);
				}

				imglist.add(answerImgList);
				txtListParent.add(txtList);

			} else {// 问答题
				// Placeholder entries keep imglist and txtListParent indexed by question position
				// even though a text question has no option views.
				imglist.add(new ArrayList<ImageView>());
				EditText editText = new EditText(this);
				editText.setBackgroundResource(R.drawable.sp_gray_border);
				editText.setPadding(40, 40, 40, 40);
				editAnswers.add(editText);
				editText.addTextChangedListener(editWatcher);

				txtListParent.add(new ArrayList<TextView>());
				lly_ans.addView(editText);
			}

			mLlQuestion.addView(que_view);

		}

	}

	/**
	 * 设置字体大小与颜色
	 * */
	private void set(TextView tv, String htmlStr, int type) {
		// Both branches build the same text, so the type argument has no effect on the output.
		String text = "";
		if (type == 1) {
			text = "" + htmlStr;
		} else {
			text = "" + htmlStr;
		}
		// The spans run from the end of htmlStr to the end of text; since text equals htmlStr,
		// that range is empty.
		int i = htmlStr.length();
		int leng = text.length();
		Spannable sp = new SpannableString(text);
		sp.setSpan(new AbsoluteSizeSpan(40), i, leng,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, leng,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.RED), i, leng,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(sp);
	}

	/**
	 * 组装提交所需要的数据格式
	 * */
	private void doSubmit() {
		// The questions never arrived (request failed or refused), so there is nothing to submit.
		if (mQuestionList == null) {
			return;
		}
		String resultHtml = "";
		int k = 0;
		boolean ifSubmit = true;

		for (int i = 0; i < mQuestionList.size(); i++) {

			// A choice question counts as unanswered when its que_state is 0; the first one found
			// stops the whole check with a toast.
			if (mQuestionList.get(i).getType() < 2) {// 单选或者多选
				mAnswerList = mQuestionList.get(i).getItems();

				if (mQuestionList.get(i).getQue_state() == 0) {
					Toast.makeText(getApplicationContext(),
							"您第" + (i + 1) + "调查没有答完", Toast.LENGTH_LONG).show();
					ifSubmit = false;
					break;
				}

				// A single-select question adds its title once, then the first option whose
				// ans_state is 1.
				if (mQuestionList.get(i).getType() != 1) {// 单选

					resultHtml += "<p><span class='text-color-red'>问：</span>"
							+ mQuestionList.get(i).getTitle() + "</p>";
					for (int j = 0; j < mAnswerList.size(); j++) {

						if (mAnswerList.get(j).getAns_state() == 1) {

							resultHtml += "<p><span class='text-color-blue'>答："
									+ "</span>"
									+ mAnswerList.get(j).getContent() + "</p>";
							break;

						}
					}

				} else {// 多选

					// For multi-select, the title is repeated before each selected option; with
					// options A and C chosen, the summary has two question/answer pairs.
					for (int j = 0; j < mAnswerList.size(); j++) {

						if (mAnswerList.get(j).getAns_state() == 1) {
							resultHtml += "<p><span class='text-color-red'>问："
									+ "</span>"
									+ mQuestionList.get(i).getTitle() + "</p>";

							resultHtml += "<p><span class='text-color-blue'>答："
									+ "</span>"
									+ mAnswerList.get(j).getContent() + "</p>";

						}
					}
				}

			} else {// 问答题
				// An empty text answer blocks submission but does not stop the loop, so later
				// questions are still processed; k moves forward for every text question so it
				// stays matched to editAnswers.
				if (editAnswers.size() > 0) {
					if (TextUtils.isEmpty(editAnswers.get(k).getText()
							.toString())) {
						Toast.makeText(getApplicationContext(),
								"您第" + (i + 1) + "调查没有答完", Toast.LENGTH_LONG)
								.show();
						ifSubmit = false;
					} else {
						resultHtml += "<p><span class='text-color-red'>问："
								+ "</span>" + mQuestionList.get(i).getTitle()
								+ "</p>";
						resultHtml += "<p><span class='text-color-blue'>答："
								+ "</span>"
								+ editAnswers.get(k).getText().toString()
								+ "</p>";
						
						AnswerBean answerBean = new AnswerBean();
						answerBean.setContent(editAnswers.get(k).getText().toString());
						
						List<AnswerBean> items = new ArrayList<AnswerBean>();
						items.add(answerBean);
						
						// Replaces the items with one AnswerBean that holds the typed text; the
						// JSON step and a later redisplay read the answer from there.
						mQuestionList.get(i).setItems(items);
					}
					k++;
				}
			}
		}

		if (ifSubmit) {// 为true时才说明都填写完毕

			// Saving the list and setting the flag lets onCreate rebuild the filled-in survey the
			// next time it opens.
			mApplication.setmQuestionList(mQuestionList);
			mApplication.setmIsDidQuestionnaire(true);
			// 将结果回传到上一个activity中

			JSONArray jsonArray = new JSONArray();

			for (int i = 0; i < mQuestionList.size(); i++) {

				try {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("question", mQuestionList.get(i).getTitle());

					List<AnswerBean> itemList = mQuestionList.get(i).getItems();
					String answerStr = "";
					for (int j = 0; j < itemList.size(); j++) {

						// A type 2 question takes the content of its first item, which is the
						// typed text stored earlier in this method.
						if (mQuestionList.get(i).getType() == 2) {
							if (j == 0) {
								answerStr = mQuestionList.get(i).getItems()
										.get(0).getContent();
							}
						}

						if (mQuestionList.get(i).getType() != 2) {
							// Choice questions join their selected contents, putting a full-width
							// comma after each one.
							if (itemList.get(j).getAns_state() == 1) {
								answerStr += itemList.get(j).getContent()
										+ "，";
							}
						}

					}
					
					// 去掉多个选项之间拼接的最后一个分隔符
					if (mQuestionList.get(i).getType() != 2) {
						// Drops the final comma: choosing A and C gives "A，C，", which becomes
						// "A，C".
						answerStr = answerStr.substring(0, answerStr.length() - 1);
					}
					jsonObject.put("answer",
							answerStr);

					jsonArray.put(jsonObject);

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			// Returns the HTML summary under "result" and the question/answer array under "json".
			Intent intent = new Intent();
			intent.putExtra("result", resultHtml);
			intent.putExtra("json", jsonArray.toString());
			setResult(RESULT_CODE_QUESTIONNAIRE, intent);
			finish();

		}

	}

	/**
	 * 反显问卷调查的结果
	 * */
	private void displayQuestionnaireResult(List<QuestionBean> mQuestionList) {
		// Restores the saved answers onto views that bindDataToUI has just built, using the same
		// question indexes and a text-field counter k.
		List<AnswerBean> ans_lists = null;

		int k = 0;
		for (int i = 0; i < mQuestionList.size(); i++) {

			ans_lists = mQuestionList.get(i).getItems();

			if (mQuestionList.get(i).getType() < 2) {// 单选或者多选

				// Multi-select sets the color and icon of every option, checked or not.
				if (mQuestionList.get(i).getType() == 1) {// 多选
					for (int j = 0; j < ans_lists.size(); j++) {
						if (ans_lists.get(j).getAns_state() == 0) {
							txtListParent.get(i).get(j)
									.setTextColor(Color.parseColor("#595757"));
							imglist
									.get(i)
									.get(j)
									.setBackgroundDrawable(
											QuestionnaireActivity2.this
													.getResources()
													.getDrawable(
															R.drawable.checkbox_unchecked));

						} else {
							txtListParent.get(i).get(j)
									.setTextColor(Color.parseColor("#EA5514"));
							imglist
									.get(i)
									.get(j)
									.setBackgroundDrawable(
											QuestionnaireActivity2.this
													.getResources()
													.getDrawable(
															R.drawable.multiselect_true));

						}
					}
				} else {// 单选
					// Single-select changes only the selected option; the others keep the
					// unchecked look they got when the rows were built.
					for (int j = 0; j < ans_lists.size(); j++) {
						if (ans_lists.get(j).getAns_state() == 1) {
							imglist
									.get(i)
									.get(j)
									.setBackgroundDrawable(
											QuestionnaireActivity2.this
													.getResources()
													.getDrawable(
															R.drawable.radio_true));
							txtListParent.get(i).get(j)
									.setTextColor(Color.parseColor("#EA5514"));
						}
					}
				}

			} else {// 问答题
				if (editAnswers.size() > 0) {
					List<AnswerBean> itemList = mQuestionList.get(i).getItems();
					// Fills a text field only when the question has at least one item.
					if(itemList != null && itemList.size() > 0){
						editAnswers.get(k).setText(itemList.get(0).getContent());
					}
					k++;
				}
			}

		}
	}

	/**
	 * 问卷调查item条目点击监听
	 * */
	class answerItemOnClickListener implements View.OnClickListener {

		/**
		 * Each option row's listener knows which question and option it belongs to, and shares the
		 * question's item list and option views with its sibling listeners.
		 */
		private int questionIndex;
		private int answerIndex;
		private TextView txt;
		private List<AnswerBean> the_answer_lists;
		private List<TextView> txtList;
		private View view;
		private List<View> views;

		public answerItemOnClickListener(int questionIndex, int answerIndex,
				TextView txt, List<AnswerBean> the_answer_lists,
				List<TextView> txtList, View view, List<View> views) {
			super();
			this.questionIndex = questionIndex;
			this.answerIndex = answerIndex;
			this.txt = txt;
			this.the_answer_lists = the_answer_lists;
			this.txtList = txtList;
			this.view = view;
			this.views = views;
		}

		@Override
		public void onClick(View v) {

			if (mQuestionList.get(questionIndex).getType() == 1) {// 多选
				// Tapping an unselected multi-select option selects it and marks the question
				// answered.
				if (the_answer_lists.get(answerIndex).getAns_state() == 0) {
					imglist
							.get(questionIndex)
							.get(answerIndex)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.multiselect_true));
					the_answer_lists.get(answerIndex).setAns_state(1);
					mQuestionList.get(questionIndex).setQue_state(1);

					view.setBackgroundResource(R.drawable.sp_bg_lv_bkg_blue);
				} else {
					imglist
							.get(questionIndex)
							.get(answerIndex)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.checkbox_unchecked));
					the_answer_lists.get(answerIndex).setAns_state(0);

					// After a deselection, the question stays answered only if another option is
					// still selected.
					boolean ifHaveSelect = false;
					for (int i = 0; i < the_answer_lists.size(); i++) {
						if (the_answer_lists.get(i).getAns_state() == 1) {
							ifHaveSelect = true;
						}
					}

					if (ifHaveSelect) {
						mQuestionList.get(questionIndex).setQue_state(1);
					} else {
						mQuestionList.get(questionIndex).setQue_state(0);
					}

					view.setBackgroundResource(R.drawable.sp_bg_lv_bkg);
				}

			} else {// 单选

				// For single-select, every option of the question is cleared first, so exactly one
				// option ends up selected after the tap.
				for (int i = 0; i < the_answer_lists.size(); i++) {

					the_answer_lists.get(i).setAns_state(0);
					imglist
							.get(questionIndex)
							.get(i)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.radio_unchecked));

				}

				if (the_answer_lists.get(answerIndex).getAns_state() == 0) {
					imglist
							.get(questionIndex)
							.get(answerIndex)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.radio_true));
					the_answer_lists.get(answerIndex).setAns_state(1);
					mQuestionList.get(questionIndex).setQue_state(1);

					// Highlights only the tapped row's background and resets the others.
					for (int i = 0; i < views.size(); i++) {

						if (i == answerIndex) {
							views.get(i).setBackgroundResource(
									R.drawable.sp_bg_lv_bkg_blue);
						} else {
							views.get(i).setBackgroundResource(
									R.drawable.sp_bg_lv_bkg);
						}
					}

				} else {
					the_answer_lists.get(answerIndex).setAns_state(1);
					mQuestionList.get(questionIndex).setQue_state(1);
				}
			}

		}

	};

	/**
	 * EditText文本监听
	 * */
	private TextWatcher editWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			// The watcher is added to every text field, but its callbacks change no state.
			if (TextUtils.isEmpty(editable)) {

			}
		}
	};

}
