/*
 * Holds a customer account as the JSON parser fills it through the @Key fields, plus local state
 * with no key (account type, optim flags, fid card and stores). Some keys arrive as a number, a
 * string or a boolean, so they are kept as Object and turned into one form by their getters.
 * Optins can be read in two ways: the int optim fields that callers set, or the values found in
 * the optins list by the FromJson methods. toString builds the string used to tell whether a user
 * was changed.
 */
package com.zalrofen.moninter.model;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.uniqueaccount.MoralPerson;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;
import com.zalrofen.moninter.utils.DateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The customer account (RC). Parsed from the account JSON, sent as it is to the validation
 * service (only the non-null keys go out) and stored in the Client table. Without an account the
 * user is the local one, whose id is "local_user".
 */
public class User implements Serializable {

	/**
	 * Any user whose id was never replaced through setId keeps this value and counts as local.
	 */
	private static final String LOCAL_USER_ID = "local_user";

	// adresse conso : etage, batiment, rue, boite postale
	@Key("adresse1")
	public String mAddress;
	@Key("adresse2")
	public String mAddress2;
	@Key("adresse3")
	public String mAddress3;
	@Key("adresse4")
	public String mAddress4;
	@Key("idAdrOrda")
	public String mIdAddrOrda;
	@Key("statutAdrOrda")
	public String mStatusAddrOrda;
	@Key("dateAdrOrda")
	public String maddrDateOrda;
	@Key("statutEmailOrda")
	public String mStatusEmailOrda;
	@Key("dateEmailOrda")
	public String mDateEmailOrda;
	@Key("idPdvDrive")
	public String mPdvDriveId;
	@Key("personneMorale")
	public MoralPerson mMoralPerson;
	/**
	 * "true" or "false".
	 */
	@Key("veutCarteDemat")
	public String mWantFid;
	@Key("cgus")
	public ArrayList<CGUs> mCGUs;

	/**
	 * Set from the URL of the account, not read from its JSON.
	 */
	private String mId = LOCAL_USER_ID;
	@Key("nom")
	private String mLastName;
	@Key("prenom")
	private String mFirstName;
	/**
	 * "dd/MM/yyyy".
	 */
	@Key("dateN")
	private String mBirthDate;
	@Key("email")
	private String mEmail;
	@Key("mdp")
	private String mPassword;
	/**
	 * 1 Monsieur, 2 Madame. A number in the JSON.
	 */
	@Key("civilite")
	private Object mCivility;
	@Key("tel")
	private String mPhoneNumber;
	@Key("mob")
	private String mMobileNumber;
	@Key("codePostal")
	private String mPostal;
	@Key("ville")
	private String mCity;
	@Key("pays")
	private String mCountry;
	@Key("numfid")
	private String mNumfid;
	@Key("pdvFid")
	private String mPdvFid;
	@Key("pdvPref")
	private String mPdvPref;
	@Key("pdvDrive")
	private String mPdvDrv;
	@Key("emailExt")
	private String mEmailModExt;
	@Key("statutCarteDemat")
	private String mStatusCarteFidDemat;
	/**
	 * "true" or "false", as a string or a boolean in the JSON.
	 */
	@Key("requalif")
	private Object mRequalif;
	@Key("statutRequalifCU2")
	private String mStatutRequalifCU2;
	/**
	 * "true" or "false", as a string or a boolean in the JSON.
	 */
	@Key("isPro")
	private Object mIsPro;
	@Key("fidOk")
	private String mFidOk;
	@Key("modifications")
	private ArrayList<UserModification> mModification;
	@Key("err")
	private ArrayList<RCErrorMess> mRCErrorMess;
	@Key("optins")
	private ArrayList<Optin> mOptins;

	/**
	 * The fields of the account errors, in ArrayList.toString form.
	 */
	private String mCu2FieldsError;
	// 0 : personne physique, 1 : personne morale
	private int mAccountType;
	private boolean mActivating;
	/**
	 * Starts true, so an account counts as having a fid card until setIsFidAvailable(false) is
	 * called.
	 */
	private boolean mFidAvailable = true;
	private int mOptimEmail;
	private int mOptimPartners;
	private int mOptimMail;
	private int mOptimCell;
	private int mOptimLandLine;
	/**
	 * Transient, like the two stores below: Java serialization skips them, so a deserialized User
	 * has them null and isFidCardV2Available returns false.
	 */
	private transient FidCardV2 mFidCardV2;
	private transient Store mFidStore;
	private transient Store mFavoriteStore;

	public User() {
		// constructeur vide
	}

	public boolean isLocalUser() {
		// Comparing from the constant means a null id gives false instead of throwing.
		return LOCAL_USER_ID.equals(mId);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getBirthDate() {
		return mBirthDate;
	}

	public void setBirthDate(String birthDate) {
		mBirthDate = birthDate;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	/**
	 * @return 1 or 2, or -1 when unset
	 */
	public int getCivility() {
		// The parser may give any Number type, so intValue covers them all. A string such as "2"
		// goes through Integer.parseInt, which throws NumberFormatException on text like "M".
		if (mCivility instanceof Number) {
			return ((Number) mCivility).intValue();
		}
		if (mCivility != null && !TextUtils.isEmpty(mCivility.toString())) {
			return Integer.parseInt(mCivility.toString());
		}
		return -1;
	}

	/**
	 * A value that is not a code leaves the civility unset (NewsLettersFragment passes the first
	 * name before the chosen code).
	 */
	public void setCivility(String civility) {
		// "2" stores 2; null, "" or a name such as "Jean" store null, which getCivility reports as
		// -1.
		mCivility = TextUtils.isEmpty(civility) || !TextUtils.isDigitsOnly(civility) ? null : Integer.valueOf(civility);
	}

	public String getCivilityString() {
		// Each title ends with a space so it can be put straight before a name; -1 or any other
		// code gives "".
		switch (getCivility()) {
			case 1:
				return "M. ";
			case 2:
				return "Mme ";
			default:
				return "";
		}
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		mMobileNumber = mobileNumber;
	}

	public String getPostal() {
		return mPostal;
	}

	public void setPostal(String postal) {
		mPostal = postal;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public String getNumfid() {
		return mNumfid;
	}

	public void setNumfid(String numfid) {
		mNumfid = numfid;
	}

	public String getPdvFid() {
		return mPdvFid;
	}

	public void setPdvFid(String pdvFid) {
		mPdvFid = pdvFid;
	}

	public String getPdvPref() {
		return mPdvPref;
	}

	public void setPdvPref(String pdvPref) {
		mPdvPref = pdvPref;
	}

	public boolean isPdvPrefAvailable() {
		// Both null and "" count as no preferred store.
		return !TextUtils.isEmpty(mPdvPref);
	}

	public String getPdvDrv() {
		return mPdvDrv;
	}

	public void setPdvDrv(String pdvDrv) {
		mPdvDrv = pdvDrv;
	}

	public String getEmailModExt() {
		return mEmailModExt;
	}

	public void setEmailModExt(String emailModExt) {
		mEmailModExt = emailModExt;
	}

	public String getStatusCarteFidDemat() {
		return mStatusCarteFidDemat;
	}

	public void setStatusCarteFidDemat(String statusCarteFidDemat) {
		mStatusCarteFidDemat = statusCarteFidDemat;
	}

	public String getRequalif() {
		// A Boolean true becomes "true", the same text as the string form; an absent value stays
		// null, unlike getIsPro.
		return mRequalif == null ? null : mRequalif.toString();
	}

	public void setRequalif(String requalif) {
		mRequalif = requalif;
	}

	public String getStatutRequalifCU2() {
		return mStatutRequalifCU2;
	}

	public void setStatutRequalifCU2(String statutRequalifCU2) {
		mStatutRequalifCU2 = statutRequalifCU2;
	}

	public String getCu2FieldsError() {
		return mCu2FieldsError;
	}

	public void setCu2FieldsError(String cu2FieldsError) {
		mCu2FieldsError = cu2FieldsError;
	}

	public ArrayList<RCErrorMess> getRCErrorMess() {
		return mRCErrorMess;
	}

	/**
	 * An account that does not say it is a professional one is not.
	 */
	public String getIsPro() {
		// A Boolean or a string reads the same way, e.g. true and "true" both give "true".
		return mIsPro == null ? "false" : mIsPro.toString();
	}

	public String getFidOk() {
		return mFidOk;
	}

	public void setFidOk(String fidOk) {
		mFidOk = fidOk;
	}

	public ArrayList<UserModification> getModification() {
		return mModification;
	}

	public void setModification(ArrayList<UserModification> modification) {
		mModification = modification;
	}

	public int getAccountType() {
		return mAccountType;
	}

	public void setAccountType(int accountType) {
		mAccountType = accountType;
	}

	public boolean isCreateFid() {
		// Only the exact lowercase "true" counts; null, "TRUE" or "1" give false.
		return "true".equals(mWantFid);
	}

	public boolean isActivating() {
		return mActivating;
	}

	public void setActivating(boolean activating) {
		mActivating = activating;
	}

	public boolean isFidAvailable() {
		return mFidAvailable;
	}

	public void setIsFidAvailable(boolean fidAvailable) {
		mFidAvailable = fidAvailable;
	}

	public boolean isFidCardV2Available() {
		return mFidCardV2 != null;
	}

	public FidCardV2 getFidCardV2() {
		return mFidCardV2;
	}

	public void setFidCardV2(FidCardV2 fidCardV2) {
		mFidCardV2 = fidCardV2;
	}

	public Store getFidStore() {
		return mFidStore;
	}

	public void setFidStore(Store fidStore) {
		mFidStore = fidStore;
	}

	public Store getFavoriteStore() {
		return mFavoriteStore;
	}

	public void setFavoriteStore(Store favoriteStore) {
		mFavoriteStore = favoriteStore;
	}

	public ArrayList<Optin> getOptins() {
		return mOptins;
	}

	public void setOptins(ArrayList<Optin> optins) {
		mOptins = optins;
	}

	public void setOptim(Optin optin) {
		// Creates the list on first use and always appends, so adding the same name twice leaves
		// two entries, of which only the first is read by isOptimTrueFromJson.
		if (mOptins == null) {
			mOptins = new ArrayList<>();
		}
		mOptins.add(optin);
	}

	public void reSetOptim() {
		// After this every FromJson check returns 0 until setOptim adds entries again.
		mOptins = new ArrayList<>();
	}

	public int isOptimEmail() {
		return mOptimEmail;
	}

	public void setOptimEmail(int optimEmail) {
		mOptimEmail = optimEmail;
	}

	public int isOptimPartners() {
		return mOptimPartners;
	}

	public void setOptimPartners(int optimPartners) {
		mOptimPartners = optimPartners;
	}

	public int isOptimMail() {
		return mOptimMail;
	}

	public void setOptimMail(int optimMail) {
		mOptimMail = optimMail;
	}

	public int isOptimCell() {
		return mOptimCell;
	}

	public void setOptimCell(int optimCell) {
		mOptimCell = optimCell;
	}

	public int isOptimLandLine() {
		return mOptimLandLine;
	}

	public void setOptimLandLine(int optimLandLine) {
		mOptimLandLine = optimLandLine;
	}

	/**
	 * @return 1 when the optins hold one with this name, whatever its value
	 */
	public int isOptimFromJson(String nom) {
		// Only the name is checked: an "email" optin whose value is "false" still gives 1 here,
		// but 0 from isOptimEmailFromJson.
		if (mOptins != null) {
			for (Optin optin : mOptins) {
				if (nom.equals(optin.getNomOptin())) {
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * @return 1 when the optin with this name has the value "true"
	 */
	private int isOptimTrueFromJson(String nom) {
		if (mOptins != null) {
			for (Optin optin : mOptins) {
				if (nom.equals(optin.getNomOptin())) {
					// The first optin with this name decides; its value must be exactly "true",
					// and a missing name also gives 0.
					return "true".equals(optin.getValeurOptin()) ? 1 : 0;
				}
			}
		}
		return 0;
	}

	public int isOptimEmailFromJson() {
		// Each FromJson method reads one optin name: "email", "partenaires", "courrier", "mobile"
		// or "fixe".
		return isOptimTrueFromJson("email");
	}

	public int isOptimPartnersFromJson() {
		return isOptimTrueFromJson("partenaires");
	}

	public int isOptimMailFromJson() {
		return isOptimTrueFromJson("courrier");
	}

	public int isOptimCellFromJson() {
		return isOptimTrueFromJson("mobile");
	}

	public int isOptimLandLineFromJson() {
		return isOptimTrueFromJson("fixe");
	}

	/**
	 * Dates the ORDA status of the address (true) or of the e-mail (false) today.
	 */
	public void createDate(boolean address) {
		if (address) {
			// Both dates use the same DateHelper format, taken at the moment of the call.
			maddrDateOrda = DateHelper.getNumericFormat(new Date());
		} else {
			mDateEmailOrda = DateHelper.getNumericFormat(new Date());
		}
	}

	/**
	 * The stored details, used to tell whether a user was changed. The e-mail and the password
	 * are left out: the details screens take a new e-mail in fields of their own.
	 */
	@Override
	public String toString() {
		// Goes through getCivility and getRequalif so that 2 and "2", or true and "true", give the
		// same text. The optims are joined without separators, e.g. 1,0,1,0,0 gives "10100", and
		// fields left out here, such as the optins list, never make a user count as changed.
		return "User{id=" + mId
				+ ", civility=" + getCivility()
				+ ", lastName=" + mLastName
				+ ", firstName=" + mFirstName
				+ ", birthDate=" + mBirthDate
				+ ", phone=" + mPhoneNumber
				+ ", mobile=" + mMobileNumber
				+ ", address=" + mAddress + "|" + mAddress2 + "|" + mAddress3 + "|" + mAddress4
				+ ", postal=" + mPostal
				+ ", city=" + mCity
				+ ", country=" + mCountry
				+ ", numfid=" + mNumfid
				+ ", pdvFid=" + mPdvFid
				+ ", pdvPref=" + mPdvPref
				+ ", pdvDrv=" + mPdvDrv
				+ ", optims=" + mOptimEmail + mOptimPartners + mOptimMail + mOptimCell + mOptimLandLine
				+ ", wantFid=" + mWantFid
				+ ", idAdrOrda=" + mIdAddrOrda
				+ ", statutAdrOrda=" + mStatusAddrOrda
				+ ", emailExt=" + mEmailModExt
				+ ", statutCarteDemat=" + mStatusCarteFidDemat
				+ ", requalif=" + getRequalif()
				+ ", statutRequalifCU2=" + mStatutRequalifCU2
				+ "}";
	}
}
