/*
 * Holds the selected server environment and saves that choice in private shared preferences under
 * a single key. At construction it reads the stored tag back and maps it to a
 * ProductionEnvironment or StgEnvironment. Each later assignment to currentEnvironment writes the
 * tag again.
 */
package com.draronor.android_sdk.data

import android.content.Context
import android.content.SharedPreferences
import com.draronor.android_sdk.utils.SingletonHolder

class EnvironmentManager(val context: Context) {

    companion object : SingletonHolder<EnvironmentManager, Context>(::EnvironmentManager)

    /**
     * Global environment configuration
     */
    var currentEnvironment: EnvironmentInterface = ProductionEnvironment(context)
        set(value) {
            field = value
            val editor = prefs.edit()
            when (field) {
                is ProductionEnvironment -> editor.putString(PREFS_IRIS_ENV, ProductionEnvironment.ENV_PREFERENCE)
                is StgEnvironment -> editor.putString(PREFS_IRIS_ENV, StgEnvironment.ENV_PREFERENCE)
            }
            editor.apply()
            editor.commit()
        }

    val PREFS_FILENAME = "com.draronor.discoverykit"

    val PREFS_IRIS_ENV = "PREFS_IRIS_ENV"

    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Must stay below prefs: the property initializer sets the field without the setter, but
     * refreshEnv goes through the setter, which writes to prefs.
     */
    init {
        //==== we get the previous configuration from the preferences ====
        refreshEnv()
    }

    /**
     * Update a new configuration
     */
    fun refreshEnv(){
        //===== Get environment from preferences ====
        val data = prefs.getString(PREFS_IRIS_ENV, ProductionEnvironment.ENV_PREFERENCE)
        // A tag matching neither constant leaves the current value in place, which is production
        // at startup.
        when (data) {
            ProductionEnvironment.ENV_PREFERENCE -> currentEnvironment = ProductionEnvironment(context)
            StgEnvironment.ENV_PREFERENCE -> currentEnvironment = StgEnvironment()
        }
    }

}
