/*
 * Singleton function object; each invoke builds a new default Gson.
 */
package com.welnetro.lore.fragment

import com.google.gson.Gson

internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson = createGson()

    fun createGson(): Gson = Gson()
}
