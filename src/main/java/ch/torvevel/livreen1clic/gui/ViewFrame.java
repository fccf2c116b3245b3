/*
 * Shows the books found on the destination drive set in SettingsManager and lets the user delete
 * one. refreshList looks in each subfolder of that drive for an ncc.html file, reads its title and
 * creator through getBookField, and fills two parallel vectors: the folders, and the labels shown
 * as table rows. Because the vectors and the rows share indexes, effacerSelection can use the
 * selected row to find the folder that deleteDir removes, then call refreshList to rebuild the
 * window. When no book is found, a single button closes the window instead.
 */
package ch.torvevel.livreen1clic.gui;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;

import java.awt.BorderLayout;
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ViewFrame extends JFrame {
	Font mainFont = new Font(Font.SANS_SERIF, Font.BOLD, 30);
	SettingsManager sm;
	JTable table;
	Vector<File> listeDossiersDaisy;
	Vector<String> nomLivresDaisy;
	JFrame myself = this;  // pour faire suivre la référence à l'intérieur des classes internes des listeners

	public ViewFrame() {
		super("Livres sur le lecteur de destination.");
		sm = new SettingsManager();
		refreshList();
	}

	/**
	 * Runs from the constructor and again after each deletion, so it empties the content pane
	 * first and ends with setVisible(true), which shows the window again.
	 */
	public void refreshList() {
		String nomDossierLivres = sm.getDestination();
		nomLivresDaisy = new Vector<String>();
		listeDossiersDaisy = new Vector<File>();
		getContentPane().removeAll();

		File dossierLivres = new File(nomDossierLivres);
		// Integer division turns bytes into whole gigabytes, rounding down; for example,
		// 5,500,000,000 bytes gives 5. A path that names no partition gives 0.
		String espaceLibre = Long.toString(dossierLivres.getFreeSpace()/1024/1024/1024);
		setTitle("Espace libre sur lecteur: "+espaceLibre+"Go");
		// listFiles returns null when the destination is not a readable directory; the vectors
		// then stay empty and the no-book branch is used.
		File listeDossiers[] = dossierLivres.listFiles();
		if(listeDossiers != null) {
			for(int i = 0; i<listeDossiers.length; i++) {
				if(listeDossiers[i].isDirectory()) {
					File[] contenuDossier = listeDossiers[i].listFiles();
					if (contenuDossier != null) {
						for (int j=0; j<contenuDossier.length; j++) {
							// The folder and its label are added together and the loop stops at
							// the first match, so each folder counts once and both vectors keep
							// the same index for the same book.
							if(contenuDossier[j].getName().equalsIgnoreCase("ncc.html")) {
								File nccHtml = contenuDossier[j];
								// chaque dossier contient un titre et un auteur = String dans nomLivresDaisy
								listeDossiersDaisy.add(listeDossiers[i]);
								// getBookField returns an empty string when a field cannot be
								// read, so a label can come out as ", par " with nothing around
								// it.
								String title = getBookField(nccHtml, "dc:title");
								String author = getBookField(nccHtml, "dc:creator");
								System.out.println("trouvé : "+title);
								nomLivresDaisy.add(title+", par "+author);
								break;
							}
						}
					}
				}
			}
		}

		Object[] columnNames = {"Titre"}; // ajouter auteur et lecteur.
		System.out.println("taille tableau : "+nomLivresDaisy.size());
		Object[][] rowData = new String[nomLivresDaisy.size()][1];
		int ligne = 0;
		for(Iterator<String> it = nomLivresDaisy.iterator(); it.hasNext(); ) {
			rowData[ligne][0] = it.next();
			ligne++;
		}
		if(ligne>0) {
			NonEditableDefaultTableModel tableModel = new NonEditableDefaultTableModel(rowData, columnNames);
			table = new JTable(tableModel);
			table.setFont(mainFont);
			table.setFillsViewportHeight(true);
			table.setRowHeight(50);
			// Selecting row 0 in advance means Delete or E works at once, without a click first.
			table.getSelectionModel().setSelectionInterval(0, 0);
			add(table, BorderLayout.CENTER);
			KeyListener kL = new KeyListener(){

				public void keyPressed(KeyEvent keyEvent) {
					// Two separate ifs: E and Delete start a deletion, while Escape only hides the
					// frame.
					if(keyEvent.getKeyCode()==KeyEvent.VK_E || keyEvent.getKeyCode()==KeyEvent.VK_DELETE) {
						effacerSelection();
					}if(keyEvent.getKeyCode()==KeyEvent.VK_ESCAPE) {
						myself.setVisible(false);
					}
					
				}
				public void keyTyped(KeyEvent keyEvent) {}
				public void keyReleased(KeyEvent keyEvent) {}

			};
			table.addKeyListener(kL);
			// Height is 50 pixels per book, to match setRowHeight; for example, 3 books give 800
			// by 150.
			table.setPreferredSize(new Dimension(800, (listeDossiersDaisy.size())*50));

			JButton effacerButton = new JButton( "Effacer" );
			effacerButton.setFont(mainFont);
			// listener pour bouton "effacer"
			ActionListener effacerListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) { effacerSelection(); }
			};
			effacerButton.addActionListener(effacerListener);
			add(effacerButton, BorderLayout.SOUTH);
			System.out.println("bouton ajouté");
		} else {
			JButton exitButton = new JButton( "Pas de livre sur le support." );
			exitButton.setFont(mainFont);
			ActionListener exitListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) { myself.setVisible(false); }
			};
			exitButton.addActionListener(exitListener);
			add(exitButton, BorderLayout.SOUTH);
			// In the empty case, any key pressed on the button closes the window.
			KeyListener kL = new KeyListener(){

				public void keyPressed(KeyEvent keyEvent) {
					myself.setVisible(false);
				}
				public void keyTyped(KeyEvent keyEvent) {}
				public void keyReleased(KeyEvent keyEvent) {}

			};
			exitButton.addKeyListener(kL);		
		}

		// pack sizes the frame to its content, and a null argument centres it on the screen.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);

	}
	 /**
	  * Reads the file as UTF-8, one line at a time, and stops at the first line that contains
	  * field. It returns the text between content=" and the next double quote. For example, <meta
	  * name="dc:title" content="Le Petit Prince"/> gives Le Petit Prince. If no line matches, or
	  * reading fails, it returns an empty string.
	  */
	 public String getBookField(File nccHtml, String field) {
		    /**Ouverture du ncc.html en lecture, fermé aussi en cas d'erreur*/
		    try(FileInputStream fstream = new FileInputStream(nccHtml)){
		      String separator="content=\"";
		      DataInputStream in = new DataInputStream(fstream);
		      BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF8"));
		      String strLine;
		      /**Lecture du ncc.html ligne par ligne   */
		      while ((strLine = br.readLine()) != null){
		    	  /**on regarde dans la ligne si il y a le champ demandé*/
		    	  if (strLine.indexOf(field) > -1) {
		    		  String debutTitle = strLine.substring(strLine.indexOf(separator)+separator.length());
		    		  String title = debutTitle.substring(0,debutTitle.indexOf('\"'));
		    		  System.out.println(title);
		    		  in.close();
		    		  return title;
		    	  }}
		      /**Fermeture du ncc.html*/
		      in.close();    

		    }catch (Exception e){
		    	System.err.println("Error: " + e.getMessage());
		    }
		    return "";
		  }

	private void effacerSelection() {
		// The row index is used directly in both listeDossiersDaisy and nomLivresDaisy, which
		// relies on the alignment kept in refreshList.
		int ligne = table.getSelectedRow();
		if(ligne < 0) return; // aucune ligne choisie
		System.out.println("ligne: "+listeDossiersDaisy.elementAt(ligne));
		Object[] options = { "Effacer \""+nomLivresDaisy.elementAt(ligne)+"\"?" , "Annuler" };
		int reponse = JOptionPane.showOptionDialog(myself, "Souhaitez-vous supprimer ce livre?",
				"Souhaitez-vous supprimer ce livre?",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		// With custom options, showOptionDialog returns the index of the chosen button, so the
		// first button ("Effacer …") gives 0, which equals YES_OPTION. "Annuler" or closing the
		// dialog does nothing.
		if(reponse == JOptionPane.YES_OPTION) {
			boolean eff = deleteDir(listeDossiersDaisy.elementAt(ligne));
			if(eff==false) System.out.println("Problème d'effacement.");
			// The list is rebuilt even when the deletion failed, so whatever remains on the drive
			// is shown again.
			refreshList();
		}
	}
	/**
	 * Deletes depth first, because a folder can only be removed once it is empty. It stops at the
	 * first child that cannot be deleted and returns false, leaving the remaining entries in
	 * place. A plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children == null) return false;
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


}
