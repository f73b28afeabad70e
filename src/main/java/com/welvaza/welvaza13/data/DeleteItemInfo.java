/*
 * Carries a deletion request (type, directory id, file id and a list of generation ids) through an
 * Android Parcel; writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.welvaza.welvaza13.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteItemInfo implements Parcelable {

	private int Type;
	private long DirId;
	private int FileId;
	/**
	 * GensCnt mirrors GenIDs.length; the array constructor and setGenIds both reset it so the
	 * count written to the parcel matches the array.
	 */
	private int GensCnt;
	private long[] GenIDs;
	
	public DeleteItemInfo() {
		
	}
		
	public DeleteItemInfo(int type, long dirId, int fileId, long[] gensId) {
		this.Type = type;
		this.DirId = dirId;
		this.FileId = fileId;
		this.GensCnt = gensId.length;
		this.GenIDs = gensId;
	}
	
	public void setType(int type) {
		this.Type = type;
	}
	
	public void setDirId(long dirId) {
		this.DirId = dirId;
	}
	
	public void setFileId(int fileId) {
		this.FileId = fileId;
	}

	public void setGenIds(long[] gensID) {
		this.GenIDs = gensID;
		this.GensCnt = gensID.length;
	}
	
	public int getType() {
		return this.Type;
	}
	
	public long getDirId() {
		return this.DirId;
	}
	
	public int getFileId() {
		return this.FileId;
	}
	
	public long[] getGenId() {
		return this.GenIDs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(Type);
		dest.writeLong(DirId);
		dest.writeInt(FileId);
		// The count goes ahead of the array so the reader can allocate an array of that size
		// before readLongArray fills it.
		dest.writeInt(GensCnt);
		dest.writeLongArray(GenIDs);
	}
	
	public static final Parcelable.Creator<DeleteItemInfo> CREATOR = new Parcelable.Creator<DeleteItemInfo>() {
	  public DeleteItemInfo createFromParcel(Parcel in) {
	      return new DeleteItemInfo(in);
	  }
	
	  public DeleteItemInfo[] newArray(int size) {
	      return new DeleteItemInfo[size];
	  }
	};
	
	public DeleteItemInfo(Parcel in) {
		Type = in.readInt();
		DirId = in.readLong();
		FileId = in.readInt();
		GensCnt = in.readInt();
		// readLongArray fills a preallocated array, so GensCnt must equal the array length stored
		// in the parcel.
		GenIDs = new long[GensCnt];
		in.readLongArray(GenIDs);
	}
}
