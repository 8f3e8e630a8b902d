// Stand-in for the Baidu Map SDK's OverlayOptions (no registry serves the SDK): what is added to a
// BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
