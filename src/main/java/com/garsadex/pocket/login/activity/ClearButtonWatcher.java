package com.garsadex.pocket.login.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button of an input only while the input holds text; a tap on the button empties
 * the input.
 */
public class ClearButtonWatcher implements TextWatcher {
    private final EditText input;
    private final View clearButton;

    public ClearButtonWatcher(EditText input, View clearButton) {
        this.input = input;
        this.clearButton = clearButton;
        if (clearButton != null) {
            clearButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.GONE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearButtonWatcher.this.input.setText("");
                    ClearButtonWatcher.this.input.requestFocus();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (clearButton != null) {
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
