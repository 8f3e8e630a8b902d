/*
 * Holds one matched picture's data: source image and XML file names, current rotation, display
 * index and the list of rendered pictures.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

/** 匹配数据信息 **/
public class GMatchData
{
	int mId;
	String mPicFile;		//源图文件
	String mXmlfile;		//xml信息文件
	double m_dRotateAngle;//当前旋转角度
	int  m_nCurShowIndex;	//当前显示的次序索引
	int m_RenderId;
	int m_nRequested; //如果没有请求，默认为0
	ArrayList<String> m_lstRenderPic;

    GMatchData()
	{
		mId = 0;
		mPicFile = null;
		mXmlfile= null;
		m_dRotateAngle  = 0;
		m_nCurShowIndex = 0;
		m_RenderId = 0;
		m_nRequested = 0;
		m_lstRenderPic = new ArrayList<String>();
	}
}
