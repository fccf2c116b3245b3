/*
 * Builds and shows a window where the user picks where books are saved: the user's Documents
 * folder or a readable removable drive. The constructor scans each file-system root and labels
 * drives that hold a Victor marker folder, or a DAISY ncc.html within two folder levels. It fills
 * a combo box with TextValue entries whose text is shown and whose value is a path. Enter on the
 * combo or frame, or the Enregistrer button, saves the chosen path through SettingsManager, passes
 * the path to MainFrame.updateTitle and hides the window; Escape only hides it.
 */
package ch.torvevel.livreen1clic.gui;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;
import ch.torvevel.livreen1clic.file_manager.TextValue;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

public class DestinationFrame extends JFrame {
	
	JLabel comment, currentDest;
	JComboBox combo;
	Font mainFont = new Font("SansSerif", Font.BOLD, 30); 
	JLabel label;
	JButton okButton;
	/**
	 * Used to preselect the saved destination and to write the new one on confirm.
	 */
	SettingsManager sm = new SettingsManager();
	
	public DestinationFrame() {
		super("Choix du support") ;
        setLayout(new GridLayout(3, 1));

        // Liste les lecteurs USB
        File[] roots = File.listRoots();
        // Indexed like roots, so a skipped drive leaves a null slot here; counter holds the number
        // of accepted drives.
        TextValue[] tempDesc = new TextValue[roots.length];
        String[] nomFichiers;
        String[] nomSousFichiers;
        String[] nomCurrentFichiers;
        String[] infoAppareils = new String[roots.length];
        String texteEspace = " Go disponibles";
        int counter = 0;
        for(int i = 0; i < roots.length; i++) {
        	String type = FileSystemView.getFileSystemView().getSystemTypeDescription(roots[i]);
        	System.out.println(type);
             // Accepts the French or English removable-disk description, or any description
             // containing "USB". Drives that cannot be read, or have no description, are left out.
             if (type != null && (type.indexOf("Disque amovible") > -1 || type.indexOf("Removable Disk") > -1 || type.indexOf("USB") > -1) && roots[i].canRead()) {
                 // Whole gigabytes by integer division, rounded down: 7.9 GiB free shows as 7.
                 long space = roots[i].getFreeSpace()/(1024 * 1024 * 1024);
                 // Top-level names on the drive. If the listing returns null, no label is set, but
                 // the drive is still listed.
                 nomFichiers = roots[i].list();
                 infoAppareils[i] = "";
                 if(nomFichiers != null) {
                	 // The label ends this outer loop at the first Victor marker or top-level
                	 // ncc.html. The nested breaks below end only their own loop, so a later
                	 // top-level entry can still replace a DAISY label with the Victor label.
                	 TESTS: for (int j = 0; j < nomFichiers.length; j++) {
                    	 if (nomFichiers[j].equalsIgnoreCase("$vrdtb")) {
                    		 infoAppareils[i] = "  -  Appareil Victor";
                    		 break TESTS;
                    	 }
                    	 if (nomFichiers[j].equalsIgnoreCase("$vrotherbooks")) {
                    		 infoAppareils[i] = "  -  Appareil Victor";
                    		 break TESTS;
                    	 }
                    	 if (nomFichiers[j].equalsIgnoreCase("ncc.html")) {
                    		 infoAppareils[i] = "  -  contient livre(s) DAISY";
                    		break TESTS;
                    	 }
                    	 
                    	 // Cherche un livre DAISY (ncc.html) sur deux niveaux de dossiers
                    	 File currentFile = new File(roots[i] + nomFichiers[j]);
                    	 if(currentFile.isDirectory()) {
                    		 nomCurrentFichiers = currentFile.list();
                    		 if(nomCurrentFichiers != null) {
                    			 for(int k = 0; k<nomCurrentFichiers.length; k++) {
                    				 if (nomCurrentFichiers[k].equalsIgnoreCase("ncc.html")) {
                            			 infoAppareils[i] = "  -  contient livre(s) DAISY";
                            			 break;
                            		 }
                                		 
                                		 // The second level is joined with a Windows backslash.
                                		 File sousDossier = new File(roots[i] + nomFichiers[j] + "\\" + nomCurrentFichiers[k]);
                        				 if(sousDossier.isDirectory()) {
                        					 nomSousFichiers = sousDossier.list();
                        					 if(nomSousFichiers != null) {
                        						 for(int l = 0; l<nomSousFichiers.length; l++){
                        							 if (nomSousFichiers[l].equalsIgnoreCase("ncc.html")) {
                        								 infoAppareils[i] = "  -  contient livre(s) DAISY";
                        								 break;
                        							 }
                        						 }
                        					 }
                        				 }
                        			 }
                    			 }
                    		 }
                	 }
                	 // The text shows root, label and free space, for example "E:\  -  contient
                	 // livre(s) DAISY - 7 Go disponibles"; the value is the bare root path.
                	 tempDesc[i] = new TextValue(roots[i] + infoAppareils[i] + " - " + space + texteEspace,roots[i].toString());
                	 counter++;
                 }
            }
        }
        File mesDocs = FileSystemView.getFileSystemView().getDefaultDirectory();
        // Free space of the volume holding Documents, in whole gigabytes as for the drives.
        long space = mesDocs.getFreeSpace()/(1024 * 1024 * 1024);
        combo = new JComboBox();

        // Documents is always the first entry. Its value ends with the platform's separator, like
        // the root values.
        combo.addItem(new TextValue("Mes Documents - " + space + texteEspace ,FileSystemView.getFileSystemView().getDefaultDirectory().toString() + File.separator));
        TextValue[] rootDesc = new TextValue[counter];
        int counter2 = 0;
        // Adds accepted drives after Documents in root order, skipping the null slots.
        for(int i = 0; i < tempDesc.length; i++){
        	if(tempDesc[i] != null){
        		rootDesc[counter2] = tempDesc[i];
        		combo.addItem(tempDesc[i]);
        		counter2++;
        	}
        }

        label = new JLabel("Où souhaitez-vous recevoir les livres: ");
        label.setFont(mainFont);
        
        currentDest = new JLabel("Valeur: " + FileSystemView.getFileSystemView().getDefaultDirectory().toString());
        currentDest.setFont(mainFont);
        KeyListener kL = new KeyListener() {
  
			@Override
			public void keyPressed(KeyEvent keyEvent) {
				if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
					// The Victor test reads the display text, which contains Victor only when a
					// marker folder was found. Such drives save to the $VRDTB folder under the
					// root, while updateTitle receives the bare root.
					String lecteur = ((TextValue)combo.getSelectedItem()).getValue();
					if(((TextValue)combo.getSelectedItem()).getText().contains("Victor")) {
						sm.saveDestination(lecteur + "$VRDTB\\");
					} else {
						sm.saveDestination(lecteur);					
					}
					MainFrame.updateTitle(lecteur);
					setVisible(false);
				}	 
				if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
					setVisible(false);
				}
			}
			@Override public void keyTyped(KeyEvent keyEvent) {}
			@Override public void keyReleased(KeyEvent keyEvent) {}	
        };    
        // Same save steps as the Enter key, run when the button is pressed.
        ActionListener enregistrerL = new ActionListener(){
        	  public void actionPerformed(ActionEvent actionEvent) {
					String lecteur = ((TextValue)combo.getSelectedItem()).getValue();
					if(((TextValue)combo.getSelectedItem()).getText().contains("Victor")) {
						sm.saveDestination(lecteur + "$VRDTB\\");
					} else {
						sm.saveDestination(lecteur);					
					}
					MainFrame.updateTitle(lecteur);
					setVisible(false);
				}	 	 
            };  
		okButton = new JButton("Enregistrer");
		okButton.addActionListener(enregistrerL);
		okButton.setFont(mainFont);

        add(label);
		combo.addKeyListener(kL);
		combo.setFont(mainFont);
		// Preselects the entry whose value equals the saved destination, ignoring case. With no
		// match, the first entry added, Documents, stays selected.
		String destination = sm.getDestination();
		for (int i = 0; i < combo.getItemCount(); i++) {
			String comboDest = ((TextValue)combo.getItemAt(i)).getValue();
		    if (comboDest.equalsIgnoreCase(destination)) { 
		        combo.setSelectedIndex(i);
		        break;
		    }
		}	
        add(combo);
        add(okButton);
        // Also on the frame, so Enter and Escape work when the frame itself has focus.
        this.addKeyListener(kL);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
	}

}
