/*
 * Loads, saves and builds a block model: its id, name, texture file, size, an auto-near value, an
 * outer and an inner polyline list, and three edge segments derived from the size. readFromXml
 * opens the file, passes it to readFromStream, and then decodes the texture from the model file's
 * folder. readFromStream accepts only a "Model" root whose version is at least 1.3. constructSeg
 * must run after m_size is final, and both readers and createDefaultBlock call it last.
 * writeToStream emits the same tags readFromStream reads, tagged version 1.4.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class GMBlockRecord
{
	/**
	 * Round-tripped through the "id" element; stays 0 when the file has none.
	 */
	int m_nId = 0;
	public int m_nAutoNear = 1;
	/**
	 * x is the width along the wall line, y is the depth away from it, and z is the height;
	 * constructSeg uses only x and y.
	 */
	public Point3d m_size = new Point3d();
	String m_sTex = null;
	String m_sName = null;
	
	ArrayList<GPolyline> m_lstOutPl = new ArrayList<GPolyline>();
	ArrayList<GPolyline> m_lstInPl = new ArrayList<GPolyline>();
	/**
	 * These segments are only as current as the last constructSeg call and are not updated when
	 * m_size changes.
	 */
	GSSeg m_segOnWall = null;
	GSSeg m_segLeft = null;
	GSSeg m_segRight = null;
	Bitmap m_bmp = null;
	
	GMBlockRecord()
	{
	}
	void constructSeg()
	{
		// Example: with size x=1000 and y=500, the wall segment runs (-500,0) to (500,0), the left
		// segment (-500,0) to (-500,-500) and the right (500,0) to (500,-500), so the block lies
		// on the negative-y side of the wall line.
		m_segOnWall = new GSSeg(new Point3d(-m_size.x/2,0,0), new Point3d(m_size.x/2,0,0));
		m_segLeft = new GSSeg(new Point3d(-m_size.x/2,0,0), new Point3d(-m_size.x/2,- m_size.y,0));
		m_segRight = new GSSeg(new Point3d(m_size.x/2,0,0), new Point3d(m_size.x/2,- m_size.y,0));
	}
	/**
	 * Returns null when the file cannot be opened (the exception is only printed) or when
	 * readFromStream rejects the content.
	 */
	static GMBlockRecord readFromXml(String sFile)
	{
		GMBlockRecord pRec = null;
		FileInputStream fileStream = null;
		try
		{
			fileStream = new FileInputStream(sFile);
			pRec = readFromStream(fileStream);
			if(pRec != null && !DrawUtil.stringIsEmpty(pRec.m_sTex))
			{
				// The texture name is resolved against the model file's directory; with no '/',
				// nIndex is -1, the prefix is empty and m_sTex is used as given.
				int nIndex = sFile.lastIndexOf('/');
				String sSub = sFile.substring(0, nIndex +1);
				pRec.m_bmp = BitmapFactory.decodeFile(sSub +pRec.m_sTex);
			}
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return pRec;
	}
	static GMBlockRecord readFromStream(InputStream inStream)
	{

		GMBlockRecord pData = new GMBlockRecord();
		IDataContext pDC = DataContextBuilder.newXmlDomDC(inStream);
		if(pDC.getName().equals("Model"))
		{
			String sVer = pDC.getValue("version");
			// Example: "1.2" gives null, while "1.3" and "1.4" are parsed.
			if(DrawUtil.getDoubleFromString(sVer) < 1.3)
			{//目前不支持早期版本
				return null;
			}
			else
			{
				int nChild = pDC.getChildCount();
				// Children are matched by tag name, and unknown tags are ignored; a repeated
				// scalar tag keeps its last value.
				for(int i = 0; i < nChild; i++)
				{
					IDataContext pItem = pDC.getChild(i);
					String sName = pItem.getName();
					if(sName.equals("name"))
					{
						pData.m_sName = pItem.getValue(null);
					}
					else if(sName.equals("texFile"))
					{
						pData.m_sTex = pItem.getValue(null);
					}
					else if(sName.equals("dimension"))
					{
						pData.m_size.x = DrawUtil.getDoubleFromString(pItem.getValue("x"));
						pData.m_size.y = DrawUtil.getDoubleFromString(pItem.getValue("y"));
						pData.m_size.z = DrawUtil.getDoubleFromString(pItem.getValue("z"));
					}
					else if(sName.equals("dockingPts"))
					{
						DrawUtil.readPlines(pItem, pData.m_lstOutPl);
					}
					else if(sName.equals("innerPts"))
					{
						DrawUtil.readPlines(pItem, pData.m_lstInPl);
					}
					else if(sName.equals("id"))
					{
						pData.m_nId = DrawUtil.getIntFromString(pItem.getValue(null));
					}
					else if(sName.equals("autonear"))
					{
						pData.m_nAutoNear = DrawUtil.getIntFromString(pItem.getValue(null));
					}
				}
			}
		}
		else
		{
			return null;
		}
		// This runs after all children are read, so the segments use the parsed dimension; without
		// a "dimension" tag, m_size keeps its initial value.
		pData.constructSeg();
		return pData;
	}
	
	/**
	 * Any exception is printed and swallowed, so the caller gets no failure signal; a null block
	 * writes nothing.
	 */
	static void writeToStream(GMBlockRecord pBlock , OutputStream outStream, Context ct) 
	{
		
		if(pBlock == null) return;
		try 
		{
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream, "UTF-8");
			BufferedWriter writer = new BufferedWriter(outStreamWriter);
			
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);									
			serializer.startDocument("utf-8", true);

			serializer.startTag(null, "Model");
			// Version 1.4 passes readFromStream's 1.3 minimum, so saved files reload.
			serializer.attribute(null, "version", "1.4");
			
			serializer.startTag(null, "id");
			serializer.text(String.valueOf(pBlock.m_nId));
			serializer.endTag(null, "id");
			
			serializer.startTag(null, "name");
			// A null name or texture is written as an empty element.
			if(pBlock.m_sName != null) serializer.text(pBlock.m_sName);
			serializer.endTag(null, "name");
			
			serializer.startTag(null, "texFile");
			if(pBlock.m_sTex != null) serializer.text(pBlock.m_sTex);
			serializer.endTag(null, "texFile");

			serializer.startTag(null, "dimension");
			serializer.attribute(null, "x", String.valueOf(pBlock.m_size.x));
			serializer.attribute(null, "y", String.valueOf(pBlock.m_size.y));
			serializer.attribute(null, "z", String.valueOf(pBlock.m_size.z));
			serializer.endTag(null, "dimension");
			
			serializer.startTag(null, "autonear");
			serializer.text(String.valueOf(pBlock.m_nAutoNear));
			serializer.endTag(null, "autonear");
						
			serializer.startTag(null, "dockingPts");
			DrawUtil.writePlines(serializer, pBlock.m_lstOutPl);
			serializer.endTag(null, "dockingPts");
			
			serializer.startTag(null, "innerPts");
			DrawUtil.writePlines(serializer, pBlock.m_lstInPl);
			serializer.endTag(null, "innerPts");
			
			serializer.endTag(null, "Model");
			serializer.endDocument();
			// Flushing pushes the buffered XML into outStream, and closing the writer also closes
			// outStream, so the caller cannot write to it afterwards.
			writer.flush();
			writer.close();
			
		
			
		} 
		catch (Exception e)
		{
			System.out.println("保存家具xml异常" + e.getLocalizedMessage());
			e.printStackTrace();
		
		}
		return;
	
	}

	
	public static GMBlockRecord createDefaultBlock()
	{
		GMBlockRecord pRec = new GMBlockRecord();
		pRec.m_nId  = 0;
		// The default block is 1000 by 500 with zero height, and its closed outline covers the
		// same rectangle that constructSeg's three segments border.
		pRec.m_size.set(1000, 500,0);
		ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
		lstPt.add(new Point3d(-500,0,0));
		lstPt.add(new Point3d(500,0,0));
		lstPt.add(new Point3d(500,-500,0));
		lstPt.add(new Point3d(-500,-500,0));
		GPolyline pl = new GPolyline(lstPt);
		pl.setClosed(true);
		pRec.m_lstOutPl.add(pl);
		pRec.constructSeg();
		return pRec;
	}
}
