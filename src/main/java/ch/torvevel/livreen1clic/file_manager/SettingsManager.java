/*
 * Reads and writes the user's settings (destination folder, user number, password, first-visit
 * flag) in a properties file in the home folder. The constructor loads the file once. Every save
 * sets one key and rewrites the whole file, so values saved through another instance after this
 * one was loaded are overwritten.
 */
package ch.torvevel.livreen1clic.file_manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.filechooser.FileSystemView;

public class SettingsManager {

	Properties settings = new Properties();
	/**
	 * Default used when no destination is saved: the platform's default documents folder with a
	 * trailing separator.
	 */
	String defaultDestination = FileSystemView.getFileSystemView().getDefaultDirectory().toString() + File.separator;
	
	public SettingsManager() {

		// When loading fails, the error is only printed and all getters return their defaults.
		try {
			FileInputStream in = new FileInputStream(getSettingsFile());
			settings.load(in);
			in.close();

		} catch (Exception e) {
			System.out.println(e.toString());

		}
	}

	public void saveDestination(String destination) { // destination où télécharger
		settings.setProperty("destination", destination);
		store();
	}

	public String getDestination() { 
		return settings.getProperty("destination", defaultDestination); // choisir valeur
															// par défaut ici
	}
	
	public String getUser() {
		// Null when no user has been saved yet; getPassword works the same way.
		return settings.getProperty("numero", null); 
	}
	
	public void saveUser(String numeroString) {
		settings.setProperty("numero", numeroString);
		store();
	}
	
	public String getPassword() {
		return settings.getProperty("password", null); 
	}
	
	public void savePassword(String password) {
		settings.setProperty("password", password);
		store();
	}
	
	public void saveVisite1(String visite1) {
		settings.setProperty("visite1", visite1);
		store();
	}
	
	
	public String getVisite1() {
		return settings.getProperty("visite1"); 
	}

	/**
	 * Creates an empty file on first use, so a later load finds an empty file instead of failing.
	 * A failed creation is only printed, and the path is still returned.
	 */
	public File getSettingsFile() {
		String userHome = System.getProperty("user.home");
		if (userHome == null) {
			throw new IllegalStateException("user.home==null");
		}
		File home = new File(userHome);
		File settingsFile = new File(home, "bsrsync.properties"); // settings save
													// on my computer
		try {
			if (!settingsFile.exists() && !settingsFile.createNewFile()) {
				throw new IllegalStateException(settingsFile.toString());
			}
		} catch (Exception e) {
			System.out.println(e.toString());

		}
		return settingsFile;
	}

	public void store() {
		try {
			FileOutputStream out = new FileOutputStream(getSettingsFile());
			settings.store(out, "---No Comment---");
			out.close();
		} catch (Exception e) {
			System.out.println(e.toString());

		}
	}

}
