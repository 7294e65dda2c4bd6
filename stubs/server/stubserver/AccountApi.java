// Stand-in for the app's JSON backend: accounts, account types, account detail, transfers and card top-ups.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class AccountApi {

	private AccountApi() {
	}

	static Store.Account need(Store.User u, String id) {
		Store.Account a = id == null ? null : Store.account(u, id);
		if (a == null)
			throw new ApiError("Hesap bulunamadı");
		return a;
	}

	static JsonArray accounts(Store.User u, String ctxCurrency) {
		JsonArray arr = new JsonArray();
		for (Store.Account a : u.accounts)
			arr.add(Json.account(u, a, ctxCurrency));
		return arr;
	}

	static JsonObject list(Req r) {
		Store.User u = r.user();
		Store.Account ctx = r.filter("acn") == null ? null : Store.account(u, r.filter("acn"));
		return BackendServer.response(accounts(u, ctx == null ? "TRY" : ctx.currency));
	}

	static JsonObject types(Req r) {
		Store.User u = r.user();
		JsonArray arr = new JsonArray();
		for (Object[] t : Store.ACCOUNT_TYPES)
			arr.add(Json.accountType(t));
		JsonObject o = new JsonObject();
		o.add("types", arr);
		o.addProperty("sort", u.accounts.size() + 1);
		return BackendServer.response(o);
	}

	static JsonObject save(Store s, Req r) {
		Store.User u = r.user();
		String title = r.get("title", "").trim();
		if (title.isEmpty())
			throw new ApiError("Hesap adını giriniz");
		Object[] type = Store.accountType(r.integer("type", -1));
		if (type == null)
			throw new ApiError("Geçerli bir hesap türü seçiniz");
		boolean isNew = r.get("id") == null || r.get("id").isEmpty();
		Store.Account a = isNew ? new Store.Account() : need(u, r.get("id"));
		a.title = title;
		a.type = (Integer) type[0];
		String cur = Store.currency(r.get("currency"));
		a.currency = cur != null ? cur : (String) type[2];
		a.acdate = Math.max(0, Math.min(30, r.integer("acdate", 0)));
		a.exclude = r.get("exclude", "0").equals("1");
		a.cashcredit = r.num("cashcredit");
		if (r.get("default", "0").equals("1")) {
			for (Store.Account x : u.accounts)
				x.isDefault = false;
			a.isDefault = true;
		}
		if (isNew) {
			a.id = s.nextId();
			if (Store.defaultAccount(u) == null)
				a.isDefault = true;
		}
		u.accounts.remove(a);
		int pos = Math.max(0, Math.min(u.accounts.size(), r.integer("sort", u.accounts.size() + 1) - 1));
		u.accounts.add(pos, a);
		for (int i = 0; i < u.accounts.size(); i++)
			u.accounts.get(i).sort = i + 1;
		return isNew ? BackendServer.created("Hesabınız eklendi", a.id) : BackendServer.info("Hesabınız güncellendi");
	}

	static JsonObject delete(Req r) {
		Store.User u = r.user();
		Store.Account a = need(u, r.get("id"));
		if (a.isDefault)
			throw new ApiError("Varsayılan hesap silinemez");
		for (Store.Item it : u.items.values())
			if (a.id.equals(it.acn))
				throw new ApiError("Bu hesaba bağlı kayıtlar var, önce onları siliniz");
		for (Store.Transfer t : u.transfers.values())
			if (a.id.equals(t.src) || a.id.equals(t.dst))
				throw new ApiError("Bu hesaba bağlı transferler var, önce onları siliniz");
		for (Store.Template t : u.templates.values())
			if (a.id.equals(t.acn))
				throw new ApiError("Bu hesabı kullanan şablonlar var, önce onları siliniz");
		u.accounts.remove(a);
		for (int i = 0; i < u.accounts.size(); i++)
			u.accounts.get(i).sort = i + 1;
		return BackendServer.info("Hesabınız silindi");
	}

	static JsonObject detail(Req r) {
		Store.User u = r.user();
		Store.Account a = need(u, r.filter("acn"));
		Store.Period p = ReportApi.period(r, u);
		List<Object[]> rows = new ArrayList<>();
		double in = 0, out = 0;
		for (Store.Item it : u.items.values()) {
			if (!a.id.equals(it.acn))
				continue;
			for (Store.Occ o : Store.occurrences(it, p.from, p.to)) {
				rows.add(new Object[]{o.date, Json.row(u, o)});
				double v = Store.convert(o.amount, it.currency, "TRY");
				if (it.type.equals("income")) in += v;
				else out += v;
			}
		}
		double paid = 0;
		for (Store.Transfer t : u.transfers.values()) {
			if (!a.id.equals(t.src) && !a.id.equals(t.dst))
				continue;
			for (LocalDate d : Store.transferDates(t, p.from, p.to)) {
				rows.add(new Object[]{d, Json.transferRow(u, t, d, a)});
				if (a.id.equals(t.src)) out += Store.convert(t.srcAmount, a.currency, "TRY");
				else in += Store.convert(t.dstAmount, a.currency, "TRY");
			}
			int n = Store.transferDates(t, t.date, Store.today()).size();
			if (a.type == 110 && a.id.equals(t.dst)) paid += n * t.dstAmount;
			if (a.type == 112 && a.id.equals(t.src) && t.kind.equals("collect")) paid += n * t.srcAmount;
		}
		double balance = Store.balance(u, a);
		if (a.type == 110 || a.type == 112) {
			in = Store.convert(paid, a.currency, "TRY");
			out = Store.convert(Math.max(0, a.type == 110 ? -balance : balance), a.currency, "TRY");
		}
		rows.sort((x, y) -> ((LocalDate) x[0]).compareTo((LocalDate) y[0]));
		JsonArray log = new JsonArray();
		for (Object[] row : rows)
			log.add((JsonObject) row[1]);
		JsonObject resp = new JsonObject();
		resp.add("account", Json.account(u, a, "TRY"));
		resp.add("log", log);
		resp.add("months", Json.months(u));
		resp.add("currentlimit", Json.perCurrency(Store.convert(balance, a.currency, "TRY")));
		resp.add("debt", Json.perCurrency(out));
		resp.add("credit", Json.perCurrency(in));
		resp.add("query", Json.query(p));
		JsonObject o = BackendServer.response(resp);
		o.addProperty("info", "Bu dönemde hesap hareketi yok");
		return o;
	}

	static JsonObject fill(Store s, Req r) {
		Store.User u = r.user();
		Store.Account a = need(u, r.filter("acn"));
		if (a.type != 4)
			throw new ApiError("Sadece yüklemeli kartlara yükleme yapılabilir");
		if (a.cashcredit <= 0)
			throw new ApiError("Kartın yükleme tutarı tanımlı değil");
		Store.Transfer t = newTransfer(s, u, "fill", null, a.id, 0, a.cashcredit, Store.today(), null);
		return BackendServer.created("Kartınıza " + Json.money(a.cashcredit, a.currency) + " yüklendi", t.id);
	}

	private static Store.Transfer newTransfer(Store s, Store.User u, String kind, String src, String dst,
			double srcAmount, double dstAmount, LocalDate date, String cycle) {
		Store.Transfer t = new Store.Transfer();
		t.id = s.nextId();
		t.kind = kind;
		t.src = src;
		t.dst = dst;
		t.srcAmount = Store.r2(srcAmount);
		t.dstAmount = Store.r2(dstAmount);
		t.date = date;
		t.cycle = cycle;
		u.transfers.put(t.id, t);
		return t;
	}

	/** acn alone: a collection on a receivable; acn1/acn2: a transfer (atype=debt pays acn1 from acn2). */
	static JsonObject transfer(Store s, Req r) {
		Store.User u = r.user();
		double amount = r.num("amount");
		if (amount <= 0)
			throw new ApiError("Tutar giriniz");
		if (r.get("acn1") == null && r.get("acn") != null) {
			Store.Account a = need(u, r.get("acn"));
			if (a.type != 112)
				throw new ApiError("Bu hesap bir alacak hesabı değil");
			Store.Transfer t = newTransfer(s, u, "collect", a.id, null, amount, 0, Store.today(), null);
			return BackendServer.created("Tahsilat kaydedildi", t.id);
		}
		Store.Account a1 = need(u, r.get("acn1")), a2 = need(u, r.get("acn2"));
		if (a1 == a2)
			throw new ApiError("Aynı hesaba transfer yapılamaz");
		LocalDate date = Store.parseDate(r.get("tdate", r.get("date")));
		if (date == null)
			date = Store.today();
		String cycle = null;
		if (r.flag("repeat"))
			cycle = Store.isCycle(r.get("cycle")) ? r.get("cycle") : Store.CYCLES[0];
		Store.Transfer t;
		if ("debt".equals(r.get("atype"))) {
			// exchange here is the entered rate (Kur): TRY per unit of the other currency, else card units per payer unit
			double rate = r.num("exchange");
			double paid = rate <= 0 || a1.currency.equals(a2.currency) ? Store.convert(amount, a1.currency, a2.currency)
					: a2.currency.equals("TRY") ? amount * rate : amount / rate;
			t = newTransfer(s, u, "transfer", a2.id, a1.id, paid, amount, date, cycle);
		} else {
			double exchange = r.num("exchange");
			t = newTransfer(s, u, "transfer", a1.id, a2.id, amount,
					exchange > 0 ? exchange : Store.convert(amount, a1.currency, a2.currency), date, cycle);
		}
		return BackendServer.created("Transfer işleminiz gerçekleştirildi", t.id);
	}

	static JsonObject deleteTransfer(Req r) {
		Store.User u = r.user();
		if (u.transfers.remove(r.get("id", "")) == null)
			throw new ApiError("Transfer bulunamadı");
		return BackendServer.info("Transfer silindi");
	}
}
