/*
 * Holds a user profile whose fields are mapped to JSON keys by Gson's @SerializedName.
 * getUserInfos is the only way to obtain an instance: it reads each field from PreferencesHelper
 * under its own key, takes the identifier from SyvavoIdentification and the version from Defines.
 * sendInfos writes the fields back under the same keys and then passes the object to
 * RestFetcher.sendUserInfos, which serializes it with Gson. Preference keys and JSON names differ
 * in places, e.g. "geoloclong" against "geolocLon" and "wtifyId" against "ralnevanUserId", so
 * renaming one side leaves the other unchanged.
 */
package com.talbedor.lib.bi;

import android.content.Context;

import com.talbedor.lib.bi.utils.Funcs;
import com.talbedor.lib.bi.utils.PreferencesHelper;
import com.talbedor.lib.bi.utils.RestFetcher;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.talbedor.lib.token.utils.Defines;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class UserInfos {
	/**
	 * Stored in preferences by ordinal, so reordering or inserting constants changes how already
	 * saved values are read back.
	 */
	public enum SEX {
		UNKNOWN, MALE, FEMALE
	}

	/**
	 * Sent as "userKey"; it is filled only in getUserInfos and is neither saved by recordInfos nor
	 * exposed by an accessor.
	 */
	@SerializedName(value = "userKey") private String mIdentifier;
	@SerializedName(value = "alias") private String mAlias;
	@SerializedName(value = "title") private String mTitle;
	@SerializedName(value = "firstName") private String mFirstName;
	@SerializedName(value = "lastName") private String mLastName;
	@SerializedName(value = "avatar") private String mAvatar;
	@SerializedName(value = "bio") private String mBio;
	@SerializedName(value = "description") private String mDescription;
	/**
	 * Persisted as epoch milliseconds under the "birthday" key.
	 */
	@SerializedName(value = "birthday") private Date mBirthday;
	/**
	 * Stays UNKNOWN when the stored sex index falls outside the enum range.
	 */
	@SerializedName(value = "sex") private SEX mSex = UserInfos.SEX.UNKNOWN;
	@SerializedName(value = "geolocLat") private String mGeolocLat;
	@SerializedName(value = "geolocLon") private String mGeolocLon;
	@SerializedName(value = "language") private String mLanguage;

    @SerializedName(value = "msisdn") private String mMsisdn;
    @SerializedName(value = "email") private String mEmail;
    @SerializedName(value = "login") private String mLogin;
    @SerializedName(value = "soa") private String mSoa;
    @SerializedName(value = "password") private String mPassword;
        
    /**
     * Set from Defines.versionCode on every getUserInfos call; it has no setter and is not saved
     * to preferences.
     */
    @SerializedName(value = "appVersion") private Integer mAppVersion;
    @SerializedName(value = "ralnevanUserId") private String mRalnevanUserId;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getRalnevanUserId() {
        return mRalnevanUserId;
    }

    public void setRalnevanUserId(String ralnevanUserId) {
        this.mRalnevanUserId = ralnevanUserId;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public void setMsisdn(String mMsisdn) {
        this.mMsisdn = mMsisdn;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String mLogin) {
        this.mLogin = mLogin;
    }

    public String getSoa() {
        return mSoa;
    }

    public void setSoa(String mSoa) {
        this.mSoa = mSoa;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public Integer getAppVersion() {
        return mAppVersion;
    }
        
    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getAlias() {
		return mAlias;
	}

	public void setAlias(String alias) {
		this.mAlias = alias;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}

	public String getBio() {
		return mBio;
	}

	public void setBio(String bio) {
		this.mBio = bio;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public Date getBirthday() {
		return mBirthday;
	}

	public void setBirthday(Date birthday) {
		this.mBirthday = birthday;
	}

	public SEX getSex() {
		return mSex;
	}

	public void setSex(SEX sex) {
		this.mSex = sex;
	}

	public String getGeolocLat() {
		return mGeolocLat;
	}

	public void setGeolocLat(String mGeolocLat) {
		this.mGeolocLat = mGeolocLat;
	}

	public String getGeolocLon() {
		return mGeolocLon;
	}

	public void setGeolocLon(String mGeolocLon) {
		this.mGeolocLon = mGeolocLon;
	}

	/**
	 * Private, so code outside this class obtains instances only through getUserInfos.
	 */
	private UserInfos() {
	}

	/**
	 * Builds a fresh object on each call with nothing cached, so setter calls on the result reach
	 * preferences only once sendInfos stores them.
	 */
	public static UserInfos getUserInfos(Context pContext) {
		Funcs.d("Get user Infos");
		UserInfos userInfos = new UserInfos();

        userInfos.mAppVersion = Defines.versionCode;
        
		userInfos.mIdentifier = SyvavoIdentification.getIdentifier();
		userInfos.mAlias = PreferencesHelper.getStringPrefs(pContext,
				"alias");
		userInfos.mAvatar = PreferencesHelper.getStringPrefs(pContext,
				"avatar");
		userInfos.mBio = PreferencesHelper.getStringPrefs(pContext,
				"bio");
		long birthday = PreferencesHelper.getLongPrefs(pContext,
				"birthday");
		// A stored value of 0 leaves mBirthday null, so a birthday exactly at epoch 0 reads back
		// as no birthday.
		if (birthday != 0L)
			userInfos.mBirthday = new Date(birthday);
		userInfos.mDescription = PreferencesHelper.getStringPrefs(pContext,
				"description");
        
        userInfos.mEmail = PreferencesHelper.getStringPrefs(pContext, "email");
        userInfos.mFirstName = PreferencesHelper.getStringPrefs(pContext, "firstname");
		userInfos.mGeolocLat = PreferencesHelper.getStringPrefs(pContext,
				"geoloclat");
		userInfos.mGeolocLon = PreferencesHelper.getStringPrefs(pContext,
				"geoloclong");
		userInfos.mLanguage = PreferencesHelper.getStringPrefs(pContext, "lang");
        userInfos.mLastName = PreferencesHelper.getStringPrefs(pContext,"lastname");
        
        userInfos.mLogin = PreferencesHelper.getStringPrefs(pContext,"login");
        userInfos.mMsisdn = PreferencesHelper.getStringPrefs(pContext, "msisdn");
        userInfos.mPassword = PreferencesHelper.getStringPrefs(pContext, "password");
        
		int sexIndex = PreferencesHelper.getIntPrefs(pContext,
				"sex");
		// The index is bounds-checked before indexing values(): with three constants, 0 to 2 map
		// to UNKNOWN, MALE and FEMALE, and anything else, such as -1 or 3, keeps the UNKNOWN
		// default.
		if (sexIndex >= 0 && sexIndex < UserInfos.SEX.values().length)
			userInfos.mSex = UserInfos.SEX.values()[sexIndex];
        userInfos.mSoa = PreferencesHelper.getStringPrefs(pContext, "soa");
		userInfos.mTitle = PreferencesHelper.getStringPrefs(pContext,
				"title");
		// Read from the "wtifyId" key, the same one recordInfos writes.
		userInfos.mRalnevanUserId = PreferencesHelper.getStringPrefs(pContext,
				"wtifyId");
        
		return userInfos;
	}

	/**
	 * Saves locally before posting, so preferences hold the new values even when buildBaseParams
	 * or the HTTP call throws. The response string from sendUserInfos is not used.
	 */
	public void sendInfos(Context pContext) throws SyvavoLibException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		recordInfos(pContext);
		Funcs.d("Sending user infos");
		RestFetcher.sendUserInfos(this);
	}

	/**
	 * Writes each field under the key getUserInfos reads. mSex must be non-null here because its
	 * ordinal is taken; setSex(null) followed by sendInfos throws NullPointerException.
	 */
	private void recordInfos(Context pContext) {
		Funcs.d("Recording user infos");
		PreferencesHelper.setStringPrefs(pContext, "alias",
				mAlias);
		PreferencesHelper.setStringPrefs(pContext, "avatar",
				mAvatar);
		PreferencesHelper.setStringPrefs(pContext, "bio", mBio);
		// A null birthday skips the write, so the previously stored value stays and is read back
		// by the next getUserInfos.
		if (mBirthday != null)
			PreferencesHelper.setLongPrefs(pContext,
					"birthday", mBirthday.getTime());
		PreferencesHelper.setStringPrefs(pContext, "description",
				mDescription);
        PreferencesHelper.setStringPrefs(pContext, "email", mEmail);
        PreferencesHelper.setStringPrefs(pContext, "firstname", mFirstName);
		PreferencesHelper.setStringPrefs(pContext, "geoloclat",
				mGeolocLat);
		PreferencesHelper.setStringPrefs(pContext, "geoloclong",
				mGeolocLon);
		PreferencesHelper.setStringPrefs(pContext, "lang", mLanguage);
        PreferencesHelper.setStringPrefs(pContext, "lastname", mLastName);
        
        PreferencesHelper.setStringPrefs(pContext, "login", mLogin);
		PreferencesHelper.setStringPrefs(pContext, "msisdn", mMsisdn);
		PreferencesHelper.setStringPrefs(pContext, "password", mPassword);
            
		PreferencesHelper.setIntPrefs(pContext, "sex",
				mSex.ordinal());
        PreferencesHelper.setStringPrefs(pContext, "soa", mSoa);
		PreferencesHelper.setStringPrefs(pContext, "title",
				mTitle);
		PreferencesHelper.setStringPrefs(pContext, "wtifyId",
				mRalnevanUserId);
	}
}
