package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the two servers that the app calls and that can't be had here: the content server
 * (www.contenthost.example and www.content-host.example: /iup, /content, /isoft, GET) and the API
 * server (www.edu-portal.example: /client/*.ashx, POST forms). One small in-memory server on port
 * 80, JDK only; stubs/hosts points the host names at this machine. Seed data comes from
 * stubs/seed.properties and files from stubs/files. Every reply is computed from what it stores.
 * Purchase rules: every device starts with a balance of 0, the "is spend" flag "1" and the update
 * flag "0"; only a test's own call on the methods below changes them.
 *
 * Start: java stubs/server/stubserver/StubServer.java (from the project folder).
 */
public class StubServer implements HttpHandler {

	public static final int PAGE_SIZE = 10;

	private static StubServer running;

	private final File dir;
	private HttpServer server;
	private Properties seed;

	private String updateFlag, spendFlag, version;
	private Map<String, Integer> balances;
	private List<Map<String, Object>> users, questions, answers, news, shops;
	private Set<String> saves, likes, follows, reported;
	private Map<String, List<Map<String, Object>>> opens;
	private Map<String, String> lastLogin;
	private List<Map<String, String>> logs, exchanges;

	public StubServer(File dir) throws IOException {
		this.dir = dir;
		reset();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server listening on port 80");
	}

	/**
	 * Starts the server once, from the folder stubs/ under the working directory, or gives the one
	 * already running, back at its seed state.
	 */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			StubServer stub = new StubServer(new File("stubs"));
			stub.server = HttpServer.create(new InetSocketAddress(80), 0);
			stub.server.createContext("/", stub);
			stub.server.setExecutor(Executors.newCachedThreadPool());
			stub.server.start();
			running = stub;
		} else {
			running.reset();
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/** Back to the seed data: no users, questions, balances or records. */
	public synchronized void reset() throws IOException {
		seed = new Properties();
		InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "seed.properties")), "UTF-8");
		try {
			seed.load(in);
		} finally {
			in.close();
		}
		updateFlag = "0";
		spendFlag = "1";
		version = seed.getProperty("version");
		balances = new HashMap<String, Integer>();
		users = new ArrayList<Map<String, Object>>();
		questions = new ArrayList<Map<String, Object>>();
		answers = new ArrayList<Map<String, Object>>();
		news = new ArrayList<Map<String, Object>>();
		shops = new ArrayList<Map<String, Object>>();
		saves = new HashSet<String>();
		likes = new HashSet<String>();
		follows = new HashSet<String>();
		reported = new HashSet<String>();
		opens = new HashMap<String, List<Map<String, Object>>>();
		lastLogin = new HashMap<String, String>();
		logs = new ArrayList<Map<String, String>>();
		exchanges = new ArrayList<Map<String, String>>();
		for (String[] f : list("news")) {
			addNews(f[0], f[1], f[2], "1".equals(f[3]), f[4]);
		}
		for (String[] f : list("shop")) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("id", shops.size() + 1);
			s.put("sname", f[0]);
			s.put("num", Integer.parseInt(f[1]));
			s.put("price", f[2]);
			shops.add(s);
		}
	}

	// ---- a test's own calls ----

	public synchronized void setBalance(String device, int score) {
		balances.put(device, score);
	}

	public synchronized int getBalance(String device) {
		return balance(device);
	}

	public synchronized void setSpendFlag(String flag) {
		spendFlag = flag;
	}

	public synchronized void setUpdateFlag(String flag) {
		updateFlag = flag;
	}

	public synchronized void setVersion(String version) {
		this.version = version;
	}

	public synchronized void addNews(String title, String source, String stime, boolean focus, String detail) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("id", news.size() + 1);
		n.put("title", title);
		n.put("stime", stime);
		n.put("source", source);
		n.put("detail", detail);
		n.put("focus", focus);
		news.add(n);
	}

	/** What addlog received: tid, num, doing, bid and the device m. */
	public synchronized List<Map<String, String>> logs() {
		return new ArrayList<Map<String, String>>(logs);
	}

	/** The book keys (bd) that addisopen kept for the device. */
	public synchronized List<String> opens(String device) {
		List<String> found = new ArrayList<String>();
		if (opens.containsKey(device)) {
			for (Map<String, Object> o : opens.get(device)) {
				found.add((String) o.get("bid"));
			}
		}
		return found;
	}

	/** The exchange requests that addupdate kept: id, qq, sp and the device m. */
	public synchronized List<Map<String, String>> exchanges() {
		return new ArrayList<Map<String, String>>(exchanges);
	}

	// ---- requests ----

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			byte[] body;
			if (path.startsWith("/client/") && path.endsWith(".ashx")) {
				// API calls hold the same lock as the test methods, so ids taken from list sizes
				// stay distinct across concurrent requests.
				synchronized (this) {
					// substring(8, length - 5) strips "/client/" and ".ashx", so
					// "/client/login.ashx" gives "login". A missing m becomes "", so all such
					// calls share one balance and one open list.
					body = api(path.substring(8, path.length() - 5), p, p.get("m") == null ? "" : p.get("m"))
							.getBytes("UTF-8");
				}
			} else if (path.startsWith("/iup/act_ct") && path.endsWith(".htm")) {
				body = content(des(seed.getProperty("welcome") + "_" + updateFlag + "_" + version, "DES_KEY_PLACEHOLDER"), 1);
			} else if (path.equals("/iup/ictest.htm")) {
				body = libraries();
			} else if (path.equals("/content/ictest.htm")) {
				String files = seed.getProperty("content");
				body = content(files, files.split("_").length);
			} else if (path.startsWith("/content/ctest/") || path.startsWith("/isoft/")) {
				File f = new File(new File(dir, "files"), path.substring(1));
				// A path containing ".." gives 404 even when the file exists.
				body = f.isFile() && !path.contains("..") ? Files.readAllBytes(f.toPath()) : null;
			} else {
				body = null;
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private byte[] libraries() throws Exception {
		StringBuilder sb = new StringBuilder(version + "_" + seed.getProperty("update.url") + "_"
				+ seed.getProperty("update.content"));
		List<String[]> libs = list("lib");
		for (String[] f : libs) {
			f[0] = f[0].startsWith("des:") ? f[0].substring(4) : des(f[0], "w+7v_i4s");
			for (String field : f) {
				sb.append('_').append(field);
			}
		}
		return content(sb.toString(), libs.size() + 1);
	}

	private byte[] content(String data, int count) throws IOException {
		return r(data, count).getBytes("UTF-8");
	}

	private String api(String name, Map<String, String> p, String m) throws Exception {
		if (name.equals("login")) {
			Map<String, Object> u = user(p.get("id"));
			// A failed login answers code 1 with data "0", unlike the code 0 of every reply built
			// by r.
			if (u == null || !u.get("pwd").equals(p.get("pwd"))) {
				return "{\"code\":1,\"count\":0,\"data\":\"0\"}";
			}
			lastLogin.put(m, p.get("id"));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "id", "name", "tel", "email", "sex", "qq" }) {
				d.put(k, u.get(k));
			}
			return r(d, 1);
		} else if (name.equals("register")) {
			Map<String, Object> u = null;
			if (p.get("muid") != null) {
				for (Map<String, Object> x : users) {
					if (String.valueOf(x.get("id")).equals(p.get("muid"))) {
						u = x;
					}
				}
				if (u == null) {
					return "0";
				}
			}
			for (Map<String, Object> x : users) {
				if (x != u && (x.get("lid").equals(p.get("id")) || x.get("name").equals(p.get("name")))) {
					return "0";
				}
			}
			if (u == null) {
				u = new LinkedHashMap<String, Object>();
				u.put("id", users.size() + 1);
				for (String k : new String[] { "tel", "email", "sex", "qq" }) {
					u.put(k, "");
				}
				users.add(u);
			}
			u.put("lid", p.get("id"));
			u.put("name", p.get("name"));
			u.put("pwd", p.get("pwd"));
			u.put("imei", p.get("imei"));
			return "1";
		} else if (name.equals("userexists")) {
			String key = "1".equals(p.get("op")) ? "lid" : "name";
			for (Map<String, Object> x : users) {
				if (x.get(key).equals(p.get("value"))) {
					return "1";
				}
			}
			return "0";
		} else if (name.equals("isoldpwd")) {
			Map<String, Object> u = user(p.get("muid"));
			return u != null && u.get("pwd").equals(p.get("old")) ? "1" : "0";
		} else if (name.equals("searchusers")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : users) {
				String lid = (String) x.get("lid");
				if (!lid.equals(p.get("uid")) && (p.get("login") == null || lid.contains(p.get("login"))
						|| ((String) x.get("name")).contains(p.get("login")))) {
					Map<String, Object> d = new LinkedHashMap<String, Object>();
					d.put("id", x.get("id"));
					d.put("lid", lid);
					d.put("name", x.get("name"));
					d.put("isabout", follows.contains(p.get("uid") + "\n" + lid) ? 1 : 0);
					found.add(d);
				}
			}
			// With no match the reply is an empty list with count 0, not the data "0" that page
			// gives for an empty page.
			return found.isEmpty() ? r(found, 0) : page(found, p.get("num"));
		} else if (name.equals("addabout")) {
			String key = p.get("uid") + "\n" + p.get("friend");
			if ("1".equals(p.get("chk"))) {
				follows.add(key);
			} else {
				follows.remove(key);
			}
			return "1";
		} else if (name.equals("addquestion")) {
			Map<String, Object> q = new LinkedHashMap<String, Object>();
			q.put("id", questions.size() + 1);
			q.put("uid", p.get("uid"));
			q.put("kindId", Integer.parseInt(p.get("kid")));
			q.put("typeId", Integer.parseInt(p.get("tid")));
			q.put("isen", Integer.parseInt(p.get("isen")));
			q.put("title", p.get("title"));
			q.put("info", p.get("info"));
			q.put("agree", 0);
			q.put("stime", now());
			questions.add(q);
			return "1";
		} else if (name.equals("listquestions") || name.equals("listquestionmax")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : questions) {
				if ((p.get("title") == null || ((String) q.get("title")).contains(p.get("title")))
						&& (p.get("uid") == null || q.get("uid").equals(p.get("uid")))
						&& (p.get("tid") == null || String.valueOf(q.get("typeId")).equals(p.get("tid")))) {
					Map<String, Object> d = new LinkedHashMap<String, Object>(q);
					d.put("anum", answersTo((Integer) q.get("id")).size());
					found.add(d);
				}
			}
			Collections.sort(found, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					// Orders by agree, highest first, then by id, newest first.
					int c = (Integer) b.get("agree") - (Integer) a.get("agree");
					return c != 0 ? c : (Integer) b.get("id") - (Integer) a.get("id");
				}
			});
			return name.endsWith("max") ? pages(found) : page(found, p.get("num"));
		} else if (name.equals("answerquestion")) {
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("id", answers.size() + 1);
			a.put("uid", p.get("uid"));
			a.put("aid", Integer.parseInt(p.get("aid")));
			a.put("isen", Integer.parseInt(p.get("isen")));
			a.put("title", p.get("title"));
			a.put("info", p.get("info"));
			a.put("agree", 0);
			a.put("stime", now());
			answers.add(a);
			return "1";
		} else if (name.startsWith("listanswer")) {
			List<Map<String, Object>> found;
			if (name.startsWith("listanswerbyaid")) {
				found = p.get("aid") == null ? answers : answersTo(Integer.parseInt(p.get("aid")));
			} else {
				found = new ArrayList<Map<String, Object>>();
				boolean saved = name.startsWith("listanswerifsave");
				for (Map<String, Object> a : answers) {
					if (p.get("uid") == null || (saved ? saves.contains(p.get("uid") + "\n" + a.get("id"))
							: a.get("uid").equals(p.get("uid")))) {
						found.add(a);
					}
				}
			}
			if (name.endsWith("max")) {
				return pages(found);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : found) {
				Map<String, Object> d = new LinkedHashMap<String, Object>(a);
				// The save flag is checked for the user that last logged in on device m, not for
				// the uid parameter.
				d.put("save", saves.contains(lastLogin.get(m) + "\n" + a.get("id")) ? 1 : 0);
				rows.add(d);
			}
			return page(rows, p.get("num"));
		} else if (name.equals("saveanswer")) {
			String key = p.get("uid") + "\n" + p.get("aid");
			// isdel "1" adds the save and any other value removes it.
			if ("1".equals(p.get("isdel"))) {
				saves.add(key);
			} else {
				saves.remove(key);
			}
			return "1";
		} else if (name.equals("sendlift")) {
			// A second like by the same uid on the same kind and id answers "3" and leaves agree
			// unchanged.
			if (!likes.add(p.get("uid") + "\n" + p.get("tid") + "\n" + p.get("sid"))) {
				return "3";
			}
			for (Map<String, Object> x : "1".equals(p.get("tid")) ? questions : answers) {
				if (String.valueOf(x.get("id")).equals(p.get("sid"))) {
					x.put("agree", (Integer) x.get("agree") + 1);
				}
			}
			return "1";
		} else if (name.equals("usermenu")) {
			String ui = p.get("ui");
			int qnum = 0, anum = 0, snum = 0;
			for (Map<String, Object> q : questions) {
				qnum += q.get("uid").equals(ui) ? 1 : 0;
			}
			for (Map<String, Object> a : answers) {
				anum += a.get("uid").equals(ui) ? 1 : 0;
				snum += saves.contains(ui + "\n" + a.get("id")) ? 1 : 0;
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("uid", ui);
			d.put("qnum", qnum);
			d.put("anum", anum);
			d.put("snum", snum);
			return r(d, 1);
		} else if (name.equals("addlog")) {
			Map<String, String> log = new HashMap<String, String>(p);
			logs.add(log);
			return "1";
		} else if (name.equals("getinit")) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "maininfo", "leftinfo", "middleinfo", "qsbottom", "infotype", "titlea",
					"infoa", "raw" }) {
				String v = seed.getProperty("init." + k);
				d.put(k, k.equals("infotype") || k.equals("raw") ? (Object) Integer.valueOf(v) : v);
			}
			return r(d, 1);
		} else if (name.equals("getnews") || name.equals("getfocusnews")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : newest()) {
				if (name.equals("getnews") || (Boolean) n.get("focus")) {
					Map<String, Object> d = new LinkedHashMap<String, Object>();
					for (String k : new String[] { "id", "title", "stime", "source" }) {
						d.put(k, n.get(k));
					}
					found.add(d);
				}
			}
			if (name.equals("getnews")) {
				int size = Integer.parseInt(p.get("size"));
				// With size 5 and num 2, from is 5 and rows 5 to 9 are kept. With num 0, from is
				// -5, which is clamped to 0.
				int from = Math.min((Integer.parseInt(p.get("num")) - 1) * size, found.size());
				found = found.subList(Math.max(from, 0), Math.min(Math.max(from, 0) + size, found.size()));
			}
			return r(found, found.size());
		} else if (name.equals("getonenew")) {
			List<Map<String, Object>> all = newest();
			for (int i = 0; i < all.size(); i++) {
				if (String.valueOf(all.get(i).get("id")).equals(p.get("id"))) {
					int at = i + Integer.parseInt(p.get("num"));
					if (at >= 0 && at < all.size()) {
						Map<String, Object> d = new LinkedHashMap<String, Object>(all.get(at));
						d.remove("focus");
						return r(d, 1);
					}
				}
			}
			return "{\"code\":1,\"count\":0,\"data\":\"0\"}";
		} else if (name.equals("gettotalnews")) {
			int n = 0;
			for (Map<String, Object> x : news) {
				n += ((String) x.get("stime")).compareTo(p.get("ctime")) > 0 ? 1 : 0;
			}
			return n + "";
		} else if (name.equals("gettotalscore")) {
			return balance(m) + "";
		} else if (name.equals("getisspend")) {
			return spendFlag;
		} else if (name.equals("spendscore")) {
			int score = Integer.parseInt(p.get("score"));
			// With balance 3 and score 5, the reply is "-1" and the balance stays 3.
			if (balance(m) < score) {
				return "-1";
			}
			balances.put(m, balance(m) - score);
			return balance(m) + "";
		} else if (name.equals("operationfile")) {
			return reported.add(m + "\n" + p.get("name")) ? "1" : "0";
		} else if (name.equals("addisopen")) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("bid", p.get("bd"));
			o.put("sc", p.get("sc") == null ? "" : p.get("sc"));
			if (!opens.containsKey(m)) {
				opens.put(m, new ArrayList<Map<String, Object>>());
			}
			opens.get(m).add(o);
			return "1";
		} else if (name.equals("getopen")) {
			List<Map<String, Object>> found = opens.containsKey(m) ? opens.get(m)
					: new ArrayList<Map<String, Object>>();
			return r(found, found.size());
		} else if (name.equals("listshops")) {
			return r(shops, shops.size());
		} else if (name.equals("addupdate")) {
			Map<String, String> e = new HashMap<String, String>(p);
			exchanges.add(e);
			return "1";
		}
		return "0";
	}

	private int balance(String device) {
		return balances.containsKey(device) ? balances.get(device) : 0;
	}

	private Map<String, Object> user(String lid) {
		for (Map<String, Object> x : users) {
			if (x.get("lid").equals(lid)) {
				return x;
			}
		}
		return null;
	}

	private List<Map<String, Object>> answersTo(int aid) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : answers) {
			if ((Integer) a.get("aid") == aid) {
				found.add(a);
			}
		}
		return found;
	}

	private List<Map<String, Object>> newest() {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(news);
		Collections.sort(all, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return ((String) b.get("stime")).compareTo((String) a.get("stime"));
			}
		});
		return all;
	}

	/** Page num (from 1) of rows, or data "0" when that page is empty. */
	private String page(List<Map<String, Object>> rows, String num) {
		int from = (Integer.parseInt(num) - 1) * PAGE_SIZE;
		// With num 1, rows 0 to 9 are returned. A num past the last row, or below 1, gives data
		// "0".
		if (from < 0 || from >= rows.size()) {
			return "{\"code\":0,\"count\":0,\"data\":\"0\"}";
		}
		List<Map<String, Object>> part = rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
		return r(part, part.size());
	}

	private String pages(List<Map<String, Object>> rows) {
		// Rounds up: 21 rows give 3 pages, and 0 rows give 0.
		return (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE + "";
	}

	private String r(Object data, int count) {
		return "{\"code\":0,\"count\":" + count + ",\"data\":" + json(data) + "}";
	}

	private List<String[]> list(String key) {
		List<String[]> found = new ArrayList<String[]>();
		for (int i = 1; seed.getProperty(key + "." + i) != null; i++) {
			found.add(seed.getProperty(key + "." + i).split("\\|"));
		}
		return found;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** JSON text with every character outside ASCII escaped as \\uXXXX. */
	@SuppressWarnings("unchecked")
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				// The length is 1 only right after the opening brace, so a comma precedes every
				// entry but the first.
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (Object o : (List<Object>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}

	/** The app's text format: DES (ECB, PKCS5 padding) with the key's first 8 bytes, in Base64. */
	public static String des(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}
}
