/*
 * Shows customers in the production stage inside the shared BaseFragment list. loadData filters
 * the list that TaskActivity pushes against four status strings from resources. It then passes the
 * matches to doHanderData, or ends the refresh and shows the empty-state text. onStart builds a
 * second filtered list from the locally stored customers, using four other resources, and starts
 * RefreshPhotoTask on it when it is non-empty.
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
 * 客户管理 ---> 客..户 --->  生产
 */
public class FragmentProduce extends BaseFragment implements TaskActivity.DataCallback{
    private List<Customer> produces;
    public static FragmentProduce fp;

    /**
     * Sets the static fp and registers with TaskActivity.instance as its produce callback, which
     * fails with a NullPointerException if no TaskActivity instance is set yet.
     */
    public FragmentProduce() {
        fp = this;
        TaskActivity.instance.setProduceCallback(this);
    }

    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    
    public void loadData(List<Customer> customers) {
        // Each call starts a fresh list, so customers from an earlier push never stay behind.
        produces = new ArrayList<Customer>();
        for(Customer c : customers) {
            // The status must equal a resource string exactly; a null status matches none, because
            // equals on the resource string returns false.
            if(getString(R.string.FragmentProduce_0).equals(c.getCstatus()) ||
               getString(R.string.FragmentProduce_1).equals(c.getCstatus()) ||
               getString(R.string.FragmentProduce_2).equals(c.getCstatus()) ||
               getString(R.string.FragmentProduce_3).equals(c.getCstatus())) {
                produces.add(c);
            }
        }
        if(produces.size() > 0) {
            textView.setVisibility(View.GONE);
            doHanderData(produces);
        }else {
            // The refresh is ended only on this branch; with matches, ending it is left to
            // doHanderData.
            root_scrollview.onRefreshComplete();
            textView.setVisibility(View.VISIBLE);
        }
    }
    
    
    @Override
    public void performClick(int cid) {
        View v = root_scrollview.findViewById(cid);
        if(v != null ) {
            v.performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        // produces is shared with loadData, so a later push replaces this list.
        produces = getProducesCustomers();
        if(produces!=null && produces.size() > 0) {
            new RefreshPhotoTask(root_scrollview, produces).execute();
        }
    }

    /**
     * Returns an empty list, never null, when there are no local customers.
     */
    public List<Customer> getProducesCustomers() {
        List<Customer> customers = TaskActivity.getLocalCustomers();
        List<Customer> produces = new ArrayList<Customer>();
        if(customers!=null && customers.size() > 0) {
            for(Customer c : customers) {
                if(getString(R.string.FragmentProduce_4).equals(c.getCstatus()) ||
                   getString(R.string.FragmentProduce_5).equals(c.getCstatus()) ||
                   getString(R.string.FragmentProduce_6).equals(c.getCstatus()) ||
                   getString(R.string.FragmentProduce_7).equals(c.getCstatus()) ) {
                    produces.add(c);
                }
            }
        }
        return produces;
    }
    
    
}
