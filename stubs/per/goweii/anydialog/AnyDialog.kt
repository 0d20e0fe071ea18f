/*
 * Stand-in for AnyDialog (per.goweii.anydialog): a plain Android dialog that shows a layout.
 */
package per.goweii.anydialog

import android.app.Activity
import android.app.Dialog
import android.view.View

class AnyDialog(activity: Activity) {
    private val dialog = Dialog(activity)

    fun contentView(layoutId: Int): AnyDialog = apply { dialog.setContentView(layoutId) }

    fun show() = dialog.show()

    fun find(id: Int): View? = dialog.findViewById(id)

    fun dismiss() = dialog.dismiss()
}
