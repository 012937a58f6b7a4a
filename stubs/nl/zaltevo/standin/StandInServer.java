package nl.zaltevo.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.support.ConnectToServerForReport;
import nl.zaltevo.timestables3.support.HighscoresLoader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Stand-in for the game's highscore and report server, for the start command and the tests. It
 * listens on 127.0.0.1 only, keeps everything in memory and answers the app's requests from what
 * was uploaded to it:
 * highscores/upload, highscores/download, report/upload, report/view (and report/web, the shared
 * link). Hashes are checked with the app's own secret and Misc.CalcHash. It never sends a voucher.
 */
public class StandInServer {
	public static final int PORT = 8642;
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String SHARED = "nl.zaltevo.standin.port.";
	private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

	private static class Upload {
		String id, name, group;
		int age, score;
		long time;
	}

	private static class Report {
		JsonObject content;
		String createdAt;
	}

	private final HttpServer mServer;
	private final int mPort;
	private final List<Upload> mUploads = new ArrayList<>();
	private final Map<String, Report> mReports = new HashMap<>();

	private StandInServer(HttpServer server) {
		mServer = server;
		mPort = server.getAddress().getPort();
	}

	/**
	 * Binds 127.0.0.1:port. A server already started on that port in this JVM is returned instead;
	 * one started from another class loader (another Robolectric sandbox) is wrapped, so its state
	 * keeps answering.
	 */
	public static synchronized StandInServer start(int port) {
		Object shared = System.getProperties().get(SHARED + port);
		StandInServer running = RUNNING.get(port);
		if (running != null && running.mServer == shared)
			return running;
		if (shared instanceof HttpServer)
			return new StandInServer((HttpServer) shared);
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			StandInServer standIn = new StandInServer(server);
			server.createContext("/highscores/upload", standIn.handler(standIn::uploadScore));
			server.createContext("/highscores/download", standIn.handler(standIn::downloadScores));
			server.createContext("/report/upload", standIn.handler(standIn::uploadReport));
			server.createContext("/report/view", standIn.handler(standIn::viewReport));
			server.createContext("/report/web", standIn.handler(standIn::viewReport));
			server.createContext("/highscores/logo", standIn.handler(StandInServer::groupLogo));
			server.createContext("/", ex -> send(ex, 404, "text/html", page("404 Not Found", "")));
			server.start();
			RUNNING.put(port, standIn);
			System.getProperties().put(SHARED + port, server);
			return standIn;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void stop() {
		System.getProperties().remove(SHARED + mPort);
		synchronized (StandInServer.class) {
			RUNNING.remove(mPort);
		}
		mServer.stop(0);
	}

	private interface Handler {
		void handle(HttpExchange ex, Map<String, String> form) throws Exception;
	}

	private HttpHandler handler(final Handler handler) {
		return ex -> {
			try {
				Map<String, String> form = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), form);
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
				synchronized (this) {
					handler.handle(ex, form);
				}
			} catch (Exception e) {
				send(ex, 500, "text/plain", "stand-in error: " + e);
			} finally {
				ex.close();
			}
		};
	}

	//==========================================================================
	// highscores/upload: player_id, clientversion, lang, player_name, player_age, player_score,
	// groupkey or x_and, hash. Answers DataWrappers.ServerResponse.
	private void uploadScore(HttpExchange ex, Map<String, String> form) throws Exception {
		DataWrappers.ServerResponse response = new DataWrappers.ServerResponse();
		String id = value(form, "player_id");
		String name = value(form, "player_name");
		String age = value(form, "player_age");
		String score = value(form, "player_score");
		String hash = Misc.CalcHash(secret(HighscoresLoader.class) + id + name + age + score);
		if (!hash.equals(form.get("hash"))) {
			response.info = "hash does not match";
		} else if (id.length() == 0 || !score.matches("-?\\d{1,9}")) {
			response.info = "player_id and a numeric player_score are needed";
		} else {
			Upload upload = new Upload();
			upload.id = id;
			upload.name = name;
			upload.age = age.matches("\\d{1,3}") ? Integer.parseInt(age) : 0;
			upload.score = Integer.parseInt(score);
			upload.group = value(form, "groupkey").toLowerCase(Locale.US);
			upload.time = System.currentTimeMillis();
			mUploads.add(upload);
			response.success = true;
			response.todays_rank = rank(best(1, null), id);
			response.monthly_rank = rank(best(31, null), id);
			response.alltime_rank = rank(best(0, null), id);
			response.info = "score stored";
			response.feedback = "";
			response.created_at = LocalDateTime.now().withNano(0).toString();
		}
		send(ex, 200, "application/json", new Gson().toJson(response));
	}

	// The player's place in the list by his best score there: rank 1 is best, equal scores share
	// a rank.
	private static int rank(List<Upload> list, String id) {
		int best = Integer.MIN_VALUE;
		for (Upload u : list) {
			if (u.id.equals(id))
				best = u.score;
		}
		int rank = 1;
		for (Upload u : list) {
			if (u.score > best)
				rank++;
		}
		return rank;
	}

	/**
	 * Each player's best upload within the last days (0 = all time), optionally only the players
	 * of a group; best first.
	 */
	private List<Upload> best(int days, String groupKey) {
		long since = (days > 0) ? System.currentTimeMillis() - days * DAY : Long.MIN_VALUE;
		Map<String, Upload> best = new LinkedHashMap<>();
		for (Upload u : mUploads) {
			if (u.time < since)
				continue;
			if (groupKey != null && (groupKey.length() == 0 || !List.of(u.group.split(",")).contains(groupKey)))
				continue;
			Upload known = best.get(u.id);
			if (known == null || u.score > known.score)
				best.put(u.id, u);
		}
		List<Upload> list = new ArrayList<>(best.values());
		list.sort((a, b) -> (a.score != b.score) ? Integer.compare(b.score, a.score) : Long.compare(a.time, b.time));
		return list;
	}

	@SuppressWarnings("unchecked")
	private static JSONArray rows(List<Upload> list) {
		JSONArray rows = new JSONArray();
		for (Upload u : list) {
			JSONObject row = new JSONObject();
			row.put("player_score", u.score);
			row.put("player_age", u.age);
			row.put("player_name", u.name);
			row.put("player_id", u.id);
			rows.add(row);
		}
		return rows;
	}

	// highscores/logo?group=<key>: a placeholder logo, one solid square in a colour of the group's own
	private static void groupLogo(HttpExchange ex, Map<String, String> form) throws IOException {
		BufferedImage logo = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = logo.createGraphics();
		g.setColor(new Color(value(form, "group").hashCode() | 0x404040));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(logo, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream os = ex.getResponseBody()) {
			png.writeTo(os);
		}
	}

	//==========================================================================
	// highscores/download: clientversion, uappinstanceid, groupkeys (JSON array text). The lists
	// are JSON arrays; highscorelistgroups has one entry {name, url, scores} per key sent, in order.
	@SuppressWarnings("unchecked")
	private void downloadScores(HttpExchange ex, Map<String, String> form) throws Exception {
		JSONObject result = new JSONObject();
		result.put("jsonhighscorelist", rows(best(0, null)));
		result.put("highscorelist1day", rows(best(1, null)));
		result.put("highscorelist31day", rows(best(31, null)));
		String keys = value(form, "groupkeys");
		if (keys.startsWith("[")) {
			JSONArray groups = new JSONArray();
			for (Object key : (JSONArray) new JSONParser().parse(keys)) {
				String groupKey = String.valueOf(key).toLowerCase(Locale.US);
				JSONObject group = new JSONObject();
				group.put("name", String.valueOf(key));
				group.put("url", "http://127.0.0.1:" + mPort + "/highscores/logo?group=" + URLEncoder.encode(groupKey, "UTF-8"));
				group.put("scores", rows(best(0, groupKey)));
				groups.add(group);
			}
			if (!groups.isEmpty())
				result.put("highscorelistgroups", groups);
		}
		send(ex, 200, "application/json", result.toJSONString());
	}

	//==========================================================================
	// report/upload (PUT): content = DataWrappers.RecordWrapper JSON, hash = MD5(secret + content).
	// Answers DataWrappers.ReportMetaData.
	private void uploadReport(HttpExchange ex, Map<String, String> form) throws Exception {
		String content = value(form, "content");
		if (!Misc.CalcHash(secret(ConnectToServerForReport.class) + content).equals(form.get("hash"))) {
			send(ex, 403, "text/plain", "hash does not match");
			return;
		}
		Report report = new Report();
		report.content = JsonParser.parseString(content).getAsJsonObject();
		report.createdAt = LocalDateTime.now().withNano(0).toString();
		String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		mReports.put(key, report);

		DataWrappers.ReportMetaData meta = new DataWrappers.ReportMetaData();
		meta.apiurl = "http://127.0.0.1:" + mPort + "/report/view";
		meta.weburl = "http://127.0.0.1:" + mPort + "/report/web";
		meta.report = key;
		meta.created_at = report.createdAt;
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, Report> e : mReports.entrySet()) {
			if (sameOwner(e.getValue().content, report.content))
				list.add(e.getKey());
		}
		meta.reportlist = list.toArray(new String[0]);
		send(ex, 200, "application/json", new Gson().toJson(meta));
	}

	private static boolean sameOwner(JsonObject a, JsonObject b) {
		return String.valueOf(a.get("client_id")).equals(String.valueOf(b.get("client_id")))
				&& String.valueOf(a.get("player_id")).equals(String.valueOf(b.get("player_id")));
	}

	//==========================================================================
	// report/view?get=<report>&graph=...&lng=... (and report/web?get=<report>&lang=...): an HTML
	// page of the records. An unknown report gives 404 with a title starting with "404".
	private void viewReport(HttpExchange ex, Map<String, String> form) throws Exception {
		Report report = mReports.get(value(form, "get"));
		if (report == null) {
			send(ex, 404, "text/html", page("404 Report not found", ""));
			return;
		}
		StringBuilder rows = new StringBuilder();
		TreeSet<Integer> tables = new TreeSet<>();
		int correct = 0, faults = 0;
		JsonElement records = report.content.get("records");
		if (records != null && records.isJsonArray()) {
			for (JsonElement element : records.getAsJsonArray()) {
				JsonObject r = element.getAsJsonObject();
				tables.add(number(r, "f"));
				correct += number(r, "c");
				faults += number(r, "i");
				rows.append("<tr><td>").append(number(r, "f")).append("</td><td>").append(number(r, "m"))
						.append("</td><td>").append(number(r, "c")).append("</td><td>").append(number(r, "i"))
						.append("</td><td>").append(r.has("t") ? r.get("t").getAsLong() : 0).append("</td></tr>\n");
			}
		}
		String title = tables.isEmpty() ? "Report: no tables practised yet"
				: "Report: tables " + tables.toString().replaceAll("[\\[\\]]", "") + " - " + correct + " correct, " + faults + " faults";
		String body = "<p>Created " + escape(report.createdAt) + ", age " + escape(text(report.content, "age_cat"))
				+ ", language " + escape(text(report.content, "lng_cat")) + "</p>\n"
				+ "<table border=\"1\">\n<tr><th>table</th><th>times</th><th>correct</th><th>faults</th><th>mean time</th></tr>\n"
				+ rows + "</table>";
		send(ex, 200, "text/html", page(title, body));
	}

	private static int number(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	private static String text(JsonObject o, String key) {
		return (o.has(key) && !o.get(key).isJsonNull()) ? o.get(key).getAsString() : "";
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body><h1>"
				+ escape(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//==========================================================================
	// The secret is read from the app class that hashes, so client and stand-in always agree.
	private static String secret(Class<?> cls) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField("secretKey");
		field.setAccessible(true);
		return (String) field.get(null);
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return (value == null) ? "" : value;
	}

	private static void parseForm(String raw, Map<String, String> form) {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode((eq < 0) ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(key, (eq < 0) ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
