// Stand-in for the Baidu Map SDK's BitmapDescriptor (no registry serves the SDK): names the drawable
// of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
