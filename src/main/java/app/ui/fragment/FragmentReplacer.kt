/*
 * Replaces the fragment in a container with a fade animation, and adds it to the back stack under
 * the tag when one is given.
 */
package app.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class FragmentReplacer {

    fun replaceFragment(containerId: Int, manager: FragmentManager, fragment: Fragment?, tag: String, title: String) {
        val transaction = manager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // With an empty tag no back-stack entry is made, so Back does not return to the previous
        // fragment. The fragment must be non-null in both branches.
        if (tag == "") {
            transaction.replace(containerId, fragment!!)
        } else {
            transaction.replace(containerId, fragment!!, tag)
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }
}
