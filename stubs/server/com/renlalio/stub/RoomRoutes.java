/*
 * Stand-in routes for program B's room screens: deleting uploaded photos (one or a batch), the
 * furniture match/arrange service of the drawing screen, and the measuring registration. Answers
 * are the XML that Utils.xml2JSON reads. The match service is a plain stand-in for the brand's
 * arrangement engine: it hands back the furniture of the room that was sent, in its download form.
 */
package com.renlalio.stub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class RoomRoutes {

	private RoomRoutes() {
	}

	public static void register() {
		Backend.route("/room/deleteresrc", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				delete(request, request.get("file"));
			}
		});
		Backend.route("/room/deleteresrcbat", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				delete(request, request.get("files"));
			}
		});
		Backend.Route match = new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", String.valueOf(Backend.table("matches").size() + 1));
				row.put("type", request.path.substring("/room/".length()));
				row.put("xtd", new String(request.body, StandardCharsets.UTF_8));
				Backend.table("matches").add(row);
				request.reply("text/xml", "<mobiapi><retcode>SUCCESS</retcode><interface><url>"
						+ Backend.url("/room/match/page?id=" + row.get("id")) + "</url></interface></mobiapi>");
			}
		};
		Backend.route("/room/match", match);
		Backend.route("/room/arrange", match);
		// The page offers the result as the link that MatchActivity intercepts.
		Backend.route("/room/match/page", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				String id = request.get("id");
				request.reply("text/html", "<html><body><a href=\"wb:xform?act=download&match="
						+ Backend.url("/room/match/furn?id=" + id) + "\">download</a></body></html>");
			}
		});
		Backend.route("/room/match/furn", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				List<Map<String, String>> rows = Backend.find("matches", "id", request.get("id"));
				if (rows.isEmpty()) {
					request.reply(404, "text/plain", new byte[0]);
					return;
				}
				request.reply("text/xml", furniture(rows.get(0).get("xtd")));
			}
		});
		Backend.route("/room/lcdj", new Backend.Route() {
			@Override
			public void handle(Backend.Request request) throws IOException {
				if (isEmpty(request.get("user")) || isEmpty(request.get("token")) || isEmpty(request.get("cid"))) {
					request.reply("text/xml", answer("FAIL", "user, token and cid are required"));
					return;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("user", request.get("user"));
				row.put("cid", request.get("cid"));
				try {
					Element reg = parse(new String(request.body, StandardCharsets.UTF_8)).getDocumentElement();
					for (int i = 0; i < reg.getAttributes().getLength(); i++) {
						Node a = reg.getAttributes().item(i);
						row.put(a.getNodeName(), a.getNodeValue());
					}
				} catch (Exception e) {
					request.reply("text/xml", answer("FAIL", "bad registration xml"));
					return;
				}
				Backend.table("scale_registers").add(row);
				request.reply("text/xml", answer("SUCCESS", "registered"));
			}
		});
	}

	/** Removes the named files (comma separated) of the room from the uploaded resources. */
	private static void delete(Backend.Request request, String files) throws IOException {
		if (isEmpty(request.get("user")) || isEmpty(request.get("token")) || isEmpty(request.get("room"))
				|| isEmpty(files)) {
			request.reply("text/xml", answer("FAIL", "user, token, room and file are required"));
			return;
		}
		int removed = 0;
		for (String file : files.split(",")) {
			synchronized (Backend.class) {
				Iterator<Map<String, String>> it = Backend.table("resources").iterator();
				while (it.hasNext()) {
					Map<String, String> row = it.next();
					if (file.equals(row.get("file")) && request.get("room").equals(row.get("room"))) {
						it.remove();
						removed++;
					}
				}
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("user", request.get("user"));
			row.put("cid", request.get("cid"));
			row.put("room", request.get("room"));
			row.put("file", file);
			Backend.table("deleted_resources").add(row);
		}
		request.reply("text/xml", answer("SUCCESS", removed + " removed"));
	}

	/** The Model items of the room's EFurns as the Furn items of a match result. */
	static String furniture(String xtd) {
		try {
			Document in = parse(xtd);
			Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = out.createElement("MData");
			root.setAttribute("version", "1");
			out.appendChild(root);
			NodeList models = in.getElementsByTagName("Model");
			for (int i = 0; i < models.getLength(); i++) {
				Element model = (Element) models.item(i);
				Element furn = out.createElement("Furn");
				furn.setAttribute("id", text(model, "id", "0"));
				furn.setAttribute("autonear", text(model, "autonear", "0"));
				for (String name : new String[] { "inspt", "matrix", "size" }) {
					NodeList found = model.getElementsByTagName(name);
					if (found.getLength() > 0) {
						furn.appendChild(out.importNode(found.item(0), true));
					}
				}
				root.appendChild(furn);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(out), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("bad room xml", e);
		}
	}

	private static String text(Element parent, String name, String def) {
		NodeList found = parent.getElementsByTagName(name);
		return found.getLength() > 0 ? found.item(0).getTextContent().trim() : def;
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String answer(String retcode, String message) {
		return "<mobileapi><retcode>" + retcode + "</retcode><interface>" + message + "</interface></mobileapi>";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
