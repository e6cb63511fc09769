/*
 * Stand-in for the weather service, a server that can't be had here. It answers
 * GET /weather?city=NAME with that city's line of its data file, and an unknown city with 404.
 *
 *   java -cp target/classes standin.WeatherServer PORT DATA_FILE
 *
 * The data file has one line a city: "name,day condition id,night condition id,current,low,high".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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

public class WeatherServer {
	private final HttpServer server;

	public WeatherServer(int port, final Path data) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/weather", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String city = query == null ? "" : URLDecoder.decode(query.replaceFirst("^city=", ""), "UTF-8");
				byte[] body = null;
				for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
					if (line.startsWith(city + ","))
						body = line.getBytes(StandardCharsets.UTF_8);
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new WeatherServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("weather service on port " + args[0]);
	}
}
