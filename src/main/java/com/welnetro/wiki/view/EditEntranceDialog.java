/*
 * Adds one clickable row per module name, tags each row with its list index and sends every click
 * to the single onClick. The cancel view only closes the dialog. For a module row, the tag picks
 * the editor screen, and the entry name and edit type go along as the extras doc and type before
 * the dialog closes.
 */
package com.welnetro.wiki.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.baike3g.R;
import com.welnetro.wiki.activity.EditEntryActivity;
import com.welnetro.wiki.activity.EditMessageActivity;

import java.util.List;

/**
 * Lists the editable modules of an entry. The first module, "摘要", opens the summary editor; every
 * other module opens the info-box editor for that module. An entry opened from a task (type "2")
 * passes edit type 2 on, so a saved edit also closes the entry page.
 */
public class EditEntranceDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to inflate the rows and as the starting context of the editor intents.
     */
    private final Activity activity;
    private final String doc;
    /**
     * Sent in every intent as an int extra.
     */
    private final int editType;

    public EditEntranceDialog(Activity activity, List<String> modules, String doc, String type) {
        super(activity);
        this.activity = activity;
        this.doc = doc;
        // Calling equals on the literal also handles a null type, which maps to 0.
        this.editType = "2".equals(type) ? 2 : 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_entrance);
        ((TextView) findViewById(R.id.tv_edit_entrance_title)).setText(doc);
        findViewById(R.id.tv_edit_entrance_cancel).setOnClickListener(this);
        LinearLayout moduleLayout = (LinearLayout) findViewById(R.id.ll_edit_modules);
        // A null list leaves only the title and the cancel view.
        if (modules != null) {
            for (int i = 0; i < modules.size(); i++) {
                TextView item = (TextView) LayoutInflater.from(activity)
                        .inflate(R.layout.item_edit_entrance_module, moduleLayout, false);
                item.setText(modules.get(i));
                // The index tag, not the label, decides the editor in onClick, so index 0 opens
                // the summary editor whatever its text.
                item.setTag(i);
                item.setOnClickListener(this);
                moduleLayout.addView(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_edit_entrance_cancel) {
            dismiss();
            return;
        }
        // Any clicked view other than cancel is a module row, so its tag is an Integer.
        int index = (Integer) v.getTag();
        Intent intent;
        if (index == 0) {
            intent = new Intent(activity, EditEntryActivity.class);
        } else {
            intent = new Intent(activity, EditMessageActivity.class);
            // The module's label is passed under the key moudle.
            intent.putExtra("moudle", ((TextView) v).getText().toString());
        }
        intent.putExtra("doc", doc);
        intent.putExtra("type", editType);
        activity.startActivity(intent);
        // The dialog closes once the editor has been started.
        dismiss();
    }
}
