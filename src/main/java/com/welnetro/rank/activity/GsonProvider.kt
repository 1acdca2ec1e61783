/*
 * Returns a new default Gson instance on every call; no instance is shared.
 */
package com.welnetro.rank.activity

import com.google.gson.Gson

internal object GsonProvider {
    fun createGson(): Gson {
        return Gson()
    }
}
