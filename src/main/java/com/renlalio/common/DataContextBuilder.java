package com.renlalio.common;

import com.renlalio.common.platform.DataContextFactory;

/**
 * The name program B's files use for DataContextFactory (newXmlDomDC, saveXmlDomDC).
 */
public class DataContextBuilder extends DataContextFactory {
}
