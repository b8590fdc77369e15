/*
 * Holds a user's account values (username, password, token, creation and expiry values, email,
 * phone and a unique value). It moves them to and from the profile preferences through
 * AppPreferences. One constructor takes the values directly and stores nothing until save(Context)
 * writes each value under its key constant. The other constructor reads every profile preference
 * at once and casts each entry to String. The key constants link the two directions, so renaming
 * one leaves values saved under the old key unread.
 */
package com.garmeria.entekhab.model;

import android.content.Context;

import com.garmeria.entekhab.util.AppPreferences;

import java.util.Map;

public class ProfileModel {

    private String mUsername;
    private String mPassword;
    private String mToken;
    private String mCreated;
    private String mExpire;
	private String mEmail;
	private String mPhone;
	private String mUnique;

    //Static values to use in put commands
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String CREATED = "created";
    public static final String EXPIRE = "expire";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	/**
	 * Each key here is written by save and read back by the Context constructor. A key that is
	 * absent from the preferences reads back as null.
	 */
	public static final String UNIQUE = "unique";


	/**
	 * The values are stored only when save(Context) is called
	 *
	 * @param mUsername Username
	 * @param mPassword Password
	 * @param mToken Token
	 * @param mExpire Expire Date
	 */
	public ProfileModel(String mUsername, String mPassword, String mToken,
						String mExpire, String mCreated,String mEmail,
						String mPhone,String mUnique) {
		// The parameter order differs from save: mExpire is the fourth argument and mCreated the
		// fifth, so a swapped call stores each value in the wrong field.
		this.mCreated = mCreated;
		this.mExpire = mExpire;
		this.mUsername = mUsername;
		this.mPassword = mPassword;
		this.mToken = mToken;
		this.mEmail=mEmail;
		this.mPhone=mPhone;
		this.mUnique=mUnique;
	}


	/**
	 * This constructor will fill you values from Profile Preferences
	 * @param context Your needed context
	 */
	public ProfileModel(Context context){

		// All entries are read into one map first, and each field is then pulled from it by its
		// key.
		Map<String,?> mPrefs = AppPreferences.getProfilePreferences(context).getAll();

		// Each cast expects the entry to have been stored as a String. A value of another type
		// under the same key throws ClassCastException, while an absent key gives null.
		this.mUsername= (String) mPrefs.get(USERNAME);
		this.mPassword= (String) mPrefs.get(PASSWORD);
		this.mToken= (String) mPrefs.get(TOKEN);
		this.mCreated= (String) mPrefs.get(CREATED);
		this.mExpire= (String) mPrefs.get(EXPIRE);
		this.mEmail= (String) mPrefs.get(EMAIL);
		this.mPhone= (String) mPrefs.get(PHONE);
		this.mUnique= (String) mPrefs.get(UNIQUE);
	}

	/**
	 * Save values in Preferences
	 * @param context Your needed context
	 */
    public void save(Context context){

        // Writes all eight values with one call per key, including any that are null.
        AppPreferences.saveProfileValue(context, USERNAME, mUsername);
        AppPreferences.saveProfileValue(context, PASSWORD, mPassword);
        AppPreferences.saveProfileValue(context, TOKEN, mToken);
        AppPreferences.saveProfileValue(context, EXPIRE, mExpire);
        AppPreferences.saveProfileValue(context, CREATED, mCreated);
		AppPreferences.saveProfileValue(context, EMAIL, mEmail);
		AppPreferences.saveProfileValue(context, PHONE, mPhone);
		AppPreferences.saveProfileValue(context, UNIQUE, mUnique);

    }

    public String getmCreated() {
        return mCreated;
    }

    /**
     * Setters change only this object. Nothing reaches the preferences until save(Context) is
     * called.
     */
    public void setmCreated(String mCreated) {
        this.mCreated = mCreated;
    }

    public String getmExpire() {
        return mExpire;
    }

    public void setmExpire(String mExpire) {
        this.mExpire = mExpire;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getmUnique() {
		return mUnique;
	}

	public void setmUnique(String mUnique) {
		this.mUnique = mUnique;
	}
}
