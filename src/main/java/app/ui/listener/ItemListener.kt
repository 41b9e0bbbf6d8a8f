/*
 * Callbacks for adding, removing, changing or selecting an item, each given the LicenseDialog
 * concerned.
 */
package app.ui.listener

import app.popup.LicenseDialog

interface ItemListener {
    fun onAdded(dialog: LicenseDialog)
    fun onRemoved(dialog: LicenseDialog)
    fun onChanged(dialog: LicenseDialog)
    fun onSelected(dialog: LicenseDialog)
}
