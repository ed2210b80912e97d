/*
 * Shows the options passed to the constructor as a vertical list and opens the selected option's
 * screen in a separate activity. onCreateView only inflates the layout and creates the layout
 * manager. onViewCreated builds an OtherAdapter over a copy of the options and wires up the click
 * listener. A click on an option with a FragmentEnum starts FragmentWrapperActivity with that enum
 * as the "fragment" extra.
 */
package com.draronor.platform.ui.other

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draronor.platform.FragmentWrapperActivity
import com.draronor.platform.IrisMenuOption
import com.draronor.platform.R

// The default gives the no-argument constructor that the framework uses to recreate the fragment.
class OtherFragment(private val options: Array<IrisMenuOption> = emptyArray()) : Fragment() {
    private var recyclerAdapter: OtherAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewManager = LinearLayoutManager(activity)
        val v = inflater.inflate(R.layout.fragment_other, container, false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copying into an ArrayList keeps the adapter's mutable list separate from the options
        // array.
        recyclerAdapter = OtherAdapter(ArrayList<IrisMenuOption>(options.toList()))

        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = viewManager
        recycler.adapter = recyclerAdapter
        recyclerAdapter?.let {
            it.mItemClickListener = object : OtherAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, option: IrisMenuOption) {
                    // Options with no fragmentEnum are ignored.
                    option.fragmentEnum?.let { openFragmentActivity(it) }
                }

            }
        }
    }


    /**
     * Opens the given fragment type inside [FragmentWrapperActivity].
     */
    private fun openFragmentActivity(type : FragmentEnum) {
        val intent = Intent(context, FragmentWrapperActivity::class.java)
        // Enums are Serializable, so this call resolves to the Serializable overload of putExtra.
        intent.putExtra("fragment", type)
        startActivity(intent)
    }


}
