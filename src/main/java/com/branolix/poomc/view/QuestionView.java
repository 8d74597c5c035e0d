/*
 * Builds the on-screen form for one question. The constructor stores the question data and its
 * position, then initview picks a layout by the question's type code. Types 0 and 1 inflate a
 * title above a list of answer options backed by an inner adapter, and type 2 inflates a title
 * above a text field. Both adapters write the user's choices straight into the AnswerBean objects
 * of the question's item list through setAns_state, so the selection lives in that shared list.
 * Both adapters also reuse row views through the ViewHolder kept in each row's tag.
 */
package com.branolix.poomc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.bean.AnswerBean;
import com.branolix.poomc.bean.QuestionBean;

import java.util.List;

public class QuestionView extends LinearLayout {
    QuestionBean questionBean;
    Context context;
    int index;
    ListView listView;
    TextView tvTitle;
    EditText etAnswer;
    private CommonAdapter mAdapter;

    public QuestionView(Context context, QuestionBean questionBean, int index) {
        super(context);
        this.questionBean = questionBean;
        this.context = context;
        this.index = index;
        // The fields above must be set before this call because initview reads them; calling
        // initview again would add a second child view.
        initview();
    }

    public void initview() {
        // A type other than 0, 1 or 2 matches no case, so the view stays empty.
        switch (questionBean.getType()) {
            case 0:
                initDanxuan();
                break;
            case 1:
                initDuoxuan();
                break;
            case 2:
                initTiankong();
                break;
        }
    }

    private void initDanxuan() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_ques_xuanze, null);
        tvTitle = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.listview);
        // The integer addition runs before string concatenation, so index 2 with the title "Age"
        // shows "3. Age".
        tvTitle.setText(index + 1 + "." + " " + questionBean.getTitle());
        listView.setAdapter(new MyDanxuanAdapter(context, questionBean.getItems()));
        addView(view);
    }

    private void initDuoxuan() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_ques_xuanze, null);
        tvTitle = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.listview);
        tvTitle.setText(index + 1 + "." + " " + questionBean.getTitle());
        // Multiple choice uses the same layout as single choice and differs only in the adapter.
        listView.setAdapter(new MyDuoxuanAdapter(context, questionBean.getItems()));
        addView(view);
    }

    private void initTiankong() {
        // etAnswer is set only for this type and stays null for the choice types.
        View view = LayoutInflater.from(context).inflate(R.layout.view_ques_tiankong, null);
        tvTitle = (TextView) view.findViewById(R.id.title);
        etAnswer = (EditText) view.findViewById(R.id.answer);
        tvTitle.setText(index + 1 + "." + " " + questionBean.getTitle());
        addView(view);
    }

    /**
     * Adapter for single choice, where selecting a row clears every other row.
     */
    private class MyDanxuanAdapter extends BaseAdapter {
        List<AnswerBean> answerBeanList;
        Context context;

        public MyDanxuanAdapter(Context context, List<AnswerBean> answerBeanList) {
            this.context = context;
            this.answerBeanList = answerBeanList;
        }

        public void setAnswerBeanList(List<AnswerBean> answerBeanList) {
            this.answerBeanList = answerBeanList;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so an empty ListView is shown and no exception is
            // thrown.
            return answerBeanList != null ? answerBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return answerBeanList != null ? answerBeanList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view;
            // A new row is inflated and its holder is stored in the tag, while a recycled row
            // takes back the holder it already carries.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_danxuan, null);
                viewHolder.iv = (ImageView) view.findViewById(R.id.ivRadio);
                viewHolder.content = (TextView) view.findViewById(R.id.tvRadioContent);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The text and icon are bound on every call, so a recycled row never keeps the
            // previous item's state.
            viewHolder.content.setText(answerBeanList.get(i).getContent());
            // An ans_state of 0 means unchecked, and any other value draws the checked icon.
            if (answerBeanList.get(i).getAns_state() == 0) {
                viewHolder.iv.setBackgroundResource(R.drawable.radio_unchecked);
            } else {
                viewHolder.iv.setBackgroundResource(R.drawable.radio_checked);
            }

            // 单选：只保留当前点击项为选中状态
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked item gets 1 and every other item gets 0; for example, clicking
                    // row 2 of 4 leaves the states [0,0,1,0].
                    for (int j = 0; j < answerBeanList.size(); j++) {
                        if (i != j) {
                            answerBeanList.get(j).setAns_state(0);
                        } else {
                            answerBeanList.get(j).setAns_state(1);
                        }
                    }
                    // The refresh redraws every row, which clears the icon of the row that was
                    // checked before.
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * Adapter for multiple choice, where each row toggles on its own.
     */
    private class MyDuoxuanAdapter extends BaseAdapter {
        List<AnswerBean> answerBeanList;
        Context context;

        public MyDuoxuanAdapter(Context context, List<AnswerBean> answerBeanList) {
            this.context = context;
            this.answerBeanList = answerBeanList;
    
        }

        public void setAnswerBeanList(List<AnswerBean> answerBeanList) {
            this.answerBeanList = answerBeanList;
        }

        @Override
        public int getCount() {
            return answerBeanList != null ? answerBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return answerBeanList != null ? answerBeanList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // The row layout and view ids are shared with the single-choice adapter; only the
                // icons differ.
                view = LayoutInflater.from(context).inflate(R.layout.item_danxuan, null);
                viewHolder.iv = (ImageView) view.findViewById(R.id.ivRadio);
                viewHolder.content = (TextView) view.findViewById(R.id.tvRadioContent);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.content.setText(answerBeanList.get(i).getContent());
            if (answerBeanList.get(i).getAns_state() == 0) {
                viewHolder.iv.setBackgroundResource(R.drawable.checkbox_unchecked);
            } else {
                viewHolder.iv.setBackgroundResource(R.drawable.multiselect_true);
            }
            // The anonymous listener needs a final reference to the holder.
            final ViewHolder finalViewHolder = viewHolder;
            // 多选：切换当前点击项的选中状态
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the clicked item flips: a state of 0 becomes 1 and any other value
                    // becomes 0, and the other items are untouched.
                    if(answerBeanList.get(i).getAns_state()==0){
                        finalViewHolder.iv.setBackgroundResource(R.drawable.multiselect_true);
                        answerBeanList.get(i).setAns_state(1);
                    }else {
                        finalViewHolder.iv.setBackgroundResource(R.drawable.checkbox_unchecked);
                        answerBeanList.get(i).setAns_state(0);
                    }
                    // The rebind that follows sets the icon again from the bean, matching the icon
                    // set directly above.
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * Caches the icon and text views of one row so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView iv;
        TextView content;
    }
}
