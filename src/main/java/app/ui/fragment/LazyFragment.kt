/*
 * Calls loadData once the fragment is both resumed and marked visible to the user, whichever of
 * the two comes last, and calls releaseData when its view is destroyed. Subclasses are expected to
 * override both hooks.
 */
package app.ui.fragment

import androidx.fragment.app.Fragment

open class LazyFragment : Fragment() {

    private var visibleToUser = false
    private var resumed = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        visibleToUser = isVisibleToUser

        // This covers a visibility hint that arrives after onResume, and onResume covers the
        // reverse order.
        if (isVisibleToUser && resumed) {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()

        resumed = true

        if (visibleToUser) {
            loadData()
        }
    }

    override fun onPause() {
        super.onPause()

        resumed = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

        releaseData()
    }

    /**
     * Subclasses override this, because the base version throws.
     */
    open fun loadData() {
        throw NullPointerException()
    }

    open fun releaseData() {
        throw NullPointerException()
    }
}
