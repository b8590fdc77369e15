/*
 * A stored source's title and URL, looked up by record id through newFindById.
 */
package com.garmeria.entekhab.model;

public class SourcesModel extends BaseModel {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public static SourcesModel getSource(int rid) {
		return newFindById(SourcesModel.class, rid);
	}
}
