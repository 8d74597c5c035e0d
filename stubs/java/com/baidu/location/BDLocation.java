// Stand-in for Baidu location SDK's fix (stubs/): a GPS fix (type 61) at a point.
package com.baidu.location;

public class BDLocation {
    public static final int TypeServerError = 167;
    private final double latitude, longitude;
    private final String addr;

    public BDLocation(double latitude, double longitude, String addr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addr = addr;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getAddrStr() { return addr; }

    public float getRadius() { return 10f; }

    public int getLocType() { return 61; }
}
