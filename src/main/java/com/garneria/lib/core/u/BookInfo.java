/*
 * Carries one book's id, name, chapter count and per-chapter verse counts between components as a
 * Parcelable. writeToParcel and CREATOR must handle the same four values in the same order (int,
 * String, int, String), or every field read after the first mismatch is wrong.
 */
package com.garneria.lib.core.u;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book of the Bible. verseCounts is "-31-25-…": split("-")[chapter] is that chapter's verse count.
 */
public class BookInfo implements Parcelable {
    public int id;
    public String name;
    public int chapterCount;
    public String verseCounts;

    public BookInfo(int id, String name, int chapterCount, String verseCounts) {
        this.id = id;
        this.name = name;
        this.chapterCount = chapterCount;
        this.verseCounts = verseCounts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(chapterCount);
        dest.writeString(verseCounts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            // Java evaluates the constructor arguments left to right, so each read takes the value
            // written at that position, which matches the constructor's parameter order.
            return new BookInfo(in.readInt(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };
}
