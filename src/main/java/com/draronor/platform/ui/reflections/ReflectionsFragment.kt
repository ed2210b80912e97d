/*
 * Shows the user's reflections in a RecyclerView fed by the LiveData from ReflectionsViewModel,
 * building the adapter on the first emission and replacing its dataset on later ones. Scrolling to
 * the last row asks the view model for more items, and swipe-to-refresh resets the list and
 * fetches again. Tapping a row opens that reflection in WebViewActivity, and deleting a row first
 * asks for confirmation. The floating button asks before opening the recording app. onViewCreated
 * must set viewModel before any listener or observer runs.
 */
package com.draronor.platform.ui.reflections

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draronor.android_sdk.model.Reflection
import com.draronor.platform.R
import com.draronor.platform.customViews.VerticalSpaceItemDecoration
import com.draronor.platform.networking.Urls
import com.draronor.platform.ui.webview.WebViewActivity
import com.draronor.platform.ui.webview.WebViewFragment
import com.draronor.platform.utilities.Alerts

class ReflectionsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewModel: ReflectionsViewModel
    private var recyclerAdapter: ReflectionsAdapter? = null
    /**
     * These getters call requireView() on every access, so they throw if used before onCreateView
     * returns or after the view is destroyed.
     */
    private val swipe_container get() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
    private val reflections_recycler get() = requireView().findViewById<RecyclerView>(R.id.reflections_recycler)
    private val fab get() = requireView().findViewById<View>(R.id.fab)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each view gets a new layout manager, and the scroll listener below casts it to
        // LinearLayoutManager to read the first visible position.
        viewManager = LinearLayoutManager(activity)
        return inflater.inflate(R.layout.fragment_reflections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ReflectionsViewModel::class.java)
        // A new view gets its own adapter, and the observer below ends with the view.
        recyclerAdapter = null
        viewModel.getData().observe(viewLifecycleOwner, Observer { reflections ->
            swipe_container.isRefreshing = false
            if (recyclerAdapter != null) {
                // Copying into a new ArrayList means the adapter and the LiveData value never
                // share the same list object.
                recyclerAdapter!!.dataset = ArrayList(reflections)
                recyclerAdapter!!.notifyDataSetChanged()
            } else {
                recyclerAdapter = ReflectionsAdapter(ArrayList(reflections))
                reflections_recycler.let {
                    it.setHasFixedSize(true)
                    it.layoutManager = viewManager
                    it.adapter = recyclerAdapter
                }
                // This runs only when the adapter is built, which happens once per view because
                // the adapter is reset to null, so spacing decorations do not stack up.
                reflections_recycler.addItemDecoration(VerticalSpaceItemDecoration(20))
                recyclerAdapter.let {
                    it?.mItemClickListener = object : ReflectionsAdapter.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int, reflection: Reflection) {
                            openReflectionView(reflection)
                        }

                        override fun onItemDeleteClick(position: Int, reflection: Reflection) {
                            Alerts.showChooseError(
                                activity!!,
                                resources.getString(R.string.reflections_delete_prompt),
                                null,
                                fun() {
                                    viewModel.delete(reflection)
                                    // The row is removed locally at the position captured when
                                    // delete was tapped, so the list updates without waiting for a
                                    // new emission.
                                    recyclerAdapter?.deleteItem(position)
                                }
                            )
                        }
                    }
                }
            }
        })
        reflections_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = viewManager.childCount
                val totalItemCount = viewManager.itemCount
                val pastVisibleItems = (viewManager as LinearLayoutManager).findFirstVisibleItemPosition()
                print("$visibleItemCount - $totalItemCount")
                // With 5 rows visible and first visible position 15 in a list of 20, 5 + 15 = 20
                // and a fetch starts. This check runs on every scroll callback while the last row
                // is on screen.
                if ((visibleItemCount + pastVisibleItems) == totalItemCount) {
                    viewModel.fetchReflections()
                }
                Log.d(
                    "iris",
                    "$visibleItemCount - $totalItemCount - $pastVisibleItems"
                )
            }
        })

        fab.setOnClickListener {
            // The click does nothing if the fragment is not attached to a context.
            context?.let { context ->
                Alerts.showChooseError(
                    context,
                    context.getString(R.string.reflections_open_record_app_alert),
                    null,
                    { viewModel.openRecordingApp() }
                )
            }
        }

        swipe_container.setOnRefreshListener(this)
    }

    fun openReflectionView(reflection: Reflection) {
        val intent = Intent(activity!!, WebViewActivity::class.java)
        // The page URL is built from the reflection id and passed as an extra under the key that
        // WebViewFragment defines.
        intent.putExtra(WebViewFragment.REFLECTION_URL, Urls.reflectionUrl(reflection.id, context!!))
        activity?.startActivity(intent)
    }

    override fun onRefresh() {
        // Called by the SwipeRefreshLayout because this fragment registers itself as the listener
        // in onViewCreated.
        viewModel.resetAndFetchReflections()
    }
}
