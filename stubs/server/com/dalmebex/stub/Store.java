/* Part of StubServer, the stand-in for the app's server used by the tests and local runs: the data it holds. */
package com.dalmebex.stub;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/** The data held by StubServer, built from stubs/server/seed.json (see its "_about") at start and on reset. */
class Store {
	static String seed;

	static class Session { String id, account, captcha; }

	final Map<String, Map<String, String>> accounts = new LinkedHashMap<>(), customs = new HashMap<>(), saved = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>(), vipCodes = new HashMap<>(), catParent = new HashMap<>();
	final Set<String> verifiedMobiles = new HashSet<>(), vipVerified = new HashSet<>();
	final List<Map<String, String>> notices = new ArrayList<>(), projects = new ArrayList<>();
	final Map<String, List<Map<String, String>>> groups = new HashMap<>(), serviceMsgs = new HashMap<>();
	final List<Map<String, String>> systemMsgs; // key "account": null = for everyone
	final Map<String, byte[]> audio = new HashMap<>();
	final Map<String, String> push, adCover, huodong, version;
	final String saleId;
	String lastCaptcha;
	int nextMember;

	Store() {
		try {
			if (seed == null) seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8");
			JSONObject s = new JSONObject(seed);
			for (Map<String, String> a : list(s.getJSONArray("accounts"))) accounts.put(a.get("account"), a);
			nextMember = s.getInt("next_member_id");
			saleId = s.getString("sale_id");
			push = map(s.getJSONObject("push"));
			adCover = map(s.getJSONObject("ad_cover"));
			huodong = map(s.getJSONObject("huodong"));
			version = map(s.getJSONObject("client_version"));
			systemMsgs = list(s.getJSONArray("system_messages"));
			JSONObject o = s.getJSONObject("web_customize_groups");
			for (String k : keys(o)) groups.put(k, list(o.getJSONArray(k)));
			o = s.getJSONObject("service_messages");
			for (String k : keys(o)) serviceMsgs.put(k, list(o.getJSONArray(k)));
			o = s.getJSONObject("customizations");
			for (String k : keys(o)) customs.put(k, map(o.getJSONObject(k)));
			for (Map<String, String> c : customs.values()) c.put("modified", stamp(-86400000L));
			List<String[]> cities = rows(s.getJSONArray("regions"));
			notices(s.getJSONObject("notices"), cities);
			projects(s.getJSONObject("projects"), cities);
		} catch (Exception e) {
			throw new IllegalStateException("cannot load stubs/server/seed.json (run from the project root)", e);
		}
	}

	private void notices(JSONObject n, List<String[]> cities) throws Exception {
		List<String[]> cols = rows(n.getJSONArray("columns")), stems = rows(n.getJSONArray("stems"));
		int withheld = n.getInt("withheld_every");
		for (int i = 0; i < n.getInt("count"); i++) {
			String[] st = stems.get(i % stems.size()), col = cols.get(i % cols.size()), city = cities.get(i * 7 % cities.size());
			String id = String.valueOf(100001 + i), title = city[1] + st[0] + col[2];
			LocalDate d = LocalDate.now().minusDays((long) i * n.getInt("day_step"));
			Map<String, String> r = row("id", id, "uniseq", id, "link", "/detail/notice/" + id + ".json", "col", col[0],
					"infoname", col[1], "title", title, "city", city[0], "jointime", d.toString(),
					"fuj", i % n.getInt("fuj_every") == 0 ? "ZB" + id + ".pdf" : "0", "bid_time", d.plusDays(20).toString(),
					"cate", st[3], "bid_number", "ZB-" + d.getYear() + "-" + id);
			if (i % withheld != withheld - 1) {
				r.put("owner", city[1] + st[2]);
				r.put("content", "项目名称：" + title + "。采购单位：" + city[1] + st[2] + "。采购内容：" + st[1]
						+ "。资金来源：财政资金，已落实。投标截止时间：" + r.get("bid_time") + "。");
			}
			notices.add(r);
		}
	}

	private void projects(JSONObject n, List<String[]> cities) throws Exception {
		List<String[]> types = rows(n.getJSONArray("types")), stages = rows(n.getJSONArray("stages"));
		List<String[]> stems = rows(n.getJSONArray("stems"));
		Map<String, String> catName = new HashMap<>();
		for (String[] c : rows(n.getJSONArray("categories"))) { catName.put(c[0], c[1]); catParent.put(c[0], c[2]); }
		int vipEvery = n.getInt("vip_every");
		for (int i = 0; i < n.getInt("count"); i++) {
			String[] st = stems.get(i % stems.size()), ty = types.get(i % types.size());
			String[] sg = stages.get(i / 3 % stages.size()), city = cities.get((i * 5 + 3) % cities.size());
			String id = String.valueOf(200001 + i), title = city[1] + st[0], owner = city[1] + st[2];
			String gm = (i * 37 % 90 + 10) * 100 + "万元", mj = (i * 53 % 80 + 5) * 1000 + "平方米";
			boolean vip = i % vipEvery == vipEvery - 1, dujia = i % n.getInt("dujia_every") == 1;
			projects.add(row("id", id, "link", "/detail/project/" + id + ".html", "col", ty[0],
					"infoname", vip ? "VIP项目" : ty[1], "title", title, "city", city[0], "advance", sg[0],
					"xiangmujinzhan", sg[1], "progress_name", sg[1], "lingyuid", st[4], "lingyuname", catName.get(st[4]),
					"gm", gm, "builtmj", mj, "jointime", LocalDate.now().minusDays((long) i * n.getInt("day_step")).toString(),
					"vip", vip ? "1" : "0", "dujia", dujia ? "1" : "0", "infoly", vip ? "VIP" : dujia ? "独家" : "",
					"fuj", "0", "p_xz", new String[] {"新建", "扩建", "改建"}[i % 3], "owner", owner, "sb_name", st[3],
					"content_s", "主要建设内容：" + st[1], "content", title + "位于" + city[1] + "，建设单位为" + owner
							+ "，主要建设内容包括" + st[1] + "，总投资" + gm + "，总建筑面积" + mj + "，目前处于" + sg[1] + "阶段。",
					"xmaddr", city[1] + "建设路" + (i + 1) + "号",
					"lx_content", "联系人：王工 电话：138" + String.format("%08d", (i * 7919L + 12345) % 100000000L)
							+ " 联系人：李工 电话：0" + (20 + i % 70) + "-8" + String.format("%07d", i * 104729L % 10000000L)));
		}
	}

	// ---- queries: a filter value "", "0", "null" or absent means no filter ----------------------

	static String f(Map<String, String> p, String k) {
		String v = p.get(k) == null ? "" : p.get(k).trim();
		return v.isEmpty() || v.equals("0") || v.equals("null") ? null : v;
	}

	static List<String> split(String v, String re) {
		List<String> l = new ArrayList<>();
		if (v != null) for (String s : v.trim().split(re)) if (!s.isEmpty()) l.add(s);
		return l;
	}

	/** citystr/area: comma list of region codes; a province code (xx0000) matches its cities. */
	static boolean inRegions(String city, String list) {
		List<String> codes = split(list, "\\s*,\\s*");
		for (String c : codes) if (c.equals(city) || c.endsWith("0000") && city.startsWith(c.substring(0, 2))) return true;
		return codes.isEmpty();
	}

	/** timezb: 1 = 7 days, 2 = 1 month, 3 = 3 months, 4 = 6 months, 6 = sjstart..sjenddate, else no limit. */
	static boolean inPeriod(String date, Map<String, String> p) {
		String z = String.valueOf(p.get("timezb")), from = null, to = null;
		LocalDate t = LocalDate.now();
		if (z.equals("1")) from = t.minusDays(7).toString();
		else if (z.matches("[234]")) from = t.minusMonths(new int[] {1, 3, 6}[z.charAt(0) - '2']).toString();
		else if (z.equals("6")) {
			from = f(p, "sjstart") != null ? f(p, "sjstart") : f(p, "zbstart");
			to = f(p, "sjenddate") != null ? f(p, "sjenddate") : f(p, "zbenddate");
		}
		return (from == null || date.compareTo(norm(from)) >= 0) && (to == null || date.compareTo(norm(to)) <= 0);
	}

	/**
	 * keystr (space/+ separated): all words must appear, or any one with searchTrue=0; notKeyword: none may.
	 * apper/appear 2 = title and content, else title only.
	 */
	static boolean keywords(Map<String, String> r, Map<String, String> p) {
		String pos = p.containsKey("apper") ? p.get("apper") : p.get("appear");
		String text = r.get("title") + ("2".equals(pos) ? r.getOrDefault("content_s", "") + r.getOrDefault("content", "") : "");
		List<String> inc = split(f(p, "keystr"), "[\\s+]+");
		int hits = 0;
		for (String k : inc) if (text.contains(k)) hits++;
		if (hits < ("0".equals(p.get("searchTrue")) ? Math.min(1, inc.size()) : inc.size())) return false;
		for (String k : split(f(p, "notKeyword"), "[\\s+]+")) if (text.contains(k)) return false;
		return true;
	}

	/**
	 * kind "notice" = listMoreOne.php (search_column), "list" = listOne.php (infotype; no VIP rows),
	 * "dujia" = listDujia.php, "vip" = /app/list/vip; projects also by advance (stages) and lingyuid (categories).
	 */
	List<Map<String, String>> find(Map<String, String> p, String kind) {
		boolean notice = kind.equals("notice");
		List<String> cols = split(f(p, notice ? "search_column" : "infotype"), "\\s*,\\s*"),
				stages = split(f(p, "advance"), "\\s*,\\s*"), cats = split(f(p, "lingyuid"), "\\s*,\\s*");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : notice ? notices : projects)
			if ((notice || kind.equals("vip") == r.get("vip").equals("1") && !(kind.equals("dujia") && r.get("dujia").equals("0")))
					&& (cols.isEmpty() || kind.matches("dujia|vip") || cols.contains(r.get("col")))
					&& (notice || stages.isEmpty() || stages.contains(r.get("advance")))
					&& (notice || cats.isEmpty() || cats.contains(r.get("lingyuid")) || cats.contains(catParent.get(r.get("lingyuid"))))
					&& inRegions(r.get("city"), f(p, "citystr")) && inPeriod(r.get("jointime"), p) && keywords(r, p)) out.add(r);
		return out;
	}

	/**
	 * Web customization: rows of column pro (1 bn_yg, 2 bn, 7 bn_bg, 3 rn, 4 pj_nj, 8 pj_hs, 6 VIP projects;
	 * none = the notices of the group's infotype, all if empty) matching any keyword of group dzid (title or
	 * content), the chosen keyword wwkeywords (searchType 2 = title and content, else title; searchFujian 1 =
	 * also attachment names) and the region list area.
	 */
	List<Map<String, String>> findCustomized(String account, Map<String, String> p) {
		Map<String, String> group = null;
		for (Map<String, String> g : groups.getOrDefault(account, List.of())) if (g.get("id").equals(p.get("dzid"))) group = g;
		String pro = f(p, "pro"), col = pro == null ? null
				: Map.of("1", "bn_yg", "2", "bn", "7", "bn_bg", "3", "rn", "4", "pj_nj", "8", "pj_hs", "6", "vip").get(pro);
		List<String> allowed = split(group == null ? null : f(group, "infotype"), "\\s*,\\s*");
		List<String> words = split(group == null ? null : group.get("keywords"), "\\s+");
		String word = f(p, "wwkeywords");
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : (col != null && !col.startsWith("b") && !col.equals("rn") ? projects : notices)) {
			String key = "1".equals(r.get("vip")) ? "vip" : r.get("col");
			if (col == null ? !allowed.isEmpty() && !allowed.contains(key) : !col.equals(key)) continue;
			String all = r.get("title") + r.getOrDefault("content", "");
			String text = ("2".equals(p.get("searchType")) ? all : r.get("title")) + ("1".equals(p.get("searchFujian")) ? r.get("fuj") : "");
			boolean hit = words.isEmpty();
			for (String w : words) hit |= all.contains(w);
			if (hit && (word == null || text.contains(word)) && inRegions(r.get("city"), f(p, "area"))) out.add(r);
		}
		return out;
	}

	/** The notice or project with this id or detail path (a project's .html link is fetched as .json). */
	Map<String, String> find(String key) {
		for (List<Map<String, String>> l : List.of(notices, projects))
			for (Map<String, String> r : l) if (r.get("id").equals(key) || r.get("link").replace("html", "json").equals(key)) return r;
		return null;
	}

	// ---- helpers ---------------------------------------------------------------------------------

	/** Server time as the app writes it, yyyy.MM.dd HH:mm:ss, offset ms from now (java.time: real time under Robolectric too). */
	static String stamp(long offset) {
		return LocalDateTime.now().plusSeconds(offset / 1000).format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss"));
	}

	/** A date in comparable form (yyyy-MM-dd ...): '.' becomes '-'. */
	static String norm(String d) {
		return d == null ? "" : d.trim().replace('.', '-');
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, String> map(JSONObject o) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys(o)) m.put(k, o.isNull(k) ? null : o.getString(k));
		return m;
	}

	static List<Map<String, String>> list(JSONArray a) throws Exception {
		List<Map<String, String>> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(map(a.getJSONObject(i)));
		return l;
	}

	static List<String[]> rows(JSONArray a) throws Exception {
		List<String[]> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			String[] s = new String[a.getJSONArray(i).length()];
			for (int j = 0; j < s.length; j++) s[j] = a.getJSONArray(i).getString(j);
			l.add(s);
		}
		return l;
	}

	static List<String> keys(JSONObject o) {
		List<String> l = new ArrayList<>();
		o.keys().forEachRemaining(l::add);
		return l;
	}
}
