/*
 * Adds paging to SwipeRefreshLayout. After inflation it finds the first ListView inside it and
 * listens to its scrolling. When the list reaches its last row, it shows a footer, marks itself
 * loading and calls the OnLoadListener. The caller must call setLoading(false) once the page has
 * arrived, which removes the footer and lets the next load start. No load starts during a pull
 * refresh or while another load is running.
 */
package com.branolix.poomc.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/** Pull to refresh, plus loading the next page when its ListView is scrolled to the end. */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView mListView;
    private TextView mFooter;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    // First visible row of the last load, until the list leaves its end: a page that adds nothing loads once.
    private int mLoadedFirst = -1;

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The search is depth-first in child order. With no ListView inside, nothing ever triggers
        // a load and setLoading only sets the flag.
        mListView = findList(this);
        if (mListView != null) mListView.setOnScrollListener(this);
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup) {
                ListView found = findList((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (mListView == null) return;
        if (loading) {
            // The footer is built once and reused. It is added with no data and as not selectable,
            // so list clicks never land on it.
            if (mFooter == null) {
                mFooter = new TextView(getContext());
                mFooter.setText("正在加载...");
                mFooter.setGravity(Gravity.CENTER);
                mFooter.setPadding(0, 24, 0, 24);
            }
            mListView.addFooterView(mFooter, null, false);
        } else if (mFooter != null) {
            mListView.removeFooterView(mFooter);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadListener == null || isLoading || isRefreshing()) return;
        // Only a list scrolled past its first row and showing its last counts. With 20 rows, first
        // visible 12 and 8 visible, 12 + 8 is not below 20, so a load starts. A list whose rows
        // all fit on screen never loads more.
        if (firstVisibleItem == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
            mLoadedFirst = -1;
            return;
        }
        // Leaving the end resets mLoadedFirst to -1 above. Staying at the same first row after a
        // page that added nothing keeps it equal, so the load is skipped.
        if (firstVisibleItem == mLoadedFirst) return;
        mLoadedFirst = firstVisibleItem;
        setLoading(true);
        mOnLoadListener.onLoad();
    }
}
