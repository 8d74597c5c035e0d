/*
 * Wraps one Baidu LocationClient per instance. Callers register listeners, set an option and then
 * call start, and fixes reach every registered listener until stop is called.
 */
package com.branolix.poomc.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：百度 LocationClient 的简单包装
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    /** 高精度、百度经纬度、带地址 */
    public LocationClientOption getDefaultLocationClientOption() {
        // A new option is built on each call, so a caller can change it without affecting others;
        // bd09ll gives results in Baidu's coordinate system, and address text is requested along
        // with the fix.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
