/*
 * A node of an XML-like tree with named values and child nodes. Callers find nodes by index, by
 * name or by a search expression, and can add, change or remove values and children through the
 * same interface.
 */
package com.renlalio.common;

import android.os.Bundle;

/**
 * 数据上下文: 一个带属性和子节点的数据节点（XML 元素）
 */
public interface IDataContext {

	String getName();

	String[] getValueNames();

	String getValue(String valueName);

	int getChildCount();

	boolean isEmpty();

	IDataContext getChild(int child);

	IDataContext getChild(String child);

	IDataContext search(String expr);

	IDataContext transform(IDataContext src);

	boolean setValue(String valueName, String value);

	IDataContext addChild(String child, boolean bDuplicated);

	IDataContext addChild(IDataContext childDC);

	boolean removeValue(String valueName);

	boolean removeChild(String child);

	IDataContext queryServer(String url, boolean needPostdata, boolean xmlResult, boolean isPost) throws Exception;

	Bundle toBundle();
}
