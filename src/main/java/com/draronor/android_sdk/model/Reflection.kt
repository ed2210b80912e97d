/*
 * Models a reflection item with Gson field mappings and hand-written Parcelable support.
 * `writeToParcel` and `CREATOR.createFromParcel` must handle the same fields in the same order.
 * That order is id, name, creation date, a presence flag with an optional thumbnail, the prep
 * state name, and then the nested user written inline.
 */
package com.draronor.android_sdk.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

class Reflection(
    val id: Int,
    val name: String,
    @SerializedName("created_at") val createdAt: Date,
    @SerializedName("thumbnail_s3uri") val thumbnailS3: ThumbnailS3?,
    @SerializedName("prep_state") val prepState: PrepState,
    val user: User,
) : Parcelable {

    /**
     * Only the url is written; its CREATOR reads it back with `!!`, so a null string in that slot
     * throws.
     */
    data class ThumbnailS3(val url: String) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ThumbnailS3> {

            override fun createFromParcel(parcel: Parcel): ThumbnailS3 {
                return ThumbnailS3(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ThumbnailS3?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Gson maps these constants to lowercase names, but parcels carry the constant name, so
     * renaming a constant makes `valueOf` fail on older parcels.
     */
    enum class PrepState {
        @SerializedName("ready") READY,
        @SerializedName("preparing") PREPARING,
        @SerializedName("waiting") WAITING,
        @SerializedName("error") ERROR,
        @SerializedName("uploading") UPLOADING,
        @SerializedName("transcoding") TRANSCODING,
        @SerializedName("undecryptable") UNDECRYPTABLE,
        @SerializedName("unsupported") UNSUPPORTED
    }

    data class User(
        @SerializedName("first_name") val firstName: String,
        @SerializedName("last_name") val lastName: String,
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(firstName)
            parcel.writeString(lastName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<User> {

            /**
             * Reads first name and then last name, matching the write order; swapping either side
             * silently exchanges the two names.
             */
            override fun createFromParcel(parcel: Parcel): User {
                return User(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // The Date goes through Serializable and is cast back to Date when read.
        parcel.writeSerializable(createdAt)
        // Presence marker followed by the optional thumbnail
        if (thumbnailS3 != null) {
            parcel.writeInt(1)
            // The nested object is written straight into this parcel rather than through
            // `writeParcelable`, so no class name is stored and reading must call the nested
            // CREATOR directly.
            thumbnailS3.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        // The enum is stored by name and restored with `PrepState.valueOf`.
        parcel.writeString(prepState.name)

        // The user has no presence marker because it is non-null, and it must stay last to match
        // the read side.
        user.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Reflection> {

        override fun newArray(size: Int): Array<Reflection?> {
            return arrayOfNulls(size)
        }

        /**
         * Named arguments are evaluated in the order written, which keeps each read aligned with
         * `writeToParcel`.
         */
        override fun createFromParcel(parcel: Parcel): Reflection {
            return Reflection(
                id = parcel.readInt(),
                name = parcel.readString()!!,
                createdAt = parcel.readSerializable() as Date,
                thumbnailS3 = if (parcel.readInt() != 0) {
                    // Any nonzero marker means a thumbnail follows; 0 leaves it null.
                    ThumbnailS3.createFromParcel(parcel)
                } else null,
                prepState = PrepState.valueOf(parcel.readString()!!),
                user = User.createFromParcel(parcel),
            )
        }
    }
}
