package com.renlalio.cloudlibrary.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renlalio.cloudlibrary.businessutil.DataCenterBusiness;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.res.R;

import java.io.Serializable;
import java.util.List;

/**
 * Lets the user pick the customer into which operatedCustomer is merged. newInstance3 packs the
 * tab lists into the arguments, and onCreate reads the segment titles and operatedCustomer from
 * them. loadTab shows the list for the chosen tab. A tap asks for confirmation and then passes
 * both customers to DataCenterBusiness.mergeCustomer. The base class is expected to supply the
 * list, adapter, segmented control and tab lists used here.
 */
public class MergeCustomerFragment extends BaseCustomerListFragment {
	/**被合并的客户*/
	private Customer operatedCustomer;
	/**
	 * 初始化各标签下的所有客户集合
	 * @param tempCustomers 
	 * @param measureCustomers
	 * @param designCustomers
	 * @param productCustomers
	 */
	public static ViewPagerFrament newInstance3(List<Customer> tempCustomers, List<Customer> measureCustomers, List<Customer> designCustomers,
			List<Customer> productCustomers) {
		ViewPagerFrament fragment = new MergeCustomerFragment();
		Bundle args = new Bundle();
		// Each list is cast to Serializable, so it must be a serializable list such as ArrayList.
		args.putSerializable("tempCustomer", (Serializable)tempCustomers);
		args.putSerializable("measureCustomer", (Serializable)measureCustomers);
		args.putSerializable("designCustomer", (Serializable)designCustomers);
		args.putSerializable("productCustomer", (Serializable)productCustomers);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void loadTab(int index) {
		// Tab 0 shows measure customers, 1 design and 2 product; any other index falls back to
		// measure. The temporary list is never shown here.
		this.selectedTabIndex = index;
		customers.clear();
		switch (selectedTabIndex) {
		case 0:
			customers.addAll(measureCustomers);
			break;
		case 1:
			customers.addAll(designCustomers);
			break;
		case 2:
			customers.addAll(productCustomers);
			break;
		default:
			customers.addAll(measureCustomers);
			break;
		}
		reorderCustomers();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void bindListeners() {
		super.bindListeners();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				final Customer customer = (Customer) listView.getItemAtPosition(arg2);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.common_tip_message));
				builder.setMessage(getString(R.string.common_if_merge_customer, operatedCustomer.getCname(), customer.getCname()));
				// The dialog cannot be dismissed without a button. The positive button is labelled
				// cancel and only closes; the negative button, labelled OK, performs the merge.
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.cancel, null);
				builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						DataCenterBusiness.mergeCustomer(getActivity(), operatedCustomer, customer);
					}
				});
				builder.show();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no titles were supplied, onCreateView leaves the segmented control's strings as the
		// base class set them.
		titles = (CharSequence[]) getArguments().getSerializable("segmentStrings");
		operatedCustomer = (Customer)getArguments().getSerializable("operatedCustomer");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		if(titles!=null){
			segmentedControl.setSegmentStrings(titles);
		}
		return v;
	}
}
