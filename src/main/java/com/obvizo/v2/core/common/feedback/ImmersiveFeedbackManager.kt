package com.obvizo.v2.core.common.feedback

import android.view.HapticFeedbackConstants
import android.view.View
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants

/** The feedback of a user action: a short vibration of the view acted on. */
object ImmersiveFeedbackManager {

    fun performFeedback(name: FeedbackConstants.FeedbackName, view: View) {
        when (name) {
            FeedbackConstants.FeedbackName.ACTIONTOOLBAR -> view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }
}
