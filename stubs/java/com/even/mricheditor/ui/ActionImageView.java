// Stand-in for MRichEditor (github even201314/MRichEditor, a modified fork; not on Maven Central): a toolbar button for one command.
package com.even.mricheditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.even.mricheditor.ActionType;
import com.even.mricheditor.RichEditorAction;

/**
 * A toolbar button bound to one ActionType, named in the layout by android:tag ("bold" or
 * "unordered"). {@link #command()} runs it; {@link #notifyFontStyleChange} shows the style at the
 * caret as the activated state.
 */
public class ActionImageView extends ImageView {

    private ActionType mActionType;
    private RichEditorAction mRichEditorAction;

    public ActionImageView(Context context) {
        this(context, null);
    }

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mActionType == null && getTag() != null) {
            try {
                mActionType = ActionType.valueOf(getTag().toString().trim().toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // A tag that names no action leaves the button without one.
            }
        }
    }

    public void setRichEditorAction(RichEditorAction richEditorAction) {
        this.mRichEditorAction = richEditorAction;
    }

    /** Runs this button's command on the editor. */
    public void command() {
        if (mRichEditorAction == null || mActionType == null) {
            return;
        }
        switch (mActionType) {
            case BOLD:
                mRichEditorAction.bold();
                break;
            case UNORDERED:
                mRichEditorAction.insertUnorderedList();
                break;
            default:
                break;
        }
    }

    /** Marks the button active when the caret's style of this button's type is on. May be called off the UI thread. */
    public void notifyFontStyleChange(final ActionType type, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (type == mActionType) {
                    setActivated(Boolean.valueOf(value));
                }
            }
        });
    }
}
