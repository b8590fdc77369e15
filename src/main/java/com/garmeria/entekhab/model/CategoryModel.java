/*
 * Stores a category, with the service it belongs to, its title and its display position. Its
 * finders look up the category's service through the category record in the current language.
 * getService chains getServiceId into the generic lookup, so a missing category becomes a lookup
 * for service 0.
 */
package com.garmeria.entekhab.model;

import java.util.List;

public class CategoryModel extends BaseModel {

	private int service_id;
	private String title;
	private int orderNo;

	public static final String TITLE = "TITLE";
	public static final String ORDER_NO = "ORDER_NO";
	public static final String SERVICEID = "SERVICEID = ?";
	/**
	 * NewsModel joins this column test with the language test when it lists the news of a
	 * category.
	 */
	public static final String CATID_QUERY = "CATID = ?";

	public int getOrderNo() {
		return orderNo;
	}

	public int getService_id() {
		return service_id;
	}

	public String getTitle() {
		return title;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public CategoryModel(int service_id, String title) {
		this.service_id = service_id;
		this.title = title;

	}

	public CategoryModel() {
	}

	@Override
	public String toString() {
		return "CategoryModel{" +
				"service_id=" + service_id +
				", title='" + title + '\'' +
				", orderNo=" + orderNo +
				'}';
	}

	/**
	 * Only a category stored in the current language is found here.
	 */
	public static long getServiceId(long catID) {

		CategoryModel category = newFindById(CategoryModel.class, (int) catID);
		// No category stored in this language gives 0, which no service has.
		return category == null ? 0 : category.getService_id();
	}

	/**
	 * Record id and language are not compared: two categories are equal when their service id,
	 * title and position match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CategoryModel)) return false;

		CategoryModel that = (CategoryModel) o;

		if (getService_id() != that.getService_id()) return false;
		if (getOrderNo() != that.getOrderNo()) return false;
		return getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() == null;

	}

	@Override
	public int hashCode() {
		int result = getService_id();
		result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
		result = 31 * result + getOrderNo();
		return result;
	}

	/**
	 * Numbers the list in its present order starting from 0, so three categories get 0, 1 and 2.
	 * Nothing is saved here.
	 */
	public static void setOrderNoList(List<CategoryModel> mList){
		int i=0;
		for (CategoryModel mModel:mList){
			mModel.setOrderNo(i);
			i++;
		}
	}

	/**
	 * When the category is missing, getServiceId gives 0, and the lookup returns null unless a
	 * service with record id 0 is stored.
	 */
	public static ServiceModel getService(int catId){
		return newFindById(ServiceModel.class, (int) getServiceId(catId));
	}
}
