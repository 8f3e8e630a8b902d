/*
 * Builds one SMS to every customer in the categories the user ticks and hands it to the system
 * messaging app. onCreate takes the customer lists from TempCustomerActivity and from static
 * fields of the fragment classes (the produce list only when Global.isYF is false), and initView
 * shows one checkbox row per category. QunfaTypeAdapter records the ticks in a shared boolean
 * array, and onClick reads it to join the phone numbers. The intent extra "curTab" picks which row
 * starts ticked.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.fragment.FragmentDesign;
import com.renlalio.cloudlib.activity.fragment.FragmentProduce;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlibrary.entity.Customer;

import java.util.List;

public class SendAllUserSMSActivity extends Activity implements View.OnClickListener{
    private TextView tvTitle,tvCompelet;
    private ListView currentCosmListview;
    private BaseAdapter adapter;
    private List<Customer> scaleCustomerList,designCustomerList,produceCustomerList,tempCustomerList;
    private int curTab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_all_msm_layout);
        
        // curTab is the row index to pre-tick; the default -1 matches no row, so nothing starts
        // selected.
        curTab = getIntent().getIntExtra("curTab", -1);
        tempCustomerList = TempCustomerActivity.getTempCustomers();
        scaleCustomerList = FragmentScale.fc.getScaleCustomers();
        designCustomerList = FragmentDesign.fd.getDesignCustomers();
        if(!Global.isYF){
            produceCustomerList = FragmentProduce.fp.getProducesCustomers();
        }
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.send_all_sms_titleLeft);
        tvCompelet = (TextView) findViewById(R.id.send_all_sms_titleRight);
        currentCosmListview = (ListView) findViewById(R.id.send_all_sms_lview);

        tvTitle.setOnClickListener(this);
        tvCompelet.setOnClickListener(this);
        // Row order must match the selectedState indexes used in onClick: 0 temp, 1 scale, 2
        // design, 3 produce (only in the four-row layout).
        if(Global.isYF){
            adapter = new QunfaTypeAdapter(new String[] {getString(R.string.SendAllUserSMSActivity_0),getString(R.string.SendAllUserSMSActivity_1),getString(R.string.SendAllUserSMSActivity_2)});
        }else{
            adapter = new QunfaTypeAdapter(new String[] {getString(R.string.SendAllUserSMSActivity_3),getString(R.string.SendAllUserSMSActivity_4),getString(R.string.SendAllUserSMSActivity_5),getString(R.string.SendAllUserSMSActivity_6)});
        }
        currentCosmListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.send_all_sms_titleLeft){
            finish();
        }else if(v.getId() == R.id.send_all_sms_titleRight){
            // Each selected, non-null list adds its numbers followed by ";", e.g. two customers
            // 123 and 456 give "123;456;". Numbers appearing in several lists are added once per
            // list.
            boolean[] selectedState = ((QunfaTypeAdapter)adapter).getselectedState();
            String targetNumber = "";
            if(selectedState[0] && tempCustomerList != null){
                for(int j=0;j < tempCustomerList.size();j++){
                    targetNumber += tempCustomerList.get(j).getCtel() + ";";
                }
            }
            if(selectedState[1] && scaleCustomerList != null){
                for(int j=0;j < scaleCustomerList.size();j++){
                    targetNumber += scaleCustomerList.get(j).getCtel() + ";";
                }
            }
            if(selectedState[2] && designCustomerList != null){
                for(int j=0;j < designCustomerList.size();j++){
                    targetNumber += designCustomerList.get(j).getCtel() + ";";
                }
            }
            if(selectedState[3] && produceCustomerList != null){
                for(int j=0;j < produceCustomerList.size();j++){
                    targetNumber += produceCustomerList.get(j).getCtel() + ";";
                }
            }
            // Called even when nothing was selected, which opens the composer with an empty
            // recipient.
            sysSend(targetNumber);
            finish();
        }
    }


    private void sysSend(String targetNumber)
    {
        // The smsto: scheme with ACTION_SENDTO opens a messaging app with the recipients filled in
        // but nothing sent.
        Uri uri = Uri.parse("smsto:"+targetNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            startActivity(it);
        }catch(ActivityNotFoundException e){
            Toast.makeText(this, getString(R.string.SendAllUserSMSActivity_7), Toast.LENGTH_LONG).show();
        }
    }

    private class QunfaTypeAdapter extends ArrayAdapter<String> {
        /**
         * Sized for the largest category set; index i holds the tick state of row i.
         */
        private boolean[] selectedState = new boolean[4];
        public QunfaTypeAdapter( String[] strArr) {
            super(SendAllUserSMSActivity.this, 0,strArr);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.send_sms_adapter_layout, null);
                holder = new ViewHolder();
                holder.tvSendName = (TextView) convertView.findViewById(R.id.tv_sendall_name);
                holder.cbSendTip = (CheckBox) convertView.findViewById(R.id.cb_sendall_sms_tip);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvSendName.setText(getItem(position));
            // Re-applied on each bind so the pre-ticked row stays checked and recorded even before
            // the user touches it.
            if(curTab == position){
                holder.cbSendTip.setChecked(true);
                selectedState[position] = true;
            }
            // Every checkbox change writes straight into selectedState, which is what onClick
            // reads.
            holder.cbSendTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        selectedState[position] = true;
                    }else{
                        selectedState[position] = false;
                    }
                }
            });
            return convertView;
        }

        /**
         * Returns the live array, not a copy, so later checkbox changes show up in it.
         */
        public boolean[] getselectedState(){
            return selectedState;
        }
        class ViewHolder{
            TextView tvSendName;
            CheckBox cbSendTip;
        }
    }
}
