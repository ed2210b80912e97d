/*
 * Holds metadata about a recording, with `@Expose` marking the fields Gson should serialize. The
 * constructor values describe the capture, and most body properties stay null or false until
 * callers set them. The Android version, device model and Bluetooth name are filled in when the
 * object is created.
 */
package com.draronor.android_sdk.model

import android.bluetooth.BluetoothAdapter
import android.os.Build

import com.google.gson.annotations.Expose

import java.io.Serializable

data class ChronosMetadata(
    val id: Int,
    @Expose var stoppedBy: String?,
    @Expose var recordedDate: String?,
    @Expose var camera: String?,
    @Expose var videoQuality: String?,
    @Expose var audioGain: Float?
) : Serializable {
    @Expose
    var videoFileSize: String? = null
    @Expose
    var recordingDuration: String? = null
    @Expose
    var title: String? = null
    @Expose
    var bluetoothMic: String? = null
    @Expose
    var deviceName: String? = null
    /**
     * These values are read from `Build` at construction, so they describe the device that created
     * the object.
     */
    @Expose
    val androidVersion: String = Build.VERSION.RELEASE
    @Expose
    val deviceModel: String = Build.MODEL
    @Expose
    var mediaSpecs: String? = null
    @Expose
    var internetConnection = false
    @Expose
    var anonymised = false
    @Expose
    var firstFrameFixed = false
    /**
     * Null means the list was never set, which is distinct from an empty list.
     */
    @Expose
    var availableResolutions: List<String>? = null
    @Expose
    var available169Resolutions: List<String>? = null

    /**
     * Device name is the Bluetooth adapter name, left null on devices with no adapter or without
     * the permission to read its name.
     */
    init {
        val bluetoothAdapter: BluetoothAdapter? =
            BluetoothAdapter.getDefaultAdapter()

        deviceName = try {
            bluetoothAdapter?.name
        } catch (e: SecurityException) {
            null
        }
    }
}
