/*
 * Checks paging, creation and deletion of reflections against the StandIn server. The key comes
 * from AuthRepository on the mobile API, while the listing runs on the other API.
 */
package com.draronor.android_sdk.repository

import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.deleteReflection.DeleteReflectionRequest
import com.draronor.android_sdk.data.reflections.ViewType
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.atlas.AtlasStandIn
import com.draronor.platform.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReflectionsRepositoryTest {

    @get:Rule
    val standIn = StandIn()

    @Test
    fun pagesCreatesAndDeletes() = runBlocking {
        standIn.teacher()
        (1..12).forEach { standIn.atlas.addReflection(AtlasStandIn.Reflection("tina", "R$it", Date(it * 60_000L))) }
        val builder = AtlasAPIBuilder.getInstance(standIn.app)
        val key = AuthRepository(builder.api(), ResponseHandler()).userAuthorization(UserAuthorizationRequest("tina", "secret1")).data!!.key
        val repository = ReflectionsRepository(builder.api(false), ResponseHandler())

        val first = repository.reflections(1, ViewType.ALL, key).data!!
        // Pages hold ten, newest first: page one runs from R12 down to R3, page two holds R2 and
        // R1, and page three is empty, which is what ends paging in ReflectionsViewModel.
        assertEquals(listOf(10, "R12"), listOf(first.size, first[0].name))
        assertEquals(listOf("R2", "R1"), repository.reflections(2, ViewType.ALL, key).data!!.map { it.name })
        assertTrue(repository.reflections(3, ViewType.ALL, key).data!!.isEmpty())

        val created = repository.createReflection(key, "uuid-1", "2026-12-12", "10:00", "10:45", "Fractions", "L1").data!!.reflection
        assertEquals("Fractions", created.name)
        // The delete type is sent as given; the server only marks the reflection trashed, and it
        // stays in its list.
        val deleted = repository.deleteReflection(DeleteReflectionRequest(created.id, "Trashing"), key)
        assertEquals(Status.SUCCESS, deleted.status)
        assertTrue(standIn.atlas.reflections.first { it.id == created.id }.trashed)
    }
}
