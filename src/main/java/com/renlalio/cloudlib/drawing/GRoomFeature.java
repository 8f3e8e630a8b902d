/*
 * Callers in this package fill the header numbers. This class only builds the idle string from a
 * segment list and copies that list. saveXoc then writes the header values as attributes of
 * RoomFeature, the idle string as an Idle element and each pair as a Seg element, in list order.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Shape signature of a room, used to match it with plans: sizes and counts, and the walk round
 * its walls as (type, length) pairs (-1 plain wall, -2 wall end, -3/-4 corner angles, 0..8 an
 * opening followed by its 21..24 attribute pairs). Filled by GKocDef, written as a .xoc file.
 */
public class GRoomFeature {
	short m_nType;
	int m_nVersion;
	short m_nNumWall;
	short m_nNumCorWin;
	int m_nNumDWinStep;
	int m_nDWinStepScale;
	float[] m_ptStart = new float[2];
	float m_fArea;
	float m_fWidth;
	float m_fHeight;
	float m_fAngleStart;
	float m_fMaxIdleLen;
	float m_fRelateArea;
	float m_fRelateWidth;
	float m_fRelateHeight;
	// Lengths of the plain wall runs in walking order.
	String m_sIdle = "";
	ArrayList<SegPair> m_lstSeg = new ArrayList<SegPair>();

	GRoomFeature() {
	}

	/**
	 * Example: the pairs (-1,3000), (0,900), (-1,1200) give "3000,1200". Only type -1 pairs count,
	 * so a list without them gives an empty string.
	 */
	void MakeIdleString(ArrayList<SegPair> lstSeg) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lstSeg.size(); i++) {
			SegPair pair = lstSeg.get(i);
			if (pair.type == -1) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(pair.length);
			}
		}
		m_sIdle = sb.toString();
	}

	void CollectFeature(ArrayList<SegPair> lstSeg) {
		m_lstSeg.clear();
		// Replaces, rather than extends, the stored list. The SegPair objects themselves are
		// shared with the caller's list.
		m_lstSeg.addAll(lstSeg);
	}

	/**
	 * Writes the feature to sPath as XML; false when the file cannot be written.
	 */
	public boolean saveXoc(Context context, String sPath) {
		try {
			FileOutputStream out = new FileOutputStream(sPath);
			XmlSerializer xs = Xml.newSerializer();
			xs.setOutput(out, "UTF-8");
			xs.startDocument("UTF-8", true);
			xs.startTag(null, "RoomFeature");
			// names and values must keep the same length and order: index i of each makes one
			// attribute.
			String[] names = { "version", "type", "numWall", "numCorWin", "numDWinStep", "dwinStepScale", "startX",
					"startY", "angleStart", "area", "width", "height", "maxIdleLen", "relateArea", "relateWidth",
					"relateHeight" };
			Object[] values = { m_nVersion, m_nType, m_nNumWall, m_nNumCorWin, m_nNumDWinStep, m_nDWinStepScale,
					m_ptStart[0], m_ptStart[1], m_fAngleStart, m_fArea, m_fWidth, m_fHeight, m_fMaxIdleLen,
					m_fRelateArea, m_fRelateWidth, m_fRelateHeight };
			// String.valueOf writes shorts and ints as integers and floats in Java's float text,
			// for example 1.5.
			for (int i = 0; i < names.length; i++)
				xs.attribute(null, names[i], String.valueOf(values[i]));
			// Idle is written even when m_sIdle is empty.
			xs.startTag(null, "Idle").text(m_sIdle).endTag(null, "Idle");
			for (int i = 0; i < m_lstSeg.size(); i++) {
				xs.startTag(null, "Seg");
				xs.attribute(null, "type", Integer.toString(m_lstSeg.get(i).type));
				xs.attribute(null, "length", Integer.toString(m_lstSeg.get(i).length));
				xs.endTag(null, "Seg");
			}
			xs.endTag(null, "RoomFeature");
			xs.endDocument();
			// Closed after endDocument, which flushes the serializer's output into the stream.
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
