/*
 * Shows a searchable list of recently used customers. The temporary and cloud customer lists
 * passed in the arguments are merged by filterCustomers into displayCustomers, sorted newest first
 * and shown by the adapter. With an empty filter, fixed "team" and "message center" entries are
 * put on top. Typing, losing focus, paging changes and showing the page all rerun the filter. A
 * tap opens the customer's rooms or the activity of a fixed entry, and a long press offers a
 * delete. onCreate must run before initData, which fills displayCustomers, and onCreateView before
 * bindListeners, which uses the views.
 */
package com.renlalio.cloudlibrary.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlibrary.adapter.ListAdapterBase;
import com.renlalio.cloudlibrary.businessutil.AccessUtils;
import com.renlalio.cloudlibrary.businessutil.GeometryUtils;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.RoomRepository;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.res.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class MeasureFragment extends ViewPagerFrament{
	private EditText searchEdit;//搜索框
	private ListView listView;//用来显示“量房”标签下的客户列表
	protected ImageView clearButton;
	/**
	 * The one list the adapter is built on; filterCustomers refills it in place and then notifies
	 * the adapter.
	 */
	private List<Customer> displayCustomers;//显示的Customer对象集合
	private List<Customer> tempCustomers ;//未提交到云端的客户信息集合
	private List<Customer> formalCustomers;//提交到云端有cid的客户信息列表

	private CustomerListAdapter adapter;
	/**
	 * Both lists are cast to Serializable, so they must be serializable lists such as ArrayList;
	 * any other list fails the cast with ClassCastException.
	 */
	public static ViewPagerFrament newInstance(List<Customer> tempRecentlyCustomer, List<Customer> formalRecentlyCustomer) {
		ViewPagerFrament fragment = new MeasureFragment();
		Bundle args = new Bundle();
		args.putSerializable("tempRecentlyCustomer", (Serializable)tempRecentlyCustomer);
		args.putSerializable("formalRecentlyCustomer", (Serializable)formalRecentlyCustomer);
		fragment.setArguments(args);
		return fragment;
	}

	/** Sort the items of customers list according the most recent time to access. */
	private void sortByRecent(){
		// Sorts in descending order of last access time: a customer accessed at 200 comes before
		// one accessed at 100, and equal times keep their order because Collections.sort is
		// stable.
		Collections.sort(displayCustomers, new Comparator<Customer>(){
			@Override
			public int compare(Customer arg0, Customer arg1) {
				if((arg0.getLastAccessTime()-arg1.getLastAccessTime())>0){
					return -1;
				}else if((arg0.getLastAccessTime()-arg1.getLastAccessTime())<0){ 
					return 1;
				}
				return 0;
			}   
		});
	}

	@Override
	protected void initData() {
		// Needs displayCustomers from onCreate and listView from onCreateView; it then fills the
		// list with the current search text, or with an empty filter when there is no field.
		adapter = new CustomerListAdapter(getActivity(),displayCustomers);
		listView.setAdapter(adapter);
		if(searchEdit == null){
			filterCustomers("");
		}else{
			filterCustomers(searchEdit.getText());
		}
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		if(searchEdit!=null){
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			Point p =new Point(x, y);
			if(GeometryUtils.isPointInView(p, searchEdit)){//如果点击范围在搜索框内，请求焦点
				searchEdit.requestFocus();
			}else{//范围不在搜索框内，隐藏软键盘，清除搜索框焦点 
				// The keyboard is hidden only when some view has focus, because its window token
				// comes from that view.
				if(getActivity().getCurrentFocus()!=null){
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				}
				searchEdit.clearFocus();
				// Resetting the tag means the next tap on the field starts the select-all toggle
				// afresh.
				searchEdit.setTag(null);
			}
		}
	}
	@Override
	public void setPagingEnabled(boolean enabled) {
		//参数为false且搜索框为空时，重新初始化客户列表显示
		if(!enabled && searchEdit!=null&&TextUtils.isEmpty(searchEdit.getText())){
			filterCustomers("");
		}
	}
	@Override
	protected void bindListeners() {
		//设置点击客户列表项响应
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adp, View view, int index, long arg3) {
				Customer customer = (Customer)listView.getItemAtPosition(index);
				// A fixed entry is recognised by its localised name and an empty cid; a real
				// customer with the same name still has a cid and opens normally.
				if(getString(R.string.common_cloudapp_team).equals(customer.getCname())&&customer.isCidEmpty()){
					openActivity("com.renlalio.cloudlibrary.activity.TeamProductActivity");
				}else if(getString(R.string.common_message_center).equals(customer.getCname())&&customer.isCidEmpty()){
					openActivity("com.renlalio.cloudlibrary.activity.PushMessageListActivity");
				}else{
					// Real customers are passed whole as the "customer" extra, and the room list
					// is started for a result with request code 0.
					Intent intent = new Intent();
					intent.putExtra("customer", customer);
					startNamedActivityForResult("com.renlalio.cloudlibrary.activity.RoomListActivity", intent, 0);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adp, View view, int index,
					long arg3) {
				Customer customer = (Customer)listView.getItemAtPosition(index);
				// Returning false for the fixed entries leaves the long press unconsumed and shows
				// no delete dialog; returning true for real customers consumes it.
				if(getString(R.string.common_cloudapp_team).equals(customer.getCname())&&customer.isCidEmpty()){
					return false;
				}else if(getString(R.string.common_message_center).equals(customer.getCname())&&customer.isCidEmpty()){
					return false;
				}else{
					showDeleteDialog(customer);
					return true;
				}
			}

		});

		//监测editText变化，根据输入内容来过滤listView要显示的element
		searchEdit.addTextChangedListener(new TextWatcher(){
			// Holds the text as it was just before the change, set in beforeTextChanged, which
			// Android calls before onTextChanged and afterTextChanged.
			String before;

			@Override
			public void afterTextChanged(Editable arg0) {
				// Does nothing when the text was empty and stays empty, as when setText("") runs
				// on an empty field. When the text becomes empty, the list is cleared and the
				// clear button hidden.
				if(!(TextUtils.isEmpty(before)&&TextUtils.isEmpty(arg0))){
					if(TextUtils.isEmpty(arg0)){
						clearList();
						clearButton.setVisibility(View.GONE);
					}else{
						clearButton.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				before = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence filter, int start, int before,
					int count) {
				// An empty filter is not applied here, so clearing the text leaves the list empty;
				// the full list returns when focus is lost, paging is turned off or the page is
				// shown.
				if(!TextUtils.isEmpty(filter)){
					filterCustomers(filter);
				}
			}

		});

		//焦点没在搜索框上，即没点击的状态时，显示get到的customer集合，
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Losing focus with empty text brings back all customers plus the fixed entries.
				if(!arg1 && TextUtils.isEmpty(searchEdit.getText())){
					filterCustomers("");
				}

			}

		});

		clearButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(getActivity().getCurrentFocus()!=null){
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				}
				// Emptying the text makes the watcher clear the list and hide this button. If the
				// field had focus, clearFocus then makes the focus listener restore the full list.
				searchEdit.setText("");
				searchEdit.clearFocus();
			}

		});

		searchEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A tap on an empty field blanks the list, so only typed results appear.
				if(TextUtils.isEmpty(searchEdit.getText())){
					adapter.clear();
				}
				if(arg0 instanceof EditText) {  //光标在末尾时，点击切换全选状态
					String text = ((EditText) arg0).getText().toString();
					int cursor = ((EditText) arg0).getSelectionStart();
					// Only toggles when there is text and the cursor is at its end. A null or
					// false tag selects all and stores true; a true tag stores false and leaves
					// the selection alone.
					if(!TextUtils.isEmpty(text) && cursor == text.length()) {
						boolean selectable = false;
						if(arg0.getTag() == null){
							selectable = true;
						}else{
							selectable = !((Boolean)arg0.getTag()).booleanValue();
						}
						if(selectable){
							((EditText) arg0).setText(text);
							((EditText) arg0).selectAll();
							arg0.setTag(Boolean.valueOf(true));
						}else{
							arg0.setTag(Boolean.valueOf(false));
						}
					}
				}
			}

		});
	}

	@Override
	public void onPageShown(){
		// displayCustomers is null until onCreate, so a page shown earlier is not filtered.
		if(displayCustomers!=null){
			if(searchEdit == null){
				filterCustomers("");
			}else{
				filterCustomers(searchEdit.getText());
			}
		}
	}

	/** Shows AlertDialog for deleting customer. */
	private void showDeleteDialog(final Customer customer){
		// The dialog has a single delete item, so only index 0 acts.
		String[] items = {getString(R.string.xml_delete)};
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

		builder.setItems(items, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				switch (arg1) {
				case 0:
					// Deleting keeps the record: its last access time is set to 0 and saved. The
					// inherited listener is then notified; this fragment's own lists are not
					// changed here.
					customer.setLastAccessTime(0);
					CustomerDao.update(customer);
					listener.onDataChanged();
					break;

				default:
					break;
				}

			}

		});

		AlertDialog alert=builder.create();
		alert.show();
	}

	private class CustomerListAdapter extends ListAdapterBase<Customer>{
		public CustomerListAdapter(Context context, List<Customer> arr) {
			super(context, arr);
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Rows are recycled with a ViewHolder stored in the view tag, so every per-row field
			// below is set on each call, including clearing the room icons.
			View view = convertView;
			Customer customer = this.getItem(index);
			ViewHolder holder;
			if(view == null){
				view = inflater.inflate(R.layout.fragment_measure_listitem, parent, false);
				holder = new ViewHolder();
				holder.photo = (ImageView)view.findViewById(R.id.imgv_headphoto);
				holder.nameText = (TextView)view.findViewById(R.id.tv_customerName);
				holder.tempText = (TextView) view.findViewById(R.id.tv_temp);
				holder.timeText = (TextView) view.findViewById(R.id.tv_recently_accesstime);
				holder.roomLayout = (LinearLayout) view.findViewById(R.id.ll_roomdetail);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			holder.nameText.setText(customer.getCname());
			// A fixed entry is recognised by its localised name and an empty cid. It gets its own
			// icon and a tip line instead of room icons, and no time.
			if(getString(R.string.common_cloudapp_team).equals(customer.getCname())&&customer.isCidEmpty()){
				holder.photo.setImageResource(R.drawable.cloudapp_team);
				TextView tipView = new TextView(getActivity());
				tipView.setText(getString(R.string.common_cloudapp_team_tip));
				tipView.setTextSize(12);
				holder.roomLayout.removeAllViews();
				holder.roomLayout.addView(tipView);
				holder.timeText.setVisibility(View.GONE);
			}else if(getString(R.string.common_message_center).equals(customer.getCname())&&customer.isCidEmpty()){
				holder.photo.setImageResource(R.drawable.message_78);
				TextView tipView = new TextView(getActivity());
				tipView.setText(getString(R.string.common_message_center_tip));
				tipView.setTextSize(12);
				holder.roomLayout.removeAllViews();
				holder.roomLayout.addView(tipView);
				holder.timeText.setVisibility(View.GONE);
			}else{
				if(customer.isWomen()){
					holder.photo.setImageResource(R.drawable.woman_78);
				}else{
					holder.photo.setImageResource(R.drawable.man_78);
				}

				holder.roomLayout.removeAllViews();
				// Rooms are loaded for each row as it is drawn, by the customer's cid and
				// temporary flag.
				RoomRepository dao = new RoomRepository(customer.getCid(), customer.isTemp());
				List<RoomBean> rooms = dao.getRooms();
				if(rooms.size()>0){
					for (int i=0;i<rooms.size();i++) {
						// Shows at most ten room icons, for indices 0 to 9, and then "..."; twelve
						// rooms give ten icons and a dot line.
						if(i>9){
							TextView tipView = new TextView(getActivity());
							tipView.setText("...");
							tipView.setTextSize(16);
							holder.roomLayout.addView(tipView);
							break;
						}
						// room_type must be a decimal integer string; any other value makes
						// parseInt throw NumberFormatException.
						int type = Integer.parseInt(rooms.get(i).getRoom_type());
						int res = RoomRepository.getRoomIcon(type);
						ImageView iv = new ImageView(getActivity());
						iv.setPadding(0, 5, 10, 5);
						iv.setImageResource(res);
						holder.roomLayout.addView(iv);
					}
				}else{
					TextView emptyView = new TextView(getActivity());
					emptyView.setText(getString(R.string.common_no_room));
					emptyView.setTextSize(12);
					holder.roomLayout.addView(emptyView);
				}

				// Made visible again because a recycled row may come from a fixed entry whose time
				// was hidden.
				holder.timeText.setVisibility(View.VISIBLE);
				long time = customer.getLastAccessTime();
				GregorianCalendar calendarInstance = new GregorianCalendar();
				calendarInstance.setTimeInMillis(time);
				Calendar current = Calendar.getInstance();
				// A time in the same calendar year and week shows relative text. A difference of 0
				// days shows hour:minute with the minute padded, such as 9:05. A difference of 1
				// shows "yesterday", and any other shows the weekday name.
				if(calendarInstance.get(Calendar.YEAR)==current.get(Calendar.YEAR)&&
						calendarInstance.get(Calendar.WEEK_OF_YEAR)==current.get(Calendar.WEEK_OF_YEAR)){
					int day = current.get(Calendar.DAY_OF_YEAR)-calendarInstance.get(Calendar.DAY_OF_YEAR);
					switch (day) {
					case 0:
						String minute = ""+calendarInstance.get(Calendar.MINUTE);
						if(minute.length()==1)minute="0"+minute;
						holder.timeText.setText(calendarInstance.get(Calendar.HOUR_OF_DAY)+":"+minute);
						break;
					case 1:
						holder.timeText.setText(context.getString(R.string.common_yesterday));
						break;
					default:
						String[] weekdays = context.getResources().getStringArray(R.array.day);
						// DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives array index 0
						// to 6.
						holder.timeText.setText(weekdays[calendarInstance.get(Calendar.DAY_OF_WEEK)-1]);
						break;
					}
				}else{
					// Older times show year/month/day without padding; Calendar months start at 0,
					// hence the +1 (March shows as 3).
					holder.timeText.setText(calendarInstance.get(Calendar.YEAR)+"/"+(calendarInstance.get(Calendar.MONTH)+1)+
							"/"+calendarInstance.get(Calendar.DAY_OF_MONTH));
				}
			}

			if(customer.isTemp()){
				holder.tempText.setVisibility(View.VISIBLE);
			}else{
				holder.tempText.setVisibility(View.GONE);
			}
			return view;
		}

		private class ViewHolder{
			ImageView photo;
			TextView nameText;
			TextView tempText;
			TextView timeText;
			LinearLayout roomLayout;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and not taken from the arguments, so filtering never changes the argument
		// lists themselves.
		displayCustomers = new ArrayList<Customer>();
		//从参数中获取最近访问的客户列表
		tempCustomers = (List<Customer>)getArguments().getSerializable("tempRecentlyCustomer");
		formalCustomers = (List<Customer>)getArguments().getSerializable("formalRecentlyCustomer");
		// Missing arguments become empty lists, so filterCustomers can loop without null checks.
		tempCustomers = tempCustomers == null?new ArrayList<Customer>():tempCustomers;
		formalCustomers = formalCustomers==null?new ArrayList<Customer>():formalCustomers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_measure, container, false);
		listView = (ListView) v.findViewById(R.id.listview_recent_customer);

		searchEdit = (EditText) v.findViewById(R.id.edit_search);
		clearButton = (ImageView) v.findViewById(R.id.imgv_delete);

		return v;
	}

	private void addSpecialItems(){
		// getString needs the fragment to be attached, so nothing is added while it is detached.
		if(!isAdded()){
			return;
		}

		// The fixed entries set only a name; the click, long-press and row code tell them apart
		// from real customers by that name together with isCidEmpty.
		Customer team_Item= new Customer();
		team_Item.setCname(getString(R.string.common_cloudapp_team));
		Customer message_item= new Customer();
		message_item.setCname(getString(R.string.common_message_center));
		if(AccessUtils.hasMessageCenterAccess(getActivity())){
			// Both entries go in at index 0 after sorting, so the team entry ends up first and the
			// message center, when allowed, second.
			displayCustomers.add(0, message_item);
		}
		displayCustomers.add(0, team_Item);

	}
	private void filterCustomers(CharSequence filter){
		// Keeps customers whose name or cid contains the filter as a case-sensitive substring, so
		// "12" matches cid "A123". An empty filter keeps everyone. Temporary customers go in
		// before cloud ones, then all are sorted by recency.
		displayCustomers.clear();
		for(Customer customer : tempCustomers){
			if(customer.getCname().contains(filter.toString()) ||
					customer.getCid().contains(filter.toString())){
				displayCustomers.add(customer);
			}
		}
		for (Customer customer : formalCustomers) {
			if(customer.getCname().contains(filter.toString()) ||
					customer.getCid().contains(filter.toString())){
				displayCustomers.add(customer);
			}
		}
		sortByRecent();
		// Fixed entries are added only for an empty filter, after sorting, so they always head the
		// unfiltered list.
		if(TextUtils.isEmpty(filter)){
			addSpecialItems();
		}
		adapter.notifyDataSetChanged();
	}

	private void clearList(){
		// Empties the adapter's items without touching the source lists, so the next
		// filterCustomers fills the list again.
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
}
