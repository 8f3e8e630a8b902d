/*
 * Stand-in routes for program A's ("cloudlibrary") login page. The page is a plain HTML form; its
 * post is checked against the table "users" (rows cid, password, nm, brd, shop; a test or the start
 * runner puts them there). The answer is a redirect to the app's own address
 * "yfapp:cid=..&nm=..&tk=..&brd=..&shop=.." (or "yfapp:error=.." when the account or password is
 * wrong), which the app's WebActivity hands to the login screen. Each login opens a session: a row
 * (tk, cid) of the table "sessions".
 */
package com.renlalio.stub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LoginRoutes {

	public static final String LOGIN_PATH = "/a/login";

	private LoginRoutes() {
	}

	public static void register() {
		Backend.route(LOGIN_PATH, new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				if ("POST".equals(request.exchange.getRequestMethod())) {
					request.exchange.getResponseHeaders().set("Location", "yfapp:" + answer(request));
					request.reply(302, "text/plain", new byte[0]);
				} else {
					request.reply("text/html", page());
				}
			}
		});
	}

	private static String page() {
		return "<html><head><title>登录</title></head><body>"
				+ "<form method=\"post\" action=\"" + LOGIN_PATH + "\">"
				+ "<p>账号 <input name=\"username\"/></p>"
				+ "<p>密码 <input name=\"password\" type=\"password\"/></p>"
				+ "<p><button type=\"submit\">登录</button></p>"
				+ "</form></body></html>";
	}

	private static String answer(Backend.Request request) throws UnsupportedEncodingException {
		List<Map<String, String>> users = Backend.find("users", "cid", request.get("username"));
		if (users.isEmpty() || !users.get(0).get("password").equals(request.get("password"))) {
			return "error=" + encode("账号或密码错误");
		}
		Map<String, String> user = users.get(0);
		Map<String, String> session = new LinkedHashMap<String, String>();
		session.put("tk", UUID.randomUUID().toString());
		session.put("cid", user.get("cid"));
		Backend.table("sessions").add(session);
		return "cid=" + encode(user.get("cid")) + "&nm=" + encode(value(user, "nm")) + "&tk="
				+ encode(session.get("tk")) + "&brd=" + encode(value(user, "brd")) + "&shop="
				+ encode(value(user, "shop"));
	}

	private static String value(Map<String, String> row, String field) {
		String value = row.get(field);
		return value == null ? "" : value;
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}
}
