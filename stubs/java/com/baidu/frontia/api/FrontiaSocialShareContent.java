// Stand-in for Baidu Frontia's FrontiaSocialShareContent (no registry serves the SDK): what is to be
// shared.
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {

    private String title;
    private String content;
    private String linkUrl;
    private Uri imageUri;
    private int wxMediaObjectType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setWXMediaObjectType(int wxMediaObjectType) {
        this.wxMediaObjectType = wxMediaObjectType;
    }
}
