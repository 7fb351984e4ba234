/*
 * Stands in for the app's content server, which can't be had here. A small HTTP server (the
 * JDK's com.sun.net.httpserver) that computes every answer from stubs/catalog.json, the images in
 * stubs/img and the theme folders in stubs/themes (zipped for download), and from the request.
 *
 * Run alone (from the repository root, after a Maven build fetched Gson):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/ContentServer.java 8080
 * Tests start it in-process on a free port with ContentServer.shared(), which points the app's
 * one server setting (system property pts.server) at it.
 *
 * Protocol: the app POSTs a Packet's JSON ({"type": class name, "data": a Request}) to
 * /pts/<serverType>; params.req names the request; the answer is a Packet's JSON. The download
 * stream is a POST to /file with params.path. GET /img/<name>.png, /page/<name>, /preview?id=&serverType=
 * and /inform?ad= serve images, pages, a theme's preview page and ad impression reports.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer implements HttpHandler {

	private static final String P = "com.iconnect.packet.pts.";
	private static final String THEMES = "[L" + P + "ThemeItem;";
	private static final String[] FOLDERS = {"folder", "hdFolder", "customFolder"};
	private static final String[] SIZES = {"fileSize", "fileSize2", "fileSize3"};
	private static ContentServer sShared;

	private final HttpServer mHttp;
	private final File mDir;
	private final String mBase;
	private final JsonObject mCat;
	private final List<JsonObject> mThemes = new ArrayList<>();
	private final Map<String, byte[]> mFiles = new HashMap<>();
	private final Map<String, Set<String>> mLikes = new HashMap<>();
	private final Map<String, JsonObject> mSessions = new HashMap<>();
	private final Map<String, Integer> mInforms = new HashMap<>();

	public ContentServer(File dir, int port) throws IOException {
		mDir = dir;
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
		String text = new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), StandardCharsets.UTF_8);
		mCat = JsonParser.parseString(text.replace("{base}", mBase)).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (JsonElement e : mCat.getAsJsonArray("themes")) {
			JsonObject t = e.getAsJsonObject();
			String img = mBase + "/img/" + t.get("img").getAsString() + ".png";
			t.addProperty("thumbUrl", img);
			t.addProperty("image1Url", img);
			t.addProperty("modifyDate", now - t.get("ageDays").getAsLong() * 86400000L);
			if (!t.has("point")) {
				t.addProperty("point", 0);
			}
			if (!t.has("vipTheme")) {
				t.addProperty("vipTheme", false);
			}
			for (int i = 0; i < FOLDERS.length; i++) {
				String folder = str(t, FOLDERS[i]);
				if (folder != null) {
					mFiles.put(folder, zip(new File(dir, "themes/" + folder)));
					t.addProperty(SIZES[i], mFiles.get(folder).length);
				}
			}
			mThemes.add(t);
		}
		mHttp.createContext("/", this);
		mHttp.start();
	}

	public static void main(String[] args) throws IOException {
		ContentServer s = new ContentServer(new File(args.length > 1 ? args[1] : "stubs"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Content server stand-in at " + s.base() + " (the app's setting: -Dpts.server=" + s.base() + ")");
	}

	/** One server for all tests of this JVM, on a free port; the app's setting points at it. */
	public static synchronized ContentServer shared() throws IOException {
		if (sShared == null) {
			sShared = new ContentServer(new File("stubs"), 0);
			System.setProperty("pts.server", sShared.base());
		}
		return sShared;
	}

	public String base() {
		return mBase;
	}

	/** The bytes /file streams for a theme folder. */
	public byte[] file(String folder) {
		return mFiles.get(folder);
	}

	public void stop() {
		mHttp.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/pts/")) {
				JsonObject req = body(ex);
				JsonObject packet = api(str(req, "serverType"), req.getAsJsonObject("params"));
				send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(packet).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/file")) {
				byte[] bytes = mFiles.get(str(body(ex).getAsJsonObject("params"), "path"));
				send(ex, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
			} else if (path.matches("/img/[a-z0-9_]+\\.png") && new File(mDir, path).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(mDir, path).toPath()));
			} else if (path.startsWith("/page/")) {
				page(ex, path.substring(6), q);
			} else if (path.equals("/preview") && theme(q.get("id")) != null) {
				JsonObject t = theme(q.get("id"));
				html(ex, str(t, "title"), "<img src=\"" + str(t, "image1Url") + "\"><p>" + str(t, "serverType") + "</p>");
			} else if (path.equals("/inform")) {
				Integer n = mInforms.get(q.get("ad"));
				mInforms.put(q.get("ad"), n = n == null ? 1 : n + 1);
				send(ex, 200, "text/plain", ("impressions " + n).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Answers one request with a Packet: the data's class name and the data (both null when there is nothing to give). */
	private JsonObject api(String type, JsonObject p) {
		String req = str(p, "req");
		String id = str(p, "id");
		String user = str(p, "user");
		JsonObject t = theme(id);
		switch (req) {
			case "list":
				return answer(THEMES, array(list(type, p)));
			case "recommend": {
				JsonArray rows = new JsonArray();
				addRow(rows, "Most downloaded", list(type, order("hot")));
				addRow(rows, "Newest", list(type, order("new")));
				for (JsonObject c : categories(type)) {
					JsonObject f = order("hot");
					f.addProperty("category", str(c, "id"));
					addRow(rows, str(c, "name"), list(type, f));
				}
				JsonObject r = new JsonObject();
				r.add("recommendItem", rows);
				return answer(P + "Result$ThemeRecommendList", r);
			}
			case "category": {
				JsonObject r = new JsonObject();
				r.add("categoryList", array(categories(type)));
				return answer(P + "Result$ThemeSimpleList", r);
			}
			case "detail":
				return answer(P + "Result$ThemeDetailInfo", t == null ? null : detail(t, user));
			case "like":
			case "unlike": {
				if (t == null || user == null) {
					return answer("java.lang.String", "-1");
				}
				Set<String> likes = likes(id);
				boolean changed = req.equals("like") ? likes.add(user) : likes.remove(user);
				return answer("java.lang.String", changed ? "0" : "-1");
			}
			case "download_count": {
				if (t == null) {
					return answer("java.lang.String", null);
				}
				t.addProperty("downloadCount", t.get("downloadCount").getAsInt() + 1);
				return answer("java.lang.String", str(t, "downloadCount"));
			}
			case "download_item":
			case "download_hd_item":
			case "download_custom_item":
				return answer(P + "DownloadItem", download(t, req, str(p, "sid")));
			case "login":
				for (JsonElement u : mCat.getAsJsonArray("users")) {
					if (u.getAsJsonObject().get("account").getAsString().equals(str(p, "account"))
							&& u.getAsJsonObject().get("pw").getAsString().equals(str(p, "pw"))) {
						String sid = UUID.randomUUID().toString();
						mSessions.put(sid, u.getAsJsonObject());
						return answer("java.lang.String", sid);
					}
				}
				return answer("java.lang.String", null);
			case "start":
				return answer(P + "Result$StartInfo", start());
			default:
				return answer(null, null);
		}
	}

	/** The themes of a type (any type for a package) that pass every filter p names, in its order. */
	private List<JsonObject> list(String type, JsonObject p) {
		List<JsonObject> out = new ArrayList<>();
		String pkg = str(p, "package");
		String keyword = str(p, "keyword");
		String price = str(p, "price");
		for (JsonObject t : mThemes) {
			JsonArray tags = t.has("tags") ? t.getAsJsonArray("tags") : new JsonArray();
			if ((pkg != null ? !pkg.equals(str(t, "intExtra1")) : type != null && !type.equals(str(t, "serverType")))
					|| !match(p, "category", t, "category") || !match(p, "maker", t, "makerId")
					|| !match(p, "user_idx", t, "pts_user_idx")
					|| (p.has("tag") && !tags.contains(p.get("tag")))
					|| (keyword != null && !str(t, "title").toLowerCase().contains(keyword.toLowerCase())
						&& !tags.contains(p.get("keyword")))
					|| ("free".equals(price) && t.get("point").getAsInt() > 0)
					|| ("paid".equals(price) && t.get("point").getAsInt() == 0)
					|| ("vip".equals(price) && !t.get("vipTheme").getAsBoolean())) {
				continue;
			}
			out.add(t);
		}
		final String key = "hot".equals(str(p, "order")) ? "downloadCount" : "modifyDate";
		out.sort(Comparator.comparingLong((JsonObject t) -> -t.get(key).getAsLong()).thenComparingInt(t -> t.get("id").getAsInt()));
		return out;
	}

	private JsonObject detail(JsonObject t, String user) {
		JsonObject item = t.deepCopy();
		String type = str(t, "serverType");
		if (type.equals("pts_clock") || type.endsWith("_launcher")) {
			List<JsonObject> bg = list("bg", order("hot"));
			item.addProperty("recommandWallPaperTitle", "Wallpapers to go with it");
			for (int i = 0; i < 3 && i < bg.size(); i++) {
				item.addProperty("recommandWallPaperImgUrl" + (i + 1), str(bg.get(i), "thumbUrl"));
				item.addProperty("recommandWallPaperLinkUrl" + (i + 1), str(bg.get(i), "id"));
			}
		}
		// launchers suggest a swipe theme; a swipe theme suggests a qihu (link 1) and a hola (link 2) theme
		String[] widgets = type.endsWith("_launcher") ? new String[] {"omiswipe"}
				: type.equals("omiswipe") ? new String[] {"qihu_launcher", "hola_launcher"} : new String[0];
		for (int i = 0; i < widgets.length; i++) {
			JsonObject w = list(widgets[i], order("hot")).get(0);
			if (i == 0) {
				item.addProperty("recommandWidgetTitle", "Goes well with it");
				item.addProperty("recommandWidgetImgUrl", str(w, "thumbUrl"));
			}
			item.addProperty("recommandWidgetLinkUrl" + (i + 1), str(w, "id"));
		}
		JsonObject d = new JsonObject();
		d.add("themeItem", item);
		for (JsonElement m : mCat.getAsJsonArray("makers")) {
			if (str(m.getAsJsonObject(), "id").equals(str(t, "makerId"))) {
				d.add("profile", m);
			}
		}
		List<JsonObject> others = list(type, order("hot"));
		others.remove(t);
		d.add("recommandItem", array(others.subList(0, Math.min(6, others.size()))));
		JsonArray tags = new JsonArray();
		if (t.has("tags")) {
			for (JsonElement tag : t.getAsJsonArray("tags")) {
				JsonObject o = new JsonObject();
				o.add("tag_name", tag);
				tags.add(o);
			}
		}
		d.add("tag", tags);
		d.addProperty("like_count", String.valueOf(likes(str(t, "id")).size()));
		d.addProperty("like_ck", user != null && likes(str(t, "id")).contains(user));
		return d;
	}

	/** Grants a download: result 0 with the file's path and stream URL; a paid one needs a session and the points. */
	private JsonObject download(JsonObject t, String req, String sid) {
		JsonObject d = new JsonObject();
		String folder = t == null ? null : str(t, FOLDERS[req.equals("download_item") ? 0 : req.equals("download_hd_item") ? 1 : 2]);
		if (folder == null) {
			d.addProperty("result", "-1");
			return d;
		}
		int price = t.has("dcpoint") && t.get("dcpoint").getAsInt() > 0 ? t.get("dcpoint").getAsInt() : t.get("point").getAsInt();
		if (price > 0) {
			JsonObject account = sid == null ? null : mSessions.get(sid);
			if (account == null) {
				d.addProperty("result", "400");
				return d;
			}
			int points = account.get("points").getAsInt();
			if (points < price) {
				d.addProperty("result", "2001");
				return d;
			}
			account.addProperty("points", points - price);
			d.addProperty("point", String.valueOf(price));
		}
		d.addProperty("result", "0");
		d.addProperty("path", folder);
		d.addProperty("url", mBase + "/file");
		return d;
	}

	private JsonObject start() {
		JsonObject s = new JsonObject();
		for (String k : new String[] {"mainBanner", "themeBanner", "categoryAd", "categoryAdCount", "categoryAdStartPos", "exitBanner", "appVersion"}) {
			s.add(k, mCat.get(k));
		}
		JsonArray magazine = new JsonArray();
		for (JsonElement e : mCat.getAsJsonArray("magazine")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			if ("1".equals(str(m, "type_tab"))) {
				List<JsonObject> top = list(str(m, "type_theme"), order("hot"));
				m.add("themeItem", array(top.subList(0, Math.min(3, top.size()))));
			}
			magazine.add(m);
		}
		s.add("magazineItem", magazine);
		JsonObject n = mCat.getAsJsonObject("notice");
		s.add("noticeDate", n.get("date"));
		s.add("noticeText", n.get("text"));
		s.add("noticeUrl", n.get("url"));
		s.add("noticeVisible", n.get("visible"));
		return s;
	}

	private void page(HttpExchange ex, String name, Map<String, String> q) throws IOException {
		JsonArray page = mCat.getAsJsonObject("pages").getAsJsonArray(name);
		if (name.equals("notice")) {
			JsonObject n = mCat.getAsJsonObject("notice");
			html(ex, str(n, "text"), "<p>" + str(n, "date") + "</p><p>" + str(n, "body") + "</p>");
		} else if (page == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			html(ex, page.get(0).getAsString(), "<p>" + page.get(1).getAsString() + (q.containsKey("type") ? " (" + q.get("type") + ")" : "") + "</p>");
		}
	}

	private void addRow(JsonArray rows, String title, List<JsonObject> themes) {
		if (themes.size() >= 3) {
			JsonObject row = new JsonObject();
			row.addProperty("title", title);
			row.add("item", array(themes));
			rows.add(row);
		}
	}

	private List<JsonObject> categories(String type) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement c : mCat.getAsJsonArray("categories")) {
			if (str(c.getAsJsonObject(), "serverType").equals(type)) {
				out.add(c.getAsJsonObject());
			}
		}
		return out;
	}

	private JsonObject theme(String id) {
		for (JsonObject t : mThemes) {
			if (str(t, "id").equals(id)) {
				return t;
			}
		}
		return null;
	}

	private Set<String> likes(String id) {
		if (!mLikes.containsKey(id)) {
			mLikes.put(id, new HashSet<String>());
		}
		return mLikes.get(id);
	}

	private static boolean match(JsonObject p, String key, JsonObject t, String field) {
		return !p.has(key) || str(p, key).equals(str(t, field));
	}

	private static JsonObject order(String order) {
		JsonObject o = new JsonObject();
		o.addProperty("order", order);
		return o;
	}

	private static JsonObject answer(String type, Object data) {
		JsonObject packet = new JsonObject();
		packet.add("type", data == null ? JsonNull.INSTANCE : new Gson().toJsonTree(type));
		packet.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
		return packet;
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) {
			a.add(o);
		}
		return a;
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	private static JsonObject body(HttpExchange ex) throws IOException {
		return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonObject("data");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				String[] p = kv.split("=", 2);
				q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		}
		return q;
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			zip.putNextEntry(new ZipEntry(f.getName()));
			zip.write(Files.readAllBytes(f.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
