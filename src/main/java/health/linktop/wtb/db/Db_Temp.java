/*
 * Holds one temperature reading and passes it between components as a Parcelable: the date string
 * is written first and the temperature second.
 */
package health.linktop.wtb.db;

import android.os.Parcel;
import android.os.Parcelable;

/** One saved reading: its time (epoch milliseconds, as text) and its temperature. */
public class Db_Temp implements Parcelable {
	public String date;
	public double temp;

	public Db_Temp(String date, double temp) {
		this.date = date;
		this.temp = temp;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeDouble(temp);
	}

	public static final Parcelable.Creator<Db_Temp> CREATOR = new Parcelable.Creator<Db_Temp>() {
		@Override
		public Db_Temp createFromParcel(Parcel source) {
			// Must read in the same order writeToParcel writes, string then double, or the fields
			// come back wrong.
			return new Db_Temp(source.readString(), source.readDouble());
		}

		@Override
		public Db_Temp[] newArray(int size) {
			return new Db_Temp[size];
		}
	};
}
