// Stand-in for Baidu location SDK's options (stubs/): the stand-in client reports the same way whatever is set.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy here; the SDK also has Battery_Saving and Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {}
    public void setCoorType(String type) {}
    public void setScanSpan(int ms) {}
    public void setIsNeedAddress(boolean b) {}
    public void setOpenGps(boolean b) {}
    public void setLocationNotify(boolean b) {}
    public void setIsNeedLocationDescribe(boolean b) {}
    public void setIsNeedLocationPoiList(boolean b) {}
    public void setIgnoreKillProcess(boolean b) {}
    public void SetIgnoreCacheException(boolean b) {}
    public void setEnableSimulateGps(boolean b) {}
}
