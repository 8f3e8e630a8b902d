/*
 * Fills the Backend tables with one demo user's customers, orders and notices, and writes that
 * user's login into YFConfig. setUp calls seed and then loggedIn before building a screen. USER
 * and TOKEN hold the same values in the user row and in the saved login.
 */
package com.renlalio.cloudappyf;

import com.renlalio.stub.Backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Rows that the start runner and the tests put into the backend stand-in for program B. */
public final class DemoData {

	public static final String USER = "demo";
	public static final String PASSWORD = "123456";
	public static final String TOKEN = "t-demo";

	private DemoData() {
	}

	public static Map<String, String> row(String table, String... fieldsAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		// Reads the arguments in pairs and drops a trailing odd one, so row("t", "a", "1", "b")
		// stores only a=1.
		for (int i = 0; i + 1 < fieldsAndValues.length; i += 2)
			row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		// The map is added to the table and also returned, and the LinkedHashMap keeps the fields
		// in the order given.
		Backend.table(table).add(row);
		return row;
	}

	/** The app as after the demo user's login (the token that the stand-in holds for it). */
	public static void loggedIn() {
		// userToken is TOKEN, the token in the appyf_users row, and usernm matches that row's nm.
		com.renlalio.common.YFConfig.instance().putString("userName", USER);
		com.renlalio.common.YFConfig.instance().putString("usernm", "王设计");
		com.renlalio.common.YFConfig.instance().putString("userToken", TOKEN);
	}

	/** A user with customers in each stage, orders with comments, attachments and packages, and notices. */
	public static void seed() throws Exception {
		// This runs in every setUp, so the clear keeps each test to the rows below.
		Backend.start();
		Backend.clear();
		row("appyf_users", "name", USER, "password", PASSWORD, "nm", "王设计", "brd", "yf", "token", TOKEN);
		// One customer per stage (待量房, 设计中 and 生产中) for the scale, design and produce tabs, with
		// cids 1001 to 1003 that the tests look up as view ids.
		row("customers", "user", USER, "cid", "1001", "cname", "李四", "csex", "先生", "ctel", "13800000001",
				"caddr", "天河路1号", "loupan", "花园小区", "cstatus", "待量房", "ctime", "2024-03-05 10:00:00");
		row("customers", "user", USER, "cid", "1002", "cname", "赵敏", "csex", "女士", "ctel", "13800000002",
				"caddr", "中山路8号", "loupan", "其他", "cstatus", "设计中", "ctime", "2024-03-06 14:00:00");
		row("customers", "user", USER, "cid", "1003", "cname", "周强", "csex", "先生", "ctel", "13800000003",
				"caddr", "解放路3号", "loupan", "江景苑", "cstatus", "生产中", "ctime", "2024-03-01 09:00:00");
		// The pushed customer's cid, 2024030700001, has 13 digits. Its list row is found by the
		// digits after the first four, 30700001.
		row("appyf_pushed", "user", USER, "cid", "2024030700001", "cname", "钱多多", "csex", "女士", "ctel",
				"13900000004", "loupan", "新城花园", "cstatus", "临时客户");
		// A1001 belongs to customer 1003 and owns the comment, attachment and package rows below
		// through code. A1002 has status 审核未通过.
		row("appyf_orders", "user", USER, "code", "A1001", "status", "生产中", "customer_name", "周强",
				"product_info", "衣柜", "mat_color", "白橡", "customer_id", "1003", "customer_tel", "13800000003",
				"customer_addr", "解放路3号", "space", "主卧房", "color", "白橡", "order_type", "正常单",
				"create_time", "2024-03-02", "jf_date", "2024-04-01");
		row("appyf_orders", "user", USER, "code", "A1002", "status", "审核未通过", "customer_name", "赵敏",
				"product_info", "书柜", "mat_color", "胡桃", "budan", "0");
		row("appyf_comments", "code", "A1001", "name", "审核员", "content", "尺寸已确认", "posttime", "2024-03-03 09:30:00");
		row("appyf_attachments", "code", "A1001", "name", "图纸.pdf", "fid", "f1", "content", "drawing");
		row("appyf_packages", "code", "A1001", "pkgnum", "1", "pkgname", "柜体", "batch", "B01", "step", "已出仓",
				"ruku", "2024-03-20", "chucang", "2024-03-22");
		row("appyf_recommends", "CloudID", "7", "xg_file", "a.png", "color", "4CAF50");
		row("appyf_recommends", "CloudID", "9", "xg_file", "b.png", "color", "FF9800");
		// Two notices whose param1 is JSON text with a title, a description and a custom_content
		// type of 0 or 1.
		row("appyf_operations", "user", USER, "code", "1", "param1",
				"{\"title\":\"系统消息\",\"description\":\"新版量房规范已发布\",\"custom_content\":{\"type\":\"0\"}}");
		row("appyf_operations", "user", USER, "code", "1", "param1",
				"{\"title\":\"订单通知\",\"description\":\"订单A1001已发货\",\"custom_content\":{\"type\":\"1\"}}");
	}
}
