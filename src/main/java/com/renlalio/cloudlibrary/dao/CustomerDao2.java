/*
 * Looks up customers by id across both CustomerDao lists, and lazily builds the bundled measuring
 * tips once, from two parallel string arrays, in a singleton cache.
 */
package com.renlalio.cloudlibrary.dao;

import android.content.res.Resources;

import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.MeasureTipContent;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按id查找客户, 及量尺提示内容
 */
public class CustomerDao2 {

    /**
     * Created on first getInstance under the class lock; lookups by id are static and need no
     * instance.
     */
    private static CustomerDao2 instance;

    /**
     * The cache is filled on first use and then returned as it is; changes a caller makes to it
     * show up in later calls.
     */
    private List<MeasureTipContent> measureTipContents = new ArrayList<MeasureTipContent>();

    public static synchronized CustomerDao2 getInstance() {
        if (instance == null) {
            instance = new CustomerDao2();
        }
        return instance;
    }

    /**
     * Looks in the temporary list first, then in the formal list; null when neither holds the id.
     */
    public static Customer getCustomerById(String cid) {
        // A null id returns null before either list is read.
        if (cid == null) {
            return null;
        }
        Customer customer = CustomerDao.getTempCustomer(cid);
        // If the same cid is in both lists, the temporary customer is returned.
        return customer != null ? customer : CustomerDao.getCustomer(cid, false);
    }

    public static void updateCustomer(Customer customer) {
        CustomerDao.updateCustomer(customer);
    }

    /**
     * The measuring tips that ship with the app, read once: each catalog entry with its page.
     */
    public List<MeasureTipContent> getMeasureTipContents() {
        // The cache is filled only while empty, so if the catalog array is empty it is read again
        // on every call.
        if (measureTipContents.isEmpty()) {
            Resources res = YfApplication.getInstance().getResources();
            String[] catalogs = res.getStringArray(R.array.measure_tip_catalogs);
            // pages must have at least as many entries as catalogs; otherwise the loop throws
            // ArrayIndexOutOfBoundsException.
            String[] pages = res.getStringArray(R.array.measure_tip_pages);
            for (int i = 0; i < catalogs.length; i++) {
                // The first argument is the position plus one, so the first entry gets 1.
                measureTipContents.add(new MeasureTipContent(i + 1, catalogs[i], pages[i], 1));
            }
        }
        return measureTipContents;
    }

    public List<MeasureTipContent> getAll() {
        return getMeasureTipContents();
    }
}
