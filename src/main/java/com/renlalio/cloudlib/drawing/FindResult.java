/*
 * Holds an integer index together with a GMDWin reference, defaulting to 0 and null.
 */
package com.renlalio.cloudlib.drawing;

class FindResult
{

	int nIndex = 0;
	GMDWin pStartDWin = null;
	
	FindResult()
	{
		
	}
	FindResult(int _nIndex, GMDWin _pDWin)
	{
		this.nIndex = _nIndex;
		this.pStartDWin = _pDWin;
		
	}
}
