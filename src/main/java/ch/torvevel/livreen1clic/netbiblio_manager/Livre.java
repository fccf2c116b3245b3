/*
 * Holds one wish-list book as ListeLivres builds it: the numeric id and code, text descriptions,
 * the wish date, and the address of its zip file. The date can be null when the server value could
 * not be parsed.
 */
package ch.torvevel.livreen1clic.netbiblio_manager;

import java.util.Date;

public class Livre {
	private int noticeId;
	int noticeNr;
	String title;
	String author;
	String duration;
	String reader;
	String zipFile;
	private Date wishDate;

	public String getZipFile() { return zipFile; }
	/**
	 * This is the only setter, so the zip file reference is the one field that can change after
	 * construction.
	 */
	public void setZipFile(String zipFile) { this.zipFile = zipFile; }

	public Livre(int noticeId, int noticeNr, String title, String author, Date wishDate, String duration, String reader, String zipFile) {
		super();
		this.noticeId = noticeId;
		this.noticeNr = noticeNr;
		this.title = title;
		this.author = author;
		this.duration = duration;
		this.reader = reader;
		this.wishDate = wishDate;
		this.zipFile = zipFile;
	}
	
	/**
	 * The text leaves out zipFile. A null wish date prints as "null".
	 */
	public String toString() {
		return "Voeu [noticeId=" + noticeId + ", noticeNr=" + noticeNr + ", title=" + title + ", author=" + author
				+ ", duration=" + duration + ", reader=" + reader + ", wishDate=" + wishDate + "]";
	}
	public int getNoticeId() { return noticeId; }
	public int getNoticeNr() { return noticeNr; }
	public String getTitle() { return title; }
	public String getAuthor() { return author; }
	public String getDuration() { return duration; }
	public String getReader() { return reader; }
	public Date getWishDate() { return wishDate; }
}
