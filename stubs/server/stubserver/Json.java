// Stand-in for the app's JSON backend: the JSON shapes the app's model classes read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Locale;

final class Json {

	private Json() {
	}

	static JsonObject currency(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("id", code);
		o.addProperty("title", Store.CURRENCY_TITLES[Store.currencyIndex(code)]);
		return o;
	}

	static JsonObject user(Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("email", u.email);
		o.addProperty("uniqcode", u.uniqcode);
		o.addProperty("notifAlarm", onOff(u.notifAlarm));
		o.addProperty("notifDebt", onOff(u.notifDebt));
		o.addProperty("notifOutgo", onOff(u.notifOutgo));
		o.addProperty("passcode", onOff(u.passcode));
		o.addProperty("timeAlarm", u.timeAlarm);
		o.addProperty("notifAmount", u.notifAmount);
		o.addProperty("notifAmountCycle", u.notifAmountCycle);
		o.addProperty("notifOutgoDay", u.notifOutgoDay);
		o.addProperty("dayofm", u.dayofm);
		if (u.passkey != null)
			o.addProperty("passkey", u.passkey);
		return o;
	}

	static String onOff(boolean b) {
		return b ? "on" : "off";
	}

	static JsonObject accountType(Object[] t) {
		JsonObject o = new JsonObject();
		o.addProperty("id", (Integer) t[0]);
		o.addProperty("title", (String) t[1]);
		o.add("currency", currency((String) t[2]));
		return o;
	}

	/** basechange is the rate from ctxCurrency into the account's currency. */
	static JsonObject account(Store.User u, Store.Account a, String ctxCurrency) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("title", a.title);
		o.addProperty("limit", a.type == 2 ? a.cashcredit : 0);
		o.add("currency", currency(a.currency));
		Object[] t = Store.accountType(a.type);
		o.add("type", accountType(t != null ? t : new Object[]{a.type, "Hesap", a.currency}));
		o.addProperty("acdate", a.acdate);
		o.addProperty("default", a.isDefault ? 1 : 0);
		o.addProperty("currentlimit", Store.balance(u, a));
		o.addProperty("basechange", Store.convert(1, ctxCurrency, a.currency));
		o.addProperty("exclude", a.exclude ? "1" : "0");
		o.addProperty("nobuttons", false);
		o.addProperty("ccweek", 1);
		o.addProperty("sort", a.sort);
		o.addProperty("cashcredit", a.cashcredit);
		return o;
	}

	static JsonObject ref(String id, String title) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", title);
		return o;
	}

	static JsonObject category(Store.Category c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("name", c.name);
		o.addProperty("color", c.color);
		o.addProperty("symbol", c.symbol);
		o.addProperty("default", c.isDefault ? 1 : 0);
		return o;
	}

	static String typeTitle(String type) {
		return type.equals("1") ? "Gelir" : type.equals("2") ? "Gider" : "Her İkisi";
	}

	static JsonObject categoryOf(Store.User u, String cid) {
		Store.Category c = Store.category(u, cid);
		if (c != null)
			return category(c);
		JsonObject o = new JsonObject();
		o.addProperty("id", cid == null ? "0" : cid);
		o.addProperty("name", "Kategorisiz");
		o.addProperty("color", Store.PALETTE[17]);
		o.addProperty("symbol", "fa-question");
		o.addProperty("default", 0);
		return o;
	}

	static JsonObject cycle(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Store.isCycle(id) ? id : "dynamic");
		o.addProperty("name", Store.cycleTitle(id));
		return o;
	}

	static String ftitle(Store.Occ o) {
		Store.Item it = o.item;
		return Store.installment(it) ? it.title + " (" + (o.k + 1) + "/" + Store.count(it) + ")" : it.title;
	}

	/** A list row for one occurrence; id is the series id. */
	static JsonObject row(Store.User u, Store.Occ o) {
		Store.Item it = o.item;
		JsonObject j = new JsonObject();
		j.addProperty("id", it.id);
		j.addProperty("amount", Store.r2(o.amount));
		j.addProperty("title", it.title);
		j.addProperty("ftitle", ftitle(o));
		j.add("cycle", cycle(it.cycle));
		j.add("currency", currency(it.currency));
		j.addProperty("idate", Store.fmt(o.date));
		Store.Account a = Store.account(u, it.acn);
		if (a != null)
			j.add("acn", ref(a.id, a.title));
		j.add("cid", categoryOf(u, it.cid));
		j.addProperty("stdate", Store.fmt(it.stdate));
		j.addProperty("ltdate", Store.fmt(Store.end(it)));
		j.addProperty("pcount", Store.plan(it).size());
		j.addProperty("type", it.type);
		j.addProperty("icount", it.icount);
		j.addProperty("itype", it.itype);
		j.addProperty("atype", it.atype);
		j.addProperty("paid", o.paid);
		j.addProperty("fdebt", Boolean.toString(it.fdebt));
		j.addProperty("autoapprove", Boolean.toString(it.autoapprove));
		j.addProperty("my", Store.fmt(o.date));
		return j;
	}

	static String transferTitle(Store.User u, Store.Transfer t) {
		switch (t.kind) {
			case "fill": return "Kart Yükleme";
			case "collect": return "Tahsilat";
			default:
				Store.Account s = Store.account(u, t.src), d = Store.account(u, t.dst);
				return "Transfer: " + (s == null ? "?" : s.title) + " → " + (d == null ? "?" : d.title);
		}
	}

	/** An account-log row for one transfer leg; id is the transfer id. */
	static JsonObject transferRow(Store.User u, Store.Transfer t, LocalDate date, Store.Account a) {
		boolean out = a.id.equals(t.src);
		JsonObject j = new JsonObject();
		j.addProperty("id", t.id);
		j.addProperty("amount", Store.r2(out ? t.srcAmount : t.dstAmount));
		String title = transferTitle(u, t);
		j.addProperty("title", title);
		j.addProperty("ftitle", title);
		j.add("cycle", cycle(t.cycle));
		j.add("currency", currency(a.currency));
		j.addProperty("idate", Store.fmt(date));
		j.add("acn", ref(a.id, a.title));
		JsonObject cid = new JsonObject();
		cid.addProperty("id", "0");
		cid.addProperty("name", "Transfer");
		cid.addProperty("color", Store.PALETTE[2]);
		cid.addProperty("symbol", "fa-exchange");
		cid.addProperty("default", 1);
		j.add("cid", cid);
		j.addProperty("stdate", Store.fmt(t.date));
		j.addProperty("ltdate", "");
		j.addProperty("type", out ? "logoutgo" : "logincome");
		j.addProperty("paid", true);
		j.addProperty("my", Store.fmt(date));
		return j;
	}

	static String money(double v, String currency) {
		return String.format(new Locale("tr", "TR"), "%,.2f %s", v, currency);
	}

	static JsonObject template(Store.User u, Store.Template t) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.id);
		o.addProperty("id", t.id);
		o.addProperty("title", t.title);
		Store.Category c = Store.category(u, t.cid);
		o.addProperty("subtitle", (c == null ? t.title : c.name) + " - " + money(t.amount, t.currency));
		o.addProperty("type", t.type);
		o.add("currency", currency(t.currency));
		o.add("cid", categoryOf(u, t.cid));
		Store.Account a = Store.account(u, t.acn);
		o.add("acn", a != null ? ref(a.id, a.title) : ref("0", ""));
		o.addProperty("amount", t.amount);
		return o;
	}

	/** {"try","usd","eur"} for a TRY amount. */
	static JsonObject perCurrency(double tryValue) {
		JsonObject o = new JsonObject();
		o.addProperty("try", Store.r2(tryValue));
		o.addProperty("usd", Store.r2(Store.convert(tryValue, "TRY", "USD")));
		o.addProperty("eur", Store.r2(Store.convert(tryValue, "TRY", "EUR")));
		return o;
	}

	static JsonObject query(Store.Period p) {
		JsonObject o = new JsonObject();
		o.addProperty("date1", Store.fmt(p.from));
		o.addProperty("date2", Store.fmt(p.to));
		return o;
	}

	/** The current financial month and the eleven before it, then the custom-range entry. */
	static JsonArray months(Store.User u) {
		JsonArray arr = new JsonArray();
		YearMonth ym = Store.finMonthOf(u.dayofm, Store.today());
		for (int i = 0; i < 12; i++, ym = ym.minusMonths(1))
			arr.add(month(ym.toString(), Store.monthLabel(ym)));
		arr.add(month("custom", "Tarih Aralığı Seç"));
		return arr;
	}

	private static JsonObject month(String time, String label) {
		JsonObject o = new JsonObject();
		o.addProperty("time", time);
		o.addProperty("id", label);
		return o;
	}

	static JsonArray strings(String... values) {
		JsonArray a = new JsonArray();
		for (String v : values)
			a.add(v);
		return a;
	}

	static JsonArray numbers(double... values) {
		JsonArray a = new JsonArray();
		for (double v : values)
			a.add(Store.r2(v));
		return a;
	}
}
