/*
 * Adds typed access to XmlDomContext. Each child lookup wraps the matching DOM element in a new
 * ConfigNode, so two lookups of one child give different objects over the same element. Attributes
 * are read through getValue.
 */
package com.renlalio.common;

import com.renlalio.common.platform.XmlDomContext;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * One element of an XML settings file (see ConfigFile): its name, its attributes and its child
 * elements.
 */
public class ConfigNode extends XmlDomContext {

	ConfigNode(InputStream xis) {
		super(xis);
	}

	private ConfigNode(Element element) {
		super(element);
	}

	public String getAttribute(String name) {
		return getValue(name);
	}

	@Override
	public ConfigNode getChild(int index) {
		int count = getChildCount();
		// Out-of-range indexes, negative ones included, give null instead of an exception.
		return index >= 0 && index < count ? new ConfigNode(children_.elementAt(index)) : null;
	}

	public ConfigNode getChildAt(int index) {
		return getChild(index);
	}

	/** The first child element with that name, or null. */
	@Override
	public ConfigNode getChild(String name) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Tag names are compared exactly, case included, and only direct children are
			// searched.
			if (children_.elementAt(i).getTagName().equals(name)) {
				return new ConfigNode(children_.elementAt(i));
			}
		}
		return null;
	}
}
