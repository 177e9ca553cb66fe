/*
 * Lifecycle callback that refreshes the first row of the category list whenever an EPG fragment is
 * destroyed.
 */
package com.syroza.internetofthings.views.homecontrol

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R

class DthCategoryFragmentCallbacks(private val categoryFragment: DthCategoryFragment) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {

        // The refresh happens only for a destroyed DthEpgFragment, and only while the category
        // fragment still has a view holding the list; without a view or list, nothing is done.
        if (f is DthEpgFragment && categoryFragment.view?.findViewById<RecyclerView>(R.id.category_list) != null)
            // Only item 0 is rebound, not the whole list.
            categoryFragment.view!!.findViewById<RecyclerView>(R.id.category_list).adapter?.notifyItemChanged(0)
    }

}
