/*
 * Carries one restore request (a type code, a file id and a single generation id) through an
 * Android Parcel; the Parcel constructor reads int, int, long in exactly the order writeToParcel
 * writes them, so changing either side alone shifts every later field.
 */
package com.welvaza.welvaza13.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RestoreItemInfo implements Parcelable {

	private int Type;
	private int FileId;
	private long GenId;
	
	public RestoreItemInfo() {
		
	}
	
	public RestoreItemInfo(int type, int fileId, long genId) {
		this.Type = type;
		this.FileId = fileId;
		this.GenId = genId;
	}
	
	public void setType(int type) {
		this.Type = type;
	}
	
	public void setFileId(int fileId) {
		this.FileId = fileId;
	}
	
	public void setGenId(long genId) {
		this.GenId = genId;
	}
	
	public int getType() {
		return this.Type;
	}
	
	public int getFileId() {
		return this.FileId;
	}
	
	public long getGenId() {
		return this.GenId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(Type);
		dest.writeInt(FileId);
		dest.writeLong(GenId);
	}
	
	public static final Parcelable.Creator<RestoreItemInfo> CREATOR = new Parcelable.Creator<RestoreItemInfo>() {
	  public RestoreItemInfo createFromParcel(Parcel in) {
	      return new RestoreItemInfo(in);
	  }
	
	  public RestoreItemInfo[] newArray(int size) {
	      return new RestoreItemInfo[size];
	  }
	};
	
	/**
	 * Called by CREATOR.createFromParcel; reading out of order would put FileId's bits into Type
	 * and misread the 8-byte GenId.
	 */
	public RestoreItemInfo(Parcel in) {
		Type = in.readInt();
		FileId = in.readInt();
		GenId = in.readLong();
	}
}
