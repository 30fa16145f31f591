package cn.uc.gamesdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the SDK server. The real server is UC's sign-in and billing server for games; it is not
 * rebuilt here. This plain-Java stand-in (com.sun.net.httpserver on 127.0.0.1, port 0) lets the SDK run in
 * tests and in the example: the SDK is pointed at {@link #url()} by the debugHost init parameter, and the
 * system config it serves lists itself in its host list.
 *
 * It speaks the client's protocol (see HttpWorker2 and SdkResponse): a POST of
 * {"id","service","data","game","client","sid"} answered by {"id","state":{"code","msg"},"data"}, code 1 for
 * success. Every answer is worked out from the request against state kept in memory: accounts registered,
 * logins checked against them, a guest account a device, sessions it issued, SMS codes and tickets it issued,
 * the tips tests add (see {@link #addTip}), the client settings and the newer game package tests announce (see
 * {@link #putConfig}, {@link #setGameUpdate}), the AES keys that decrypt the passwords KeyManager encrypts (the
 * factory key of src/main/assets/ucgamesdk/config/uc_key.txt and the keys it issues by system.getSecurityKey),
 * and an RSA key pair whose private key pay.charge.config.getRSACert hands out. Billing is never paid: carrier
 * billing is not authorised and pay requests answer unpaid.
 *
 * Captchas: an account that gave a wrong password, and a device that registered
 * {@link #REGISTERS_WITHOUT_CAPTCHA} accounts, must pass one (13 without it, 12 when wrong; answers carry
 * isCheckCaptcha 1 until it passes). A GET of the auth address with ?key=... (an account, or the device's
 * si_imei) draws a new code for the key as a PNG; {@link #captcha(String)} reads it back. A game's state, as its
 * operator sets it ({@link #setGameState}: open, not open, or a closed test with the invitation codes
 * {@link #issueAlphaCode} hands out), decides openTest and isAlpha in login answers; ucid.user.verifyAlpha takes
 * an issued code once and makes the session's account a tester. system.notice.get answers the notice
 * {@link #publishNotice} published, {} before one is.
 * Tests see what reached it through {@link #lastRequest(String)}; after {@link #stop()} nothing answers.
 */
public class SdkServerStub {
	public static final int OK = 1;
	public static final int BAD_REQUEST = 10;
	public static final int NOT_LOGGED_IN = 11;
	public static final int WRONG_CAPTCHA = 12;
	public static final int NEED_CAPTCHA = 13;
	public static final int WRONG_PASSWORD = 101;
	public static final int NO_ACCOUNT = 102;
	public static final int ACCOUNT_EXISTS = 103;
	public static final int DECRYPT_FAILED = 133;
	public static final int DEVICE_CHECK_FAILED = 134;
	public static final int WRONG_SMS_CODE = 137;
	public static final int TICKET_INVALID = 140;
	public static final int UNPAID = 301;
	public static final int GAME_OPEN = 0;
	public static final int GAME_NOT_OPEN = 1;
	public static final int GAME_CLOSED_TEST = 2;
	/** Accounts a device registers before its next registration needs a captcha. */
	public static final int REGISTERS_WITHOUT_CAPTCHA = 2;

	private static final String KEY_ASSET = "src/main/assets/ucgamesdk/config/uc_key.txt";
	private static final int SESSION_TIMEOUT = 3600;
	private static final String[] SCOPES = { "system", "ucid", "auth", "pay", "paycenter" };

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair rsaKeys;
	private final Map<Integer, byte[]> aesKeys = new HashMap<Integer, byte[]>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Account> tickets = new HashMap<String, Account>();
	private final Map<String, Account> qqAccounts = new HashMap<String, Account>();
	private final Map<String, Account> guests = new HashMap<String, Account>();
	private final JSONArray tips = new JSONArray();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, Integer> registrations = new HashMap<String, Integer>();
	private final Map<Integer, Integer> gameStates = new HashMap<Integer, Integer>();
	private final Map<String, Integer> alphaCodes = new HashMap<String, Integer>();
	private final Set<String> testers = new HashSet<String>();
	private JSONObject notice = new JSONObject();
	private final Map<String, JSONObject> lastRequests = new HashMap<String, JSONObject>();
	private int nextUcid = 100001;
	private int nextOrder = 1;
	private int updateFreq = -1;
	private int sessionTimeout = SESSION_TIMEOUT;
	private final JSONObject clientConfig = new JSONObject();
	private JSONObject gameUpdate = new JSONObject();

	private static class Account {
		int ucid;
		String name = "";
		String password = "";
		String mobile = "";
		String nickName = "";
		String si = "";
		boolean captchaChecked;
	}

	private static class Session {
		Account account;
		long expires;
	}

	/** A failure answer: a protocol code and its message. */
	private static class Failure extends Exception {
		final int code;
		final JSONObject data;

		Failure(int code, String msg) {
			this(code, msg, null);
		}

		/** With the data that the answer carries beside the code (isCheckCaptcha). */
		Failure(int code, String msg, JSONObject data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	private SdkServerStub() throws Exception {
		String[] factoryKey = new String(Files.readAllBytes(Paths.get(KEY_ASSET)), StandardCharsets.UTF_8).trim()
				.split("\\|");
		aesKeys.put(Integer.parseInt(factoryKey[0]), Base64.getDecoder().decode(factoryKey[1]));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		rsaKeys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(executor);
	}

	public static SdkServerStub start() throws Exception {
		SdkServerStub stub = new SdkServerStub();
		stub.server.start();
		return stub;
	}

	/** Stops answering: the port refuses connections from now on. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Base URL, for the debugHost init parameter. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The last request that reached the server for a service, or null. */
	public synchronized JSONObject lastRequest(String service) {
		return lastRequests.get(service);
	}

	/** The SMS code last sent to a mobile number (what the user reads on the phone), or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The captcha code last drawn for a key (what the user reads on the image), or null. */
	public synchronized String captcha(String key) {
		return captchas.get(key);
	}

	/** A game's state as its operator sets it: GAME_OPEN (the default), GAME_NOT_OPEN or GAME_CLOSED_TEST. */
	public synchronized void setGameState(int gameId, int state) {
		gameStates.put(gameId, state);
	}

	/** Issues an invitation code for a game in closed test (what its operator hands a tester). */
	public synchronized String issueAlphaCode(int gameId) {
		String code = "a" + token();
		alphaCodes.put(code, gameId);
		return code;
	}

	/** The notice that system.notice.get answers from now on. */
	public synchronized void publishNotice(String title, String content, boolean showDialog) throws JSONException {
		notice = new JSONObject().put("title", title).put("content", content).put("showDialog", showDialog);
	}

	/** A tip that system.tips.get hands to logged-in users: {id, code, type, content, contentUrl}. */
	public synchronized void addTip(JSONObject tip) {
		tips.put(tip);
	}

	/** Update frequency announced in system.config answers; -1 (the default) announces none. */
	public synchronized void setUpdateFreq(int freq) {
		updateFreq = freq;
	}

	/** Lifetime in seconds of the sessions issued from now on (3600 by default), as login answers announce it. */
	public synchronized void setSessionTimeout(int seconds) {
		sessionTimeout = seconds;
	}

	/** A client setting that system.config answers carry from now on (sendUserAliveInterval, log, ...). */
	public synchronized void putConfig(String key, Object value) throws JSONException {
		clientConfig.put(key, value);
	}

	/** A newer package of the game that system.game.check announces: update 1 optional, 2 forced; url of the apk. */
	public synchronized void setGameUpdate(int update, String url) throws JSONException {
		gameUpdate = new JSONObject().put("update", update).put("url", url);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		String type = "application/json; charset=utf-8";
		String query = exchange.getRequestURI().getQuery();
		if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("cmcc/login")) {
			// carrier billing login page: refuses, so carrier billing stays unpaid
			body = "{\"resultCode\":\"1\"}".getBytes(StandardCharsets.UTF_8);
		} else if ("GET".equals(exchange.getRequestMethod()) && query != null && query.startsWith("key=")) {
			// the captcha image for a key (an account, or a device's si_imei), with a new code
			body = captchaImage(newCaptcha(query.substring(4)));
			type = "image/png";
		} else {
			try {
				JSONObject request = new JSONObject(readAll(exchange.getRequestBody()));
				body = answer(request).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				status = 400;
				body = ("not a protocol request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(JSONObject request) throws JSONException {
		String service = request.optString("service");
		lastRequests.put(service, request);
		JSONObject data = request.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		JSONObject response = new JSONObject();
		response.put("id", request.opt("id"));
		JSONObject state = new JSONObject();
		try {
			response.put("data", handle(service, request, data));
			state.put("code", OK);
			state.put("msg", "");
			if ("system.config".equals(service) && updateFreq >= 0) {
				response.put("updateFreq", updateFreq);
			}
		} catch (Failure f) {
			state.put("code", f.code);
			state.put("msg", f.getMessage());
			if (f.data != null) {
				response.put("data", f.data);
			}
		}
		response.put("state", state);
		return response;
	}

	private JSONObject handle(String service, JSONObject req, JSONObject data) throws Failure, JSONException {
		JSONObject out = new JSONObject();
		if ("system.config".equals(service)) {
			String si = req.optJSONObject("client") == null ? "" : req.optJSONObject("client").optString("si");
			out.put("si", si.length() > 0 ? si : "si" + token());
			JSONArray hosts = new JSONArray();
			for (String scope : SCOPES) {
				hosts.put(new JSONObject().put("scope", scope).put("url", url()));
			}
			hosts.put(new JSONObject().put("scope", "forum").put("url", url()));
			hosts.put(new JSONObject().put("scope", "forumTopicNew").put("url", url() + "forum/topicNew"));
			out.put("host", hosts);
			// its own pages (the U-point page) are opened by the SDK's web view only from a trusted domain
			out.put("trustDomain", new JSONArray().put("127.0.0.1"));
			for (Iterator<String> it = clientConfig.keys(); it.hasNext();) {
				String key = it.next();
				out.put(key, clientConfig.get(key));
			}
			return out;
		} else if ("system.getSecurityKey".equals(service)) {
			byte[] key = new byte[16];
			random.nextBytes(key);
			int version = Collections.max(aesKeys.keySet()) + 1;
			aesKeys.put(version, key);
			return out.put("securityKey", version + "|" + Base64.getEncoder().encodeToString(key));
		} else if ("system.game.check".equals(service)) {
			// no newer package of the game is known unless a test announced one
			return out.put("pkgName", data.optString("pkgName")).put("update", gameUpdate.optInt("update"))
					.put("url", gameUpdate.optString("url"));
		} else if ("system.log.upload".equals(service)) {
			require(data.optString("content").length() > 0, "日志内容为空");
			return out;
		} else if ("ucid.user.register".equals(service)) {
			String device = deviceKey(req);
			Integer registered = registrations.get(device);
			boolean captchaChecked = registered != null && registered >= REGISTERS_WITHOUT_CAPTCHA;
			if (captchaChecked) {
				checkCaptcha(device, data);
			}
			String name = data.optString("name");
			require(password(data, "password", req).length() > 0, "密码为空");
			if (name.length() > 0 && findAccount(name) != null) {
				throw new Failure(ACCOUNT_EXISTS, "账号已存在");
			}
			Account account = newAccount(req);
			account.name = name;
			account.password = password(data, "password", req);
			account.mobile = data.optString("mobile");
			account.nickName = data.optString("nickName");
			// a right captcha starts the device's count again
			registrations.put(device, captchaChecked ? 0 : (registered == null ? 0 : registered) + 1);
			return login(account, req).put("isCheckCaptcha",
					registrations.get(device) >= REGISTERS_WITHOUT_CAPTCHA ? 1 : 0);
		} else if ("ucid.user.login".equals(service)) {
			String name = data.optString("name");
			Account account = findAccount(name);
			if (account == null) {
				throw new Failure(NO_ACCOUNT, "账号不存在");
			}
			if (account.captchaChecked) {
				checkCaptcha(name, data);
			}
			if (!account.password.equals(password(data, "password", req))) {
				account.captchaChecked = true;
				throw new Failure(WRONG_PASSWORD, "账号或密码错误", new JSONObject().put("isCheckCaptcha", 1));
			}
			account.captchaChecked = false;
			return login(account, req);
		} else if ("ucid.user.refreshLogin".equals(service) || "ucid.bind.verify".equals(service)) {
			Account account = session(req, data);
			sessions.remove(sid(req, data));
			out = login(account, req);
			return out.put("password", "");
		} else if ("ucid.user.changePassword".equals(service)) {
			Account account = session(req, data);
			if (!account.password.equals(password(data, "oldPassword", req))) {
				throw new Failure(WRONG_PASSWORD, "原密码错误");
			}
			String newPassword = password(data, "newPassword", req);
			require(newPassword.length() > 0, "新密码为空");
			account.password = newPassword;
			sessions.remove(sid(req, data));
			return login(account, req);
		} else if ("ucid.user.ucidHistory".equals(service)) {
			JSONArray uids = new JSONArray();
			String si = req.optJSONObject("client") == null ? "" : req.optJSONObject("client").optString("si");
			for (Account account : accounts) {
				if (si.length() > 0 && si.equals(account.si)) {
					uids.put(new JSONObject().put("ucid", String.valueOf(account.ucid)).put("password", ""));
				}
			}
			return out.put("uids", uids);
		} else if ("ucid.user.heartbeat".equals(service)) {
			session(req, data);
			return out;
		} else if ("ucid.user.verifyAlpha".equals(service)) {
			Account me = session(req, data);
			int gameId = gameId(req);
			Integer codeGame = alphaCodes.get(data.optString("alphaCode"));
			require(codeGame != null && codeGame == gameId, "邀请码错误");
			alphaCodes.remove(data.optString("alphaCode"));
			testers.add(gameId + ":" + me.ucid);
			return out;
		} else if ("auth.captcha.sendSmsCode".equals(service)) {
			String mobile = data.optString("mobile");
			require(mobile.matches("1\\d{10}"), "手机号格式不对");
			smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
			return out;
		} else if ("ucid.user.smsCodeLogin".equals(service)) {
			String mobile = data.optString("mobile");
			String code = smsCodes.get(mobile);
			if (code == null || !code.equals(data.optString("smsCode"))) {
				throw new Failure(WRONG_SMS_CODE, "短信验证码错误");
			}
			smsCodes.remove(mobile);
			Account account = findAccount(mobile);
			if (account == null) {
				account = newAccount(req);
				account.mobile = mobile;
			}
			return withTicket(account, req);
		} else if ("ucid.user.ticketLogin".equals(service)) {
			Account account = tickets.get(data.optString("ticket"));
			if (account == null || account != findAccount(data.optString("account"))) {
				throw new Failure(TICKET_INVALID, "登录票据已失效，请重新登录");
			}
			return withTicket(account, req);
		} else if ("ucid.user.qqLogin".equals(service)) {
			String ticket = data.optString("ticket");
			Account account = ticket.length() > 0 ? tickets.get(ticket) : null;
			if (ticket.length() > 0 && account == null) {
				throw new Failure(TICKET_INVALID, "登录票据已失效，请重新登录");
			}
			if (account == null) {
				String token = data.optString("token");
				require(token.length() > 0, "没有QQ授权");
				account = qqAccounts.get(token);
				if (account == null) {
					account = newAccount(req);
					account.nickName = "qq" + account.ucid;
					qqAccounts.put(token, account);
				}
			}
			return withTicket(account, req);
		} else if ("ucid.user.guestLogin".equals(service)) {
			// one guest account a device
			Account guest = guests.get(deviceHash(req));
			if (guest == null) {
				guest = newAccount(req);
				guest.nickName = "guest" + guest.ucid;
				guests.put(deviceHash(req), guest);
			}
			return login(guest, req);
		} else if ("ucid.game.gameData".equals(service)) {
			session(req, data);
			JSONObject gameData = data.optJSONObject("gameData");
			require(gameData != null && gameData.optString("category").length() > 0, "扩展数据缺少类型");
			return out;
		} else if ("system.tips.get".equals(service)) {
			session(req, data);
			return out.put("tips", new JSONArray(tips.toString()));
		} else if ("system.notice.get".equals(service)) {
			return new JSONObject(notice.toString());
		} else if ("paycenter.upoint.autoLogin".equals(service)) {
			// the U-point page of the session's user, signed in by the page url
			Account me = session(req, data);
			return out.put("url", url() + "upoint/" + data.optString("upayPage") + "?ucid=" + me.ucid + "&gameId="
					+ data.optInt("gameId") + "&serverId=" + data.optInt("serverId") + "&sid=" + sid(req, data));
		} else if ("ucid.vip.isVip".equals(service)) {
			session(req, data);
			return out.put("status", 0);
		} else if ("ucid.vip.info".equals(service)) {
			return out.put("ucid", session(req, data).ucid).put("status", 0).put("level", 0);
		} else if ("ucid.sns.getFriends".equals(service)) {
			Account me = session(req, data);
			JSONArray friends = new JSONArray();
			int count = Math.max(data.optInt("count"), 1);
			int skip = Math.max(data.optInt("page"), 1) * count - count;
			for (Account account : accounts) {
				if (account != me && skip-- <= 0 && friends.length() < count) {
					friends.put(new JSONObject().put("ucid", account.ucid).put("nickName", account.nickName));
				}
			}
			return keepSession(req, data).put("friends", friends).put("total", accounts.size() - 1);
		} else if ("pay.charge.config.getRSACert".equals(service)) {
			session(req, data);
			String key = Base64.getEncoder().encodeToString(rsaKeys.getPrivate().getEncoded());
			return keepSession(req, data).put("certData", "00" + key);
		} else if ("pay.charge.cmcc.queryKUL".equals(service)) {
			session(req, data);
			// the phone is never authorised for carrier billing here
			return keepSession(req, data).put("result", 1).put("loginUrl", url() + "cmcc/login")
					.put("referUrl", "").put("downUrl", "");
		} else if (service.startsWith("pay.charge.") && service.endsWith(".pay")) {
			session(req, data);
			throw new Failure(UNPAID, "订单" + (nextOrder++) + "未支付");
		} else if ("forum.sdkclient".equals(service)) {
			session(req, data);
			JSONObject signed = new JSONObject(data.toString());
			signed.remove("filedata");
			require(sign(signed, req.optString("sid")).equals(req.optString("sign")), "签名错误");
			require(Base64.getDecoder().decode(data.optString("filedata")).length == data.optInt("filesize"),
					"文件不完整");
			return out.put("aid", String.valueOf(nextOrder++));
		}
		throw new Failure(BAD_REQUEST, "未知的业务：" + service);
	}

	private Account newAccount(JSONObject req) {
		Account account = new Account();
		account.ucid = nextUcid++;
		account.si = req.optJSONObject("client") == null ? "" : req.optJSONObject("client").optString("si");
		accounts.add(account);
		return account;
	}

	/** By name, mobile number or ucid. */
	private Account findAccount(String name) {
		for (Account account : accounts) {
			if (name.length() > 0 && (name.equalsIgnoreCase(account.name) || name.equals(account.mobile)
					|| name.equals(String.valueOf(account.ucid)))) {
				return account;
			}
		}
		return null;
	}

	/** Issues a session: the login answer. */
	private JSONObject login(Account account, JSONObject req) throws JSONException {
		Session session = new Session();
		session.account = account;
		session.expires = System.currentTimeMillis() + sessionTimeout * 1000L;
		String sid = "sid" + token();
		sessions.put(sid, session);
		int gameId = gameId(req);
		int state = gameStates.containsKey(gameId) ? gameStates.get(gameId) : GAME_OPEN;
		boolean alpha = state == GAME_CLOSED_TEST && !testers.contains(gameId + ":" + account.ucid);
		return new JSONObject().put("ucid", account.ucid).put("sid", sid).put("timeout", sessionTimeout)
				.put("gameName", "game" + gameId).put("nickName", account.nickName).put("isAlpha", alpha ? 1 : 0)
				.put("openTest", state == GAME_NOT_OPEN ? 0 : 1).put("isCheckCaptcha", account.captchaChecked ? 1 : 0);
	}

	private static int gameId(JSONObject req) {
		JSONObject game = req.optJSONObject("game");
		return game == null ? 0 : game.optInt("gameId");
	}

	/** A new code for the key, in place of the one drawn before. */
	private synchronized String newCaptcha(String key) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		captchas.put(key, code);
		return code;
	}

	/** The captcha sent against the code drawn for the key: 13 when none is sent, 12 when wrong; a code is tried once. */
	private void checkCaptcha(String key, JSONObject data) throws Failure, JSONException {
		JSONObject flag = new JSONObject().put("isCheckCaptcha", 1);
		String sent = data.optString("captcha");
		if (sent.length() == 0) {
			throw new Failure(NEED_CAPTCHA, "请输入验证码", flag);
		}
		if (!sent.equalsIgnoreCase(captchas.remove(key))) {
			throw new Failure(WRONG_CAPTCHA, "验证码输入错误", flag);
		}
	}

	/** The code as a PNG: its digits drawn as seven segments (no font needed). */
	private static byte[] captchaImage(String code) throws IOException {
		// segments a (top) to g (middle) of 0-9, and their rectangles: x, y, width, height
		int[] digits = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };
		int[][] segments = { { 2, 2, 10, 2 }, { 11, 2, 2, 12 }, { 11, 14, 2, 12 }, { 2, 24, 10, 2 },
				{ 1, 14, 2, 12 }, { 1, 2, 2, 12 }, { 2, 13, 10, 2 } };
		BufferedImage image = new BufferedImage(16 * code.length() + 4, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		for (int i = 0; i < code.length(); i++) {
			for (int k = 0; k < segments.length; k++) {
				if ((digits[code.charAt(i) - '0'] >> k & 1) != 0) {
					int[] r = segments[k];
					g.fillRect(2 + 16 * i + r[0], r[1], r[2], r[3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private JSONObject withTicket(Account account, JSONObject req) throws JSONException {
		String ticket = "tk" + token();
		tickets.put(ticket, account);
		return login(account, req).put("ticket", ticket);
	}

	private JSONObject keepSession(JSONObject req, JSONObject data) throws JSONException {
		return new JSONObject().put("sid", sid(req, data)).put("timeout", sessionTimeout);
	}

	private String sid(JSONObject req, JSONObject data) {
		String sid = data.optString("sid");
		return sid.length() > 0 ? sid : req.optString("sid");
	}

	private Account session(JSONObject req, JSONObject data) throws Failure {
		Session session = sessions.get(sid(req, data));
		if (session == null || session.expires < System.currentTimeMillis()) {
			throw new Failure(NOT_LOGGED_IN, "未登录或登录已失效");
		}
		return session.account;
	}

	/** The field as sent, or decrypted when data.encrypt is 1 (see KeyManager.encrypt). */
	private String password(JSONObject data, String field, JSONObject req) throws Failure {
		String value = data.optString(field);
		if (data.optInt("encrypt") != 1) {
			return value;
		}
		String plain;
		try {
			int bar = value.indexOf('|');
			byte[] key = aesKeys.get(Integer.parseInt(value.substring(0, bar)));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			plain = new String(cipher.doFinal(Base64.getDecoder().decode(value.substring(bar + 1))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Failure(DECRYPT_FAILED, "密码解密失败");
		}
		if (!plain.startsWith(deviceHash(req))) {
			throw new Failure(DEVICE_CHECK_FAILED, "设备验证失败");
		}
		// device hash, then "||" password, or "|" nonce "|" password
		String rest = plain.substring(16);
		int nonceEnd = rest.indexOf('|', 1);
		if (rest.startsWith("||")) {
			return rest.substring(2);
		} else if (rest.startsWith("|") && nonceEnd > 0) {
			return rest.substring(nonceEnd + 1);
		}
		throw new Failure(DECRYPT_FAILED, "密码格式错误");
	}

	/** Characters 1..16 of SHA-1(uuid), the uuid being the one in client.ex. */
	private static String deviceHash(JSONObject req) {
		return hex("SHA-1", clientItem(req, "uuid")).substring(1, 17);
	}

	/** The device as the client names its registration captcha: si, "_", imei. */
	private static String deviceKey(JSONObject req) {
		JSONObject client = req.optJSONObject("client");
		return (client == null ? "" : client.optString("si")) + "_" + clientItem(req, "imei");
	}

	/** An item of client.ex ("key:value" pairs separated by commas), "" when missing. */
	private static String clientItem(JSONObject req, String key) {
		JSONObject client = req.optJSONObject("client");
		for (String item : (client == null ? "" : client.optString("ex")).split(",")) {
			if (item.startsWith(key + ":")) {
				return item.substring(key.length() + 1);
			}
		}
		return "";
	}

	/** MD5 of the params as sorted k=v pairs followed by the session id (SignedRequestParams). */
	private static String sign(JSONObject params, String sid) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key).append('=').append(params.opt(key));
		}
		return hex("MD5", sb.append(sid).toString());
	}

	private static String hex(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void require(boolean condition, String msg) throws Failure {
		if (!condition) {
			throw new Failure(BAD_REQUEST, msg);
		}
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
