package com.renlalio.common.utils;

/**
 * FileUtil under the name the camera screen calls.
 */
public class StreamUtil extends FileUtil {
}
