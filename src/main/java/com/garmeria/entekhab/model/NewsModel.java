/*
 * Stores one news item per record id and language, with its headline texts, image, tags, source,
 * service, category and hit count. It reaches related records (body, category, service, source and
 * a later copy) by id through the base finders. Lookups that can fail return a fallback text or
 * null instead of throwing. saveOrUpdateList loads every news item of the current language once,
 * then replaces a stored item with the same record id, language and service only when its fields
 * differ. The list finders filter by service or category plus the current language, newest record
 * id first, with 40 rows unless a limit is given.
 */
package com.garmeria.entekhab.model;

import android.text.TextUtils;

import com.garmeria.entekhab.constants.Language;

import java.io.Serializable;
import java.util.List;

public class NewsModel extends BaseModel implements Serializable {

	private String title;
	private String rutitr;
	private String subtitle;
	private String pdate;
	private String nvimg;
	private String tags;
	private String author;
	private String stitle;
	private String title2;
	private String snews;
	private int source;
	private int service_id;
	private int cat_id;
	private long hits;

	public static final String SERVICEID = "SERVICEID = ?";
	/**
	 * getOneNotify tests this column and binds the string "1" to it.
	 */
	private static final String NOTIFY_QUERY = "NOTIFY=?";

	/**
	 * The record id is narrowed to int before it is stored. lang is left unset, so save fills in
	 * the current language. LaterModel and NotifyModel copy a news item through this constructor.
	 */
	public NewsModel(long rid,String title, String rutitr, String subtitle, String pdate, String nvimg, String tags, String author,
					 String stitle, String title2, String snews, int source, int service_id, int cat_id, long hits) {
		super.setRid((int) rid);
		this.title = title;
		this.rutitr = rutitr;
		this.subtitle = subtitle;
		this.pdate = pdate;
		this.nvimg = nvimg;
		this.tags = tags;
		this.author = author;
		this.stitle = stitle;
		this.title2 = title2;
		this.snews = snews;
		this.source = source;
		this.service_id = service_id;
		this.cat_id = cat_id;
		this.hits = hits;
	}

	public NewsModel(){

	}

	@Override
	public String toString() {
		return "NewsModel{" +
				"title='" + title + '\'' +
				", rutitr='" + rutitr + '\'' +
				", subtitle='" + subtitle + '\'' +
				", pdate='" + pdate + '\'' +
				", nvimg='" + nvimg + '\'' +
				", tags='" + tags + '\'' +
				", author='" + author + '\'' +
				", stitle='" + stitle + '\'' +
				", title2='" + title2 + '\'' +
				", snews='" + snews + '\'' +
				", source=" + source +
				", service_id=" + service_id +
				", cat_id=" + cat_id +
				", hits=" + hits +
				"} "+super.toString();
	}

	public String getRutitr() {
		return rutitr;
	}

	public String getAuthor() {
		return author;
	}

	public int getSource() {
		return source;
	}

	public void setNvimg(String nvimg) {
		this.nvimg = nvimg;
	}

	public String getTitle() {
		return title;
	}

	public String getPdate() {
		return pdate;
	}

	public int getService_id() {
		return service_id;
	}

	public int getCat_id() {
		return cat_id;
	}

	public String getNvimg() {
		return nvimg;
	}

	public long getHits() {
		return hits;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * An empty stitle is reported as null, so equals and hashCode treat "" and null alike.
	 */
	public String getStitle() {
		if (stitle==null || stitle.equals(""))
			return null;
		else return stitle;
	}

	public String getTitle2() {
		return title2;
	}

	public String getSnews() {
		return snews;
	}

	/**
	 * Begins with the base check on record id and language, then compares every text and number
	 * field except hits. A changed hit count alone therefore does not make two items differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof NewsModel)) return false;
		if (!super.equals(o)) return false;

		NewsModel newsModel = (NewsModel) o;

		if (getSource() != newsModel.getSource()) return false;
		if (getService_id() != newsModel.getService_id()) return false;
		if (getCat_id() != newsModel.getCat_id()) return false;
		if (getTitle() != null ? !getTitle().equals(newsModel.getTitle()) : newsModel.getTitle() != null) return false;
		if (getRutitr() != null ? !getRutitr().equals(newsModel.getRutitr()) : newsModel.getRutitr() != null)
			return false;
		if (getSubtitle() != null ? !getSubtitle().equals(newsModel.getSubtitle()) : newsModel.getSubtitle() != null)
			return false;
		if (getPdate() != null ? !getPdate().equals(newsModel.getPdate()) : newsModel.getPdate() != null)
			return false;
		if (getNvimg() != null ? !getNvimg().equals(newsModel.getNvimg()) : newsModel.getNvimg() != null)
			return false;
		if (getTags() != null ? !getTags().equals(newsModel.getTags()) : newsModel.getTags() != null)
			return false;
		if (getAuthor() != null ? !getAuthor().equals(newsModel.getAuthor()) : newsModel.getAuthor() != null)
			return false;
		if (getStitle() != null ? !getStitle().equals(newsModel.getStitle()) : newsModel.getStitle() != null)
			return false;
		if (getTitle2() != null ? !getTitle2().equals(newsModel.getTitle2()) : newsModel.getTitle2() != null)
			return false;
		return !(getSnews() != null ? !getSnews().equals(newsModel.getSnews()) : newsModel.getSnews() != null);

	}

	@Override
	public int hashCode() {
		// Seeded with the base hash of record id and language, then mixes in the same fields as
		// equals, with hits left out.
		int result = super.hashCode();
		result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
		result = 31 * result + (getRutitr() != null ? getRutitr().hashCode() : 0);
		result = 31 * result + (getSubtitle() != null ? getSubtitle().hashCode() : 0);
		result = 31 * result + (getPdate() != null ? getPdate().hashCode() : 0);
		result = 31 * result + (getNvimg() != null ? getNvimg().hashCode() : 0);
		result = 31 * result + (getTags() != null ? getTags().hashCode() : 0);
		result = 31 * result + (getAuthor() != null ? getAuthor().hashCode() : 0);
		result = 31 * result + (getStitle() != null ? getStitle().hashCode() : 0);
		result = 31 * result + (getTitle2() != null ? getTitle2().hashCode() : 0);
		result = 31 * result + (getSnews() != null ? getSnews().hashCode() : 0);
		result = 31 * result + getSource();
		result = 31 * result + getService_id();
		result = 31 * result + getCat_id();
		return result;
	}

	public String getCatString() {

		try {
			// When no category is stored, newFindById returns null and getTitle throws. That case,
			// like any other failure, falls through to the fallback text.
			return newFindById(CategoryModel.class, getCat_id()).getTitle();
		}
		catch (Exception e){
			return "نامشخص";
		}

	}

	public String getServiceString(){
		try {
			// Follows the same pattern as getCatString, looked up by service id.
			return newFindById(ServiceModel.class, getService_id()).getTitle();
		}
		catch (Exception e){
			return "نامشخص";
		}
	}

	/**
	 * Returns the stored notify records in the current language, highest record id first. It does
	 * not depend on this instance's fields.
	 */
	public static List<NotifyModel> getAllNotify(){

		return find(NotifyModel.class, LANG_QUERY, new String[]{
				Language.code}, null, ID_DESC_ORDER, null);

	}

	/**
	 * Matches on record id and the notify column only, without the language test, so entries of
	 * any language can come back.
	 */
	public List<NewsModel> getOneNotify(int rid){

		return find(NewsModel.class, ID_QUERY+AND+NOTIFY_QUERY,
				new String[]{String.valueOf(rid),"1"});

	}

	/**
	 * Builds the link from a fixed host, the current language code and the record id. For record
	 * 42 the path ends in the language segment followed by /news/42.
	 */
	public String createNewsLink(){
		return String.format("%s/%s/news/%s", "http://www.news.example", Language.code, getRid());
	}

	public BodyModel getBodyModel(){

		try {
			// The body shares this item's record id and is looked up in the current language. Null
			// comes back when none is stored.
			return newFindById(BodyModel.class,getRid());
		}
		catch (Exception e){
			return null;
		}


	}

	public SourcesModel getSourceDetail(){

		try {
			return newFindById(SourcesModel.class, getSource());
		}
		catch (Exception e){
			return null;
		}

	}

	public boolean getCommentFormStatus(){

		BodyModel bodyModel = getBodyModel();
		// A body not stored yet gives no status: the form stays, as the detail's comment button does.
		return bodyModel == null || bodyModel.getComments_form_status();
	}

	/**
	 * As with the form status, a missing body counts as true.
	 */
	public boolean getCommentViewStatus(){

		BodyModel bodyModel = getBodyModel();
		return bodyModel == null || bodyModel.getComments_view_status();
	}

	public LaterModel getLaterModel(){

		try{
			// Looks up a later copy with this record id in the current language. Null comes back
			// when there is none.
			return newFindById(LaterModel.class, getRid());
		}
		catch (Exception e){
			return null;
		}
	}

	public String getTags() {
		return tags;
	}

	public String[] getTagsAsArray(){

		// Splits the tags on newline characters. An empty tags string gives an empty array.
		return TextUtils.split(tags, "\n");
	}

	/**
	 * Saves each news; a stored news with the same record id,
	 * language and service is replaced only when it has changed
	 * @param mNewsModelList News List to be saved or Updated
	 */
	public static void saveOrUpdateList(List<NewsModel> mNewsModelList){
		// Every stored item in the current language is loaded once. Incoming items in other
		// languages therefore never match and are saved as new.
		List<NewsModel> mList = newListAll(NewsModel.class);

		NewsModel storedNews = null;
		boolean found;
		for (NewsModel mNewsModel : mNewsModelList) {


			found = false;
			for (NewsModel inDataBaseModel : mList) {
				// The match key is record id, language and service, so the same record id under
				// another service counts as a different item.
				if (mNewsModel.getRid() == inDataBaseModel.getRid()
						&& mNewsModel.getLang().equals(inDataBaseModel.getLang())
						&& mNewsModel.getService_id() == inDataBaseModel.getService_id()) {
					found = true;
				} else {
					found = false;
				}

				if (found) {
					storedNews = inDataBaseModel;
					break;
				}
			}
			if (found) {
				// A changed item replaces the stored row: the stored row is deleted first and the
				// incoming object is saved after it.
				if (!mNewsModel.equals(storedNews)) {
					storedNews.delete();
					mNewsModel.save();
				}
			} else {
				// With no match, the item is saved as a new row.
				mNewsModel.save();
			}
		}
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	/**
	 * Returns at most limit rows in the current language, newest record id first.
	 */
	public static List<NewsModel> ListByService(long service_id, int limit){
		return find(NewsModel.class, SERVICEID + AND + LANG_QUERY,
				new String[]{String.valueOf(service_id), Language.code}, null, ID_DESC_ORDER, String.valueOf(limit));
	}

	/**
	 * Runs the same query with a fixed limit of 40.
	 */
	public static List<NewsModel> ListByService(long service_id){
		return find(NewsModel.class, SERVICEID + AND + LANG_QUERY,
				new String[]{String.valueOf(service_id), Language.code}, null, ID_DESC_ORDER, String.valueOf(40));
	}

	/**
	 * Returns news of one category in the current language, newest record id first, with at most
	 * limit rows.
	 */
	public static List<NewsModel> ListByCategory(long cat_id, int limit){
		return find(NewsModel.class, CategoryModel.CATID_QUERY + AND + LANG_QUERY,
				new String[]{String.valueOf(cat_id), Language.code}, null, ID_DESC_ORDER, String.valueOf(limit));
	}

	/**
	 * Runs the same query with a fixed limit of 40.
	 */
	public static List<NewsModel> ListByCategory(long cat_id){
		return find(NewsModel.class, CategoryModel.CATID_QUERY + AND + LANG_QUERY,
				new String[]{String.valueOf(cat_id), Language.code}, null, ID_DESC_ORDER, String.valueOf(40));
	}
}
