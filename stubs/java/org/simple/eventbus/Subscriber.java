// Stand-in for AndroidEventBus 1.0.5.1 (org.simple:androideventbus, not on Maven Central): marks a subscriber method.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method with one parameter that receives every event posted with this tag whose class is the
 * parameter's type (or a subtype of it).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag() default EventBus.DEFAULT_TAG;

    ThreadMode mode() default ThreadMode.MAIN;
}
