package com.renlalio.common.async;

/**
 * The callback of HttpClient's calls: the response text comes to onSuccess(String) on the thread
 * that made the callback. The same callback as StringMessageHandler, under the name program A's
 * screens use.
 */
public class HttpCallback extends StringMessageHandler {
}
