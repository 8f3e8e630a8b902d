/*
 * Part of the backend stand-in (see Backend): program A's customers, rooms and photos. Customers are
 * rows of "customers" (cid, cname, csex, ctel, caddr, loupan, gps, cstatus, ctime, user; the same rows
 * program B's routes serve), uploaded photos rows of "resources" (user, cid, room, file). Answers are
 * the JSON that program A's screens parse.
 */
package com.renlalio.stub;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CustomerRoutes {

	static final String[] FIELDS = { "cid", "cname", "csex", "ctel", "caddr", "loupan", "gps", "cstatus", "ctime" };

	private CustomerRoutes() {
	}

	public static void register() {
		// The customer list of a user.
		Backend.route("/cloudlibrary/customers", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				StringBuilder sb = new StringBuilder("{\"customers\":[");
				for (Map<String, String> row : Backend.find("customers", "user", request.get("user"))) {
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(object(row, FIELDS));
				}
				request.reply("application/json", sb.append("]}").toString());
			}
		});
		// A customer sent by the app: stored for the user, or updated. A temporary customer becomes a
		// formal one with a new id, which the answer names.
		Backend.route("/cloudlibrary/customer/upload", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String user = request.get("user");
				String cid = request.get("cid");
				if (user == null || cid == null) {
					request.reply("application/json", "{\"retcode\":1,\"retmsg\":\"missing user or cid\"}");
					return;
				}
				if ("true".equals(request.get("temp"))) {
					cid = "C" + (Backend.table("customers").size() + 1001);
				}
				Map<String, String> row = customer(user, cid);
				if (row == null) {
					row = new LinkedHashMap<String, String>();
					row.put("user", user);
					Backend.table("customers").add(row);
				}
				for (String field : FIELDS) {
					if (request.get(field) != null) {
						row.put(field, request.get(field));
					}
				}
				row.put("cid", cid);
				request.reply("application/json", "{\"retcode\":0,\"cid\":" + quote(cid) + "}");
			}
		});
		// One customer's details (POST, GBK form: n, p, fn=cusinfo, cid).
		Backend.route("/a/customer/info", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> p = ProgramBRoutes.params(request, "GBK");
				Map<String, String> c = customer(p.get("n"), p.get("cid"));
				if (c == null) {
					request.reply("application/json", "{\"root\":{\"retcode\":1,\"retmsg\":\"no such customer\"}}");
					return;
				}
				request.reply("application/json", "{\"root\":{\"retcode\":0,\"custom\":{\"baseinfo\":"
						+ object(c, "cname", "csex", "ctel", "caddr", "loupan", "lctime0", "ccomment", "created_at", "creator", "designer", "space")
						+ ",\"lcinfo\":" + lcinfo(c) + "}}}");
			}
		});
		// Deleting uploaded photos: one (user, cid, room, file), several (files=a.jpg,b.jpg) or the
		// one of the photo editor (the mobile API).
		Backend.Route delete = new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String files = request.get("files") != null ? request.get("files") : request.get("file");
				if (request.get("user") == null || request.get("cid") == null || request.get("room") == null || files == null) {
					request.reply("application/json", mobileapi("FAIL", "PARAM_ERROR"));
					return;
				}
				for (String file : files.split(",")) {
					Iterator<Map<String, String>> it = Backend.table("resources").iterator();
					while (it.hasNext()) {
						Map<String, String> row = it.next();
						if (request.get("user").equals(row.get("user")) && request.get("cid").equals(row.get("cid"))
								&& request.get("room").equals(row.get("room")) && name(file).equals(name(row.get("file")))) {
							it.remove();
						}
					}
				}
				request.reply("application/json", mobileapi("SUCCESS", "1"));
			}
		};
		Backend.route("/a/photo/delete", delete);
		Backend.route("/a/photo/deletebatch", delete);
		Backend.route("/a/mobileapi", delete);
		// A room may go when none of its photos is uploaded.
		Backend.route("/a/room/deletecheck", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				for (Map<String, String> row : Backend.find("resources", "cid", request.get("cid"))) {
					if (row.get("room") != null && row.get("room").equals(request.get("room"))
							&& row.get("user") != null && row.get("user").equals(request.get("user"))) {
						request.reply("application/json", mobileapi("FAIL", "HAS_UPLOADED_PHOTO"));
						return;
					}
				}
				request.reply("application/json", mobileapi("SUCCESS", "1"));
			}
		});
	}

	static Map<String, String> customer(String user, String cid) {
		for (Map<String, String> row : Backend.find("customers", "cid", cid)) {
			if (user != null && user.equals(row.get("user"))) {
				return row;
			}
		}
		return null;
	}

	private static String lcinfo(Map<String, String> c) {
		Map<String, String> lc = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : c.entrySet()) {
			if (e.getKey().startsWith("lc_")) {
				lc.put(e.getKey().substring(3), e.getValue());
			}
		}
		return object(lc, lc.keySet().toArray(new String[0]));
	}

	/** The file name without its folders, as the apps send it in either form. */
	private static String name(String path) {
		return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
	}

	static String mobileapi(String retcode, String iface) {
		return "{\"mobileapi\":{\"retcode\":" + quote(retcode) + ",\"interface\":" + quote(iface) + "}}";
	}

	static String object(Map<String, String> row, String... fields) {
		StringBuilder sb = new StringBuilder("{");
		for (String field : fields) {
			if (row.get(field) != null) {
				sb.append(sb.length() > 1 ? "," : "").append(quote(field)).append(':').append(quote(row.get(field)));
			}
		}
		return sb.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
