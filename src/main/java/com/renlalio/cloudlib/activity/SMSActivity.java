/*
 * Offers SMS templates for the customers passed in the customer_data extra. onCreate gathers every
 * customer's number and, for a lone customer, the name, gender and appointment day and hour. It
 * also reads the user's name and brand from YFConfig. Each template button fills one string
 * resource with these values through String.format. It then hands the text, with all numbers
 * joined, to the phone's messaging app. silentSend can instead send the text directly through
 * SmsManager, split into parts.
 */
package com.renlalio.cloudlib.activity;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.common.YFConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SMSActivity extends com.renlalio.cloudlib.activity.BaseActivity implements View.OnClickListener {

    private static final String TAG = "SMSActivity--";
    /**
     * Taken from the customer_data extra; its size fixes the length of phones.
     */
    List<Customer> cumData;

    // 静默发送时指示操作的常量
    private static final String ACTION_SENT_SMS = "ACTION_SENT_SMS";
    // 发送状态广播的意图
    PendingIntent sentPI;
    // 送达状态广播的意图
    PendingIntent deliverPI;

    private String NAME = "XX";
    private String GENDER = "XX";
    private String BRAND = "XX";
    private String MYNAME = "XX";
    private String MOBILE = "10086";
    private String REASON = "XXX";
    private String DELAY = "XXX";
    /**
     * Day of month and hour of the lone customer's ctime. They stay 0 with several customers or
     * when ctime fails to parse.
     */
    private int DAY ;// 时间相关
    private int HOUR;
    private Date lcdate;

    // 要发送的电话号码
    String[] phones;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        initView();

        Intent data = getIntent();
        Bundle bundle = data.getExtras();
        cumData = (List) bundle.get("customer_data");
        // One entry per customer in list order, copied whether or not the number is set.
        phones = new String[cumData.size()];
        String name = null;
        String tel = null;
        String sex = null;
        for (int i = 0; i < cumData.size(); i++) {
            String s = cumData.get(i).getCtel();
            phones[i] = s;
            // Name, sex and time are read only for a single customer. With several customers, NAME
            // is empty, so the templates greet no one by name.
            if (cumData.size() == 1) {
                name = cumData.get(i).getCname();
                sex = cumData.get(i).getCsex();
                //时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
                try {
                    // ctime must match yyyy-MM-dd HH:mm:ss. For example, a time of 14:30 on the
                    // 5th gives DAY 5 and HOUR 14.
                    lcdate = sdf.parse(cumData.get(i).getCtime());
                    DAY = lcdate.getDate();
                    HOUR = lcdate.getHours();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        MOBILE = tel;
        NAME = name == null ? "" : name;
        if (sex == null)
            sex = "";
        GENDER = sex;

        MYNAME = YFConfig.instance().getString("usernm", "XX");

        String ubrand = YFConfig.instance().getString("userBrand", "");
        // Matching is exact and case-sensitive. "SP" gives SMSActivity_1, "WY" gives
        // SMSActivity_2, and anything else, including the empty default, gives an empty brand.
        BRAND = "SP".compareTo(ubrand) == 0 ? getString(R.string.SMSActivity_1) : "WY".compareTo(ubrand) == 0 ? getString(R.string.SMSActivity_2) : "";

        System.out.println("要发送的号码是：" + MOBILE);
        System.out.println("要发送的客户是：" + NAME);

    }

    private void initView() {
        TextView btn_back = (TextView) findViewById(R.id.titleLeft);
        Button btn_before_ruler = (Button) findViewById(R.id.btn_before_ruler);
        Button btn_before_ruler_cancel_1 = (Button) findViewById(R.id.btn_before_ruler_cancel_1);
        Button btn_before_ruler_delay_notconfirm_2 = (Button) findViewById(R.id.btn_before_ruler_delay_notconfirm_2);
        Button btn_before_ruler_delay_timenotfit_3 = (Button) findViewById(R.id.btn_before_ruler_delay_timenotfit_3);
        Button btn_before_ruler_delay_timefit_4 = (Button) findViewById(R.id.btn_before_ruler_delay_timefit_4);
        Button btn_ruler_late = (Button) findViewById(R.id.btn_ruler_late);
        Button btn_after_ruler = (Button) findViewById(R.id.btn_after_ruler);
        Button btn_before_shop = (Button) findViewById(R.id.btn_before_shop);

        btn_back.setOnClickListener(this);
        btn_before_ruler.setOnClickListener(this);
        btn_before_ruler_cancel_1.setOnClickListener(this);
        btn_before_ruler_delay_notconfirm_2.setOnClickListener(this);
        btn_before_ruler_delay_timenotfit_3.setOnClickListener(this);
        btn_before_ruler_delay_timefit_4.setOnClickListener(this);
        btn_ruler_late.setOnClickListener(this);
        btn_after_ruler.setOnClickListener(this);
        btn_before_shop.setOnClickListener(this);
    }

    // 从配置文件中读取短信模板
    private String getSMSTemplate(int id) {
        return getResources().getString(id);
    }

    // 使用短信应用来发送短信
    private void sysSend(String targetNumber, String content) {
        // targetNumber may hold several numbers joined by ";". The smsto URI and the sms_body
        // extra open the messaging app with the text prefilled. The catch keeps a device without
        // such an app from crashing.
        Uri smsToUri = Uri.parse("smsto:" + targetNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            t(getString(R.string.SendAllUserSMSActivity_7));
        }
    }

    // 使用代码来静默发送短信
    public void silentSend(String mobile, String content) {
        // 1.获取短信管理对象
        SmsManager smsManager = SmsManager.getDefault();
        // 2.发送短信,参数1 destinationAddress：目标号码
        // 参数2：scAddress：短信中心地址，传递null代表这个手机当前使用的短信中心
        // 参数3：text：短信的内容
        // 参数4：sentIntent：发送状态广播 Intent
        // 参数5：deliveryIntent：送达状态广播 Intent
        List<String> divideContents = smsManager.divideMessage(content);

        for (String text : divideContents) {
            smsManager.sendTextMessage(mobile, null, text, sentPI, deliverPI);
        }
    }

    @Override
    public void onClick(View v) {
        String smstemp = null;
        int id = v.getId();
        if (id == R.id.btn_before_ruler) { // 测量前短信
            smstemp = getSMSTemplate(R.string.before_ruler);
            // The title is worked out from GENDER each time; GENDER itself is kept for the other
            // templates.
            String title;
            if(getString(R.string.SMSActivity_3).equals(GENDER)){
                title = getString(R.string.SMSActivity_4);
            }else if(getString(R.string.SMSActivity_5).equals(GENDER)){
                title = getString(R.string.SMSActivity_6);
            }else {
                title = "";
            }
            // Arguments in order: name, title, user name, day, hour, brand. DAY and HOUR are
            // passed as ints.
            smstemp = String.format(smstemp, NAME, title, MYNAME, DAY, HOUR, BRAND);
        } else if (id == R.id.btn_before_ruler_cancel_1) { // 测量前取消短信
            smstemp = getSMSTemplate(R.string.before_ruler_cancel_1);
        } else if (id == R.id.btn_before_ruler_delay_notconfirm_2) { // 测量前短信、未确认因时间问题调取预约时间
            smstemp = getSMSTemplate(R.string.before_ruler_delay_notconfirm_2);
        } else if (id == R.id.btn_before_ruler_delay_timenotfit_3) { // 测量前短信，已确定因用户时间问题暂时调取预约
            smstemp = getSMSTemplate(R.string.before_ruler_delay_timenotfit_3);
        } else if (id == R.id.btn_before_ruler_delay_timefit_4) { // 测量前短信，已确定因用户时间问题暂时调取预约
            smstemp = getSMSTemplate(R.string.before_ruler_delay_timefit_4);
            smstemp = String.format(smstemp, DAY);
        } else if (id == R.id.btn_ruler_late) { // 测量迟到短信
            smstemp = getSMSTemplate(R.string.ruler_late);
            smstemp = String.format(smstemp, NAME, GENDER, REASON, DELAY);
        } else if (id == R.id.btn_after_ruler) { // 测量后短信
            // Day of month four days from today, rolling over into the next month when needed.
            Calendar returnCal = Calendar.getInstance();
            returnCal.add(Calendar.DAY_OF_MONTH, 4);
            String date = String.valueOf(returnCal.get(Calendar.DAY_OF_MONTH));
            smstemp = getSMSTemplate(R.string.after_ruler);
            // The same four-days-ahead day is passed twice, filling two slots in the template.
            smstemp = String.format(smstemp, NAME, GENDER,date,date, MYNAME, BRAND);
        } else if (id == R.id.btn_before_shop) {
            smstemp = getSMSTemplate(R.string.before_shop);
            smstemp = String.format(smstemp, NAME, GENDER);
        } else if (id == R.id.titleLeft) { // 取消，不保存修改
            // Back leaves without sending anything.
            finish();
            return;
        }
        
        String p = "";
        // For example, numbers A, B and C become "A;B;C", with no trailing separator.
        for(int i = 0; i <phones.length; i++){
            p += phones[i];
            // 号码之间用分号分隔
            if (i < phones.length - 1) {
                p += ";";
            }
        }
        // Every template button ends here, so the text opens in the messaging app for the user to
        // send.
        sysSend(p, smstemp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
