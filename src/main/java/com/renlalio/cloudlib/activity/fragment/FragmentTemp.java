/*
 * Shows temporary customers inside the shared BaseFragment list. loadData keeps the customers for
 * which isTemp is true from the list TaskActivity pushes, then shows them or the empty-state text.
 * onStart instead takes TempCustomerActivity's temp list and starts a photo refresh for it.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlibrary.entity.Customer;

import java.util.ArrayList;
import java.util.List;

public class FragmentTemp extends BaseFragment implements TaskActivity.DataCallback{
    private List<Customer> temps;
    public static FragmentTemp ft;

    /**
     * Sets the static ft and registers as TaskActivity's temp callback; TaskActivity.instance must
     * already be set.
     */
    public FragmentTemp() {
        ft = this;
        TaskActivity.instance.setTempCallback(this);
    }

    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    
    public void loadData(List<Customer> customers) {
        temps = new ArrayList<Customer>();
        for(Customer c : customers) {
            if(c.isTemp()) {
                temps.add(c);
            }
        }
        if(temps.size() > 0) {
            textView.setVisibility(View.GONE);
            doHanderData(temps);
        }else {
            // When no customer is temporary, the pull-to-refresh ends here and the empty-state
            // text is shown.
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        // Here the list comes from TempCustomerActivity rather than from filtering the pushed
        // customers, and it may be null, hence the check.
        temps = TempCustomerActivity.getTempCustomers();
        if(temps!=null && temps.size() > 0) {
            new RefreshPhotoTask(root_scrollview, temps).execute();
        }
    }

    @Override
    public void performClick(int cid) {
        View v = root_scrollview.findViewById(cid);
        if(v != null ) {
            v.performClick();
        }
    }
}
