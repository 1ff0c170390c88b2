/*
 * Closes the activity when a dialog button is pressed in FINISH_ACTIVITY mode; any other mode does
 * nothing.
 */
package app.crypto

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import util.logTag

/**
 * Button listener of an alert dialog shown over [activity]. [mode] FINISH_ACTIVITY (the
 * outdated-app dialog's OK) closes the activity.
 */
class DialogClickListener(val activity: Activity, val mode: Int) : DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface?, which: Int) {
		// The pressed button (which) is not checked, so every button of the dialog finishes.
		if (mode == FINISH_ACTIVITY) {
			Log.i(activity.logTag, "Dialog confirmed: finishing")
			activity.finish()
		}
	}

	companion object {
		const val FINISH_ACTIVITY = 0
	}

}
