/*
 * Stand-in routes for program A's content and background calls: the brand's web pages (design
 * island, feedback, usage help, measuring reference, teaching video, the app's page and package),
 * the magazine package, the communication kit's pictures, the cloud design plans with their
 * pictures, the user's head image, the photo uploads and the customers' data packages made from
 * them, the update downloads' reports and the notices of finished uploads. It keeps what the app
 * sends in Backend's tables and answers from that; plans are rows of the table "a_cloudplans" (id,
 * title, tags comma-separated, color of the cover and colors of the pictures comma-separated,
 * good, bought, price, sales, intro, rm = room type), which a test or the start runner puts there.
 */
package com.renlalio.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ProgramARoutes {

	/** The communication kit's seeds, items and pictures that the app's bundled list names. */
	static final int GTB_SEEDS = 2, GTB_ITEMS = 2, GTB_IMAGES = 2;

	private ProgramARoutes() {
	}

	public static void register() {
		for (final String page : new String[] { "designisland", "feedback", "help", "measurereference", "video" }) {
			Backend.route("/a/page/" + page, new Backend.Route() {
				@Override
				public void handle(Backend.Request request) throws IOException {
					request.reply("text/html", page(page, request.params));
				}
			});
		}
		Backend.route("/a/app", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				request.reply("text/html", page("app", request.params));
			}
		});
		// The app's package of a newer version (the stand-in's bytes, not an installable package).
		Backend.route("/a/app/package.apk", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				byte[] data = new byte[64 * 1024];
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) i;
				}
				request.reply(200, "application/vnd.android.package-archive", data);
			}
		});
		Backend.route("/a/magazine.zip", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				zip.putNextEntry(new ZipEntry("index.html"));
				zip.write(page("magazine", request.params).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
				zip.close();
				request.reply(200, "application/zip", bytes.toByteArray());
			}
		});
		for (int s = 1; s <= GTB_SEEDS; s++) {
			for (int i = 1; i <= GTB_ITEMS; i++) {
				for (int n = 1; n <= GTB_IMAGES; n++) {
					// In this stub each kit picture is only an 80×60 PNG of one colour worked out
					// from its seed, item and number; for s=1, i=1, n=1 that is 0x406080 +
					// 0x300000 + 0x003000 + 0x000030 = 0x7090B0.
					final int rgb = 0x406080 + s * 0x300000 + i * 0x003000 + n * 0x000030;
					Backend.route("/a/gtb/" + s + "/" + i + "/" + n + ".png", new Backend.Route() {
						@Override
						public void handle(Backend.Request request) throws IOException {
							request.reply(200, "image/png", png(rgb));
						}
					});
				}
			}
		}
		// A picture of a plan: ?c=RRGGBB
		Backend.route("/a/image", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String color = request.get("c");
				// In this stub a plan picture is only a one-colour 80×60 PNG: without c the colour
				// is 9E9E9E, and a c that is not hex makes Integer.parseInt throw.
				request.reply(200, "image/png", png(Integer.parseInt(color == null ? "9E9E9E" : color, 16)));
			}
		});
		Backend.route("/a/cloudplan", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String room = request.get("rm");
				StringBuilder sb = new StringBuilder("[");
				for (Map<String, String> plan : Backend.table("a_cloudplans")) {
					String planRoom = plan.get("rm");
					if (room != null && planRoom != null && !planRoom.equals(room)) {
						continue;
					}
					if (sb.length() > 1) {
						sb.append(',');
					}
					sb.append("{\"id\":").append(json(plan.get("id")))
							.append(",\"title\":").append(json(plan.get("title")))
							.append(",\"tags\":").append(jsonArray(plan.get("tags")))
							.append(",\"good\":").append(json(value(plan, "good", "0")))
							.append(",\"bought\":").append(value(plan, "bought", "0"))
							.append(",\"price\":").append(json(value(plan, "price", "0")))
							.append(",\"sales\":").append(json(value(plan, "sales", "0")))
							.append(",\"cover\":").append(json(Backend.url("/a/image?c=" + value(plan, "color", "8BC34A"))))
							.append(",\"images\":").append(imageUrls(plan.get("images")))
							.append(",\"intro\":").append(json(value(plan, "intro", ""))).append('}');
				}
				request.reply("application/json", sb.append(']').toString());
			}
		});
		Backend.route("/a/head", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String user = request.get("n");
				List<Map<String, String>> rows = Backend.find("a_heads", "user", user);
				if ("POST".equals(request.exchange.getRequestMethod())) {
					Map<String, String> row = rows.isEmpty() ? new LinkedHashMap<String, String>() : rows.get(0);
					row.put("user", user);
					row.put("data", Base64.getEncoder().encodeToString(request.body));
					if (rows.isEmpty()) {
						Backend.table("a_heads").add(row);
					}
					request.reply("text/plain", "ok");
				} else if (rows.isEmpty()) {
					request.reply(404, "text/plain", new byte[0]);
				} else {
					request.reply(200, "image/jpeg", Base64.getDecoder().decode(rows.get(0).get("data")));
				}
			}
		});
		// Photos, photos with their measurement XML and plan drawings, kept as rows of "resources"
		// (user, cid, room, file, data and, for the XML call, xml).
		for (String kind : new String[] { "photo", "xml", "plan" }) {
			Backend.route("/a/upload/" + kind, new Backend.Route() {
				@Override
				public void handle(Backend.Request request) throws IOException {
					Map<String, byte[]> parts = multipart(request);
					byte[] file = parts.get("uploadedfile");
					if (file == null || request.get("cid") == null) {
						request.reply("text/xml", "<mobileapi><retcode>FAIL</retcode><interface>NO_FILE</interface></mobileapi>");
						return;
					}
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("user", request.get("user"));
					row.put("cid", request.get("cid"));
					row.put("room", request.get("room"));
					row.put("file", new String(parts.get("uploadedfile.name"), StandardCharsets.UTF_8));
					row.put("data", Base64.getEncoder().encodeToString(file));
					if (parts.containsKey("xmlfile")) {
						row.put("xml", new String(parts.get("xmlfile"), StandardCharsets.UTF_8));
					}
					Backend.table("resources").add(row);
					request.reply("text/xml", "<mobileapi><retcode>SUCCESS</retcode><interface>1</interface></mobileapi>");
				}
			});
		}
		// A customer's data package: what was uploaded for the customer, as cid/room/file in a zip.
		// The version is the number of files, so a device that has that version gets LATEST_VERSION.
		Backend.route("/a/customer/data", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				List<Map<String, String>> files = customerFiles(request.get("n"), request.get("cid"));
				String version = String.valueOf(files.size());
				if (files.isEmpty()) {
					request.reply("text/xml", "<mobileapi><retcode>FAIL</retcode><interface>NOT_FOUND_RESOURCES</interface></mobileapi>");
				} else if (version.equals(request.get("sign"))) {
					request.reply("text/xml", "<mobileapi><retcode>FAIL</retcode><interface>LATEST_VERSION</interface></mobileapi>");
				} else {
					request.reply("text/xml", "<mobileapi><retcode>SUCCESS</retcode><resource><size>" + zip(files).length
							+ "</size><content>" + esc(Backend.url("/a/customer/data.zip?n=" + request.get("n") + "&cid="
							+ request.get("cid"))) + "</content></resource></mobileapi>");
				}
			}
		});
		Backend.route("/a/customer/data.zip", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				request.reply(200, "application/zip", zip(customerFiles(request.get("n"), request.get("cid"))));
			}
		});
		for (final String[] store : new String[][] { { "/a/update/log", "a_update_logs" },
				{ "/a/push/uploaded", "a_pushed_uploads" } }) {
			Backend.route(store[0], new Backend.Route() {
				@Override
				public void handle(Backend.Request request) throws IOException {
					Backend.table(store[1]).add(new LinkedHashMap<String, String>(request.params));
					request.reply("text/plain", "ok");
				}
			});
		}
	}

	static List<Map<String, String>> customerFiles(String user, String cid) {
		List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : Backend.find("resources", "cid", cid)) {
			if (user != null && user.equals(row.get("user")) && row.get("data") != null) {
				files.add(row);
			}
		}
		return files;
	}

	static byte[] zip(List<Map<String, String>> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (Map<String, String> file : files) {
			zip.putNextEntry(new ZipEntry(file.get("cid") + "/" + file.get("room") + "/" + file.get("file")));
			zip.write(Base64.getDecoder().decode(file.get("data")));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * The parts of a multipart/form-data body by field name; a file part's name is under
	 * "<field>.name".
	 */
	static Map<String, byte[]> multipart(Backend.Request request) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = request.body;
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, delimiter, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			if (name != null) {
				int end = next - 2;
				parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4)));
				String filename = attribute(headers, "filename");
				if (filename != null) {
					parts.put(name + ".name", filename.getBytes(StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
		return parts;
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	static String page(String name, Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + name
				+ "</title></head><body><h1>" + name + "</h1><ul>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 80; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String value(Map<String, String> row, String field, String def) {
		String v = row.get(field);
		return v == null ? def : v;
	}

	static String json(String s) {
		if (s == null) {
			return "null";
		}
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A comma-separated value as a JSON array of strings. */
	static String jsonArray(String list) {
		StringBuilder sb = new StringBuilder("[");
		if (list != null && !list.isEmpty()) {
			for (String item : list.split(",")) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
		}
		return sb.append(']').toString();
	}

	/** The plan's pictures: one for each colour of the comma-separated list. */
	static String imageUrls(String colors) {
		StringBuilder sb = new StringBuilder("[");
		if (colors != null && !colors.isEmpty()) {
			for (String color : colors.split(",")) {
				sb.append(sb.length() > 1 ? "," : "").append(json(Backend.url("/a/image?c=" + color)));
			}
		}
		return sb.append(']').toString();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
