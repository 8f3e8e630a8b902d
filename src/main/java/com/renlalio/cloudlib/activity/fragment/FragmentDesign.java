/*
 * Shows customers in the design stage inside the shared BaseFragment list. TaskActivity pushes a
 * full customer list through loadData. It keeps customers whose status equals one of four string
 * resources and hands them to doHanderData, or shows the empty-state text. onStart reads the
 * locally stored customers, filters them against four other resources and starts a photo refresh
 * for that list.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlibrary.entity.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 *  客户管理---> 客..户 --->设计
 */
public class FragmentDesign extends BaseFragment implements TaskActivity.DataCallback {
    
    List<Customer> designs;
    public static FragmentDesign fd;

    /**
     * Registers itself as TaskActivity's design callback and as the static fd, so
     * TaskActivity.instance must already be set when the fragment is built.
     */
    public FragmentDesign() {
        fd = this;
        TaskActivity.instance.setDesignCallback(this);
    }
    
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    
    void doLoadData() {
    }
    
    
    /**
     * designs is replaced here and again in onStart, so it holds whichever list was built last.
     */
    public void loadData(List<Customer> customers) {
        designs = new ArrayList<Customer>();
        for(Customer c : customers) {
            // getString needs the fragment attached to an activity, so loadData works only while
            // it is attached.
            if(getString(R.string.FragmentDesign_0).equals(c.getCstatus()) ||
               getString(R.string.FragmentDesign_1).equals(c.getCstatus()) ||
               getString(R.string.FragmentDesign_2).equals(c.getCstatus()) ||
               getString(R.string.FragmentDesign_3).equals(c.getCstatus())) {
                designs.add(c);
            }
        }
        if(designs.size() > 0) {
            textView.setVisibility(View.GONE);
            doHanderData(designs);
        }else {
            // With nothing to show, the pull-to-refresh is ended here and the empty-state text
            // replaces the list.
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        }
    }
    
    
    @Override
    public void performClick(int cid) {
        // The id is looked up only inside root_scrollview; an id not found there is ignored.
        View v = root_scrollview.findViewById(cid);
        if(v != null ) {
            v.performClick();
        }
    }

    
    public void onResume() {
        super.onResume();
    }

    
    @Override
    public void onStart() {
        super.onStart();
        designs = getDesignCustomers();
        if (designs != null && designs.size() > 0) {
            new RefreshPhotoTask(root_scrollview, designs).execute();
        }
    }
    
    
    public List<Customer> getDesignCustomers() {
        List<Customer> customers = TaskActivity.getLocalCustomers();
        List<Customer> designs = new ArrayList<Customer>();
        if(customers!=null && customers.size() > 0) {
            for(Customer c : customers) {
                // These are resource entries 4 to 7, not the 0 to 3 that loadData uses.
                if(getString(R.string.FragmentDesign_4).equals(c.getCstatus()) ||
                   getString(R.string.FragmentDesign_5).equals(c.getCstatus()) ||
                   getString(R.string.FragmentDesign_6).equals(c.getCstatus()) ||
                   getString(R.string.FragmentDesign_7).equals(c.getCstatus()) ) {
                    designs.add(c);
                }
            }
        }
        return designs;
    }
}
