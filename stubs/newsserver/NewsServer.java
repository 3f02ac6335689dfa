/*
 * Stands in for the app's JSON back end (api.newsapp.example: News, SpecialTopic, user and update
 * endpoints) and for the hosts of its images, video and package, which cannot be had here. A small
 * HTTP server on 127.0.0.1 that answers by request path; the app reaches it through the JVM proxy
 * setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port), so requests arrive with absolute URIs.
 * Answers are computed from one JSON data file (stubs/news-data.json); users, comments and feedback
 * posted by the app are kept in memory.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {

	private static final int PAGE_SIZE = 10;

	private final JSONObject data;
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	/** Newest first. */
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int nextCid;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "news-server");
		t.setDaemon(true);
		return t;
	});

	private NewsServer(File dataFile) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			JSONArray u = data.optJSONArray("users");
			for (int i = 0; u != null && i < u.length(); i++) {
				users.put(u.getJSONObject(i).getString("UserName"), u.getJSONObject(i).getString("UserPwd"));
			}
			for (JSONObject c : list("comments", x -> true)) {
				c.put("Cid", String.valueOf(++nextCid));
				comments.add(c);
			}
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the server on a free port of 127.0.0.1 with the given data file. */
	public static NewsServer start(File dataFile) throws IOException {
		return new NewsServer(dataFile);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The feedback bodies posted so far, oldest first. */
	public List<JSONObject> feedback() {
		synchronized (feedback) {
			return new ArrayList<JSONObject>(feedback);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
			if (name.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (name.endsWith(".apk") || name.endsWith(".mp4")) {
				// The body is 32 KiB of bytes counting 0 to 255 over and over, the same for every
				// .apk and .mp4 path. It is therefore neither a valid Android package, which is a
				// ZIP archive, nor a playable MP4 file, unlike what a real package or video host
				// serves.
				byte[] bytes = new byte[32 * 1024];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) i;
				}
				send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4", bytes);
			} else if (name.endsWith(".shtml")) {
				send(ex, 200, "text/html;charset=UTF-8",
						"<html><body><h3>用户协议</h3><p>请遵守国家法律法规，文明发言。</p></body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				String[] s = path.replaceFirst("^/+", "").split("/");
				JSONObject answer = s.length < 2 ? null : answer(s, body);
				if (answer == null) {
					sendJson(ex, 404, fail("未知接口"));
				} else {
					sendJson(ex, 200, answer);
				}
			}
		} catch (Exception e) {
			sendJson(ex, 500, fail(String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
		send(ex, code, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The answer for the path segments s (s[1] is the method name), or null for an unknown path. */
	private JSONObject answer(String[] s, String body) throws Exception {
		String m = s[1];
		boolean off = m.endsWith("Offline");
		switch (off ? m.substring(0, m.length() - 7) : m) {
		case "ListNewsType":
			return ok(new JSONArray(data.getJSONArray("categories").toString()));
		case "ListHomeTopNews":
			return ok(news(x -> x.optBoolean("HomeTop"), off));
		case "ListHomeNews":
			return ok(page(news(x -> x.optBoolean("Home"), off), arg(s, 3), "ListNews"));
		case "GetChannelTopNews":
			return ok(news(x -> x.optBoolean("Top") && x.optString("TopicID").equals(s[3]), off));
		case "ListChannelNews":
			return ok(page(news(x -> x.optString("TopicID").equals(s[2]), off), arg(s, 4), "ListNews"));
		case "SearchNews": {
			String key = URLDecoder.decode(s[2], "UTF-8");
			return ok(page(news(x -> x.optString("NewsTitle").contains(key) || x.optString("NewsInfo").contains(key), false),
					arg(s, 4), "ListNews"));
		}
		case "GetNewsDetail": {
			JSONArray a = news(x -> x.optString("NewsId").equals(s[3]), true);
			return a.length() > 0 ? ok(a.get(0)) : fail("没有找到该资讯");
		}
		case "ListMicroReports":
			return ok(page(toArray(list("microReports", x -> true)), arg(s, 4), "microReports"));
		case "GetMicroReports": {
			List<JSONObject> a = list("microReports", x -> x.optString("NewsId").equals(s[3]));
			return a.isEmpty() ? fail("没有找到该微报") : ok(a.get(0));
		}
		case "GetSpecialTopicList": {
			JSONArray a = new JSONArray();
			for (JSONObject t : list("subjects", x -> true)) {
				t.remove("column");
				a.put(t);
			}
			return ok(page(a, arg(s, 4), "specialTopicModel"));
		}
		case "GetSpecialTopicDetail": {
			List<JSONObject> a = list("subjects", x -> x.optString("sid").equals(s[3]));
			return a.isEmpty() ? fail("没有找到该专题") : ok(a.get(0));
		}
		case "GetNewsCommentList": {
			List<JSONObject> a = new ArrayList<JSONObject>();
			synchronized (comments) {
				for (JSONObject c : comments) {
					if (c.optString("NewsId").equals(s[2])) {
						a.add(c);
					}
				}
			}
			return ok(page(toArray(a), arg(s, 4), "listNewsComment"));
		}
		case "SubmitComment": {
			JSONObject p = new JSONObject(body);
			String text = p.optString("comment").trim();
			if (text.isEmpty()) {
				return fail("评论内容不能为空");
			}
			String member = p.optString("memberLogin");
			JSONObject c = new JSONObject();
			c.put("NewsId", p.optString("newsId"));
			c.put("MemberLogin", member.isEmpty() || member.equals("null") ? "网友" : member);
			c.put("CommentContent", text);
			c.put("CommentTime", "/Date(" + System.currentTimeMillis() + "+0800)/");
			synchronized (comments) {
				c.put("Cid", String.valueOf(++nextCid));
				comments.add(0, c);
			}
			return ok(new JSONObject().put("CommentState", 1));
		}
		case "login": {
			JSONObject p = new JSONObject(body);
			String pwd = users.get(p.optString("UserName"));
			return pwd != null && pwd.equals(p.optString("UserPwd"))
					? ok(new JSONObject().put("UserName", p.optString("UserName"))) : fail("用户名或密码错误");
		}
		case "Register": {
			JSONObject p = new JSONObject(body);
			String user = p.optString("UserName");
			if (user.isEmpty() || p.optString("UserPwd").isEmpty()) {
				return fail("用户名和密码不能为空");
			}
			if (users.putIfAbsent(user, p.optString("UserPwd")) != null) {
				return fail("该用户名已被注册");
			}
			return ok(new JSONObject().put("UserName", user));
		}
		case "V2": {
			JSONObject v = data.getJSONObject("version");
			boolean older = new JSONObject(body).optInt("version") < v.getInt("VersionCode");
			JSONObject value = new JSONObject().put("State", older ? 0 : 1);
			value.put("info", older ? v.getString("info") : "当前已是最新版本");
			value.put("appUrl", older ? v.getString("appUrl") : "");
			return ok(value);
		}
		case "Feedback": {
			JSONObject p = new JSONObject(body);
			if (p.optString("info").trim().isEmpty()) {
				return fail("反馈内容不能为空");
			}
			synchronized (feedback) {
				feedback.add(p);
			}
			return ok("感谢您的反馈");
		}
		default:
			return null;
		}
	}

	/** Copies of the entries of the data array key that match. */
	private List<JSONObject> list(String key, Predicate<JSONObject> match) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject x = new JSONObject(a.getJSONObject(i).toString());
			if (match.test(x)) {
				result.add(x);
			}
		}
		return result;
	}

	/** Matching news without the data's flags; without NewsContent and Video unless full. */
	private JSONArray news(Predicate<JSONObject> match, boolean full) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject x : list("news", match)) {
			x.remove("Home");
			x.remove("HomeTop");
			x.remove("Top");
			if (!full) {
				x.remove("NewsContent");
				x.remove("Video");
			}
			a.put(x);
		}
		return a;
	}

	private static JSONArray toArray(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject x : list) {
			a.put(x);
		}
		return a;
	}

	/** One page (1-based) of ten under key, with Pages the page count. */
	private static JSONObject page(JSONArray all, int page, String key) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.length() && i < page * PAGE_SIZE; i++) {
			a.put(all.get(i));
		}
		int pages = (all.length() + PAGE_SIZE - 1) / PAGE_SIZE;
		return new JSONObject().put(key, a).put("Pages", String.valueOf(pages));
	}

	private static int arg(String[] s, int i) {
		return i < s.length ? Integer.parseInt(s[i]) : 1;
	}

	private static JSONObject ok(Object value) throws Exception {
		return new JSONObject().put("State", "true").put("Value", value);
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("State", "false").put("Message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	/** A small solid-colour PNG, its colour taken from the path. */
	private byte[] png(String path) {
		return images.computeIfAbsent(path, p -> {
			BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((p.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
	}
}
