package zendenia.tubemate.slide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local HTTP server on 127.0.0.1 that answers for the sites and servers the app calls. The app
 * reaches it through its own settings: as its proxy (pref_conn_proxy), so requests arrive with
 * absolute URLs, or as a server address (t.h). Answers Range requests with 206/416.
 */
final class FakeServer implements AutoCloseable {
	final HttpServer server;
	final Map<String, byte[]> pages = new ConcurrentHashMap<>();
	final Map<String, Integer> statuses = new ConcurrentHashMap<>();
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** "url range" of each request answered with a body ("null" without a Range header). */
	final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	final Map<String, int[]> drops = new ConcurrentHashMap<>();

	FakeServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:port", the value of the app's proxy setting. */
	String proxy() {
		return "127.0.0.1:" + port();
	}

	/** "http://127.0.0.1:port", for settings that name a server. */
	String base() {
		return "http://127.0.0.1:" + port();
	}

	FakeServer put(String url, String body) {
		return put(url, body.getBytes(StandardCharsets.UTF_8));
	}

	FakeServer put(String url, byte[] body) {
		pages.put(url, body);
		return this;
	}

	/** Answers the url (or the urls it starts) with a status and no body. */
	FakeServer fail(String url, int status) {
		statuses.put(url, status);
		return this;
	}

	/** Cuts the first times answers with a body for the url (or the urls it starts) after the given bytes. */
	FakeServer drop(String url, int times, int after) {
		drops.put(url, new int[] {times, after});
		return this;
	}

	/** Requests seen whose url contains the text. */
	int count(String text) {
		synchronized (requests) {
			return (int) requests.stream().filter(r -> r.contains(text)).count();
		}
	}

	private <T> T find(Map<String, T> map, String url) {
		T exact = map.get(url);
		if (exact != null) {
			return exact;
		}
		String best = null;
		for (String key : map.keySet()) {
			if (url.startsWith(key) && (best == null || key.length() > best.length())) {
				best = key;
			}
		}
		return best == null ? null : map.get(best);
	}

	private void answer(HttpExchange ex) throws IOException {
		String url = ex.getRequestURI().toString();
		if (!url.startsWith("http")) {
			url = base() + url;
		}
		requests.add(url);
		byte[] body = find(pages, url);
		Integer status = find(statuses, url);
		try (OutputStream out = ex.getResponseBody()) {
			if (status != null || body == null) {
				ex.sendResponseHeaders(status != null ? status : 404, -1);
				return;
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(url + " " + range);
			if (range == null || "HEAD".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
				if (!"HEAD".equals(ex.getRequestMethod())) {
					write(ex, out, url, body, 0, body.length);
				}
				return;
			}
			String[] se = range.substring(range.indexOf('=') + 1).split("-", -1);
			int start = Integer.parseInt(se[0].trim());
			int end = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), body.length - 1) : body.length - 1;
			if (start >= body.length) {
				ex.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
			ex.sendResponseHeaders(206, end - start + 1);
			write(ex, out, url, body, start, end - start + 1);
		}
	}

	/** Writes the body's bytes, or for a dropped url part of them, then closes the connection early. */
	private void write(HttpExchange ex, OutputStream out, String url, byte[] body, int start, int length) throws IOException {
		int[] drop = find(drops, url);
		synchronized (drops) {
			if (drop != null && drop[0] > 0 && drop[1] < length) {
				drop[0]--;
				out.write(body, start, drop[1]);
				out.flush();
				ex.close();
				return;
			}
		}
		out.write(body, start, length);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
