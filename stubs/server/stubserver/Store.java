// Stand-in for the app's JSON backend: the in-memory data and the rules that compute from it.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

	static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	static final String[] MONTHS = {"Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz",
			"Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};
	static final String[] CURRENCIES = {"TRY", "USD", "EUR", "GBP"};
	static final String[] CURRENCY_TITLES = {"Türk Lirası", "Amerikan Doları", "Euro", "İngiliz Sterlini"};
	/** TRY per one unit of each currency. */
	static final double[] RATES = {1.0, 32.0, 35.0, 41.0};
	/** The category palette of the app's FinanceUtil.getColor(0..30). */
	static final String[] PALETTE = {"F44336", "E91E63", "9C27B0", "673AB7", "3F51B5", "2196F3", "03A9F4",
			"00BCD4", "009688", "4CAF50", "8BC34A", "CDDC39", "FFEB3B", "FFC107", "FF9800", "FF5722", "795548",
			"9E9E9E", "607D8B", "B71C1C", "880E4F", "4A148C", "311B92", "1A237E", "0D47A1", "01579B", "006064",
			"004D40", "1B5E20", "33691E", "E65100"};
	static final String[] CYCLES = {"daily", "weekly", "monthly", "yearly"};
	static final String[] CYCLE_TITLES = {"Günlük", "Haftalık", "Aylık", "Yıllık"};
	static final int LATEST_VERSION = 1;

	/** id, title, currency; 2 card, 4/5 load cards, 100 savings, 110 debt, 112 receivable. */
	static final Object[][] ACCOUNT_TYPES = {
			{1, "Nakit", "TRY"}, {3, "Banka Hesabı", "TRY"}, {2, "Kredi Kartı", "TRY"},
			{4, "Yemek Kartı", "TRY"}, {5, "Ön Ödemeli Kart", "TRY"}, {100, "Birikim Hesabı", "TRY"},
			{101, "Dolar Hesabı", "USD"}, {102, "Euro Hesabı", "EUR"}, {103, "Sterlin Hesabı", "GBP"},
			{110, "Borç Hesabı", "TRY"}, {112, "Alacak Hesabı", "TRY"}};

	static final class User {
		String id, email, salt, passHash, uniqcode, token = "", passkey;
		boolean notifAlarm, notifDebt, notifOutgo, passcode;
		int timeAlarm, notifAmountCycle, notifOutgoDay, dayofm;
		double notifAmount;
		final List<Account> accounts = new ArrayList<>();
		final List<Category> categories = new ArrayList<>();
		final Map<String, Item> items = new LinkedHashMap<>();
		final Map<String, Transfer> transfers = new LinkedHashMap<>();
		final Map<String, Template> templates = new LinkedHashMap<>();
		final Map<String, Note> notes = new LinkedHashMap<>();
		final List<Notif> notifs = new ArrayList<>();
		final Set<String> notifKeys = new HashSet<>();
	}

	static final class Account {
		String id, title, currency;
		int type, acdate, sort;
		boolean exclude, isDefault;
		double cashcredit;
	}

	static final class Category {
		String id, name, type, color, symbol;
		boolean isDefault;
	}

	/** A series definition; its dated occurrences are computed. */
	static final class Item {
		String id, type, title, cid, acn, currency, cycle;
		LocalDate stdate, ltdate, stop;
		int itype, icount, atype;
		boolean autoapprove, fdebt;
		double amount;
		final Map<Integer, Double> paid = new HashMap<>();
		final Set<Integer> unpaid = new HashSet<>();
	}

	static final class Occ {
		final Item item;
		final int k;
		final LocalDate date;
		final double amount;
		final boolean paid;

		Occ(Item item, int k, LocalDate date, double amount, boolean paid) {
			this.item = item;
			this.k = k;
			this.date = date;
			this.amount = amount;
			this.paid = paid;
		}

		String id() {
			return item.id + "_" + k;
		}
	}

	/** kind: transfer (src to dst), fill (into dst), collect (off a receivable src). */
	static final class Transfer {
		String id, kind, src, dst, cycle;
		double srcAmount, dstAmount;
		LocalDate date;
	}

	static final class Template {
		String id, title, cid, acn, currency;
		int type;
		double amount;
	}

	static final class Note {
		String id, itemId, text;
	}

	static final class Notif {
		String id, comment, date, occId;
		int ntype;
		boolean read;
	}

	static final class Period {
		final LocalDate from, to;

		Period(LocalDate from, LocalDate to) {
			this.from = from;
			this.to = to;
		}

		boolean has(LocalDate d) {
			return !d.isBefore(from) && !d.isAfter(to);
		}
	}

	final Map<String, User> users = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long seq = 100;

	String nextId() {
		return Long.toString(++seq);
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String digest(String algorithm, String s) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	User userByEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	void setPassword(User u, String password) {
		u.salt = randomHex(8);
		u.passHash = digest("SHA-256", u.salt + password);
	}

	boolean checkPassword(User u, String password) {
		return u.passHash.equals(digest("SHA-256", u.salt + password));
	}

	User register(String email, String password, String token) {
		User u = new User();
		u.id = nextId();
		u.email = email.trim();
		u.uniqcode = randomHex(16);
		u.token = token == null ? "" : token;
		setPassword(u, password);
		users.put(u.id, u);
		seed(u);
		return u;
	}

	void reset(User u) {
		u.accounts.clear();
		u.categories.clear();
		u.items.clear();
		u.transfers.clear();
		u.templates.clear();
		u.notes.clear();
		u.notifs.clear();
		u.notifKeys.clear();
		seed(u);
	}

	private void seed(User u) {
		Object[][] cats = {{"Maaş", "1", "fa-money"}, {"Ek Gelir", "1", "fa-plus-circle"},
				{"Market", "2", "fa-shopping-cart"}, {"Faturalar", "2", "fa-file-text"},
				{"Kira", "2", "fa-home"}, {"Ulaşım", "2", "fa-bus"}, {"Yemek", "2", "fa-cutlery"},
				{"Sağlık", "2", "fa-medkit"}, {"Diğer", "3", "fa-tag"}};
		for (int i = 0; i < cats.length; i++) {
			Category c = new Category();
			c.id = nextId();
			c.name = (String) cats[i][0];
			c.type = (String) cats[i][1];
			c.symbol = (String) cats[i][2];
			c.color = PALETTE[(i * 3) % PALETTE.length];
			c.isDefault = true;
			u.categories.add(c);
		}
		Account a = new Account();
		a.id = nextId();
		a.title = "Nakit";
		a.type = 1;
		a.currency = "TRY";
		a.sort = 1;
		a.isDefault = true;
		u.accounts.add(a);
	}

	// ---- lookups

	static Account account(User u, String id) {
		for (Account a : u.accounts)
			if (a.id.equals(id))
				return a;
		return null;
	}

	static Account defaultAccount(User u) {
		for (Account a : u.accounts)
			if (a.isDefault)
				return a;
		return u.accounts.isEmpty() ? null : u.accounts.get(0);
	}

	static Category category(User u, String id) {
		for (Category c : u.categories)
			if (c.id.equals(id))
				return c;
		return null;
	}

	static Object[] accountType(int id) {
		for (Object[] t : ACCOUNT_TYPES)
			if ((Integer) t[0] == id)
				return t;
		return null;
	}

	/** Upper-case code for an id in any case, or null when unknown. */
	static String currency(String id) {
		if (id == null)
			return null;
		String c = id.trim().toUpperCase(Locale.ROOT);
		for (String x : CURRENCIES)
			if (x.equals(c))
				return c;
		return null;
	}

	static int currencyIndex(String code) {
		for (int i = 0; i < CURRENCIES.length; i++)
			if (CURRENCIES[i].equals(code))
				return i;
		return 0;
	}

	static double convert(double v, String from, String to) {
		return v * RATES[currencyIndex(from)] / RATES[currencyIndex(to)];
	}

	static double r2(double v) {
		return Math.round(v * 100.0) / 100.0;
	}

	static String cycleTitle(String id) {
		for (int i = 0; i < CYCLES.length; i++)
			if (CYCLES[i].equals(id))
				return CYCLE_TITLES[i];
		return "Tek Seferlik";
	}

	static boolean isCycle(String id) {
		for (String c : CYCLES)
			if (c.equals(id))
				return true;
		return false;
	}

	static LocalDate step(LocalDate start, String cycle, int k) {
		switch (cycle) {
			case "daily": return start.plusDays(k);
			case "weekly": return start.plusWeeks(k);
			case "yearly": return start.plusYears(k);
			default: return start.plusMonths(k);
		}
	}

	// ---- dates and periods

	static LocalDate today() {
		return LocalDate.now();
	}

	static LocalDate parseDate(String s) {
		if (s == null || s.isEmpty())
			return null;
		try {
			return LocalDate.parse(s.trim(), DF);
		} catch (Exception e) {
			return null;
		}
	}

	static String fmt(LocalDate d) {
		return d == null ? "" : d.format(DF);
	}

	static String longDate(LocalDate d) {
		return d.getDayOfMonth() + " " + MONTHS[d.getMonthValue() - 1] + " " + d.getYear();
	}

	static String monthLabel(YearMonth ym) {
		return MONTHS[ym.getMonthValue() - 1] + " " + ym.getYear();
	}

	/** dayofm: 0 = day 1, i = day i+1, 29 = last day of the month. */
	static LocalDate startDay(int dayofm, YearMonth ym) {
		int len = ym.lengthOfMonth();
		return ym.atDay(dayofm >= 29 ? len : Math.min(dayofm + 1, len));
	}

	static Period finMonth(int dayofm, YearMonth ym) {
		return new Period(startDay(dayofm, ym), startDay(dayofm, ym.plusMonths(1)).minusDays(1));
	}

	static YearMonth finMonthOf(int dayofm, LocalDate d) {
		YearMonth ym = YearMonth.from(d);
		return startDay(dayofm, ym).isAfter(d) ? ym.minusMonths(1) : ym;
	}

	// ---- occurrences and paid state

	static boolean installment(Item it) {
		return it.itype == 1;
	}

	static boolean oneOff(Item it) {
		return !installment(it) && !isCycle(it.cycle);
	}

	static LocalDate end(Item it) {
		LocalDate e = isCycle(it.cycle) && !installment(it) ? it.ltdate : null;
		if (it.stop != null && (e == null || it.stop.isBefore(e)))
			e = it.stop;
		return e;
	}

	static LocalDate dateOf(Item it, int k) {
		if (installment(it))
			return it.stdate.plusMonths(k);
		if (oneOff(it))
			return it.stdate;
		return step(it.stdate, it.cycle, k);
	}

	/** Number of occurrences, or -1 for an open-ended series. */
	static int count(Item it) {
		if (installment(it))
			return Math.max(1, it.icount);
		return oneOff(it) ? 1 : -1;
	}

	static boolean exists(Item it, int k) {
		if (k < 0 || (count(it) >= 0 && k >= count(it)))
			return false;
		LocalDate e = end(it);
		return e == null || !dateOf(it, k).isAfter(e);
	}

	static double baseAmount(Item it, int k) {
		if (!installment(it) || it.atype == 2)
			return it.amount;
		int n = count(it);
		double each = r2(it.amount / n);
		return k == n - 1 ? r2(it.amount - each * (n - 1)) : each;
	}

	static boolean isPaid(Item it, int k, LocalDate date) {
		if (it.unpaid.contains(k))
			return false;
		if (it.paid.containsKey(k))
			return true;
		boolean due = !date.isAfter(today());
		return due && (it.autoapprove || (oneOff(it) && !it.fdebt));
	}

	static Occ occ(Item it, int k) {
		LocalDate d = dateOf(it, k);
		Double p = it.paid.get(k);
		return new Occ(it, k, d, p != null ? p : baseAmount(it, k), isPaid(it, k, d));
	}

	static List<Occ> occurrences(Item it, LocalDate from, LocalDate to) {
		List<Occ> out = new ArrayList<>();
		for (int k = 0; exists(it, k); k++) {
			LocalDate d = dateOf(it, k);
			if (d.isAfter(to))
				break;
			if (!d.isBefore(from))
				out.add(occ(it, k));
			if (oneOff(it))
				break;
		}
		return out;
	}

	/** Occurrences up to today plus any later ones already marked paid. */
	static List<Occ> dueOrPaid(Item it) {
		List<Occ> out = occurrences(it, it.stdate, today());
		for (int k : it.paid.keySet())
			if (exists(it, k) && dateOf(it, k).isAfter(today()))
				out.add(occ(it, k));
		return out;
	}

	/** The payment plan: every occurrence of a finite series, else those up to today (at least one). */
	static List<Occ> plan(Item it) {
		if (count(it) >= 0)
			return occurrences(it, it.stdate, LocalDate.MAX);
		if (end(it) != null)
			return occurrences(it, it.stdate, end(it));
		return occurrences(it, it.stdate, today().isBefore(it.stdate) ? it.stdate : today());
	}

	static List<Occ> inPeriod(User u, Period p) {
		List<Occ> out = new ArrayList<>();
		for (Item it : u.items.values())
			out.addAll(occurrences(it, p.from, p.to));
		out.sort((a, b) -> a.date.compareTo(b.date));
		return out;
	}

	static List<LocalDate> transferDates(Transfer t, LocalDate from, LocalDate to) {
		List<LocalDate> out = new ArrayList<>();
		for (int k = 0; ; k++) {
			LocalDate d = t.cycle == null ? t.date : step(t.date, t.cycle, k);
			if (d.isAfter(to))
				break;
			if (!d.isBefore(from))
				out.add(d);
			if (t.cycle == null)
				break;
		}
		return out;
	}

	// ---- balances

	static double opening(Account a) {
		switch (a.type) {
			case 2: return 0;
			case 110: return -a.cashcredit;
			default: return a.cashcredit;
		}
	}

	/** Current balance in the account's currency. */
	static double balance(User u, Account a) {
		double b = opening(a);
		for (Item it : u.items.values()) {
			if (!a.id.equals(it.acn))
				continue;
			for (Occ o : dueOrPaid(it))
				if (o.paid)
					b += (it.type.equals("income") ? 1 : -1) * convert(o.amount, it.currency, a.currency);
		}
		for (Transfer t : u.transfers.values()) {
			int n = transferDates(t, t.date, today()).size();
			if (a.id.equals(t.src))
				b -= n * t.srcAmount;
			if (a.id.equals(t.dst))
				b += n * t.dstAmount;
		}
		return r2(b);
	}

	static double netWorth(User u) {
		double v = 0;
		for (Account a : u.accounts)
			if (!a.exclude)
				v += convert(balance(u, a), a.currency, "TRY");
		return r2(v);
	}

	static double negativeBalances(User u) {
		double v = 0;
		for (Account a : u.accounts) {
			double b = balance(u, a);
			if (b < 0)
				v -= convert(b, a.currency, "TRY");
		}
		return r2(v);
	}
}
