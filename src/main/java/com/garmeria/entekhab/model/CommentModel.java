/*
 * Carries one reader comment, with its author details, date, reply text, vote counts and a JSON
 * array of child entries. It is stored through the shared base record and is also serializable.
 * The short constructor builds a placeholder that holds only the comment id and cid, with the
 * record id taken from cid. The long constructor fills every field and takes the record id as its
 * own argument.
 */
package com.garmeria.entekhab.model;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class CommentModel extends BaseModel implements Serializable{


	private long comment_id;
	private String comment_name;
	private String comment_mail;
	private String comment_message;
	private String comment_date;
	private long cid;
	private String answer;
	private String news_title;
	/**
	 * Nested entries are kept as raw JSON, not as CommentModel objects.
	 */
	private JsonArray childs;

	private int up_rate;
	private int down_rate;

	public CommentModel(){

	}

	/**
	 * The text fields and childs start as null and both votes start at 0. news_title is not
	 * assigned, so it keeps its default of null.
	 */
	public CommentModel(long comment_id, long cid) {

		this.comment_id = comment_id;
		this.cid = cid;

		this.comment_name = null;
		this.comment_mail = null;
		this.comment_message = null;
		this.comment_date = null;
		this.childs = null;
		this.answer = null;
		this.up_rate = 0;
		this.down_rate = 0;
		// cid is narrowed to int and becomes the record id, so the record id of this placeholder
		// always equals its cid.
		super.setRid((int) cid);
	}

	/**
	 * Unlike the short constructor, this one takes the record id from rid and not from cid.
	 */
	public CommentModel(long comment_id, String comment_name, String comment_mail, String comment_message, String comment_date, long cid, String answer, String news_title, JsonArray childs, int up_rate, int down_rate,int rid) {
		this.comment_id = comment_id;
		this.comment_name = comment_name;
		this.comment_mail = comment_mail;
		this.comment_message = comment_message;
		this.comment_date = comment_date;
		this.cid = cid;
		this.answer = answer;
		this.news_title = news_title;
		this.childs = childs;
		this.up_rate = up_rate;
		this.down_rate = down_rate;
		super.setRid(rid);
	}

	public String getAnswer() {
		return answer;
	}

	public int getDown_rate() {
		return down_rate;
	}

	public int getUp_rate() {
		return up_rate;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public long getComment_id() {
		return comment_id;
	}

	public JsonArray getChilds() {
		return childs;
	}

	public String getComment_name() {
		return comment_name;
	}

	public String getComment_mail() {
		return comment_mail;
	}

	public String getComment_message() {
		return comment_message;
	}

	public String getComment_date() {
		return comment_date;
	}

	public long getCid() {
		return cid;
	}

	/**
	 * Takes an int, which is widened into the long field. The record id is not changed to match.
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}
}
