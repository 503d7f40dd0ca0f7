/*
 * Stand-in for the app's server (not the real one). It answers every action the
 * app's TwentyService calls on http://www.freight-board.example/twenty/android/json/
 * and serves the photo hosts (www.photo-host.example, www.app-host.example). The
 * app reaches it through the JVM's HTTP proxy setting, so a request arrives with
 * an absolute URI and is dispatched by host and path; a direct request (no proxy)
 * is dispatched by path alone. State is kept in memory (see Store).
 *
 * In a test: int port = StubServer.start(0); System.setProperty("http.proxyHost",
 * "127.0.0.1"); System.setProperty("http.proxyPort", "" + port); ... StubServer.reset()
 * between tests, StubServer.stop() at the end.
 * SMS codes are printed and appended to the file in the system property
 * stubserver.log (default target/stub-server.log) as "SMS to <phone>: code <code>".
 * Pushes to subscribers are logged the same way ("Push to tag <tag>: <text>") and
 * handed to pushes, which the push stand-in (PushManager.startWork) sets in the
 * app's JVM; it needs no Android classes, so the server also runs alone.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	static final String SERVER_HOST = "www.freight-board.example";
	static final String PHOTO_HOST = "www.photo-host.example";
	static final String APP_HOST = "www.app-host.example";
	static final String JSON_PATH = "/twenty/android/json/";

	/** Every action runs under this lock, one at a time. */
	static final Object LOCK = new Object();

	/** Receives each push as (tag, text); null when no push service is bound in this JVM. */
	public static volatile BiConsumer<String, String> pushes;

	private static HttpServer server;
	private static ExecutorService executor;
	private static Store store;

	/** Starts the server on the port (0 = any free port) and returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		synchronized (LOCK) {
			if (store == null) {
				store = new Store(new BaseData());
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StubServer.handle(exchange);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** Forgets all users, sessions, messages and the rest; base data is read again. */
	public static void reset() {
		synchronized (LOCK) {
			store = new Store(new BaseData());
		}
	}

	static Store store() {
		return store;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		int bound = start(port);
		System.out.println("Stand-in server (not the real one) listening on 127.0.0.1:" + bound);
		System.out.println("Point a JVM at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + bound);
		System.out.println("SMS codes go to stdout and to " + logFile().getPath());
	}

	static File logFile() {
		return new File(System.getProperty("stubserver.log", "target/stub-server.log"));
	}

	/** Prints the line and appends it to the log file. */
	static synchronized void log(String line) {
		System.out.println(line);
		Writer w = null;
		try {
			File f = logFile();
			if (f.getAbsoluteFile().getParentFile() != null) {
				f.getAbsoluteFile().getParentFile().mkdirs();
			}
			w = new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8");
			w.write(line + "\n");
		} catch (IOException e) {
			System.out.println("stand-in server: cannot write " + logFile() + ": " + e);
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** Logs the push and hands it to the bound push service, if any. */
	static void push(String tag, String text) {
		log("Push to tag " + tag + ": " + text);
		BiConsumer<String, String> to = pushes;
		if (to != null) {
			to.accept(tag, text);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') >= 0) {
					host = host.substring(0, host.indexOf(':'));
				}
			}
			boolean known = SERVER_HOST.equals(host) || PHOTO_HOST.equals(host) || APP_HOST.equals(host);
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();

			if ((!known || SERVER_HOST.equals(host)) && path.startsWith(JSON_PATH) && path.endsWith(".action")) {
				Params params = new Params();
				params.addAll(uri.getRawQuery());
				if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
					params.addAll(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				}
				String action = path.substring(JSON_PATH.length(), path.length() - ".action".length());
				JsonObject reply;
				synchronized (LOCK) {
					reply = Actions.dispatch(store, action, params);
				}
				send(exchange, reply == null ? 404 : 200, "application/json;charset=UTF-8",
						(reply == null ? Reply.fail("404") : reply).toString().getBytes("UTF-8"));
				return;
			}
			if ((!known || SERVER_HOST.equals(host)) && path.equals("/twenty/breakrules.html")) {
				send(exchange, 200, "text/html;charset=UTF-8", Files.breakRulesPage());
				return;
			}
			if ((!known || PHOTO_HOST.equals(host)) && path.startsWith("/upload/user_upload/")) {
				byte[] photo;
				synchronized (LOCK) {
					photo = store.photos.get(Params.decode(path.substring("/upload/user_upload/".length())));
				}
				sendFile(exchange, photo, "image/jpeg");
				return;
			}
			if ((!known || APP_HOST.equals(host)) && path.startsWith("/upload/headPhoto/")) {
				sendFile(exchange, Files.headPhoto(Params.decode(path.substring("/upload/headPhoto/".length()))),
						"image/png");
				return;
			}
			if ((!known || APP_HOST.equals(host)) && path.startsWith("/download/") && path.endsWith(".apk")) {
				String version = path.substring("/download/".length(), path.length() - ".apk".length());
				sendFile(exchange, version.matches("\\d+") ? Files.apk(version) : null,
						"application/vnd.android.package-archive");
				return;
			}
			send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json;charset=UTF-8", Reply.fail(Reply.FORMAT_ERROR).toString()
					.getBytes("UTF-8"));
		}
	}

	private static void sendFile(HttpExchange exchange, byte[] body, String type) throws IOException {
		if (body == null) {
			send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes("UTF-8"));
		} else {
			send(exchange, 200, type, body);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}
}
