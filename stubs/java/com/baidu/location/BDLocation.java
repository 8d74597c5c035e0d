// Stand-in for Baidu location SDK's fix (stubs/): a fix of a type (61 GPS, or an error type) at a point.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61, TypeCriteriaException = 62, TypeNetWorkException = 63,
            TypeOffLineLocation = 66, TypeNetWorkLocation = 161, TypeServerError = 167;
    private final double latitude, longitude;
    private final String addr;
    private final int locType;

    public BDLocation(double latitude, double longitude, String addr, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addr = addr;
        this.locType = locType;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getAddrStr() { return addr; }

    /**
     * Always 10 in this stub, whereas the SDK reports each fix's own accuracy radius.
     */
    public float getRadius() { return 10f; }

    public int getLocType() { return locType; }
}
