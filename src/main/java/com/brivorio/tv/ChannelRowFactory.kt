package com.brivorio.tv

import android.view.View
import android.view.ViewGroup

/**
 * Builds each row through the activity's channelRow; parent goes unused.
 */
internal class ChannelRowFactory(private val activity: MainActivity) : (ViewGroup) -> View {
    override fun invoke(parent: ViewGroup): View = activity.channelRow()
}
