/*
 * Maps each region type to a localized display name read from string resources through the
 * application context. These calls therefore work only after the application's onCreate has run.
 */
package com.draronor.platform.model

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.platform.R
import com.draronor.platform.application.DraroNorApplication

/**
 * The when expression has no else branch, so it compiles only if these four subclasses cover every
 * IrisRegion. Each branch smart-casts and calls the more specific extension.
 */
fun IrisRegion.getName(): String = when (this) {
    is IrisRegionUSA -> getName()
    is IrisRegionEurope -> getName()
    is IrisRegionAustralia -> getName()
    is IrisRegionChina -> getName()
}

fun IrisRegionUSA.getName(): String = DraroNorApplication.appContext.getString(R.string.region_northamerica)

fun IrisRegionEurope.getName(): String = DraroNorApplication.appContext.getString(R.string.region_europe)

fun IrisRegionAustralia.getName(): String = DraroNorApplication.appContext.getString(R.string.region_oceania)

fun IrisRegionChina.getName(): String = DraroNorApplication.appContext.getString(R.string.region_china)
