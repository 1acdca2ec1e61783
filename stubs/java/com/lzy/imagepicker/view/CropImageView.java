// Stand-in for lzy ImagePicker 0.6.x (com.lzy.widget:imagepicker, JCenter only; not on Maven Central): the crop frame.
package com.lzy.imagepicker.view;

/** The crop frame's shape (the picker in this stand-in crops automatically, see ImageGridActivity). */
public class CropImageView {
    public enum Style {
        RECTANGLE,
        CIRCLE
    }
}
