/*
 * Holds one topic's id, title and verse strings, built from JSON through Gson's serialized names
 * and passed between Android components as a Parcelable.
 */
package com.garneria.lib.core.topics

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Topic(
    @SerializedName("topicId")
    val topicId : String,
    @SerializedName("topicTitle")
    val topicTitle : String,
    @SerializedName("verses")
    val verses : ArrayList<String>
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them (id, title, then the list), so
     * changing one order without the other mismatches the fields.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.createStringArrayList()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(topicId)
        writeString(topicTitle)
        writeStringList(verses)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = object : Parcelable.Creator<Topic> {
            override fun createFromParcel(source: Parcel): Topic = Topic(source)
            override fun newArray(size: Int): Array<Topic?> = arrayOfNulls(size)
        }
    }
}
