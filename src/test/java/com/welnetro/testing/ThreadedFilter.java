package com.welnetro.testing;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Filters on their own worker thread as Android does (Robolectric's stock shadow filters on the caller's thread):
 * this shadow takes its place and leaves Filter's own code to run. Registered for every run in robolectric.properties.
 */
@Implements(Filter.class)
public class ThreadedFilter {
}
