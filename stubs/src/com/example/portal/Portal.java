/*
 * Stand-in for the video portal's server (video-portal.example), not the real one. It computes
 * every reply from its data folder: videos.tsv (name, pick, src, play URL or none, tab-separated)
 * for wp_list.php, ad.txt for ad.php, and serves the folder's other files (the ad's image and
 * page). The app keeps its URLs; the JVM's proxy setting points them here, so requests carry the
 * absolute URL.
 */
package com.example.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class Portal implements HttpHandler {
	/** Each c that wp_send.php got, in order. */
	public final List<String> sent = new CopyOnWriteArrayList<String>();
	private final File dir;
	private final HttpServer server;

	public Portal(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Points the JVM's HTTP proxy at this server. */
	public Portal proxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String kv : uri.getRawQuery().split("&")) {
				String[] p = kv.split("=", 2);
				q.put(p[0], URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8"));
			}
		}
		String path = uri.getPath();
		File file = new File(dir, path.equals("/ad.php") ? "ad.txt" : path);
		byte[] body = null;
		if (path.equals("/wp_list.php")) {
			body = list(q).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/wp_send.php")) {
			sent.add(q.get("c"));
			body = "ok".getBytes();
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** t=0: page p of 10; t=1: the play URL of pick p, or nothing; t=2: names holding s. */
	private String list(Map<String, String> q) throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, "videos.tsv").toPath(),
				StandardCharsets.UTF_8);
		String t = q.get("t");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			String[] v = lines.get(i).split("\t", -1);
			if ("1".equals(t) && v[1].equals(q.get("p"))) {
				return v[3];
			}
			if ("0".equals(t) ? String.valueOf(i / 10).equals(q.get("p"))
					: "2".equals(t) && v[0].contains(q.get("s"))) {
				out.append(out.length() == 0 ? "" : ",").append("{\"name\":")
						.append(JSONObject.quote(v[0])).append(",\"pick\":")
						.append(JSONObject.quote(v[1])).append(",\"src\":")
						.append(JSONObject.quote(v[2])).append('}');
			}
		}
		return "1".equals(t) ? "" : "[" + out + "]";
	}
}
