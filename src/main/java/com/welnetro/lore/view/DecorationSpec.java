/*
 * Holds one divider's colour, thickness in pixels and start and end insets. The constructor is
 * private, so specs come only from DecorationSpecBuilder. Any value not set on the builder stays
 * 0; a colour of 0 is transparent.
 */
package com.welnetro.lore.view;

import android.support.annotation.ColorInt;

public class DecorationSpec {
    @ColorInt
    public int color;

    public int thickness;

    /**
     * startOffset and endOffset shorten the drawn line: from left and right for bottom lines, and
     * from top and bottom for right lines.
     */
    public int startOffset;

    public int endOffset;

    private DecorationSpec(){}

    public static class DecorationSpecBuilder {
        private int thickness;
        private int color;

        private int startOffset;
        private int endOffset;

        public DecorationSpecBuilder setColor(int color){
            this.color = color;
            return this;
        }

        public DecorationSpecBuilder setThickness(int thickness){
            this.thickness = thickness;
            return this;
        }

        public DecorationSpecBuilder setOffsets(int start, int end){
            this.startOffset = start;
            this.endOffset = end;
            return this;
        }

        /**
         * Each build makes a new spec from the builder's current values, so one builder can
         * produce several specs.
         */
        public DecorationSpec build(){
            DecorationSpec spec = new DecorationSpec();
            spec.thickness = thickness;
            spec.color = color;
            spec.startOffset = startOffset;
            spec.endOffset = endOffset;
            return spec;
        }
    }
}
