/*
 * Shows customers in the scale status inside the shared BaseFragment list. loadData keeps
 * customers whose status matches one resource string. If a setting allows it, it writes each kept
 * customer into the phone's contacts when the mobile number is not already present. Then it shows
 * the kept list or the empty-state text. onStart filters the locally stored customers against a
 * second resource and starts a photo refresh for them.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

public class FragmentScale extends BaseFragment implements TaskActivity.DataCallback {
    private List<Customer> scales;
    public static FragmentScale fc;

    /**
     * Sets the static fc and registers as TaskActivity's scale callback, so TaskActivity.instance
     * must exist before this fragment is created.
     */
    public FragmentScale() {
        fc = this;
        TaskActivity.instance.setScaleCallback(this);
    }

    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    
    public void loadData(List<Customer> customers) {
        scales = new ArrayList<Customer>();
        for (Customer c : customers) {
            if (getString(R.string.FragmentScale_0).equals(c.getCstatus())) {
                scales.add(c);
            }
        }

        // Optionally add customers missing from the phone's contacts
        boolean bInsert = YFConfig.instance().getBoolean("AUTOCONTACTS", false);
        if (bInsert) {
            // The phone's numbers are read once. Each customer's Ctel is matched against them with
            // exact string equality, so a number stored in another format counts as missing.
            ArrayList<String> phoneList = ContactUtil.getInstance(getActivity()).getPhoneContacts();
            for (int i = 0; i < scales.size(); i++) {
                Customer c = scales.get(i);
                String mobile = c.getCtel();
                if (!phoneList.contains(mobile)) {
                    String name = c.getCname();
                    String addr = "";
                    // The address falls back to Loupan when Caddr is null or empty; for example,
                    // Caddr "" with Loupan "A" inserts address "A".
                    if (c.getCaddr() != null && !"".equals(c.getCaddr())) {
                        addr = c.getCaddr();
                    } else {
                        addr = c.getLoupan();
                    }
                    String sex = c.getCsex();
                    // Note and company are left null for every inserted contact.
                    String note = null;
                    String company = null;
                    ContactUtil.getInstance(getActivity()).insert(name, mobile, addr, sex, note, company);
                }
            }
        }

        if (scales.size() > 0) {
            textView.setVisibility(View.GONE);
            doHanderData(scales);
        } else {
            // With no scale customers, the refresh is ended here and the empty-state text is
            // shown.
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        }
    }
    
    public void onResume() {
        super.onResume();
    }

    
    @Override
    public void onStart() {
        super.onStart();
        scales = getScaleCustomers();
        if(scales!=null && scales.size() > 0) {
            new RefreshPhotoTask(root_scrollview, scales).execute();
        }
    }
    
    

    public List<Customer> getScaleCustomers() {
        List<Customer> customers = TaskActivity.getLocalCustomers();
        List<Customer> scales = new ArrayList<Customer>();
        if (customers != null && customers.size() > 0) {
            for (Customer c : customers) {
                if (getString(R.string.FragmentScale_1).equals(c.getCstatus())) {
                    scales.add(c);
                }
            }
        }
        return scales;
    }

    @Override
    public void performClick(int cid) {
        View v = root_scrollview.findViewById(cid);
        if (v != null) {
            v.performClick();
        }
    }
}
