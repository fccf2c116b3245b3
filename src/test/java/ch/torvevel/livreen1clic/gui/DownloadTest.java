package ch.torvevel.livreen1clic.gui;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ch.torvevel.livreen1clic.netbiblio_manager.Auditeur;
import ch.torvevel.livreen1clic.netbiblio_manager.Livre;

/**
 * La liste de voeux et le téléchargement d'un livre jusqu'au support, avec ses refus.
 */
public class DownloadTest extends AvecServeur {
	/**
	 * Column 0 of the shared static table holds the title.
	 */
	String titre(int ligne) {
		return (String) MainFrame.table.getValueAt(ligne, 0);
	}

	@Test
	public void listeDeVoeuxSansLesLivresSansZip() throws Exception {
		MainFrame mf = connecte(support + File.separator);
		// Five rows are shown and Candide must be none of them, even though the test name ties its
		// absence to books without a zip.
		assertEquals(5, MainFrame.table.getRowCount());
		assertEquals("Le Grand Meaulnes", titre(0));
		assertEquals("Alain-Fournier", MainFrame.table.getValueAt(0, 1));
		for (int i = 0; i < 5; i++) {
			assertNotEquals("Candide", titre(i));
		}
		// The title ends with the destination that updateTitle received at start-up.
		assertTrue(mf.getTitle().endsWith(support + File.separator));
	}

	@Test
	public void telechargerCopieLeLivreEtLeRetireDeLaListe() throws Exception {
		MainFrame mf = connecte(support + File.separator);
		MainFrame.table.setRowSelectionInterval(1, 1);
		cliquer(bouton(mf, "Télécharger"));
		assertNotNull(popUp("Le téléchargement de \"Germinal\" a commencé."));
		// Choosing removal drops Germinal from the table, so the former row 2, Le Horla, becomes
		// row 1 once four rows remain.
		String question = repondre("Retirer ce livre de la liste de voeux?", "Retirer de la liste de voeux");
		assertTrue(question.contains("Germinal"));
		assertNotNull(attendre(() -> MainFrame.table.getRowCount() == 4));
		assertEquals("Le Horla", titre(1));

		File livre = new File(support, "02201");
		// The book folder on the support is 02201, with ncc.html naming Germinal and the mp3 at
		// its full 16384 bytes.
		assertTrue(Files.readString(new File(livre, "ncc.html").toPath()).contains("content=\"Germinal\""));
		assertEquals(16384, new File(livre, "01.mp3").length());
		// The empty temp folder shows that neither the zip nor the unpacked folder stays behind.
		assertEquals(0, new File(home, "temp").list().length);

		// A fresh login fetches the list from the server again, which shows the removal reached
		// the server and not only the table.
		Auditeur.init();
		for (Livre l : Auditeur.checkLogin("12345", "lecture").getListeVoeux().getListe()) {
			assertNotEquals(2201, l.getNoticeNr());
		}
	}

	@Test
	public void entreeSurLaListeTelechargeVersMesDocumentsParDefautEtLaisserGardeLeVoeu() throws Exception {
		connecte(null);
		MainFrame.table.setRowSelectionInterval(2, 2);
		touche(MainFrame.table, KeyEvent.VK_ENTER);
		repondre("Retirer ce livre de la liste de voeux?", "Laisser sur la liste de voeux");
		// With no saved destination the book goes to the home folder, and no fallback popup
		// appears because home is the default rather than a replacement.
		assertTrue(new File(home, "00310/ncc.html").exists());
		assertNull(popUpVisible("Le livre sera téléchargé vers \"Mes documents\"."));
		assertEquals(5, MainFrame.table.getRowCount());
		Auditeur.init();
		assertEquals(5, Auditeur.checkLogin("12345", "lecture").getListeVoeux().getSize());
	}

	@Test
	public void zipSansTailleAnnonceeArriveEntier() throws Exception {
		connecte(support + File.separator);
		MainFrame.table.setRowSelectionInterval(4, 4);
		touche(MainFrame.table, KeyEvent.VK_ENTER);
		repondre("Retirer ce livre de la liste de voeux?", "Laisser sur la liste de voeux");
		// Only the size of the first mp3 is checked: all 16384 bytes must arrive.
		assertEquals(16384, new File(support, "06120/01.mp3").length());
	}

	@Test
	public void livreDejaSurLeSupportRefuse() throws Exception {
		File ancien = new File(support, "ancien");
		ancien.mkdir();
		// The folder name differs from the book number, so the refusal has to come from the title
		// read in ncc.html, which matches row 0.
		Files.writeString(new File(ancien, "ncc.html").toPath(), "<meta name=\"dc:title\" content=\"Le Grand Meaulnes\" />\n");
		MainFrame mf = connecte(support + File.separator);
		cliquer(bouton(mf, "Télécharger"));
		assertNotNull(popUp("Livre déjà sur le support."));
		assertNull(bouton(mf, "Annuler Le Grand Meaulnes"));
		assertFalse(new File(support, "01234").exists());
	}

	@Test
	public void supportPleinRefuse() throws Exception {
		// /proc/ existe mais n'a aucun espace libre
		MainFrame mf = connecte("/proc/");
		cliquer(bouton(mf, "Télécharger"));
		assertNotNull(popUp("Pas suffisament d'espace libre, faites de la place!"));
		assertNull(bouton(mf, "Annuler Le Grand Meaulnes"));
	}

	@Test
	public void destinationAbsenteVaDansMesDocuments() throws Exception {
		// A destination that does not exist falls back to the home folder with a popup, and the
		// book still arrives there.
		MainFrame mf = connecte(new File(home, "absent") + File.separator);
		cliquer(bouton(mf, "Télécharger"));
		assertNotNull(popUp("Le livre sera téléchargé vers \"Mes documents\"."));
		repondre("Retirer ce livre de la liste de voeux?", "Laisser sur la liste de voeux");
		assertTrue(new File(home, "01234/ncc.html").exists());
	}
}
