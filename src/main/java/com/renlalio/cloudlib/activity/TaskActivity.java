/*
 * Shows customers in indicator tabs, merging temporary customers with the server customer list and
 * a locally cached copy. doLoadData picks a path: read the cache after a short delay through the
 * handler, or fetch temporary customers with requestTemp and then the full list with
 * getDataFromWeb. Loads that return data or fall back to the cache reach appendTempCus.
 * appendTempCus puts temporary customers first, rewrites the cache with read flags and hands the
 * shared bases list to the fragments registered through the DataCallback setters. A header popup
 * menu runs local maintenance on temporary customer folders and XML files, and BackgroundWarnTask
 * recomputes the tabs' unread markers after each load and resume.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.fragment.FragmentDesign;
import com.renlalio.cloudlib.activity.fragment.FragmentProduce;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlib.activity.fragment.FragmentTemp;
import com.renlalio.cloudlib.activity.fragment.IndicatorFragmentActivity;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.ActionItem;
import com.renlalio.cloudlib.view.ElasticScrollView;
import com.renlalio.cloudlib.view.TitleIndicator;
import com.renlalio.cloudlib.view.TitlePopup;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 任务
 */
public class TaskActivity extends IndicatorFragmentActivity implements ElasticScrollView.ScrolledListener{

	private static final int SEND_ALL_MESSAGE = 0;
	/**
	 * Merged customer list shared with the fragments. appendTempCus may make it the same list
	 * object returned by TempCustomerActivity.getTempCustomers, and parseCustomer clears or
	 * replaces it. It is saved in onSaveInstanceState and restored in onCreate.
	 */
	private List<Customer> bases;
	/**
	 * Static handle to the most recently created activity, assigned in onCreate before the
	 * superclass setup runs.
	 */
	public static TaskActivity instance;
	/**
	 * Name of the cached customer file under the current user's customer path. getLocalCustomers
	 * reads it as a JSON array or as the older object with customs.
	 */
	private static String fileName = "allcustomer.json";
	/**
	 * When true, doLoadData goes to the server instead of the cache. onCreate sets it from the
	 * force extra or from a CLEAR_TOP launch.
	 */
	private boolean forceRefresh = false;
	
	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
	/**
	 * Created during construction on the main thread, so message 1 sent from the loader threads in
	 * doLoadData is handled on the main thread, where appendTempCus can update views. Any
	 * exception is only printed, and the lists stay as they were.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					// Reads the cached list first. Global.migTemp then runs before appendTempCus
					// merges the temporary customers on top of it.
					bases = getLocalCustomers();
					Global.migTemp();
					appendTempCus();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Customer id attached to the statistics events. It is only set when the intent carries
	 * willToDesign and otherwise stays null.
	 */
	String cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		instance=this;
		super.onCreate(savedInstanceState);
		// Restores the list saved in onSaveInstanceState. doLoadData still runs at the end of
		// onCreate and may replace it.
		if (savedInstanceState != null) {
			// 恢复被系统回收前保存的客户列表
			bases = (List<Customer>) savedInstanceState.getSerializable("bases");
		}
		header.setCompoundDrawablePadding(10);
		// 设置-气泡-图标
		header.setRightBackground(R.drawable.room_list_btn_more_bg);
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on every tap, so its items follow the current tab and the
				// MULTISMS setting at that moment.
				TitlePopup titlePopup = new TitlePopup(TaskActivity.this);
				// Tab index kept in settings under mCurrentTab. Tab 0 gets four items and any
				// other tab gets one, plus the optional MULTISMS item.
				int curTab = YFConfig.instance().getInt("mCurrentTab", 0);
				if (curTab == 0) {
					titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_0), R.drawable.roomlist_pop_detail));
					titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_1), R.drawable.roomlist_pop_detail));
					titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_2), R.drawable.roomlist_pop_detail));
					titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_3), R.drawable.roomlist_pop_detail));
				} else {
					titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_4), R.drawable.roomlist_pop_detail));
				}
				
				if (YFConfig.instance().getBoolean("MULTISMS", false)) {
					titlePopup.addAction(new ActionItem(TaskActivity.this, getString(R.string.TaskActivity_5), R.drawable.roomlist_pop_detail));
				}

				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						// Items are matched by their visible title against string resources, so
						// the compared titles must stay distinct from each other.
						if (item.mTitle.equals(getString(R.string.TaskActivity_6))) {
							if (Global.isTemCLient) {
								Intent intent = new Intent(TaskActivity.this, TempCustomerActivity.class);
								// Request code 1 makes onActivityResult reload the data when the
								// editor returns an intent.
								startActivityForResult(intent, 1);
							} else {
								// 对临时客户数做限制
								final int MAX_TEMP = YFConfig.instance().getInt("TEMPCLIENT_MAXCNT", 10);
								// Outside Global.isTemCLient mode, the number of temporary
								// customers is capped by TEMPCLIENT_MAXCNT (default 10). With 10
								// stored and the default, 10 < 10 fails, and a toast shows the
								// current count instead of opening the editor.
								List<Customer> temps = TempCustomerActivity.getTempCustomers();
								if (temps.size() < MAX_TEMP) {
									Intent intent = new Intent(TaskActivity.this, TempCustomerActivity.class);
									startActivityForResult(intent, 1);
								} else {
									showToast(getString(R.string.TaskActivity_7) + temps.size() + getString(R.string.TaskActivity_8));
								}
							}
						} else if(item.mTitle.equals(getString(R.string.TaskActivity_9))){
							StatService.onEvent(TaskActivity.this, "3_multisms", cid, 1);
							Intent intent = new Intent(TaskActivity.this, SendAllUserSMSActivity.class);
							// The sender receives the tab that was current when the popup was
							// built.
							intent.putExtra("curTab", curTab);
							startActivity(intent);
						} else if (item.mTitle.equals(getString(R.string.TaskActivity_10))) {
							// 清理临时客户
							StatService.onEvent(TaskActivity.this, "3_cleartemp", cid, 1);
							// A temporary customer is removed when it has no room list, no rooms,
							// or only files whose status is PS_UNUPLOAD_DELETE or
							// PS_UPLOAD_DELETE. Both its folder and its XML file under the temp
							// root are deleted.
							showWatingDialog();
							List<Customer> tempCustomers = TempCustomerActivity.getTempCustomers();
							List<Customer> deleteCustomers = new ArrayList<Customer>();
							int deleteNum = 0;
							for (Customer customer : tempCustomers) {
								RoomController roomController = new RoomController(customer.getCid(), true);
								if ((roomController.getRoomList() == null) || (roomController.getRoomList().nRooms == null)
										|| (roomController.getRoomList().nRooms.size() <= 0)) {
									// 删除本地客户文件夹
									FileUtil.deleteFile(FileUtil.getTempRootPath() + File.separator + customer.getCid());
									// 删除本地客户数据文件
									FileUtil.deleteFile(FileUtil.getTempRootPath() + File.separator + customer.getCid() + ".xml");
									deleteNum++;// 统计删除的临时客户数
									deleteCustomers.add(customer);// 被删除的临时客户
									
								} else {
									// Counts the files that still matter. For a customer with two
									// rooms whose files are all PS_UPLOAD_DELETE, fileNum ends at
									// 0, and the customer is deleted like one with no rooms.
									int fileNum = 0;
									for (RoomController.Rooms.NRoom room : roomController.getRoomList().nRooms) {
										if (room.resource != null) {
											for (RoomController.Rooms.NRoom.NFile nf : room.resource) {
												//删除UNUPLOAD_DELETE的文件不做统计
												if (!RoomController.PS_UNUPLOAD_DELETE.equals(nf.status)
													&&!RoomController.PS_UPLOAD_DELETE.equals(nf.status)
														) {
													fileNum++;
												}
											}
										}
									}
									if (fileNum == 0) {
										//删除本地客户文件夹
										FileUtil.deleteFile(FileUtil.getTempRootPath() + File.separator + customer.getCid());
										//删除本地客户数据文件
										FileUtil.deleteFile(FileUtil.getTempRootPath() + File.separator + customer.getCid() + ".xml");
										deleteNum++;//统计删除的临时客户数
										deleteCustomers.add(customer);//被删除的临时客户
									}
								}
							}
							// Removal happens after the loop because removing from the list inside
							// the for-each loop would throw ConcurrentModificationException.
							tempCustomers.removeAll(deleteCustomers);
							TempCustomerActivity.saveTempCustomer(tempCustomers);
							// 刷新临时客户列表
							if(deleteNum!=0){
								// Reloads only the temporary part, without fetching the full
								// customer list, and only when something was deleted.
								requestTemp(false);
							}
					
							dismissWatingDialog();
							showToast(getString(R.string.TaskActivity_11) + deleteNum + getString(R.string.TaskActivity_12));
						} else if (item.mTitle.equals(getString(R.string.TaskActivity_13))) {
							// Recovers temporary customers whose folder is still under the temp
							// root but who are missing from the saved temporary list.
							showWatingDialog();
							// 恢复客户
							String tempPath = FileUtil.getTempRootPath();
							File tempDir = new File(tempPath);
							File[] files = tempDir.listFiles(new FileFilter() {
								@Override
								public boolean accept(File pathname) {
									return pathname.isDirectory();
								}
							});

							if (files != null && files.length > 0) {
								List<Customer> tempCustomers = TempCustomerActivity.getTempCustomers();
								List<String> strCus = new ArrayList<String>();
								for (Customer customer : tempCustomers) {
									strCus.add(customer.getCid());
								}

								int recoverNum = 0;
								for (File file : files) {
									String customerId = file.getName();
									// Only folder names starting with a digit are taken as
									// customer ids. Ids already in the list are skipped, so an
									// existing entry is not added again.
									if (customerId.length() > 0 && Character.isDigit(customerId.charAt(0))) {
										if (strCus.indexOf(customerId) == -1) {
											// The customer XML sits beside the folder, with the
											// same name plus .xml. The folder name overrides any
											// cid read from the file.
											Customer customer = RoomController.parseXML2Customer(file.getAbsolutePath() + ".xml");
											if (customer != null) {
												customer.setTemp(true);
												customer.setCid(customerId);
												tempCustomers.add(customer);
												customer.setCstatus(getString(R.string.TaskActivity_14));
												recoverNum++;
											}else{
												// Without a readable XML, a placeholder named after
												// the id is built, and its XML file is created so
												// later reads find it.
												customer = new Customer();
												customer.setCid(customerId);
												customer.setCname(customerId);
												customer.setCstatus(getString(R.string.TaskActivity_15));
												customer.setTemp(true);
												// 不存在的临时客户，创建临时客户文件
												RoomController.createCustomerXML(customer, true);
												tempCustomers.add(customer);
												recoverNum++;
											}
										}
									}
								}
								if (recoverNum != 0) {
									// 刷新临时客户列表
									requestTemp(false);
								}
								// The list is saved whether or not anything was recovered.
								TempCustomerActivity.saveTempCustomer(tempCustomers);
								dismissWatingDialog();
								showToast(getString(R.string.TaskActivity_16) + recoverNum + getString(R.string.TaskActivity_17));
							}else{
								dismissWatingDialog();
								showToast(getString(R.string.TaskActivity_18));
							}
						} else if (item.mTitle.equals(getString(R.string.TaskActivity_19))){
							// Moves the current user's room folders that match no local customer
							// into the temp root, turning them into temporary customers.
							StatService.onEvent(TaskActivity.this, "3_backtotemp", cid, 1);
							
							showWatingDialog();
							// 恢复临时客户
							File[] cFile = new File(FileUtil.getCuurentUserRoomPath()).listFiles();
							
							// Returns early, with the progress bar hidden, when there are no room
							// folders or no local customers to compare against.
							if(cFile==null||cFile.length<=0){
								dismissWatingDialog();
								showToast(getString(R.string.TaskActivity_24));
								return;
							}
							List<Customer> localCustomers = RoomController.getALLCustomers(true);
							
							if(localCustomers==null||localCustomers.size()<=0){
								dismissWatingDialog();
								showToast(getString(R.string.TaskActivity_23));
								return;
							}else{
								List<String> strCus = new ArrayList<String>();
								for (Customer customer : localCustomers) {
									strCus.add(customer.getCid());
								}
								List<File> transFiles = new ArrayList<File>();
								// A room folder is a candidate when its name is not the cid of any
								// local customer.
								for(File f:cFile){
									if(strCus.indexOf(f.getName())==-1){
										transFiles.add(f);
									}
								}
								if(transFiles.size()>0){
								
									String tempClient = FileUtil.getTempRootPath();
									String customerPath = FileUtil.getCuurentUserCustomerPath();
									
									List<Customer> tempCustomer = TempCustomerActivity.getTempCustomers();
									int successNum = 0;
									for(File file:transFiles){
										// Only candidates whose customer XML parses are moved. The
										// others stay where they are and are not counted.
										Customer c = RoomController.parseXML2Customer(customerPath+File.separator+file.getName()+".xml");
										if(c!=null){
											String srcFile = file.getAbsolutePath();
											// Both the room folder and its XML file move into the
											// temp root. buildIndex then runs for the customer in
											// temporary mode.
											FileUtil.move(srcFile, tempClient);
											FileUtil.move(customerPath+File.separator+file.getName()+".xml", tempClient);
											
											c.setTemp(true);
											c.setSaveCon(false);
											c.setCstatus(getString(R.string.TaskActivity_20));
											tempCustomer.add(c);
											//重建索引
											new RoomController(c.getCid(), true).buildIndex(true);
											
											successNum++;
										}
									}
									// The list is saved whether or not anything moved.
									// requestTemp(false) runs only when at least one customer was
									// moved.
									TempCustomerActivity.saveTempCustomer(tempCustomer);
									if(successNum!=0){
										// 刷新临时客户列表
										requestTemp(false);
									}
									dismissWatingDialog();
									showToast(successNum + getString(R.string.TaskActivity_21));
								}else{
									dismissWatingDialog();
									showToast(getString(R.string.TaskActivity_22));
								}
							}
						}else if (item.mTitle.equals(getString(R.string.TaskActivity_25))) {
							// Full refresh: temporary customers from the server first, then the
							// full customer list.
							requestTemp(true);
						}
					}
				});
				titlePopup.show(header.getRightButton());
			}
		});
		// Opening the screen records a view event for the user and resets the remind_khgl counter
		// to 0.
		String username = YFConfig.instance().get("userName", "");
		StatService.onEvent(this,"viewTask", username,1);
		YFConfig.instance().putInt("remind_khgl", 0);
		boolean force = getIntent().getBooleanExtra("force", false);
		forceRefresh = force;
		Intent intent = getIntent();
		
		boolean will2Design = intent.getBooleanExtra("willToDesign", false);
		if(will2Design){
			cid = intent.getStringExtra("cid");
		}
		
		// This is an equality check rather than a bit test. Only an intent whose flags are exactly
		// FLAG_ACTIVITY_CLEAR_TOP forces a refresh.
		if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
			System.out.println("helol");
			forceRefresh = true;
		}
		doLoadData();
	}
	
	/**
	 * Fragment callbacks that appendTempCus feeds. It calls them without null checks, so scale and
	 * design, plus temp and produce for the matching CLIENT_STAGE, must be registered before a
	 * load finishes.
	 */
	private DataCallback scale;
	private DataCallback design;
	private DataCallback produce;
	private DataCallback temp;
	
	public void setScaleCallback(DataCallback callback){
		scale=callback;
	}
	
	public void setDesignCallback(DataCallback callback){
		design=callback;
	}
	
	public void setProduceCallback(DataCallback callback){
		produce=callback;
	}
	
	public void setTempCallback(DataCallback callback){
		temp=callback;
	}
	
	public void onResume() {
		super.onResume();
		
		// Recomputes the tabs' unread markers each time the screen returns to the foreground. The
		// task reads files in the background and updates the tabs on the main thread.
		BackgroundWarnTask backgroundWarnTask = new BackgroundWarnTask();
		backgroundWarnTask.execute();
	}
	

	/**
	 * With a non-empty cache, a forced refresh goes to the server and otherwise the cache is read.
	 * With an empty cache, the server's temporary list is requested unless temporary customers are
	 * kept locally (Global.isTemCLient, or TEMPCLIENT_FROMSERVER false). requestTemp(true)
	 * continues with getDataFromWeb on success, failure and parse error alike.
	 */
	@Override
	public void doLoadData() {

		String json = FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(), fileName);
		if (!TextUtils.isEmpty(json)) {
			if (forceRefresh) {
				//先判断临时客户是否打开
				boolean bGetTemp = YFConfig.instance().getBoolean("TEMPCLIENT_FROMSERVER", true);
				// Global.isTemCLient or a false TEMPCLIENT_FROMSERVER skips the temporary-customer
				// request and fetches the full list directly.
				if (Global.isTemCLient || !bGetTemp) {
					getDataFromWeb();
				} else {
					requestTemp(true);
				}
			} else {
				// The 100 ms wait runs on a new thread, and the work is posted back to the
				// handler, so loading starts only after onCreate has returned.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			//本地客户为空，如果有临时客户应该从云存储上获取临时客户
			boolean bGetTemp = YFConfig.instance().getBoolean("TEMPCLIENT_FROMSERVER", true);
			if (Global.isTemCLient || !bGetTemp) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				requestTemp(true);
			}
		}

	}



	/**
	 * 
	 * 
	 * @param isAll
	 *            是否需要执行获取所有客户逻辑
	 */
	public void requestTemp(final boolean isAll) {
		// Fetches server-pushed temporary customers for the user, formatting the user name into
		// the KEY_URL_PUSH_ME_CUSTOMER template. isAll decides the follow-up in every outcome:
		// true calls getDataFromWeb, and false only runs appendTempCus.
		YFConfig config = YFConfig.instance();
		String username = config.getString("userName", "");
		String url = String.format(config.getString(Key.KEY_URL_PUSH_ME_CUSTOMER, ""), username);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new StringMessageHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();

				// 判断是否执行获取所有客户
				if (isAll) {
					getDataFromWeb();
				} else {
					appendTempCus();
				}
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					// The XML reply is converted to JSON. getJSONObject throws when mobileapi is
					// absent, which lands in the catch, and the follow-up still runs.
					JSONObject resObj = Utils.xml2JSON(response).getJSONObject("mobileapi");

					if (resObj != null) {
						List<Customer> cs = new ArrayList<Customer>();
						System.out.println("临时客户json：" + resObj.toString());

						if ("SUCCESS".equals(resObj.getString("retcode")) && resObj.has("interface")) {
							// 获取买点推送下来的临时客户
							Object customs = resObj.getJSONObject("interface").get("data");
							// data may arrive as an array of customers or as a single object. Both
							// shapes end up in the list cs.
							if (customs instanceof JSONArray) {
								JSONArray array = resObj.getJSONObject("interface").getJSONArray("data");
								cs = com.alibaba.fastjson.JSONArray.parseArray(array.toString(), Customer.class);

							} else if (customs instanceof JSONObject) {
								JSONObject one = resObj.getJSONObject("interface").getJSONObject("data");
								Customer base = com.alibaba.fastjson.JSONObject.parseObject(one.toString(), Customer.class);
								cs.add(base);
							}

							// With AUTOCONTACTS on, each pushed customer whose phone number is not
							// already among the device contacts is inserted as a contact with
							// name, number, loupan and sex.
							boolean bInsert = YFConfig.instance().getBoolean("AUTOCONTACTS", false);
							if (bInsert) {

								// 读取本地所有联系人（返回的是ArrayList对象） 
								ArrayList<String> contactList = ContactUtil.getInstance(TaskActivity.this).getPhoneContacts();
								for (int i = 0; i < cs.size(); i++) {
									Customer c = cs.get(i);
									String tel = c.getCtel();
									if (!contactList.contains(tel)) {
										String name = c.getCname();
										String sex = c.getCsex();
										String addr = c.getLoupan();
										ContactUtil.getInstance(TaskActivity.this).insert(name, tel, addr, sex, null, null);
									}
								}
							}
						}
						if (cs.size() > 0) {
							List<Customer> old = TempCustomerActivity.getTempCustomers();
							for (Customer c : cs) {
								c.setTemp(true);
								// Only cids not already stored are added and marked unread. A
								// re-pushed customer keeps its stored read flag and fields.
								if (!existCustomer(old, c.getCid())) {
									c.read = false;
									old.add(c);
								}
							}
							TempCustomerActivity.saveTempCustomer(old);
						}
					}

					if (isAll) {
						getDataFromWeb();
					} else {
						appendTempCus();
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (isAll) {
						getDataFromWeb();
					} else {
						appendTempCus();
					}
				}
			}
		});
	}

		/**
		 * Linear search by cid, where a null or empty list means not found. cid must not be null,
		 * since equals is called on it.
		 */
		private boolean existCustomer(List<Customer> old, String cid) {
		if(old==null||old.size()==0) return false;
		for(Customer c : old){
			if(cid.equals(c.getCid())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 推送客户的状态和缓存客户的状态进行比较，如果相同，客户的read属性保持原来不变，否则客户的read属性改变为false
	 * @param localCustomer  本地客户
	 * @param cur  推送过来的客户
	 * @return  如果返回true，代表改变，false代表没有改变
	 */
	public static boolean statusChanged(List<Customer> localCustomer, Customer cur) {
		// Example: a local entry with the same status and read true gives false. A different
		// status, a local read of false, or no local entry at all gives true.
		if(existCustomer(localCustomer, cur)){
			for(Customer c : localCustomer){
				if(cur.getCid().equals(c.getCid())){
					if(!(cur.getCstatus().equals(c.getCstatus())&&c.read)) return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Same lookup as existCustomer(List, String), but comparing each local cid with the cid of
	 * cur.
	 */
	private static boolean existCustomer(List<Customer> localCustomer, Customer cur) {
		if(localCustomer==null||localCustomer.size()==0) return false;
		for(Customer c : localCustomer){
			if(c.getCid().equals(cur.getCid())){
				return true;
			}
		}
		return false;
	}


	/**
	 * Requests the full customer list (fn=cuslist) with GBK-encoded parameters, sending the token
	 * as auth_token when Global.isYF and as p otherwise. Success goes to handle. On failure, an
	 * Unauthorized error goes to Global.autokenInvalible, the cache is tried, and appendTempCus
	 * still merges the temporary customers.
	 */
	public void getDataFromWeb() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", username);
		if (Global.isYF) {
			params.put("auth_token", userToken);
		} else {
			params.put("p", userToken);
		}
		params.put("fn", "cuslist");
		params.put("from", "yd");
		String url = config.getString(Key.KEY_URL_CUSTOMER, "");
		client.get(url, params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println(response);
				handle(response);
			}

			@Override
			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();
				if (error != null) {
					if("Unauthorized".equals(error.getLocalizedMessage())){
						Global.autokenInvalible(TaskActivity.this);
					}else{
						System.out.println("请求发生异常"+error.getLocalizedMessage());
					}
				}
				if (content != null) {
					System.out.println("请求发生异常" + content);
				}

				// Falls back to the cache. Parse errors are printed and leave bases as
				// parseCustomer left it. An empty cache sets bases to null, so appendTempCus shows
				// only temporary customers.
				String json = FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(), fileName);
				if (!TextUtils.isEmpty(json)) {
					try{
					JSONObject root = new JSONObject(json);
					parseCustomer(root);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 无数据
					bases = null;
				}
				appendTempCus();

			}
		});
	}

	/**
	 * @param response
	 */
	private void handle(String response) {
		// retcode 3 shows retmsg and opens Global.loginActivity with request code 0, whose result
		// triggers doLoadData again. retcode 0 parses and merges. Any other code, or an exception,
		// ends here without appendTempCus, so the fragments are not updated.
		JSONObject resObj = Utils.xml2JSON(response);
		if (resObj != null) {
			System.out.println("json response:" + resObj.toString());
			try{
			JSONObject root = resObj.getJSONObject("root");
			int retcode = root.getInt("retcode");
			if (retcode == 3) {// 令牌过期
				// 去登录
				Toast.makeText(this, root.getString("retmsg"), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this,Global.loginActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);

			} else if (retcode == 0) {// 返回正常数据
				parseCustomer(root);
				appendTempCus();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析客户信息
	 * @param root
	 * @throws Exception 
	 */
	private void parseCustomer(JSONObject root) throws Exception {
		// The current list is cleared before parsing, so when customs is missing or count is 0,
		// the old customers are gone. A count above 1 reads custom as an array, and a count of 1
		// reads it as a single object. A count of 0 also empties the cache file. JSON exceptions
		// go to the caller.
		if (bases != null) {
			bases.clear();
		}
		if (root.has("customs")) {
			JSONObject customs = root.getJSONObject("customs");
			if (customs.getInt("count") > 1) {
				JSONArray array = customs.getJSONArray("custom");
				bases = com.alibaba.fastjson.JSONArray.parseArray(array.toString(), Customer.class);

			} else if (customs.getInt("count") == 1) {
				JSONObject one = customs.getJSONObject("custom");
				Customer base = com.alibaba.fastjson.JSONObject.parseObject(one.toString(), Customer.class);
				bases = new ArrayList<Customer>();
				bases.add(base);

			} else if (customs.getInt("count") == 0) {
				FileUtil.save2Local("", FileUtil.getCuurentUserCustomerPath(), fileName, false);
			}
		}
	}

	/**
	 * 从临时客户目录下的XML文件恢复临时客户
	 * @return
	 */
	public static List<Customer> rescovaryTemp() {
		// Rebuilds the temporary list from every .xml file directly under the temp root, skipping
		// files that are empty or yield no customer. The saved list is overwritten only when at
		// least one customer was found, so an empty scan leaves it untouched.
		List<Customer> listTemp = new ArrayList<Customer>();
		File tempClient = new File(FileUtil.getTempRootPath());
		if (tempClient.exists()) {
			File[] xmls = tempClient.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getAbsolutePath().endsWith(".xml");
				}
			});
			if (xmls != null && xmls.length > 0) {
				for (File xml : xmls) {
					String cusStr = FileUtil.getFromLocal(xml);
					if (!TextUtils.isEmpty(cusStr)) {
						Customer c = parseCustomer(cusStr);
						if (c != null) {
							listTemp.add(c);
						}
					}
				}
			}
		}
		if (listTemp.size() > 0) {
			TempCustomerActivity.saveTempCustomer(listTemp);
		}

		return listTemp;
	}

	/**
	 * 根据本地XML载入客户信息
	 * @param xml
	 * @return
	 */
	private static Customer parseCustomer(String xml) {
		// Walks the pull events. A mobileapi start tag creates a new temporary customer, and the
		// known child tags fill its fields through nextText; tags seen before mobileapi are
		// ignored. A later mobileapi tag replaces the customer, so the last one is returned. The
		// result is null when no mobileapi tag appears, and a parse error returns what was built
		// so far.
		Customer c = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {

				} else if (eventType == XmlPullParser.START_TAG) {

					if ("mobileapi".equals(xpp.getName())) {
						c = new Customer();
						c.setTemp(true);

					} else if ("customer_id".equals(xpp.getName())) {
						if (c != null) c.setCid(xpp.nextText());
					} else if ("cname".equals(xpp.getName())) {
						if (c != null) c.setCname(xpp.nextText());

					} else if ("csex".equals(xpp.getName())) {
						if (c != null) c.setCsex(xpp.nextText());

					} else if ("ctel".equals(xpp.getName())) {
						if (c != null) c.setCtel(xpp.nextText());
					} else if ("caddr".equals(xpp.getName())) {
						if (c != null) c.setCaddr(xpp.nextText());

					} else if ("loupan".equals(xpp.getName())) {
						if (c != null) c.setLoupan(xpp.nextText());
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					boolean isMobileApiEnd = "mobileapi".equals(xpp.getName());
				}
				eventType = xpp.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * 添加缓存临时客户至所有客户中并读取所有客户
	 */
	private void appendTempCus() {
		// Merges, saves and distributes. Temporary customers are sorted and placed at the head of
		// bases in place of any temporary entries already there. Non-temporary entries are written
		// to the cache with refreshed read flags, and the fragments enabled by the stage receive
		// the list.
		List<Customer> temps = TempCustomerActivity.getTempCustomers();
		// Orders by cid in descending string order, with null cids first. "20" comes before "10",
		// and "9" comes before "10" because the comparison is by characters, not numbers.
		Collections.sort(temps, new Comparator<Customer>() {
			@Override
			public int compare(Customer lhs, Customer rhs) {
				int i = -1;
				if (lhs.getCid() != null) {
					if (rhs.getCid() == null) {
						i = 1;
					} else if (lhs.getCid().compareTo(rhs.getCid()) <= 0) {
						i = lhs.getCid().compareTo(rhs.getCid()) < 0 ? 1 : 0;
					}
				}
				return i;
			}

		});
		// With no bases yet, the temporary list itself becomes bases. With no temporary customers,
		// bases is left unchanged, including any temporary entries already in it.
		if (bases == null) bases = temps;
		else if(temps.size()>0){
			List<Customer> toDel = new ArrayList<Customer>();
			for(Customer cc : bases){
				if(cc.isTemp()){
					toDel.add(cc);
				}
			}
			
			if(toDel.size()>0){
				bases.removeAll(toDel);
			}
			
			// Temporary customers go to the front, so the fragments list them before server
			// customers.
			bases.addAll(0,temps);
		}
		

		if (bases != null && bases.size() > 0) {
			List<Customer> localCustomer = getLocalCustomers();
			List<Customer> toSave = new ArrayList<Customer>();
			// Temporary entries are not cached here. A server customer that is new, has a changed
			// status, or was unread gets read set to false before the cache is rewritten.
			for(Customer cc : bases){
				if(cc.isTemp()){
					continue;
				}else{
					if(statusChanged(localCustomer,cc)){
						cc.read=false;
					}
					 toSave.add(cc);
				}
			}
			if(toSave.size()>0){
				saveLocalCustomer(toSave);	
			}
			// CLIENT_STAGE (default 4) decides which tabs get data: temp from stage 3 upward,
			// produce only at stage 4, and scale and design always.
			int nStage = YFConfig.instance().getInt("CLIENT_STAGE", 4);
			if (nStage >= 3) {
				temp.loadData(bases);	
			}
			
			scale.loadData(bases);
			design.loadData(bases);
			if (nStage == 4) {
				produce.loadData(bases); 
			}
			// Unread markers are recomputed from the files just saved.
			BackgroundWarnTask backgroundWarnTask = new BackgroundWarnTask();
			backgroundWarnTask.execute();
			
		} else {
			// With nothing to show, the fragments still get the null or empty list. Their refresh
			// views are completed through the fragments' static instances, following the same
			// CLIENT_STAGE rules.
			showToast(getString(R.string.TaskActivity_35));
			dismissWatingDialog();
			scale.loadData(bases);
			design.loadData(bases);
			int nStage = YFConfig.instance().getInt("CLIENT_STAGE", 4);
			if (nStage >= 3) {
				temp.loadData(bases);
				FragmentTemp.ft.root_scrollview.onRefreshComplete();
			}
			FragmentScale.fc.root_scrollview.onRefreshComplete();
			FragmentDesign.fd.root_scrollview.onRefreshComplete();
			if (nStage == 4) {
				produce.loadData(bases);
				FragmentProduce.fp.root_scrollview.onRefreshComplete();
			}
		}

	}

	/**
	 * The progress indicator is a view in the layout. When task_progressbar is null, this method
	 * and showWatingDialog do nothing.
	 */
	public void dismissWatingDialog() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.GONE);
		}
	}

	public void showWatingDialog() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.VISIBLE);
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request 0 is the screen opened by handle. A result of R.string.login completes the refresh
	 * views (produce only when produced is true) and reloads, and any other result shows a toast.
	 * Request 1 is the temporary customer editor, which triggers a reload only when it returns
	 * data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == R.string.login) {
				FragmentTemp.ft.root_scrollview.onRefreshComplete();
				FragmentScale.fc.root_scrollview.onRefreshComplete();
				FragmentDesign.fd.root_scrollview.onRefreshComplete();
				if (produced) {
					FragmentProduce.fp.root_scrollview.onRefreshComplete();
				}
				doLoadData();
			} else {
				showToast( getString(R.string.TaskActivity_36));
			}
		} else if (requestCode == 1) {
			if (data != null) {
				doLoadData();
			}
		}
	}
	/**
	 * Saved under the same key that onCreate reads back after the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("bases", (Serializable) bases);
		Log.d("BaseFragment", "TaskActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	/**
	 * 获取本地客户
	 * @return
	 */
	public static List<Customer> getLocalCustomers() {
		// Parses the cache as a JSON array first. If that throws, the text is retried as the older
		// object with customs, count and custom. The result is an empty list for an empty file,
		// for a count of 0, or when the fallback also fails.
		String tempStr = null;
		List<Customer> cs = new ArrayList<Customer>();
		try {
			tempStr = FileUtil.getFromLocal(FileUtil.getCuurentUserCustomerPath(), fileName);
			if (tempStr != null && !"".equals(tempStr)) {
				cs = com.alibaba.fastjson.JSONArray.parseArray(tempStr, Customer.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("客户列表兼容模式");
			if (!TextUtils.isEmpty(tempStr)) {
				try {
					JSONObject root = new JSONObject(tempStr);
					if (root.has("customs")) {
						List<Customer> bs = new ArrayList<Customer>();
						JSONObject customs = root.getJSONObject("customs");
						if (customs.getInt("count") > 1) {
							JSONArray array = customs.getJSONArray("custom");
							bs = com.alibaba.fastjson.JSONArray.parseArray(array.toString(), Customer.class);

						} else if (customs.getInt("count") == 1) {
							JSONObject one = customs.getJSONObject("custom");
							Customer base = com.alibaba.fastjson.JSONObject.parseObject(one.toString(), Customer.class);
							bs = new ArrayList<Customer>();
							bs.add(base);

						}
						cs=bs;
					}
				} catch (Exception e1) {

				}
			}

		}
		return cs;
	}

	/**
	 * 保存客户信息至本地
	 *
	 * @param cs
	 */
	public static void saveLocalCustomer(List<Customer> cs) {
		// A null list writes nothing, while an empty list overwrites the cache. The text written
		// is the string form of the list stored under data, which getLocalCustomers parses back.
		if (cs != null) {
			com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
			jo.put("data", cs);
			FileUtil.save2Local(jo.get("data").toString(), FileUtil.getCuurentUserCustomerPath(), fileName, false);
		}
	}
	
	/**
	 * 数据回调，主要是Activity内部的刷新列表
	 *
	 */
	public static interface DataCallback {
		/**
		 * 数据加载，主要是Activity内部的刷新列表
		 * 
		 * @param customers
		 */
		public void loadData(List<Customer> customers);
		/**
		 * 
		 * 使用触屏事件
		 * @param customerId
		 */
		public void performClick(int customerId);

	}
	
	 /**
     * 未读客户提示
     *
     */
    class BackgroundWarnTask extends AsyncTask<String, String, String> {
    	
		private ArrayList<String> mContactsNumber = new ArrayList<String>();
    	/**
    	 * Unread flag per tab index, 0 to 3, filled in doInBackground and read on the main thread
    	 * in onProgressUpdate.
    	 */
    	Map<Integer, Boolean> tabIndicator  = new HashMap<Integer, Boolean>();
		

		/**
		 * Combines temporary and cached customers. Unread temporary ones mark tab 0, and unread
		 * cached ones mark tab 1, 2 or 3 by status string (TaskActivity_26, 27 to 30, or 31 to
		 * 34); other statuses mark nothing. Progress is published only when there is at least one
		 * customer, so with none the tab markers keep their previous state.
		 */
		@Override
		protected String doInBackground(String... params) {
			//载入最新的临时客户
			List<Customer> temps = TempCustomerActivity.getTempCustomers();
			//载入最新的本地客户
			List<Customer> locals = getLocalCustomers();
			temps.addAll(locals);
			if(temps.size()>0){
				tabIndicator.put(0, false);
				tabIndicator.put(1, false);
				tabIndicator.put(2, false);
				tabIndicator.put(3, false);
				for(Customer c : temps){
					if(c.isTemp()){
						if(!c.read) tabIndicator.put(0, true);
					}else{
						if(getString(R.string.TaskActivity_26).equals(c.getCstatus())){
							if(!c.read) tabIndicator.put(1, true);
						}else if(getString(R.string.TaskActivity_27).equals(c.getCstatus())||
										getString(R.string.TaskActivity_28).equals(c.getCstatus())||
										getString(R.string.TaskActivity_29).equals(c.getCstatus())||
										getString(R.string.TaskActivity_30).equals(c.getCstatus())){
							if(!c.read) tabIndicator.put(2, true);
						}else if(getString(R.string.TaskActivity_31).equals(c.getCstatus())||
								getString(R.string.TaskActivity_32).equals(c.getCstatus())||
								getString(R.string.TaskActivity_33).equals(c.getCstatus())||
								getString(R.string.TaskActivity_34).equals(c.getCstatus())){
							if(!c.read) tabIndicator.put(3, true);
						}
					}
				}
				publishProgress("");
				
			}
			return "";
		}

		/**
		 * Runs on the main thread. Each tab view is found by the id 0xffff00 plus its index, and
		 * its tips image is shown for unread tabs and otherwise made invisible while keeping its
		 * space.
		 */
		protected void onProgressUpdate(String... values) {
			if(mIndicator!=null&&mIndicator.getTabCount()>0){
				for(int i = 0;i<mIndicator.getTabCount();i++){
					View tab = mIndicator.findViewById(0xffff00+i);
					ImageView tips = (ImageView)tab.findViewById(R.id.tab_title_tips);
					if(tabIndicator.get(i)){
						tips.setVisibility(View.VISIBLE);
					}else{
						tips.setVisibility(View.INVISIBLE);
					}
				}	
			}
		}
	}

	 /**
     * 当点击Indicator激活Fragment的变化情况
     * 
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
    	super.onPageSelected(position);
    }

	/**
	 * Direction 0 hides the tab indicator, and direction 1 shows it again. Any other value leaves
	 * it as it is.
	 */
	@Override
	public void onScrollChange(int direct) {
		if(direct==0){
			mIndicator.setVisibility(View.GONE);
		}else if(direct==1){
			mIndicator.setVisibility(View.VISIBLE);
		}
	}
}
