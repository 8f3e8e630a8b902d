/*
 * Offers a dialog for the customer's phone number, with two choices: dial, or open the SMS
 * template screen for that customer.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlalio.cloudlibrary.activity.SMStemplateActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.res.R;

/**
 * 联系客户: call the customer, or text them from the SMS templates.
 */
public class CustomerPhoneUtil {

    public static void callCustomer(final Context context, final Customer customer) {
        // A null or empty number shows a toast and no dialog.
        if (TextUtils.isEmpty(customer.getCtel())) {
            Toast.makeText(context, R.string.common_no_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] items = new String[]{context.getString(R.string.common_call), context.getString(R.string.common_send_sms)};
        new AlertDialog.Builder(context).setTitle(customer.getCtel()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of items: 0 is the call entry and anything else is the
                // SMS entry. ACTION_DIAL only opens the dialer with the number filled in.
                if (which == 0) {
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer.getCtel())));
                } else {
                    Intent intent = new Intent(context, SMStemplateActivity.class);
                    intent.putExtra("customer", customer);
                    context.startActivity(intent);
                }
            }
        }).show();
    }
}
