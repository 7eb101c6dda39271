/*
 * Stand-in for the vendor's servers, which can't be had: one small HTTP server on this machine
 * (the code's host names point here through stubs/hosts) that plays the account server (port
 * 8102), the cloud API (the address the csssdk_general stand-in gives, from the css.host setting)
 * and the download site (port 80). It keeps accounts, SMS codes, tokens, bindings and files in
 * memory and computes every answer from the request and what it keeps. An "SMS" code is made at
 * random and printed to the log; tests read it with code().
 */
package health.linktop.wtb.host;

import com.fenleto.DemoApplication;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.oauth.OAuthUtil;
import com.zendatro.oauth.RsyncUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cloud {
	private static final String DOMAIN = "@accounts.example";
	private static final String UNKNOWN_USER = "";
	private final SecureRandom random = new SecureRandom();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	/** The cloud API's server, which stopApi stops alone. */
	private HttpServer api;
	/** number -> password */
	final Map<String, String> accounts = new HashMap<String, String>();
	/** number -> the last SMS code sent to it */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** token -> account name, UNKNOWN_USER for a name no account has */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** account name -> its push registration */
	final Map<String, String> pushes = new HashMap<String, String>();
	/** device id -> the account name it is bound to */
	final Map<String, String> bindings = new HashMap<String, String>();
	/** bind code -> device id, for every device made */
	private final Map<String, String> devices = new HashMap<String, String>();
	/** device id + "/" + repo -> the file synced there */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** path -> what the download site serves there */
	private final Map<String, byte[]> site = new HashMap<String, byte[]>();
	/** path -> how often the download site served it */
	private final Map<String, Integer> served = new HashMap<String, Integer>();
	/** sync token -> {device id + "/" + repo, the block size of the copy it was given} */
	private final Map<String, String[]> uploads = new HashMap<String, String[]>();

	private interface Endpoint {
		/** Returns {status, body}. */
		Object[] answer(String path, Map<String, String> params) throws Exception;
	}

	/** Starts the three servers on this machine. */
	public static Cloud start() throws IOException {
		Cloud cloud = new Cloud();
		try {
			cloud.serve(8102, cloud.accountServer);
			cloud.startApi();
			cloud.serve(80, cloud.downloadSite);
		} catch (IOException e) {
			cloud.stop();
			throw e;
		}
		return cloud;
	}

	/** Starts the cloud API, on the address the css.host setting gives. */
	public void startApi() throws IOException {
		String css = System.getProperty("css.host");
		api = serve(Integer.parseInt(css.substring(css.indexOf(':') + 1)), cloudApi);
	}

	/** Stops the cloud API alone, as a network that no longer reaches it would. */
	public void stopApi() {
		servers.remove(api);
		api.stop(0);
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	/** The last SMS code sent to number. */
	public synchronized String code(String number) {
		return codes.get(number);
	}

	public synchronized String password(String number) {
		return accounts.get(number);
	}

	/** The push registration of the account with number. */
	public synchronized String push(String number) {
		return pushes.get(number + DOMAIN);
	}

	/** Registers a thermometer's bind code, as its maker does; its device id is "21" and its id. */
	public synchronized void addDevice(Thermometer thermometer) {
		devices.put(thermometer.bindCode, "21" + thermometer.id.toLowerCase());
	}

	/** The file synced to repo of the device with id; null when there is none. */
	public synchronized String file(String id, String repo) {
		byte[] file = files.get(id + "/" + repo);
		return file == null ? null : new String(file);
	}

	/** The account name the device with id is bound to. */
	public synchronized String boundTo(String id) {
		return bindings.get(id);
	}

	/** Binds the device with id to the account with number, as binding it from the app would. */
	public synchronized void bind(String id, String number) {
		bindings.put(id, number + DOMAIN);
	}

	/**
	 * Publishes version of the app on the download site: the English and Chinese upgrade
	 * descriptions, with feature, and the APK they name.
	 */
	public synchronized void publish(String version, String feature, byte[] apk) throws Exception {
		String path = "/download/wtb_v" + version + ".apk";
		site.put(path, apk);
		byte[] description = new JSONObject().put("newversion", version).put("filelen", apk.length)
				.put("feature", feature).put("apkurl", "http://www.vendor.example" + path).toString()
				.getBytes("utf-8");
		site.put("/download/upgradebeibeien.txt", description);
		site.put("/download/upgradebeibeich.txt", description);
	}

	/** How often the download site served the APK of version. */
	public synchronized int downloads(String version) {
		Integer count = served.get("/download/wtb_v" + version + ".apk");
		return count == null ? 0 : count;
	}

	/** Creates an account, as registering would. */
	public synchronized void addAccount(String number, String password) {
		accounts.put(number, password);
	}

	private HttpServer serve(int port, final Endpoint endpoint) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Object[] answer;
				try {
					Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
					params.putAll(parse(new String(readAll(exchange.getRequestBody()), "utf-8")));
					synchronized (Cloud.this) {
						answer = endpoint.answer(exchange.getRequestURI().getPath(), params);
					}
				} catch (Exception e) {
					e.printStackTrace();
					answer = new Object[] { 500, "" };
				}
				byte[] body = answer[1] instanceof byte[] ? (byte[]) answer[1]
						: String.valueOf(answer[1]).getBytes("utf-8");
				exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		servers.add(server);
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "utf-8"), URLDecoder.decode(value, "utf-8"));
			}
		}
		return params;
	}

	private static Object[] state(int state) {
		return new Object[] { 200, "{\"state\":\"" + state + "\"}" };
	}

	private String sendCode(String number) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(number, code);
		System.out.println("SMS to " + number + ": " + code);
		return code;
	}

	/** The download site: what publish put there. */
	private final Endpoint downloadSite = new Endpoint() {
		@Override
		public Object[] answer(String path, Map<String, String> params) {
			if (!site.containsKey(path)) {
				return new Object[] { 404, "" };
			}
			served.put(path, served.containsKey(path) ? served.get(path) + 1 : 1);
			return new Object[] { 200, site.get(path) };
		}
	};

	/** The account server: registration, SMS codes and password resets, by phone number. */
	private final Endpoint accountServer = new Endpoint() {
		@Override
		public Object[] answer(String path, Map<String, String> params) {
			String account = params.get("account");
			String number = account == null ? "" : account.replace(DOMAIN, "");
			boolean isPhone = account != null && account.endsWith(DOMAIN) && number.matches("1[3-9]\\d{9}");
			boolean codeOk = params.get("val") != null && params.get("val").equals(codes.get(number));
			if (path.equals("/valid_acc_new")) {
				return state(!isPhone ? 1 : accounts.containsKey(number) ? 2 : 0);
			} else if (path.equals("/req_reg_val_code")) {
				if (!isPhone) {
					return state(2);
				}
				sendCode(number);
				return state(0);
			} else if (path.equals("/check_reg_val_code")) {
				if (!isPhone) {
					return state(2);
				} else if (accounts.containsKey(number)) {
					return state(5);
				} else if (!codeOk) {
					return state(4);
				}
				codes.remove(number);
				accounts.put(number, params.get("pwd"));
				return state(0);
			} else if (path.equals("/pwd_lost")) {
				if (!isPhone) {
					return state(2);
				} else if (!accounts.containsKey(number)) {
					return state(1);
				}
				sendCode(number);
				return state(0);
			} else if (path.equals("/pwd_new")) {
				if (!isPhone) {
					return state(2);
				} else if (!accounts.containsKey(number)) {
					return state(1);
				} else if (!codeOk) {
					return state(4);
				}
				codes.remove(number);
				accounts.put(number, params.get("pwd"));
				return state(0);
			}
			return new Object[] { 404, "" };
		}
	};

	/** Whether the request carries the "_sign" of the app's key and secret. */
	private static boolean signed(String path, Map<String, String> params, String verb) {
		DemoApplication app = DemoApplication.getInstance();
		return OAuthUtil.getSignature("http://cloud" + path, new HashMap<String, String>(params), verb, app.appKey,
				app.appSecret).equals(params.get("_sign"));
	}

	/** The account name a request's token belongs to; null when the request must answer 401. */
	private String authorize(String path, Map<String, String> params, String verb) {
		String user = tokens.get(params.get("_tk"));
		return user != null && signed(path, params, verb) ? user : null;
	}

	/**
	 * The rsync-style file sync of a device's repo: syncto_req gives the checksums of the copy kept
	 * and a token, syncto_done applies the delta to it, syncfrom_req gives the delta from the
	 * caller's copy to the one kept (an empty file where none is kept).
	 */
	private Object[] sync(String file, String operation, Map<String, String> params) throws Exception {
		byte[] kept = files.containsKey(file) ? files.get(file) : new byte[0];
		if (operation.equals("syncto_req")) {
			HashMap<String, String> sums = RsyncUtils.gen_hashmap(params.get("repo"), kept, kept.length / 3, 0);
			String token = UUID.randomUUID().toString().replace("-", "");
			uploads.put(token, new String[] { file, sums.get("bs") });
			return new Object[] { 200, new JSONObject().put("tk", token).put("bs", sums.get("bs"))
					.put("r", sums.get("r")).put("md5", sums.get("md5")) };
		} else if (operation.equals("syncto_done")) {
			String[] upload = uploads.remove(params.get("token"));
			if (upload == null || !upload[0].equals(file)) {
				return new Object[] { 401, "" };
			}
			byte[] delta = MiscUtil.decodeBase64(params.get("fs"));
			files.put(file, RsyncUtils.generateNewFile(kept, delta, Integer.parseInt(upload[1])));
			return new Object[] { 200, new JSONObject().put("ts", System.currentTimeMillis() / 1000) };
		} else if (operation.equals("syncfrom_req")) {
			byte[] delta = RsyncUtils.produce_asm(kept, new HashMap<String, String>(params));
			return new Object[] { 200, new JSONObject().put("repo", params.get("repo"))
					.put("fs", MiscUtil.encodeBase64(delta)) };
		}
		return new Object[] { 404, "" };
	}

	/** The cloud API: tokens, the account and the devices bound to it. */
	private final Endpoint cloudApi = new Endpoint() {
		@Override
		public Object[] answer(String path, Map<String, String> params) throws Exception {
			if (path.equals("/gen_tk")) {
				String user = params.get("user");
				String number = user.replace(DOMAIN, "");
				if (!DemoApplication.getInstance().appKey.equals(params.get("key")) || !signed(path, params, "POST")) {
					return new Object[] { 401, "" };
				}
				if (user.endsWith(DOMAIN) && accounts.containsKey(number)
						&& !accounts.get(number).equals(params.get("pwd"))) {
					return new Object[] { 401, "" };
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, user.endsWith(DOMAIN) && accounts.containsKey(number) ? user : UNKNOWN_USER);
				return new Object[] { 200, new JSONObject().put("tk", token) };
			}
			String verb = path.startsWith("/account/") ? "GET" : "POST";
			String user = authorize(path, params, verb);
			if (user == null) {
				return new Object[] { 401, "" };
			} else if (user == UNKNOWN_USER) {
				return new Object[] { 1010, "" };
			}
			if (path.equals("/account/token")) {
				return new Object[] { 200, new JSONObject().put("token", params.get("_tk")) };
			} else if (path.equals("/account/bind_push_2")) {
				pushes.put(user, params.get("args"));
				return new Object[] { 200, "{}" };
			} else if (path.equals("/dev/bind")) {
				String id = devices.get(params.get("code"));
				if (id == null) {
					return new Object[] { 200, new JSONObject().put("state", 4) };
				} else if (bindings.containsKey(id) && !bindings.get(id).equals(user)) {
					return new Object[] { 200, new JSONObject().put("id", id).put("state", 3) };
				}
				bindings.put(id, user);
				return new Object[] { 200, new JSONObject().put("id", id).put("state", 0) };
			} else if (path.equals("/dev/unbind")) {
				if (!user.equals(bindings.get(params.get("id")))) {
					return new Object[] { 403, "" };
				}
				bindings.remove(params.get("id"));
				return new Object[] { 200, "{}" };
			} else if (path.startsWith("/ctrl/hc012/")) {
				String[] parts = path.split("/");
				return sync(parts[3] + "/" + params.get("repo"), parts[4], params);
			} else if (path.equals("/dev/list")) {
				JSONArray list = new JSONArray();
				for (Map.Entry<String, String> binding : bindings.entrySet()) {
					if (binding.getValue().equals(user)) {
						list.put(new JSONObject().put("id", binding.getKey()).put("p", 1));
					}
				}
				return new Object[] { 200, list };
			}
			return new Object[] { 404, "" };
		}
	};
}
