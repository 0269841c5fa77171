/*
 * StubServer: a stand-in for the app's remote server (API host app.tenderservice.example and update host
 * updates.example), for the app's tests and for local runs. It answers the paths of the app's remote API
 * from data held in memory (Store), seeded from stubs/server/seed.json, read from the working
 * directory (the project root). Codes a person would get by SMS are printed to System.out. Both host names
 * resolve to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file); one server on 127.0.0.1:80 serves both.
 * Tests call StubServer.start() (once per JVM), reset() and the hooks below. Alone, from the project root:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.dalmebex.stub.StubServer
 */
package com.dalmebex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	private static StubServer running;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String LOGIN = "请先登录";
	private static final String[] NOTICE_ROW = {"title", "infoname", "city", "fuj", "jointime", "link", "uniseq"},
			PROJECT_ROW = {"title", "xiangmujinzhan", "infoname", "city", "lingyuname", "lingyuid", "gm", "builtmj",
					"jointime", "link"},
			NOTICE_DETAIL = {"title", "jointime", "city", "fuj", "bid_time", "cate", "bid_number", "owner", "content"},
			PROJECT_DETAIL = {"title", "jointime", "city", "fuj", "infoly", "progress_name", "p_xz", "gm", "builtmj",
					"sb_name", "content_s", "content", "owner", "xmaddr", "lx_content"},
			MESSAGE = {"msg_type", "msg", "audio_len", "sale_id", "read", "created"},
			SYSTEM_MESSAGE = {"title", "msg", "sale_id", "read", "created"};
	private static final Set<String> NOT_STORED = Set.of("json", "ver", "ver20210109", "_id", "uploaded", "deleted");

	private Store data = new Store();
	private HttpServer http;
	private final Map<String, List<Map<String, String>>> calls = new HashMap<>();

	/** Starts the server on 127.0.0.1:80 (or the address of -Dstub.address) once per JVM; returns the running instance (resets nothing). */
	public static synchronized StubServer start() {
		if (running != null) return running;
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), 80), 50);
			http.createContext("/", s::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			s.http = http;
		} catch (Exception e) {
			throw new IllegalStateException("StubServer: cannot listen on 127.0.0.1:80 (in use?)", e);
		}
		return running = s;
	}

	/** Stops listening, as a server that is down; start() brings it back with the seed state. */
	public static synchronized void stop() {
		if (running != null) running.http.stop(0);
		running = null;
	}

	public static void main(String[] args) {
		start();
		System.out.println("StubServer listening on 127.0.0.1:80");
	}

	// ---- test hooks ---------------------------------------------------------------------------------

	/** Restores the seed state (accounts, sessions, codes, messages, customizations) and forgets recorded calls. */
	public synchronized void reset() { data = new Store(); calls.clear(); }
	/** The SMS code pending for this mobile, or null. */
	public synchronized String smsCode(String mobile) { return data.smsCodes.get(mobile); }
	/** The newest captcha code issued. */
	public synchronized String captchaCode() { return data.lastCaptcha; }
	/** The VIP code pending for this phone, or null. */
	public synchronized String vipCode(String phone) { return data.vipCodes.get(phone); }
	/** Adds a text reply from the service to the account's conversation, created now. */
	public synchronized void addServiceMessage(String account, String msg) {
		data.serviceMsgs.computeIfAbsent(account, k -> new ArrayList<>()).add(Store.row("msg_type", "0", "msg", msg,
				"audio_len", "0", "sale_id", data.saleId, "read", "0", "created", Store.norm(Store.stamp(0))));
	}
	/** Adds a voice reply from the service (clip bytes, length in seconds), created now; its msg is the clip's key. */
	public synchronized void addServiceAudio(String account, byte[] clip, int seconds) {
		String created = Store.norm(Store.stamp(0));
		data.audio.put(audioKey(account, created), clip);
		data.serviceMsgs.computeIfAbsent(account, k -> new ArrayList<>()).add(Store.row("msg_type", "1", "msg",
				audioKey(account, created), "audio_len", String.valueOf(seconds), "sale_id", data.saleId, "read", "0", "created", created));
	}
	/** Adds a system message for the account (null = for everyone), created now. */
	public synchronized void addSystemMessage(String account, String title, String msg) {
		data.systemMsgs.add(Store.row("account", account, "title", title, "msg", msg, "sale_id", data.saleId,
				"read", "0", "created", Store.norm(Store.stamp(0))));
	}
	/** Sets the version that http://updates.example/android/client.txt announces. */
	public synchronized void setClientVersion(int verCode, String verName) {
		data.version.put("verCode", String.valueOf(verCode));
		data.version.put("verName", verName);
	}
	/** Sets one key of the campaign (huodong) info, e.g. "open" or "audit". */
	public synchronized void setHuodong(String key, String value) { data.huodong.put(key, value); }
	/** Params (query string and body merged) of each request received on this path, in order. */
	public synchronized List<Map<String, String>> calls(String path) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : calls.getOrDefault(path, List.of())) l.add(new LinkedHashMap<>(m));
		return l;
	}
	/** Whether some session is signed in as this account. */
	public synchronized boolean hasSession(String account) {
		return data.sessions.values().stream().anyMatch(s -> account.equals(s.account));
	}
	/** Whether the account exists (seeded or registered, and not deleted). */
	public synchronized boolean accountExists(String account) { return data.accounts.containsKey(account); }
	/** A copy of the account's stored fields (password, mobile, company, real_name, ...), or null. */
	public synchronized Map<String, String> account(String account) { return copy(data.accounts.get(account)); }
	/** A copy of the account's stored customization, table "notice" or "project", or null. */
	public synchronized Map<String, String> customization(String account, String table) {
		return copy(data.customs.get(account + "/" + table));
	}

	// ---- HTTP plumbing ----------------------------------------------------------------------------

	static class Req {
		String path, cookie, account; // account: signed in through the session cookie, or null
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Store.Session session;
	}

	static class Res {
		int code = 200;
		String type, cookie;
		byte[] body;
		Res(String type, byte[] body) { this.type = type; this.body = body; }
	}

	private void handle(HttpExchange ex) {
		try {
			Req q = new Req();
			q.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			form(ex.getRequestURI().getRawQuery(), q.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.toLowerCase().startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), q);
			else form(new String(body, StandardCharsets.UTF_8), q.p);
			for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";\\s*"))
				if (c.startsWith("SID=")) q.cookie = c.substring(4);
			Res r;
			synchronized (this) {
				calls.computeIfAbsent(q.path, k -> new ArrayList<>()).add(new LinkedHashMap<>(q.p));
				q.session = data.sessions.get(String.valueOf(q.cookie));
				if (q.session != null && data.accounts.containsKey(q.session.account)) q.account = q.session.account;
				r = route(q);
			}
			if (r == null) (r = text("not found")).code = 404;
			ex.getResponseHeaders().set("Content-Type", r.type);
			if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.cookie + "; Path=/");
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			ex.getResponseBody().write(r.body);
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	/** x-www-form-urlencoded (UTF-8) into p; a later value of a key wins. */
	private static void form(String s, Map<String, String> p) {
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts go to params, file parts to files (the param holds the file name). */
	private static void multipart(byte[] body, String boundary, Req q) {
		Charset bin = StandardCharsets.ISO_8859_1;
		for (String part : new String(body, bin).split(java.util.regex.Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4).replaceFirst("\r\n\\z", "");
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) q.files.put(name, content.getBytes(bin));
			q.p.put(name, head.contains("filename=") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
					: new String(content.getBytes(bin), StandardCharsets.UTF_8));
		}
	}

	private static Res text(String s) { return new Res("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

	private static Res json(Object o) { return new Res("application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8)); }

	// ---- handlers: every answer is HTTP 200, except 404 for a missing audio clip, image or detail ---------

	private Res route(Req q) throws Exception {
		String path = q.path, a = q.account;
		Map<String, String> p = q.p, acc = data.accounts.get(String.valueOf(a));
		boolean notice = path.endsWith("notice");
		if (a == null && path.matches("/app/(profile|update_passwd|delete_account|vip/.*|list/.*|push/.*|web_customize/.*"
				+ "|customize/.*|history/.*|message/(get_new|add|delete|upload_audio|system_get_new))")) return text(LOGIN);
		switch (path) {
			case "/app/sign_in": return signIn(q);
			case "/app/sign_out":
				data.sessions.remove(String.valueOf(q.cookie));
				return text("0");
			case "/app/profile":
				return json(new JSONObject(Store.row("member_id", acc.get("member_id"), "account", a, "real_name",
						acc.get("real_name"), "company", acc.get("company"), "mobile", acc.get("mobile"))));
			case "/app/captcha": {
				Store.Session s = q.session != null ? q.session : newSession(null);
				data.lastCaptcha = s.captcha = digits(4);
				Res r = new Res("image/png", image(100, 40, new Color(0xF2F2E6), s.captcha, "png"));
				if (s != q.session) r.cookie = s.id;
				return r;
			}
			case "/app/register": return register(q);
			case "/app/sms_code/send": {
				String m = p.getOrDefault("mobile", "");
				if (!m.matches("1[0-9]{10}")) return text("请输入正确的手机号码");
				data.smsCodes.put(m, digits(6));
				System.out.println("[stub] SMS to " + m + ": verification code " + data.smsCodes.get(m));
				return text("0");
			}
			case "/app/sms_code/check": {
				String m = p.getOrDefault("mobile", ""), c = p.getOrDefault("code", "").trim();
				if (c.isEmpty() || !c.equals(data.smsCodes.get(m))) return text("验证码错误");
				data.smsCodes.remove(m);
				data.verifiedMobiles.add(m);
				return text("0");
			}
			case "/app/update_passwd":
				if (!acc.get("password").equals(p.get("info_pass"))) return text("原密码错误");
				if (!p.getOrDefault("new_pass", "").matches("[A-Za-z0-9]{6,15}")) return text("新密码须为6-15位字母或数字");
				acc.put("password", p.get("new_pass"));
				return text("0");
			case "/app/delete_account":
				data.accounts.remove(a);
				data.sessions.values().removeIf(s -> a.equals(s.account));
				return text("0");
			case "/app/vip/check":
				return text(data.vipVerified.contains(a) ? "1" : acc.getOrDefault("vip_phones", ""));
			case "/app/vip/request_code": {
				String tel = p.getOrDefault("tel", "");
				if (!Store.split(acc.get("vip_phones"), ",").contains(tel)) return text("2");
				data.vipCodes.put(tel, digits(4));
				System.out.println("[stub] SMS to " + tel + ": VIP code " + data.vipCodes.get(tel));
				return text("1");
			}
			case "/app/vip/verify_code": {
				String ph = p.getOrDefault("phone", "");
				if (!Store.split(acc.get("vip_phones"), ",").contains(ph) || !p.getOrDefault("code", "").equals(data.vipCodes.get(ph)))
					return text("0");
				data.vipCodes.remove(ph);
				data.vipVerified.add(a);
				return text("1");
			}
			case "/php/homenew/listMoreOne.php": return page(data.find(p, "notice"), p);
			case "/php/homenew/listOne.php": return page(data.find(p, "list"), p);
			case "/php/homenew/listDujia.php": return page(data.find(p, "dujia"), p);
			case "/app/list/vip":
				return data.vipVerified.contains(a) ? page(data.find(p, "vip"), p) : text("请先验证VIP身份");
			case "/app/push/notice": case "/app/push/project": {
				List<Map<String, String>> l = new ArrayList<>();
				for (String id : Store.split(data.push.get(a), ",")) {
					Map<String, String> r = data.find(id);
					if (r != null && r.containsKey("uniseq") == notice) l.add(r);
				}
				return page(l, p);
			}
			case "/app/web_customize/groups": return json(new JSONArray(data.groups.getOrDefault(a, List.of())));
			case "/app/web_customize/list": {
				List<Map<String, String>> l = new ArrayList<>();
				for (Map<String, String> r : data.findCustomized(a, p)) // projects too are sent as notice rows
					l.add(r.containsKey("uniseq") ? r : Store.row("title", r.get("title"), "infoname", r.get("infoname"),
							"city", r.get("city"), "fuj", "0", "jointime", r.get("jointime"),
							"link", r.get("link").replace("html", "json"), "uniseq", r.get("id")));
				return page(l, p);
			}
			case "/app/history/view": case "/app/history/search_notice": case "/app/history/search_project":
				data.saved.put(a + path + (path.endsWith("view") ? p.get("inf_type") + p.get("link") : p.get("_id") + p.get("created")), p);
				return text("0"); // a view is kept once per (account, inf_type, link)
			case "/app/message/get_new": return messages(data.serviceMsgs.getOrDefault(a, List.of()), a, p, MESSAGE);
			case "/app/message/system_get_new": return messages(data.systemMsgs, a, p, SYSTEM_MESSAGE);
			case "/app/message/add": case "/app/message/delete": {
				String created = Store.norm(p.get("created")), len = p.getOrDefault("audio_len", "0"), msg = p.getOrDefault("msg", "");
				List<Map<String, String>> l = data.serviceMsgs.computeIfAbsent(a, k -> new ArrayList<>());
				l.removeIf(m -> "0".equals(m.get("sale_id")) && created.equals(Store.norm(m.get("created")))
						&& Objects.equals(p.get("_id"), m.get("_id"))); // a message is one (_id, created) pair
				boolean audio = !len.matches("0?");
				if (audio && msg.isEmpty() && data.audio.containsKey(audioKey(a, created))) msg = audioKey(a, created);
				if (path.endsWith("add")) l.add(Store.row("msg_type", audio ? "1" : "0", "msg", msg, "audio_len", audio ? len : "0",
						"sale_id", "0", "read", "1", "created", created, "_id", p.get("_id")));
				return text(p.getOrDefault("_id", ""));
			}
			case "/app/message/upload_audio": { // ?_id=..&created=.. names the clip: get_audio?file=<account>_<digits>
				if (!q.files.containsKey("audioFile")) return text("no audioFile");
				String key = audioKey(a, Store.norm(p.getOrDefault("created", Store.stamp(0))));
				data.audio.put(key, q.files.get("audioFile"));
				return text(key);
			}
			case "/app/message/get_audio": {
				byte[] f = data.audio.get(p.getOrDefault("file", ""));
				return f == null ? null : new Res("audio/mpeg", f);
			}
			case "/app/ad_cover/info": return json(new JSONObject(data.adCover));
			case "/app/huodong/info": return json(new JSONObject(data.huodong));
			case "/app/huodong/main.png": return new Res("image/png", image(300, 400, new Color(0xC62828), null, "png"));
			case "/app/huodong/button.png": return new Res("image/png", image(200, 44, new Color(0xFFB300), null, "png"));
			case "/app/huodong/register": {
				String sign = sha256(p.get("huodong_code") + p.get("huodong_laiyuan") + p.get("ts") + p.get("huodong_mobile"));
				boolean ok = sign.equals(p.get("sign")) && Objects.equals(p.get("huodong_code"), data.huodong.get("code"));
				if (ok) data.saved.put(path + p.get("ts") + p.get("huodong_mobile"), p);
				return text(ok ? "0" : "签名错误或活动已结束");
			}
			case "/android/client.txt": return json(new JSONArray().put(new JSONObject(data.version)));
		}
		if (path.matches("/app/customize/(get|update)/(notice|project)")) return customize(q, notice ? "notice" : "project");
		if (path.matches("/app/ad_cover/\\d+\\.jpg")) {
			int n = Integer.parseInt(path.replaceAll("\\D", ""));
			return n > Integer.parseInt(data.adCover.get("amount")) ? null
					: new Res("image/jpeg", image(360, 640, Color.getHSBColor(n * 0.3f, 0.6f, 0.9f), null, "jpg"));
		}
		return path.startsWith("/detail/") ? detail(path) : null;
	}

	/** "2" signed in (new session cookie), "4" internal account without a bound mobile, "ip", else "1". */
	private Res signIn(Req q) {
		Map<String, String> p = q.p, acc = data.accounts.get(p.getOrDefault("info_name", ""));
		if (acc == null || !acc.get("password").equals(p.get("info_pass"))) return text("1");
		if ("1".equals(acc.get("ip_only"))) return text("ip");
		if ("1".equals(acc.get("internal")) && acc.getOrDefault("mobile", "").isEmpty()) {
			if (!data.verifiedMobiles.remove(String.valueOf(p.get("mobile")))) return text("4");
			acc.put("mobile", p.get("mobile")); // bound: the mobile passed the SMS code check
		}
		data.sessions.remove(String.valueOf(q.cookie));
		Res r = text("2");
		r.cookie = newSession(acc.get("account")).id;
		return r;
	}

	private Res register(Req q) {
		Map<String, String> p = new HashMap<>();
		q.p.forEach((k, v) -> p.put(k, v.trim()));
		String phone = p.getOrDefault("infophone", "");
		if (q.session == null || q.session.captcha == null || !q.session.captcha.equals(p.get("code"))) return text("验证码错误");
		if (p.getOrDefault("infounit", "").matches("\\d*")) return text("请填写正确的单位名称");
		if (p.getOrDefault("infoman", "").isEmpty()) return text("请填写联系人");
		if (!phone.matches("1[0-9]{10}")) return text("请填写正确的手机号码");
		if (!p.getOrDefault("infopasswd", "").matches("[A-Za-z0-9]{6,15}")) return text("密码须为6-15位字母或数字");
		if (data.accounts.values().stream().anyMatch(o -> phone.equals(o.get("mobile")))) return text("该手机号码已注册");
		q.session.captcha = null;
		String id = String.valueOf(data.nextMember++), account = "zb" + id;
		data.accounts.put(account, Store.row("account", account, "password", p.get("infopasswd"), "member_id", id,
				"real_name", p.get("infoman"), "company", p.get("infounit"), "mobile", phone, "vip_phones", ""));
		return text("SUCCESS:" + account);
	}

	/** get: the record only if stored later than param modified, else "0"; update: store (deleted=1 removes). */
	private Res customize(Req q, String table) {
		String key = q.account + "/" + table;
		Map<String, String> c = data.customs.get(key);
		if (q.path.contains("/get/"))
			return c == null || Store.norm(c.get("modified")).compareTo(Store.norm(q.p.get("modified"))) <= 0 ? text("0") : json(new JSONObject(c));
		data.customs.remove(key);
		if (!"1".equals(q.p.get("deleted"))) {
			Map<String, String> m = new LinkedHashMap<>(q.p);
			m.keySet().removeAll(NOT_STORED);
			m.put("modified", Store.stamp(0));
			data.customs.put(key, m);
		}
		return text("0");
	}

	/** The account's messages created strictly after param created, oldest first. */
	private Res messages(List<Map<String, String>> src, String a, Map<String, String> p, String[] keys) throws Exception {
		String after = Store.norm(p.getOrDefault("created", "1900.01.01 00:00:00"));
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> m : src)
			if ((m.get("account") == null || a.equals(m.get("account"))) && Store.norm(m.get("created")).compareTo(after) > 0) l.add(m);
		l.sort(Comparator.comparing(m -> Store.norm(m.get("created"))));
		JSONArray out = new JSONArray();
		for (Map<String, String> m : l) out.put(pick(m, keys).put("created", Store.norm(m.get("created"))));
		return json(out);
	}

	/** Detail JSON; html = Base64 of the record's HTML in GBK. A notice withheld in the seed has no content/html. */
	private Res detail(String path) throws Exception {
		Map<String, String> r = data.find(path);
		if (r == null || !path.endsWith(".json")) return null;
		boolean notice = r.containsKey("uniseq");
		JSONObject o = pick(r, notice ? NOTICE_DETAIL : PROJECT_DETAIL);
		if (r.containsKey("content")) o.put("html", Base64.getEncoder().encodeToString(("<html><head><meta http-equiv="
				+ "\"Content-Type\" content=\"text/html; charset=gbk\"></head><body><h3>" + r.get("title") + "</h3><p>"
				+ r.get("content") + "</p><p>" + r.get("owner") + (notice ? "" : "</p><p>" + r.get("lx_content"))
				+ "</p></body></html>").getBytes("GBK")));
		return json(o);
	}

	/** Page param (1-based) of 40 rows (or pagenum); only that page is sent. */
	private static Res page(List<Map<String, String>> rows, Map<String, String> p) {
		int page = Math.max(1, num(p.get("page"), 1)), size = Math.max(1, num(p.get("pagenum"), 40));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
			out.put(pick(rows.get(i), rows.get(i).containsKey("uniseq") ? NOTICE_ROW : PROJECT_ROW));
		return json(out);
	}

	// ---- helpers -----------------------------------------------------------------------------------

	private Store.Session newSession(String account) {
		Store.Session s = new Store.Session();
		s.id = new java.math.BigInteger(128, RANDOM).toString(16);
		s.account = account;
		data.sessions.put(s.id, s);
		return s;
	}

	private static JSONObject pick(Map<String, String> m, String[] keys) {
		Map<String, String> o = new LinkedHashMap<>();
		for (String k : keys) if (m.get(k) != null) o.put(k, m.get(k));
		return new JSONObject(o);
	}

	private static Map<String, String> copy(Map<String, String> m) { return m == null ? null : new LinkedHashMap<>(m); }

	private static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}

	private static String audioKey(String account, String created) { return account + "_" + created.replaceAll("\\D", ""); }

	private static String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(RANDOM.nextInt(10));
		return b.toString();
	}

	private static String sha256(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	/** Segments a..g (bits 0..6) lit for each digit. */
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	/** A picture encoded as png/jpg: a plain frame, or (code != null) a captcha of seven-segment digits (no fonts). */
	private static byte[] image(int w, int h, Color bg, String code, String format) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setColor(code == null ? Color.WHITE : new Color(0xB0B0C0));
		if (code == null) { g.fillRect(4, 4, w - 8, 3); g.fillRect(4, h - 7, w - 8, 3); }
		else for (int i = 0; i < 40; i++) g.fillRect(RANDOM.nextInt(w), RANDOM.nextInt(h), 2, 2);
		g.setColor(new Color(0x203070));
		for (int k = 0, sw = 14, sh = 26, t = 3; code != null && k < code.length(); k++) {
			int s = SEGMENTS[code.charAt(k) - '0'], x = 10 + k * 22, y = 6 + RANDOM.nextInt(3);
			int[][] r = {{x, y, sw, t}, {x + sw - t, y, t, sh / 2}, {x + sw - t, y + sh / 2, t, sh / 2}, {x, y + sh - t, sw, t},
					{x, y + sh / 2, t, sh / 2}, {x, y, t, sh / 2}, {x, y + sh / 2 - t / 2, sw, t}};
			for (int i = 0; i < 7; i++) if ((s >> i & 1) == 1) g.fillRect(r[i][0], r[i][1], r[i][2], r[i][3]);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
