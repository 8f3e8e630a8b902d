// Stand-in for Baidu Frontia's FrontiaAuthorization (no registry serves the SDK): the services that
// Frontia signs in to and shares through.
package com.baidu.frontia.api;

public class FrontiaAuthorization {

    public enum MediaType {
        WEIXIN,
        WEIXIN_FRIEND
    }
}
