package com.welnetro.base.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the length of the text, counting a Chinese (non-ASCII) character as 2 and any other as
 * 1; input beyond maxLen is cut off.
 */
public class ChineseLengthFilter implements InputFilter {
    private final int maxLen;

    public ChineseLengthFilter(int maxLen) {
        this.maxLen = maxLen;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Length of the text that stays: dest without the part being replaced.
        int kept = length(dest, 0, dstart) + length(dest, dend, dest.length());
        int room = maxLen - kept;
        int i = start;
        while (i < end) {
            int w = weight(source.charAt(i));
            if (w > room) {
                break;
            }
            room -= w;
            i++;
        }
        // null keeps the whole input; otherwise only the part that fits.
        return i == end ? null : source.subSequence(start, i);
    }

    private static int length(CharSequence text, int from, int to) {
        int len = 0;
        for (int i = from; i < to; i++) {
            len += weight(text.charAt(i));
        }
        return len;
    }

    private static int weight(char c) {
        return c < 128 ? 1 : 2;
    }
}
