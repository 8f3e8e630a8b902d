// Stand-in for BGAQRCode's ZXingView (no registry serves the library): the QRCodeView that decodes
// with ZXing. With no camera here it decodes nothing; see QRCodeView.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
