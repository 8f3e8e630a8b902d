/*
 * Runs the customer-data maintenance actions behind a data center screen: merging a temporary
 * customer into a formal one, backing up and restoring a customer's zipped data, deleting empty
 * temporary customers or orphaned formal folders, and re-adopting orphaned folders as temporary
 * customers. The entry points that start work either run an AsyncTask at once or first show a
 * confirmation dialog whose positive button runs one. Every task shows a WatingDialog in
 * onPreExecute, does its file and CustomerDao work in doInBackground, and reports back on the UI
 * thread with a toast or an AlertDialog. The tasks hold no shared fields; they act on the customer
 * lists and folders reached through CustomerDao, PhotoDao and StoragePaths.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.activity.RoomListActivity;
import com.renlalio.cloudlibrary.customview.WatingDialog;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.HouseBean;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.entity.RoomResourceBean;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.utils.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *数据中心类
 */
public class DataCenterBusiness {
    //合并临时客户与正式客户完成的广播
    public static final String BROADCAST_MERGE_FINISHED = "broadcast_merge_temp_customer_to_formal_customer_finish";

    /**
     * 合并客户操作
     */
    public static void mergeCustomer(Context context, Customer sourceCustomer,
                                     Customer targetCustomer) {
        // Starts the merge immediately, with no confirmation dialog; the task's onPostExecute
        // reports the result and then opens the room list of targetCustomer.
        new MergeCustomerTask(context, sourceCustomer, targetCustomer).execute();
    }

    /**
     * 清理历史客户数据
     *
     * @param context
     */
    public static void clearHistoryCustomerData(Context context) {
        // No confirmation is asked here; the task itself asks before deleting anything, and only
        // when it finds entries under the customer root that match no formal customer.
        new ClearHistoryCustomerDataTask(context).execute();
    }

    /**
     * 恢复历史客户
     *
     * @param context
     */
    public static void recoverHistoryCustomer(final Context context) {
        // The statistics event is logged as soon as the prompt appears, before the user answers;
        // only the positive button starts RecoveryHistoryCustomerTask, and the negative button
        // with a null listener just closes the dialog.
        StatService.onEvent(context, "3_backtotemp", "", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.common_tip));
        builder.setMessage(context.getString(R.string.common_sure_to_recovery_history_customer));
        builder.setPositiveButton(context.getString(R.string.common_comfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new RecoveryHistoryCustomerTask(context).execute();
            }
        });
        builder.setNegativeButton(context.getString(R.string.common_cancel), null);
        builder.show();

    }

    /**
     * 移除房间列表xml中资源路径的客户目录前缀。
     *
     * @param cid
     * @param temp
     */
    public static void stripTempPathPrefix(String cid, boolean temp) {
        // Loads the room list of the customer's folder, temporary or formal as chosen by temp, and
        // turns each resource path that begins with that folder into a path relative to it. For
        // example, with prefix /root/123 a path /root/123/room1/a.jpg becomes /room1/a.jpg, while
        // a path outside the folder is left as it is.
        HouseBean house = PhotoDao.loadHouse(cid, temp);
        String prefixPath = StoragePaths.getCustomerDir(cid, temp);
        boolean needUpdate = false;
        if (house.roomList != null && house.roomList.size() > 0) {
            for (RoomBean room : house.roomList) {
                if (room.resource != null && room.resource.size() > 0) {
                    for (RoomResourceBean r : room.resource) {
                        if (r.getPath().startsWith(prefixPath)) {
                            r.setPath(r.getPath().replace(prefixPath, ""));
                            needUpdate = true;
                        }
                    }
                }
            }
        }
        // The room list is written back to prefixPath/cid.roomlist.xml only when at least one path
        // changed; a null or empty room list, or one with no matching paths, leaves needUpdate
        // false and causes no write.
        if (needUpdate) {
            String xmlPath = prefixPath + File.separator + cid + ".roomlist.xml";
            PhotoDao.saveHouse(xmlPath, house);
        }

    }

    /**
     * 清理空白的临时客户
     *
     * @param context
     */
    public static void clearEmptyTempCustomers(final Context context) {
        // Same confirm-then-run pattern as recoverHistoryCustomer; the number of removed customers
        // is reported later by the task's toast.
        StatService.onEvent(context, "3_cleartemp", "", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.common_tip));
        builder.setMessage(context.getString(R.string.common_sure_to_clear_empty_customer));
        builder.setPositiveButton(context.getString(R.string.common_comfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new ClearEmptyTempCustomerTask(context).execute();
            }
        });
        builder.setNegativeButton(context.getString(R.string.common_cancel), null);
        builder.show();
    }

    /**
     * 恢复选中客户的数据
     *
     * @param context
     * @param customers
     * @param recoveryListener
     */
    public static void recoverCustomerData(Context context, Set<Customer> customers, RecoveryListener recoveryListener) {
        // Uses showConfirmDialog, which cannot be dismissed by touching outside it; the set is
        // handed to the task as is, and entries with a null or "0" cid are skipped there.
        StatService.onEvent(context, "dataRecovery", "", 1);
        showConfirmDialog(context, context.getString(R.string.common_data_recovery),
                context.getString(R.string.common_data_recovery_tip),
                new ConfirmAction() {
                    @Override
                    public void onConfirm() {
                        new RecoveryCustomerDataTask(context, customers, recoveryListener).execute();
                    }
                });

    }

    /**
     * 备份customer客户的数据操作
     *
     * @param context
     * @param customer
     */
    public static void backupCustomerData(Context context, Customer customer) {
        // customer.getCid() is read for the event label before the dialog opens, so customer must
        // be non-null even if the user then cancels.
        StatService.onEvent(context, "3_databackup", customer.getCid(), 1);
        showConfirmDialog(context, context.getString(R.string.common_data_backup),
                context.getString(R.string.common_data_backup_tip),
                new ConfirmAction() {
                    @Override
                    public void onConfirm() {
                        new BackupCustomerTask(context, customer).execute();
                    }
                });
    }

    /**
     * Shared confirmation dialog for backup and recovery. setCancelable(false) turns off outside
     * taps and the default back handling, so the key listener dismisses the dialog itself on the
     * back key's ACTION_DOWN and returns false so the event is not marked as consumed. Only the
     * positive button runs confirmAction.
     */
    private static void showConfirmDialog(Context context, String title, String message, final ConfirmAction confirmAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.common_comfirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmAction.onConfirm();
            }
        });
        builder.setNegativeButton(context.getString(R.string.common_cancel), null);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * 合并客户操作
     *
     * @param context
     * @param sourceCustomer 插入的客户信息表
     * @param targetCustomer 插入产生更新的客户信息表
     * @return 合并失败信息
     */
    public static String doMerge(Context context, Customer sourceCustomer,
                                 Customer targetCustomer, boolean createRoom) {

        // 插入后客户文件夹路径
        String path = StoragePaths.getCustomerRoot() + File.separator + targetCustomer.getCid();
        // Ensures the target customer's folder under the customer root exists, creating it and any
        // parents if needed. The method returns null on success and otherwise a localized error
        // string, checked in order: folder creation, then the PhotoDao merge, then the lookup of
        // the source as a temporary customer.
        File file = new File(path);
        boolean sdCardExist = file.exists();
        if (!sdCardExist) {
            sdCardExist = file.mkdirs();
        }
        if (sdCardExist) {
            PhotoDao photoDao = new PhotoDao(targetCustomer.getCid(), targetCustomer.isTemp());
            // A false result from PhotoDao.mergeCustomer is reported to the caller as the
            // same-name error message.
            boolean result = photoDao.mergeCustomer(sourceCustomer.getCid(), targetCustomer.getCid());
            if (result) {
                Customer mergeCustomer = CustomerDao.getTempCustomer(sourceCustomer.getCid());
                // Only when createRoom is true is the temporary record rewritten in place under
                // the target cid, flagged formal and given the wait-for-measure status;
                // MergeCustomerTask passes false, so on that path finding the temporary customer
                // is enough for success.
                if (mergeCustomer != null) {
                    // 将临时客户转为正式客户并保存
                    if (createRoom) {
                        mergeCustomer.setCid(targetCustomer.getCid());
                        mergeCustomer.setTemp(false);
                        mergeCustomer.setCstatus(context.getString(R.string.common_wait_for_measure));
                        CustomerDao.saveCustomer(mergeCustomer);
                    }
                } else {
                    return context.getString(R.string.common_merge_no_temp_customer);
                }
            } else {
                return context.getString(R.string.common_merge_same_name);
            }
        } else {
            return context.getString(R.string.common_merge_dir_create_fail);
        }
        return null;
    }

    /**
     * 恢复临时用户
     *
     * @param context
     * @return 恢复成功的临时客户数
     */
    private static int recoverTempCustomers(Context context) {
        // Scans the temporary root for subfolders and .xml files and treats each name without .xml
        // as a cid; any such cid that the temporary customer list does not yet contain is added to
        // it and counted, so the return value is the number of newly adopted temporary customers.
        String tempRootPath = StoragePaths.getTempRoot();
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                boolean result = false;
                if (pathname.isDirectory()) {
                    result = true;
                } else if (pathname.getAbsolutePath().endsWith(".xml")) {
                    result = true;
                }
                return result;
            }
        };
        int result = 0;
        // listFiles returns null when the folder is missing or unreadable; in that case, as with
        // an empty folder, nothing is saved and 0 is returned.
        File[] tempFiles = new File(tempRootPath).listFiles(filter);
        if (tempFiles != null && tempFiles.length > 0) {
            List<Customer> allCustomer = CustomerDao.getTempCustomers();
            List<String> customerCids = new ArrayList<>();
            for (Customer customer : allCustomer) {
                customerCids.add(customer.getCid());
            }

            for (File file : tempFiles) {
                // A folder named 123 and a file named 123.xml both yield cid 123.
                String customerCid = file.getName().replace(".xml", "");
                // The cid must start with a digit and must not be listed yet. Each adopted cid is
                // added to customerCids, so a cid that has both a folder and an xml is adopted
                // once.
                if (customerCid.length() > 0 && Character.isDigit(customerCid.charAt(0)) && customerCids.indexOf(customerCid) == -1) {
                    customerCids.add(customerCid);
                    String xmlPath = tempRootPath + File.separator + customerCid + ".xml";

                    // When the cid's xml parses, that record is reused with its temp flag, cid and
                    // status overwritten and is only added to the list; when it does not, a
                    // minimal record named after the cid is created and written out with
                    // writeCustomer before being listed.
                    Customer customer = CustomerDao.readCustomerXml(xmlPath);
                    if (customer != null) {
                        customer.setTemp(true);
                        customer.setCid(customerCid);
                        allCustomer.add(customer);
                        customer.setCstatus(context.getString(R.string.common_temp));
                        result++;
                    } else {
                        customer = new Customer();
                        customer.setCid(customerCid);
                        customer.setCname(customerCid);
                        customer.setCstatus(context.getString(R.string.common_temp));
                        customer.setTemp(true);
                        CustomerDao.writeCustomer(customer, true);
                        allCustomer.add(customer);
                        result++;
                    }
                }
            }

            // The whole list, existing entries plus adopted ones, is saved; this also happens when
            // nothing was adopted but the list was not empty.
            if (allCustomer.size() > 0) {
                CustomerDao.saveTempCustomers(allCustomer);
            }
        }
        return result;
    }

    /**
     * 恢复正式的客户资料
     *
     * @param context
     * @return 恢复成功的客户数
     */
    private static int recoverFormalCustomers(Context context) {
        // Finds entries under the customer root whose names match no formal customer cid, moves
        // each into the temporary root together with its info xml, and adds them to the temporary
        // customer list; the return value counts only entries whose move succeeded. Nothing
        // happens when the folder is empty or unreadable, or when there are no formal customers at
        // all.
        String prefixPath = StoragePaths.getCustomerRoot();
        File baseDir = new File(prefixPath);
        File[] files = baseDir.listFiles();
        int count = 0;
        if (files != null && files.length > 0) {
            List<Customer> customers = CustomerDao.getFormalCustomers();
            if (customers.size() > 0) {
                List<String> customerCids = new ArrayList<>();

                for (Customer customer : customers) {
                    customerCids.add(customer.getCid());
                }

                List<File> removeds = new ArrayList<>();
                for (File file : files) {
                    // Matching is by exact name, so any file or folder not named after a known cid
                    // counts as orphaned. For example, with formal cids 101 and 102 and entries
                    // 101, 102 and 205, only 205 is moved.
                    if (customerCids.indexOf(file.getName()) == -1) {
                        removeds.add(file);
                    }
                }

                if (removeds.size() > 0) {
                    String tempPrefixPath = StoragePaths.getTempRoot();
                    String pestfixPath = StoragePaths.getCustomerInfoRoot();
                    count = 0;
                    List<Customer> allCustomers = CustomerDao.getTempCustomers();
                    for (File file : removeds) {
                        String cid = file.getName();
                        String xmlPath = pestfixPath + File.separator + cid + ".xml";
                        // The customer's info xml from the customer info root supplies the record
                        // when it parses; otherwise a bare Customer built from the cid is used.
                        Customer copy = CustomerDao.readCustomerXml(xmlPath);
                        if (copy == null) {
                            copy = new Customer(cid);
                        }
                        // Runs before the move, while the room list still sits at the location
                        // stripTempPathPrefix derives from the cid and the temp flag.
                        stripTempPathPrefix(copy.getCid(), copy.isTemp());
                        boolean result = FileNameUtils.move(file.getAbsolutePath(), tempPrefixPath);
                        // The xml is moved and the record is flagged temporary, given
                        // setSaveCon(false) and the temporary status only after the folder move
                        // succeeds, so entries that failed to move are neither listed nor counted.
                        if (result) {
                            FileNameUtils.move(xmlPath, tempPrefixPath);
                            copy.setTemp(true);
                            copy.setSaveCon(false);
                            copy.setCstatus(context.getString(R.string.common_temp));
                            allCustomers.add(copy);
                            count++;
                        }
                    }

                    // The temporary list is saved only when at least one folder moved.
                    if (count > 0) {
                        CustomerDao.saveTempCustomers(allCustomers);
                    }

                }
            }
        }
        return count;
    }

    /**
     * Callback run from showConfirmDialog's positive button on the UI thread; the public entry
     * points use it to start their AsyncTask only after the user agrees.
     */
    private static interface ConfirmAction {
        public void onConfirm();
    }

    /**
     * 恢复客户数据产生结果监听器
     */
    public static interface RecoveryListener {

        /**
         * Called by RecoveryCustomerDataTask on the UI thread after its waiting dialog closes and
         * before the result dialog is shown, whether or not anything was restored.
         */
        public void onRecoveryFinished();
    }

    /**
     * 清空历史客户数据
     */
    private static class ClearHistoryCustomerDataTask extends AsyncTask<Void, String, Void> {

        /**
         * The context must be an Activity, because doInBackground casts it to post the
         * confirmation dialog through runOnUiThread.
         */
        private Context context;
        private WatingDialog waitingDialog;

        public ClearHistoryCustomerDataTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatService.onEvent(context, "customerClear", "", 1);
            waitingDialog = new WatingDialog(context);
            waitingDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();
        }

        /**
         * Applies the same orphan test as recoverFormalCustomers, names under the customer root
         * that match no formal cid, but offers to delete those entries instead of moving them.
         * Nothing is reported when the root is empty or unreadable or there are no formal
         * customers.
         */
        @Override
        protected Void doInBackground(Void... params) {
            String prefixPath = StoragePaths.getCustomerRoot();
            File baseDir = new File(prefixPath);
            File[] files = baseDir.listFiles();
            if (files != null && files.length > 0) {
                List<Customer> customers = CustomerDao.getFormalCustomers();
                if (customers.size() > 0) {
                    List<String> customerCids = new ArrayList<>();

                    for (Customer customer : customers) {
                        customerCids.add(customer.getCid());
                    }

                    final List<File> removeds = new ArrayList<>();
                    for (File file : files) {
                        if (!customerCids.contains(file.getName())) {
                            removeds.add(file);
                        }
                    }

                    // The dialog is built on the background thread and shown on the UI thread, and
                    // deletion happens in its click handler on the UI thread. onPostExecute may
                    // already have closed the waiting dialog by the time the user answers.
                    if (removeds.size() > 0) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.common_tip));
                        // The prompt is formatted with the number of orphaned entries, for example
                        // 3 when three folders match no formal cid.
                        builder.setMessage(context.getString(R.string.common_clear_history_customer_tip, removeds.size()));
                        builder.setCancelable(true);
                        builder.setPositiveButton(context.getString(R.string.common_comfirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each entry is deleted by its absolute path;
                                        // publishProgress then routes the finish message to
                                        // onProgressUpdate, which shows it as a toast on the UI
                                        // thread.
                                        for (File file : removeds) {
                                            FileNameUtils.delete(file.getAbsolutePath());
                                        }
                                        ClearHistoryCustomerDataTask.this.publishProgress(context
                                                .getString(R.string.common_clear_customer_finish));
                                    }
                                });
                        ((android.app.Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                builder.show();
                            }
                        });
                    } else {
                        this.publishProgress(context.getString(R.string.common_no_customer_to_clear));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * 删除空的临时客户子任务类
     */
    private static class ClearEmptyTempCustomerTask extends AsyncTask<Void, Void, Integer> {

        private Context context;
        private WatingDialog waitingDialog;


        public ClearEmptyTempCustomerTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatService.onEvent(context, "3_cleartemp", "", 1);
            waitingDialog = new WatingDialog(context);
            waitingDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A temporary customer is removed when its house cannot be read, has no rooms, or has
            // no resource whose delete flag is false. For example, two rooms holding three photos
            // that are all marked deleted give photoSize 0, so the customer's folder and xml under
            // the temporary root are deleted.
            List<Customer> customers = CustomerDao.getTempCustomers();
            List<Customer> removeds = new ArrayList<>();
            String baseDir = StoragePaths.getTempRoot();

            for (Customer customer : customers) {
                HouseBean house = new PhotoDao(customer.getCid(), true).readHouse();
                if (house != null && house.getRoomList() != null
                        && house.getRoomList().size() > 0) {
                    int photoSize = 0;
                    for (RoomBean room : house.getRoomList()) {
                        if (room.resource != null) {
                            for (RoomResourceBean photo : room.resource) {
                                if (!photo.isDelete()) {
                                    photoSize++;
                                }
                            }
                        }
                    }
                    if (photoSize == 0) {
                        FileNameUtils.delete(baseDir + File.separator + customer.getCid());
                        FileNameUtils.delete(baseDir + File.separator + customer.getCid() + ".xml");
                        removeds.add(customer);
                    }
                } else {
                    FileNameUtils.delete(baseDir + File.separator + customer.getCid());
                    FileNameUtils.delete(baseDir + File.separator + customer.getCid() + ".xml");
                    removeds.add(customer);
                }
            }

            // The removed records are dropped from the list loaded at the start and the shortened
            // list is saved; the returned count feeds the toast in onPostExecute.
            if (removeds.size() > 0) {
                customers.removeAll(removeds);
                CustomerDao.saveTempCustomers(customers);
            }

            return removeds.size();

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any exception from dismissing the dialog or showing the toast is printed and
            // otherwise ignored.
            try {
                waitingDialog.dismiss();
                waitingDialog = null;
                Toast.makeText(
                        context,
                        context.getString(
                                R.string.DataCenterActivity_clear_customer_msg,
                                result), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复历史客户的工作线程
     */
    private static class RecoveryHistoryCustomerTask extends AsyncTask<Void, Void, String> {
        private Context context;
        private WatingDialog waitingDialog;

        public RecoveryHistoryCustomerTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatService.onEvent(context, "3_backtotemp", "", 1);

            waitingDialog = new WatingDialog(context);
            waitingDialog.show();
        }

        /**
         * Formal recovery runs first: it moves orphaned folders into the temporary root and adds
         * them to the temporary list, so recoverTempCustomers then skips those cids as already
         * listed and no customer is counted twice.
         */
        @Override
        protected String doInBackground(Void... params) {
            // 恢复准备删除的正式客户
            int count = DataCenterBusiness.recoverFormalCustomers(context);
            // 恢复准备删除的临时客户
            int count2 = DataCenterBusiness.recoverTempCustomers(context);

            String msg;
            // The message depends on which counts are positive: for example, 2 formal and 0
            // temporary picks the formal-only string filled with 2, while 0 and 0 picks the
            // no-history message.
            if (count > 0 && count2 > 0) {
                msg = context.getString(R.string.DataCenterActivity_recovery_customer_msg,
                        count, count2);
            } else if (count > 0) {
                msg = context
                        .getString(
                                R.string.DataCenterActivity_recovery_formal_customer_msg,
                                count);
            } else if (count2 > 0) {
                msg = context
                        .getString(
                                R.string.DataCenterActivity_recovery_temp_customer_msg,
                                count2);
            } else {
                msg = context
                        .getString(R.string.DataCenterActivity_no_history_customer);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            try {
                waitingDialog.dismiss();
                waitingDialog = null;
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 备份customer客户的数据
     */
    private static class BackupCustomerTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private WatingDialog waitingDialog;
        private Customer customer;
        /**
         * Wall-clock times taken around the backup; their difference is formatted with
         * FileSizeFormatter.format for the result dialog.
         */
        private long startTime;
        private long endTime;
        /**
         * Stays empty unless the user cancels the waiting dialog, which appends cancel; it is also
         * passed to PhotoDao.backup, and onPostExecute skips the result dialog when it starts with
         * cancel.
         */
        private StringBuilder cancelLog = new StringBuilder();

        public BackupCustomerTask(Context context, Customer customer) {
            this.context = context;
            this.customer = customer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
            waitingDialog = new WatingDialog(context);
            waitingDialog.setMessage(context.getString(R.string.common_try_best_to_backup));
            waitingDialog.show();
            // The cancel listener reacts only to the dialog's cancel path, so the dismiss in
            // onPostExecute does not append to cancelLog.
            waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelLog.append("cancel");
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = null;
            // A null or "0" cid skips the backup and leaves success null, which onPostExecute
            // shows with the same no-data title as a false result; an exception from the backup or
            // the customer update also yields null.
            if (customer.getCid() != null && !"0".equals(customer.getCid())) {
                try {
                    success = PhotoDao.backup(customer.getCid(), customer.isTemp(),
                            cancelLog);
                    // The stored record is reloaded by cid and temp flag and saved again with its
                    // backup flag set.
                    Customer curr = CustomerDao.getCustomer(customer.getCid(),
                            customer.isTemp());
                    curr.setBackup(true);
                    CustomerDao.updateCustomer(curr);
                } catch (Exception e) {
                    success = null;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean hasResult) {
            super.onPostExecute(hasResult);
            try {
                waitingDialog.dismiss();
                // indexOf returns 0 only when the log begins with cancel, so a cancelled backup
                // ends without a dialog, and every other case shows the elapsed time with a
                // success or no-data title.
                if (cancelLog.indexOf("cancel") != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    endTime = System.currentTimeMillis();
                    builder.setMessage(new StringBuffer()
                            .append(context.getString(R.string.common_cost_time))
                            .append(FileSizeFormatter.format(endTime - startTime))
                            .append("\n")
                            .toString());
                    builder.setCancelable(true);
                    builder.setPositiveButton(context.getString(R.string.common_comfirm), null);
                    if (hasResult != null) {
                        if (hasResult) {
                            builder.setTitle(context.getString(R.string.common_data_backup_success));
                        } else {
                            builder.setTitle(context.getString(R.string.common_no_data_backup));
                        }
                    } else {
                        builder.setTitle(context.getString(R.string.common_no_data_backup));
                    }

                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复选中客户的数据
     */
    private static class RecoveryCustomerDataTask extends AsyncTask<Void, Void, int[]> {

        private Set<Customer> customers;
        private RecoveryListener recoveryListener;
        private Context context;
        private WatingDialog waitingDialog;

        public RecoveryCustomerDataTask(Context context, Set<Customer> customers,
                                        RecoveryListener recoveryListener) {
            this.context = context;
            this.recoveryListener = recoveryListener;
            this.customers = customers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDialog = new WatingDialog(context);
            waitingDialog.show();
        }

        @Override
        protected int[] doInBackground(Void... params) {
            // hasResult records whether any customer had a usable cid; when none did, null is
            // returned and onPostExecute shows the no-backup dialog instead of counts.
            boolean hasResult = false;
            int[] total = new int[2];
            for (Customer customer : customers) {
                if (customer.getCid() != null && !"0".equals(customer.getCid())) {
                    hasResult = true;
                    try {
                        // Unzips cid.zip from the customer's folder into that same folder; an
                        // unzip failure is printed and PhotoDao.restore still runs on whatever the
                        // folder holds.
                        String rootPath = StoragePaths.getCustomerDir(customer.getCid(),
                                customer.isTemp());
                        String zipFilePath = rootPath + File.separator
                                + customer.getCid() + ".zip";
                        ZipUtils.unzip(zipFilePath, rootPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // restore returns a pair whose first entry feeds the room message and whose
                    // second feeds the photo message; totals add up across customers, for example
                    // {3,10} and {1,4} give {4,14}.
                    int[] result = PhotoDao.restore(customer.getCid(),
                            customer.isTemp());
                    total[0] = total[0] + result[0];
                    total[1] = total[1] + result[1];
                }
            }
            if (hasResult) {
                return total;
            }

            return null;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            try {
                waitingDialog.dismiss();
                waitingDialog = null;
                // The listener fires before any result dialog, for both the counted result and the
                // null one.
                if (recoveryListener != null) {
                    recoveryListener.onRecoveryFinished();
                }
                if (result != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(context
                            .getString(R.string.common_data_recovery_finish));
                    builder.setMessage(new StringBuffer()
                            .append(context
                                    .getString(
                                            R.string.common_recovery_room_message,
                                            result[0]))
                            .append("\n")
                            .append(context
                                    .getString(
                                            R.string.common_recovery_photo_message,
                                            result[1])).toString());
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            context.getString(R.string.common_comfirm), null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(context
                            .getString(R.string.common_no_data_backup));
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            context.getString(R.string.common_comfirm), null);
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 合并临时客户操作
     */
    public static class MergeCustomerTask extends AsyncTask<Void, Void, String> {

        private Customer sourceCustomer;
        private Customer targetCustomer;
        private Context context;
        private WatingDialog waitingDialog;

        public MergeCustomerTask(Context context, Customer sourceCustomer,
                                 Customer targetCustomer) {
            this.context = context;
            this.sourceCustomer = sourceCustomer;
            this.targetCustomer = targetCustomer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDialog = new WatingDialog(context);
            waitingDialog.show();
            StatService.onEvent(context, "mergeCustomer", "", 1);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Passes createRoom false, so the merge moves the data and checks for the temporary
            // record but does not save it as a formal customer.
            return doMerge(context, sourceCustomer, targetCustomer, false);
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            super.onPostExecute(errorMsg);
            // Whatever doMerge returned, the finish broadcast carrying sourceCustomer is sent and
            // RoomListActivity is opened for targetCustomer with isMerge true; only the toast text
            // and its length differ between success and failure.
            waitingDialog.dismiss();
            if (errorMsg == null) {
                Toast.makeText(context, context.getString(R.string.common_merge_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent(BROADCAST_MERGE_FINISHED);
            intent.putExtra("mergeCustomer", sourceCustomer);
            BusinessUtils.sendBroadcast(context, intent);
            Intent intent2 = new Intent(context, RoomListActivity.class);
            intent2.putExtra("customer", targetCustomer);
            intent2.putExtra("isMerge", true);
            context.startActivity(intent2);
        }
    }
}
