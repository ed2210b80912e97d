/*
 * Keeps the selected region, restores it from private shared preferences on construction, and
 * saves it as a short code when changed. Callers read it at once through getCurrentRegion or
 * observe liveCurrentRegion. setRegion updates both, saves the code, then asks EnvironmentManager
 * to refresh.
 */
package com.draronor.android_sdk.data.region

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.utils.SingletonHolder

class IrisRegionManager(val context: Context) {

    companion object: SingletonHolder<IrisRegionManager, Context>(::IrisRegionManager)

    val PREFS_FILENAME = "com.draronor.discoverykit"
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    val PREFS_IRIS_REGION = "PREFS_IRIS_REGION"

    /**
     * Holds no value until setRegion posts one, because init does not publish the restored region.
     */
    private val _liveCurrentRegion = MutableLiveData<IrisRegion>()
    val liveCurrentRegion: LiveData<IrisRegion> = _liveCurrentRegion

    private var currentRegion: IrisRegion

    init {
        // A missing or unknown saved code falls back to Europe, so a stored "UK" yields
        // IrisRegionEurope.
        when(prefs.getString(PREFS_IRIS_REGION, "EU")) {
            "EU" -> currentRegion = IrisRegionEurope()
            "USA" -> currentRegion = IrisRegionUSA()
            "AUS" -> currentRegion = IrisRegionAustralia()
            "CN" -> currentRegion = IrisRegionChina()
            else -> currentRegion = IrisRegionEurope()
        }
    }

    fun getCurrentRegion(): IrisRegion {
        return currentRegion
    }

    fun setRegion(irisRegion: IrisRegion) {
         currentRegion = irisRegion
        // postValue hands the value to the main thread later, so observers may lag behind
        // getCurrentRegion.
        _liveCurrentRegion.postValue(irisRegion)

        when(irisRegion) {
            is IrisRegionEurope -> saveRegion("EU")
            is IrisRegionUSA -> saveRegion("USA")
            is IrisRegionAustralia -> saveRegion("AUS")
            is IrisRegionChina -> saveRegion("CN")
        }

        // The refresh runs last, after currentRegion and the saved code are updated.
        EnvironmentManager.getInstance(context).refreshEnv()
    }

    fun getWebappUrl() = "https://${getDomainUrl()}"

    fun getDomainUrl() = when (currentRegion) {
        is IrisRegionEurope -> "europe.webapp.example"
        is IrisRegionUSA -> "us.webapp.example"
        is IrisRegionAustralia -> "oceania.webapp.example"
        is IrisRegionChina -> "cn.webapp.example"
    }

    private fun saveRegion(reg: String) {
        prefs.edit().apply {
            putString(PREFS_IRIS_REGION, reg)
            apply()
        }
    }
}
