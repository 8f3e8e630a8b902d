/*
 * Builds and saves XML-backed data contexts. newXmlDomDC parses a stream into an XmlDomContext and
 * returns null when the stream is null or parsing left no root element. saveXmlDomDC writes only
 * XmlDomContext instances and returns false for any other kind.
 */
package com.renlalio.common.platform;

import com.renlalio.common.IDataContext;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据上下文工厂类
 */
public class DataContextFactory
{

	public static boolean test(InputStream xis) {
		return false;
	}
	/**
	 * 根据XML的InputStream实例化一个上下文
	 * 
	 * @param xis
	 *            XML文件的InputStream
	 * @return <CODE>IDataContext</CODE> 如果创建失败，则返回<CODE>null</CODE>
	 */
	public final static IDataContext newXmlDomDC(InputStream xis)
	{
		XmlDomContext res = null;
		if (null==xis)
			return null;
		res = new XmlDomContext(xis);
		if (!res.isValid())
			res = null;
		return res;
	}
	public final static boolean saveXmlDomDC(IDataContext dc, OutputStream xos)
	{
		boolean res = false;
		if (dc instanceof XmlDomContext)
		{
			XmlDomContext xmlDc = (XmlDomContext)dc;
			res = xmlDc.saveFile(xos);
		}
		return res;
	}
}
