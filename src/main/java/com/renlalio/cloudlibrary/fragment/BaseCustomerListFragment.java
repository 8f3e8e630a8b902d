/*
 * Abstract customer list screen combining four groups of customers (temp, measure, design,
 * product) with a segmented tab bar and a search box. onCreate reads the four lists from the
 * arguments, and onCreateView finds the views. BaseFragment then calls bindListeners and initData,
 * which attaches the adapter and asks the subclass's loadTab to fill the selected tab. Typing
 * non-empty text filters all four groups into the adapter. Emptying the search clears the list,
 * and losing focus with empty text reloads the current tab through loadTab.
 */
package com.renlalio.cloudlibrary.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.adapter.ListAdapterBase;
import com.renlalio.cloudlibrary.businessutil.GeometryUtils;
import com.renlalio.cloudlibrary.customview.ECSegmentedControl;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.entity.Customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCustomerListFragment extends StageFragment {
    protected RelativeLayout searchLayout;
    protected ECSegmentedControl segmentedControl;
    protected CharSequence[] titles;
    protected EditText searchEdit;
    protected ListView listView;
    protected ImageView clearButton;
    /**
     * This is the list given to the adapter in initData; reorderCustomers sorts it in place.
     */
    protected List<Customer> customers;
    protected int selectedTabIndex = 0;
    protected ArrayAdapter adapter;
    /**
     * The groups are stored in the order temp, measure, design, product, which is the order
     * filterCustomers scans them.
     */
    protected List<Customer>[] customerGroups;
    protected List<Customer> tempCustomers;
    protected List<Customer> measureCustomers;
    protected List<Customer> designCustomers;
    protected List<Customer> productCustomers;

    /**
     * Creates the concrete CustomerListFragment. Each list is cast to Serializable, so a List that
     * is not Serializable throws ClassCastException, while null passes through and becomes an
     * empty list in onCreate. The bundle keys must match the ones read in onCreate.
     */
    public static ViewPagerFrament newInstance(List<Customer> tempCustomers, List<Customer> measureCustomers, List<Customer> designCustomers, List<Customer> productCustomers) {

        CustomerListFragment vl = new CustomerListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tempCustomer", (Serializable) tempCustomers);
        bundle.putSerializable("measureCustomer", (Serializable) measureCustomers);
        bundle.putSerializable("designCustomer", (Serializable) designCustomers);
        bundle.putSerializable("productCustomer", (Serializable) productCustomers);
        vl.setArguments(bundle);
        return vl;
    }

    private void clearAdapter() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after onCreateView and bindListeners, so the views and listeners already exist when the
     * first tab loads.
     */
    @Override
    protected void initData() {
        // 初始化话数据
        adapter = new BaseCustomerListFragment.CustomerAdapter(getActivity(), this.customers);
        listView.setAdapter(adapter);
        segmentedControl.setSelectedIndex(selectedTabIndex);
        loadTab(selectedTabIndex);
    }

    protected abstract void loadTab(int selectedIndex);

    /**
     * Compares the raw screen coordinates with the search box. A touch inside focuses it. A touch
     * elsewhere hides the keyboard for whatever view holds focus, then clears focus and the tag,
     * so the next click at the end of the text selects everything again.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        if (searchEdit != null) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            Point p = new Point(x, y);
            if (GeometryUtils.isPointInView(p, searchEdit)) {
                searchEdit.requestFocus();
            } else {
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), 0);
                }
                searchEdit.clearFocus();
                searchEdit.setTag(null);
            }
        }
    }

    /**
     * Adds each customer whose name or id contains the text as a case-sensitive substring. For
     * example, "13" matches an id starting "1380". A customer present in two groups is added
     * twice. Results are reordered before the list is redrawn.
     */
    protected void filterCustomers(CharSequence cs) {
        adapter.clear();
        for (List<Customer> items : customerGroups) {
            if (items != null) {
                for (Customer element : items) {
                    if ((element.getCname().contains(cs.toString()))
                            || (element.getCid()
                            .contains(cs.toString()))) {
                        adapter.add(element);
                    }
                }
            }
        }
        reorderCustomers();
        adapter.notifyDataSetChanged();
    }

    /**
     * When paging is turned off and the search is empty, the current tab is reloaded.
     */
    @Override
    public void setPagingEnabled(boolean enabled) {
        if (!enabled && searchEdit != null && TextUtils.isEmpty(searchEdit.getText())) {
            loadTab(selectedTabIndex);
        }
    }

    @Override
    protected void bindListeners() {
        // setText("") runs first and fires the text watcher. If there was text, the watcher clears
        // the adapter, and only then does loadTab fill the chosen tab; the reverse order would
        // wipe the newly loaded tab.
        this.segmentedControl
                .setECSegmentedControlListener(new ECSegmentedControl.OnSegmentChangeListener() {
                    @Override
                    public void onSegmentSelected(int index) {
                        searchEdit.setText("");
                        loadTab(index);
                    }
                });

        searchEdit.addTextChangedListener(new TextWatcher() {
            // Captured in beforeTextChanged so afterTextChanged can skip an empty-to-empty change.
            private String previousText;

            // For example, "ab" to "" clears the list and hides the clear button, "" to "a" shows
            // the button, and "" to "" does nothing.
            public void afterTextChanged(Editable input) {
                if (!(TextUtils.isEmpty(previousText))
                        || !(TextUtils.isEmpty(input))) {
                    if (TextUtils.isEmpty(input)) {
                        clearAdapter();
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence input, int start,
                                          int before, int count) {
                previousText = input.toString();
            }

            // This fires before afterTextChanged. Empty input is not filtered, since an empty
            // string would match every customer.
            public void onTextChanged(CharSequence input, int start,
                                      int before, int count) {
                if (!(TextUtils.isEmpty(input))) {
                    filterCustomers(input);
                }
            }
        });

        // With an empty box, the list is cleared so searching starts from an empty list.
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    adapter.clear();
                }

                View view = v;
                if (view instanceof EditText) {
                    EditText edit = (EditText)view;
                    String text = edit.getText().toString();
                    int selection = edit.getSelectionStart();
                    if (!TextUtils.isEmpty(text) && selection == text.length()) {
                        // 光标在末尾时交替全选与取消全选
                        boolean select = view.getTag() != null ? !((Boolean) view.getTag()).booleanValue() : true;
                        if (select) {
                            ((EditText) view).setText(text);
                            ((EditText) view).selectAll();
                            view.setTag(true);
                        } else {
                            view.setTag(false);
                        }
                    }
                }
            }
        });

        // This restores the tab that clearAdapter emptied once the user leaves an empty search
        // box.
        searchEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!(hasFocus)
                                && TextUtils.isEmpty(searchEdit.getText())) {
                            loadTab(selectedTabIndex);
                        }
                    }
                });

        // The text is emptied before focus is cleared, so the watcher first clears the list and
        // the focus listener then sees empty text and reloads the tab. In the reverse order,
        // non-empty text at focus loss would skip the reload and leave an empty list.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), 0);
                }
                searchEdit.setText("");
                searchEdit.clearFocus();
            }
        });
    }


    /**
     * Splits customers into normal and closed lists using CustomerDao's rules and sorts each, then
     * refills the same list object with normal customers first and closed ones last. Clearing and
     * refilling keeps the list object that initData gave the adapter.
     */
    protected void reorderCustomers() {
        List<Customer> normalCustomers = new ArrayList();
        List<Customer> closedCustomers = new ArrayList();
        CustomerDao.splitCustomers(this.customers, normalCustomers, closedCustomers);
        CustomerDao.sortCustomers(normalCustomers);
        CustomerDao.sortCustomers(closedCustomers);
        this.customers.clear();
        this.customers.addAll(normalCustomers);
        this.customers.addAll(closedCustomers);
    }

    /**
     * Each row's child views are found once and kept in a ViewHolder stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    protected class CustomerAdapter extends ListAdapterBase<Customer> {
        public CustomerAdapter(Context context, List<Customer> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Customer customer = this.getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.contacts_group_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.imgv_leftphoto);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                holder.newFlag = (ImageView) convertView.findViewById(R.id.imgv_newflag);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_text_top);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_text_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (customer.isWomen()) {
                holder.avatar.setImageResource(R.drawable.woman_78);
            } else {
                holder.avatar.setImageResource(R.drawable.man_78);
            }

            // An empty status shows the common_temp string instead.
            String status = "".equals(customer.getCstatus()) ? context.getString(R.string.common_temp) : customer.getCstatus();
            holder.statusText.setText(status);
            // Customers not yet read show the new flag.
            if (customer.read) {
                holder.newFlag.setVisibility(View.GONE);
            } else {
                holder.newFlag.setVisibility(View.VISIBLE);
            }

            holder.titleText.setText(customer.getCname());
            // When loupan is empty or equals "其他", the address is shown instead.
            if (TextUtils.isEmpty(customer.getLoupan()) || "其他".equals(customer.getLoupan())) {
                holder.subtitleText.setText(customer.getCaddr());
            } else {
                holder.subtitleText.setText(customer.getLoupan());
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView avatar;
            public TextView statusText;
            public ImageView newFlag;
            public TextView titleText;
            public TextView subtitleText;

            ViewHolder() {
            }
        }
    }

    /**
     * Each group missing from the arguments becomes an empty list, so customerGroups never holds
     * null from here. customers starts empty and is filled by loadTab or filterCustomers.
     */
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.customers = new ArrayList();
        this.tempCustomers = (List<Customer>) getArguments().getSerializable("tempCustomer");
        this.measureCustomers = (List<Customer>) getArguments().getSerializable("measureCustomer");
        this.designCustomers = (List<Customer>) getArguments().getSerializable("designCustomer");
        this.productCustomers = (List<Customer>) getArguments().getSerializable("productCustomer");
        this.tempCustomers = this.tempCustomers == null ? new ArrayList() : this.tempCustomers;
        this.measureCustomers = this.measureCustomers == null ? new ArrayList() : this.measureCustomers;
        this.designCustomers = this.designCustomers == null ? new ArrayList() : this.designCustomers;
        this.productCustomers = this.productCustomers == null ? new ArrayList() : this.productCustomers;
        this.customerGroups = new List[]{this.tempCustomers, this.measureCustomers, this.designCustomers, this.productCustomers};
    }

    /**
     * The search box and clear button are looked up inside searchLayout rather than the whole
     * view.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_base_customer_list, paramViewGroup, false);
        this.segmentedControl = (ECSegmentedControl) view.findViewById(R.id.contacts_header);
        this.searchLayout = (RelativeLayout) view.findViewById(R.id.rl_edit_search);
        this.searchEdit = (EditText) this.searchLayout.findViewById(R.id.edit_search);
        this.clearButton = (ImageView) this.searchLayout.findViewById(R.id.imgv_delete);
        this.listView = (ListView) view.findViewById(R.id.listview_contacts);
        return view;
    }
}
