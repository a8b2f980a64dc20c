// Stand-in for the Baidu location SDK (not served by any registry): the location callback.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
