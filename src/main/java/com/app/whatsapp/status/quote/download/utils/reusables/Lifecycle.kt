/*
 * Runs a callback when an activity reaches started or resumed: directly if it already has, else
 * once from a lifecycle observer added to the activity.
 */
package com.app.whatsapp.status.quote.download.utils.reusables

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

object Lifecycle {

    fun onStart(activity: AppCompatActivity, function: () -> Unit) {
        // Guards against invoking the function more than once from the observer
        var once = true
        // isAtLeast(STARTED) is also true when RESUMED, so a resumed activity runs the function at
        // once.
        if (activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            function()
        } else {
            activity.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
                fun onStart() {
                    // The observer stays registered, so later ON_START events after the activity
                    // is stopped and restarted hit this check and do nothing.
                    if (once) {
                        once = false
                        activity.runOnUiThread({ function() })
                    }
                }
            })
        }
    }

    fun onResume(activity: AppCompatActivity, function: () -> Unit) {
        // Guards against invoking the function more than once from the observer
        var once = true
        // Only RESUMED passes this check; any earlier state waits for the next ON_RESUME.
        if (activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            function()
        } else {
            activity.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    if (once) {
                        once = false
                        activity.runOnUiThread({ function() })
                    }
                }
            })
        }
    }
}
