// A plain stand-in for DalbeTo's sign-in service, which is not rebuilt here. It checks the
// credentials against stubs/accounts.txt and serves the profile pictures beside it.
// Run from the project's root: java stubs/SignInServer.java [port]   (the app's signin_url: 8765)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SignInServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/signin", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			// each line: email password username userid picture
			for (String line : Files.readAllLines(Paths.get("stubs", "accounts.txt"))) {
				String[] account = line.split(" ");
				if (account[0].equals(form.get("email")) && account[1].equals(form.get("password"))) {
					answer(exchange, 200, String.format("{\"username\":\"%s\",\"userid\":\"%s\",\"image\":\"/picture/%s\"}",
							account[2], account[3], account[4]).getBytes("UTF-8"));
					return;
				}
			}
			answer(exchange, 401, "Wrong email or password".getBytes("UTF-8"));
		});
		server.createContext("/picture/", exchange -> answer(exchange, 200,
				Files.readAllBytes(Paths.get("stubs", new File(exchange.getRequestURI().getPath()).getName()))));
		server.start();
		System.out.println("Sign-in stand-in on http://127.0.0.1:" + port + "/signin");
	}

	static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
