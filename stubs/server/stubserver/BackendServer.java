// Stand-in for the app's JSON backend: HTTP server, request parsing and routing (paths under /json/api).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BackendServer {

	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		ApiError(String message) {
			super(message);
		}
	}

	/** One request: verb, path below /json/api, query and form fields (first value wins). */
	static final class Req {
		final String method, path;
		final Map<String, String> params = new HashMap<>();
		private final Store store;

		Req(Store store, String method, String path) {
			this.store = store;
			this.method = method;
			this.path = path;
		}

		String get(String key) {
			return params.get(key);
		}

		String get(String key, String def) {
			String v = params.get(key);
			return v == null ? def : v;
		}

		/** A filter id, or null for "", "0" and "null". */
		String filter(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() || v.equals("0") || v.equals("null") ? null : v;
		}

		double num(String key) {
			try {
				return Double.parseDouble(get(key, "0").trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int integer(String key, int def) {
			try {
				return (int) Double.parseDouble(get(key, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean flag(String key) {
			String v = get(key, "");
			return v.equals("true") || v.equals("1") || v.equals("on");
		}

		Store.User user() {
			Store.User u = store.users.get(get("uid", ""));
			if (u == null || !u.uniqcode.equals(get("uniqcode")))
				throw new ApiError("Oturum geçersiz, lütfen tekrar giriş yapınız");
			return u;
		}
	}

	private final Store store = new Store();
	private final Gson gson = new Gson();

	public static HttpServer start(int port) throws IOException {
		BackendServer backend = new BackendServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", backend::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("Backend stand-in listening on localhost:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		JsonObject out;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/json/api"))
				path = path.substring("/json/api".length());
			if (path.length() > 1 && path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			Req r = new Req(store, ex.getRequestMethod().toUpperCase(), path);
			parse(ex.getRequestURI().getRawQuery(), r.params);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
			synchronized (store) {
				out = route(r);
			}
		} catch (ApiError e) {
			out = new JsonObject();
			out.addProperty("error", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = new JsonObject();
			out.addProperty("error", "Sunucu hatası: " + e);
		}
		byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!k.isEmpty())
				into.putIfAbsent(k, v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private JsonObject route(Req r) {
		String m = r.method, p = r.path;
		String[] seg = p.split("/");
		String head = seg.length > 1 ? seg[1] : "";
		String tail = seg.length > 2 ? seg[2] : null;
		switch (head) {
			case "user":
				if (tail == null)
					return m.equals("POST") ? UserApi.register(store, r)
							: m.equals("PUT") ? UserApi.update(store, r) : UserApi.get(r);
				if (tail.equals("login")) return UserApi.login(store, r);
				if (tail.equals("reset")) return UserApi.reset(store, r);
				if (tail.equals("remember")) return UserApi.remember(store, r);
				break;
			case "index":
				if ("votemessage".equals(tail)) return UserApi.voteMessage(r);
				if ("checkVersion".equals(tail)) return UserApi.checkVersion(r);
				break;
			case "cycles":
				return UserApi.cycles();
			case "account":
				if (tail == null)
					return m.equals("GET") ? AccountApi.list(r) : m.equals("DELETE") ? AccountApi.delete(r)
							: AccountApi.save(store, r);
				if (tail.equals("types")) return AccountApi.types(r);
				if (tail.equals("detail")) return AccountApi.detail(r);
				if (tail.equals("fill")) return AccountApi.fill(store, r);
				break;
			case "transfer":
				return m.equals("DELETE") ? AccountApi.deleteTransfer(r) : AccountApi.transfer(store, r);
			case "asset":
				if (tail == null) return ReportApi.home(store, r);
				if (m.equals("GET")) return EntryApi.list(r, tail);
				if (m.equals("DELETE")) return EntryApi.delete(r);
				return EntryApi.save(store, r, tail);
			case "category":
				return m.equals("GET") ? EntryApi.categories(r) : m.equals("DELETE") ? EntryApi.deleteCategory(r)
						: EntryApi.saveCategory(store, r);
			case "template":
				if ("payment".equals(tail)) return EntryApi.templatePayment(store, r);
				return m.equals("GET") ? EntryApi.templates(r) : m.equals("DELETE") ? EntryApi.deleteTemplate(r)
						: EntryApi.saveTemplate(store, r);
			case "payment":
				return EntryApi.payment(r);
			case "pay":
				return EntryApi.pay(r);
			case "onoff":
				return EntryApi.onoff(r);
			case "repeat":
				return EntryApi.repeat(store, r);
			case "note":
				return m.equals("DELETE") ? EntryApi.deleteNote(r) : EntryApi.addNote(store, r);
			case "notif":
				return ReportApi.notifs(store, r);
			case "summary":
				return ReportApi.summary(r, tail == null ? "outgo" : tail);
			case "export":
				return ReportApi.export(store, r, tail == null ? "outgo" : tail);
			default:
				break;
		}
		throw new ApiError("Bilinmeyen istek: " + m + " " + p);
	}

	static JsonObject response(JsonElement payload) {
		JsonObject o = new JsonObject();
		o.add("response", payload);
		return o;
	}

	static JsonObject info(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("info", message);
		return o;
	}

	static JsonObject created(String message, String id) {
		JsonObject o = info(message);
		JsonObject resp = new JsonObject();
		resp.addProperty("id", id);
		o.add("response", resp);
		return o;
	}
}
