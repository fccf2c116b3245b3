/*
 * Downloads one book zip from the source folder into a temp file on its own thread. It advances
 * the progress bar in hundredths of the announced size and hands the file to
 * DownloadManager.finishedDownload. The constructor opens the channels, and cancel or destroy
 * close them and schedule the temp file for deletion when the JVM exits.
 */
package ch.torvevel.livreen1clic.file_manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import javax.swing.JProgressBar;

public class Telechargement extends Thread {

	DownloadManager dm;
	JProgressBar pb;
	String bookName;
	String tempDestination;
	String numero;
	URL url;
	ReadableByteChannel rbc;
	File file;
	FileChannel foc;
	FileOutputStream fos;
	int percent = 0;
	int size = 0;

	public Telechargement(String name, String numero, String tempDestination,
			JProgressBar pb, DownloadManager dm) {
		try {
			url = new URL(dm.getSourceFolder() + numero + ".zip");
			this.dm = dm;
			bookName = name;
			this.numero = numero;
			this.tempDestination = tempDestination;
			// The first connection is only used to read the size; the data is read through a
			// second stream opened from the same URL.
			URLConnection conn = url.openConnection();

			size = conn.getContentLength();
			InputStream in = conn.getInputStream();

			in.close();

			rbc = Channels.newChannel(url.openStream());
			fos = new FileOutputStream(new File(tempDestination));

			foc = fos.getChannel();

			this.pb = pb;

			// Bytes per percent step; with an unknown size (-1) or fewer than 100 bytes this is 0.
			percent = size / 100;

		} catch (Exception e) {
			System.out.println(e.toString());
			destroy(); // ferme ce qui a été ouvert
		}
	}

	public void run() {
		if (foc == null) { // le constructeur a échoué
			return;
		}
		try {
			pb.setValue(0);
			// Copies 101 chunks at fixed offsets. For a size of 1050, percent is 10, so the loop
			// writes up to 1010 bytes and the call after it writes the remaining 40.
			for (int i = 0; i < 101; i++) {
				foc.transferFrom(rbc, i * percent, percent);
				pb.setValue(i);
			}
			// le reste: taille inconnue (-1) ou arrondie par size / 100
			foc.transferFrom(rbc, foc.size(), Long.MAX_VALUE);

			foc.close();
			rbc.close();

			dm.finishedDownload(pb, numero, tempDestination);
		} catch (Exception e) {
			System.out.println(e.toString());
			destroy();
		}

	}

	/**
	 * Unlike destroy, this leaves fos open; both only mark the temp file for deletion at JVM exit.
	 */
	public void cancel() {
		try {
			if (foc != null) foc.close();
			if (rbc != null) rbc.close();

			new File(tempDestination).deleteOnExit();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	public void destroy() {
		try {
			if (foc != null) foc.close();
			if (fos != null) fos.close();
			if (rbc != null) rbc.close();

			new File(tempDestination).deleteOnExit();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

}
