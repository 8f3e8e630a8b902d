/*
 * Builds a MergeCustomerFragment from the temporary customers and the customers of stages 0 to 2,
 * then adds the tab titles and the customer being merged to its arguments.
 */
package com.renlalio.cloudlibrary.fragment;

import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.entity.Customer;

/**
 * Builds the stage picker that merges a temporary customer into a formal one.
 */
public class StageFragmentFactory {

    /**
     * @param stages   the tab titles: measure, design, product
     * @param customer the temporary customer to merge
     */
    public static StageFragment newInstance(CharSequence[] stages, Customer customer) {
        // The cast needs newInstance3 to return a StageFragment, and the lines below need it to
        // have arguments already set, or getArguments() gives null.
        StageFragment fragment = (StageFragment) MergeCustomerFragment.newInstance3(CustomerDao.getTempCustomers(),
                CustomerDao.getStageCustomers(0), CustomerDao.getStageCustomers(1), CustomerDao.getStageCustomers(2));
        fragment.getArguments().putSerializable("segmentStrings", stages);
        fragment.getArguments().putSerializable("operatedCustomer", customer);
        return fragment;
    }

    public static StageFragment create(CharSequence[] stages, Customer customer) {
        // Another name for newInstance, with the same result.
        return newInstance(stages, customer);
    }
}
