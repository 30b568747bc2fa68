/*
 * Stands in for the app's backend server (bus.example, api.example, bus.api.example, api.transit.example), which cannot be had.
 * Plain JDK HttpServer on 127.0.0.1:80 and HttpsServer on 127.0.0.1:443; every path is served on every host, the path is
 * matched case-insensitively. State lives in Backend (in memory, from stubs/server/seed.json).
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTP server on port 80 once per JVM, plus HTTPS on 443 when a PKCS12 keystore is named,
 * and answers every request from one in-memory Backend built from the seed file. The path is
 * lowercased and loses one trailing slash. Query and form-urlencoded body parameters are merged
 * into one map, with the body winning on a repeated key. Paths ending in .png get head.png from
 * the seed's folder; otherwise Backend.page gives HTML, then Backend.api gives JSON, else a 404
 * JSON reply. Plain-http requests carrying token or password are recorded. ensureStarted stores
 * Backend.command in the system properties, and the static helpers send text commands through it,
 * so they work from any class loader but throw until ensureStarted has run.
 */
public final class BackendServer {
	/** The running server registers its commands here, so every copy of this class (Robolectric may load one per sandbox) reaches it. */
	private static final String BRIDGE = "stub.backend.bridge";

	private BackendServer() {
	}

	/** Starts the server once in this JVM: http 127.0.0.1:80, https :443 when system property stub.keystore names a PKCS12 keystore. */
	public static synchronized void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(BRIDGE) != null) {
				return;
			}
			File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
			final Backend backend = new Backend(seed);
			HttpServer http = null;
			try {
				// the loopback address that the hosts file gives the app's hosts (127.0.0.1)
				InetAddress host = InetAddress.getLoopbackAddress();
				try {
					host = InetAddress.getByName("bus.example");
				} catch (java.net.UnknownHostException e) {
					// run alone without the hosts file: plain loopback
				}
				http = HttpServer.create(new InetSocketAddress(host, 80), 50);
				serveOn(http, backend, seed);
				String keystore = System.getProperty("stub.keystore");
				if (keystore != null && keystore.length() > 0) {
					HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 50);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, System.getProperty("stub.keystore.password", ""))));
					serveOn(https, backend, seed);
				} else {
					System.out.println("[backend] no stub.keystore given: https is off");
				}
			} catch (Exception e) {
				if (http != null) {
					http.stop(0);
				}
				if (e instanceof BindException) {
					System.out.println("[backend] port already bound (" + e.getMessage() + "): using the server already running");
					return;
				}
				throw new IllegalStateException("backend replacement did not start", e);
			}
			Function<String, String> bridge = backend::command;
			System.getProperties().put(BRIDGE, bridge);
			System.out.println("[backend] listening on " + http.getAddress() + " (seed " + seed + ")");
		}
	}

	/** Puts the state back to the seed (users, routes and seats, orders, coupons, carpools, news, sights; sessions and codes cleared). */
	public static synchronized void reset() {
		bridge().apply("reset");
	}

	/** The last SMS code "sent" to this phone, or null. */
	public static String lastSmsCode(String phone) {
		return bridge().apply("sms " + phone);
	}

	/** Moves a carpool vehicle (what its driver's device would report); returnLocation answers the new place. */
	public static void moveVehicle(String carpoolingId, double longitude, double latitude) {
		bridge().apply("move " + carpoolingId + " " + longitude + " " + latitude);
	}

	/** Marks an unpaid order paid (what the payment provider's notice would do); payType 1 Alipay, 2 WeChat. Returns false if it cannot. */
	public static boolean markPaid(String orderNo, String payType) {
		return "1".equals(bridge().apply("paid " + orderNo + " " + payType));
	}

	/** While on, requests are taken but answered only when it is turned off again (a slow network). */
	public static void holdReplies(boolean on) {
		bridge().apply("hold " + (on ? 1 : 0));
	}

	/** The paths that got a token or password over plain http since the last reset, space-separated ("" if none). */
	public static String plainCredentials() {
		return bridge().apply("plain");
	}

	@SuppressWarnings("unchecked")
	private static Function<String, String> bridge() {
		Object b = System.getProperties().get(BRIDGE);
		if (b == null) {
			throw new IllegalStateException("backend replacement not started: call BackendServer.ensureStarted()");
		}
		return (Function<String, String>) b;
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		Thread.currentThread().join();
	}

	private static SSLContext sslContext(String file, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serveOn(HttpServer server, final Backend backend, final File seed) {
		server.createContext("/", ex -> {
			try {
				handle(ex, backend, seed);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static void handle(HttpExchange ex, Backend backend, File seed) throws Exception {
		backend.pass();
		String path = ex.getRequestURI().getPath().toLowerCase();
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + params.keySet());
		if (!(ex instanceof HttpsExchange) && (params.containsKey("token") || params.containsKey("password"))) {
			backend.command("plain " + path);
		}
		if (path.endsWith(".png")) {
			send(ex, 200, "image/png", Files.readAllBytes(new File(seed.getAbsoluteFile().getParentFile(), "head.png").toPath()));
			return;
		}
		String html = backend.page(path, params);
		if (html != null) {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object reply = backend.api(path, params);
		if (reply == null) {
			send(ex, 404, "application/json; charset=utf-8",
					"{\"status\":0,\"msg\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
