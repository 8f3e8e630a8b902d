/*
 * Gives DataRecoveryFragment its four customer groups: temporary customers, then stages 0, 1 and
 * 2. Each group is filtered to customers with a cid.zip archive in their own folder. onCreate
 * stores the groups in the arguments bundle before super.onCreate runs, and reload refills the
 * parent's customerGroups in place.
 */
package com.renlalio.cloudlibrary.fragment;

import android.os.Bundle;

import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The customers that have a data backup on this device, by stage, to pick those to restore.
 */
public class RecoveryFragment extends DataRecoveryFragment {

    public interface RecoveryListener extends OnSelectionChangedListener {
        void onCustomersSelected(Set<Customer> customers);

        /**
         * Lets a listener implement only onCustomersSelected; every selection change is passed on
         * to it.
         */
        @Override
        default void onSelectionChanged(Set<Customer> customers) {
            onCustomersSelected(customers);
        }
    }

    public RecoveryFragment() {
        // The bundle is created here because onCreate writes into getArguments() and needs it to
        // exist; Android lets setArguments run only before the fragment's state is saved.
        setArguments(new Bundle());
    }

    private static ArrayList<Customer> withBackup(List<Customer> customers) {
        ArrayList<Customer> result = new ArrayList<Customer>();
        for (Customer customer : customers) {
            // Example: temporary customer "7" is kept only if getTempRoot()/7/7.zip exists.
            if (new File(StoragePaths.getCustomerDir(customer.getCid(), customer.isTemp()), customer.getCid() + ".zip").exists()) {
                result.add(customer);
            }
        }
        return result;
    }

    private static List<Customer>[] loadGroups() {
        // Index order matters: 0 is temporary customers and 1 to 3 are stages 0 to 2. This matches
        // the argument keys in onCreate and the indexes reload copies into.
        return new List[]{withBackup(CustomerDao.getTempCustomers()), withBackup(CustomerDao.getStageCustomers(0)),
                withBackup(CustomerDao.getStageCustomers(1)), withBackup(CustomerDao.getStageCustomers(2))};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        List<Customer>[] groups = loadGroups();
        getArguments().putSerializable("tempCustomer", (Serializable) groups[0]);
        getArguments().putSerializable("measureCustomer", (Serializable) groups[1]);
        getArguments().putSerializable("designCustomer", (Serializable) groups[2]);
        getArguments().putSerializable("productCustomer", (Serializable) groups[3]);
        // super runs last, so the parent's onCreate finds the four lists already in the arguments.
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the backups again and shows the current tab anew, with nothing selected.
     */
    public void reload() {
        List<Customer>[] groups = loadGroups();
        // The lists are refilled rather than replaced, so anything holding them sees the new
        // contents. customerGroups must have no more than four entries, or groups[i] runs past its
        // four.
        for (int i = 0; i < customerGroups.length; i++) {
            customerGroups[i].clear();
            customerGroups[i].addAll(groups[i]);
        }
        // Selection is cleared before the tab reloads, so no customer that has lost its backup
        // stays selected.
        clearSelection();
        loadTab(selectedTabIndex);
    }
}
