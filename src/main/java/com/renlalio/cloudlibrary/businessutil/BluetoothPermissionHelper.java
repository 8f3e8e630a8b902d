/*
 * Handles the customer header actions: confirming deletion or invalidation, deleting a temporary
 * customer, collecting reasons for invalidation, and merging a temporary customer into the formal
 * one the backend returns. Invalidation runs showInvalidCustomerDialog, then showCustomerDialog,
 * which saves the new status locally and uploads it. Merging uploads the customer, reads cid from
 * the reply, has DataCenterBusiness.doMerge move the rooms, and only then deletes the local
 * temporary record and broadcasts. Callers get results as return codes or as handler message 0.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.res.R;

/**
 * 客户操作: deleting a temporary customer, setting a customer invalid, and turning a temporary
 * customer into a formal one at once.
 */
public class BluetoothPermissionHelper {

    /**
     * Asks to confirm the header action on a customer: delete for a temporary one, set invalid for
     * a formal one.
     */
    public static void showTempCustomerDialog(Context context, Customer customer, DialogInterface.OnClickListener listener) {
        // The listener decides what the confirm button does. This method only picks the message by
        // isTemp.
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_tip)
                .setMessage(customer.isTemp() ? R.string.common_confirm_delete_customer : R.string.common_confirm_invalid_customer)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_comfirm, listener)
                .show();
    }

    /**
     * Deletes a temporary customer from the list; its files stay, so the data center can bring it
     * back. Returns 3 when it is not in the list, 4 when it still has photos (not deleted), 5
     * when deleted.
     */
    public static int processTempCustomer(Context context, Customer customer) {
        // Looks the cid up among temporary customers. The passed object only supplies the id; the
        // stored record is what gets deleted.
        Customer stored = CustomerDao.getTempCustomer(customer.getCid());
        if (stored == null) {
            return 3;
        }
        // PhotoDao is opened for this cid with true. A customer with any photos is kept.
        if (new PhotoDao(customer.getCid(), true).hasPhotos()) {
            return 4;
        }
        CustomerDao.deleteCustomer(stored);
        return 5;
    }

    /**
     * Asks why the customer is invalid; at least one reason must be picked.
     */
    public static void showInvalidCustomerDialog(final Context context, final Customer customer) {
        final String[] reasons = context.getResources().getStringArray(R.array.invalid_customer_reasons);
        // One flag per reason, updated by the listener below, because the dialog reports only
        // single toggles.
        final boolean[] checked = new boolean[reasons.length];
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_invalid_customer_reason)
                .setMultiChoiceItems(reasons, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder reason = new StringBuilder();
                        // Joins the picked reasons in list order with commas. For example, picks 0
                        // and 2 of three give reasons[0] + "," + reasons[2].
                        for (int i = 0; i < reasons.length; i++) {
                            if (checked[i]) {
                                reason.append(reason.length() > 0 ? "," : "").append(reasons[i]);
                            }
                        }
                        // With nothing picked, the dialog has still closed, so the user must open
                        // it again to choose.
                        if (reason.length() == 0) {
                            Toast.makeText(context, R.string.common_select_invalid_reason, Toast.LENGTH_SHORT).show();
                        } else {
                            // The remark is passed empty, so only the reasons are added to the
                            // message.
                            showCustomerDialog(context, reason.toString(), "", customer);
                        }
                    }
                }).show();
    }

    /**
     * Confirms and sets the customer invalid, here and at the backend.
     */
    public static void showCustomerDialog(final Context context, String reason, String remark, final Customer customer) {
        // Reason and remark each go on their own line, and only when not empty.
        String message = context.getString(R.string.common_confirm_invalid_customer)
                + (TextUtils.isEmpty(reason) ? "" : "\n" + reason) + (TextUtils.isEmpty(remark) ? "" : "\n" + remark);
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_tip)
                .setMessage(message)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The status is set on the passed object before it is saved and uploaded,
                        // so callers holding that object see the change at once.
                        customer.setCstatus(context.getString(R.string.common_invalid_customer));
                        CustomerDao.updateCustomer(customer);
                        // Uploaded without a callback, so the success toast shows whatever the
                        // upload's outcome.
                        CustomerUploadUtil.uploadCustomer(customer);
                        Toast.makeText(context, R.string.common_set_invalid_success, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Registers the temporary customer at the backend as a formal customer and moves its rooms to
     * the formal customer the backend names. The handler gets message 0 when done, whatever the
     * outcome; a successful merge is also broadcast.
     */
    public static void mergeTempCustomer(final Context context, final Customer customer, final Handler handler) {
        CustomerUploadUtil.uploadCustomer(customer, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String error;
                try {
                    // Any exception from reading the reply or merging becomes a server data error
                    // toast, and the temporary customer is not deleted.
                    Customer target = new Customer(JsonUtils.parse(result).getString("cid"));
                    // doMerge returns null on success or the error text to show. Only success
                    // deletes the temporary customer and broadcasts.
                    error = DataCenterBusiness.doMerge(context, customer, target, true);
                    if (error == null) {
                        CustomerDao.deleteCustomer(customer);
                        Intent intent = new Intent(DataCenterBusiness.BROADCAST_MERGE_FINISHED);
                        // Receivers get the now-deleted temporary customer under the key
                        // mergeCustomer.
                        intent.putExtra("mergeCustomer", customer);
                        BusinessUtils.sendBroadcast(context, intent);
                    }
                } catch (Exception e) {
                    error = context.getString(R.string.common_server_data_error);
                }
                Toast.makeText(context, error == null ? context.getString(R.string.common_merge_success) : error, Toast.LENGTH_SHORT).show();
                // Sent on success, error and network failure alike, so the caller always hears
                // back.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                Toast.makeText(context, R.string.common_network_not_available, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Identical to mergeTempCustomer.
     */
    public static void mergeCustomer(Context context, Customer customer, Handler handler) {
        mergeTempCustomer(context, customer, handler);
    }
}
