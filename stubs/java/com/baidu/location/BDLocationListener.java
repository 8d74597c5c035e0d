// Stand-in for Baidu location SDK's listener (stubs/).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
