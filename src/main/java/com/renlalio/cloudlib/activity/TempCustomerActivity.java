/*
 * Collects a temporary customer in a form (name, gender, phone, property text and a visit time
 * chosen in a date-time dialog), checks the input, and saves the customer in the temp.json list
 * under the temp root. If the user asks, the customer is also added to the phone's contacts. When
 * the launching intent's customerId matches a stored customer, the form is filled from it and the
 * commit replaces that entry instead of adding one. The static helpers read the whole list, change
 * it in memory and write it back whole. Contact insertion runs on an AsyncTask that reports back
 * through mHandler with one of the INSER_ codes.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TempCustomerActivity extends BaseActivity {

    public String TAG = TempCustomerActivity.class.getSimpleName();

    /**
     * Name of the JSON file under FileUtil.getTempRootPath() that holds every temporary customer;
     * the static helpers read and write it.
     */
    public static final String FILENAME = "temp.json";
    /**
     * Message codes that ContactAddAsyncTask sends to mHandler from its background thread; each
     * one picks the toast shown.
     */
    public static final int INSER_SUCCESS = 2;// 添加成功
    public static final int INSER_EXIST = 3;// 号码已经存在
    public static final int INSER_ERROR = 4;// 除以上情况外出现异常，通讯录添加失败

    /**
     * Working copy of the stored list, built during a commit and then written back by
     * saveTempCustomer.
     */
    List<Customer> list = null;

    private EditText et_name;
    private EditText et_mobile;
    private EditText et_loupan;
    private EditText et_lcsj;
    private Button btn_commit;
    /**
     * Gender text given to the Customer. It starts at the TempCustomerActivity_0 string, the radio
     * listener sets it to _1 or _2, and an edited customer sets it to its own value.
     */
    private String gender;

    /**
     * When checked, a commit also adds the customer to the phone's contacts and marks it saveCon
     * with the _6 status. Otherwise the customer gets the _7 status.
     */
    private CheckBox addContactTip;

    /** The temporary customer named by the "customerId" extra (program A's edit), else null. */
    private Customer editing;

    /**
     * Created on the UI thread as a field, so messages posted from doInBackground run here on that
     * thread, where toasts may be shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what) {
                case INSER_EXIST: {
                    Toast.makeText(
                            TempCustomerActivity.this,
                            TempCustomerActivity.this
                                    .getString(R.string.TempCustomerActivity_4),
                            3000).show();
                    break;
                }
                case INSER_ERROR: {
                    Toast.makeText(
                            TempCustomerActivity.this,
                            TempCustomerActivity.this
                                    .getString(R.string.TempCustomerActivity_5),
                            3000).show();
                    break;
                }
                case INSER_SUCCESS: {
                    Toast.makeText(
                            TempCustomerActivity.this,
                            TempCustomerActivity.this
                                    .getString(R.string.TempCustomerActivity_3),
                            3000).show();
                    break;
                }
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_temp_customer);

        // Default gender for a new customer when the user never touches the radio group.
        gender = getString(R.string.TempCustomerActivity_0);

        // initViews must run first: it assigns the views that initListener and showEditedCustomer
        // use, and it sets the time field to now.
        initViews();
        initListener();
        // Runs after initViews so a stored customer's values overwrite the defaults. A missing
        // extra gives null, which matches no cid, so editing stays null and the form stays blank.
        showEditedCustomer(getIntent().getStringExtra("customerId"));
    }

    /**
     * Program A edits a temporary customer here: its values fill the form, and the commit replaces
     * it in the list instead of adding a new one.
     */
    private void showEditedCustomer(String cid)
    {
        // Searches the stored list by cid. When a match is found, editing points at that stored
        // object, which the commit later reads for the id, address, GPS, access time and read flag
        // it keeps.
        for (Customer c : getTempCustomers()) {
            if (c.getCid().equals(cid)) {
                editing = c;
                et_name.setText(c.getCname());
                et_mobile.setText(c.getCtel());
                et_loupan.setText(c.getLoupan());
                et_lcsj.setText(c.getCtime());
                // The radio check below can fire the change listener, which then replaces this
                // value with the _1 or _2 string.
                gender = c.getCsex();
                ((RadioGroup) findViewById(R.id.gender_group)).check(
                        getString(R.string.TempCustomerActivity_2).equals(gender) ? R.id.radioFemale : R.id.radioMale);
            }
        }
    }

    private void initViews()
    {
        et_name = (EditText) findViewById(R.id.temp_name);
        et_mobile = (EditText) findViewById(R.id.temp_mobile);
        et_loupan = (EditText) findViewById(R.id.temp_loupan);
        et_lcsj = (EditText) findViewById(R.id.temp_lcsj);
        addContactTip = (CheckBox) findViewById(R.id.add_contact_tip);

        // The time field opens the picker dialog when tapped. commitCheck also opens it through
        // performClick when the field is empty.
        et_lcsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dateTimePickerDialog();
            }
        });
        // Fills the field with the current time from the time Calendar. Because of this the time
        // check normally passes unless the text is cleared.
        et_lcsj.setText(getDateString());

        RadioGroup group = (RadioGroup) findViewById(R.id.gender_group);
        // Only the two radio ids change gender; any other id leaves the current value.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.radioMale) {
                    gender = getString(R.string.TempCustomerActivity_1);
                } else if (checkedId == R.id.radioFemale) {
                    gender = getString(R.string.TempCustomerActivity_2);
                }
            }
        });

        btn_commit = (Button) findViewById(R.id.temp_btn_commit);
    }

    private void initListener()
    {
        btn_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Nothing is built or saved until all the form checks pass.
                if (commitCheck()) {
                    String name = et_name.getText().toString();
                    String mobile = et_mobile.getText().toString();
                    String addr = et_loupan.getText().toString();
                    String lcst = et_lcsj.getText().toString();

                    boolean isAddToLocalContact = YFConfig.instance()
                            .getBoolean("AUTOCONTACTS", false);

                    // A new Customer is made in both branches, with a fresh id from
                    // Util.getPhotoName(). An edit swaps that id for the stored one further down.
                    Customer c;
                    // The two branches differ only in the saveCon flag and status string, and in
                    // the contact-insert task that only this branch starts.
                    if (addContactTip.isChecked()) {
                        c = new Customer(Util.getPhotoName());
                        c.setCname(name.trim());
                        c.setCsex(gender);
                        c.setCtel(mobile);
                        c.setLoupan(addr);
                        c.setCtime(lcst);
                        c.setSaveCon(true);
                        c.setTemp(true);
                        c.setCstatus(TempCustomerActivity.this
                                .getString(R.string.TempCustomerActivity_6));
                        list = new ArrayList<Customer>();
                        list = getTempCustomers();
                        list.add(c);

                        // 添加到系统通讯录的数据量统计
                        StatService.onEvent(TempCustomerActivity.this,
                                "3_addphonebook", mobile, 1);

                        // The task runs apart from the save below. Its result only shows a toast
                        // and does not change what is stored.
                        ContactAddAsyncTask addTask = new ContactAddAsyncTask(
                                TempCustomerActivity.this, c, mHandler);
                        addTask.execute();
                    }
                    else {
                        // Same customer as in the other branch, but not saved to contacts.
                        c = new Customer(Util.getPhotoName());
                        c.setCname(name.trim());
                        c.setCsex(gender);
                        c.setCtel(mobile);
                        c.setLoupan(addr);
                        c.setCtime(lcst);
                        c.setSaveCon(false);
                        c.setTemp(true);
                        c.setCstatus(TempCustomerActivity.this
                                .getString(R.string.TempCustomerActivity_7));
                        list = new ArrayList<Customer>();
                        list = getTempCustomers();
                        list.add(c);
                    }

                    // For an edit, c was just appended to the list. It is removed again, takes the
                    // stored entry's cid and other kept fields, and then overwrites the slot whose
                    // cid matches. The list length stays as it was.
                    if (editing != null) {
                        // the edited customer keeps its id and place in the list
                        list.remove(c);
                        c.setCid(editing.getCid());
                        c.setCaddr(editing.getCaddr());
                        c.setGps(editing.getGps());
                        c.setLastAccessTime(editing.getLastAccessTime());
                        c.read = editing.read;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getCid().equals(c.getCid())) {
                                list.set(i, c);
                            }
                        }
                    }

                    // The customer goes to RoomController first, then the whole list, with this
                    // one added or replaced, rewrites temp.json.
                    RoomController.createCustomerXML(c, true);
                    saveTempCustomer(list);

                    String username = YFConfig.instance().get("userName", "");
                    StatService.onEvent(TempCustomerActivity.this,
                            "tempCustomer", username, 1);

                    // Returns the saved customer to the caller under "customer" with RESULT_OK
                    // before closing.
                    Intent intent = new Intent();
                    intent.putExtra("customer", c);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        });
    }

    /**
     * Checks the fields in order: name, time, phone, property. It stops at the first failure,
     * shows that field's message and returns false. Example: a phone of "123456" is 6 characters,
     * so it fails the length rule; "1234567" passes.
     */
    private boolean commitCheck()
    {
        String name = et_name.getText().toString();
        // A name of only spaces counts as empty because it is trimmed first.
        if (name == null || "".equals(name.trim())) {
            t(getString(R.string.TempCustomerActivity_8));
            et_name.requestFocus();
            return false;
        }

        String lcst = et_lcsj.getText().toString();
        if (TextUtils.isEmpty(lcst)) {
            t(getString(R.string.TempCustomerActivity_9));
            // Opens the date-time dialog through the field's click listener so the user can pick a
            // value at once.
            et_lcsj.performClick();
            return false;
        }

        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            t(getString(R.string.TempCustomerActivity_10));
            return false;
        }
        else {
            if (mobile.length() < 7) {
                t(getString(R.string.TempCustomerActivity_11));
                return false;
            }
        }

        String loupan = et_loupan.getText().toString();
        if (TextUtils.isEmpty(loupan)) {
            t(getString(R.string.TempCustomerActivity_12));
            return false;
        }

        return true;
    }

    /**
     * Returns the stored list, or an empty list when the file is empty or missing, or when reading
     * or parsing throws. The exception is only printed. Each call parses a new list, so changes
     * are kept only after saveTempCustomer.
     */
    public static List<Customer> getTempCustomers()
    {
        List<Customer> cs = new ArrayList<Customer>();
        try {
            String tempStr = FileUtil.getFromLocal(FileUtil.getTempRootPath(),
                    FILENAME);
            if (tempStr == null || "".equals(tempStr)) {
                return cs;
            }
            cs = JSONArray.parseArray(tempStr, Customer.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Same parsing as getTempCustomers, but reads any file path the caller gives.
     */
    public static List<Customer> getCustomersFromLocalFile(String localFilePath)
    {
        List<Customer> cs = new ArrayList<Customer>();
        try {
            String tempStr = FileUtil.getFromLocal(localFilePath);
            if (tempStr == null || "".equals(tempStr)) {
                return cs;
            }
            cs = JSONArray.parseArray(tempStr, Customer.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Writes the string form of the list stored under "data" as temp.json, which getTempCustomers
     * reads back with JSONArray.parseArray.
     */
    public static void saveTempCustomer(List<Customer> cs)
    {
        JSONObject jo = new JSONObject();
        jo.put("data", cs);
        FileUtil.save2Local(jo.get("data").toString(), FileUtil.getTempRootPath(), FILENAME ,false);
    }

    /**
     * Time in the picker and the time field. It starts at creation time, the picker listeners and
     * OK button change it, and getDateString formats it.
     */
    Calendar time = Calendar.getInstance(Locale.CHINA);
    /**
     * Minute precision with a 24-hour clock. For example, hour 9 and minute 5 give "09:05" after
     * the date part.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Adds one customer to the phone's contacts unless its number is already there, and reports
     * SUCCESS, ERROR or EXIST to the handler it was given.
     */
    public class ContactAddAsyncTask extends AsyncTask<String, String, String> {
        private ArrayList<String> mContactsNumber = new ArrayList<String>();
        private Customer c = null;
        private Context context = null;
        private Handler mHandler = null;

        public ContactAddAsyncTask(Context context, Customer c, Handler handler)
        {
            this.c = c;
            this.context = context;
            this.mHandler = handler;
        }

        @Override
        protected void onPreExecute()
        {
            // Loads the existing contact numbers on the UI thread before the background step.
            // doInBackground compares against this list.
            mContactsNumber = ContactUtil.getInstance(TempCustomerActivity.this)
                    .getPhoneContacts();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String name = c.getCname();
            String phoneNum = c.getCtel();
            String address = c.getLoupan();
            String sex = c.getCsex();

            // This is an exact string match, so the same number written in another format counts
            // as new.
            if (!mContactsNumber.contains(phoneNum)) {
                if (ContactUtil.getInstance(context).insert(name, phoneNum,
                        address, sex, null, null)) {
                    mHandler.sendEmptyMessage(INSER_SUCCESS);
                }
                else {
                    mHandler.sendEmptyMessage(INSER_ERROR);
                }
            }
            else {
                mHandler.sendEmptyMessage(INSER_EXIST);
            }

            // The result is empty and unused, because the outcome goes through the handler.
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }

    }

    private AlertDialog dialog;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * Builds and shows a date and 24-hour time picker set to the time Calendar. It also returns
     * the dialog.
     */
    public AlertDialog dateTimePickerDialog()
    {
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_datetimerpicker, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datePicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);

        timePicker.setIs24HourView(true);
        // Both listeners write each change into time at once. Cancel leaves the label unchanged,
        // but time keeps those changes, so the next dialog opens at them.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay,
                    int minute)
            {
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
            }
        });

        // DatePicker months count from zero, like Calendar.MONTH, so values copy across with no
        // offset.
        datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
                time.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth)
                    {
                        time.set(Calendar.YEAR, year);
                        time.set(Calendar.MONTH, monthOfYear);
                        time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                });
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));

        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.TempCustomerActivity_13))
                .setView(dateTimeLayout)
                .setPositiveButton(getString(R.string.TempCustomerActivity_14),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                // Focus is cleared before reading, so a value still being typed in
                                // a picker field takes effect. The time is then taken from both
                                // pickers and the label is updated.
                                datePicker.clearFocus();
                                timePicker.clearFocus();
                                time.set(Calendar.YEAR, datePicker.getYear());
                                time.set(Calendar.MONTH, datePicker.getMonth());
                                time.set(Calendar.DAY_OF_MONTH,
                                        datePicker.getDayOfMonth());
                                time.set(Calendar.HOUR_OF_DAY,
                                        timePicker.getCurrentHour());
                                time.set(Calendar.MINUTE,
                                        timePicker.getCurrentMinute());

                                updateLabel();
                            }

                        })
                .setNegativeButton(getString(R.string.TempCustomerActivity_15),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {

                            }
                        }).show();

        return dialog;
    }

    /**
     * The null check lets this run even when the time field is not bound.
     */
    public void updateLabel()
    {
        if (null != et_lcsj) {
            et_lcsj.setText(getDateString());
        }
    }

    public String getDateString()
    {
        return format.format(time.getTime());
    }

}
