// Stand-in for the app's JSON backend: entries and their payments and notes, categories and templates.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class EntryApi {

	private EntryApi() {
	}

	static Store.Item item(Store.User u, String id) {
		Store.Item it = id == null ? null : u.items.get(id);
		if (it == null)
			throw new ApiError("Kayıt bulunamadı");
		return it;
	}

	static String baseType(String listType) {
		return listType.equals("income") || listType.equals("credit") ? "income" : "outgo";
	}

	// ---- entries

	static JsonObject save(Store s, Req r, String type) {
		Store.User u = r.user();
		if (!type.equals("income") && !type.equals("outgo"))
			throw new ApiError("Geçersiz kayıt türü");
		String title = r.get("title", "").trim();
		if (title.isEmpty())
			throw new ApiError("Başlık giriniz");
		double amount = r.num("amount");
		if (amount <= 0)
			throw new ApiError("Tutar giriniz");
		String cid = r.filter("cid");
		if (cid == null || Store.category(u, cid) == null)
			throw new ApiError("Lütfen bir kategori seçiniz");
		Store.Account a = r.filter("acn") != null ? AccountApi.need(u, r.filter("acn")) : Store.defaultAccount(u);
		if (a == null)
			throw new ApiError("Önce bir hesap ekleyiniz");
		int itype = r.integer("itype", 2) == 1 ? 1 : 2;
		int icount = r.integer("icount", 0);
		if (itype == 1 && icount < 1)
			throw new ApiError("Taksit sayısını giriniz");
		LocalDate stdate = Store.parseDate(r.get("stdate"));
		if (stdate == null)
			stdate = Store.today();
		LocalDate ltdate = Store.parseDate(r.get("ltdate"));
		if (ltdate != null && ltdate.isBefore(stdate))
			throw new ApiError("Bitiş tarihi başlangıç tarihinden önce olamaz");
		boolean isNew = r.get("id") == null || r.get("id").isEmpty();
		Store.Item it = isNew ? new Store.Item() : item(u, r.get("id"));
		it.type = type;
		it.title = title;
		it.amount = amount;
		it.cid = cid;
		it.acn = a.id;
		String cur = Store.currency(r.get("currency"));
		it.currency = cur != null ? cur : a.currency;
		it.cycle = Store.isCycle(r.get("cycle")) ? r.get("cycle") : "dynamic";
		it.stdate = stdate;
		it.ltdate = ltdate;
		it.itype = itype;
		it.icount = itype == 1 ? icount : 0;
		int atype = r.integer("atype", 0);
		it.atype = itype == 1 && atype != 2 ? 1 : atype;
		it.autoapprove = r.flag("autoapprove");
		it.fdebt = r.flag("fdebt");
		if (isNew) {
			it.id = s.nextId();
			u.items.put(it.id, it);
			return BackendServer.created(type.equals("income") ? "Geliriniz kaydedildi" : "Gideriniz kaydedildi", it.id);
		}
		return BackendServer.info("Kaydınız güncellendi");
	}

	static JsonObject delete(Req r) {
		Store.User u = r.user();
		Store.Item it = item(u, r.get("id"));
		u.items.remove(it.id);
		u.notes.values().removeIf(n -> n.itemId.equals(it.id));
		return BackendServer.info("Kaydınız silindi");
	}

	/** The occurrences a list screen shows: filtered by type, category and account; debt/credit keep the unpaid. */
	static List<Store.Occ> listed(Store.User u, String listType, String cid, String acn, Store.Period p) {
		String type = baseType(listType);
		boolean unpaidOnly = listType.equals("debt") || listType.equals("credit");
		List<Store.Occ> out = new ArrayList<>();
		for (Store.Occ o : Store.inPeriod(u, p)) {
			Store.Item it = o.item;
			if (it.type.equals(type) && (cid == null || cid.equals(it.cid)) && (acn == null || acn.equals(it.acn))
					&& !(unpaidOnly && o.paid))
				out.add(o);
		}
		return out;
	}

	static JsonObject list(Req r, String listType) {
		if (!List.of("income", "outgo", "debt", "credit").contains(listType))
			throw new ApiError("Geçersiz liste türü");
		Store.User u = r.user();
		Store.Period p = ReportApi.period(r, u);
		List<Store.Occ> occs = listed(u, listType, r.filter("cid"), r.filter("acn"), p);
		JsonArray rows = new JsonArray();
		double total = 0, paid = 0;
		Map<String, Double> pie = new LinkedHashMap<>();
		for (Store.Occ o : occs) {
			rows.add(Json.row(u, o));
			double v = Store.convert(o.amount, o.item.currency, "TRY");
			total += v;
			if (o.paid)
				paid += v;
			String name = Json.categoryOf(u, o.item.cid).get("name").getAsString();
			pie.merge(name, v, Double::sum);
		}
		JsonArray pieArr = new JsonArray();
		final double sum = total;
		pie.entrySet().stream().sorted((x, y) -> Double.compare(y.getValue(), x.getValue())).forEach(e -> {
			JsonObject slice = new JsonObject();
			slice.addProperty("cid", e.getKey());
			slice.addProperty("perc", sum > 0 ? Store.r2(e.getValue() * 100 / sum) : 0);
			slice.addProperty("value", Store.r2(e.getValue()));
			pieArr.add(slice);
		});
		boolean income = baseType(listType).equals("income");
		String k1 = income ? "income" : "outgo", k2 = income ? "credit" : "debt";
		JsonObject summary = ReportApi.summaryBase(u, p, income
				? new String[]{"Alınmamış", "Alınmış"} : new String[]{"Ödenmemiş", "Ödenmiş"});
		for (String c : new String[]{"TRY", "USD", "EUR"}) {
			JsonObject cur = new JsonObject();
			cur.addProperty(k1, Store.r2(Store.convert(total, "TRY", c)));
			cur.addProperty("paid", Store.r2(Store.convert(paid, "TRY", c)));
			cur.addProperty(k2, Store.r2(Store.convert(total - paid, "TRY", c)));
			summary.add(c.toLowerCase(Locale.ROOT), cur);
		}
		summary.add("query", Json.query(p));
		JsonObject resp = new JsonObject();
		resp.add(listType.equals("debt") ? "debts" : listType.equals("credit") ? "credits" : "assets", rows);
		resp.add("months", Json.months(u));
		resp.add("pie", pieArr);
		resp.add("summary", summary);
		JsonObject o = BackendServer.response(resp);
		o.addProperty("info", "Bu dönemde kayıt bulunamadı");
		return o;
	}

	// ---- payment plan, pay, on/off, repeat, notes

	static JsonObject payment(Req r) {
		Store.User u = r.user();
		Store.Item it = item(u, r.get("id"));
		List<Store.Occ> plan = Store.plan(it);
		JsonArray logs = new JsonArray();
		double total = 0, paid = 0;
		for (Store.Occ o : plan) {
			JsonObject j = new JsonObject();
			j.addProperty("id", o.id());
			j.addProperty("title", Store.installment(it) ? (o.k + 1) + ". Taksit"
					: Store.oneOff(it) ? "Ödeme" : (o.k + 1) + ". Ödeme");
			j.addProperty("amount", Store.r2(o.amount));
			j.add("currency", Json.currency(it.currency));
			j.addProperty("date", Store.fmt(o.date));
			j.addProperty("paid", o.paid);
			logs.add(j);
			total += o.amount;
			if (o.paid)
				paid += o.amount;
		}
		JsonArray notes = new JsonArray();
		for (Store.Note n : u.notes.values())
			if (n.itemId.equals(it.id)) {
				JsonObject j = new JsonObject();
				j.addProperty("id", n.id);
				j.addProperty("note", n.text);
				notes.add(j);
			}
		boolean open = Store.count(it) < 0 && Store.end(it) == null;
		JsonObject resp = new JsonObject();
		resp.addProperty("total", open ? 0 : Store.r2(total));
		resp.addProperty("paid", Store.r2(paid));
		resp.add("currency", Json.currency(it.currency));
		resp.addProperty("ptype", Store.installment(it) ? "installment" : Store.oneOff(it) ? "onetime" : "regular");
		resp.addProperty("mode", Json.onOff(Store.oneOff(it) ? !plan.isEmpty() && plan.get(0).paid : it.stop != null));
		resp.add("logs", logs);
		resp.add("notes", notes);
		return BackendServer.response(resp);
	}

	static JsonObject pay(Req r) {
		Store.User u = r.user();
		String id = r.get("id", "");
		int cut = id.lastIndexOf('_');
		Store.Item it = item(u, cut < 0 ? null : id.substring(0, cut));
		int k;
		try {
			k = Integer.parseInt(id.substring(cut + 1));
		} catch (NumberFormatException e) {
			throw new ApiError("Ödeme bulunamadı");
		}
		if (!Store.exists(it, k))
			throw new ApiError("Ödeme bulunamadı");
		if ("cancel".equals(r.get("action"))) {
			it.paid.remove(k);
			it.unpaid.add(k);
			return BackendServer.info("Ödeme iptal edildi");
		}
		double amount = r.num("amount");
		it.paid.put(k, amount > 0 ? Store.r2(amount) : Store.baseAmount(it, k));
		it.unpaid.remove(k);
		return BackendServer.info("Ödeme kaydedildi");
	}

	/** mode=on: a one-off is marked paid, a series is stopped today; mode=off undoes it. */
	static JsonObject onoff(Req r) {
		Store.User u = r.user();
		if (r.get("id", "").isEmpty())
			throw new ApiError("Bu kayıt için işlem yapılamıyor");
		Store.Item it = item(u, r.get("id"));
		boolean on = !"off".equals(r.get("mode"));
		if (Store.oneOff(it)) {
			if (on) {
				it.paid.put(0, Store.baseAmount(it, 0));
				it.unpaid.remove(0);
			} else {
				it.paid.remove(0);
				it.unpaid.add(0);
			}
			return BackendServer.info(on ? "Ödendi olarak işaretlendi" : "Ödenmedi olarak işaretlendi");
		}
		it.stop = on ? Store.today() : null;
		return BackendServer.info(on ? "Tekrarlayan kayıt durduruldu" : "Tekrarlayan kayıt devam ediyor");
	}

	/** Copies the entry from today with the new amount; a series it copies ends yesterday. */
	static JsonObject repeat(Store s, Req r) {
		Store.User u = r.user();
		Store.Item old = item(u, r.get("id"));
		Store.Item it = new Store.Item();
		it.id = s.nextId();
		it.type = old.type;
		it.title = old.title;
		it.cid = old.cid;
		it.acn = old.acn;
		it.currency = old.currency;
		it.cycle = old.cycle;
		it.itype = old.itype;
		it.icount = old.icount;
		it.atype = Store.installment(old) ? 2 : old.atype;
		it.autoapprove = old.autoapprove;
		it.fdebt = old.fdebt;
		it.stdate = Store.today();
		it.ltdate = old.ltdate != null && old.ltdate.isAfter(it.stdate) ? old.ltdate : null;
		double amount = r.num("amount");
		it.amount = amount > 0 ? amount : Store.baseAmount(old, 0);
		if (!Store.oneOff(old))
			old.stop = Store.today().minusDays(1);
		u.items.put(it.id, it);
		return BackendServer.created("Kayıt yeni tutarla tekrarlandı", it.id);
	}

	static JsonObject addNote(Store s, Req r) {
		Store.User u = r.user();
		Store.Item it = item(u, r.get("id"));
		Store.Note n = new Store.Note();
		n.id = s.nextId();
		n.itemId = it.id;
		n.text = r.get("note", "");
		u.notes.put(n.id, n);
		return BackendServer.created("Notunuz eklendi", n.id);
	}

	static JsonObject deleteNote(Req r) {
		Store.User u = r.user();
		if (u.notes.remove(r.get("id", "")) == null)
			throw new ApiError("Not bulunamadı");
		return BackendServer.info("Notunuz silindi");
	}

	// ---- categories

	static JsonArray categoryArray(Store.User u, String type, boolean withType) {
		JsonArray arr = new JsonArray();
		for (Store.Category c : u.categories) {
			if (type != null && !c.type.equals(type) && !c.type.equals("3"))
				continue;
			JsonObject j = Json.category(c);
			if (withType)
				j.add("type", Json.ref(c.type, Json.typeTitle(c.type)));
			arr.add(j);
		}
		return arr;
	}

	/** Plain list; type=1|2; withaccounts=true (object); type=5 or query=true splits incomes and outgos. */
	static JsonObject categories(Req r) {
		Store.User u = r.user();
		String type = r.get("type");
		boolean split = "5".equals(type) || r.flag("query");
		String only = "1".equals(type) || "2".equals(type) ? type : null;
		if (!r.flag("withaccounts") && !split)
			return BackendServer.response(categoryArray(u, only, only == null));
		JsonObject resp = new JsonObject();
		if (split) {
			JsonObject cats = new JsonObject();
			cats.add("incomes", categoryArray(u, "1", false));
			cats.add("outgos", categoryArray(u, "2", false));
			resp.add("categories", cats);
		} else {
			resp.add("categories", categoryArray(u, only, false));
		}
		resp.add("accounts", AccountApi.accounts(u, "TRY"));
		return BackendServer.response(resp);
	}

	static JsonObject saveCategory(Store s, Req r) {
		Store.User u = r.user();
		String title = r.get("title", "").trim();
		if (title.isEmpty())
			throw new ApiError("Kategori adını giriniz");
		String type = r.get("type", "");
		if (!type.equals("1") && !type.equals("2") && !type.equals("3"))
			throw new ApiError("Kategori türünü seçiniz");
		boolean isNew = r.get("id") == null || r.get("id").isEmpty();
		Store.Category c = isNew ? new Store.Category() : Store.category(u, r.get("id"));
		if (c == null)
			throw new ApiError("Kategori bulunamadı");
		if (c.isDefault)
			throw new ApiError("Varsayılan kategoriler değiştirilemez");
		String color = r.get("color", "").replace("#", "");
		String symbol = r.get("symbol", "").trim();
		c.name = title;
		c.type = type;
		c.color = color.matches("[0-9A-Fa-f]{6}") ? color : Store.PALETTE[0];
		c.symbol = !symbol.isEmpty() ? symbol
				: title.substring(0, Math.min(2, title.length())).toUpperCase(new Locale("tr", "TR"));
		if (isNew) {
			c.id = s.nextId();
			u.categories.add(c);
			return BackendServer.created("Kategoriniz eklendi", c.id);
		}
		return BackendServer.info("Kategoriniz güncellendi");
	}

	static JsonObject deleteCategory(Req r) {
		Store.User u = r.user();
		Store.Category c = Store.category(u, r.get("id", ""));
		if (c == null)
			throw new ApiError("Kategori bulunamadı");
		if (c.isDefault)
			throw new ApiError("Varsayılan kategoriler silinemez");
		for (Store.Item it : u.items.values())
			if (c.id.equals(it.cid))
				throw new ApiError("Bu kategoride kayıtlar var, önce onları siliniz");
		for (Store.Template t : u.templates.values())
			if (c.id.equals(t.cid))
				throw new ApiError("Bu kategoriyi kullanan şablonlar var, önce onları siliniz");
		u.categories.remove(c);
		return BackendServer.info("Kategoriniz silindi");
	}

	// ---- templates

	static JsonObject templates(Req r) {
		Store.User u = r.user();
		JsonArray arr = new JsonArray();
		for (Store.Template t : u.templates.values())
			arr.add(Json.template(u, t));
		JsonObject resp = new JsonObject();
		resp.add("templates", arr);
		return BackendServer.response(resp);
	}

	static JsonObject saveTemplate(Store s, Req r) {
		Store.User u = r.user();
		String title = r.get("title", "").trim();
		if (title.isEmpty())
			throw new ApiError("Şablon adını giriniz");
		int type = r.integer("type", 0);
		if (type != 1 && type != 2)
			throw new ApiError("Şablon türünü seçiniz");
		String cid = r.filter("cid");
		if (cid == null || Store.category(u, cid) == null)
			throw new ApiError("Lütfen bir kategori seçiniz");
		Store.Account a = r.filter("acn") != null ? AccountApi.need(u, r.filter("acn")) : Store.defaultAccount(u);
		boolean isNew = r.get("id") == null || r.get("id").isEmpty();
		Store.Template t = isNew ? new Store.Template() : u.templates.get(r.get("id"));
		if (t == null)
			throw new ApiError("Şablon bulunamadı");
		t.title = title;
		t.type = type;
		t.amount = Math.max(0, r.num("amount"));
		String cur = Store.currency(r.get("currency"));
		t.currency = cur != null ? cur : a.currency;
		t.cid = cid;
		t.acn = a.id;
		if (isNew) {
			t.id = s.nextId();
			u.templates.put(t.id, t);
			return BackendServer.created("Şablonunuz eklendi", t.id);
		}
		return BackendServer.info("Şablonunuz güncellendi");
	}

	static JsonObject deleteTemplate(Req r) {
		Store.User u = r.user();
		if (u.templates.remove(r.get("id", "")) == null)
			throw new ApiError("Şablon bulunamadı");
		return BackendServer.info("Şablonunuz silindi");
	}

	/** Makes a paid one-off entry from the template. */
	static JsonObject templatePayment(Store s, Req r) {
		Store.User u = r.user();
		Store.Template t = u.templates.get(r.get("id", ""));
		if (t == null)
			throw new ApiError("Şablon bulunamadı");
		double amount = r.num("amount") > 0 ? r.num("amount") : t.amount;
		if (amount <= 0)
			throw new ApiError("Tutar giriniz");
		Store.Item it = new Store.Item();
		it.id = s.nextId();
		it.type = t.type == 2 ? "outgo" : "income";
		it.title = t.title;
		it.cid = t.cid;
		it.acn = Store.account(u, t.acn) != null ? t.acn : Store.defaultAccount(u).id;
		it.currency = t.currency;
		it.cycle = "dynamic";
		it.itype = 2;
		it.amount = Store.r2(amount);
		LocalDate date = Store.parseDate(r.get("date"));
		it.stdate = date != null ? date : Store.today();
		it.paid.put(0, it.amount);
		u.items.put(it.id, it);
		return BackendServer.created(t.type == 2 ? "Gideriniz kaydedildi" : "Geliriniz kaydedildi", it.id);
	}
}
