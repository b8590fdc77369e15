/*
 * Copy of a news item that adds seen and notify flags, both cleared when the copy is built from a
 * NewsModel.
 */
package com.garmeria.entekhab.model;

public class NotifyModel extends NewsModel {

	private boolean seen;
	private boolean notify;

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public NotifyModel() {
	}

	public NotifyModel(NewsModel mNewsModel) {
		super(mNewsModel.getRid(), mNewsModel.getTitle(), mNewsModel.getRutitr(),
				mNewsModel.getSubtitle(), mNewsModel.getPdate(), mNewsModel.getNvimg(),
				mNewsModel.getTags(), mNewsModel.getAuthor(), mNewsModel.getStitle(),
				mNewsModel.getTitle2(), mNewsModel.getSnews(), mNewsModel.getSource(),
				mNewsModel.getService_id(), mNewsModel.getCat_id(), mNewsModel.getHits());
		// Every copy starts with both flags false, whatever the source item held.
		notify=false;
		seen=false;
		// The super constructor has already set this record id, so this call sets the same value
		// again.
		setRid(mNewsModel.getRid());
	}
}
