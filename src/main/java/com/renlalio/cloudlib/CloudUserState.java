/*
 * Holds the signed-in cloud user's id, token, brand and usernm_ together with the
 * push-notification ids, persisting them in the CloudUserState preferences and mirroring them into
 * YFConfig. init must be called first, because every other method uses the context it stores.
 * Login, logout and push-parameter changes update these fields, save them and register or
 * unregister push on the server through background posts. The order-browsing methods fetch XML
 * through CloudUserXml, which caches each response in a local file, and wrap the result in
 * KeyValueAdapter subclasses that give each row a title, a content line and a key.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.common.IDataContext;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云后台用户登录状态管理和访问
 */
public class CloudUserState {
	/**
	 * Set only by init and null until then.
	 */
	private Context context_;
	private String notiType_;
	/**
	 * Null until addNotification runs; getNotiOrderCode hands it out once and then resets it to
	 * empty.
	 */
	private String notiOrderCode_;
	/**
	 * The login fields start empty, so isLogin is false before any preferences are loaded.
	 */
	private String userName_ = "";
	private String userToken_ = "";
	private String userBrand_ = "";
	private String usernm_ = "";
	private String notiUserID_ = "";
	private String notiUserChannel_ = "";

	/**
	 * Writes only when the WEB_LOGIN flag is true, which is its default. The six fields go to the
	 * private CloudUserState preferences and, under the same keys, to YFConfig. With the flag
	 * false nothing is written, yet true is still returned.
	 */
	private boolean savePreferences() {
		if(YFConfig.instance().getBoolean("WEB_LOGIN", true)){
			SharedPreferences prefs = context_.getSharedPreferences("CloudUserState",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("userName", userName_);
			ed.putString("userToken", userToken_);
			ed.putString("userBrand", userBrand_);
			ed.putString("usernm", usernm_);
			ed.putString("notiUserID", notiUserID_);
			ed.putString("notiUserChannel", notiUserChannel_);
			// commit writes synchronously, so the values are on disk before the YFConfig copy is
			// made.
			ed.commit();

			YFConfig yl = YFConfig.instance();
			yl.putString("userName", userName_);
			yl.putString("userToken", userToken_);
			yl.putString("userBrand", userBrand_);
			yl.putString("usernm", usernm_);
			yl.putString("notiUserID", notiUserID_);
			yl.putString("notiUserChannel", notiUserChannel_);
		}
		return true;
	}

	/**
	 * Reads back the six keys written by savePreferences, and any key not stored yet yields an
	 * empty string. YFConfig is not consulted here.
	 */
	private boolean loadPreferences() {
		SharedPreferences prefs = context_.getSharedPreferences("CloudUserState",
				Context.MODE_PRIVATE);
		userName_ = prefs.getString("userName", "");
		userToken_ = prefs.getString("userToken", "");
		userBrand_ = prefs.getString("userBrand", "");
		usernm_ = prefs.getString("usernm", "");
		notiUserID_ = prefs.getString("notiUserID", "");
		notiUserChannel_ = prefs.getString("notiUserChannel", "");
		return true;
	}

	/**
	 * prepare creates the local cache folder. Preferences are loaded only if it succeeds, because
	 * && short-circuits.
	 */
	public boolean init(Context context) {
		context_ = context;
		
    	CloudUserXml data = CloudUserXml.create(context, false);
    	boolean ready = data.prepare() && loadPreferences();
    	
		return ready;
	}
	
    /**
     * Runs CloudUserXml.postX on a new thread and discards its reply, so the caller returns at
     * once. The thread builds its own CloudUserXml with the network flag set to true, so postX
     * always attempts the request.
     */
    private void threadPostX(  String url) {
    	class ThreadPostThread extends Thread {
        	Context context_;                                                                                            
        	String url_;                                                                                               
        	ThreadPostThread(Context context, String url) {
        		context_ = context; 
        		url_ = url;
        	}
        	
        	public void run() { 
        	    	CloudUserXml data = CloudUserXml.create(context_, true);
        	    	data.postX(url_);
        	}
        }
    	
        Thread t = new ThreadPostThread(context_, url);
        t.start();
    }

	private void addPushToCloud() {
		// The format's placeholders are filled in this order: usernm_, userBrand_, userName_,
		// userToken_, notiUserID_, notiUserChannel_, the app version name, Build.MANUFACTURER and
		// Build.MODEL.
		String fmt = Global.URL_Push_Regist;
		String sVersionName = "1.0";
		// Keeps "1.0" if the package lookup fails.
		try {
			sVersionName = context_.getPackageManager().getPackageInfo(
					context_.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			// Each value is URL-encoded as UTF-8 so it can sit inside a query string. Any
			// exception in this block is only printed, and then no request is sent.
			String uusernm_ = URLEncoder.encode(usernm_, "utf-8");
			String uuserBrand_ = URLEncoder.encode(userBrand_, "utf-8");
			String uuserName_ = URLEncoder.encode(userName_, "utf-8");
			String uuserToken_ = URLEncoder.encode(userToken_, "utf-8");
			String unotiUserID_ = URLEncoder.encode(notiUserID_, "utf-8");
			String unotiUserChannel_ = URLEncoder.encode(notiUserChannel_,
					"utf-8");
			String usVersionName = URLEncoder.encode(sVersionName, "utf-8");
			String umanufacturer = URLEncoder.encode(Build.MANUFACTURER,
					"utf-8");
			String umodel = URLEncoder.encode(Build.MODEL, "utf-8");

			String url = String.format(fmt, uusernm_, uuserBrand_, uuserName_,
					uuserToken_, unotiUserID_, unotiUserChannel_, usVersionName,
					umanufacturer, umodel);

			threadPostX(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void removePushFromCloud() {
		// Called only from logout, before notiUserID_ is cleared, because the unregister URL needs
		// that id.
		String fmt = context_.getString(R.string.web_notice_unregister_ip1);
		String url = String.format(fmt, userName_, notiUserID_);
		threadPostX(url);
	}
	
    /**
     * With WEB_LOGIN true, the user counts as logged in when the in-memory token is non-empty.
     * Otherwise the token is read from YFConfig, which is where logout writes it in that mode.
     */
    public boolean isLogin() {
    	if(YFConfig.instance().getBoolean("WEB_LOGIN", true)){
    		return !YfUtil.stringIsEmpty(userToken_);
    	}else{
    		boolean flag = false;
            String sToken = YFConfig.instance().getString("userToken", "");
            if( !DrawUtil.stringIsEmpty(sToken)){
	            // A token equal to the CloudUserState_0 string resource also sets
	            // Global.isTemCLient as a side effect; this class only ever sets it to true.
	            if( sToken.compareTo(Global.globalContext.getString(R.string.CloudUserState_0))==0){
	            	Global.isTemCLient = true;
	            }
            }
            if( !TextUtils.isEmpty(sToken)){
            	flag = true;
            }
    		return flag;
    	}
    }
    
	/**
	 * The login reply is parsed as XML. Its body element must contain cid, nm, tk and brd, which
	 * are stored as userName_, usernm_, userToken_ and userBrand_.
	 */
	public boolean setLoginHtml(String html) {
    	CloudUserXml data = CloudUserXml.create(context_, false);
    	IDataContext dc = data.parseLoginHtml(html);
    	if (dc==null)
    		return false;
    	IDataContext content = dc.getChild("body");
    	if (content==null)
    		return false;
    	IDataContext cid = content.getChild("cid");
    	IDataContext nm = content.getChild("nm");
    	IDataContext tk = content.getChild("tk");
    	IDataContext brd = content.getChild("brd");
    	// A body missing any of these four children is rejected.
    	if ((cid==null)||(nm==null)||(tk==null)||(brd==null))
    		return false;
    	userName_ = cid.getValue(null);
    	userToken_ = tk.getValue(null);
    	userBrand_ = brd.getValue(null);
    	usernm_ = nm.getValue(null);
    	
    	// With WEB_LOGIN off, savePreferences writes nothing and isLogin reads YFConfig, so in
    	// that mode the result depends on the token already stored in YFConfig rather than the one
    	// just parsed.
    	savePreferences();
    	if (isLogin()){
    		// Push registration needs the push user id; if that id arrives later, setPushParam
    		// sends the registration instead.
    		if( !YfUtil.stringIsEmpty(notiUserID_) )
    			addPushToCloud();
    		return true;
    	}
    	return false;
	}
	
	/**
	 * Stores the push ids even when the user is not logged in, so a later setLoginHtml can
	 * register them. Registration is sent now only if the user is already logged in, and empty ids
	 * are not rejected.
	 */
	public void setPushParam(String userId, String channelId) {
		notiUserID_ = userId;
		notiUserChannel_ = channelId;
		savePreferences();
		if (isLogin())
			addPushToCloud();
	}
	
	/**
	 * Unregisters first, because that request uses notiUserID_, which is cleared below. userName_,
	 * userBrand_ and usernm_ are kept; only the token and the push ids are emptied.
	 */
	public void logout() {
		if( !YfUtil.stringIsEmpty(notiUserID_) )
			removePushFromCloud();

		userToken_ = "";
		notiUserID_ = "";
		notiUserChannel_ = "";
		// With WEB_LOGIN off, savePreferences would write nothing, so the cleared values go
		// straight to YFConfig, where isLogin reads the token in that mode.
		if(!YFConfig.instance().getBoolean("WEB_LOGIN", true)){
			YFConfig yl = YFConfig.instance();
			yl.putString("userToken", userToken_);
			yl.putString("notiUserID", notiUserID_);
			yl.putString("notiUserChannel", notiUserChannel_);
		}else{
			savePreferences();
		}
	}
	
	/**
	 * customContentString is read as a JSON object whose type and order_id strings become
	 * notiType_ and notiOrderCode_. For example, {"type":"order","order_id":"A1"} leaves "A1" for
	 * getNotiOrderCode. Empty input or invalid JSON leaves both values empty instead of failing,
	 * and the method returns true in every case.
	 */
	public boolean addNotification(String title, String description, String customContentString) {
		String noti_type = "";
		String order_code = "";
		if( !YfUtil.stringIsEmpty(customContentString) ) {  
		    try {  
		        JSONObject customJson = new JSONObject(customContentString);  
		        if (customJson.has("type")) {
		            noti_type = customJson.getString("type");
		        }
		        if (customJson.has("order_id")) {
		        	order_code = customJson.getString("order_id");
		        }
		    } catch (JSONException e) {  
		        e.printStackTrace();
		    }  
		} 
		
		// CloudUserXml.addNotification stores nothing, so these values live only in the two fields
		// below.
		CloudUserXml data = CloudUserXml.create(context_, false);
		data.addNotification(title, description, noti_type, order_code);
		notiType_ = noti_type;
		notiOrderCode_ = order_code;
		return true;
	}
	
	private boolean isValidNetwork() {
		return YfUtil.isValidNetwork(context_);
	}
	
	/**
	 * Fetches the category list for the current user and token and caches it as categories.xml;
	 * when offline, the cached copy is read instead. No data gives the reload row. A root element
	 * named err gives a row showing its text with a logout key. Otherwise there is one row per
	 * child.
	 */
	public KeyValueAdapter getOrderCategories() {
		String fmt = context_.getString(R.string.web_query_categories_ip1);
		String url = String.format(fmt, userName_, userToken_);
    	CloudUserXml data = CloudUserXml.create(context_, isValidNetwork());
    	IDataContext dc = data.query(url, "categories.xml");
    	KeyValueAdapter adapter_dc;
    	if(dc==null) {
    		adapter_dc = getNotFound();
    	} else {
    		if (dc.getName().equals("err")){
        		String error = dc.getValue(null);
    			adapter_dc = getNotFound(error);
    		}
    		else
				adapter_dc = new KeyValueAdapter(context_, dc) {
					@Override
					protected String getContent(int position) {
				    	// The content line shows the child's count through the content_category
				    	// format.
				    	String fmt = context_.getString(R.string.content_category);
				    	String s = String.format(fmt, countForPosition(position));
						return s;
					}
					
					@Override
					protected String getTitle(int position) throws Exception {
						return attrForPosition(position, "name"); 
					}
	
					// The key is the row index as text, so the third category gets "2";
					// getOrderCategory turns it back into a child index.
					@Override
					public String keyForPosition(int position) {
						return String.valueOf(position);
					}
				};
    	}
    	return adapter_dc;
	}
	
	private KeyValueAdapter getNotFound() {
		return getNotFound(null);
	}
	/**
	 * Builds a single placeholder row despite the null data, because getCount is fixed at 1. Its
	 * key is "[reload]" when there is no error text and "[logout]" when the server returned one.
	 * The content shows that text or the generic not-found message.
	 */
	private KeyValueAdapter getNotFound(final String error) {
		return new KeyValueAdapter(context_, null) {
			@Override
			public int getCount() {
				return 1;
			}
			
			@Override
			protected String getContent(int position) {
				return YfUtil.stringIsEmpty(error)?context_.getString(R.string.content_notfound2):error;
			}
			
			@Override
			protected String getTitle(int position) throws Exception {
				return context_.getString(R.string.content_notfound); 
			}

			@Override
			public String keyForPosition(int position) {
				return YfUtil.stringIsEmpty(error)?"[reload]":"[logout]";
			}
		};
	}
	
    /**
     * No URL is passed, so nothing is fetched; the rows come from the categories.xml saved by
     * getOrderCategories. kCategory must be a numeric key from that list, because a non-number
     * makes Integer.valueOf throw NumberFormatException.
     */
    public KeyValueAdapter getOrderCategory(String kCategory) {
    	CloudUserXml data = CloudUserXml.create(context_, isValidNetwork());
    	IDataContext dc = data.query(null, "categories.xml");
    	if(dc==null) {
    		return getNotFound();
    	}
    	dc = dc.getChild(Integer.valueOf(kCategory).intValue());
    	KeyValueAdapter adapter_dc = new KeyValueAdapter(context_, dc) {
			@Override
			protected String getContent(int position) {
		    	String fmt = context_.getString(R.string.content_order);
		    	String s = String.format(fmt, attrForPosition(position, "customer_name"), 
		    			attrForPosition(position, "product_info"));
				return s;
			}
			
			@Override
			protected String getTitle(int position) throws Exception {
				// Both the title and the key are the order's code attribute.
				return attrForPosition(position, "code"); 
			}

			@Override
			public String keyForPosition(int position) {
				return attrForPosition(position, "code");
			}
		};
    	return adapter_dc;
	}

    
    
    /**
     * Fetches one order and caches it under the kID name, so kID "1001" is saved as 1001.xml.
     * getOrderAttachments and getOrderComments later read that same file without going online.
     */
    public KeyValueAdapter getOrderDetails(String kID) {
		String fmt = context_.getString(R.string.web_query_order_ip1);
		String url = String.format(fmt, userName_, userToken_, kID);
    	CloudUserXml data = CloudUserXml.create(context_, isValidNetwork());
    	IDataContext dc = data.query(url, "" + kID + ".xml");
    	KeyValueAdapter ovr;
    	if(dc==null) {
    		ovr = getNotFound();
    	} else {
        	ovr = new KeyValueAdapter(context_, dc) {
        		
    			// Built lazily on the first getCount call. getContent, getTitle and keyForPosition
    			// index into it, so they assume getCount has already run.
    			private ArrayList<TitleAndAttr> titleAndAttrData_ = null;
    			// Seventeen fixed rows, each pairing a title string resource with an order
    			// attribute; only the attachments and comments rows get a non-empty key.
    			private void createData() {
    				titleAndAttrData_ = new ArrayList<TitleAndAttr>();
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_order_code, "code"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_customer_id, "customer_id"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_customer_name, "customer_name"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_customer_addr, "customer_addr"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_customer_tel, "customer_tel"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_product_info, "product_info"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_create_time, "create_time"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_create_time2, "create_time2"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_jf_date, "jf_date"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_space, "space"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_create_man, "create_man"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_check_man, "check_man"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_check_tel, "check_tel"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_color, "color"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_order_type, "order_type"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_attachments, "attachments", "attachments"));
    				titleAndAttrData_.add(new TitleAndAttr(R.string.content_comments, "comments", "comments"));
    			}
    			@Override
    			public int getCount() {
    				if (titleAndAttrData_==null)
    					createData();
    				return titleAndAttrData_.size();
    			}
    			@Override
    			protected String getContent(int position) {
    				String attr = titleAndAttrData_.get(position).attr_;
    				String s;
    				// The attachments and comments rows show a child count through a summary
    				// format instead of an attribute value.
    				if( attr == "attachments"){
    			    	String fmt = context_.getString(R.string.content_attachments_summary);
    			    	s = String.format(fmt, countForAttr(attr));
    				}else if (attr=="comments"){
       			    	String fmt = context_.getString(R.string.content_comments_summary);
        			    s = String.format(fmt, countForAttr(attr));
    				}else{
    					s = attrForPosition(-1, attr);
    				}
    				return s;
    			}
    			
    			@Override
    			protected String getTitle(int position) throws Exception {
    				return context_.getString(titleAndAttrData_.get(position).title_);
    			}

    			@Override
    			public String keyForPosition(int position) {
    				return titleAndAttrData_.get(position).key_;
    			}

    			// The two-argument constructor leaves the key empty.
    			class TitleAndAttr{
    				public TitleAndAttr(int title, String attr){
    					title_ = title;
    					attr_ = attr;
    					key_ = "";
    				}
    				public TitleAndAttr(int title, String attr, String key){
    					title_ = title;
    					attr_ = attr;
    					key_ = key;
    				}
    				public int title_;
    				public String attr_;
    				public String key_;
    			}
    			
    		};	
    	}

		return ovr;
	}

    /**
     * Uses a CloudUserXml with the network flag off, so the URL built above is never requested and
     * only the cached order file is read. The data therefore comes from the copy that an earlier
     * online getOrderDetails call saved. A copy without an attachments child yields the not-found
     * row.
     */
    public KeyValueAdapter getOrderAttachments(String kID) {
		String fmt = context_.getString(R.string.web_query_order_ip1);
		String url = String.format(fmt, userName_, userToken_, kID);

    	CloudUserXml data = CloudUserXml.create(context_, false);
    	IDataContext dc = data.query(url, "" + kID + ".xml");
    	KeyValueAdapter ovr;
    	if(dc==null) {
    		ovr = getNotFound();
    	} else {
        	dc = dc.getChild("attachments");
        	if (dc==null) {
        		ovr = getNotFound();
        	} else {
				ovr = new KeyValueAdapter(context_, dc) {
					@Override
					protected String getContent(int position) {
						return "";
					}
					
					@Override
					protected String getTitle(int position) throws Exception {
						// Each row's title is the attachment's name, and its key is the url
						// attribute.
						return attrForPosition(position, "name"); 
					}
	
					@Override
			public String keyForPosition(int position) {
						return attrForPosition(position, "url");
					}
				};	
        	}
    	}

		return ovr;
	}
    
    
    /**
     * Reads the cached order file offline, as getOrderAttachments does, and lists its comments
     * plus one extra row at the end for adding a comment.
     */
    public KeyValueAdapter getOrderComments(String kID) {
		String fmt = context_.getString(R.string.web_query_order_ip1);
		String url = String.format(fmt, userName_, userToken_, kID);

    	CloudUserXml data = CloudUserXml.create(context_, false);
    	IDataContext dc = data.query(url, "" + kID + ".xml");
    	KeyValueAdapter ovr;
    	if(dc==null) {
    		ovr = getNotFound();
    	} else {
        	dc = dc.getChild("comments");
        	if (dc==null) {
        		ovr = getNotFound();
        	} else {
				ovr = new KeyValueAdapter(context_, dc) {
					// Index of the add row, fixed on the first getCount call to the number of
					// comments: three comments give a count of 4, with position 3 as the add row.
					// getContent, getTitle and keyForPosition need getCount to have run first;
					// before that, -1 matches no row.
					private int addPosition_ = -1;
					@Override
					public int getCount() {
						int cnt = super.getCount();
						if (addPosition_<0)
							addPosition_ = cnt;
						return cnt+1;
					}
					
					@Override
					protected String getContent(int position) {
						String s;
						if (addPosition_==position) {
					    	s = context_.getString(R.string.content_comment_add_summary);
						}
						else {
							s = attrForPosition(position, "content");
						}
						return s;
					}
					
					@Override
					protected String getTitle(int position) throws Exception {
						String s; 
						if (addPosition_==position) {
							s = context_.getString(R.string.content_comment_add);
						} else {
					    	String fmt = context_.getString(R.string.content_comment);
					    	s = String.format(fmt, attrForPosition(position, "name"), 
					    			attrForPosition(position, "posttime"));
						}
						return s;
					}
	
					@Override
			public String keyForPosition(int position) {
						String s = "";
						// Only the add row has a key, "add"; comment rows return an empty key.
						if (addPosition_==position) {
							s = "add";
						}
						return s;
					}
				};	
        	}
    	}

		return ovr;
	}

    public CharSequence getUsername() {
		return userName_;
	}
    
	/**
	 * The comment is URL-encoded as GBK, and the post runs synchronously on the caller's thread
	 * with the network flag forced on. The return value is the server's reply text, "[error]" when
	 * the post fails, or the encoding exception's message.
	 */
	public String addOrderComment(String orderCode, String comment) {
	    String comment2;
		try {
			comment2 = java.net.URLEncoder.encode(comment, "gbk");
		} catch (UnsupportedEncodingException e) {
			return e.getMessage();
		}
		String fmt = context_.getString(R.string.web_add_comment_ip1);
		String url = String.format(fmt, userName_, userToken_, orderCode, comment2);

    	CloudUserXml data = CloudUserXml.create(context_, true);
    	return data.postX(url);

	}

	/**
	 * Returns the order code from the last notification once and then empties it, so a second call
	 * gives "". Before any notification it returns null.
	 */
	public String getNotiOrderCode() {
		String s = notiOrderCode_;
		notiOrderCode_ = "";
		return s;
	}
}
