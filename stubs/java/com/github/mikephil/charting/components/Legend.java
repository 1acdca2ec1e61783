// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay, JitPack only; not on Maven Central): the legend.
package com.github.mikephil.charting.components;

/** The list of data set colours and labels; this stand-in draws none, so only its switch exists. */
public class Legend extends ComponentBase {
}
