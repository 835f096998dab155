/*
 * Notification model that is built from a GCM push bundle or read back from an Intent extra, and
 * passed between components as a Parcelable. fromGcm parses the id and type strings through
 * IntParser, and origin is matched case-insensitively. writeToParcel and the Parcel constructor
 * must keep the same field order. Null strings are written as empty strings, so after a round trip
 * a null from, title, subtitle or message comes back as an empty string.
 */
package com.zalretro.passenger.notification

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.util.IntParser

class SplytNotification : Parcelable {

    companion object {

        const val KEY_NOTIFICATION = "splyt_notification"

        fun fromGcm(gcmFrom: String?, data: Bundle?): SplytNotification {
            return SplytNotification(NotificationSource.GCM).apply {
                this.from = gcmFrom
                // With a null bundle only from and source are set, id stays 0 and the other fields
                // stay null.
                if (data != null) {
                    this.id = IntParser.parse(data.getString("id"))
                    // withCode returns UNKNOWN for codes with no entry. For -1, which both
                    // POOL_LOOKUP_TIMED_OUT and UNKNOWN use, the lookup gives UNKNOWN because
                    // UNKNOWN is put last.
                    this.type = NotificationType.withCode(IntParser.parse(data.getString("type")))
                    this.title = data.getString("title")
                    this.subtitle = data.getString("subtitle")
                    this.message = data.getString("message")
                    this.origin = NotificationOrigin.from(data.getString("origin"))
                }
            }
        }

        fun from(intent: Intent?): SplytNotification? {
            // Returns null for a null intent or for an intent without this extra.
            return intent?.getParcelableExtra(KEY_NOTIFICATION)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SplytNotification> {
            override fun createFromParcel(parcel: Parcel): SplytNotification {
                return SplytNotification(parcel)
            }
            override fun newArray(size: Int): Array<SplytNotification?> {
                return arrayOfNulls(size)
            }
        }
    }

    var id: Int = 0
        private set
    var from: String? = null
        private set
    var source: NotificationSource = NotificationSource.GCM
        private set
    var title: String? = null
        private set
    var subtitle: String? = null
        private set
    var message: String? = null
        private set
    var origin: NotificationOrigin? = null
        private set
    var type: NotificationType? = null
        private set

    constructor(source: NotificationSource?) {
        this.source = source ?: NotificationSource.GCM
    }

    constructor(parcel: Parcel) {
        id = parcel.readInt()
        from = parcel.readString()
        // The non-null cast holds because writeToParcel always writes source, which cannot be
        // null.
        source = parcel.readSerializable() as NotificationSource
        title = parcel.readString()
        subtitle = parcel.readString()
        message = parcel.readString()
        origin = parcel.readSerializable() as NotificationOrigin?
        type = parcel.readSerializable() as NotificationType?
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(from ?: "")
        parcel.writeSerializable(source)
        parcel.writeString(title ?: "")
        parcel.writeString(subtitle ?: "")
        parcel.writeString(message ?: "")
        parcel.writeSerializable(origin)
        parcel.writeSerializable(type)
    }

    // sub-models

    enum class NotificationSource { GCM }

    enum class NotificationOrigin {
        UNKNOWN,
        @SerializedName("splyt") SPLYT;

        companion object {
            fun from(origin: String?): NotificationOrigin {
                return if ("splyt".equals(origin, ignoreCase = true)) SPLYT else UNKNOWN
            }
        }
    }
}
