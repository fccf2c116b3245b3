/*
 * Tests the windows opened from the main window: destination choice, books on the support with
 * deletion, and help. It also tests the separate menu window. Before each test the listener is
 * logged in with the temporary support as destination. The helper livre creates a book folder on
 * the support whose NCC.HTML carries title and creator meta tags, so the books view has something
 * to read.
 */
package ch.torvevel.livreen1clic.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.Before;
import org.junit.Test;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;
import ch.torvevel.livreen1clic.file_manager.TextValue;

/**
 * Les fenêtres ouvertes depuis la fenêtre principale (destination, livres sur le support, aide)
 * et la fenêtre de menu.
 */
public class WindowsTest extends AvecServeur {
	MainFrame mf;

	@Before
	public void connexion() throws Exception {
		mf = connecte(support + File.separator);
	}

	void livre(String dossier, String titre, String auteur) throws Exception {
		File d = new File(support, dossier);
		d.mkdir();
		// The upper-case file name still yields a row below, so the view finds the file whatever
		// its case.
		Files.writeString(new File(d, "NCC.HTML").toPath(), "<meta name=\"dc:title\" content=\"" + titre
				+ "\" />\n<meta name=\"dc:creator\" content=\"" + auteur + "\" />\n");
	}

	@Test
	public void destinationEchapGardeEnregistrerChange() throws Exception {
		String mesDocuments = home + File.separator;
		cliquer(bouton(mf, "Destination"));
		DestinationFrame df = (DestinationFrame) fenetre("Choix du support");
		// The first choice is the home folder: its label starts with "Mes Documents - " and its
		// value is the home path plus a separator.
		TextValue premier = (TextValue) df.combo.getItemAt(0);
		assertTrue(premier.toString().startsWith("Mes Documents - "));
		assertEquals(mesDocuments, premier.getValue());

		// Escape closes the window without saving, even after the selection changed: the support
		// is still the destination.
		df.combo.setSelectedIndex(0);
		touche(df.combo, KeyEvent.VK_ESCAPE);
		assertFalse(df.isVisible());
		assertEquals(support + File.separator, new SettingsManager().getDestination());

		cliquer(bouton(mf, "Destination"));
		df = (DestinationFrame) fenetre("Choix du support");
		df.combo.setSelectedIndex(0);
		// Enregistrer saves the choice and updates the main window title through updateTitle.
		cliquer(bouton(df, "Enregistrer"));
		assertFalse(df.isVisible());
		assertEquals(mesDocuments, new SettingsManager().getDestination());
		assertTrue(mf.getTitle().endsWith(mesDocuments));

		// le livre suivant va vers la nouvelle destination
		touche(MainFrame.table, KeyEvent.VK_ENTER);
		repondre("Retirer ce livre de la liste de voeux?", "Laisser sur la liste de voeux");
		assertTrue(new File(home, "01234/ncc.html").exists());
		assertFalse(new File(support, "01234").exists());
	}

	@Test
	public void destinationParEntree() throws Exception {
		cliquer(bouton(mf, "Destination"));
		DestinationFrame df = (DestinationFrame) fenetre("Choix du support");
		// Enter saves like Enregistrer; the result is the home folder without any explicit
		// selection.
		touche(df.combo, KeyEvent.VK_ENTER);
		assertFalse(df.isVisible());
		assertEquals(home + File.separator, new SettingsManager().getDestination());
	}

	@Test
	public void livresSurLeSupportEtEffacement() throws Exception {
		livre("11111", "Germinal", "Émile Zola");
		livre("22222", "Le Horla", "Guy de Maupassant");
		// A folder without NCC.HTML is not listed, so only two rows appear.
		new File(support, "33333").mkdir();
		cliquer(bouton(mf, "Livres sur le support"));
		ViewFrame vf = fenetre(ViewFrame.class);
		// Free space appears in the title as a whole number of gigabytes.
		assertTrue(vf.getTitle().matches("Espace libre sur lecteur: \\d+Go"));
		assertEquals(2, vf.table.getRowCount());
		// The row order is not fixed, so the test finds Le Horla's row first and expects Germinal
		// in the other.
		int horla = "Le Horla, par Guy de Maupassant".equals(vf.table.getValueAt(0, 0)) ? 0 : 1;
		assertEquals("Germinal, par Émile Zola", vf.table.getValueAt(1 - horla, 0));

		vf.table.setRowSelectionInterval(horla, horla);
		// The E key starts deletion like the Effacer button; answering Annuler keeps the folder.
		touche(vf.table, KeyEvent.VK_E);
		repondre("Souhaitez-vous supprimer ce livre?", "Annuler");
		assertTrue(new File(support, "22222").exists());

		cliquer(bouton(vf, "Effacer"));
		// The confirm button quotes the book. Confirming removes the folder and its row while the
		// other book stays.
		repondre("Souhaitez-vous supprimer ce livre?", "Effacer \"Le Horla, par Guy de Maupassant\"?");
		assertFalse(new File(support, "22222").exists());
		assertEquals(1, vf.table.getRowCount());
		assertTrue(new File(support, "11111").exists());

		touche(vf.table, KeyEvent.VK_ESCAPE);
		assertFalse(vf.isVisible());
	}

	@Test
	public void pasDeLivreSurLeSupport() throws Exception {
		cliquer(bouton(mf, "Livres sur le support"));
		// With no book, the view shows one button carrying the message, and clicking it takes it
		// off screen.
		AbstractButton pasDeLivre = bouton(fenetre(ViewFrame.class), "Pas de livre sur le support.");
		assertNotNull(pasDeLivre);
		cliquer(pasDeLivre);
		assertFalse(pasDeLivre.isShowing());
	}

	@Test
	public void aideMontreLaPageEtEchapLaFerme() throws Exception {
		cliquer(bouton(mf, "Aide"));
		HelpFrame aide = fenetre(HelpFrame.class);
		JEditorPane page = (JEditorPane) ((JScrollPane) aide.getContentPane().getComponent(0)).getViewport().getView();
		// The help page fills in after the window opens, so the test polls until its text mentions
		// "Livres sur le support".
		String texte = attendre(() -> {
			try {
				String t = page.getDocument().getText(0, page.getDocument().getLength());
				return t.contains("Livres sur le support") ? t : null;
			} catch (Exception e) {
				return null;
			}
		});
		assertNotNull(texte);
		touche(page, KeyEvent.VK_ESCAPE);
		assertFalse(aide.isVisible());
	}

	@Test
	public void menuOuvreCinqBoutons() throws Exception {
		// Opening the menu through its main must show all five buttons, found by their text.
		MenuFrame.main(new String[0]);
		MenuFrame menu = fenetre(MenuFrame.class);
		assertNotNull(menu);
		for (String texte : new String[] { "Liste de voeux", "Recherche de livre", "Nouveautés", "Livres par genre", "Recherche de livres" }) {
			assertNotNull(texte, bouton(menu, texte));
		}
	}
}
