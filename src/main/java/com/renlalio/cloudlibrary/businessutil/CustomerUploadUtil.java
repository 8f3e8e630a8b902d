/*
 * Sends customers and their photos to the backend and pulls the customer list back. Photo upload
 * checks the pending count and the network, asks before using mobile data, then hands everything
 * to NetWorkListenerService through intent extras. Customer records are posted as form parameters
 * to the KEY_CUSTOMER_UPLOAD_URL setting. refreshCustomers fetches from KEY_CUSTOMER_LIST_URL,
 * rebuilds the formal customer list in saveFetchedCustomers while keeping local-only fields, then
 * notifies the screens by handler message and by an in-app broadcast. Both URLs and the user name
 * come from PreferenceManager, so BusinessConfig.init and login must have stored them first.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.service.NetWorkListenerService;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.common.utils.NetworkUtil;
import com.renlalio.res.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户与照片上传: customers go to the backend's customer list, photos through
 * NetWorkListenerService.
 */
public class CustomerUploadUtil {

    /**
     * Screens that show the customer list register for this action. refreshCustomers sends it only
     * after a successful save.
     */
    public static final String BROADCAST_REFRESH_CUSTOMERS = "broadcast_refresh_customers";

    /**
     * Uploads the customer's photos that wait for upload; off Wi-Fi the user is asked first.
     */
    public static void upload(final Context context, final Customer customer) {
        // The second count is subtracted from the first to get the number still to upload. Zero or
        // less stops here, before any network check or dialog.
        int[] counts = new PhotoDao(customer.getCid(), customer.isTemp()).getUploadCounts();
        final int total = counts[0] - counts[1];
        if (total <= 0) {
            Toast.makeText(context, R.string.common_no_photo_to_upload, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.common_network_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // On Wi-Fi the upload starts at once with useMobile false. Otherwise it starts only after
        // the user confirms, and then with useMobile true.
        if (BusinessUtils.isWifiConnected(context)) {
            startPhotoUpload(context, customer, total, false);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_tip)
                .setMessage(R.string.common_upload_without_wifi)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPhotoUpload(context, customer, total, true);
                    }
                }).show();
    }

    private static void startPhotoUpload(Context context, Customer customer, int total, boolean useMobile) {
        Intent intent = new Intent(context, NetWorkListenerService.class);
        intent.putExtra("customer", customer);
        intent.putExtra("useMobileUpload", useMobile);
        intent.putExtra("uploadTotal", total);
        // The service receives the calling screen's class name as sourceActivity, and uploadTotal
        // is the pending count computed in upload.
        intent.putExtra("sourceActivity", context.getClass().getName());
        context.startService(intent);
        Toast.makeText(context, R.string.common_upload_started, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the customer's record to the backend, which keeps it for this user.
     */
    public static void uploadCustomer(Customer customer) {
        // A plain HttpCallback is used, so the result of the post is not acted on here.
        uploadCustomer(customer, new HttpCallback());
    }

    public static void uploadCustomer(Customer customer, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // "user" is the stored userName, or "" when no one is logged in. The temp flag is sent as
        // the text "true" or "false".
        params.put("user", PreferenceManager.getInstance().getString("userName", ""));
        params.put("cid", customer.getCid());
        params.put("cname", customer.getCname());
        params.put("csex", customer.getCsex());
        params.put("ctel", customer.getCtel());
        params.put("caddr", customer.getCaddr());
        params.put("loupan", customer.getLoupan());
        params.put("gps", customer.getGps());
        params.put("cstatus", customer.getCstatus());
        params.put("ctime", customer.getCtime());
        params.put("temp", String.valueOf(customer.isTemp()));
        new HttpClient().post(PreferenceManager.getInstance().getConfigString(AppConstants.KEY_CUSTOMER_UPLOAD_URL, ""), params, callback);
    }

    /**
     * Sends every formal customer on this device to the backend. Temporary customers stay on the
     * device until they are merged (the backend would make each one a new formal customer).
     */
    public static void uploadCustomers(Context context) {
        // Each customer is posted separately, and the loop does not wait for one response before
        // sending the next.
        for (Customer customer : CustomerDao.findAll()) {
            uploadCustomer(customer);
        }
    }

    /**
     * Starts the upload service, which sends the photos of all customers once a permitted network
     * is there.
     */
    public static void startUpload(Context context) {
        context.startService(new Intent(context, NetWorkListenerService.class));
    }

    /**
     * Customer records are sent before the photo service starts, but the posts run on their own
     * and may still be in flight when it starts.
     */
    public static void startUploadAll(Context context) {
        uploadCustomers(context);
        startUpload(context);
    }

    /**
     * Fetches this user's customers from the backend into the formal list (a customer whose status
     * changed counts as unread again), tells the handler message 0 and broadcasts
     * BROADCAST_REFRESH_CUSTOMERS. On failure the handler gets message 1.
     */
    public static void refreshCustomers(final Context context, final Handler handler) {
        // handler may be null. Only messages 0 (success) and 1 (failure) are ever sent to it.
        RequestParams params = new RequestParams();
        params.put("user", PreferenceManager.getInstance().getString("userName", ""));
        new HttpClient().get(PreferenceManager.getInstance().getConfigString(AppConstants.KEY_CUSTOMER_LIST_URL, ""), params, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // A parse or save error also reports 1, and in that case no refresh broadcast goes
                // out.
                super.onSuccess(result);
                try {
                    saveFetchedCustomers(JsonUtils.parse(result).getJSONArray("customers"));
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                    BusinessUtils.sendBroadcast(context, new Intent(BROADCAST_REFRESH_CUSTOMERS));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Builds the whole new formal list from the response and passes it to saveFormalCustomers. A
     * local customer whose cid is missing from the response is not carried into that list. Absent
     * JSON fields become "" through optString.
     */
    static void saveFetchedCustomers(JSONArray array) throws Exception {
        List<Customer> local = CustomerDao.getFormalCustomers();
        List<Customer> fetched = new ArrayList<Customer>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Customer customer = new Customer(item.optString("cid"));
            customer.setCname(item.optString("cname"));
            customer.setCsex(item.optString("csex"));
            customer.setCtel(item.optString("ctel"));
            customer.setCaddr(item.optString("caddr"));
            customer.setLoupan(item.optString("loupan"));
            customer.setGps(item.optString("gps"));
            customer.setCstatus(item.optString("cstatus"));
            customer.setCtime(item.optString("ctime"));
            for (Customer old : local) {
                // read stays true only when it was true locally and the status is unchanged. For
                // example, a customer with read true whose cstatus goes from "1" to "2" becomes
                // unread. A new cid keeps the Customer defaults, and if two local entries share a
                // cid, the last one wins.
                if (old.getCid().equals(customer.getCid())) {
                    customer.read = old.read && old.getCstatus().equals(customer.getCstatus());
                    customer.setLastAccessTime(old.getLastAccessTime());
                    customer.setBackup(old.isBackup());
                }
            }
            fetched.add(customer);
        }
        CustomerDao.saveFormalCustomers(fetched);
    }
}
