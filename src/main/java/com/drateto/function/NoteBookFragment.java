/*
 * The note is one preference string per stock, under "NOTE_BOOK_" plus the stock's code.
 * refreshData loads it into the editor, and the text watcher writes each edit back; the two share
 * noteKey, which names where edits go.
 */
package com.drateto.function;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import storage.PreferenceStore;

/** The stock detail's notebook tab: the user's note on the shown stock, kept in the preferences as it is typed. */
public class NoteBookFragment extends BaseFragment {
    private EditText noteView;
    private String noteKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteView = new EditText(activity);
        noteView.setGravity(Gravity.TOP);
        noteView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // noteKey is null before any stock is shown and while refreshData loads a note.
                // Text set by code is then not stored, and a new stock's note never lands under
                // the previous stock's key.
                if (noteKey != null) {
                    // Each change opens and loads a fresh store before writing, so every keystroke
                    // stores the whole text.
                    PreferenceStore store = new PreferenceStore(activity);
                    store.load();
                    store.putString(noteKey, s.toString());
                }
            }
        });
        return noteView;
    }

    /** Shows the note of the shown stock. */
    @Override
    public void refreshData() {
        // Before the view is made or a stock is set, nothing loads and noteKey keeps its value.
        if (noteView == null || stkItem == null) {
            return;
        }
        PreferenceStore store = new PreferenceStore(activity);
        store.load();
        String key = "NOTE_BOOK_" + stkItem.code;
        noteKey = null;
        noteView.setText(store.getString(key, ""));
        noteKey = key;
    }
}
