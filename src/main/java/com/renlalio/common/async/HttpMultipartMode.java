/*
 * Multipart modes; CommonMultiPartEntity maps them to the library enum by constant name.
 */
package com.renlalio.common.async;

public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE

}
