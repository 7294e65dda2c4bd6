// Stand-in for the app's JSON backend: users, sessions, reset, password reminder, cycles and the index calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.BackendServer.ApiError;
import stubserver.BackendServer.Req;

import java.time.LocalDateTime;

final class UserApi {

	private UserApi() {
	}

	static JsonObject register(Store s, Req r) {
		String email = r.get("email", "").trim(), password = r.get("password", "");
		if (email.length() < 5 || !email.contains("@"))
			throw new ApiError("Geçerli bir e-posta adresi giriniz");
		if (password.length() < 4)
			throw new ApiError("Şifreniz en az 4 karakter olmalıdır");
		if (s.userByEmail(email) != null)
			throw new ApiError("Bu e-posta adresi ile kayıtlı bir kullanıcı var");
		return BackendServer.response(Json.user(s.register(email, password, r.get("token"))));
	}

	static JsonObject login(Store s, Req r) {
		Store.User u = s.userByEmail(r.get("usernameoremail", ""));
		if (u == null || !s.checkPassword(u, r.get("password", "")))
			throw new ApiError("E-posta veya şifre hatalı");
		if (r.get("token") != null)
			u.token = r.get("token");
		return BackendServer.response(Json.user(u));
	}

	static JsonObject get(Req r) {
		Store.User u = r.user();
		if (r.get("id") != null && !r.get("id").equals(u.id))
			throw new ApiError("Kullanıcı bulunamadı");
		return BackendServer.response(Json.user(u));
	}

	/** Three modes: passkey, account settings (email), notification settings. */
	static JsonObject update(Store s, Req r) {
		Store.User u = r.user();
		if (r.get("passkey") != null) {
			String key = r.get("passkey");
			u.passkey = key.matches("[0-9a-f]{32}") ? key : Store.digest("MD5", key);
			u.passcode = r.flag("passcode");
		} else if (r.get("email") != null) {
			String email = r.get("email").trim();
			if (email.length() < 5 || !email.contains("@"))
				throw new ApiError("Geçerli bir e-posta adresi giriniz");
			Store.User other = s.userByEmail(email);
			if (other != null && other != u)
				throw new ApiError("Bu e-posta adresi başka bir kullanıcıya ait");
			int dayofm = r.integer("dayofm", u.dayofm);
			if (dayofm < 0 || dayofm > 29)
				throw new ApiError("Geçersiz ay başlangıç günü");
			String password = r.get("password", "");
			if (!password.isEmpty()) {
				if (password.length() < 4)
					throw new ApiError("Şifreniz en az 4 karakter olmalıdır");
				s.setPassword(u, password);
			}
			u.email = email;
			u.dayofm = dayofm;
			u.passcode = r.flag("passcode");
		} else {
			if (r.get("notifAlarm") != null) u.notifAlarm = r.flag("notifAlarm");
			if (r.get("notifDebt") != null) u.notifDebt = r.flag("notifDebt");
			if (r.get("notifOutgo") != null) u.notifOutgo = r.flag("notifOutgo");
			u.timeAlarm = Math.max(0, Math.min(5, r.integer("timeAlarm", u.timeAlarm)));
			u.notifAmountCycle = Math.max(0, Math.min(2, r.integer("notifAmountCycle", u.notifAmountCycle)));
			u.notifOutgoDay = Math.max(0, Math.min(6, r.integer("notifOutgoDay", u.notifOutgoDay)));
			if (r.get("notifAmount") != null) u.notifAmount = Math.max(0, r.num("notifAmount"));
		}
		JsonObject o = BackendServer.info("Ayarlarınız kaydedildi");
		o.add("response", Json.user(u));
		return o;
	}

	static JsonObject reset(Store s, Req r) {
		s.reset(r.user());
		return BackendServer.info("Verileriniz sıfırlandı");
	}

	static JsonObject remember(Store s, Req r) {
		Store.User u = s.userByEmail(r.get("usernameoremail", ""));
		if (u == null)
			throw new ApiError("Bu e-posta ile kayıtlı kullanıcı yok");
		String password = s.randomHex(4);
		s.setPassword(u, password);
		String file = ReportApi.outbox("mail-" + u.id, "txt", "To: " + u.email + "\nSubject: Şifre hatırlatma\nDate: "
				+ LocalDateTime.now() + "\n\nYeni şifreniz: " + password + "\n");
		return BackendServer.info("Yeni şifreniz e-posta adresinize gönderildi (" + file + ")");
	}

	static JsonObject cycles() {
		JsonArray arr = new JsonArray();
		for (int i = 0; i < Store.CYCLES.length; i++)
			arr.add(Json.ref(Store.CYCLES[i], Store.CYCLE_TITLES[i]));
		return BackendServer.response(arr);
	}

	/** Asks for a rating on every fifth visit, only from users on the latest version. */
	static JsonObject voteMessage(Req r) {
		JsonObject o = new JsonObject();
		int visit = r.integer("visit", 0), ver = r.integer("ver", 0);
		if (visit > 0 && visit % 5 == 0 && ver >= Store.LATEST_VERSION) {
			o.addProperty("title", "Uygulamayı Değerlendirin");
			o.addProperty("message", "Uygulamayı " + visit + " kez kullandınız. Beğendiyseniz bizi değerlendirir misiniz?");
			o.addProperty("yes", "Değerlendir");
			o.addProperty("maybe", "Daha Sonra");
			o.addProperty("no", "Hayır");
		}
		return BackendServer.response(o);
	}

	static JsonObject checkVersion(Req r) {
		JsonObject o = new JsonObject();
		o.addProperty("response", r.integer("ver", 0) < Store.LATEST_VERSION ? "true" : "false");
		return o;
	}
}
