/*
 * Plain pair of a related item's record id and title, with package-visible fields and no storage
 * of its own.
 */
package com.garmeria.entekhab.model;

public class RelatedModel {

	int record_id;
	String title;

	public RelatedModel(){

	}

	public RelatedModel(int record_id,String title){
		this.record_id=record_id;
		this.title=title;
	}

	public int getRecord_id() {
		return record_id;
	}

	public String getTitle() {
		return title;
	}
}
