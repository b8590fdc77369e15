package com.garmeria.entekhab.model;

import com.orm.SugarRecord;
import com.garmeria.entekhab.constants.Language;

import java.util.List;

public class BaseModel extends SugarRecord{

	/**Record Id*/
	private int record_id;

	public int getRid() {
		return record_id;
	}

	public void setRid(int rid) {
		this.record_id = rid;
	}

	/**Language*/
	private String lang;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**Query parts used by the finders*/
	public static final String ID_QUERY="RECORDID=?";
	public static final String LANG_QUERY="LANG=?";
	public static final String WHERE_CLAUSE_DEFAULT=ID_QUERY+" AND "+LANG_QUERY;
	public static final String ID = "RECORDID";
	public static final String ASC_ORDER=" ASC";
	public static final String DESC_ORDER=" DESC";
	public static final String AND=" AND ";
	public static final String ID_DESC_ORDER = ID+DESC_ORDER;

	@Override
	public long save() {

		//Set language if it wasn't set
		if (getLang()==null || getLang().equals(""))
			setLang(Language.code);
		return super.save();
	}

	/**
	 * newFindById allows you to get and find a specific Model
	 * with the current language
	 * @param c Return Type class e.g. CategoryModel.class
	 * @param rid Record Id
	 * @param <T>
	 * @return Needed Model, or null if there is none
	 */
	public static <T> T newFindById(Class<T> c,int rid){

		List<T> result=find(c, WHERE_CLAUSE_DEFAULT,new String[]{String.valueOf(rid),Language.code});

		try {
			return result.get(0);
		}
		catch (IndexOutOfBoundsException e){
			return null;
		}
	}

	/**
	 * newFindById allows you to get and find a specific Model
	 * with a specific language
	 * @param c Return Type class e.g. CategoryModel.class
	 * @param rid Record id
	 * @param lang Language
	 * @param <T>
	 * @return Needed Model
	 */
	public static <T> T newFindById(Class<T> c,int rid,String lang){

		return find(c, WHERE_CLAUSE_DEFAULT,new String[]{String.valueOf(rid),lang}).get(0);
	}

	public static <T> List<T> newListAll(Class<T> c){

		return find(c, LANG_QUERY, new String[]{Language.code});
	}

	public static <T> List<T> newListAll(Class<T> c,String orderBy){

		return find(c, LANG_QUERY, new String[]{Language.code},
				null, orderBy, null);
	}

	/**
	 * Check for existence of a model with the given language,
	 * the current language is used when lang is null
	 * @param c Return Type class e.g. CategoryModel.class
	 * @param rid Record id
	 * @param <T>
	 * @return True if the model exists else False
	 */
	public static <T> boolean isExist(Class<T> c,long rid,String lang){

		if (lang==null)
			lang=Language.code;

		try{
			newFindById(c, (int) rid, lang);
			return true;
		}
		catch (Exception e){
			return false;
		}
	}

	public static <T> boolean isExist(Class<T> c,int rid){

			return isExist(c, rid, null);

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BaseModel)) return false;

		BaseModel baseModel = (BaseModel) o;

		if (record_id != baseModel.record_id) return false;
		return !(getLang() != null ? !getLang().equals(baseModel.getLang()) : baseModel.getLang() != null);

	}

	@Override
	public int hashCode() {
		int result = record_id;
		result = 31 * result + (getLang() != null ? getLang().hashCode() : 0);
		return result;
	}

	/**
	 * Sets every model of the list to the current language
	 * @param mList The List that we want to change it language
	 */
	public static void setLangList(List<? extends BaseModel> mList){
		for (BaseModel mModel:mList){
			mModel.setLang(Language.code);
		}
	}
}
