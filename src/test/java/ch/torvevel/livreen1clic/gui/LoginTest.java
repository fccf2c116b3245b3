/*
 * Tests start-up, manual and automatic login, the help shown on a first visit, and logout through
 * LoginFrame. It also tests the web-service session directly through NetbiblioManager. Saved
 * settings live in the fresh home folder each test gets, so one test's saved user, password or
 * visit flag never reaches another.
 */
package ch.torvevel.livreen1clic.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;
import ch.torvevel.livreen1clic.netbiblio_manager.NetbiblioManager;
import stubs.StandInServer;

/**
 * Démarrage, connexion (manuelle, automatique, première visite) et déconnexion.
 */
public class LoginTest extends AvecServeur {
	SettingsManager sm;

	@Before
	public void reglages() {
		sm = new SettingsManager();
	}

	/**
	 * Opens a login window and fills both fields without submitting them.
	 */
	LoginFrame saisie(String numero, String motDePasse) throws Exception {
		LoginFrame lf = new LoginFrame(false);
		LoginFrame.userNameField.setText(numero);
		LoginFrame.passwordField.setText(motDePasse);
		return lf;
	}

	@Test
	public void demarrageRemplitLesChampsEnregistres() throws Exception {
		sm.saveUser("12345");
		LoginFrame lf = new LoginFrame(false);
		assertTrue(lf.isVisible());
		assertEquals("12345", LoginFrame.userNameField.getText());
		assertEquals("", new String(LoginFrame.passwordField.getPassword()));
		assertNotNull(bouton(lf, "Connecter"));
		// Only a user was saved, so no automatic login happens and no main window exists.
		assertNull(LoginFrame.mainFrame);
	}

	@Test
	public void javaDansUnDossierAvecEspaceActiveLAccessBridge() throws Exception {
		// Fakes a java.home whose path contains a space. It holds a shell script named
		// jabswitch.exe that writes its arguments to a .args file, and a start with true must run
		// it with -enable. The real java.home is restored in the finally.
		File bin = new File(home, "Program Files/bin");
		bin.mkdirs();
		File jabswitch = new File(bin, "jabswitch.exe");
		Files.writeString(jabswitch.toPath(), "#!/bin/sh\necho \"$@\" > \"$0.args\"\n");
		jabswitch.setExecutable(true);
		String javaHome = System.getProperty("java.home");
		System.setProperty("java.home", bin.getParent());
		try {
			new LoginFrame(true);
		} finally {
			System.setProperty("java.home", javaHome);
		}
		File args = new File(bin, "jabswitch.exe.args");
		// The script may run after the constructor returns, so the test polls until the args file
		// has content.
		assertNotNull(attendre(() -> args.length() > 0));
		assertEquals("-enable\n", Files.readString(args.toPath()));
	}

	@Test
	public void serveurInjoignableMontreLErreurSansChamps() throws Exception {
		// The server is stopped before the frame opens. It is restarted on the same port
		// afterwards so the @After can stop a live server.
		server.stop();
		LoginFrame lf = new LoginFrame(false);
		assertNotNull(popUpVisible("Connexion au serveur de livres sur internet impossible."));
		assertNull(bouton(lf, "Connecter"));
		server = new StandInServer(port, 0);
	}

	@Test
	public void premiereConnexionParEntreeOuvreLaFenetrePrincipaleEtLAide() throws Exception {
		LoginFrame lf = saisie("12345", "lecture");
		touche(LoginFrame.passwordField, KeyEvent.VK_ENTER);
		// The login finishes after the key event is handled, so the test waits for mainFrame to be
		// set.
		assertNotNull(attendre(() -> LoginFrame.mainFrame));
		assertTrue(LoginFrame.mainFrame.isVisible());
		assertFalse(lf.isVisible());
		assertNotNull(fenetre("Aide"));
		SettingsManager relu = new SettingsManager();
		assertEquals("12345", relu.getUser());
		assertEquals("lecture", relu.getPassword());
		// A visit flag is saved after the first login, which is why the second login below opens
		// no help.
		assertNotNull(relu.getVisite1());

		// les connexions suivantes n'ouvrent plus l'aide
		fermerTout();
		// Clearing the static reference lets the wait below see the new window and not the
		// disposed one.
		LoginFrame.mainFrame = null;
		new LoginFrame(true);
		// The fields come from the saved user and password, so clicking Connecter alone logs in.
		cliquer(bouton(attendre(() -> fenetre("Livre en 1 clic, connexion.")), "Connecter"));
		assertNotNull(attendre(() -> LoginFrame.mainFrame));
		assertNull(fenetre("Aide"));
	}

	@Test
	public void mauvaisMotDePasseOuChampVideRefuses() throws Exception {
		LoginFrame lf = saisie("12345", "faux");
		cliquer(bouton(lf, "Connecter"));
		// A wrong password and then an empty one are both refused. The window stays, no main
		// window opens and no user is saved: getUser is null.
		assertNotNull(popUp("Informations de connexion incorrectes."));
		lf = saisie("12345", "");
		cliquer(bouton(lf, "Connecter"));
		assertNotNull(popUp("Entrez un numéro et un mot de passe."));
		assertTrue(lf.isVisible());
		assertNull(LoginFrame.mainFrame);
		assertNull(new SettingsManager().getUser());
	}

	@Test
	public void connexionAutomatiqueEtDeconnexion() throws Exception {
		MainFrame mf = connecte(support + File.separator);
		assertNotNull(mf);
		assertTrue(mf.isVisible());

		cliquer(bouton(mf, "Déconnecter"));
		assertFalse(mf.isVisible());
		assertNotNull(fenetre("Livre en 1 clic, connexion."));
		// Logout stores empty strings, not null, so the next start has nothing to log in with
		// automatically.
		assertEquals("", new SettingsManager().getUser());
		assertEquals("", new SettingsManager().getPassword());

		// au démarrage suivant, pas de connexion automatique ni de message
		fermerTout();
		LoginFrame.mainFrame = null;
		LoginFrame lf = new LoginFrame(false);
		assertTrue(lf.isVisible());
		assertNull(LoginFrame.mainFrame);
		// With empty saved fields the start-up attempts no login and shows no missing-field popup.
		assertNull(popUpVisible("Entrez un numéro et un mot de passe."));
	}

	@Test
	public void laSessionSuitLesAppelsJusquADisconnect() throws Exception {
		NetbiblioManager nm = new NetbiblioManager();
		assertTrue(nm.checkWSAccess());
		// The session cookie from Authenticate is sent with GetWishes, which returns two wishes as
		// an array.
		JSONObject auditeur = nm.getResultNode(nm.getJson("Authenticate", new String[] { "23456", "ecoute", "x" }), "Authenticate");
		assertEquals("23456", auditeur.get("login"));
		assertEquals(2, nm.getResultArray(nm.getJson("GetWishes", new String[0]), "GetWishes").size());
		nm.getJson("Disconnect", new String[0]);
		// After Disconnect, the same manager's GetWishes result is an object with code "2" instead
		// of the list.
		assertEquals("2", nm.getResultNode(nm.getJson("GetWishes", new String[0]), "GetWishes").get("code"));
	}
}
