/*
 * Stores a service, with its title and display position. Categories point to a service by its
 * record id, which CategoryModel.getService resolves in the current language.
 */
package com.garmeria.entekhab.model;

import java.io.Serializable;
import java.util.List;

public class ServiceModel extends BaseModel implements Serializable{

	private String title;
	private int orderNo;

	public static final String TITLE = "TITLE";
	public static final String ORDER_NO = "ORDER_NO";

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public String getTitle() {

		return title;
	}

	@Override
	public String toString() {
		return "ServiceModel{" +
				"title='" + title + '\'' +
				", orderNo=" + orderNo +
				'}';
	}

	/**
	 * Equal when position, title and language match. Record id is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ServiceModel)) return false;

		ServiceModel that = (ServiceModel) o;

		if (getOrderNo() != that.getOrderNo()) return false;
		if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) return false;
		return getLang() != null ? getLang().equals(that.getLang()) : that.getLang() == null;

	}

	@Override
	public int hashCode() {
		// Sums the title hash times 31, the language hash and the position. Equal services give
		// equal sums, as equals requires.
		int result = 31 * (getTitle() != null ? getTitle().hashCode() : 0);
		result = result + (getLang() != null ? getLang().hashCode() : 0);
		result = result + getOrderNo();
		return result;
	}

	/**
	 * Numbers the list from 0 in its present order. Nothing is saved here.
	 */
	public static void setOrderNoList(List<ServiceModel> mList){
		int i=0;
		for (ServiceModel mServiceModel:mList){
			mServiceModel.setOrderNo(i);
			i++;
		}
	}
}
