package ch.torvevel.livreen1clic.gui;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.Supplier;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import stubs.StandInServer;

/**
 * Base des tests: pour chaque test, le serveur de remplacement et un dossier personnel neuf (avec
 * un support vide); et la recherche des fenêtres et boutons que voit l'auditeur.
 */
public abstract class AvecServeur {
	static int port;
	StandInServer server;
	File home;
	File support;

	@BeforeClass
	public static void adresse() throws Exception {
		port = adresses();
	}

	/**
	 * Pause de l'envoi des zips, en millisecondes par Ko.
	 */
	int pause() {
		return 0;
	}

	@Before
	public void demarrer() throws Exception {
		server = new StandInServer(port, pause());
		home = home();
		support = new File(home, "support");
		support.mkdir();
		LoginFrame.mainFrame = null;
	}

	@After
	public void arreter() throws Exception {
		fermerTout();
		server.stop();
	}

	/**
	 * Choisit le port du serveur de remplacement et y pointe le programme; à appeler avant de
	 * toucher ses classes, qui lisent les adresses au chargement.
	 */
	public static int adresses() throws Exception {
		ServerSocket libre = new ServerSocket(0);
		int port = libre.getLocalPort();
		libre.close();
		System.setProperty("livreen1clic.ws", "http://127.0.0.1:" + port + "/ws/");
		System.setProperty("livreen1clic.zips", "http://127.0.0.1:" + port + "/zips/");
		return port;
	}

	/**
	 * Un dossier personnel vide: bsrsync.properties, "Mes documents" et le dossier temporaire y sont.
	 */
	public static File home() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.toString());
		File temp = new File(home, "temp");
		temp.mkdir();
		System.setProperty("java.io.tmpdir", temp.toString());
		return home;
	}

	/**
	 * Enregistre l'auditeur 12345 (déjà venu) et la destination (null: celle par défaut), puis
	 * démarre comme le programme: la connexion automatique ouvre la fenêtre principale.
	 */
	public static MainFrame connecte(String destination) throws Exception {
		SettingsManager sm = new SettingsManager();
		sm.saveUser("12345");
		sm.savePassword("lecture");
		sm.saveVisite1("dejavenu!");
		if (destination != null) {
			sm.saveDestination(destination);
		}
		new LoginFrame(false);
		return LoginFrame.mainFrame;
	}

	public static void fermerTout() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	public static <T> T attendre(Supplier<T> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			T t = condition.get();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(50);
		}
		return null;
	}

	public static Window fenetre(String titre) {
		for (Window w : Window.getWindows()) {
			String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : "";
			if (w.isVisible() && titre.equals(t)) {
				return w;
			}
		}
		return null;
	}

	/**
	 * La fenêtre visible de cette classe, attendue quelques secondes.
	 */
	public static <T extends Window> T fenetre(Class<T> classe) throws Exception {
		return classe.cast(attendre(() -> {
			for (Window w : Window.getWindows()) {
				if (classe.isInstance(w) && w.isVisible()) {
					return w;
				}
			}
			return null;
		}));
	}

	public static AbstractButton bouton(Container dans, String texte) {
		for (Component c : dans.getComponents()) {
			if (c instanceof AbstractButton && c.isShowing() && texte.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = bouton((Container) c, texte);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Le bouton du popUp (fenêtre "Message") qui montre ce texte, ou null.
	 */
	public static AbstractButton popUpVisible(String message) {
		for (Window f : Window.getWindows()) {
			AbstractButton b = f instanceof Frame && "Message".equals(((Frame) f).getTitle()) ? bouton(f, message) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	public static AbstractButton popUp(String message) throws Exception {
		return attendre(() -> popUpVisible(message));
	}

	/**
	 * Clique le bouton du dialogue (JOptionPane) de ce titre, dès qu'il paraît; rend sa question.
	 */
	public static String repondre(String titre, String choix) throws Exception {
		Window dialogue = attendre(() -> fenetre(titre));
		assertNotNull("dialogue " + titre, dialogue);
		String question = String.valueOf(((JOptionPane) ((JDialog) dialogue).getContentPane().getComponent(0)).getMessage());
		AbstractButton b = bouton(dialogue, choix);
		assertNotNull("choix " + choix, b);
		SwingUtilities.invokeLater(() -> b.doClick());
		attendre(() -> !dialogue.isVisible());
		return question;
	}

	public static void cliquer(AbstractButton b) throws Exception {
		assertNotNull(b);
		SwingUtilities.invokeLater(() -> b.doClick());
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Appuie une touche sur le composant; rend la main aussi quand elle ouvre un dialogue modal.
	 */
	public static void touche(Component c, int code) throws Exception {
		SwingUtilities.invokeLater(() -> c.dispatchEvent(
				new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
		SwingUtilities.invokeAndWait(() -> {});
	}
}
