/*
 * Holds one store service and carries it through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the seven fields in the same order: id, code, libelle, description, url,
 * ordre, image. Reordering one side would, for example, put the description into libelle. CREATOR
 * is the static hook Android uses to rebuild single instances and arrays.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrofen.moninter.com.URLBuilder;

/**
 * A store service, read only from the SERVICE table (ID, CODE, LIBELLE, DESCRIPTION, URL,
 * ORDRE_AFFICHAGE, ID_IMAGE). Parcelable so that it travels with its Store.
 */
public class Service implements Parcelable {

	private int mId;
	private String mCode;
	private String mLibelle;
	private String mDescription;
	private String mUrl;
	private int mOrdre;
	private int mImage;

	public Service() {
		// constructeur vide
	}

	protected Service(Parcel in) {
		mId = in.readInt();
		mCode = in.readString();
		mLibelle = in.readString();
		mDescription = in.readString();
		mUrl = in.readString();
		mOrdre = in.readInt();
		mImage = in.readInt();
	}

	public static final Creator<Service> CREATOR = new Creator<Service>() {
		@Override
		public Service createFromParcel(Parcel in) {
			return new Service(in);
		}

		@Override
		public Service[] newArray(int size) {
			return new Service[size];
		}
	};

	public void setId(int id) {
		mId = id;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getLibelle() {
		return mLibelle;
	}

	public void setLibelle(String libelle) {
		mLibelle = libelle;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setOrdre(int ordre) {
		mOrdre = ordre;
	}

	public void setImage(int image) {
		mImage = image;
	}

	/**
	 * The large icon of the service, built from ID_IMAGE.
	 */
	public String getLargeImageUrl() {
		// Builds the URL from the image id on every call through URLBuilder. An unset image id is
		// 0.
		return URLBuilder.getServiceLargeImageUrl(mImage);
	}

	/**
	 * The display order (ORDRE_AFFICHAGE), used by ServiceComparator.
	 */
	public int getPonderation() {
		return mOrdre;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mCode);
		dest.writeString(mLibelle);
		dest.writeString(mDescription);
		dest.writeString(mUrl);
		dest.writeInt(mOrdre);
		dest.writeInt(mImage);
	}
}
