// Stand-in for the Baidu Map SDK's MapPoi (no registry serves the SDK): a point of interest on the
// map; the stand-in map shows none.
package com.baidu.mapapi.map;

public class MapPoi {
}
