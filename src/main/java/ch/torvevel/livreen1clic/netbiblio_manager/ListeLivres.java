/*
 * Turns the book objects from a wish-list response into Livre instances, skipping every book whose
 * files object has no zip entry. The id and code fields are trimmed and parsed as integers, and
 * the zip uri becomes the file reference of the book.
 */
package ch.torvevel.livreen1clic.netbiblio_manager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONObject;

public class ListeLivres {
	private List<Livre> liste = new ArrayList<Livre>();

	public List<Livre> getListe() { return liste; }

	public ListeLivres(Object[] bookList) {
		/**On parcourt tous les livres*/
		for(Object book : bookList ) {
			/**chaque livre est un JSON*/
			JSONObject currentBook = (JSONObject)book;
			// A book without a "files" object would make this lookup fail, and the whole
			// constructor with it.
			if (!(((JSONObject)currentBook.get("files")).containsKey("zip"))) continue;
			// Spaces around the id or code are trimmed before parsing; text that is not a number
			// throws NumberFormatException.
			int bookid = Integer.parseInt(((String) currentBook.get("id")).trim());
			int nr = Integer.parseInt(((String) currentBook.get("code")).trim());
			String title = (String) currentBook.get("title"); 
			String author = (String) currentBook.get("author");
			String reader = (String) currentBook.get("reader");
			String duration = (String) currentBook.get("media");

			DateFormat formatter ; 
			Date date = null; 
			formatter = new SimpleDateFormat("yyyy.MM.dd");
			// A missing or badly formatted date only prints a stack trace and leaves the date
			// null, so the book is still kept. For example, "2015.03.07" parses, while
			// "07/03/2015" does not.
			try {
				date = formatter.parse((String)currentBook.get("date"));
			} catch (Exception e){e.printStackTrace();};
			JSONObject zipInfo = (JSONObject)((JSONObject) currentBook.get("files")).get("zip");
			String zipFile = (String) zipInfo.get("uri");
			liste.add(new Livre(bookid, nr, title, author, date, duration, reader,zipFile));
		}
	}
	
	public int getSize() {
		return liste.size();
	}
	
	public String toString() {
		String result="Liste de voeux: "+this.getSize()+" livres"+"\n";
		for(Iterator<Livre> it = liste.iterator(); it.hasNext();) {
			result += it.next().toString()+"\n";
		}
		return result;
	}
}
