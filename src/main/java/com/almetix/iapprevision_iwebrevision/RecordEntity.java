/*
 * Holds one document record's id, subject, author and time strings, as parsed by
 * iAppRevision.getRecordEntity from a comma-separated line.
 */
package com.almetix.iapprevision_iwebrevision;

public class RecordEntity {

	private String recordId;
	private String subject;
	private String author;
	private String time;
	
	public RecordEntity(String recordId, String subject, String author, String time) {
		this.recordId = recordId;
		this.subject  = subject;
		this.author	 = author;
		this.time	 = time;
	}
	
	public String getRecordId() {
		return recordId;
	}
	public String getSubject() {
		return subject;
	}
	public String getAuthor() {
		return author;
	}
	public String getTime() {
		return time;
	}
	
	
}
