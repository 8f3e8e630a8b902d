/*
 * Static access to the customer store. Reading and writing the two lists is delegated to
 * TempCustomerActivity and TaskActivity, and each customer's own file to RoomController. Lookups,
 * saves and deletes pick the list by the customer's isTemp flag. Saving rewrites the whole list
 * and then the customer's file. The list and write methods are synchronized on the class, so
 * concurrent saves from different threads do not interleave.
 */
package com.renlalio.cloudlibrary.dao;

import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地客户列表, kept where program B keeps it: the temporary customers are
 * TempCustomerActivity's list, the formal ones TaskActivity's, and each customer's own record is
 * the &lt;cid&gt;.xml that RoomController writes (temp root, or the customer info root).
 */
public class CustomerDao {

    public static synchronized List<Customer> getTempCustomers() {
        return TempCustomerActivity.getTempCustomers();
    }

    public static synchronized List<Customer> getFormalCustomers() {
        return TaskActivity.getLocalCustomers();
    }

    public static synchronized void saveTempCustomers(List<Customer> customers) {
        TempCustomerActivity.saveTempCustomer(customers);
    }

    public static synchronized void saveFormalCustomers(List<Customer> customers) {
        TaskActivity.saveLocalCustomer(customers);
    }

    /**
     * Routes to the temporary list when isTemp is true and to the formal list otherwise.
     */
    private static List<Customer> readList(boolean isTemp) {
        return isTemp ? getTempCustomers() : getFormalCustomers();
    }

    private static void writeList(boolean isTemp, List<Customer> customers) {
        if (isTemp) {
            saveTempCustomers(customers);
        } else {
            saveFormalCustomers(customers);
        }
    }

    /**
     * 所有客户: 临时客户在前
     */
    public static List<Customer> queryAll() {
        List<Customer> all = getTempCustomers();
        // The formal customers are added to the list returned for the temporary ones, so they
        // follow the temporary ones.
        all.addAll(getFormalCustomers());
        return all;
    }

    public static List<Customer> getCustomers(List<Customer> customers) {
        // Turns null into a new empty list, so callers can loop without a null check.
        return customers == null ? new ArrayList<Customer>() : customers;
    }

    public static List<Customer> findAll() {
        return getFormalCustomers();
    }

    public static Customer getTempCustomer(String cid) {
        return getCustomer(cid, true);
    }

    public static Customer getCustomer(String cid, boolean isTemp) {
        for (Customer customer : readList(isTemp)) {
            // Every stored customer must have a non-null cid. A null argument matches nothing, and
            // the first match wins.
            if (customer.getCid().equals(cid)) {
                return customer;
            }
        }
        return null;
    }

    /**
     * Replaces the customer with the same cid in its list (temp or formal by its flag), or adds
     * it, and rewrites its own record.
     */
    public static synchronized void saveCustomer(Customer customer) {
        // Only the list matching the customer's current flag is searched and rewritten; the other
        // list is left as it is.
        List<Customer> customers = readList(customer.isTemp());
        boolean found = false;
        for (int i = 0; i < customers.size(); i++) {
            if (customers.get(i).getCid().equals(customer.getCid())) {
                // Replacing in place keeps the customer's position in the list.
                customers.set(i, customer);
                found = true;
                break;
            }
        }
        if (!found) {
            customers.add(customer);
        }
        // The list is written before the customer's file, and both happen inside the same class
        // lock.
        writeList(customer.isTemp(), customers);
        writeCustomer(customer, customer.isTemp());
    }

    public static void updateCustomer(Customer customer) {
        saveCustomer(customer);
    }

    public static void update(Customer customer) {
        saveCustomer(customer);
    }

    /**
     * Removes the customer from its list. Its record and folder stay, so the data center can
     * recover it as a history customer.
     */
    public static synchronized boolean deleteCustomer(Customer customer) {
        List<Customer> customers = readList(customer.isTemp());
        for (int i = 0; i < customers.size(); i++) {
            if (customers.get(i).getCid().equals(customer.getCid())) {
                // Removes only the first entry with that cid and writes the list only when
                // something was removed.
                customers.remove(i);
                writeList(customer.isTemp(), customers);
                return true;
            }
        }
        return false;
    }

    /**
     * 写客户信息xml
     */
    public static void writeCustomer(Customer customer, boolean isTemp) {
        RoomController.createCustomerXML(customer, isTemp);
    }

    /**
     * 读客户信息xml, null when the file is missing or unreadable.
     */
    public static Customer readCustomerXml(String xmlPath) {
        return RoomController.parseXML2Customer(xmlPath);
    }

    /**
     * 临时客户未量尺登记: formal customers whose status is not yet "measure finished".
     */
    public static boolean needsMeasureRegistration(Customer customer) {
        // Status is compared with the localized resource string, so it must match the text the app
        // writes exactly. Temporary customers always give false.
        return !customer.isTemp() && !YfApplication.getStringById(R.string.common_measure_finish).equals(customer.getCstatus());
    }

    /**
     * 无效客户 are closed; every other customer is normal.
     */
    public static boolean isClosed(Customer customer) {
        // A customer with a null status is not closed.
        return YfApplication.getStringById(R.string.common_invalid_customer).equals(customer.getCstatus());
    }

    /**
     * Every input customer lands in exactly one output list. The output lists are appended to, not
     * cleared first.
     */
    public static void splitCustomers(List<Customer> customers, List<Customer> normalCustomers, List<Customer> closedCustomers) {
        for (Customer customer : customers) {
            if (isClosed(customer)) {
                closedCustomers.add(customer);
            } else {
                normalCustomers.add(customer);
            }
        }
    }

    /**
     * Newest first by getTime(), which has the form yyyy-MM-dd HH:mm:ss, so text order is time
     * order.
     */
    public static void sortCustomers(List<Customer> customers) {
        Collections.sort(customers, new Comparator<Customer>() {
            @Override
            public int compare(Customer c1, Customer c2) {
                // A null time becomes an empty string, the smallest text, so it sorts after every
                // dated customer.
                String t1 = c1.getTime() == null ? "" : c1.getTime();
                String t2 = c2.getTime() == null ? "" : c2.getTime();
                // Arguments are reversed so that larger, later times come first.
                return t2.compareTo(t1);
            }
        });
    }

    /**
     * 某阶段的正式客户: 0 measure, 1 design, 2 product, by status as program B's tabs sort them;
     * a status that names no design or product step counts as measure.
     */
    public static List<Customer> getStageCustomers(int stage) {
        // Statuses are compared with localized resource strings, as on program B's tabs.
        List<String> design = Arrays.asList(YfApplication.getStringById(R.string.FragmentDesign_0), YfApplication.getStringById(R.string.FragmentDesign_1),
                YfApplication.getStringById(R.string.FragmentDesign_2), YfApplication.getStringById(R.string.FragmentDesign_3));
        List<String> product = Arrays.asList(YfApplication.getStringById(R.string.FragmentProduce_0), YfApplication.getStringById(R.string.FragmentProduce_1),
                YfApplication.getStringById(R.string.FragmentProduce_2), YfApplication.getStringById(R.string.FragmentProduce_3));
        List<Customer> result = new ArrayList<Customer>();
        for (Customer customer : getFormalCustomers()) {
            // Example: a status equal to the FragmentDesign_2 string gives stage 1, and an unknown
            // status gives 0. A stage outside 0..2 returns an empty list.
            int customerStage = design.contains(customer.getCstatus()) ? 1 : product.contains(customer.getCstatus()) ? 2 : 0;
            if (customerStage == stage) {
                result.add(customer);
            }
        }
        return result;
    }

    /**
     * 最近访问过的客户 (lastAccessTime &gt; 0)
     */
    public static List<Customer> getRecentCustomers(boolean isTemp) {
        List<Customer> result = new ArrayList<Customer>();
        for (Customer customer : readList(isTemp)) {
            // A customer with a lastAccessTime of 0 or less counts as never visited and is left
            // out.
            if (customer.getLastAccessTime() > 0) {
                result.add(customer);
            }
        }
        return result;
    }
}
