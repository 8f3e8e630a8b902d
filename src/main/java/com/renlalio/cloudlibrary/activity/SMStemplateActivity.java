/*
 * Builds SMS texts for one customer from string-resource templates and hands them to the device's
 * messaging app. initData takes the customer from saved state or from the "customer" intent extra.
 * handleIntent then derives the name, sex, appointment day and hour, the user's name and a brand
 * label. Each button in initListeners fills one template with some of these fields, and
 * firstSegment sends the result to the customer's phone number through DeviceInfo.sendSms.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 短信编辑页面
 */
public class SMStemplateActivity extends BaseActivity{

    /**
     * Must be non-null before handleIntent, which reads its fields without a check.
     */
    private Customer customer;

    private String customerName;
    private String customerSex;
    private Date customerDate;
    private String userName;
    private String brandLabel;
    private int day;
    private int hour;

    /**
     * Not reassigned in this class, so the late-measurement template always receives "XXX" for
     * both times.
     */
    private String lateTimeFrom = "XXX";
    private String lateTimeTo = "XXX";

    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_sms_template);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
        } else {
            customer = (Customer) getIntent().getSerializableExtra("customer");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("customer", customer);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        customerName = customer.getCname();
        // A missing sex becomes an empty string, so the templates show nothing there rather than
        // the word null.
        customerSex = customer.getCsex() == null ? "" : customer.getCsex();
        try {
            // If the time cannot be parsed, day and hour stay 0 and the templates show those
            // zeros. A temporary customer's time has no seconds; the pattern reads both forms.
            customerDate = TimeUtil.parseDate(customer.getCtime(), "yyyy-MM-dd HH:mm");
            // Date.getDate gives the day of month and getHours the hour of day, so a ctime on the
            // ninth at 14:30 yields day 9 and hour 14.
            day = customerDate.getDate();
            hour = customerDate.getHours();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        userName = PreferenceManager.getInstance().getString("usernm", "XX");
        String bransSp = PreferenceManager.getInstance().getString("userBrand", "");
        // The brand preference is matched without regard to case, so "sp" and "SP" both give the
        // first label; any other value, including an empty one, gives an empty label.
        if (bransSp.equalsIgnoreCase("SP")) {
            brandLabel = getString(R.string.common_spzp);
        } else if(bransSp.equalsIgnoreCase("WY")){
            brandLabel = getString(R.string.common_wydz);
        } else{
        	brandLabel = "";
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // 量尺前通知
        ((Button) findViewById(R.id.btn_before_ruler)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the stored sex to a display word on every tap, leaving customerSex as it
                // is; other templates use the value as it stands.
                String title;
                if ("男".equals(customerSex)) {
                    title = getString(R.string.common_man);
                } else if ("女".equals(customerSex)) {
                    title = getString(R.string.common_woman);
                } else {
                    title = "";
                }
                // The template receives name, title, user name, day, hour and brand label in that
                // order, so its format arguments must follow this order.
                firstSegment(getString(R.string.before_ruler, customerName, title, userName, day, hour
                        , brandLabel));
            }
        });

        // 量尺时间确认后,客户想取消量尺
        ((Button) findViewById(R.id.btn_before_ruler_cancel_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstSegment(getString(R.string.before_ruler_cancel_1));
            }
        });

        // 量尺时间确认后,客户暂未确定量尺时间的
        ((Button) findViewById(R.id.btn_before_ruler_delay_notconfirm_2)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                firstSegment(getString(R.string.before_ruler_delay_notconfirm_2));
            }
        });

        // 量尺时间确认后,客户时间与自己时间均不合适,自行协商一个时间
        ((Button) findViewById(R.id.btn_before_ruler_delay_timenotfit_3)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                firstSegment(getString(R.string.before_ruler_delay_timenotfit_3));
            }
        });

        // 量尺时间确认后,时间合适想延后
        ((Button) findViewById(R.id.btn_before_ruler_delay_timefit_4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the day of month is passed, taken from the customer's time in handleIntent.
                firstSegment(getString(R.string.before_ruler_delay_timefit_4, day));
            }
        });

        // 晚点量尺
        ((Button) findViewById(R.id.btn_ruler_late)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstSegment(getString(R.string.ruler_late, customerName, customerSex, lateTimeFrom, lateTimeTo));
            }
        });

        // 量尺后
        ((Button) findViewById(R.id.btn_after_ruler)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Day of month four days from today, rolling over into the next month when needed.
                Calendar returnCal = Calendar.getInstance();
                returnCal.add(Calendar.DAY_OF_MONTH, 4);
                // For example, on the 29th of a 30-day month adding 4 days gives 3, and the same
                // number fills both day slots of the template.
                String returnDay = String.valueOf(returnCal.get(Calendar.DAY_OF_MONTH));
                firstSegment(getString(R.string.after_ruler, customerName, customerSex, returnDay, returnDay
                        , userName, brandLabel));
            }
        });

        // 客户来店前
        ((Button) findViewById(R.id.btn_before_shop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstSegment(getString(R.string.before_shop, customerName, customerSex));
            }
        });

    }

    /**
     * Sends message to the customer's stored phone number; when DeviceInfo.sendSms throws
     * ActivityNotFoundException, meaning no activity could be started for it, the screen shows a
     * toast instead of crashing.
     */
    private void firstSegment(String message){
        try {
            DeviceInfo.sendSms(this, customer.getCtel(), message);
        } catch (ActivityNotFoundException e){
            e.printStackTrace();
            showToast(R.string.SMStemplateActivity_cannot_start_message_page);
        }
    }
    
}
