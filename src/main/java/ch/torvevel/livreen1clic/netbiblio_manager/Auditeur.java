package ch.torvevel.livreen1clic.netbiblio_manager;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Library account built from the Authenticate answer; every server call goes through the shared
 * static nm, so init() must run first.
 */
public class Auditeur {
	
	private int numero;
	private int id;
	private String firstname;
	private String lastname;
	private String password;
	private Boolean genre; // true Monsieur false Madame
	private static String version = "L1C_2.3.2";
	private ListeLivres listeVoeux;

	/**
	 * Queries the server on each call; the last result is kept in listeVoeux for toString.
	 */
	public ListeLivres getListeVoeux() {
		String[] paramsList = {};
		/**Récupération du JSon de résultat de GetWishes*/
		String jSonString = nm.getJson("GetWishes", paramsList);
		/**On récupère le résultat proprement dit*/
		JSONArray responseNode = nm.getResultArray(jSonString, "GetWishes");
		Object[] bookList = responseNode.toArray();
		System.out.println("booklist: "+bookList.length);
		listeVoeux = new ListeLivres(bookList);
		return listeVoeux;
	}

	private static NetbiblioManager nm = null;

	/**
	 * login and id arrive as strings; a non-numeric value throws NumberFormatException.
	 */
	public Auditeur(JSONObject auditeurNode) {
		numero = Integer.parseInt((String) auditeurNode.get("login"));
		id = Integer.parseInt((String) auditeurNode.get("id"));
		firstname= (String) auditeurNode.get("firstName");
		lastname= (String) auditeurNode.get("lastName");
	}

	public String toString() {
		String result="Auditeur n° " + numero+"\n";
		if(Boolean.TRUE.equals(genre)) {
			result += "Monsieur ";
		}else if(genre != null){ // null: la réponse d'Authenticate ne donne pas le genre
			result += "Madame ";
		}
		result += firstname + " " + lastname +"\n";
		if(listeVoeux != null) result += listeVoeux.toString();
		return result;
	}
	public int getNumero() { return numero; }
	public int getId() { return id; }
	public String getFirstname() { return firstname; }
	public String getLastname() { return lastname; }
	public String getPassword() { return password; }
	public Boolean getGenre() { 
		return genre; }
	
	/**
	 * Création du gestionnaire Netbiblio partagé.
	 */
	public static void init() {
		nm = new NetbiblioManager();
	}
	/**
	 * Returns null when the answer carries an error "code", after printing its "reason".
	 */
	public static Auditeur checkLogin(String numero, String password){
		String paramsList[] = {numero, password, version};
		/**Récupération du JSon de résultat de Authenticate*/
		String jSonString = nm.getJson("Authenticate", paramsList);
		System.out.println(jSonString);
		/**On récupère le résultat proprement dit*/
		JSONObject responseNode = nm.getResultNode(jSonString, "Authenticate");
		if (responseNode.get("code") != null) {
			System.out.println("Erreur: "+responseNode.get("reason"));
			return null;
		}
		return new Auditeur(responseNode);
	}
	/**
	 * Also clears the saved user and password, so no automatic login follows.
	 */
	public static void disconnect(){
		String[] paramsList = {};
		/**Récupération du JSon de résultat */
		String jSonString = nm.getJson("Disconnect", paramsList);
		/**On récupère le résultat proprement dit*/
		nm.getResultNode(jSonString, "Disconnect");
		SettingsManager sm = new SettingsManager();
		sm.saveUser("");
		sm.savePassword("");
	}
	/**
	 * Returns true whatever the server answers.
	 */
	public boolean removeWish(String numero) {
		String[] paramsList = {numero};
		/**Récupération du JSon de résultat de DeleteWish*/
		String jSonString = nm.getJson("DeleteWish", paramsList);
		System.out.println(jSonString);
		/**On récupère le résultat proprement dit*/
		nm.getResultNode(jSonString, "DeleteWish");
		return true;
	}
	
	
}
