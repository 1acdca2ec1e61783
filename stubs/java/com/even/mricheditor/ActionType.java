// Stand-in for MRichEditor (github even201314/MRichEditor, a modified fork; not on Maven Central): the editor commands.
package com.even.mricheditor;

public enum ActionType {
    BOLD,
    UNORDERED
}
