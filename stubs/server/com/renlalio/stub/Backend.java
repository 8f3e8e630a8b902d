/*
 * Stand-in for the brand's backend, which can't be had. A small HTTP server on 127.0.0.1 that keeps
 * what the two programs send (in memory, in named tables of records) and answers from that, in the
 * form their code parses. Each area of the app registers its own routes (see the *Routes classes
 * beside this one); only the calls that a job makes are answered.
 */
package com.renlalio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {

	/** The port that the apps' address settings name. */
	public static final int PORT = 18080;

	public interface Route {
		void handle(Request request) throws IOException;
	}

	/** One call: its path, its query and form values, and the way to answer it. */
	public static final class Request {
		public final HttpExchange exchange;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			this.path = exchange.getRequestURI().getPath();
			this.body = readAll(exchange.getRequestBody());
			parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		public String get(String name) {
			return params.get(name);
		}

		public void reply(int status, String contentType, byte[] data) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}

		public void reply(String contentType, String text) throws IOException {
			reply(200, contentType + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		private void parse(String raw) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	private static final Map<String, List<Map<String, String>>> TABLES =
			new LinkedHashMap<String, List<Map<String, String>>>();
	private static HttpServer server;
	private static final String HANDOVER = "com.renlalio.stub.Backend.stop";

	private Backend() {
	}

	/** Starts the server once; later calls leave it running. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		// each area of the apps registers its routes here
		RoomRoutes.register();
		ProgramBRoutes.register();
		ProgramARoutes.register();
		LoginRoutes.register();
		CustomerRoutes.register();
		// Robolectric loads this class once per sandbox: the server of another sandbox in this JVM
		// hands the port over
		Object other = System.getProperties().get(HANDOVER);
		if (other instanceof Runnable) {
			((Runnable) other).run();
		}
		// another run on this machine may hold the port for a while: wait for it (ten minutes at most)
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (java.net.BindException e) {
				if (tries >= 6000) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		server.start();
		System.getProperties().put(HANDOVER, new Runnable() {
			@Override
			public void run() {
				stop();
			}
		});
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + PORT + path;
	}

	public static synchronized void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	/** The records of one table; a new table is made on first use. */
	public static synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = TABLES.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			TABLES.put(name, rows);
		}
		return rows;
	}

	/** The records of a table whose field holds the value. */
	public static synchronized List<Map<String, String>> find(String table, String field, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(field))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Forgets every record; tests call it between runs. */
	public static synchronized void clear() {
		TABLES.clear();
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		Route route;
		synchronized (Backend.class) {
			route = ROUTES.get(request.path);
		}
		try {
			if (route == null) {
				request.reply(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
			} else {
				route.handle(request);
			}
		} catch (RuntimeException e) {
			request.reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
