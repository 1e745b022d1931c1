// Stand-in for the game's servers, which can't be reached here: one small HTTP server on this
// machine (port 80 of the address the names in the hosts file resolve to: stubs/server/hosts, or the
// file -Dstub.hosts names) that answers each
// path the code calls with a plain reply built from the request, and keeps the requests it got.
// HTTPS on port 443 answers the same, with a certificate for the hosts file's names made at start
// by the JDK's keytool, which this JVM's HTTPS clients trust (as a device trusts one installed).
// Files: GET /files/<name> serves stubs/server/files/<name> (the CDN and image downloads).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer
{
	/** One request as the server got it. */
	public static class Request
	{
		public final String method, host, path, query, body;

		Request(String method, String host, String path, String query, String body)
		{
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The form fields of a urlencoded body. */
		public Map<String, String> form()
		{
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			return fields;
		}
	}

	/** A part of the servers (one file each beside this one): answers the requests it knows. */
	public interface Part
	{
		/** Replies and returns true when the request is this part's; returns false otherwise. */
		boolean answer(Request request, HttpExchange exchange) throws IOException;
	}

	private static final Part[] PARTS = {
		new ActiveUserServer(),
		new LoginServer(),
		new PromotionServer(),
		new PeppermintServer(),
		new MercuryServer(),
		new AdultAuthServer(),
		new InappServer(),
		new HiveIAPServer(),
		new EngagementServer(),
	};

	private static final Path FILES = Paths.get("stubs/server/files");
	private static final List<Request> requests = new ArrayList<Request>();
	private static HttpServer server, secure;
	private static SSLContext tls;

	public static synchronized void start() throws IOException
	{
		if (server != null)
			return;
		String address = null;
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"))))
			if (!line.startsWith("#") && !line.isBlank()) {
				String[] words = line.trim().split("\\s+");
				if (address == null)
					address = words[0];
				names.addAll(Arrays.asList(words).subList(1, words.length));
			}
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		};
		server = HttpServer.create(new InetSocketAddress(address, 80), 0);
		server.createContext("/", handler);
		server.start();
		if (tls == null)
			tls = tls(names);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", handler);
		https.start();
		secure = https;
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/** Stops answering until the next start: the servers are out of reach. */
	public static synchronized void stop()
	{
		if (server != null) {
			server.stop(0);
			secure.stop(0);
			server = null;
		}
	}

	/** A key and certificate for the names, made by keytool; the context trusts that certificate only. */
	private static SSLContext tls(List<String> names) throws IOException
	{
		Path store = Files.createTempFile("stub-server", ".p12");
		Files.delete(store);
		char[] password = "stub-server".toCharArray();
		try {
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=stub-server", "-validity", "2",
				"-ext", "SAN=dns:" + String.join(",dns:", names), "-storetype", "PKCS12", "-keystore", store.toString(),
				"-storepass", new String(password)).redirectErrorStream(true).start();
			String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0)
				throw new IOException("keytool: " + said);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				keys.load(in, password);
			}
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(store);
		}
	}

	public static synchronized List<Request> requests()
	{
		return new ArrayList<Request>(requests);
	}

	public static synchronized Request last(String path)
	{
		for (int i = requests.size() - 1; i >= 0; i--)
			if (requests.get(i).path.equals(path))
				return requests.get(i);
		return null;
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
			exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
		synchronized (StubServer.class) {
			requests.add(request);
		}
		try {
			if (request.path.startsWith("/files/"))
				file(exchange, request.path.substring("/files/".length()));
			else if (request.path.equals("/ci/coupon_page/version2/submit"))
				coupon(exchange, request.form());
			else {
				for (Part part : PARTS)
					if (part.answer(request, exchange))
						return;
				reply(exchange, 404, "text/plain", "no such path: " + request.path);
			}
		} finally {
			exchange.close();
		}
	}

	private static void file(HttpExchange exchange, String name) throws IOException
	{
		Path file = FILES.resolve(name).normalize();
		if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
			reply(exchange, 404, "text/plain", "no such file: " + name);
			return;
		}
		reply(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
	}

	/** The game's coupon page: a coupon is taken when it and the player's key are given. */
	private static void coupon(HttpExchange exchange, Map<String, String> form) throws IOException
	{
		String coupon = form.getOrDefault("coupon", "");
		boolean taken = !coupon.isEmpty() && !coupon.equals("null") && !form.getOrDefault("k", "null").equals("null");
		reply(exchange, 200, "application/json", "{\"code\":" + (taken ? 100 : 400) + ",\"msg\":\""
			+ (taken ? "coupon " + coupon + " used" : "coupon refused") + "\"}");
	}

	public static void reply(HttpExchange exchange, int status, String type, String text) throws IOException
	{
		reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
