/*
 * A plain stand-in for the cross-promotion ad server, which can't be had here.
 * It serves the ads in stubs/ads/ (read from the working directory) on the loopback address:
 * the JSON's "{server}" stands for this server's own root URL, so the image URLs point back here.
 * Run alone: java stubs/AdServer.java [port]; the tests start it in-process and point the SDK at
 * it with the system property crosspromotion.server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	private final HttpServer server;
	private final Path ads = Paths.get("stubs", "ads");
	private final List<String> clicks = new CopyOnWriteArrayList<>();
	private volatile boolean failing;

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The root URL, ending in '/'. */
	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The links that clickpost.php was told of, in order. */
	public List<String> clicks() {
		return clicks;
	}

	/** While true, every request is answered with 500. */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (failing) {
			send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("POST") && path.equals("/api/clickpost.php")) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				if (pair.startsWith("key=")) {
					clicks.add(URLDecoder.decode(pair.substring(4), "UTF-8"));
				}
			}
			send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		} else if (!method.equals("GET")) {
			send(ex, 404, "text/plain", new byte[0]);
		} else if (path.equals("/api/popwindow.php")) {
			sendData(ex, "popwindow.json", "application/json");
		} else if (path.equals("/api/popblock.php")) {
			sendData(ex, "popblock.json", "application/json");
		} else if (path.equals("/")) {
			sendData(ex, "exit.json", "application/json");
		} else if (path.equals("/MoreGame/")) {
			sendData(ex, "moregame.html", "text/html");
		} else if (path.matches("/img/\\w+\\.(png|jpg)") && Files.exists(ads.resolve(path.substring(5)))) {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(ads.resolve(path.substring(5))));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void sendData(HttpExchange ex, String file, String type) throws IOException {
		String text = new String(Files.readAllBytes(ads.resolve(file)), StandardCharsets.UTF_8);
		send(ex, 200, type + "; charset=utf-8", text.replace("{server}", root()).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Ad server stand-in at " + server.root());
	}
}
