/*
 * Collects a uri for every photo in every room of the customer into one multi-image send intent.
 * The intent is aimed at WeChat's package when an activity there can take it; otherwise it is left
 * open to any app. photosIntent is shared with SendToPcBusiness, which only adds a chooser.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.res.R;

import java.util.ArrayList;

/**
 * 发送到微信: shares the customer's photos with WeChat, or with the app the user picks when
 * WeChat is missing.
 */
public class SendToWeixinBusiness {

    public static void send(Context context, Customer customer) {
        Intent intent = photosIntent(context, customer);
        if (intent == null) {
            return;
        }
        // Limits the intent to WeChat's package first, so resolveActivity checks only that
        // package.
        intent.setPackage("com.tencent.mm");
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // No activity in that package accepts the intent, so the limit is removed and every
            // app that accepts it is offered.
            intent.setPackage(null);
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.xml_send_to_weixin)));
    }

    /**
     * A send intent with every photo of the customer, null (after telling the user) when there is
     * none.
     */
    static Intent photosIntent(Context context, Customer customer) {
        PhotoDao dao = new PhotoDao(customer.getCid(), customer.isTemp());
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (RoomBean room : dao.getRooms()) {
            // Rooms and photos are added in the order PhotoDao returns them.
            for (String path : dao.getPhotoPaths(room)) {
                uris.add(DeviceInfo.getFileUri(context, path));
            }
        }
        // With no photos at all, the user is told here and callers get null.
        if (uris.isEmpty()) {
            Toast.makeText(context, R.string.common_no_photo, Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, customer.getCname());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Grants the receiving app read access to the shared uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
