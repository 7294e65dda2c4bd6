// Stand-in for the app's JSON backend: periods, the home asset, summaries, notifications and exports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReportApi {

	private static final int PAGE_SIZE = 20;

	private ReportApi() {
	}

	/** time=yyyy-MM (a financial month), else date1/date2 (or sdate/fdate), else the current financial month. */
	static Store.Period period(Req r, Store.User u) {
		String time = r.get("time", "");
		if (time.matches("\\d{4}-\\d{2}")) {
			try {
				return Store.finMonth(u.dayofm, YearMonth.parse(time));
			} catch (RuntimeException ignored) {
				// falls through to the other forms
			}
		}
		LocalDate d1 = Store.parseDate(r.get("date1", r.get("sdate"))), d2 = Store.parseDate(r.get("date2", r.get("fdate")));
		if (d1 != null && d2 != null)
			return d1.isAfter(d2) ? new Store.Period(d2, d1) : new Store.Period(d1, d2);
		return Store.finMonth(u.dayofm, Store.finMonthOf(u.dayofm, Store.today()));
	}

	/** The keys the Summary model requires, for the period's occurrences in TRY. */
	static JsonObject summaryBase(Store.User u, Store.Period p, String[] subtitles) {
		double income = 0, outgo = 0, income1 = 0, outgo1 = 0;
		for (Store.Occ o : Store.inPeriod(u, p)) {
			double v = Store.convert(o.amount, o.item.currency, "TRY");
			if (o.item.type.equals("income")) {
				income1 += v;
				if (o.paid) income += v;
			} else {
				outgo1 += v;
				if (o.paid) outgo += v;
			}
		}
		double net = Store.netWorth(u), debt = Store.r2(Store.negativeBalances(u) + outgo1 - outgo);
		JsonObject total = new JsonObject();
		total.addProperty("net", net);
		total.addProperty("debt", debt);
		JsonObject cur = new JsonObject();
		cur.addProperty("income", Store.r2(income));
		cur.addProperty("outgo", Store.r2(outgo));
		cur.addProperty("net", Store.r2(income - outgo));
		cur.addProperty("income1", Store.r2(income1));
		cur.addProperty("outgo1", Store.r2(outgo1));
		cur.addProperty("net1", Store.r2(income1 - outgo1));
		cur.addProperty("credit", Store.r2(income1 - income));
		cur.addProperty("debt", Store.r2(outgo1 - outgo));
		cur.addProperty("month", Store.MONTHS[p.from.getMonthValue() - 1]);
		cur.addProperty("year", Integer.toString(p.from.getYear()));
		JsonObject s = new JsonObject();
		s.add("total", total);
		s.add("titles", Json.strings("Net Varlık", "Toplam Borç", "Dönem Neti"));
		s.add("titlevalues", Json.numbers(net, -debt, income1 - outgo1));
		s.add("current", cur);
		s.add("subtitles", Json.strings(subtitles));
		return s;
	}

	static JsonObject home(Store s, Req r) {
		Store.User u = r.user();
		if (r.get("token") != null && !r.get("token").isEmpty())
			u.token = r.get("token");
		generate(s, u);
		Store.Period p = period(r, u);
		Map<String, List<Store.Occ>> groups = new LinkedHashMap<>();
		Map<String, Double> totals = new LinkedHashMap<>();
		double[] typeTotals = new double[2];
		for (String type : new String[]{"income", "outgo"})
			for (Store.Occ o : Store.inPeriod(u, p)) {
				if (!o.item.type.equals(type))
					continue;
				String key = type + ":" + o.item.cid;
				double v = Store.convert(o.amount, o.item.currency, "TRY");
				groups.computeIfAbsent(key, k -> new ArrayList<>()).add(o);
				totals.merge(key, v, Double::sum);
				typeTotals[type.equals("income") ? 0 : 1] += v;
			}
		List<String> keys = new ArrayList<>(groups.keySet());
		keys.sort((a, b) -> a.startsWith("income") != b.startsWith("income") ? (a.startsWith("income") ? -1 : 1)
				: Double.compare(totals.get(b), totals.get(a)));
		JsonArray assets = new JsonArray();
		for (String key : keys) {
			String type = key.substring(0, key.indexOf(':'));
			double catTotal = totals.get(key), typeTotal = typeTotals[type.equals("income") ? 0 : 1];
			JsonObject cat = Json.categoryOf(u, groups.get(key).get(0).item.cid);
			cat.addProperty("type", type);
			cat.addProperty("total", Store.r2(catTotal));
			cat.addProperty("percentage", typeTotal > 0 ? Store.r2(catTotal * 100 / typeTotal) : 0);
			JsonArray items = new JsonArray();
			for (Store.Occ o : groups.get(key)) {
				JsonObject row = Json.row(u, o);
				double v = Store.convert(o.amount, o.item.currency, "TRY");
				row.addProperty("percentage", catTotal > 0 ? Store.r2(v * 100 / catTotal) : 0);
				items.add(row);
			}
			cat.add("items", items);
			assets.add(cat);
		}
		JsonObject summary = summaryBase(u, p, new String[]{"Alacak", "Borç"});
		summary.add("query", Json.query(p));
		JsonObject resp = new JsonObject();
		resp.add("assets", assets);
		resp.add("summary", summary);
		resp.add("months", Json.months(u));
		resp.addProperty("badge", u.notifs.stream().filter(n -> !n.read).count());
		JsonObject o = BackendServer.response(resp);
		o.addProperty("info", "Bu dönemde kayıt yok");
		return o;
	}

	// ---- summary

	private static double sum(Store.User u, String type, String cid, String acn, LocalDate from, LocalDate to) {
		double v = 0;
		for (Store.Item it : u.items.values()) {
			if (!it.type.equals(type) || (cid != null && !cid.equals(it.cid)) || (acn != null && !acn.equals(it.acn)))
				continue;
			for (Store.Occ o : Store.occurrences(it, from, to))
				v += Store.convert(o.amount, it.currency, "TRY");
		}
		return Store.r2(v);
	}

	private static JsonObject change(double amount, double prev) {
		JsonObject o = new JsonObject();
		o.addProperty("amount", amount);
		o.addProperty("perc", prev != 0 ? Store.r2((amount - prev) * 100 / prev) : 0);
		o.addProperty("prevAmount", prev);
		return o;
	}

	private static JsonObject card(String title, String date, LocalDate d1, LocalDate d2) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("date", date);
		o.addProperty("date1", Store.fmt(d1));
		o.addProperty("date2", Store.fmt(d2));
		return o;
	}

	static JsonObject summary(Req r, String type) {
		if (!type.equals("income") && !type.equals("outgo"))
			throw new ApiError("Geçersiz özet türü");
		Store.User u = r.user();
		String cid = r.filter("cid"), acn = r.filter("acn");
		LocalDate t = Store.today(), y = t.minusDays(1);
		JsonObject today = card("Bugün", Store.longDate(t), t, t);
		today.addProperty("amount", sum(u, type, cid, acn, t, t));
		JsonObject yesterday = card("Dün", Store.longDate(y), y, y);
		yesterday.add("amount", change(sum(u, type, cid, acn, y, y), sum(u, type, cid, acn, y.minusDays(1), y.minusDays(1))));
		YearMonth ym = Store.finMonthOf(u.dayofm, t);
		Store.Period m = Store.finMonth(u.dayofm, ym), pm = Store.finMonth(u.dayofm, ym.minusMonths(1));
		JsonObject month = card("Bu Ay", Store.monthLabel(ym), m.from, m.to);
		month.add("amount", change(sum(u, type, cid, acn, m.from, m.to), sum(u, type, cid, acn, pm.from, pm.to)));
		JsonObject all = new JsonObject();
		all.addProperty("title", "Tümü");
		all.addProperty("amount", sum(u, type, cid, acn, LocalDate.of(1900, 1, 1), t));
		JsonObject summary = new JsonObject();
		summary.add("today", today);
		summary.add("yesterday", yesterday);
		summary.add("thismonth", month);
		summary.add("alltime", all);

		String graph = r.get("graph", "days");
		LocalDate anchor = Store.parseDate(r.get("time"));
		if (anchor == null)
			anchor = t;
		JsonArray bars = new JsonArray();
		DateTimeFormatter dm = DateTimeFormatter.ofPattern("dd.MM");
		LocalDate prev, next;
		if (graph.equals("months")) {
			YearMonth last = YearMonth.from(anchor);
			for (int i = 5; i >= 0; i--) {
				YearMonth b = last.minusMonths(i);
				bars.add(bar(Store.MONTHS[b.getMonthValue() - 1].substring(0, 3) + " " + (b.getYear() % 100),
						sum(u, type, cid, acn, b.atDay(1), b.atEndOfMonth())));
			}
			prev = anchor.minusMonths(6);
			next = anchor.plusMonths(6);
		} else {
			int span = graph.equals("weeks") ? 7 : 1, n = graph.equals("weeks") ? 8 : 7;
			for (int i = n - 1; i >= 0; i--) {
				LocalDate end = anchor.minusDays((long) i * span), start = end.minusDays(span - 1);
				bars.add(bar(start.format(dm), sum(u, type, cid, acn, start, end)));
			}
			prev = anchor.minusDays((long) span * n);
			next = anchor.plusDays((long) span * n);
		}
		JsonObject query = new JsonObject();
		query.addProperty("prev", Store.fmt(prev));
		query.addProperty("next", Store.fmt(next));
		query.addProperty("time", Store.fmt(anchor));
		JsonObject resp = new JsonObject();
		resp.add("summary", summary);
		resp.add("graph", bars);
		resp.add("query", query);
		return BackendServer.response(resp);
	}

	private static JsonObject bar(String label, double total) {
		JsonObject o = new JsonObject();
		o.addProperty("date", label);
		o.addProperty("total", total);
		return o;
	}

	// ---- notifications

	private static void add(Store s, Store.User u, String key, int ntype, String comment, LocalDate date, String occId) {
		if (!u.notifKeys.add(key))
			return;
		Store.Notif n = new Store.Notif();
		n.id = s.nextId();
		n.ntype = ntype;
		n.comment = comment;
		n.date = Store.fmt(date);
		n.occId = occId;
		u.notifs.add(n);
	}

	/** Due and overdue unpaid outgo (notifDebt), the spending limit (notifOutgo), auto-approved payments. */
	static void generate(Store s, Store.User u) {
		LocalDate t = Store.today();
		for (Store.Item it : new ArrayList<>(u.items.values())) {
			if (u.notifDebt && it.type.equals("outgo"))
				for (Store.Occ o : Store.occurrences(it, t.minusDays(30), t.plusDays(u.notifOutgoDay + 1)))
					if (!o.paid) {
						boolean late = o.date.isBefore(t);
						add(s, u, (late ? "late:" : "due:") + o.id(), 1, "'" + Json.ftitle(o) + "' ödemesinin tarihi "
								+ (late ? "geçti" : "yaklaşıyor") + ": " + Store.fmt(o.date), o.date, o.id());
					}
			if (it.autoapprove)
				for (Store.Occ o : Store.occurrences(it, t.minusDays(30), t))
					if (o.paid && !it.paid.containsKey(o.k))
						add(s, u, "auto:" + o.id(), 4, "'" + Json.ftitle(o) + "' otomatik olarak ödendi sayıldı", o.date, null);
		}
		if (u.notifOutgo && u.notifAmount > 0) {
			Store.Period w = u.notifAmountCycle == 0 ? new Store.Period(t, t)
					: u.notifAmountCycle == 1 ? new Store.Period(t.minusDays(t.getDayOfWeek().getValue() - 1), t)
					: Store.finMonth(u.dayofm, Store.finMonthOf(u.dayofm, t));
			double spent = sum(u, "outgo", null, null, w.from, t);
			if (spent > u.notifAmount)
				add(s, u, "limit:" + u.notifAmountCycle + ":" + w.from, 3, "Harcama limitinizi aştınız: "
						+ Json.money(spent, "TRY") + " / " + Json.money(u.notifAmount, "TRY"), t, null);
		}
	}

	static JsonObject notifs(Store s, Req r) {
		Store.User u = r.user();
		generate(s, u);
		int page = Math.max(0, r.integer("page", 0));
		List<Store.Notif> all = new ArrayList<>(u.notifs);
		java.util.Collections.reverse(all);
		JsonArray items = new JsonArray();
		for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
			Store.Notif n = all.get(i);
			JsonObject j = new JsonObject();
			j.addProperty("id", n.id);
			j.addProperty("comment", n.comment);
			j.addProperty("date", n.date);
			JsonObject row = n.occId == null ? null : occRow(u, n.occId);
			j.addProperty("ntype", n.ntype == 1 && row == null ? 2 : n.ntype);
			if (n.ntype == 1 && row != null)
				j.add("item", row);
			items.add(j);
		}
		if (page == 0)
			u.notifs.forEach(n -> n.read = true);
		JsonObject resp = new JsonObject();
		resp.add("items", items);
		resp.addProperty("more", all.size() > (page + 1) * PAGE_SIZE);
		return BackendServer.response(resp);
	}

	private static JsonObject occRow(Store.User u, String occId) {
		int cut = occId.lastIndexOf('_');
		Store.Item it = u.items.get(occId.substring(0, cut));
		int k = Integer.parseInt(occId.substring(cut + 1));
		return it == null || !Store.exists(it, k) ? null : Json.row(u, Store.occ(it, k));
	}

	// ---- export

	static JsonObject export(Store s, Req r, String listType) {
		if (!List.of("income", "outgo", "debt", "credit").contains(listType))
			throw new ApiError("Geçersiz rapor türü");
		Store.User u = r.user();
		Store.Period p = period(r, u);
		StringBuilder csv = new StringBuilder("Tarih,Başlık,Kategori,Hesap,Tutar,Para Birimi,Durum\n");
		for (Store.Occ o : EntryApi.listed(u, listType, r.filter("cid"), r.filter("acn"), p)) {
			Store.Account a = Store.account(u, o.item.acn);
			csv.append(String.join(",", Store.fmt(o.date), quote(Json.ftitle(o)),
					quote(Json.categoryOf(u, o.item.cid).get("name").getAsString()), quote(a == null ? "" : a.title),
					String.format(java.util.Locale.ROOT, "%.2f", o.amount), o.item.currency,
					o.paid ? "Ödendi" : "Ödenmedi")).append('\n');
		}
		String file = outbox(listType + "-" + u.id, "csv", csv.toString());
		return BackendServer.info("Raporunuz " + u.email + " adresine gönderildi: " + file);
	}

	private static String quote(String v) {
		return "\"" + v.replace("\"", "\"\"") + "\"";
	}

	/** Writes a file to the outbox folder under java.io.tmpdir and returns its path. */
	static String outbox(String prefix, String ext, String content) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "backend-outbox");
		dir.mkdirs();
		String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"));
		File f = new File(dir, prefix + "-" + stamp + "." + ext);
		for (int i = 2; f.exists(); i++)
			f = new File(dir, prefix + "-" + stamp + "-" + i + "." + ext);
		try {
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ApiError("Dosya yazılamadı: " + e.getMessage());
		}
		return f.getAbsolutePath();
	}
}
