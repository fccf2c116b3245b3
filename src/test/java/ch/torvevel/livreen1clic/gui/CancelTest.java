package ch.torvevel.livreen1clic.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;


/**
 * Téléchargements en cours: annuler, refus pendant un téléchargement, sortir. Le serveur envoie
 * les zips lentement (environ 3 secondes chacun).
 */
public class CancelTest extends AvecServeur {
	MainFrame mf;

	int pause() {
		return 150;
	}

	@Before
	public void connexion() throws Exception {
		mf = connecte(support + File.separator);
	}

	@After
	public void annulerTout() {
		mf.dm.cancelAll();
	}

	/**
	 * Selects the row, clicks Télécharger and returns that row's "Annuler <title>" button, or null
	 * when no download row appeared.
	 */
	AbstractButton telecharger(int ligne) throws Exception {
		MainFrame.table.setRowSelectionInterval(ligne, ligne);
		cliquer(bouton(mf, "Télécharger"));
		return bouton(mf, "Annuler " + MainFrame.table.getValueAt(ligne, 0));
	}

	void annulerLePremierDeDeux(boolean parEntree) throws Exception {
		AbstractButton annulerGerminal = telecharger(1);
		assertNotNull(annulerGerminal);
		// While the download runs, its zip sits in temp under the book number, 2201 for the row 1
		// book.
		assertTrue(new File(home, "temp/2201.zip").exists());
		assertTrue(annulerGerminal.getParent().getComponent(0) instanceof JProgressBar);
		// Waits until the row is laid out, so the key or the click reaches a visible button.
		assertNotNull(attendre(() -> annulerGerminal.getWidth() > 0));
		assertNotNull(telecharger(2));
		if (parEntree) {
			touche(annulerGerminal, KeyEvent.VK_ENTER);
		} else {
			cliquer(annulerGerminal);
		}
		// Only the Germinal row goes away. Le Horla still finishes, asks its wish-list question
		// and lands in 00310, while 02201 is never created.
		assertFalse(annulerGerminal.isShowing());
		assertNotNull(bouton(mf, "Annuler Le Horla"));
		String question = repondre("Retirer ce livre de la liste de voeux?", "Laisser sur la liste de voeux");
		assertTrue(question, question.contains("Le Horla"));
		assertTrue(new File(support, "00310/ncc.html").exists());
		assertFalse(new File(support, "02201").exists());
	}

	@Test
	public void annulerParLeBoutonLaisseLesAutres() throws Exception {
		annulerLePremierDeDeux(false);
	}

	@Test
	public void annulerParEntreeLaisseLesAutres() throws Exception {
		annulerLePremierDeDeux(true);
	}

	@Test
	public void memeLivreEtCinquiemeTelechargementRefuses() throws Exception {
		telecharger(1);
		telecharger(1);
		assertNotNull(popUp("Le livre 2201 est déjà en cours de téléchargement."));
		telecharger(0);
		telecharger(2);
		telecharger(3);
		// Rows 1, 0, 2 and 3 are already running; the refused repeat of row 1 does not count. So
		// row 4, the fifth, gets no cancel button.
		assertNull(telecharger(4));
		assertNotNull(popUp("Maximum de téléchargements simultanés (4) atteint."));
	}

	@Test
	public void sortirAnnuleLesTelechargements() throws Exception {
		telecharger(1);
		// Turns System.exit into an exception so the test JVM survives and can check the status is
		// 0; checkPermission allows everything else. It is reset to null in the finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			bouton(mf, "Sortir").doClick();
			fail("le programme aurait dû finir");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Waits longer than one slow zip, about 3 seconds, to show that the cancelled download
		// never reaches the question or the support.
		Thread.sleep(4000);
		assertNull(fenetre("Retirer ce livre de la liste de voeux?"));
		assertFalse(new File(support, "02201").exists());
	}
}
