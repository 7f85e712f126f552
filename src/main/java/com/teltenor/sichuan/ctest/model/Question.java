/*
 * Question record that Android components can pass to each other as a Parcelable, written and
 * rebuilt one field at a time.
 */
package com.teltenor.sichuan.ctest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Question implements Parcelable {

	public int id;
	public String uid;
	public int kindId;
	public int typeId;
	public String title;
	public String info;
	public int liftNum;
	public String stime;
	public int anum;
	public int isen;

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back exactly; adding or
		// moving a field means changing both places at the same position, or values shift into the
		// wrong fields.
		dest.writeInt(id);
		dest.writeString(uid);
		dest.writeInt(kindId);
		dest.writeInt(typeId);
		dest.writeString(title);
		dest.writeString(info);
		dest.writeInt(liftNum);
		dest.writeString(stime);
		dest.writeInt(anum);
		dest.writeInt(isen);
	}

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {

		@Override
		public Question createFromParcel(Parcel source) {
			Question mPerson = new Question();
			mPerson.id = source.readInt();
			mPerson.uid = source.readString();
			mPerson.kindId = source.readInt();
			mPerson.typeId = source.readInt();
			mPerson.title = source.readString();
			mPerson.info = source.readString();
			mPerson.liftNum = source.readInt();
			mPerson.stime = source.readString();
			mPerson.anum = source.readInt();
			mPerson.isen = source.readInt();
			return mPerson;
		}

		@Override
		public Question[] newArray(int size) {
			// The framework uses this to allocate typed arrays when unparcelling.
			return new Question[size];
		}
	};
}
