/*
 * Holds one store's details, filled either by JSON parsing through the @Key names or by the
 * setters, and passes it between Android components as a Parcelable. The raw day strings become a
 * per-day list of times only through initSchedule, which the schedule readers depend on. A Parcel
 * read calls initSchedule itself, but any other producer has to call it after the day fields are
 * set. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zalrofen.moninter.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.utils.ServiceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * A store (point de vente). Built from a PDV table row or parsed from GetPdv, whose JSON keys are
 * the PDV column names. The day keys (LUN..DIM) hold the opening and closing times in order,
 * separated by "-" or ";", e.g. "08:30-12:30;14:00-19:30". An empty day means closed.
 */
public class Store implements Parcelable {

	/**
	 * Keys of mSchedule, in the same order as the day fields listed in initSchedule, so index i of
	 * one matches index i of the other.
	 */
	private static final String[] DAYS = {"lun", "mar", "mer", "jeu", "ven", "sam", "dim"};

	@Key("NUM")
	private String mId;
	@Key("ENS")
	private String mEns;
	@Key("RAI")
	private String mName;
	@Key("ADR")
	private String mStreet;
	@Key("CP")
	private String mPostal;
	@Key("VIL")
	private String mCity;
	@Key("TEL")
	private String mTel;
	@Key("LUN")
	private String mLun;
	@Key("MAR")
	private String mMar;
	@Key("MER")
	private String mMer;
	@Key("JEU")
	private String mJeu;
	@Key("VEN")
	private String mVen;
	@Key("SAM")
	private String mSam;
	@Key("DIM")
	private String mDim;
	@Key("LAT")
	private float mLat;
	@Key("LON")
	private float mLon;
	/**
	 * Service codes separated by ";".
	 */
	@Key("SRV")
	private String mSvc;
	@Key("APP")
	private String mApp;
	@Key("CLANG")
	private String mClang;

	/**
	 * Distance in metres from the searched position, 0 when unknown.
	 */
	private int mDistance;
	private ArrayList<Service> mServices;
	/**
	 * Derived from the day fields and never parceled; until initSchedule runs it is null, and
	 * getDailySchedule then returns null for every day, which reads as closed.
	 */
	private HashMap<String, ArrayList<String>> mSchedule;

	public Store() {
		// constructeur vide
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a field added to one side
	 * only would shift every later value. The schedule is not in the Parcel, so it is rebuilt last
	 * from the day strings just read.
	 */
	protected Store(Parcel in) {
		mId = in.readString();
		mEns = in.readString();
		mName = in.readString();
		mStreet = in.readString();
		mPostal = in.readString();
		mCity = in.readString();
		mTel = in.readString();
		mLun = in.readString();
		mMar = in.readString();
		mMer = in.readString();
		mJeu = in.readString();
		mVen = in.readString();
		mSam = in.readString();
		mDim = in.readString();
		mLat = in.readFloat();
		mLon = in.readFloat();
		mSvc = in.readString();
		mApp = in.readString();
		mClang = in.readString();
		mDistance = in.readInt();
		// A null list written by writeTypedList comes back as null here, not as an empty list.
		mServices = in.createTypedArrayList(Service.CREATOR);
		initSchedule();
	}

	/**
	 * Android rebuilds stores through this; createFromParcel goes through the Parcel constructor,
	 * so the rebuilt store already has its schedule.
	 */
	public static final Creator<Store> CREATOR = new Creator<Store>() {
		@Override
		public Store createFromParcel(Parcel in) {
			return new Store(in);
		}

		@Override
		public Store[] newArray(int size) {
			return new Store[size];
		}
	};

	/**
	 * Builds the opening hours of each day from LUN..DIM.
	 */
	public void initSchedule() {
		// Must list the days in the same order as DAYS, since both arrays are read by the same
		// index.
		String[] days = {mLun, mMar, mMer, mJeu, mVen, mSam, mDim};
		mSchedule = new HashMap<>();
		for (int i = 0; i < DAYS.length; i++) {
			ArrayList<String> hours = null;
			if (!TextUtils.isEmpty(days[i])) {
				hours = new ArrayList<>();
				// Both separators split, so "08:30-12:30;14:00-19:30" gives [08:30, 12:30, 14:00,
				// 19:30]; pieces that are blank after trimming, as in "08:30-12:30;", are dropped.
				for (String hour : days[i].split("[;-]")) {
					if (!TextUtils.isEmpty(hour.trim())) {
						hours.add(hour.trim());
					}
				}
				// A value made only of separators or spaces, e.g. " ; ", yields no times and is
				// stored as null, the same as an empty day.
				if (hours.isEmpty()) {
					hours = null;
				}
			}
			// Every day key gets an entry, null for a closed day, so a lookup never tells "closed"
			// apart from "missing".
			mSchedule.put(DAYS[i], hours);
		}
	}

	/**
	 * Sorts the services by their display order.
	 */
	public void initService() {
		if (mServices != null) {
			// Sorts in place, so every holder of the same list sees the new order; nothing happens
			// while the list is still unset.
			Collections.sort(mServices, new ServiceComparator());
		}
	}

	/**
	 * @param dayKey one of "lun", "mar", "mer", "jeu", "ven", "sam", "dim"
	 * @return the opening and closing times of that day, or null when the store is closed
	 */
	public ArrayList<String> getDailySchedule(String dayKey) {
		return mSchedule == null ? null : mSchedule.get(dayKey);
	}

	/**
	 * The hours of the given day, as the store details show them.
	 */
	public String getTodayHour(String dayKey, Context context) {
		// Only lists of 4 or 2 times have a format: a day parsed into 3 times, e.g. from
		// "08:00-12:00;14:00", gives "" and not the closed text.
		ArrayList<String> h = getDailySchedule(dayKey);
		if (h == null) {
			return context.getString(R.string.store_details_closed);
		} else if (h.size() == 4) {
			return context.getString(R.string.store_details_hours_4, h.get(0), h.get(1), h.get(2), h.get(3));
		} else if (h.size() == 2) {
			return context.getString(R.string.store_details_hours_2, h.get(0), h.get(1));
		}
		return "";
	}

	/**
	 * The store type from ENS, e.g. "ITM_SUPER" gives "Super". Falls back on the name.
	 */
	public String getEnseigneType() {
		if (TextUtils.isEmpty(mEns)) {
			return mName;
		}
		// lastIndexOf gives -1 when there is no "_", so substring(0) keeps the whole value:
		// "SUPER" gives "Super". A trailing "_", as in "ITM_", leaves an empty type, and ENS is
		// returned as it is.
		String type = mEns.substring(mEns.lastIndexOf('_') + 1);
		if (type.isEmpty()) {
			return mEns;
		}
		// Locale.FRANCE keeps the case change independent of the device locale.
		return type.substring(0, 1).toUpperCase(Locale.FRANCE) + type.substring(1).toLowerCase(Locale.FRANCE);
	}

	/**
	 * The distance in km with one decimal, e.g. "12.5", or "0" when unknown.
	 */
	public String getDistanceInKm() {
		if (mDistance == 0) {
			return "0";
		}
		// Rounds to the nearest 100 m: 12480 m gives 124.8, rounded to 125, then 12.5, shown
		// "12.5". A whole number keeps its ".0" (2950 m gives "3.0"), and under 50 m gives "0.0",
		// not "0".
		return String.valueOf(Math.round(mDistance / 100f) / 10f);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getEns() {
		return mEns;
	}

	public void setEns(String ens) {
		mEns = ens;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getStreet() {
		return mStreet;
	}

	public void setStreet(String street) {
		mStreet = street;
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

	public String getTel() {
		return mTel;
	}

	public void setTel(String tel) {
		mTel = tel;
	}

	public String getLun() {
		return mLun;
	}

	public void setLun(String lun) {
		mLun = lun;
	}

	public String getMar() {
		return mMar;
	}

	public void setMar(String mar) {
		mMar = mar;
	}

	public String getMer() {
		return mMer;
	}

	public void setMer(String mer) {
		mMer = mer;
	}

	public String getJeu() {
		return mJeu;
	}

	public void setJeu(String jeu) {
		mJeu = jeu;
	}

	public String getVen() {
		return mVen;
	}

	public void setVen(String ven) {
		mVen = ven;
	}

	public String getSam() {
		return mSam;
	}

	public void setSam(String sam) {
		mSam = sam;
	}

	public String getDim() {
		return mDim;
	}

	public void setDim(String dim) {
		mDim = dim;
	}

	public float getLat() {
		return mLat;
	}

	public void setLat(float lat) {
		mLat = lat;
	}

	public float getLon() {
		return mLon;
	}

	public void setLon(float lon) {
		mLon = lon;
	}

	public String getSvc() {
		return mSvc;
	}

	public void setSvc(String svc) {
		mSvc = svc;
	}

	public String getApp() {
		return mApp;
	}

	public void setApp(String app) {
		mApp = app;
	}

	public String getClang() {
		return mClang;
	}

	public void setClang(String clang) {
		mClang = clang;
	}

	public int getDistance() {
		return mDistance;
	}

	public void setDistance(int distance) {
		mDistance = distance;
	}

	public ArrayList<Service> getServices() {
		return mServices;
	}

	public void setServices(ArrayList<Service> services) {
		mServices = services;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must write in the same order as the Parcel constructor reads; mSchedule is left out and
	 * rebuilt on reading.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mEns);
		dest.writeString(mName);
		dest.writeString(mStreet);
		dest.writeString(mPostal);
		dest.writeString(mCity);
		dest.writeString(mTel);
		dest.writeString(mLun);
		dest.writeString(mMar);
		dest.writeString(mMer);
		dest.writeString(mJeu);
		dest.writeString(mVen);
		dest.writeString(mSam);
		dest.writeString(mDim);
		dest.writeFloat(mLat);
		dest.writeFloat(mLon);
		dest.writeString(mSvc);
		dest.writeString(mApp);
		dest.writeString(mClang);
		dest.writeInt(mDistance);
		dest.writeTypedList(mServices);
	}
}
