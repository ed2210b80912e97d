/*
 * Checks that the environment and region choices persist and feed the server config. A fresh
 * EnvironmentManager, built directly and not through getInstance, must read back the stored
 * choice, so the value has to be saved outside the singleton; the same holds for
 * IrisRegionManager.
 */
package com.draronor.android_sdk.data

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.platform.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnvironmentTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun environmentAndRegionAreRememberedAndUsed() {
        val context = standIn.app
        EnvironmentManager.getInstance(context).currentEnvironment = StgEnvironment()
        assertTrue(EnvironmentManager(context).currentEnvironment is StgEnvironment)
        // Resets to production, so the region choice below shapes the config.
        EnvironmentManager.getInstance(context).currentEnvironment = ProductionEnvironment(context)

        IrisRegionManager.getInstance(context).setRegion(IrisRegionUSA())
        assertTrue(IrisRegionManager(context).getCurrentRegion() is IrisRegionUSA)
        val config = EnvironmentManager.getInstance(context).currentEnvironment.serverConfig
        // domain is the web-app host without its scheme.
        assertEquals(Triple(IrisRegionUSA().url, IrisRegionUSA().browserUrl, "us.webapp.example"),
            Triple(config.atlasUrl, config.browserUrl, config.domain))
        assertEquals("https://us.webapp.example", IrisRegionManager.getInstance(context).getWebappUrl())
    }
}
