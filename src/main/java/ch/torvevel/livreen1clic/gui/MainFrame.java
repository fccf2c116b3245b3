/*
 * Builds the main window: the listener's wish list in a table, six buttons, and a box where the
 * DownloadManager places one row per download. The static fields myself, table and livres let
 * other classes call updateWishList and updateTitle without holding the window. Enter on the table
 * and the Télécharger button both hand the selected book to dm.add. removeId only edits livres,
 * and updateWishList then rebuilds the table from it. Closing the window goes through sortir,
 * which cancels downloads before the program exits.
 */
package ch.torvevel.livreen1clic.gui;

import ch.torvevel.livreen1clic.file_manager.DownloadManager;
import ch.torvevel.livreen1clic.file_manager.SettingsManager;
import ch.torvevel.livreen1clic.netbiblio_manager.Auditeur;
import ch.torvevel.livreen1clic.netbiblio_manager.Livre;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Fenêtre principale: la liste de voeux de l'auditeur, les téléchargements en cours et les
 * boutons vers les autres fenêtres.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Vrai tant que la fenêtre montre la liste de voeux.
	 */
	public static boolean wishMode;
	/**
	 * Set first in the constructor because updateTitle, called right after, reads it; calling
	 * updateTitle before any MainFrame exists dereferences null.
	 */
	static MainFrame myself;
	static JTable table;
	/**
	 * Row i of the table shows livres.elementAt(i), and telecharger relies on that match, so the
	 * model must be rebuilt after livres changes.
	 */
	static Vector<Livre> livres;
	static Font mainFont = new Font("SansSerif", Font.BOLD, 30);
	DownloadManager dm;

	public MainFrame(Auditeur auditeur, boolean visite1) {
		myself = this;
		updateTitle(new SettingsManager().getDestination());
		// The close box does nothing by itself, so closing always passes through sortir and
		// running downloads are cancelled.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) { sortir(); }
		});

		livres = new Vector<Livre>(auditeur.getListeVoeux().getListe());
		wishMode = true;
		table = new JTable();
		table.setFont(mainFont);
		table.setRowHeight(50);
		updateWishList();
		// Entrée sur la liste télécharge le livre choisi
		table.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					// Consuming the event stops JTable's own Enter action, which would move the
					// selection to the next row before or after the download starts.
					keyEvent.consume();
					telecharger();
				}
			}
			public void keyTyped(KeyEvent keyEvent) {}
			public void keyReleased(KeyEvent keyEvent) {}
		});

		Box downloadBox = Box.createVerticalBox();
		dm = new DownloadManager(downloadBox, Integer.toString(auditeur.getNumero()), auditeur, this);

		ActionListener boutonsL = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				String command = actionEvent.getActionCommand();
				if (command.equals("Télécharger")) telecharger();
				if (command.equals("Destination")) new DestinationFrame();
				if (command.equals("Livres sur le support")) new ViewFrame();
				if (command.equals("Aide")) new HelpFrame();
				if (command.equals("Déconnecter")) deconnecter();
				if (command.equals("Sortir")) sortir();
			}
		};
		// noms and mnemonics are parallel: index i pairs a label with its Alt key, for example
		// "Aide" with VK_I. The listener compares the action command, which defaults to the label,
		// so a renamed button needs the same change in boutonsL.
		JPanel boutons = new JPanel(new GridLayout(2, 3));
		String[] noms = { "Télécharger", "Destination", "Livres sur le support", "Aide", "Déconnecter", "Sortir" };
		int[] mnemonics = { KeyEvent.VK_T, KeyEvent.VK_D, KeyEvent.VK_L, KeyEvent.VK_I, KeyEvent.VK_C, KeyEvent.VK_S };
		for (int i = 0; i < noms.length; i++) {
			JButton bouton = new JButton(noms[i]);
			bouton.setFont(mainFont);
			bouton.setMnemonic(mnemonics[i]);
			bouton.addActionListener(boutonsL);
			boutons.add(bouton);
		}

		add(boutons, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(downloadBox, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(1300, 800));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		// Focus goes to the table so that Enter downloads the preselected first row without a
		// click.
		table.requestFocusInWindow();

		// première visite: l'aide s'ouvre une fois
		if (visite1) {
			new HelpFrame();
		}
	}

	void telecharger() {
		int ligne = table.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected, for example on an empty list, and then
		// nothing is downloaded.
		if (ligne < 0) return;
		Livre livre = livres.elementAt(ligne);
		dm.add(livre.getNoticeNr(), livre.getTitle(), livre.getNoticeId(), livre.getZipFile());
	}

	void deconnecter() {
		Auditeur.disconnect();
		// The window is hidden, not disposed, while a new login window opens.
		setVisible(false);
		new LoginFrame(true);
	}

	void sortir() {
		dm.cancelAll();
		System.exit(0);
	}

	/**
	 * Retire le livre de la liste affichée; updateWishList() refait ensuite le tableau.
	 */
	public void removeId(int noticeId) {
		// Removing inside the for-each is fine only because the method returns at once; only the
		// first book with that id goes.
		for (Livre livre : livres) {
			if (livre.getNoticeId() == noticeId) {
				livres.remove(livre);
				return;
			}
		}
	}

	public static void updateWishList() {
		Object[] columnNames = { "Titre", "Auteur", "Lecteur", "Durée" };
		Object[][] rowData = new Object[livres.size()][];
		for (int i = 0; i < rowData.length; i++) {
			Livre livre = livres.elementAt(i);
			rowData[i] = new Object[] { livre.getTitle(), livre.getAuthor(), livre.getReader(), livre.getDuration() };
		}
		table.setModel(new NonEditableDefaultTableModel(rowData, columnNames));
		// Selects row 0 so that Enter or Télécharger works straight away; an empty list leaves no
		// selection.
		if (rowData.length > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	public static void updateTitle(String destination) {
		myself.setTitle("Livre en 1 clic, liste de voeux. Destination: " + destination);
	}

	public static void popUp(String message) {
		LoginFrame.popUp(message);
	}
}
