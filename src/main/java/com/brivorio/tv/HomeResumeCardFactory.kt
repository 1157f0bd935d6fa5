package com.brivorio.tv

import android.view.View
import android.view.ViewGroup

/**
 * Adapter factory that creates each home resume card through resumeCard.
 */
class HomeResumeCardFactory(
    private val m: MainActivity
) : (ViewGroup) -> View {
    override fun invoke(it: ViewGroup) = m.resumeCard()
}
