package com.solrania.cuptime.hosts;

import com.solrania.cuptime.util.AppConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the CupTime servers (api, drinkserver, cloud, firmware.vendor) and QQ's open API:
 * one JDK HttpServer on 127.0.0.1 (ephemeral port) that keeps what it is sent for the life of the run.
 *
 * API for runs and tests:
 *   start()  starts the server once (later calls only re-point the fields) and points every
 *            AppConstants server field at base ("http://127.0.0.1:port");
 *            reset() forgets all data.
 *   addUser(account, password, name) -> uid: an account as register makes it (md5 password).
 *   users      uid -> profile (uaccount, upwd = md5, uname, sex, birthday, height, weight, location, age, headimg)
 *   binds      uid -> cups bound (hsn, byname, ver), replaced by hsn
 *   records    uid -> date -> record (cdate, cdata, score, totalwater, percent)
 *   snsBinds   uid -> QQ bind (sns_openid, sns_token, sns_time)
 *   reports    the QQ Health drinking reports, each the params sent
 *   avatars    uid -> avatar bytes (served at base/avatar/<uid>.jpg, that address is the user's headimg);
 *              base/avatar/<openid>.png, the QQ avatar address, is a qqAvatarSize square coloured from the openid
 *   requests   every path asked for, in order; lastParams: path -> the params last sent to it
 *   firmwareVersion, firmwareBlocks: what device/firmware/update answers and the size of the images.
 *     BIN-A-2.bin and BIN-B-1.bin carry a TI OAD header: version LE at bytes 4-5 (firmwareVersion*2 for A,
 *     firmwareVersion*2+1 for B: the low bit names the image), length LE at 6-7 in 4-byte words
 *     (firmwareBlocks*4), then the image bytes; the whole file is firmwareBlocks*16 bytes.
 * Paths: /cuptime/users/register|login|info-save (form or multipart with "file"), /cuptime/binds/bind-hard|remove-hard,
 * /app/cdata/up-data|show (30 records from startpos, newest first), /api/snsapi/login|bound|get-bound,
 * /v3/health/report_drinking, /device/firmware/update, GET /avatar/<uid>.jpg|<openid>.png, GET /firmware/<name>.
 * A taken account, a wrong password or an unknown uid is answered {"err_code":..., "msg":...}.
 */
public class CupServer {

	public static final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<>());
	public static final Map<String, List<Map<String, String>>> binds = Collections.synchronizedMap(new HashMap<>());
	public static final Map<String, TreeMap<String, Map<String, String>>> records = Collections.synchronizedMap(new HashMap<>());
	public static final Map<String, Map<String, String>> snsBinds = Collections.synchronizedMap(new HashMap<>());
	public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
	public static final Map<String, byte[]> avatars = Collections.synchronizedMap(new HashMap<>());
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	public static final Map<String, Map<String, String>> lastParams = Collections.synchronizedMap(new HashMap<>());
	public static short firmwareVersion = 2;
	public static int firmwareBlocks = 16;
	public static final int qqAvatarSize = 40;
	public static String base;

	private static HttpServer server;
	private static int nextUid = 10001;

	public static synchronized void start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			server.createContext("/", CupServer::handle);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		AppConstants.apiServer = base;
		AppConstants.drinkServer = base;
		AppConstants.cloudServer = base;
		AppConstants.firmwareServer = base;
		AppConstants.qqOpenServer = base;
	}

	public static synchronized void reset() {
		users.clear();
		binds.clear();
		records.clear();
		snsBinds.clear();
		reports.clear();
		avatars.clear();
		requests.clear();
		lastParams.clear();
	}

	public static synchronized String addUser(String account, String password, String name) {
		String uid = String.valueOf(nextUid++);
		Map<String, String> user = new LinkedHashMap<>();
		user.put("uid", uid);
		user.put("uaccount", account);
		user.put("upwd", password == null ? "" : md5(password));
		user.put("uname", name);
		user.put("sex", "0");
		user.put("birthday", "");
		user.put("height", "170");
		user.put("weight", "60");
		user.put("location", "");
		user.put("age", "1");
		user.put("headimg", "0");
		users.put(uid, user);
		return uid;
	}

	private static Map<String, String> findBy(String key, String value) {
		synchronized (users) {
			for (Map<String, String> user : users.values())
				if (value != null && value.equals(user.get(key)))
					return user;
		}
		return null;
	}

	private static JSONObject error(String code, String msg) throws Exception {
		return new JSONObject().put("err_code", code).put("msg", msg);
	}

	/** The profile and bind list as the login handlers read them. */
	private static JSONObject profile(Map<String, String> user) throws Exception {
		JSONObject json = new JSONObject();
		for (String key : new String[] { "uid", "uname", "sex", "birthday", "height", "weight", "location", "age", "headimg" })
			json.put(key, user.get(key));
		json.put("bind", new JSONArray(binds.getOrDefault(user.get("uid"), new ArrayList<>())));
		return json;
	}

	private static synchronized Object answer(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		Map<String, String> user = users.get(p.get("uid"));
		if (path.endsWith("/users/register")) {
			if (findBy("uaccount", p.get("uaccount")) != null)
				return error("20001", "The account is already registered");
			String uid = addUser(p.get("uaccount"), null, p.get("uname"));
			users.get(uid).put("upwd", p.get("upwd"));
			return new JSONObject().put("uid", uid);
		} else if (path.endsWith("/users/login")) {
			user = findBy("uaccount", p.get("uaccount"));
			if (user == null || !user.get("upwd").equals(p.get("upwd")))
				return error("20002", "Wrong account or password");
			return profile(user);
		} else if (path.endsWith("/users/info-save")) {
			if (user == null)
				return error("20003", "Unknown user");
			for (String key : new String[] { "uname", "sex", "birthday", "height", "weight", "location", "age" })
				if (p.containsKey(key))
					user.put(key, p.get(key));
			if (files.containsKey("file")) {
				avatars.put(user.get("uid"), files.get("file"));
				user.put("headimg", base + "/avatar/" + user.get("uid") + ".jpg");
			}
			return new JSONObject().put("code", "0").put("msg", "save-success");
		} else if (path.endsWith("/binds/bind-hard") || path.endsWith("/binds/remove-hard")) {
			if (user == null)
				return error("20003", "Unknown user");
			List<Map<String, String>> list = binds.computeIfAbsent(p.get("uid"), k -> new ArrayList<>());
			list.removeIf(b -> b.get("hsn").equals(p.get("hsn")));
			if (path.endsWith("/bind-hard")) {
				Map<String, String> bind = new LinkedHashMap<>();
				bind.put("hsn", p.get("hsn"));
				bind.put("byname", p.get("byname"));
				bind.put("ver", p.get("ver"));
				list.add(bind);
			}
			return new JSONObject().put("code", "0");
		} else if (path.endsWith("/cdata/up-data")) {
			if (user == null)
				return error("20003", "Unknown user");
			JSONArray data = new JSONArray(p.get("drinkdata"));
			TreeMap<String, Map<String, String>> days = records.computeIfAbsent(p.get("uid"), k -> new TreeMap<>());
			for (int i = 0; i < data.length(); i++) {
				JSONObject r = data.getJSONObject(i);
				Map<String, String> record = new LinkedHashMap<>();
				record.put("cdate", r.getString("date"));
				record.put("cdata", r.getString("drinkdata"));
				record.put("score", r.getString("score"));
				record.put("totalwater", r.getString("water"));
				record.put("percent", r.optString("percent"));
				days.put(record.get("cdate"), record);
			}
			return new JSONObject().put("code", "0");
		} else if (path.endsWith("/cdata/show")) {
			if (user == null)
				return error("20003", "Unknown user");
			List<Map<String, String>> all = new ArrayList<>(records.getOrDefault(p.get("uid"), new TreeMap<>()).descendingMap().values());
			int start = Math.min(Integer.parseInt(p.get("startpos")), all.size());
			return new JSONObject().put("info", new JSONArray(all.subList(start, Math.min(start + 30, all.size()))));
		} else if (path.endsWith("/snsapi/login")) {
			for (Map.Entry<String, Map<String, String>> e : snsBinds.entrySet())
				if (e.getValue().get("sns_openid").equals(p.get("openid")) && users.containsKey(e.getKey()))
					return new JSONObject().put("uinfo", profile(users.get(e.getKey())));
			String uid = addUser(null, null, p.get("uname"));
			snsBinds.put(uid, snsBind(p));
			return new JSONObject().put("uid", uid);
		} else if (path.endsWith("/snsapi/bound")) {
			if (user == null)
				return error("20003", "Unknown user");
			if ("1".equals(p.get("stype")))
				snsBinds.put(p.get("uid"), snsBind(p));
			else
				snsBinds.remove(p.get("uid"));
			return new JSONObject().put("msg", "save-sucess");
		} else if (path.endsWith("/snsapi/get-bound")) {
			Map<String, String> bind = snsBinds.get(p.get("uid"));
			if (bind == null)
				return new JSONObject().put("msg", "not-bound");
			return new JSONObject().put("uinfo", new JSONArray().put(new JSONObject(bind)));
		} else if (path.endsWith("/health/report_drinking")) {
			reports.add(p);
			return new JSONObject().put("ret", 0).put("msg", "ok");
		} else if (path.endsWith("/device/firmware/update")) {
			return new JSONObject().put("version", String.valueOf(firmwareVersion))
					.put("urla", base + "/firmware/BIN-A-2.bin").put("urlb", base + "/firmware/BIN-B-1.bin");
		} else if (path.startsWith("/avatar/")) {
			String id = path.substring(8, path.lastIndexOf('.'));
			return path.endsWith(".png") ? qqAvatar(id) : avatars.get(id);
		} else if (path.startsWith("/firmware/BIN-")) {
			return image(path.contains("BIN-B-") ? 1 : 0);
		}
		return null;
	}

	private static Map<String, String> snsBind(Map<String, String> p) {
		Map<String, String> bind = new LinkedHashMap<>();
		bind.put("sns_openid", p.get("openid"));
		bind.put("sns_token", p.get("stoken"));
		bind.put("sns_time", p.get("sendtime"));
		return bind;
	}

	/** A QQ user's avatar: a PNG square of qqAvatarSize pixels in a colour made from the openid's hash. */
	private static byte[] qqAvatar(String openid) throws IOException {
		BufferedImage image = new BufferedImage(qqAvatarSize, qqAvatarSize, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[qqAvatarSize * qqAvatarSize];
		Arrays.fill(pixels, openid.hashCode() & 0xffffff);
		image.setRGB(0, 0, qqAvatarSize, qqAvatarSize, pixels, 0, qqAvatarSize);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A firmware image: the OAD header, then blocks of a counting pattern. */
	private static byte[] image(int imageB) {
		byte[] image = new byte[firmwareBlocks * 16];
		for (int i = 16; i < image.length; i++)
			image[i] = (byte) i;
		int version = firmwareVersion * 2 + imageB;
		int words = image.length / 4;
		image[4] = (byte) version;
		image[5] = (byte) (version >> 8);
		image[6] = (byte) words;
		image[7] = (byte) (words >> 8);
		for (int i = 8; i < 12; i++)
			image[i] = (byte) (imageB == 1 ? 'B' : 'A');
		return image;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data"))
				parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			requests.add(path);
			lastParams.put(path, params);
			Object result = answer(path, params, files);
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = "application/octet-stream";
			} else if (result != null) {
				out = result.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = "{\"err_code\":\"404\",\"msg\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = ("{\"err_code\":\"500\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1)
			buffer.write(chunk, 0, n);
		return buffer.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body: text parts go to params, parts with a filename to files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			int name = headers.indexOf("name=\"");
			if (name < 0)
				continue;
			String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=\""))
				files.put(key, bytes);
			else
				params.put(key, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
