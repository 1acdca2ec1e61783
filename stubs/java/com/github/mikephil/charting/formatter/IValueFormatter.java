// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay, JitPack only; not on Maven Central): turns values into the text drawn for them.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
