// Test stand-in for the app's server, "planner-api" (see com.Gardebex.requests.ServerUrls), which
// cannot be had. It serves the same endpoints for real over HTTP on 127.0.0.1: it reads the
// app's multipart/form-data posts, registers devices (addCustomer), answers the contact and
// featured article lists from JSON files, and serves the article images. Not part of the app.
package server;

import com.Gardebex.requests.ServerUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data folder (the phone gives stubs/data) may hold
 * contacts.json and articles.json, each a JSON array of objects, and images/ with the article
 * images. A missing file means an empty list. The files are read by start().
 *
 * <pre>
 * PlannerApiServer server = new PlannerApiServer(new File("stubs/data"));
 * server.start();
 * server.pointApp();
 * ...
 * server.stop();
 * </pre>
 */
public class PlannerApiServer {

	public static final String API_PATH = "/admin/apis/";
	public static final String IMAGE_PATH = "/admin/webroot/files/featuredarticles/";
	public static final String THUMB_PATH = IMAGE_PATH + "thumbnails/";

	private final File dataDir;
	private HttpServer http;
	private JSONArray contacts = new JSONArray();
	private JSONArray articles = new JSONArray();
	/** Registered devices, one per device_id, in order of first registration. */
	private final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	/** The fields of every post, by API name (e.g. "getContactList"). */
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();

	public PlannerApiServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Reads the data folder and starts listening on 127.0.0.1 at a free port. */
	public synchronized void start() throws IOException {
		contacts = readArray("contacts.json");
		articles = readArray("articles.json");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	/** Stops the server and releases its port. */
	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public synchronized int getPort() {
		return http.getAddress().getPort();
	}

	/** For example "http://127.0.0.1:40123/", like ServerUrls.SERVER_URL. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Points all of ServerUrls' fields at this server, keeping their paths. */
	public void pointApp() {
		String base = getBaseUrl();
		ServerUrls.SERVER_URL = base;
		ServerUrls.CONTACTLIST = base + "admin/apis/getContactList";
		ServerUrls.HOLIDAYLIST = base + "admin/apis/getHolidayList";
		ServerUrls.FEATUREDARTICLES = base + "admin/apis/getFeaturedArticleList";
		ServerUrls.ADDCUSTOMER = base + "admin/apis/addCustomer";
		ServerUrls.IMAGEPATH = base + "admin/webroot/files/featuredarticles/";
		ServerUrls.THUMBPATH = base + "admin/webroot/files/featuredarticles/thumbnails/";
	}

	/** Copies of the registered devices' fields (lat, lon, os_version, device_token, ...). */
	public synchronized List<Map<String, String>> getDevices() {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		for (Map<String, String> device : devices) {
			copy.add(new LinkedHashMap<String, String>(device));
		}
		return copy;
	}

	/** The fields of each post to admin/apis/name so far, oldest first, accepted or not. */
	public synchronized List<Map<String, String>> getRequests(String name) {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		List<Map<String, String>> posts = requests.get(name);
		if (posts != null) {
			for (Map<String, String> fields : posts) {
				copy.add(new LinkedHashMap<String, String>(fields));
			}
		}
		return copy;
	}

	private void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if (path.startsWith(API_PATH)) {
			if (!method.equals("POST")) {
				send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.substring(API_PATH.length());
			Map<String, String> fields = readFields(exchange);
			JSONObject answer;
			synchronized (this) {
				if (!requests.containsKey(name)) {
					requests.put(name, new ArrayList<Map<String, String>>());
				}
				requests.get(name).add(fields);
				if (name.equals("addCustomer")) {
					answer = new JSONObject().put("status", addDevice(fields) ? "SUCCESS" : "FAILURE");
				} else if (name.equals("getContactList")) {
					answer = new JSONObject().put("contacts", contacts);
				} else if (name.equals("getFeaturedArticleList")) {
					answer = new JSONObject().put("articles", articles);
				} else {
					answer = null;
				}
			}
			if (answer == null) {
				send(exchange, 404, "text/plain", "Unknown API".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.startsWith(IMAGE_PATH) && method.equals("GET")) {
			// The thumbnail is the full image.
			String image = path.startsWith(THUMB_PATH) ? path.substring(THUMB_PATH.length()) : path.substring(IMAGE_PATH.length());
			File file = new File(new File(dataDir, "images"), image);
			if (!file.isFile()) {
				send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			}
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Stores the device, replacing an earlier one with the same device_id; false if rejected. */
	private boolean addDevice(Map<String, String> fields) {
		for (String key : new String[] { "device_id", "device_token", "app_id" }) {
			String value = fields.get(key);
			if (value == null || value.trim().isEmpty()) {
				return false;
			}
		}
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).get("device_id").equals(fields.get("device_id"))) {
				devices.set(i, fields);
				return true;
			}
		}
		devices.add(fields);
		return true;
	}

	private JSONArray readArray(String name) throws IOException {
		File file = new File(dataDir, name);
		if (!file.isFile()) {
			return new JSONArray();
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JSONArray();
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			throw new IOException(file + " is not a JSON array: " + e.getMessage(), e);
		}
	}

	/**
	 * The text fields of a multipart/form-data body, read as UTF-8. Any other body gives no
	 * fields.
	 */
	static Map<String, String> readFields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? null : headerParam(type, "boundary");
		if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || boundary == null) {
			return fields;
		}
		// ISO-8859-1 maps each byte to one char, so the bytes of each value can be recovered.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				// the preamble or the closing "--"
				continue;
			}
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = null;
			for (String line : part.substring(0, end).split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					name = headerParam(line.substring(line.indexOf(':') + 1), "name");
				}
			}
			if (name != null) {
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** A parameter of a header value, such as boundary in "multipart/form-data; boundary=xyz". */
	private static String headerParam(String headerValue, String param) {
		for (String piece : headerValue.split(";")) {
			piece = piece.trim();
			int eq = piece.indexOf('=');
			if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(param)) {
				String value = piece.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
