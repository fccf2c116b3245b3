/*
 * Serves the library web service and its zip downloads over local HTTP, using account and book
 * data read from JSON files when the server is built. service dispatches each /ws/ call by method
 * name, except the bare path, and wraps the answer under the method name plus Result. It maps the
 * Cookie header to an account in sessions, which Authenticate fills and Disconnect empties. zip
 * builds each book's archive in memory and hands it to send, which writes 1024-byte blocks with
 * the optional pause after each. Wishes are removed only in the loaded data, so removals last
 * until the server stops.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * REMPLACEMENT (stand-in) du service web de la bibliothèque et de son serveur de médias, qu'on ne
 * peut pas joindre ici. Il n'est pas livré avec le programme.
 *
 * - POST /ws/<Méthode>, paramètres dans un tableau JSON, réponse {"<Méthode>Result": ...};
 *   Authenticate ouvre une session (cookie) que GetWishes, DeleteWish et Disconnect utilisent.
 * - GET /zips/<code sur 5 chiffres>.zip: un livre DAISY (ncc.html et un fichier son fictif).
 *
 * Comptes et voeux: stubs/accounts.json; livres: stubs/books.json (lus au démarrage, les voeux
 * retirés ne le sont que tant que le serveur tourne).
 * Lancement depuis la racine du projet:
 * java -cp target/livreen1clic-jar-with-dependencies.jar stubs/StandInServer.java [port] [pause ms]
 * La pause ralentit l'envoi des zips (par 1024 octets), pour voir ou annuler un téléchargement.
 * Un livre marqué "taille": false est envoyé sans longueur annoncée (Transfer-Encoding: chunked).
 */
@SuppressWarnings("unchecked")
public class StandInServer {

	HttpServer server;
	JSONArray accounts;
	JSONArray books;
	int pause;
	Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		int pause = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		new StandInServer(port, pause);
		System.out.println("Serveur de remplacement: http://127.0.0.1:" + port + "/ws/ et http://127.0.0.1:" + port + "/zips/");
	}

	public StandInServer(int port, int pause) throws IOException {
		this.pause = pause;
		accounts = (JSONArray) JSONValue.parse(Files.readString(new File("stubs", "accounts.json").toPath()));
		books = (JSONArray) JSONValue.parse(Files.readString(new File("stubs", "books.json").toPath()));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ws/", this::service);
		server.createContext("/zips/", this::zip);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void service(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/ws/".length());
		if (method.isEmpty()) {
			send(ex, 200, "Service web de la bibliothèque (remplacement)".getBytes(StandardCharsets.UTF_8), 0);
			return;
		}
		JSONArray params = (JSONArray) JSONValue.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		JSONObject account = cookie == null ? null : sessions.get(cookie);
		Object result;
		if (method.equals("Authenticate")) {
			account = null;
			for (Object o : accounts) {
				JSONObject a = (JSONObject) o;
				if (a.get("login").equals(params.get(0)) && a.get("password").equals(params.get(1))) {
					account = a;
				}
			}
			if (account == null) {
				result = error("1", "Numéro ou mot de passe incorrect.");
			} else {
				String session = "session=" + UUID.randomUUID();
				sessions.put(session, account);
				ex.getResponseHeaders().add("Set-Cookie", session + "; Path=/");
				result = person(account);
			}
		} else if (account == null) {
			result = error("2", "Pas de session ouverte.");
		} else if (method.equals("GetWishes")) {
			result = wishes(account, "http://" + ex.getRequestHeaders().getFirst("Host") + "/zips/");
		} else if (method.equals("DeleteWish")) {
			result = deleteWish(account, Integer.parseInt(((String) params.get(0)).trim()));
		} else if (method.equals("Disconnect")) {
			sessions.remove(cookie);
			result = new JSONObject();
		} else {
			result = error("3", "Méthode inconnue: " + method);
		}
		JSONObject answer = new JSONObject();
		answer.put(method + "Result", result);
		send(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), 0);
	}

	JSONObject error(String code, String reason) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("reason", reason);
		return error;
	}

	JSONObject person(JSONObject account) {
		JSONObject person = new JSONObject();
		for (String key : new String[] { "login", "id", "firstName", "lastName" }) {
			person.put(key, account.get(key));
		}
		return person;
	}

	synchronized JSONArray wishes(JSONObject account, String zipFolder) {
		JSONArray list = new JSONArray();
		for (Object o : (JSONArray) account.get("wishes")) {
			JSONObject wish = (JSONObject) o;
			JSONObject book = book(Integer.parseInt((String) wish.get("code")));
			JSONObject entry = new JSONObject();
			for (String key : new String[] { "id", "code", "title", "author", "reader", "media" }) {
				entry.put(key, book.get(key));
			}
			entry.put("date", wish.get("date"));
			JSONObject files = new JSONObject();
			if (Boolean.TRUE.equals(book.get("zip"))) {
				JSONObject zip = new JSONObject();
				zip.put("uri", zipFolder + String.format("%05d", Integer.parseInt((String) book.get("code"))) + ".zip");
				files.put("zip", zip);
			}
			entry.put("files", files);
			list.add(entry);
		}
		return list;
	}

	synchronized JSONObject deleteWish(JSONObject account, int code) {
		JSONArray wishes = (JSONArray) account.get("wishes");
		for (Object o : wishes) {
			if (Integer.parseInt((String) ((JSONObject) o).get("code")) == code) {
				wishes.remove(o);
				JSONObject removed = new JSONObject();
				removed.put("code", Integer.toString(code));
				return removed;
			}
		}
		return error("4", "Pas de voeu " + code + ".");
	}

	JSONObject book(int code) {
		for (Object o : books) {
			JSONObject book = (JSONObject) o;
			if (Integer.parseInt((String) book.get("code")) == code) {
				return book;
			}
		}
		return null;
	}

	void zip(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/zips/".length());
		JSONObject book = name.matches("\\d{5}\\.zip") ? book(Integer.parseInt(name.substring(0, 5))) : null;
		if (book == null || !Boolean.TRUE.equals(book.get("zip"))) {
			send(ex, 404, new byte[0], 0);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("ncc.html"));
		zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html>\n<head>\n"
				+ "<meta name=\"dc:title\" content=\"" + book.get("title") + "\" />\n"
				+ "<meta name=\"dc:creator\" content=\"" + book.get("author") + "\" />\n"
				+ "<meta name=\"dc:format\" content=\"Daisy 2.02\" />\n"
				+ "</head>\n<body>\n<h1 class=\"title\" id=\"t1\"><a href=\"01.smil#t1\">" + book.get("title")
				+ "</a></h1>\n</body>\n</html>\n").getBytes(StandardCharsets.UTF_8));
		// son fictif, d'octets aléatoires pour que le zip ait la taille d'un vrai livre (>= 16 Ko)
		byte[] son = new byte[16 * 1024];
		new Random(name.hashCode()).nextBytes(son);
		zip.putNextEntry(new ZipEntry("01.mp3"));
		zip.write(son);
		zip.close();
		send(ex, 200, bytes.toByteArray(), pause, !Boolean.FALSE.equals(book.get("taille")));
	}

	void send(HttpExchange ex, int status, byte[] body, int pause) throws IOException {
		send(ex, status, body, pause, true);
	}

	void send(HttpExchange ex, int status, byte[] body, int pause, boolean taille) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : taille ? body.length : 0);
		OutputStream out = ex.getResponseBody();
		try {
			for (int i = 0; i < body.length; i += 1024) {
				out.write(body, i, Math.min(1024, body.length - i));
				out.flush();
				if (pause > 0) {
					Thread.sleep(pause);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			ex.close();
		}
	}
}
