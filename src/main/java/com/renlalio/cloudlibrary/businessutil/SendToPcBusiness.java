/*
 * Reuses SendToWeixinBusiness.photosIntent and always shows the system chooser, so no app is
 * preselected. When the customer has no photo, photosIntent has already shown a toast and returns
 * null, so nothing opens.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.res.R;

/**
 * 发送到电脑: sends the customer's photos through an app the user picks (mail, a file transfer
 * app).
 */
public class SendToPcBusiness {

    public static void send(Context context, Handler handler, Customer customer) {
        Intent intent = SendToWeixinBusiness.photosIntent(context, customer);
        if (intent != null) {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.xml_send_to_computer)));
        }
    }
}
