// Stand-in for the game's server, on 127.0.0.1 at a free port: /sg/ldlogin checks a sign-in,
// /sg/creareorder makes an order, /sg/avatar keeps an uploaded picture in avatars under uid_serverid.
package com.dorteno.mobile.platform;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class GameServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	public final String url;
	public final Map<String, byte[]> avatars = new HashMap<>();
	private final HttpServer server;
	private final List<String> whitelist;
	private int orders = 0;

	public GameServer(String... whitelist) throws IOException {
		this.whitelist = Arrays.asList(whitelist);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sg/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sg/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> form = new HashMap<>();
		if (type.startsWith("multipart/")) {
			for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(part);
				if (head > 0 && name.find()) {
					form.put(name.group(1), part.substring(head + 4, part.length() - 2));
				}
			}
		} else {
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer = "{\"errno\":0}";
		if (path.equals("/sg/ldlogin")) {
			String openid = form.getOrDefault("openid", "");
			answer = "{\"status\":" + (openid.isEmpty() || form.getOrDefault("token", "").isEmpty() ? 0 : 1)
					+ ",\"iswhite\":" + (whitelist.contains(openid) ? 1 : 0) + "}";
		} else if (path.equals("/sg/creareorder")) {
			answer = form.getOrDefault("serverid", "").isEmpty() ? "{\"errno\":1}"
					: "{\"errno\":0,\"orderid\":\"SG" + (100000 + ++orders) + "\"}";
		} else {
			avatars.put(form.get("uid") + "_" + form.get("serverid"), form.get("file").getBytes(ISO_8859_1));
			form.put("file", form.get("file").length() + " bytes");
		}
		Log.i("GameServer", path + " " + form + " -> " + answer);
		byte[] bytes = answer.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
