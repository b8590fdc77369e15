/*
 * Holds a news item's body text, comment switches and related items as a stored record.
 * saveOrUpdate saves it only when no equal record already exists in the current language, using
 * the inherited equality on record id and language.
 */
package com.garmeria.entekhab.model;

import java.util.List;

public class BodyModel extends BaseModel {

	private String body;
	private String snews;
	private boolean comments_view_status;

	public BodyModel(){

	}

	public BodyModel(String body, String snews, boolean comments_view_status, boolean comments_form_status, List<RelatedModel> related_content) {
		this.body = body;
		this.snews = snews;
		this.comments_view_status = comments_view_status;
		this.comments_form_status = comments_form_status;
		this.related_content = related_content;
	}

	private boolean comments_form_status;

	private List<RelatedModel> related_content;

	public boolean getComments_view_status() {
		return comments_view_status;
	}

	public boolean getComments_form_status() {
		return comments_form_status;
	}

	public String getSnews() {
		return snews;
	}

	public List<RelatedModel> getRelated_content() {
		return related_content;
	}

	public String getBody() {
		return body;
	}

	public static void saveOrUpdate(BodyModel bodyModel){

		// Only records in the current language are loaded, and contains compares by record id and
		// language alone, so a body whose text changed but whose id is unchanged is not saved
		// again.
		List<BodyModel> mListInDb=newListAll(BodyModel.class);
		if (!mListInDb.contains(bodyModel))
			bodyModel.save();
	}

}
