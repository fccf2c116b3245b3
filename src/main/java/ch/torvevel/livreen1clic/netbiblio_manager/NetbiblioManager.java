package ch.torvevel.livreen1clic.netbiblio_manager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Client du service web de la bibliothèque: chaque méthode est appelée en POST sur
 * <adresse><méthode> avec ses paramètres dans un tableau JSON, et la réponse porte le résultat
 * sous "<méthode>Result". Le cookie de session reçu est renvoyé aux appels suivants.
 */
public class NetbiblioManager {

	// adresse du service; -Dlivreen1clic.ws=... la remplace (tests, serveur de remplacement)
	static final String wsUrl = System.getProperty("livreen1clic.ws",
			"https://ws.audiolibrary.example/ws/");
	private String session;

	/**
	 * Vrai si le service répond.
	 */
	public boolean checkWSAccess() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(wsUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			System.out.println(e.toString());
			return false;
		}
	}

	/**
	 * Appelle la méthode du service avec ses paramètres et rend la réponse JSON.
	 */
	@SuppressWarnings("unchecked")
	public String getJson(String method, String[] params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(wsUrl + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (session != null) {
				conn.setRequestProperty("Cookie", session);
			}
			JSONArray paramsArray = new JSONArray();
			for (String param : params) {
				paramsArray.add(param);
			}
			OutputStream out = conn.getOutputStream();
			out.write(paramsArray.toJSONString().getBytes(StandardCharsets.UTF_8));
			out.close();
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				session = cookie.split(";")[0];
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return json;
		} catch (Exception e) {
			System.out.println(e.toString());
			return "{}";
		}
	}

	public JSONObject getResultNode(String json, String method) {
		return (JSONObject) getResult(json, method);
	}

	public JSONArray getResultArray(String json, String method) {
		return (JSONArray) getResult(json, method);
	}

	private Object getResult(String json, String method) {
		return ((JSONObject) JSONValue.parse(json)).get(method + "Result");
	}
}
