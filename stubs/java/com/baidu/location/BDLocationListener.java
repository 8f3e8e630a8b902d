// Stand-in for the Baidu Location SDK's BDLocationListener (no registry serves the SDK): where a
// LocationClient hands its fixes.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
