/*
 * Keeps the signed-in user's reflections for a paged list. fetchReflections appends the next page
 * to a local list and posts a copy to LiveData, and resetAndFetchReflections restarts from page
 * one. delete removes an item locally and trashes it on the server. nextPage, lastPageReached and
 * loading are shared state that stops loads from overlapping or running past the last page.
 */
package com.draronor.platform.ui.reflections

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.deleteReflection.DeleteReflectionRequest
import com.draronor.android_sdk.data.reflections.ViewType
import com.draronor.android_sdk.model.Reflection
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.repository.ReflectionsRepository
import com.draronor.platform.managers.AuthManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The user's reflections, loaded a page at a time; the first page loads when the model is made.
 */
class ReflectionsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ReflectionsRepository(
        AtlasAPIBuilder.getInstance(application.applicationContext).api(false),
        ResponseHandler()
    )
    private val reflections = ArrayList<Reflection>()
    private val data = MutableLiveData<List<Reflection>>()
    private var nextPage = 1
    private var lastPageReached = false
    private var loading: Job? = null

    init {
        fetchReflections()
    }

    fun getData(): LiveData<List<Reflection>> = data

    /**
     * Loads the next page and appends it; does nothing while a load runs or after an empty page.
     */
    fun fetchReflections() {
        // A running load turns extra calls, such as scroll calls, into no-ops, and an empty page
        // ends paging until resetAndFetchReflections.
        if (loading?.isActive == true || lastPageReached) return
        // Without a token nothing loads and data is never set.
        val authToken = AuthManager.getInstance().atlasAuthToken ?: return
        loading = viewModelScope.launch {
            val page = repository.reflections(nextPage, ViewType.ALL, authToken).data
            // A failed page leaves nextPage unchanged, so the next call retries it; the list is
            // still posted.
            if (page != null) {
                lastPageReached = page.isEmpty()
                reflections.addAll(page)
                nextPage += 1
            }
            // Posts a copy, so observers never hold the list that this model keeps changing.
            data.value = ArrayList(reflections)
        }
    }

    fun resetAndFetchReflections() {
        // Cancelling first keeps an old page from landing after the clear.
        loading?.cancel()
        reflections.clear()
        nextPage = 1
        lastPageReached = false
        fetchReflections()
    }

    fun delete(reflection: Reflection) {
        val authToken = AuthManager.getInstance().atlasAuthToken ?: return
        val delete = DeleteReflectionRequest.DeleteType.TRASHING.name.lowercase()
        // Removed only from the local list; observers see the change on the next post, and the
        // server reply is ignored.
        reflections.remove(reflection)
        viewModelScope.launch {
            repository.deleteReflection(DeleteReflectionRequest(reflection.id, delete), authToken)
        }
    }

    /**
     * Starts the recording app when it is installed.
     */
    fun openRecordingApp() {
        val context = getApplication<Application>()
        context.packageManager.getLaunchIntentForPackage(RECORDING_APP)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    companion object {
        const val RECORDING_APP = "com.draronor.discoverykit"
    }
}
