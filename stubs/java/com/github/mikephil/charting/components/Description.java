// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay, JitPack only; not on Maven Central): the description text.
package com.github.mikephil.charting.components;

/** The text in a corner of the chart; this stand-in draws none, so only its switch exists. */
public class Description extends ComponentBase {
}
