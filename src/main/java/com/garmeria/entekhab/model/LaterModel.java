/*
 * Snapshot of a news item for later reading. It copies the news fields, the body text, the comment
 * switches and the category title into one serializable record, all resolved when the snapshot is
 * built.
 */
package com.garmeria.entekhab.model;

import java.io.Serializable;

public class LaterModel extends NewsModel implements Serializable{

	private String body;
	private boolean comments_view_status;
	private boolean comments_form_status;
	private String catTitle;

	public LaterModel(){

	}

	/**
	 * Language is not copied, so save fills in the current language.
	 */
	public LaterModel(NewsModel newsModel){

		super(	newsModel.getRid(), newsModel.getTitle(), newsModel.getRutitr(), newsModel.getSubtitle(),
				newsModel.getPdate(),newsModel.getNvimg(),newsModel.getTags(), newsModel.getAuthor(),
				newsModel.getStitle(), newsModel.getTitle2(), newsModel.getSnews(), newsModel.getSource(),
				newsModel.getService_id(), newsModel.getCat_id(), newsModel.getHits());

		BodyModel bodyModel=newsModel.getBodyModel();

		// With no stored body, body stays null and both comment switches stay false.
		if (bodyModel != null) {
			this.body=bodyModel.getBody();
			this.comments_form_status=bodyModel.getComments_form_status();
			this.comments_view_status=bodyModel.getComments_view_status();
		}
		// The title is looked up now and kept as a string, so later category changes do not reach
		// this snapshot. A missing category gives the fallback text from getCatString.
		this.catTitle=newsModel.getCatString();
	}

	public boolean getComments_view_status() {
		return comments_view_status;
	}

	public boolean getComments_form_status() {
		return comments_form_status;
	}

	public String getBody() {
		return body;
	}

	public String getCatTitle() {
		return catTitle;
	}
}
