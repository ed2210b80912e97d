package com.draronor.android_sdk.data.region

/**
 * A region of the platform: url is its Atlas API host, browserUrl its web-app host.
 */
sealed class IrisRegion(val url: String, val browserUrl: String)

/**
 * Hosts have no trailing slash, since Urls appends paths that start with "/", e.g. "/groups".
 */
class IrisRegionEurope : IrisRegion("https://api.europe.atlas.example", "https://europe.webapp.example")

class IrisRegionUSA : IrisRegion("https://api.us.atlas.example", "https://us.webapp.example")

class IrisRegionAustralia : IrisRegion("https://api.oceania.atlas.example", "https://oceania.webapp.example")

class IrisRegionChina : IrisRegion("https://api.cn.atlas.example", "https://cn.webapp.example")
