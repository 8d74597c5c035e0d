/*
 * Shows a Baidu map screen for one person id taken from the intent, with that person's warning
 * records loaded page by page from the server into a timeline list over the map. onCreate sets up
 * the map and the location client, then requests page 1. Pull-to-refresh resets paging and the
 * list, load-more asks for the next page, and each response adds its rows to dynamicPointList,
 * which the list adapter reads directly. Only the first non-empty response draws the boundary
 * polygons and fills the header. Tapping a row drops a red marker with an info window at that
 * record's coordinates. The hisView list panel and the btnfloat button take turns being visible.
 */
package com.branolix.poomc.ui.activity.intelligence;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.branolix.poomc.R;
import com.branolix.poomc.adapter.CommonAdapter;
import com.branolix.poomc.adapter.ViewHolder;
import com.branolix.poomc.application.GlobalSet;
import com.branolix.poomc.bean.DynamicPoint;
import com.branolix.poomc.bean.MapBean;
import com.branolix.poomc.bean.NetWorkParam;
import com.branolix.poomc.ui.activity.BaseActivity;
import com.branolix.poomc.util.Net;
import com.branolix.poomc.util.NetCallBack;
import com.branolix.poomc.widget.RefreshLayout;
import com.branolix.poomc.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_info_out_result)
public class InfoOutResultActivity extends BaseActivity {
    @ViewInject(R.id.titlebar)
    private TitleBarView titleBarView;
    @ViewInject(R.id.bmapView)
    private MapView mapView;
    @ViewInject(R.id.etSearch)
    private EditText etSearch;
    @ViewInject(R.id.hisView)
    private View hisView;
    @ViewInject(R.id.listview)
    private ListView listView;
    private BaiduMap baiduMap;
    /**
     * Created in initMap and stopped in onDestroy, so onDestroy depends on initMap having run
     * first.
     */
    public LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Overwritten by MyLocationListener on each fix, together with lat and lon.
     */
    String locationAddr;
    private double lat;
    private double lon;
    private boolean isFirstLocation = true;
    private final int SEARCH = 1;
    /**
     * Responses add their rows here and refresh clears it. The adapter is built over this same
     * list, so notifyDataSetChanged is enough to show appended rows.
     */
    private List<DynamicPoint> dynamicPointList = new ArrayList<DynamicPoint>();
    @ViewInject(R.id.refreshContainer)
    private RefreshLayout mRefreshContainer;
    /**
     * Null means the next non-empty response builds a fresh adapter and sets it on the list.
     * Refresh nulls it at the same time as it clears the list.
     */
    private CommonAdapter mAdapter;
    /**
     * True while a load-more request is pending, so the response knows it must end the loading
     * indicator.
     */
    private boolean mIsLoading = false;
    /**
     * Page number sent to the server. It starts at 1 and goes up by one before each load-more
     * request.
     */
    private int mPageCount = 1;
    int drugId;
    @ViewInject(R.id.item_name)
    private TextView dName;
    @ViewInject(R.id.item_addr)
    private TextView dAddr;
    @ViewInject(R.id.item_sex)
    private ImageView dSex;
    @ViewInject(R.id.item_idcard)
    private TextView dIdCard;
    @ViewInject(R.id.btn_float)
    private ImageView btnfloat;
    /**
     * Set false after the first non-empty response and never reset, so a later refresh does not
     * redraw the polygons or the header.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initMap, because initMap uses the injected mapView.
        ViewUtils.inject(this);
        initMap();
        initView();
        initRefreshListeners();
        // Read before the first request because searchPosition sends it as "id". It falls back to
        // 0 when the extra is absent.
        drugId = getIntent().getExtras().getInt("id", 0);
        mPageCount = 1;
        mAdapter = null;
        dynamicPointList.clear();
        searchPosition(mPageCount);
    }


    @Override
    public void initView() {
        super.initView();
        titleBarView.setText("人员超出边界");

        mRefreshContainer.setColorSchemeResources(R.color.app_main_blue);

        // Hide the map view's built-in logo / zoom control child
        View zoom = mapView.getChildAt(1);
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls, so any
        // other kind of child is left visible.
        if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls))
            zoom.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops the periodic location updates started in initMap.
        mLocationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView = null;
    }

    @OnClick(R.id.search)
    private void search(View v) {
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.GONE);
        finish();
    }

    @OnClick(R.id.btnCenter)
    private void hide(View v) {
        btnfloat.setVisibility(View.VISIBLE);
        hisView.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_float)
    private void showHis(View v) {
        btnfloat.setVisibility(View.GONE);
        hisView.setVisibility(View.VISIBLE);
    }

    /**
     * Refresh resets to page 1 and nulls the adapter, so a new adapter is built over the cleared
     * list. Load-more pre-increments the page: after page 1 it requests page 2 and mPageCount
     * stays at 2.
     */
    private void initRefreshListeners() {
        mRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageCount = 1;
                mAdapter = null;
                dynamicPointList.clear();
                searchPosition(mPageCount);
            }
        });
        mRefreshContainer.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoading = true;
                searchPosition(++mPageCount);
            }
        });
    }

    public void initMap() {
        // The listener and options are set before start, so the very first fix already uses this
        // configuration.
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        mapView.showZoomControls(false);
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myLocationListener);
        initLocation();
        mLocationClient.start();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms, in bd09ll coordinates, with the address filled in so
        // getAddrStr can return it.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    private void setCenter(LatLng point, float zoom) {
        // Moves the camera in a single step to the given point and zoom. It is called with zoom 14
        // for a tapped record and zoom 8 for the boundary center.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(point).zoom(zoom).build());
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    private void searchPosition(int page) {
        String url = GlobalSet.APP_SERVER_URL + "Intelligence/getDetailsWarningInfonew";
        List<NetWorkParam> params = new ArrayList<NetWorkParam>();
        params.add(new NetWorkParam("id", drugId + "", false, "", ""));
        params.add(new NetWorkParam("page", page + "", false, "", ""));
        // The request carries three parameters: the person id, the page number and the
        // application's community ids.
        params.add(new NetWorkParam("community_id", mApplication.getCommunityIds() + "", false, "", ""));
        Net.post(this, url, params, new NetCallBack() {
            @Override
            public void excute(JSONObject jsonObject) {
                // Both indicators are stopped before the data is checked, so they also end when a
                // page comes back empty.
                if (mRefreshContainer.isRefreshing())
                    mRefreshContainer.setRefreshing(false);
                if (mIsLoading) {
                    mRefreshContainer.setLoading(false);
                    mIsLoading = false;
                }
                // Rows are read from data.warningDetails.data. When that array is missing or
                // empty, nothing is added and the flags stay as they are. After a load-more past
                // the last page, mPageCount keeps its incremented value.
                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONObject("warningDetails").optJSONArray("data");
                if (jsonArray != null && jsonArray.length() != 0) {
                    dynamicPointList.addAll(JSON.parseArray(jsonArray.toString(), DynamicPoint.class));
                    showCenterDialog();
                    if (isFirst) {
                        isFirst = false;
                        // The "map" object is optional. Without it, no polygons are drawn and the
                        // camera is not moved.
                        if (jsonObject.optJSONObject("data").optJSONObject("map") != null) {
                            MapBean mapBean = JSON.parseObject(jsonObject.optJSONObject("data").optJSONObject("map").toString(), MapBean.class);
                            drawMap(mapBean);
                        }
                        showCenterDialogContent();
                    }
                }
            }

        });
    }

    /**
     * The header always shows the first record's name, id number and address, and the sex icon is
     * always hidden.
     */
    private void showCenterDialogContent() {
        if (dynamicPointList != null && dynamicPointList.size() > 0) {
            dName.setText(dynamicPointList.get(0).getDrug_name());
            dIdCard.setText("身份证：" + dynamicPointList.get(0).getId_code());
            dAddr.setText("居住地：" + dynamicPointList.get(0).getLive_address());
            dSex.setVisibility(View.GONE);
        }
    }

    private void showCenterDialog() {
        if (dynamicPointList != null && dynamicPointList.size() > 0) {
            // The panel is made visible on every non-empty response, even if the user had
            // collapsed it.
            hisView.setVisibility(View.VISIBLE);
            if (mAdapter == null) {
                mAdapter = new CommonAdapter<DynamicPoint>(this, dynamicPointList, R.layout.item_dynamic) {
                    // getView stores the row position here before delegating, so convert can
                    // compare it with the last index.
                    int position_;

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        position_ = position;
                        return super.getView(position, convertView, parent);
                    }

                    @Override
                    public void convert(ViewHolder helper, final DynamicPoint item) {
                        helper.setText(R.id.addr, item.getAddress());
                        helper.setText(R.id.time, item.getRegtime());
                        ImageView image = helper.getView(R.id.icon);
                        image.setImageResource(R.drawable.icon_middle);
                        // The last row hides its connector line so the timeline stops at the final
                        // entry. With 5 records, only position 4 hides it.
                        if (position_ == dynamicPointList.size() - 1)
                            helper.getView(R.id.shuxian).setVisibility(View.INVISIBLE);
                        else helper.getView(R.id.shuxian).setVisibility(View.VISIBLE);
                        // A tap collapses the panel, adds a marker, opens an info window and
                        // centers at zoom 14. Markers from earlier taps stay on the map, because
                        // none are removed here.
                        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hisView.setVisibility(View.GONE);
                                btnfloat.setVisibility(View.VISIBLE);
                                // Coordinates are stored as strings and parsed here. Latitude
                                // comes first in the LatLng constructor.
                                LatLng latLng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                                BitmapDescriptor bitmap = BitmapDescriptorFactory
                                        .fromResource(R.drawable.icon_map_red);
                                MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
                                baiduMap.addOverlay(option);

                                TextView textView = new TextView(getApplicationContext());
                                textView.setText("姓名：" + item.getDrug_name() + "\n证件号码：" + item.getId_code() + "\n" + "时间：" + item.getRegtime() + "\n地点：" + item.getAddress());
                                textView.setTextColor(getResources().getColor(R.color.black));
                                textView.setBackgroundResource(R.drawable.infowindow_bkg);
                                // The -30 y offset places the info window above the marker point.
                                InfoWindow mInfoWindow = new InfoWindow(textView, latLng, -30);
                                baiduMap.showInfoWindow(mInfoWindow);
                                setCenter(latLng, 14);
                            }
                        });
                    }
                };
                listView.setAdapter(mAdapter);
            } else mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each map_lng_lat entry is a ring of "lng,lat" pairs separated by ";". For example,
     * "116.40,39.90;116.41,39.91;116.42,39.90" yields three vertices, taking latitude from index 1
     * and longitude from index 0. Each ring is filled and stroked 5 px wide in the same
     * semi-transparent color, 0xAAF35554, where alpha is AA.
     */
    private void drawMap(MapBean mapBean) {
        if (mapBean != null) {
            for (int i = 0; i < mapBean.getMap_lng_lat().size(); i++) {
                String map = mapBean.getMap_lng_lat().get(i);
                String[] vertices = map.split(";");
                List<LatLng> latLngs = new ArrayList<LatLng>();
                for (int j = 0; j < vertices.length; j++) {
                    latLngs.add(new LatLng(Double.valueOf(vertices[j].split(",")[1]), Double.valueOf(vertices[j].split(",")[0])));
                }
                PolygonOptions polygonOptions = new PolygonOptions().points(latLngs).fillColor(0xAAF35554)
                        .stroke(new Stroke(5, 0xAAF35554));
                baiduMap.addOverlay(polygonOptions);
            }
            // center_lng_lat also uses "lng,lat" order, so index 1 is again the latitude. The
            // camera then moves there at zoom 8 to show the whole boundary.
            LatLng latLng = new LatLng(Double.parseDouble(mapBean.getCenter_lng_lat().split(",")[1]), Double.parseDouble(mapBean.getCenter_lng_lat().split(",")[0]));
            setCenter(latLng, 8);
        }

    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            locationAddr = bdLocation.getAddrStr();
            lat = bdLocation.getLatitude();
            lon = bdLocation.getLongitude();
            if (isFirstLocation) {
                isFirstLocation = false;
            }

        }
    }
}
