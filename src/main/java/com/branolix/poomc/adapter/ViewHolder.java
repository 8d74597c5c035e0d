/*
 * Inflates a row layout once and stores the holder as the row's tag, so a recycled view leads back
 * to the same holder. Child views are found by id on first use and cached in a SparseArray, which
 * lets setText and setImageByUrl skip repeated findViewById calls.
 */
package com.branolix.poomc.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolix.poomc.application.PoomcApplication;

/** Row views of a CommonAdapter, kept as the row's tag and looked up once per id. */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get recovers this holder from a recycled convertView; without it, that
        // cast would yield null.
        mConvertView.setTag(this);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // On the recycled path, layoutId is ignored, so every recycled view is assumed to come
        // from the same layout.
        return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, so the next call searches again.
            mViews.put(viewId, view);
        }
        // The cast is unchecked: the type the caller asks for must match the view's real class, or
        // a ClassCastException is thrown where the result is used.
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setImageByUrl(int viewId, String url) {
        PoomcApplication.mBitmapUtils.display(getView(viewId), url);
    }
}
