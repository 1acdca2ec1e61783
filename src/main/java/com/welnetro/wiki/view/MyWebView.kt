/*
 * Extends WebView so a host can hear about user input. Opening a context menu, committing text and
 * sending key events each fire listener.onInput. Whatever InputConnection WebView creates is
 * wrapped in LoggingInputConnection, which forwards every call to the wrapped connection unchanged
 * and writes a verbose log line. The latest wrapper is kept in inputConnection. The listener is
 * optional and read at call time, so it may be set or replaced after a connection exists.
 */
package com.welnetro.wiki.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.webkit.WebView

import com.welnetro.base.util.Logger

class MyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * Holds the wrapper returned by the most recent onCreateInputConnection, or null when WebView
     * offered no connection. It is replaced on every new request from the input method.
     */
    var inputConnection: LoggingInputConnection? = null

    /**
     * Fired on signs of user editing. It carries nothing about what was typed or deleted.
     */
    interface InputListener {
        fun onInput()
    }

    var listener: InputListener? = null

    /**
     * Opening a context menu counts as input, reported after the default menu has been built.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        super.onCreateContextMenu(menu)
        listener?.onInput()
    }

    /**
     * WebView builds its own connection first and the wrapper only decorates it, so the editor
     * attributes in outAttrs stay as WebView set them.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        // With no connection from WebView, the field is reset to null rather than keeping a
        // wrapper from an earlier request.
        if (connection == null) {
            inputConnection = null
            return inputConnection
        }
        // Passing mutable as true lets InputConnectionWrapper.setTarget swap the wrapped
        // connection later.
        inputConnection = LoggingInputConnection(connection, true)
        return inputConnection
    }

    /**
     * Declared inner so it can reach the outer listener. Each override logs, delegates to super,
     * which passes the call to the target, and returns the target's result unchanged.
     */
    inner class LoggingInputConnection(target: InputConnection, mutable: Boolean) :
        InputConnectionWrapper(target, mutable) {

        override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
            Logger.logVerbose("aa", "commitText ${text} ${newCursorPosition}")
            // The listener is notified before the text is forwarded, so at that moment the page
            // has not yet received it.
            listener?.onInput()
            return super.commitText(text, newCursorPosition)
        }

        override fun closeConnection() {
            Logger.logVerbose("aa", "closeConnection")
            super.closeConnection()
        }

        override fun commitCompletion(text: CompletionInfo?): Boolean {

            Logger.logVerbose("aa", "commitCompletion")
            return super.commitCompletion(text)
        }

        override fun setComposingRegion(start: Int, end: Int): Boolean {
            Logger.logVerbose("aa", "setComposingRegion")
            return super.setComposingRegion(start, end)
        }

        override fun performContextMenuAction(id: Int): Boolean {
            Logger.logVerbose("aa", "performContextMenuAction")
            return super.performContextMenuAction(id)
        }

        override fun setSelection(start: Int, end: Int): Boolean {

            Logger.logVerbose("aa", "setSelection")
            return super.setSelection(start, end)
        }

        override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
            Logger.logVerbose("aa", "requestCursorUpdates")
            return super.requestCursorUpdates(cursorUpdateMode)
        }

        /**
         * Queries log after delegating, so the log shows what the target actually returned,
         * including null.
         */
        override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence? {
            val tmp = super.getTextBeforeCursor(n, flags)
            Logger.logVerbose("aa", "getTextBeforeCursor ${tmp}")
            return tmp
        }

        override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
            Logger.logVerbose("aa", "deleteSurroundingTextInCodePoints " + beforeLength + " " + afterLength)
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
        }

        override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
            val tmp = super.getExtractedText(request, flags);
            // The ?. chains print null instead of throwing when the target returns no extracted
            // text.
            Logger.logVerbose("aa", "getExtractedText ${tmp?.text} ${tmp?.text?.length} ${tmp?.partialStartOffset}  ${tmp?.partialEndOffset}")
            return tmp
        }


        override fun beginBatchEdit(): Boolean {
            Logger.logVerbose("aa", "beginBatchEdit")
            return super.beginBatchEdit()
        }

        /**
         * In-progress composing text is only logged. Among these overrides, only commitText and
         * sendKeyEvent fire onInput.
         */
        override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
            Logger.logVerbose("aa", "setComposingText ${text} ${newCursorPosition}")
            return super.setComposingText(text, newCursorPosition)
        }

        override fun clearMetaKeyStates(states: Int): Boolean {
            Logger.logVerbose("aa", "clearMetaKeyStates")
            return super.clearMetaKeyStates(states)
        }

        override fun endBatchEdit(): Boolean {
            Logger.logVerbose("aa", "endBatchEdit")
            return super.endBatchEdit()
        }

        override fun getSelectedText(flags: Int): CharSequence? {
            Logger.logVerbose("aa", "getSelectedText")
            return super.getSelectedText(flags)
        }

        override fun reportFullscreenMode(enabled: Boolean): Boolean {
            Logger.logVerbose("aa", "reportFullscreenMode")
            return super.reportFullscreenMode(enabled)
        }

        /**
         * Deletions are logged and forwarded but do not notify the listener.
         */
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            Logger.logVerbose("aa", "deleteSurroundingText")
            return super.deleteSurroundingText(beforeLength, afterLength)
        }

        /**
         * The target's caps-mode flags are returned unchanged. The log pairs the requested mode
         * bits with the result.
         */
        override fun getCursorCapsMode(reqModes: Int): Int {
            val tmp = super.getCursorCapsMode(reqModes);
            Logger.logVerbose("aa", "getCursorCapsMode ${reqModes}  ${tmp}")
            return tmp
        }

        override fun getTextAfterCursor(n: Int, flags: Int): CharSequence? {
            val tmp = super.getTextAfterCursor(n, flags)
            Logger.logVerbose("aa", "getTextAfterCursor  ${tmp}")
            return tmp;
        }

        override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
            Logger.logVerbose("aa", "performPrivateCommand")
            return super.performPrivateCommand(action, data)
        }

        /**
         * Key events notify the listener before delivery, so edits made by key press are reported
         * even though deleteSurroundingText stays silent.
         */
        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            Logger.logVerbose("aa", "sendKeyEvent")
            listener?.onInput()
            return super.sendKeyEvent(event)
        }

        override fun finishComposingText(): Boolean {
            Logger.logVerbose("aa", "finishComposingText")
            return super.finishComposingText()
        }

        override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean {
            Logger.logVerbose("aa", "commitCorrection")
            return super.commitCorrection(correctionInfo)
        }

        override fun commitContent(inputContentInfo: InputContentInfo?, flags: Int, opts: Bundle?): Boolean {
            Logger.logVerbose("aa", "commitContent")
            return super.commitContent(inputContentInfo, flags, opts)
        }

        override fun performEditorAction(editorAction: Int): Boolean {
            Logger.logVerbose("aa", "performEditorAction")
            return super.performEditorAction(editorAction)
        }
    }


}
