// Stand-in for Baidu Frontia's FrontiaSocialShareListener (no registry serves the SDK): how a share
// ended.
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

    void onSuccess();

    void onFailure(int errCode, String errMsg);

    void onCancel();
}
