/*
 * After the update file is downloaded, this fills the bar, shows a hint about the system install
 * prompt and hands the file to the activity's installer.
 */
package com.brivorio.tv

import android.view.View
import android.widget.TextView
import java.io.File

class UpdateInstallAction(private val status: TextView, private val bar: Bar, private val hint: TextView, private val activity: MainActivity) : (File) -> Unit {
    override fun invoke(f: File) {
            status.text = "Downloaded. Installing…"
            // 1000 is a full bar on the same scale as the progress action's pct * 10.
            bar.setProgress(1000)
            hint.visibility = View.VISIBLE
            hint.text = "Your TV asks \"Install?\" → press Install. " +
                    "Your login, favorites and Continue watching are kept."
            activity.installApk(f)
    }
}
