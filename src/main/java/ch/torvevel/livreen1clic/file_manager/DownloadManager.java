/*
 * Queues book downloads, shows a progress bar and a cancel button for each book, and moves each
 * finished book onto the chosen medium. add checks for duplicates, the limit on simultaneous
 * downloads, an existing copy and free space, and then starts a Telechargement thread; that thread
 * calls finishedDownload, which runs a Decompressage. finishedDezip copies the unzipped folder
 * from the temp directory and drops the book's bookkeeping. All state is static and shared by
 * every instance: six parallel vectors describe the active downloads, and one index must point to
 * the same book in each of them.
 */
package ch.torvevel.livreen1clic.file_manager;

import ch.torvevel.livreen1clic.gui.MainFrame;
import ch.torvevel.livreen1clic.netbiblio_manager.Auditeur;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileSystemView;

public class DownloadManager { // s'occupe des telechargements zips /
								// decompression

	static String sourceFolder = System.getProperty("livreen1clic.zips", "https://medias.audiolibrary.example/zips/");
	/**
	 * Container that receives one panel (bar plus button) and one spacer for each download.
	 */
	static Box box;
	/**
	 * Book numbers being downloaded; a number's position here is the index used in currentIds,
	 * currentBars, currentTl, currentTitles and currentSizes, so every add or removal must touch
	 * all six vectors at the same index.
	 */
	static Vector<Integer> currentDownloads;
	static Vector<Integer> currentIds;
	static Vector<JProgressBar> currentBars;
	static Vector<Telechargement> currentTl;
	static Vector<String> currentTitles;
	/**
	 * Remote zip sizes in MiB, truncated by integer division (52,428,800 bytes gives 50), summed
	 * by dlSize for the free-space check.
	 */
	static Vector<Integer> currentSizes;

	static SettingsManager sm;
	static Font mainFont = new Font(Font.SANS_SERIF, Font.BOLD, 30);
	static String userNo;
	static Auditeur auditeur;
	static MainFrame mf;

	static File destinationFolder;

	/**
	 * add refuses a new download once currentDownloads holds this many entries.
	 */
	static int maxDownloads = 4;

	/**
	 * Assigning fresh vectors to the static fields makes a second instance forget every download
	 * tracked by the first.
	 */
	public DownloadManager(Box downloadBox, String userNo, Auditeur audi,
			MainFrame mainFrame) {
		box = downloadBox;
		currentDownloads = new Vector<Integer>();
		currentIds = new Vector<Integer>();
		currentBars = new Vector<JProgressBar>();
		currentTl = new Vector<Telechargement>();
		currentTitles = new Vector<String>();
		currentSizes = new Vector<Integer>();
		sm = new SettingsManager();
		mf = mainFrame;
		this.userNo = userNo;
		auditeur = audi;
	}

	public String getSourceFolder() {
		return sourceFolder;
	}

	public void add(int numero, String title, int id, String zipFile) {
		String numeroString = Integer.toString(numero);

		sm = new SettingsManager(); // relit le support, qui a pu changer (DestinationFrame)
		destinationFolder = new File(sm.getDestination()); // prendre le folder

		// contains compares by equals, so a new Integer with the same value matches the stored
		// one.
		if (currentDownloads.contains(new Integer(numero))) {
			MainFrame.popUp("Le livre " + numero
					+ " est déjà en cours de téléchargement.");
			return;
		}
		if (currentDownloads.size() == maxDownloads) {
			MainFrame.popUp("Maximum de téléchargements simultanés ("
					+ maxDownloads + ") atteint.");
			return;
		}
		
		// alreadyThere below still scans the path from the settings, not this fallback folder.
		if (!destinationFolder.exists()) {
			MainFrame.popUp("Le livre sera téléchargé vers \"Mes documents\".");
			destinationFolder = FileSystemView.getFileSystemView()
					.getDefaultDirectory();
		}

		if (alreadyThere(title)) {
			MainFrame.popUp("Livre déjà sur le support.");
			return;
		}
		
		

		// Left-pads the book number to five digits, e.g. 42 becomes "00042"; numbers with five or
		// more digits stay as they are. The padded form names the remote zip and is the cancel
		// button's action command.
		if (numeroString.length() < 5) {
			int missing = 5 - numeroString.length();
			for (int i = 0; i < missing; i++) {
				numeroString = "0" + numeroString;
			}
		}

		// The size comes from the zipFile URL's Content-Length and is only used for the space
		// check and currentSizes; it is -1 when the server sends no length.
		long size = 0;
		try {
			URL url = new URL(zipFile);
			URLConnection conn = url.openConnection();
			size = conn.getContentLength();
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect(); // seule la taille sert
			}

			long available = 0;
			// When the path contains this marker (case-insensitive), free space is measured on the
			// parent folder instead.
			if (destinationFolder.toString().toLowerCase().contains("$vrdtb")) {
				available = new File(destinationFolder.getParent())
						.getFreeSpace();
			} else {
				available = destinationFolder.getFreeSpace();
			}
			// Requires 20 % headroom over the zip plus the space of running downloads: a 100 MiB
			// zip with 50 MiB already in progress needs 120 + 50 = 170 MiB free.
			if (available < (size * 1.2) + (dlSize() * 1024 * 1024)) {
				MainFrame
						.popUp("Pas suffisament d'espace libre, faites de la place!");
				return;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		JProgressBar pb = new JProgressBar();
		pb.setValue(0);
		pb.setStringPainted(true);
		pb.setToolTipText("Téléchargement de " + title);
		pb.setFocusable(true);
		pb.setPreferredSize(new Dimension(100, 70));
		pb.setName(title);
		pb.setFont(mainFont);

		// Enter on the cancel button triggers a click, so the keyboard can cancel like the mouse.
		KeyListener keyL = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Entrée fait comme un clic: annulerL retire ce téléchargement
					((JButton) e.getComponent()).doClick(0);
				}

			}

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

		};

		// parseInt turns the padded command "00042" back into 42, which matches the Integer stored
		// in currentDownloads. The entries are removed from all vectors at one index before the
		// thread's channels are closed.
		ActionListener annulerL = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String numero = ae.getActionCommand();
				if (currentDownloads.contains(new Integer(Integer
						.parseInt(numero)))) {
					int index = currentDownloads.indexOf(new Integer(Integer
							.parseInt(numero)));
					JProgressBar bar = currentBars
							.elementAt(index);
					// The panel is only hidden; it stays inside box.
					bar.getParent().setVisible(false); // retire la progressbar

					Telechargement tl = currentTl.elementAt(index);
					currentDownloads.remove(new Integer(Integer
							.parseInt(numero)));
					currentBars.remove(bar);
					currentSizes.removeElementAt(index);
					currentIds.removeElementAt(index);
					currentTitles.removeElementAt(index);
					currentTl.removeElementAt(index);

					tl.cancel();
					tl.destroy();
					tl.interrupt();
				}
			}
		};

		JPanel tempPanel = new JPanel(); // temporaire pour contenir la bar et
											// le boutton
		JButton cancelButton = new JButton("Annuler " + title);
		cancelButton.setActionCommand(numeroString);
		cancelButton.setFont(mainFont);
		cancelButton.setPreferredSize(new Dimension(1000, 70));
		cancelButton.setToolTipText("Annuler " + title);
		cancelButton.setName("Annuler " + title);
		cancelButton.setMnemonic(KeyEvent.VK_A);
		cancelButton.addActionListener(annulerL);
		cancelButton.addKeyListener(keyL);

		tempPanel.add(pb);
		tempPanel.add(cancelButton);

		box.add(tempPanel);

		box.add(Box.createHorizontalStrut(10)); // espace entre deux boutons
		box.revalidate();

		// Entries are appended in the same order in every vector; currentTl gets its entry only
		// after the thread has started.
		currentDownloads.add(new Integer(numero));
		currentIds.add(new Integer(id));
		currentBars.add(pb);
		currentTitles.add(title);
		currentSizes.add(new Integer((int) (size / (1024 * 1024))));

		popUp("Le téléchargement de \"" + title + "\" a commencé.");

		// The temp zip is named with the unpadded number, e.g. 42.zip.
		String tempDir = System.getProperty("java.io.tmpdir");

		Telechargement tl = new Telechargement(title, numeroString, new File(
				tempDir, numero + ".zip").toString(), pb, this);

		tl.start();
		currentTl.add(tl);

	}

	/**
	 * Finds the title through the bar's index and resets the bar for decompression; run is called
	 * directly, so decompression executes on the calling thread, which is the download thread.
	 */
	public void finishedDownload(JProgressBar pb, String name,
			String tempDestination) {
		int index = currentBars.indexOf(pb);
		String title = currentTitles.elementAt(index);
		System.out.println("tt: " + title);

		pb.setToolTipText("Décompression de " + title);
		pb.setValue(0);
		pb.setStringPainted(true);

		Decompressage d = new Decompressage(tempDestination, name, pb, this);
		d.run();
	}

	/**
	 * Copies every entry of tempDir/name into destinationFolder/name, deletes the temp folder,
	 * removes the book from all vectors and hides its panel. In wish mode it can also remove the
	 * book from the wish list.
	 */
	public void finishedDezip(String name, JProgressBar pb) {

		String tempDir = System.getProperty("java.io.tmpdir");

		File srcFolder = new File(tempDir, name); // dossier source
		System.out.println("srcFolder: " + srcFolder);
		File destinationFolder = new File(DownloadManager.destinationFolder, name); // dossier
																		// destination
		System.out.println("destination: " + destinationFolder);

		int index = currentBars.indexOf(pb);
		String title = currentTitles.elementAt(index);
		pb.setToolTipText("Copie sur le support de " + title);
		pb.setValue(0);
		pb.setStringPainted(true);

		int fileCount = srcFolder.list().length;
		int currentIndex = 0;

		try {
			// mkdir creates only the last level, so the chosen destination folder must already
			// exist.
			destinationFolder.mkdir();
			for (String f : srcFolder.list()) {
				System.out.println("copie de : " + f);
				Files.copy(new File(srcFolder, f).toPath(), new File(
						destinationFolder, f).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				currentIndex++;
				// Progress is the share of entries copied: with 3 entries the bar reads 33, 66,
				// then 100.
				pb.setValue((int) (((float) currentIndex / fileCount) * 100));
			}
			deleteDir(srcFolder);
			// The index is looked up again because other downloads may have been removed from the
			// vectors while the files were copied.
			index = currentBars.indexOf(pb);
			currentBars.remove(pb);
			
			int bookId = currentIds.elementAt(index);
			String numero = currentDownloads.elementAt(index).toString();
			currentIds.removeElementAt(index);
			currentDownloads.removeElementAt(index);
			currentTitles.removeElementAt(index);
			currentSizes.removeElementAt(index);
			currentTl.removeElementAt(index);

			pb.getParent().setVisible(false);

			if (MainFrame.wishMode) {
				Object[] options = { "Retirer de la liste de voeux",
						"Laisser sur la liste de voeux" };
				int reponse = JOptionPane.showOptionDialog(
						box,
						"Téléchargement réussi. Retirer \"" + title
								+ "\" de votre liste de voeux?",
						"Retirer ce livre de la liste de voeux?",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);

				// showOptionDialog returns the chosen option's index, and the first option (index
				// 0) equals YES_OPTION.
				if (reponse == JOptionPane.YES_OPTION) {
					auditeur.removeWish(numero);
					mf.removeId(bookId);
					MainFrame.updateWishList();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int dlCount() {
		return currentDownloads.size();
	}

	/**
	 * Sum of the MiB sizes of all active downloads; it is 0 when none are running.
	 */
	public int dlSize() {
		Iterator<Integer> it = currentSizes.iterator();
		int total = 0;
		while (it.hasNext()) {
			Integer v = it.next();
			total += v.intValue();
		}
		return total;

	}

	/**
	 * Verifie si un livre existe déjà
	 * 
	 * @param title
	 *            titre du livre à telecharger
	 * @return Vrai si le livre existe déjà sur le support
	 */
	private boolean alreadyThere(String title) {
		// Looks only one level deep: for each subfolder it looks for an ncc.html, compared
		// case-insensitively, and matches when that file's dc:title equals the title exactly. An
		// unreadable or missing destination gives false.
		File[] listeDossiers;
		listeDossiers = new File(sm.getDestination()).listFiles();
		if (listeDossiers != null) {
			for (int i = 0; i < listeDossiers.length; i++) {
				if (listeDossiers[i].isDirectory()) {
					File[] contenuDossier = listeDossiers[i].listFiles();
					if (contenuDossier != null) {
						for (int j = 0; j < contenuDossier.length; j++) {
							if (contenuDossier[j].getName().equalsIgnoreCase(
									"ncc.html")) {
								File nccHtml = contenuDossier[j];
								String currentTitle = getBookField(nccHtml,
										"dc:title");
								if (title.equals(currentTitle)) {
									return true;
								}
							}
						}
					}
				}

			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Returns the content value from the first line containing field, e.g. <meta name="dc:title"
	 * content="Le Petit Prince" /> gives Le Petit Prince. The same line must also hold content=";
	 * a read failure or no matching line gives "".
	 */
	public String getBookField(File nccHtml, String field) {

		try (FileInputStream fstream = new FileInputStream(nccHtml)) {
			String separator = "content=\"";
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			// Read File Line By Line
			while ((strLine = br.readLine()) != null) {

				if (strLine.indexOf(field) > -1) { // cherche field
					String debutTitle = strLine.substring(strLine
							.indexOf(separator) + separator.length()); // juste
																		// après
																		// content="
					String title = debutTitle.substring(0,
							debutTitle.indexOf('"'));
					in.close();
					return title;
				}
			}
			// Close the input stream
			in.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
		return "";
	}

	/**
	 * Shows a separate frame with one large button; a click or any key pressed on it disposes the
	 * frame.
	 */
	private static void popUp(String message) {
		JFrame frame = new JFrame("Message");

		JButton button = new JButton(message);
		button.setFont(mainFont);
		KeyListener kL = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				((JFrame) ((JButton) e.getSource()).getTopLevelAncestor())
						.dispose();
			}
		};
		button.addKeyListener(kL);

		ActionListener okL = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				((JFrame) ((JButton) ae.getSource()).getTopLevelAncestor())
						.dispose();
			}
		};
		button.addActionListener(okL);

		frame.setLocationRelativeTo(null);
		// This fixed position overrides the centring on the line above.
		frame.setLocation(100, 300);
		frame.add(button);

		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Only closes each thread's channels; bars, buttons and vector entries are left in place.
	 */
	public void cancelAll() {
		Iterator<Telechargement> it = currentTl.iterator();
		while (it.hasNext()) {
			Telechargement t = it.next();
			t.cancel();
		}

	}

	/**
	 * Deletes depth-first and stops at the first failure, returning false. A directory whose
	 * listing fails also gives false.
	 */
	public boolean deleteDir(File file) {
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children == null) {
				return false;
			}
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return file.delete();

	}

}
