/*
 * Stand-in routes for program B ("cloudappyf"): login, the home screen's recommended pictures and
 * backend notices, the app version, the customer lists (pushed temporary customers, invalidation,
 * details, private-design requests, customer upload), the orders with their comments, attachments
 * and packages, uploaded photos and drawings with the data sync that hands them back as one package
 * per customer, crash logs, and the brand's web pages. It keeps what the app sends in Backend's tables and answers
 * in the XML that Utils.xml2JSON turns into JSON. Users, customers and orders are rows of the tables
 * "appyf_users", "customers" (shared with program A) and "appyf_orders" (a test or the start runner puts them there).
 */
package com.renlalio.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public final class ProgramBRoutes {

	/** Customer fields the app's Customer bean reads from a list entry. */
	static final String[] CUSTOMER_FIELDS = { "cid", "cname", "csex", "ctel", "caddr", "loupan", "gps", "cstatus",
			"ctime" };
	/** Order fields of a list entry and of the detail answer. */
	static final String[] ORDER_FIELDS = { "code", "customer_name", "product_info", "mat_color", "budan",
			"customer_id", "customer_tel", "customer_addr", "space", "color", "order_type", "create_time",
			"create_time2", "create_man", "check_man", "check_tel", "jf_date", "dif_grade", "comment", "price_ls",
			"price_jm" };

	private ProgramBRoutes() {
	}

	public static void register() {
		Backend.route("/appyf/login", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> user = first("appyf_users", "name", request.get("username"));
				if (user == null || !user.get("password").equals(request.get("password"))) {
					request.reply("text/xml", mobileapi("FAIL", "<interface>用户名或密码错误</interface>"));
					return;
				}
				// In this stub the token lives only in the user's row in memory and has no expiry;
				// each login replaces the previous token, so an older one no longer passes
				// authorized().
				user.put("token", UUID.randomUUID().toString());
				String brand = value(user, "brd", "yf");
				request.reply("text/xml", mobileapi("SUCCESS", "<interface><tk>" + user.get("token") + "</tk><cid>"
						+ esc(user.get("name")) + "</cid><nm>" + esc(value(user, "nm", user.get("name"))) + "</nm><brd>"
						+ esc(brand) + "</brd><resources><string name=\"BRAND_ID\">" + esc(brand)
						+ "</string><string name=\"CONFIG_VERSION\">1</string></resources></interface>"));
			}
		});
		Backend.route("/appyf/version.xml", version(false));
		Backend.route("/appyf/version_beta.xml", version(true));
		Backend.route("/appyf/recommend", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				StringBuilder sb = new StringBuilder("<root>");
				for (Map<String, String> r : Backend.table("appyf_recommends")) {
					sb.append("<case><CloudID>").append(esc(r.get("CloudID"))).append("</CloudID><user_uid>")
							.append(esc(value(r, "user_uid", ""))).append("</user_uid><xg_file>")
							.append(esc(Backend.url("/appyf/recommend/image?id=" + r.get("CloudID"))))
							.append("</xg_file><mark>").append(esc(value(r, "mark", ""))).append("</mark></case>");
				}
				request.reply("text/xml", sb.append("</root>").toString());
			}
		});
		// The picture of a recommendation: a plain placeholder in the recommendation's colour.
		Backend.route("/appyf/recommend/image", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> r = first("appyf_recommends", "CloudID", request.get("id"));
				if (r == null) {
					request.reply(404, "text/plain", new byte[0]);
					return;
				}
				BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
				int rgb = Integer.parseInt(value(r, "color", "4CAF50"), 16);
				for (int y = 0; y < 60; y++)
					for (int x = 0; x < 80; x++)
						image.setRGB(x, y, rgb);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				request.reply(200, "image/png", out.toByteArray());
			}
		});
		// Notices waiting for the user are handed out once.
		Backend.route("/appyf/backend", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				StringBuilder sb = new StringBuilder("<interface>");
				for (Map<String, String> op : take("appyf_operations", "user", request.get("username"))) {
					sb.append("<operation><code>").append(esc(op.get("code"))).append("</code><param1>")
							.append(esc(op.get("param1"))).append("</param1></operation>");
				}
				request.reply("text/xml", mobileapi("SUCCESS", sb.append("</interface>").toString()));
			}
		});
		Backend.route("/appyf/customer", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> p = params(request, "GBK");
				Map<String, String> user = authorized(p.get("n"), p.containsKey("auth_token") ? p.get("auth_token") : p.get("p"));
				if (user == null) {
					request.reply("text/xml", "<root><retcode>3</retcode><retmsg>登录已过期，请重新登录</retmsg></root>");
				} else if ("cuslist".equals(p.get("fn"))) {
					customerList(request, user.get("name"));
				} else if ("cuslost".equals(p.get("fn"))) {
					Map<String, String> c = customer(user.get("name"), p.get("cid"));
					if (c == null) {
						request.reply("text/xml", "<root><retcode>1</retcode><retmsg>没有这个客户</retmsg></root>");
						return;
					}
					c.put("lost", value(p, "reason", ""));
					c.put("lostcmt", value(p, "cmt", ""));
					request.reply("text/xml", "<root><retcode>0</retcode><retmsg>ok</retmsg></root>");
				} else if ("cusinfo".equals(p.get("fn"))) {
					Map<String, String> c = customer(user.get("name"), p.get("cid"));
					if (c == null) {
						request.reply("text/xml", "<root><retcode>1</retcode><retmsg>没有这个客户</retmsg></root>");
						return;
					}
					StringBuilder sb = new StringBuilder("<root><retcode>0</retcode><custom><baseinfo>");
					for (String f : new String[] { "cname", "csex", "ctel", "caddr", "loupan", "space", "lctime0", "ccomment" })
						sb.append(element(f, value(c, f, "")));
					sb.append("</baseinfo><lcinfo>");
					for (String f : new String[] { "lctime", "area", "price", "hx", "zxfg", "comment" })
						sb.append(element(f, value(c, "lc_" + f, "")));
					request.reply("text/xml", sb.append("</lcinfo></custom></root>").toString());
				} else {
					request.reply(400, "text/plain", ("unknown fn " + p.get("fn")).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		// Temporary customers pushed to the user are handed out once.
		Backend.route("/appyf/customer/push", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				List<Map<String, String>> pushed = take("appyf_pushed", "user", request.get("n"));
				StringBuilder sb = new StringBuilder("<interface>");
				for (Map<String, String> c : pushed) {
					sb.append("<data>");
					for (String f : CUSTOMER_FIELDS)
						sb.append(element(f, value(c, f, "")));
					sb.append("</data>");
				}
				// nothing pushed: no interface element, as the app checks for it
				request.reply("text/xml", mobileapi("SUCCESS", pushed.isEmpty() ? "" : sb.append("</interface>").toString()));
			}
		});
		// A request for a private design: s = "user,cid".
		Backend.route("/appyf/apply", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String[] s = value(request.params, "s", "").split(",");
				if (s.length != 2 || customer(s[0], s[1]) == null) {
					request.reply("text/xml", "<retcode>申请失败：没有这个客户</retcode>");
					return;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("user", s[0]);
				row.put("cid", s[1]);
				Backend.table("appyf_applies").add(row);
				request.reply("text/xml", "<retcode>已申请私人定制</retcode>");
			}
		});
		Backend.route("/appyf/order", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> p = params(request, "GBK");
				Map<String, String> user = authorized(p.get("n"), p.get("p"));
				if (user == null) {
					request.reply("text/xml", "<err>身份验证错误</err>");
					return;
				}
				if ("l".equals(p.get("fn"))) {
					orderList(request, user.get("name"));
					return;
				}
				Map<String, String> order = order(user.get("name"), p.get("o"));
				if (order == null) {
					request.reply("text/xml", "<err>没有这个订单</err>");
				} else if ("i".equals(p.get("fn"))) {
					orderDetail(request, order);
				} else if ("submit".equals(p.get("fn"))) {
					order.put("status", "待审核");
					request.reply("text/plain", "ok");
				} else {
					request.reply("text/xml", "<err>不支持的操作</err>");
				}
			}
		});
		Backend.route("/appyf/order/comment", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> p = params(request, "GBK");
				Map<String, String> user = authorized(p.get("n"), p.get("p"));
				if (user == null || order(user.get("name"), p.get("o")) == null || value(p, "c", "").trim().isEmpty()) {
					request.reply("text/xml", "<err>评论失败</err>");
					return;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("code", p.get("o"));
				row.put("name", value(user, "nm", user.get("name")));
				row.put("content", p.get("c"));
				row.put("posttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
				Backend.table("appyf_comments").add(row);
				request.reply("text/plain", "ok");
			}
		});
		Backend.route("/appyf/order/attachment", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				for (Map<String, String> a : Backend.find("appyf_attachments", "code", request.get("code"))) {
					if (a.get("fid").equals(request.get("fid"))) {
						request.reply(200, "application/octet-stream", value(a, "content", "").getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
				request.reply(404, "text/plain", new byte[0]);
			}
		});
		Backend.route("/appyf/upload/crash", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> row = new LinkedHashMap<String, String>(request.params);
				row.put("body", new String(request.body, StandardCharsets.UTF_8));
				Backend.table("appyf_crashes").add(row);
				request.reply("text/plain", "SUCCESS");
			}
		});
		// A photo (with its notes' XML for image2) or a drawing of a customer's room; the answer
		// carries the customer's new data version.
		for (final String kind : new String[] { "image", "image2", "xtd" }) {
			Backend.route("/appyf/upload/" + kind, new Backend.Route() {
				@Override
				public void handle(Backend.Request request) throws IOException {
					Map<String, String> p = request.params;
					if (authorized(p.get("u"), p.get("tk")) == null) {
						request.reply("text/xml", mobileapi("FAIL", "<interface>身份验证错误</interface>"));
						return;
					}
					Map<String, byte[]> parts = multipart(request);
					byte[] file = parts.get("uploadedfile");
					if (file == null) {
						request.reply("text/xml", mobileapi("FAIL", "<interface>没有文件</interface>"));
						return;
					}
					String name = partNames.get().get("uploadedfile");
					store(p.get("cid"), p.get("room"), name, file);
					if (parts.containsKey("xmlfile"))
						store(p.get("cid"), p.get("room"), partNames.get().get("xmlfile"), parts.get("xmlfile"));
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("user", p.get("u"));
					row.put("cid", p.get("cid"));
					row.put("room", p.get("room"));
					row.put("file", name);
					row.put("roomname", value(p, "rn", ""));
					row.put("roomtype", value(p, "rt", ""));
					Backend.table("resources").add(row);
					request.reply("text/xml", mobileapi("SUCCESS", "<interface>" + bumpVersion(p.get("cid")) + "</interface>"));
				}
			});
		}
		// The customer's XML (customer_id, username, cname, ...): a temporary customer becomes one of
		// the user's customers, a known one is updated.
		Backend.route("/appyf/customer/upload", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(\\w+)>([^<]*)</\\1>")
						.matcher(new String(request.body, StandardCharsets.UTF_8));
				while (m.find())
					fields.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
							.replace("&#39;", "'").replace("&amp;", "&"));
				String user = fields.get("username"), cid = fields.get("customer_id");
				if (first("appyf_users", "name", user) == null || cid == null) {
					request.reply("text/xml", mobileapi("FAIL", "<interface>没有这个用户</interface>"));
					return;
				}
				Map<String, String> c = customer(user, cid);
				if (c == null) {
					c = new LinkedHashMap<String, String>();
					c.put("user", user);
					c.put("cid", cid);
					Backend.table("customers").add(c);
				}
				for (String f : new String[] { "cname", "csex", "ctel", "caddr", "loupan", "gps", "cstatus" })
					if (fields.containsKey(f))
						c.put(f, fields.get(f));
				request.reply("text/xml", mobileapi("SUCCESS", "<interface>" + cid + "</interface>"));
			}
		});
		Backend.route("/appyf/upload/roomlabel", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("xml", new String(request.body, StandardCharsets.UTF_8));
				Backend.table("appyf_roomlabels").add(row);
				request.reply("text/xml", mobileapi("SUCCESS", "<interface>ok</interface>"));
			}
		});
		// Data sync: the customer's uploaded rooms and files as one package, when newer than the app's.
		Backend.route("/appyf/async", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String cid = request.get("cid");
				int version = version(cid);
				if (Backend.find("resources", "cid", cid).isEmpty()) {
					request.reply("text/xml", mobileapi("FAIL", "<interface>NOT_FOUND_RESOURCES</interface>"));
				} else if (version <= parseInt(request.get("ver"))) {
					request.reply("text/xml", mobileapi("FAIL", "<interface>LATEST_VERSION</interface>"));
				} else {
					String url = Backend.url("/appyf/async/package?cid=" + cid + "&ver=" + version + "&name=" + cid + "_" + version + ".zip");
					request.reply("text/xml", mobileapi("SUCCESS", "<version>" + version + "</version><resource><size>"
							+ dataPackage(cid).length + "</size><content>" + esc(url) + "</content></resource>"));
				}
			}
		});
		Backend.route("/appyf/async/package", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				request.reply(200, "application/zip", dataPackage(request.get("cid")));
			}
		});
		// The brand's web pages: a plain page that names the page and what the app sent.
		for (final String page : new String[] { "recommend", "wdzp", "xiaoguo", "jifen", "help", "feedback", "tribe",
				"qrcode", "sjsxy", "good", "lcck" }) {
			Backend.route("/appyf/page/" + page, new Backend.Route() {
				@Override
				public void handle(Backend.Request request) throws IOException {
					StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + page
							+ "</title></head><body><h1>" + page + "</h1><ul>");
					for (Map.Entry<String, String> e : request.params.entrySet())
						sb.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
					request.reply("text/html", sb.append("</ul></body></html>").toString());
				}
			});
		}
	}

	private static Backend.Route version(final boolean beta) {
		return new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> latest = null;
				for (Map<String, String> v : Backend.table("appyf_versions")) {
					if (beta == "true".equals(v.get("beta")))
						latest = v;
				}
				if (latest == null) {
					request.reply(404, "text/plain", new byte[0]);
					return;
				}
				request.reply("text/xml", "<version>" + element("name", latest.get("name")) + element("url", latest.get("url"))
						+ element("desc", value(latest, "desc", "")) + element("isforce", value(latest, "isforce", "0"))
						+ element("size", value(latest, "size", "")) + element("class", value(latest, "class", "0")) + "</version>");
			}
		};
	}

	private static void customerList(Backend.Request request, String user) throws IOException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : Backend.find("customers", "user", user)) {
			if (!c.containsKey("lost"))
				list.add(c);
		}
		StringBuilder sb = new StringBuilder("<root><retcode>0</retcode><customs><count>" + list.size() + "</count>");
		for (Map<String, String> c : list) {
			sb.append("<custom>");
			for (String f : CUSTOMER_FIELDS)
				sb.append(element(f, value(c, f, "")));
			sb.append("</custom>");
		}
		request.reply("text/xml", sb.append("</customs></root>").toString());
	}

	private static void orderList(Backend.Request request, String user) throws IOException {
		Map<String, StringBuilder> categories = new LinkedHashMap<String, StringBuilder>();
		for (Map<String, String> o : Backend.find("appyf_orders", "user", user)) {
			String status = value(o, "status", "待审核");
			if (!categories.containsKey(status))
				categories.put(status, new StringBuilder());
			categories.get(status).append("<order>").append(element("code", o.get("code")))
					.append(element("customer_name", value(o, "customer_name", "")))
					.append(element("product_info", value(o, "product_info", "")))
					.append(element("mat_color", value(o, "mat_color", ""))).append(element("budan", value(o, "budan", "0")))
					.append("</order>");
		}
		StringBuilder sb = new StringBuilder("<list>");
		for (Map.Entry<String, StringBuilder> e : categories.entrySet())
			sb.append("<category>").append(element("name", e.getKey())).append(e.getValue()).append("</category>");
		request.reply("text/xml", sb.append("</list>").toString());
	}

	private static void orderDetail(Backend.Request request, Map<String, String> order) throws IOException {
		String code = order.get("code");
		StringBuilder sb = new StringBuilder("<order>");
		for (String f : ORDER_FIELDS)
			sb.append(element(f, value(order, f, f.equals("budan") ? "0" : "")));
		sb.append("<comments>");
		for (Map<String, String> c : Backend.find("appyf_comments", "code", code))
			sb.append("<comment>").append(element("name", c.get("name"))).append(element("posttime", c.get("posttime")))
					.append(element("content", c.get("content"))).append("</comment>");
		sb.append("</comments><attachments>");
		for (Map<String, String> a : Backend.find("appyf_attachments", "code", code))
			sb.append("<attachment>").append(element("name", a.get("name"))).append(element("fid", a.get("fid")))
					.append("</attachment>");
		sb.append("</attachments><packages>");
		for (Map<String, String> k : Backend.find("appyf_packages", "code", code)) {
			sb.append("<package>");
			for (String f : new String[] { "pkgnum", "pkgname", "batch", "step", "ruku", "chucang" })
				sb.append(element(f, value(k, f, "")));
			sb.append("</package>");
		}
		request.reply("text/xml", sb.append("</packages></order>").toString());
	}

	/** Uploaded files, by "cid/room/name". */
	private static final Map<String, byte[]> FILES = new LinkedHashMap<String, byte[]>();
	/** The file names of the parts that multipart() read last (per thread). */
	private static final ThreadLocal<Map<String, String>> partNames = new ThreadLocal<Map<String, String>>();

	static synchronized void store(String cid, String room, String name, byte[] data) {
		FILES.put(cid + "/" + room + "/" + name, data);
	}

	static int version(String cid) {
		Map<String, String> v = first("appyf_data", "cid", cid);
		return v == null ? 0 : parseInt(v.get("version"));
	}

	static synchronized int bumpVersion(String cid) {
		Map<String, String> v = first("appyf_data", "cid", cid);
		if (v == null) {
			v = new LinkedHashMap<String, String>();
			v.put("cid", cid);
			v.put("version", "0");
			Backend.table("appyf_data").add(v);
		}
		v.put("version", String.valueOf(parseInt(v.get("version")) + 1));
		return parseInt(v.get("version"));
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The zip of a customer's data: cid/cid.list.xml (its rooms and files) and cid/room/file. */
	static synchronized byte[] dataPackage(String cid) throws IOException {
		Map<String, StringBuilder> rooms = new LinkedHashMap<String, StringBuilder>();
		Map<String, Map<String, String>> roomRows = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> r : Backend.find("resources", "cid", cid)) {
			if (!rooms.containsKey(r.get("room"))) {
				rooms.put(r.get("room"), new StringBuilder());
				roomRows.put(r.get("room"), r);
			}
			// In this stub every listed file has an empty type, md5 and update_time and a status
			// of 0, whatever was uploaded.
			rooms.get(r.get("room")).append("<file type=\"\" md5=\"\" update_time=\"\" status=\"0\">")
					.append(esc(r.get("file"))).append("</file>");
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><room_list customer_id=\"" + cid
				+ "\" version=\"" + version(cid) + "\" create_time=\"\"><report></report><rooms>");
		for (Map.Entry<String, StringBuilder> e : rooms.entrySet()) {
			Map<String, String> r = roomRows.get(e.getKey());
			// In this stub room_style and update_time are always empty and room_status is always
			// 0; the room's name, type and creator come from the first resource row seen for that
			// room.
			xml.append("<room>").append(element("room_id", e.getKey()))
					.append(element("room_name", URLDecoder.decode(value(r, "roomname", ""), "UTF-8")))
					.append(element("room_type", value(r, "roomtype", ""))).append(element("room_style", ""))
					.append(element("created_by", value(r, "user", ""))).append(element("update_time", ""))
					.append(element("room_status", "0")).append("<resource>").append(e.getValue())
					.append("</resource></room>");
		}
		xml.append("</rooms></room_list>");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		zip.putNextEntry(new java.util.zip.ZipEntry(cid + "/" + cid + ".list.xml"));
		zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		for (Map.Entry<String, byte[]> f : FILES.entrySet()) {
			if (f.getKey().startsWith(cid + "/")) {
				zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
				zip.write(f.getValue());
			}
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** The parts of a multipart/form-data body by field name; their file names go to partNames. */
	static Map<String, byte[]> multipart(Backend.Request request) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		Map<String, String> names = new LinkedHashMap<String, String>();
		partNames.set(names);
		String type = value(request.exchange.getRequestHeaders(), "Content-Type");
		int b = type.indexOf("boundary=");
		if (b < 0)
			return parts;
		byte[] delimiter = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = request.body;
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start + delimiter.length);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head);
			if (n.find()) {
				int end = next - 2;
				byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				parts.put(n.group(1), data);
				if (n.group(3) != null)
					names.put(n.group(1), n.group(3));
			}
			start = next;
		}
		return parts;
	}

	private static String value(com.sun.net.httpserver.Headers headers, String name) {
		String v = headers.getFirst(name);
		return v == null ? "" : v;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The user whose login token this is, or null. */
	static Map<String, String> authorized(String name, String token) {
		Map<String, String> user = first("appyf_users", "name", name);
		if (user != null && token != null && token.equals(user.get("token")))
			return user;
		// program A's logins (LoginRoutes' sessions) use the same order routes
		for (Map<String, String> session : Backend.find("sessions", "tk", token)) {
			if (session.get("cid").equals(name)) {
				Map<String, String> a = new LinkedHashMap<String, String>();
				a.put("name", name);
				Map<String, String> account = first("users", "cid", name);
				if (account != null && account.get("nm") != null)
					a.put("nm", account.get("nm"));
				return a;
			}
		}
		return null;
	}

	static Map<String, String> customer(String user, String cid) {
		for (Map<String, String> c : Backend.find("customers", "user", user))
			if (c.get("cid").equals(cid))
				return c;
		return null;
	}

	static Map<String, String> order(String user, String code) {
		for (Map<String, String> o : Backend.find("appyf_orders", "user", user))
			if (o.get("code").equals(code))
				return o;
		return null;
	}

	static Map<String, String> first(String table, String field, String value) {
		List<Map<String, String>> rows = Backend.find(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Removes and returns the rows of a table whose field holds the value. */
	static List<Map<String, String>> take(String table, String field, String value) {
		List<Map<String, String>> rows = Backend.find(table, field, value);
		synchronized (Backend.class) {
			Backend.table(table).removeAll(rows);
		}
		return rows;
	}

	/** The query and form values decoded in the charset the app encodes them in (GBK for some calls). */
	static Map<String, String> params(Backend.Request request, String charset) throws UnsupportedEncodingException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(p, request.exchange.getRequestURI().getRawQuery(), charset);
		String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			decode(p, new String(request.body, StandardCharsets.ISO_8859_1), charset);
		return p;
	}

	private static void decode(Map<String, String> p, String raw, String charset) throws UnsupportedEncodingException {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	static String mobileapi(String retcode, String body) {
		return "<mobileapi><retcode>" + retcode + "</retcode>" + body + "</mobileapi>";
	}

	static String element(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String value(Map<String, String> row, String field, String def) {
		String v = row.get(field);
		return v == null ? def : v;
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
