/*
 * Treats both null and zero-length text as empty; whitespace-only text counts as non-empty.
 */
package com.renlalio.common.platform;

/**
 * XML的基本操作封装
 */
public final class XmlUtil 
{
	/**
	 * 判断一个串是否为空
	 * @return <CODE>boolean</CODE> 空返回<CODE>true</CODE>,非空返回<CODE>false</CODE>
	 */
	public final static boolean stringIsEmpty(String str)
	{
		return (str == null || str.length() == 0) ;
	}

	
}
