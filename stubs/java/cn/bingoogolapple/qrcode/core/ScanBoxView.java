// Stand-in for BGAQRCode's ScanBoxView (no registry serves the library): the frame over the camera
// picture and the tip text under it. The stand-in keeps the text and draws nothing.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {

    private String tipText = "";

    public ScanBoxView(Context context) {
        super(context);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
