/*
 * Sends named analytics events with string attributes to three SDKs at once: MobclickAgent,
 * TCAgent and Crashlytics Answers. Each lambda entry point builds a fresh HashMap, lets the caller
 * fill it and passes it to the map-taking trackEvent, which is the one place that calls the SDKs.
 */
package com.welnetro.base.service

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.welnetro.base.BaseApplication
import com.tendcloud.tenddata.TCAgent
import com.umeng.analytics.MobclickAgent

class EventTracker {

    companion object {
        // 统计事件

        /**
         * The setter fills a fresh map with the event's attributes, e.g. { it["k"] = "v" }.
         */
        @JvmStatic
        @JvmOverloads
        fun onEvent(eventId: String, setter: (HashMap<String, String>) -> Unit = {}) {
            val map = HashMap<String, String>()
            setter(map)
            // The argument is a HashMap, so this call resolves to the map overload of trackEvent,
            // not the lambda one, which keeps onEvent and trackEvent from calling each other in a
            // loop.
            trackEvent(eventId, map)
        }

        @JvmStatic
        fun trackEvent(eventId: String, setter: (HashMap<String, String>) -> Unit) {
            onEvent(eventId, setter)
        }

        @JvmStatic
        @JvmOverloads
        fun sendEvent(eventId: String, setter: (HashMap<String, String>) -> Unit = {}) {
            onEvent(eventId, setter)
        }

        @JvmStatic
        fun trackEvent(eventId: String, kv: HashMap<String, String> = HashMap()) {
            MobclickAgent.onEvent(BaseApplication.getApplication(), eventId, kv)
            TCAgent.onEvent(BaseApplication.getApplication(), eventId, null, kv)
            // Answers takes attributes one at a time, so the map is copied into the custom event
            // entry by entry.
            val event = CustomEvent(eventId)
            for ((key, value) in kv) {
                event.putCustomAttribute(key, value)
            }
            Answers.getInstance().logCustom(event)
        }

        /**
         * The lambda fills a fresh map, e.g. { it["k"] = "v" } tracks the event with one
         * attribute.
         */
        inline fun trackEventWithBuilder(eventId: String, kv: (HashMap<String, String>) -> Unit) {
            val map = HashMap<String, String>()
            kv(map)
            trackEvent(eventId, map)
        }
    }
}
