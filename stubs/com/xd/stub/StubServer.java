/*
 * Stand-in for the vendor's account and payment API, which cannot be had here. A small HTTP(S)
 * server on 127.0.0.1:80 and :443 (the JVM hosts file in stubs/hosts points every host the SDK
 * names here; stubs/server.p12 holds the certificate that stubs/truststore.p12 trusts). It keeps
 * apps (stubs/apps.json), users, guests, tokens, SMS codes, captcha and second-factor states,
 * real-name records and orders in memory, and computes every answer from the request and that
 * state. It "sends" SMS codes by logging them; tests read them through smsCodeFor.
 */
package com.xd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

	/** Failed passwords after which a username must also pass the captcha. */
	static final int CAPTCHA_AFTER_FAILURES = 3;
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

	private static StubServer instance;

	static class User {
		String id, name, password, mobile, guestId, realName, realId, thirdId;
		boolean guest, twoFactor;
		int failures;
	}

	private final JSONObject apps;
	private final Map<String, User> users = new HashMap<>();      // by id
	private final Map<String, User> tokens = new HashMap<>();     // access token -> user
	private final Map<String, String> smsCodes = new HashMap<>(); // mobile or "uid:"+id -> code
	private final Map<String, JSONObject> orders = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final byte[] secret = new byte[32];
	private String captcha;
	private int sequence;
	private int smsSent;

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
				instance.listen();
			} catch (Exception e) {
				throw new IllegalStateException("stub server failed to start", e);
			}
		}
		return instance;
	}

	/** The last SMS code "sent" to a mobile number, or for a user id as "uid:"+id. */
	public static synchronized String smsCodeFor(String target) {
		return instance.smsCodes.get(target);
	}

	/** How many SMS codes were "sent" so far. */
	public static synchronized int smsSent() {
		return instance.smsSent;
	}

	/** An order as the server keeps it. */
	public static synchronized JSONObject order(String id) {
		return instance.orders.get(id);
	}

	/** The text of the captcha image last served. */
	public static synchronized String currentCaptcha() {
		return instance.captcha;
	}

	private StubServer() throws IOException, JSONException {
		apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "apps.json")), StandardCharsets.UTF_8));
		random.nextBytes(secret);
		JSONArray seeded = apps.getJSONArray("users");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			User u = newUser(s.getString("username"), false);
			u.password = s.getString("password");
			u.mobile = s.optString("mobile", null);
			u.twoFactor = s.optBoolean("two_factor");
			u.realName = s.optString("realname", null);
			u.realId = s.optString("realid", null);
		}
	}

	private void listen() throws Exception {
		// Idle connections stay open: a POST on a pooled connection the server has closed fails.
		System.setProperty("sun.net.httpserver.idleInterval", "3600");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(Paths.get("stubs", "server.p12").toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		// The JDK's TLS (robolectric.properties turns Conscrypt off for both ends).
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[]{http, https}) {
			s.createContext("/", this);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Map<String, String> p = params(ex);
			Object answer;
			synchronized (this) {
				answer = route(ex.getRequestURI().getPath(), p);
			}
			if (answer instanceof byte[]) {
				type = "image/png";
				body = (byte[]) answer;
			} else if (answer instanceof String) {
				type = "text/plain; charset=utf-8";
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
			} else {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refusal r) {
			status = r.status;
			body = r.json().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = new Refusal(500, "server_error", String.valueOf(e)).json().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Object route(String path, Map<String, String> p) throws Exception {
		switch (path) {
			case "/v2/sdk/appid_info":
				return app(p.get("client_id"));
			case "/v1/sdk/game_name":
				return new JSONObject().put("name", app(p.get("client_id")).optString("game_name"));
			case "/v1/login":
				return login(p);
			case "/v1/register":
				return register(p);
			case "/v1/sms/send":
				return sendSms(p);
			case "/v1/guest":
				app(p.get("client_id"));
				User g = newUser(null, true);
				g.name = "游客" + g.id;
				return userJson(g);
			case "/v1/guest/login":
				app(p.get("client_id"));
				for (User u : users.values()) {
					if (u.guest && u.guestId.equals(p.get("guest_id"))) return userJson(u);
				}
				throw new Refusal(400, "invalid_guest", "游客账号不存在");
			case "/v1/user":
				return userJson(byToken(p));
			case "/v1/oauth/weixin":
				return thirdParty(p, "wx", p.get("code"));
			case "/v1/oauth/qq":
				required(p, "access_token");
				return thirdParty(p, "qq", p.get("openid"));
			case "/v1/oauth/taptap":
				return thirdParty(p, "taptap", p.get("token"));
			case "/v1/logout":
				tokens.remove(p.get("access_token"));
				return new JSONObject().put("result", "ok");
			case "/v1/user/auto_login_url":
				byToken(p);
				return new JSONObject().put("url", "https://www.sdkvendor.example/auto_login?token="
						+ sign(p.get("access_token")) + "&redirect=");
			case "/v1/user/user_fcm_set":
				return setRealName(p);
			case "/security/captcha/refresh/":
				captcha = String.valueOf(1000 + random.nextInt(9000));
				System.out.println("[stub server] captcha " + captcha);
				return PNG;
			case "/ucenter/avatar.php":
				required(p, "uid");
				return PNG;
			case "/check.php":
				return "received " + p.get("pkg") + " " + p.get("xd_appid");
			case "/v1/order":
				return createOrder(p);
			case "/v1/order/sign":
				JSONObject order = ownOrder(byToken(p), p.get("id"));
				String content = "partner=\"" + order.getString("appid") + "\"&out_trade_no=\"" + order.getString("id")
						+ "\"&total_fee=\"" + order.getInt("amount") / 100.0 + "\"";
				return new JSONObject().put("res", content + "&sign=\"" + sign(content) + "\"");
			case "/v1/order/check_sign":
				// The SDK URL-encodes the signed string itself before the form encodes it again.
				String s = URLDecoder.decode(required(p, "sign"), "UTF-8");
				int at = s.lastIndexOf("&sign=\"");
				return new JSONObject().put("res", at > 0 && s.endsWith("\"")
						&& s.substring(at + 7, s.length() - 1).equals(sign(s.substring(0, at))));
			case "/v1/sdk/pingpp_charge":
				return charge(p);
			default:
				throw new Refusal(404, "not_found", path);
		}
	}

	private JSONObject app(String clientId) throws Exception {
		JSONObject all = apps.getJSONObject("apps");
		if (clientId == null || !all.has(clientId)) throw new Refusal(400, "invalid_client", "应用不存在");
		JSONObject app = new JSONObject(all.getJSONObject(clientId).toString());
		app.remove("game_name");
		return app;
	}

	private Object login(Map<String, String> p) throws Exception {
		app(p.get("client_id"));
		User u = byName(p.get("username"));
		if (u == null) return error("用户名或密码错误");
		if (u.failures >= CAPTCHA_AFTER_FAILURES) {
			String given = p.get("captcha");
			if (given == null || !given.equals(captcha)) {
				return error("请输入正确的验证码").put("needCaptcha", true);
			}
			captcha = null;
		}
		if (!u.password.equals(p.get("password"))) {
			u.failures++;
			return error("用户名或密码错误");
		}
		u.failures = 0;
		if (u.twoFactor) {
			String code = p.get("code");
			if (code == null) {
				return error("请输入短信验证码").put("needTwoAuth", true).put("uid", u.id)
						.put("mobile", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7));
			}
			if (!code.equals(smsCodes.remove("uid:" + u.id))) return error("验证码错误");
		}
		// A guest that signs in with an account while binding hands its place to that account.
		User guest = tokens.get(p.get("guest_token"));
		if (guest != null && guest.guest) {
			users.remove(guest.id);
			tokens.values().removeIf(t -> t == guest);
		}
		return userJson(u);
	}

	private Object register(Map<String, String> p) throws Exception {
		app(p.get("client_id"));
		String name = required(p, "username");
		String password = required(p, "password");
		if (byName(name) != null) throw new Refusal(400, "user_exists", "用户名已存在");
		if (password.length() < 6) throw new Refusal(400, "invalid_password", "密码至少6位");
		String mobile = p.get("mobile");
		if (mobile != null) {
			if (!required(p, "code").equals(smsCodes.get(mobile))) throw new Refusal(400, "invalid_code", "短信验证码错误");
			smsCodes.remove(mobile);
		} else if (!password.equals(p.get("confirm"))) {
			throw new Refusal(400, "invalid_confirm", "确认密码不相同");
		}
		User u = newUser(name, false);
		u.password = password;
		u.mobile = mobile;
		return userJson(u);
	}

	private Object sendSms(Map<String, String> p) throws Exception {
		String target;
		if (p.containsKey("uid")) {
			User u = users.get(p.get("uid"));
			if (u == null || u.mobile == null) throw new Refusal(400, "invalid_user", "用户不存在");
			target = "uid:" + u.id;
		} else {
			target = required(p, "mobile");
			if (!target.matches("\\d{5,15}")) throw new Refusal(400, "invalid_mobile", "手机号码格式错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(target, code);
		smsSent++;
		System.out.println("[stub server] SMS code " + code + " to " + target);
		return new JSONObject().put("result", "ok");
	}

	private Object thirdParty(Map<String, String> p, String kind, String identity) throws Exception {
		app(p.get("client_id"));
		if (identity == null || identity.isEmpty()) throw new Refusal(400, "invalid_grant", "授权失败");
		for (User u : users.values()) {
			if ((kind + ":" + identity).equals(u.thirdId)) return userJson(u);
		}
		User u = newUser(kind + "_" + (sequence + 1), false);
		u.thirdId = kind + ":" + identity;
		return userJson(u);
	}

	private Object setRealName(Map<String, String> p) throws Exception {
		User u = byToken(p);
		String name = required(p, "realname");
		String id = required(p, "realid");
		if (!id.matches("\\d{15}|\\d{17}[\\dXx]")) throw new Refusal(400, "invalid_realid", "身份证号码格式错误");
		u.realName = name;
		u.realId = id;
		return new JSONObject().put("result", "ok");
	}

	private Object createOrder(Map<String, String> p) throws Exception {
		User u = byToken(p);
		int amount;
		try {
			amount = Integer.parseInt(required(p, "amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) throw new Refusal(400, "invalid_amount", "金额错误");
		JSONObject order = new JSONObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("access_token")) order.put(e.getKey(), e.getValue());
		}
		app(required(p, "appid"));
		order.put("id", "order" + (++sequence)).put("amount", amount).put("user_id", u.id);
		orders.put(order.getString("id"), order);
		return order;
	}

	private Object charge(Map<String, String> p) throws Exception {
		JSONObject order = ownOrder(byToken(p), p.get("order_id"));
		return new JSONObject().put("id", "ch_" + (++sequence)).put("object", "charge")
				.put("order_no", order.getString("id")).put("amount", order.getInt("amount"))
				.put("channel", "wx").put("client_id", p.get("client_id")).put("subject", p.get("subject"));
	}

	private JSONObject ownOrder(User u, String id) throws Exception {
		JSONObject order = id == null ? null : orders.get(id);
		if (order == null || !order.getString("user_id").equals(u.id)) throw new Refusal(400, "invalid_order", "订单不存在");
		return order;
	}

	private User newUser(String name, boolean guest) {
		User u = new User();
		u.id = String.valueOf(10000 + ++sequence);
		u.name = name;
		u.guest = guest;
		if (guest) u.guestId = "g" + Long.toHexString(random.nextLong());
		users.put(u.id, u);
		return u;
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (!u.guest && u.name != null && u.name.equals(name)) return u;
		}
		return null;
	}

	private User byToken(Map<String, String> p) throws Refusal {
		User u = tokens.get(p.get("access_token"));
		if (u == null) throw new Refusal(401, "invalid_token", "登录已失效，请重新登录");
		return u;
	}

	/** A user as the SDK reads it, with its access token (a new one when it holds none). */
	private JSONObject userJson(User u) throws JSONException {
		String token = null;
		for (Map.Entry<String, User> e : tokens.entrySet()) {
			if (e.getValue() == u) token = e.getKey();
		}
		if (token == null) {
			token = "tk" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.put(token, u);
		}
		JSONObject j = new JSONObject().put("id", u.id).put("name", u.name).put("site", u.guest ? "0" : "1")
				.put("is_guest", u.guest).put("binded", !u.guest).put("xd_id", u.guest ? "" : u.id)
				.put("authoriz_state", u.realId != null ? "1" : "0").put("access_token", token);
		if (u.guest) j.put("guest_id", u.guestId);
		return j;
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", message);
	}

	private static String required(Map<String, String> p, String key) throws Refusal {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Refusal(400, "invalid_request", "缺少参数 " + key);
		return v;
	}

	private String sign(String content) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret, "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** Query string, then a form or JSON body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException, JSONException {
		Map<String, String> p = new HashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		}
		String body = buf.toString("UTF-8");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/json")) {
			JSONObject j = new JSONObject(body);
			for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
				String k = it.next();
				p.put(k, j.getString(k));
			}
		} else {
			decodeForm(body, p);
		}
		return p;
	}

	private static void decodeForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static class Refusal extends Exception {
		final int status;
		final String error;

		Refusal(int status, String error, String description) {
			super(description);
			this.status = status;
			this.error = error;
		}

		String json() {
			try {
				return new JSONObject().put("error", error).put("error_description", getMessage()).toString();
			} catch (JSONException e) {
				return "{}";
			}
		}
	}
}
