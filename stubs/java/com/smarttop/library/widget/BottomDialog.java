// Stand-in for smarttop's BottomDialog: picks up to 4 region levels, each POSTed from url with pid = parent code (stubs/).
package com.smarttop.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds its own tabs-and-list view and loads each level by posting pid to the given url, taking
 * code and name rows from a reply whose code is 1; smarttop's BottomDialog takes no url and gets
 * its regions from a database shipped with the library.
 */
public class BottomDialog extends Dialog {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<List<String[]>> levels = new ArrayList<>(); // {code, name} rows of each loaded level
    private final int[] picked = {-1, -1, -1, -1};
    private int current;
    private boolean loading;
    private final LinearLayout tabs;
    private final View indicator;
    private final ArrayAdapter<String[]> adapter;
    private OnAddressSelectedListener selectedListener;
    private AddressSelector.OnDialogCloseListener closeListener;
    private AddressSelector.onSelectorAreaPositionListener positionListener;
    private float textSize = 14;
    private int selectedColor = Color.RED, unselectedColor = Color.BLACK;

    public BottomDialog(Context context, String url) {
        super(context);
        this.url = url;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(context);
        tabs = new LinearLayout(context);
        top.addView(tabs, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(20);
        close.setPadding(30, 10, 30, 10);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) closeListener.dialogclose();
                else dismiss();
            }
        });
        top.addView(close);
        root.addView(top);
        indicator = new View(context);
        indicator.setBackgroundColor(Color.LTGRAY);
        root.addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT, 4);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<String[]>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position)[1]);
                tv.setTextSize(textSize);
                tv.setTextColor(position == picked[current] ? selectedColor : unselectedColor);
                return tv;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * context.getResources().getDisplayMetrics().density));
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
        if (levels.isEmpty() && !loading) load("");
    }

    private void pick(int position) {
        if (loading) return;
        picked[current] = position;
        for (int i = current + 1; i < 4; i++) picked[i] = -1;
        while (levels.size() > current + 1) levels.remove(levels.size() - 1);
        refresh();
        if (current == 3) done();
        else load(levels.get(current).get(position)[0]);
    }

    private void load(String pid) {
        loading = true;
        Request request = new Request.Builder().url(url).post(new FormBody.Builder().add("pid", pid).build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only clears the loading flag, leaving the list as it was with
                // no message and no retry.
                loaded(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<String[]> rows = new ArrayList<>();
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    JSONArray data = reply.optInt("code") == 1 ? reply.optJSONArray("data") : null;
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        rows.add(new String[]{o.optString("code"), o.optString("name")});
                    }
                } catch (Exception e) {
                    rows = null;
                }
                loaded(rows);
            }
        });
    }

    /** On the main thread: rows of the next level, empty when the picking ends there, null on a failure. */
    private void loaded(final List<String[]> rows) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (rows == null) return;
                if (rows.isEmpty()) {
                    if (!levels.isEmpty()) done();
                    return;
                }
                levels.add(rows);
                current = levels.size() - 1;
                refresh();
            }
        });
    }

    private void done() {
        String[][] p = new String[4][];
        for (int i = 0; i < levels.size(); i++) if (picked[i] >= 0) p[i] = levels.get(i).get(picked[i]);
        if (positionListener != null) positionListener.selectorAreaPosition(picked[0], picked[1], picked[2], picked[3]);
        if (selectedListener == null) return;
        Province province = null;
        City city = null;
        County county = null;
        Street street = null;
        if (p[0] != null) { province = new Province(); province.code = p[0][0]; province.name = p[0][1]; }
        if (p[1] != null) { city = new City(); city.code = p[1][0]; city.name = p[1][1]; }
        if (p[2] != null) { county = new County(); county.code = p[2][0]; county.name = p[2][1]; }
        if (p[3] != null) { street = new Street(); street.code = p[3][0]; street.name = p[3][1]; }
        selectedListener.onAddressSelected(province, city, county, street);
    }

    /** Tabs of the loaded levels (picked name or 请选择) and the rows of the current one. */
    private void refresh() {
        tabs.removeAllViews();
        for (int i = 0; i < levels.size(); i++) {
            final int level = i;
            TextView tab = new TextView(getContext());
            tab.setText(picked[i] >= 0 ? levels.get(i).get(picked[i])[1] : "请选择");
            tab.setTextSize(textSize);
            tab.setTextColor(i == current ? selectedColor : unselectedColor);
            tab.setPadding(20, 20, 20, 20);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loading) return;
                    current = level;
                    refresh();
                }
            });
            tabs.addView(tab);
        }
        adapter.clear();
        if (!levels.isEmpty()) adapter.addAll(levels.get(current));
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        selectedListener = listener;
    }

    public void setDialogDismisListener(AddressSelector.OnDialogCloseListener listener) {
        closeListener = listener;
    }

    public void setSelectorAreaPositionListener(AddressSelector.onSelectorAreaPositionListener listener) {
        positionListener = listener;
    }

    public void setTextSize(float sp) {
        textSize = sp;
    }

    public void setIndicatorBackgroundColor(int colorRes) {
        indicator.setBackgroundColor(getContext().getResources().getColor(colorRes));
    }

    public void setTextSelectedColor(int colorRes) {
        selectedColor = getContext().getResources().getColor(colorRes);
    }

    public void setTextUnSelectedColor(int colorRes) {
        unselectedColor = getContext().getResources().getColor(colorRes);
    }
}
