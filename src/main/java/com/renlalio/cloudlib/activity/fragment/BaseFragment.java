/*
 * Builds a scrollable list of customer rows inside an ElasticScrollView, giving each row a view id
 * derived from the customer's cid so later updates can find that row again by id. doHanderData
 * inflates the rows and wires one click listener per row (dial, SMS, map or room list) and a long
 * press that leads either to an invalidation dialog with reasons or to a delete confirmation.
 * Pull-to-refresh and the waiting dialog call the static TaskActivity.instance, so it must be set
 * whenever they fire. unSold and doApply read credentials and URLs from YFConfig and report
 * through toasts, while refreshList and the two AsyncTasks patch rows that already exist.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.MapActivity;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.SMSActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.ElasticScrollView;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
	private String TAG = BaseFragment.class.getSimpleName();

	protected View mMainView;
	/**
	 * The no-data label; isNull reports whether onCreateView has assigned it yet, and
	 * confirmDialog shows it once the last temp customer is deleted.
	 */
	TextView textView;

	public ElasticScrollView root_scrollview;

	/**
	 * These are fields rather than locals because the second confirmation dialog's callback reads
	 * them after the first dialog is dismissed; they keep their last values between invalidations.
	 */
	String reasonText = "";
	String remark = "";

	/**
	 * Overwritten on every row click with that listener's customer before the intent is built.
	 */
	private Customer currentCustomer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view itself.
		mMainView = inflater.inflate(R.layout.fragment_common, container, false);
		textView = (TextView) mMainView.findViewById(R.id.txt_no_data);
		root_scrollview = (ElasticScrollView) mMainView.findViewById(R.id.root_scrollview);
		root_scrollview.setScrollListener(TaskActivity.instance);
		root_scrollview.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Tab 0 refreshes the temp customer list; any other stored tab refetches from the
				// web. The key defaults to 0 when it was never written.
				int mCurrentTab = YFConfig.instance().getInt("mCurrentTab", 0);
				if (mCurrentTab == 0) {
					System.out.println("临时客户下拉刷新");
					TaskActivity.instance.requestTemp(false);
				} else
					TaskActivity.instance.getDataFromWeb();
			}
		});
		return mMainView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * True until onCreateView has run, so callers can tell whether the row views exist.
	 */
	public boolean isNull() {
		return textView == null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
	}

	/**
	 * One instance is shared by a row's view and its buttons, and it chooses an action by
	 * comparing the clicked view's id with the child ids captured at construction. Any view
	 * matching none of the tel, sms or address ids, such as the row itself or the apply button,
	 * opens RoomListActivity.
	 */
	class GeneralListener implements View.OnClickListener {
		private Customer tag;
		private int smsId;
		private int telId;
		private int addrId;

		public GeneralListener(Object tag, int smsId, int telId, int applyId,
				int addrId) {
			// Throws ClassCastException if the tag is not a Customer.
			this.tag = (Customer) tag;
			this.smsId = smsId;
			this.telId = telId;
			this.addrId = addrId;
		}

		@Override
		public void onClick(View v) {
			currentCustomer = tag;
			Intent intent = null;
			// These are the layout ids of the child views, which are the same in every row, so
			// they tell the buttons apart while the customer comes from the listener itself.
			if (v.getId() == telId) {
				Uri uri = Uri.parse("tel:" + currentCustomer.getCtel());
				intent = new Intent(Intent.ACTION_DIAL, uri);
			} else if (v.getId() == smsId) {
				intent = new Intent(getActivity(), SMSActivity.class);
				List<Customer> list = new ArrayList<Customer>();
				list.add(currentCustomer);
				// SMSActivity receives a list, so the single customer is wrapped in an ArrayList,
				// which is Serializable.
				intent.putExtra("customer_data", (Serializable) list);
			} else if (v.getId() == addrId) {
				boolean bUseMap = YFConfig.instance().getBoolean("USEMAP",true);
				// With the map turned off, tapping the address does nothing.
				if (!bUseMap) {
					return;
				}
				intent = new Intent(getActivity(), MapActivity.class);
				intent.putExtra("gps", currentCustomer.getGps());
				intent.putExtra("isTemp", currentCustomer.isTemp());
				// The destination is the loupan unless it is empty or equals the BaseFragment_26
				// string, in which case the customer address is used.
				intent.putExtra("dest", (!TextUtils.isEmpty(currentCustomer.getLoupan())&&!getString(R.string.BaseFragment_26).equals(currentCustomer.getLoupan())
						?currentCustomer.getLoupan():currentCustomer.getCaddr()));
			} 
			else {
				intent = new Intent(getActivity(), RoomListActivity.class);
				intent.putExtra("cid", currentCustomer.getCid());
				intent.putExtra("cname", currentCustomer.getCname());
				intent.putExtra("isTemp", currentCustomer.isTemp());
				intent.putExtra("addr", currentCustomer.getCaddr());
				intent.putExtra("loupan", currentCustomer.getLoupan());
				intent.putExtra("mobile", currentCustomer.getCtel());
				intent.putExtra("state", currentCustomer.getCstatus());
			}
			// A missing target activity, for example no dialer on the device, is ignored silently.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}

	/**
	 * Builds yyyy-MM-dd from the device clock. Calendar.MONTH is zero-based, so index 2 becomes
	 * "03", and day 5 becomes "05"; the year is not padded.
	 */
	public String getTodayData() {

		Calendar calendar = Calendar.getInstance();
		String year = new StringBuilder(String.valueOf(calendar
				.get(Calendar.YEAR))).toString();
		String month;
		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			month = "0" + (calendar.get(Calendar.MONTH) + 1);
		} else {
			month = new StringBuilder(String.valueOf(calendar
					.get(Calendar.MONTH) + 1)).toString();
		}
		String day = "";
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			day = new StringBuilder(String.valueOf(calendar
					.get(Calendar.DAY_OF_MONTH))).toString();
		}
		String data = new StringBuilder(String.valueOf(year)).append("-")
				.append(month).append("-").append(day).toString();
		return data;
	}

	void doHanderData(List<Customer> bases) {

		// Returns early when detached, because the inflater and getString both need the activity.
		if (getActivity() == null)
			return;

		root_scrollview.removeAllChildViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Kept so that confirmDialog can drop a deleted customer from the same list.
		customers = bases;

		for (final Customer base : bases) {
			int cid;
			try {
				// Cids longer than 10 characters lose their first 4 characters so the rest can fit
				// an int; for example, "000012345678" parses as 12345678. A cid that still fails
				// to parse, whether non-numeric or above Integer.MAX_VALUE, gets no row.
				if (base.getCid().length() > 10)
					cid = Integer.parseInt(base.getCid().substring(4));
				else
					cid = Integer.parseInt(base.getCid());
			} catch (Exception e) {
				continue;
			}

			View view = inflater.inflate(R.layout.item_customer_list, null);
			// The row id is the parsed cid, which RefreshPhotoTask and refreshList use with
			// findViewById. If two cids map to the same id, only one of those rows will be found.
			view.setId(cid);
			view.setTag(base);
			final TextView tName = (TextView) view
					.findViewById(R.id.item_customer_name);
			final TextView tAddr = (TextView) view
					.findViewById(R.id.item_customer_address);
			TextView tTel = (TextView) view.findViewById(R.id.item_customer_tel);
			TextView tStatus = (TextView) view
					.findViewById(R.id.item_customer_status);
			Button tSms = (Button) view.findViewById(R.id.item_customer_sms_btn);
			Button tApply = (Button) view
					.findViewById(R.id.item_customer_apply_btn);

			ImageView img_head = (ImageView) view
					.findViewById(R.id.item_customer_image);
			ImageView img_see = (ImageView) view
					.findViewById(R.id.item_customer_see);
			// Unread customers show the marker image.
			if (!base.read)
				img_see.setVisibility(View.VISIBLE);
			else
				img_see.setVisibility(View.GONE);

			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Temp customers always get the delete confirmation. Others get the reason
					// dialog unless INVALIDCUSTOM_DIALOG is false.
					if (base.isTemp()) {
						confirmDialog(base, v);
					} else {
						boolean bSure = YFConfig.instance().getBoolean("INVALIDCUSTOM_DIALOG", true);
						if (bSure) {
							setInvalidate(base);
						} else
							confirmDialog(base, v);
					}
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});

			tName.setText(base.getCname());

			// An empty loupan, or one equal to the BaseFragment_0 string, falls back to the
			// customer address.
			if (TextUtils.isEmpty(base.getLoupan())||getString(R.string.BaseFragment_0).equals(base.getLoupan())) {
				tAddr.setText(base.getCaddr());
			} else {
				tAddr.setText(base.getLoupan());
			}

			tTel.setText(base.getCtel());
			// An empty status shows the BaseFragment_1 text instead.
			tStatus.setText("".equals(base.getCstatus())?getString(R.string.BaseFragment_1) : base.getCstatus());

			// Any of three sex strings selects the woman avatar; otherwise the layout's default
			// image stays.
			if (getString(R.string.BaseFragment_2).equals(base.getCsex()) || getString(R.string.BaseFragment_3).equals(base.getCsex())
					|| getString(R.string.BaseFragment_4).equals(base.getCsex())) {
				img_head.setImageResource(R.drawable.customer_list_item_woman);
			}

			// The child ids are read from this row's views, and the same listener is set on all
			// five views.
			GeneralListener listener = new GeneralListener(base, tSms.getId(),
					tTel.getId(), tApply.getId(), tAddr.getId());
			tSms.setOnClickListener(listener);
			tTel.setOnClickListener(listener);
			view.setOnClickListener(listener);
			tApply.setOnClickListener(listener);
			tAddr.setOnClickListener(listener);
			root_scrollview.addChild(view);

		}

		// Ends the pull-to-refresh state after rebuilding, even when the list was empty.
		root_scrollview.onRefreshComplete();
	}

	/**
	 * Computes a photo summary for each customer off the main thread and publishes the cid with
	 * the text. The rows are looked up in the fragment's root_scrollview.
	 */
	class RefreshPhotoTask extends AsyncTask<String, String, String> {

		ElasticScrollView root;
		List<Customer> bases;

		public RefreshPhotoTask(ElasticScrollView root, List<Customer> bases) {
			this.root = root;
			this.bases = bases;
		}

		@Override
		protected String doInBackground(String... params) {
			for (Customer c : bases) {
				StringBuffer sb = new StringBuffer();
				RoomController controller = new RoomController(c.getCid(),
						c.isTemp());
				int[] pp = controller.getPhotoSummary();
				// The summary is written as pp[1]/pp[0]; for example, {10, 3} becomes "3/10".
				sb.append(pp[1]).append("/").append(pp[0]);
				publishProgress(c.getCid(), sb.toString());

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				int cid;
				// Uses the same shortening as doHanderData so that the id matches the row.
				if (values[0].length() > 10)
					cid = Integer.parseInt(values[0].substring(4));
				else
					cid = Integer.parseInt(values[0]);
				View v = root_scrollview.findViewById(cid);
				if (v != null) {
					TextView tPhoto = (TextView) v
							.findViewById(R.id.item_customer_photo);
					tPhoto.setText(values[1]);
					ImageView tName = (ImageView) v
							.findViewById(R.id.item_customer_see);
					// Reapplies the read marker from the list captured at construction, matched by
					// exact cid string.
					for (Customer c : bases) {
						if (c.getCid().equals(values[0])) {
							if (c.read)
								tName.setVisibility(View.GONE);
							else
								tName.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Single-customer version that writes the summary straight into the given TextView rather than
	 * looking up the row by id.
	 */
	class BackgroundRefreshTask extends AsyncTask<String, String, String> {

		TextView tvPhoto;
		Customer customer;

		public BackgroundRefreshTask(TextView tvPhoto, Customer base) {
			this.tvPhoto = tvPhoto;
			this.customer = base;
		}

		@Override
		protected String doInBackground(String... params) {
			StringBuffer sb = new StringBuffer();
			RoomController controller = new RoomController(customer.getCid(),
					customer.isTemp());
			int[] pp = controller.getPhotoSummary();
			sb.append(pp[1]).append("/").append(pp[0]);
			publishProgress(sb.toString());
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				tvPhoto.setText(values[0]);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The list last passed to doHanderData.
	 */
	private List<Customer> customers;

	/**
	 * Records a statistics event, then shows a non-cancelable dialog whose five checkboxes map in
	 * order to the five reason strings, plus a free-text remark.
	 */
	private void setInvalidate(final Customer base) {
		StatService.onEvent(getActivity(), "invalid", "pass", 1);
		final List<String> reasons = new ArrayList<String>();
		reasons.add( getString(R.string.BaseFragment_5));
		reasons.add(getString(R.string.BaseFragment_6));
		reasons.add(getString(R.string.BaseFragment_7));
		reasons.add(getString(R.string.BaseFragment_8));
		reasons.add(getString(R.string.BaseFragment_9));
		
		AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
		dg.setTitle(getString(R.string.BaseFragment_10));
		dg.setCancelable(false);
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		View dv=inflater.inflate(R.layout.dialog_unsold, null);
		final	CheckBox ck1=(CheckBox) dv.findViewById(R.id.ck_1);
		final	CheckBox ck2=(CheckBox) dv.findViewById(R.id.ck_2);
		final	CheckBox ck3=(CheckBox) dv.findViewById(R.id.ck_3);
		final	CheckBox ck4=(CheckBox) dv.findViewById(R.id.ck_4);
		final	CheckBox ck5=(CheckBox) dv.findViewById(R.id.ck_5);
		final EditText et_remark=(EditText) dv.findViewById(R.id.dialog_et_remark);
		dg.setView(dv);
		
		dg.setPositiveButton(getString(R.string.BaseFragment_11), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {
					// Setting the Dialog superclass's private mShowing field to false keeps the
					// dialog open after the button press, so it can stay up when no box is
					// checked. If the field is not found, the exception is printed and nothing
					// else in this click runs.
					java.lang.reflect.Field field = d.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(d, false); // true:点击按钮后自动关闭对话框,false:不自动关闭
					
					boolean b1=ck1.isChecked();
					boolean b2=ck2.isChecked();
					boolean b3=ck3.isChecked();
					boolean b4=ck4.isChecked();
					boolean b5=ck5.isChecked();
					
					// At least one reason is required; otherwise a toast appears and the dialog
					// stays open.
					if(b1||b2||b3||b4||b5){
						reasonText="";
						if(b1){
							reasonText+=reasons.get(0)+",";
						}if(b2){
							reasonText+=reasons.get(1)+",";
						}if(b3){
							reasonText+=reasons.get(2)+",";
						}if(b4){
							reasonText+=reasons.get(3)+",";
						}if(b5){
							reasonText+=reasons.get(4)+",";
						}
						// Drops the trailing comma, so boxes 1 and 3 give "r1,r3". At least one
						// reason was appended, so the length is at least 2.
						reasonText=reasonText.substring(0,reasonText.length()-1);
						System.out.println(reasonText);
						remark=et_remark.getText().toString();
						if(!TextUtils.isEmpty(remark)){
							
						}
						// Restores mShowing so that dismiss actually closes the dialog.
						field.set(d, true); // true:点击按钮后自动关闭对话框,false:不自动关闭
						d.dismiss();
					
						// A second confirmation; its positive button calls unSold only when a
						// network is connected.
						AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
						dg.setTitle(getString(R.string.BaseFragment_13));
						dg.setMessage(getString(R.string.BaseFragment_14));
						dg.setCancelable(true);
						dg.setPositiveButton(getString(R.string.BaseFragment_15), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (Util.isNetworkConnected(getActivity())) {	
									unSold(remark,reasonText,base);
								} else {
									Toast.makeText(getActivity(), getString(R.string.BaseFragment_16), Toast.LENGTH_SHORT).show();
								}
							}
						});
						dg.setNegativeButton(getString(R.string.BaseFragment_17), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dg.show();
					
					}else{
						Toast.makeText(getActivity(), getString(R.string.BaseFragment_12), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dg.setNegativeButton(getString(R.string.BaseFragment_18), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {

					// Sets mShowing back to true before dismissing, so Cancel always closes the
					// dialog.
					java.lang.reflect.Field field = d.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为true，使对话框可以关闭
					field.set(d, true);
					d.dismiss();
				} catch (Exception e) {

				}
			}
		});
		dg.show();
	}

	/**
	 * Sends a GBK-encoded GET with the user name, the token (as auth_token when Global.isYF is
	 * set, otherwise as p), fn=cuslost, the cid, the remark and the reason. confirmDialog calls it
	 * with an empty remark and reason.
	 */
	void unSold(final String remark,String reason,final Customer c) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String yfid = config.get("userName", "");
		String yftoken = config.get("userToken", "");
		String yfBrandId = config.get(Key.BRAND_ID, "");
		params.put("n", yfid);
		if(Global.isYF)params.put("auth_token", yftoken);
		else 
		params.put("p", yftoken);
		params.put("fn", "cuslost");
		params.put("cid", c.getCid());
		params.put("cmt", remark);
		params.put("reason", reason);
		params.put("from", "yd");
		// Falls back to an empty URL when the key is absent.
		String url = config.getString("key_url_delete_customer", "");
		client.get(url, params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					System.out.println(response);
					// The response is XML converted to JSON, and a retcode of 0 under root means
					// success.
					JSONObject root = Utils.xml2JSON(response).getJSONObject("root");
					System.out.println(root.toString());
					int retcode = root.getInt("retcode");
					if (retcode == 0) {
						Toast.makeText(getActivity(), getString(R.string.BaseFragment_19), Toast.LENGTH_SHORT).show();
						// Relaunches TaskActivity with CLEAR_TOP, force set and the current tab,
						// so the list reloads on that tab.
						Intent intent=new Intent(getActivity(), TaskActivity.class);
						intent.putExtra("force", true);
						int mCurrentTab = YFConfig.instance().getInt("mCurrentTab", 0);
						intent.putExtra("tab", mCurrentTab);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(),
								root.getString("retmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (error != null) {
					System.out.println("请求发生异常" + error.getLocalizedMessage());
					// An "Unauthorized" message hands off to the token-invalid handling; other
					// errors are shown in a toast.
					if(error.getLocalizedMessage().equals("Unauthorized")){
						Global.autokenInvalible(getActivity());
					}else
					Toast.makeText(getActivity(), getString(R.string.BaseFragment_20)+ error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				} else if (content != null) {
					Toast.makeText(getActivity(), getString(R.string.BaseFragment_21)+content, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The positive button is labelled cancel and does nothing, while the negative button, labelled
	 * ok, does the deletion. The message appends the customer name and a closing bracket to a
	 * prefix string.
	 */
	private void confirmDialog(final Customer c, final View v) {
		AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
		dg.setTitle(getString(R.string.BaseFragment_22));
		if (c.isTemp())
			dg.setMessage(getString(R.string.BaseFragment_23)+ c.getCname() +"]");
		else
			dg.setMessage(getString(R.string.BaseFragment_24)+ c.getCname() +"]");
		dg.setCancelable(false);
		dg.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
			}
		});
		dg.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				RoomController rc = new RoomController(c.getCid(),
						c.isTemp());
				// Deletion proceeds only when the RoomController reports that it may.
				boolean bCanDelAll = rc.checkDelAll();
				if (bCanDelAll) {// 可以删除
					if (c.isTemp()) {
						List<Customer> cs = TempCustomerActivity
								.getTempCustomers();
						Customer toDel = null;
						// Finds the stored temp customer with the same cid, removes it and saves
						// the rest back.
						for (Customer cc : cs) {
							if (cc.getCid().equals(c.getCid())) {
								toDel = cc;
								break;
							}
						}
						if (toDel != null) {
							cs.remove(toDel);
							TempCustomerActivity
									.saveTempCustomer(cs);
							boolean autoContacts=YFConfig.instance().getBoolean("AUTOCONTACTS", false);
							String mobile = toDel.getCtel();
							try {
								// A failure to delete the phone contact is printed and ignored, so
								// the row is still removed.
								ContactUtil.getInstance(getActivity()).deleteContactCosumerByPhone(mobile);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Removes both the row and the list entry, then lets TaskActivity
							// rerun its resume logic.
							root_scrollview.removeChild(v);
							customers.remove(c);
							TaskActivity.instance.onResume();
							// Shows the no-data label once no temp customers remain.
							if (cs.size() == 0) {
								textView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// Non-temp customers are invalidated on the server with no reason or
						// remark.
						unSold("","",c);
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.BaseFragment_25), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		dg.show();
	}

	/**
	 * Fills a format template from config with the user name and cid and sends it as the single
	 * "s" parameter. For example, a template "u=%s&c=%s" with user "a" and cid "7" gives
	 * "u=a&c=7".
	 */
	public void doApply(final String cid) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		YFConfig config = YFConfig.instance();
		String yfid = config.get("userName", "");
		String param = config.getString(Key.KEY_URL_APPLY_PRIVATE_PAR, "");
		param = String.format(param, yfid, cid);
		params.put("s", param);
		
		Log.d(TAG, "申请私人定制param = " + param);
		client.get(YFConfig.instance().get(Key.KEY_URL_APPLY_PRIVATE, ""), params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JSONObject json = Utils.xml2JSON(response);
				Log.d(TAG, json.toString());
				try {
					// Reads retcode at the top level of the converted JSON and shows it raw in a
					// toast.
					String result = json.getString("retcode");
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The waiting dialog shown here is dismissed in onFinish and in onFailure.
				TaskActivity.instance.showWatingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				TaskActivity.instance.dismissWatingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				TaskActivity.instance.dismissWatingDialog();
				if (error != null) {
					Log.d(TAG, "请求发生异常" + error.getLocalizedMessage());
				}
				if (content != null) {
					Log.d(TAG, "请求发生异常" + content);
				}
			}
		});

	}

	protected String getLTag() {
		return TAG;
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it renames the existing rows, then marks
	 * the current customer's row.
	 */
	public void refreshList(List<Customer> bases) {
		if (bases == null || bases.size() <= 0)
			return;

		// 更新名字
		for (Customer c : bases) {
			// The cid is parsed with the same 4-character shortening used in
			// doHanderData.
			String rowId = c.getCid().length() > 10 ? c.getCid().substring(4) : c.getCid();
			// Parsing as a long and casting to int wraps values above the int range instead of
			// throwing.
			View v = root_scrollview.findViewById((int) Long.parseLong(rowId));
			TextView tv = (TextView) v.findViewById(R.id.item_customer_name);
			tv.setText(c.getCname());
		}

		YFConfig config = YFConfig.instance();
		// Both keys are prefixed with the user name, and a cid of 0 means no current customer is
		// set.
		int cid = config.getInt(config.get("userName", "") + "current_customer_id", 0);
		String name = config.get(config.get("userName", "") + "current_customer_name", "");
		if (cid == 0)
			return;

		View v = root_scrollview.findViewById(cid);
		if (v == null)
			return;
		TextView tv = (TextView) v.findViewById(R.id.item_customer_name);
		// The name is followed by a red bracketed label rendered through Html.fromHtml.
		String html = name + "<font color=red>["+Global.globalContext.getString(R.string.BaseFragment_27)+"]</font>";
		tv.setText(Html.fromHtml(html));
	}

}
