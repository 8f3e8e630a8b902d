/*
 * Holds two nearby walls and a room, each null until set.
 */
package com.renlalio.cloudlib.drawing;

class NearWallResult {
	GMWall pNS = null;
	GMWall pNE = null ;
	GMRoom pRoom = null ;
}
