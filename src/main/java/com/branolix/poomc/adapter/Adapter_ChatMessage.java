/*
 * Fills each chat row from one ChatMessage by setting the time and text, then choosing both the
 * bubble colour and the row's side from the isMeSend flag, so a single layout serves both
 * directions.
 */
package com.branolix.poomc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.branolix.poomc.R;
import com.branolix.poomc.bean.ChatMessage;

import java.util.List;

/** A conversation's messages: mine on the right in green, the other user's on the left. */
public class Adapter_ChatMessage extends CommonAdapter<ChatMessage> {

    public Adapter_ChatMessage(Context context, List<ChatMessage> list) {
        super(context, list, R.layout.item_chat_message);
    }

    @Override
    public void convert(ViewHolder holder, ChatMessage item) {
        // Only the value 1 counts as sent by me; 0 or any other value lays the row out as
        // received.
        boolean mine = item.getIsMeSend() == 1;
        holder.setText(R.id.tv_time, item.getTime());
        holder.setText(R.id.tv_content, item.getContent());
        holder.getView(R.id.tv_content).setBackgroundResource(mine ? R.color.btn_green : R.color.white);
        ((LinearLayout) holder.getConvertView()).setGravity(mine ? Gravity.END : Gravity.START);
    }
}
