/*
 * Unpacks a downloaded zip on its own thread into a folder named after the book inside the system
 * temp directory. It moves the progress bar after each entry and then deletes the zip. Last, it
 * passes the folder name and the bar back to the DownloadManager through finishedDezip.
 */
package ch.torvevel.livreen1clic.file_manager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JProgressBar;

/**
 * Décompresse le zip téléchargé dans le dossier temporaire <name>, puis rend la main au
 * DownloadManager qui copie le livre sur le support.
 */
public class Decompressage extends Thread {

	DownloadManager dm;
	JProgressBar pb;
	String zipPath;
	String name;

	public Decompressage(String zipPath, String name, JProgressBar pb,
			DownloadManager dm) {
		this.zipPath = zipPath;
		this.name = name;
		this.pb = pb;
		this.dm = dm;
	}

	public void run() {
		File dossier = new File(System.getProperty("java.io.tmpdir"), name);
		try {
			ZipFile zip = new ZipFile(zipPath);
			// Entry count, used as the denominator of the percentage; when it is zero the loop
			// never runs, so no division happens.
			int total = zip.size();
			int fait = 0;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File cible = new File(dossier, entry.getName());
				if (entry.isDirectory()) {
					cible.mkdirs();
				} else {
					// A file entry can come before the entry for its directory, so its parent
					// folders are created here first.
					cible.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					Files.copy(in, cible.toPath(), StandardCopyOption.REPLACE_EXISTING);
					in.close();
				}
				fait++;
				// Multiplies before dividing to keep integer precision: 3 of 4 entries gives 300 /
				// 4 = 75.
				pb.setValue(fait * 100 / total);
			}
			zip.close();
			// Reached only when every entry was written; on any exception the message is printed,
			// the zip stays and finishedDezip is never called.
			new File(zipPath).delete();
			dm.finishedDezip(name, pb);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
