/*
 * The constructor inflates the layout and wires only the cancel view. The list stays empty until
 * setupList is called, and each tap then stores the tapped string. The caller attaches its own
 * handler to getOkButton and reads getSelectedItem there; only cancel dismisses the dialog here.
 */
package com.welnetro.wiki.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.baike3g.R;

import java.util.List;

/**
 * Lets the user pick which meaning of a polysemous entry a link points to. The OK button's action
 * is set by the caller; the selected meaning is null until one is tapped.
 */
public class PolysemyDialog extends Dialog {
    /**
     * Backs the adapter, so a list position indexes it directly.
     */
    private final List<String> polysemies;
    private final ListView listView;
    private final TextView okButton;
    /**
     * Keeps the last tapped value; calling setupList again does not reset it.
     */
    private String selectedItem;

    public PolysemyDialog(Context context, String title, List<String> polysemies) {
        super(context);
        this.polysemies = polysemies;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_polysemy);
        ((TextView) findViewById(R.id.tv_polysemy_title)).setText(title);
        listView = (ListView) findViewById(R.id.lv_polysemy);
        okButton = (TextView) findViewById(R.id.tv_polysemy_ok);
        findViewById(R.id.tv_polysemy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setupList() {
        // Single-choice mode together with the single-choice row layout shows a check on the
        // tapped row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, polysemies));
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                selectedItem = polysemies.get(position);
            }
        });
    }

    public TextView getOkButton() {
        return okButton;
    }

    public String getSelectedItem() {
        return selectedItem;
    }
}
