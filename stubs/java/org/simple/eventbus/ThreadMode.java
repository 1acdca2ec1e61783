// Stand-in for AndroidEventBus 1.0.5.1 (org.simple:androideventbus, not on Maven Central): where a subscriber runs.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main thread, posted to its looper. */
    MAIN,
    /** On the thread that calls post. */
    POST,
    /** On a background thread. */
    ASYNC
}
