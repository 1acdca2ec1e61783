/*
 * Returns a new FMPlayListAdapter on every call to create.
 */
package com.welnetro.fm.activity

import com.welnetro.fm.adapter.FMPlayListAdapter

object FMPlayHelperProvider {
    fun create(): FMPlayListAdapter = FMPlayListAdapter()
}
