/*
 * Stores ten strings, from title and body to path, date, ext and type, each set only through the
 * constructor.
 */
package com.garmeria.entekhab.model;

public class ReportModel extends BaseModel {

	private String title;
	private String body;
	private String fname;
	private String lname;
	private String email;
	private String mobile;
	private String path;
	private String date;
	private String ext;
	private String type;

	/**
	 * Arguments go in field order and are stored as given, nulls included, with no checks.
	 */
	public ReportModel(String title, String body, String fname, String lname, String email, String mobile,
					   String path, String date, String ext, String type) {
		this.title = title;
		this.body = body;
		this.fname = fname;
		this.lname = lname;
		this.email = email;
		this.mobile = mobile;
		this.path = path;
		this.date = date;
		this.ext = ext;
		this.type = type;
	}
}
