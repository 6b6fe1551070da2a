/*
 * Text-input section of a dialog, built around a PureEditableForm. createView inflates the layout,
 * finds the form, and builds a FormHelper and a KeyboardShowTask on the form's EditText. Most
 * methods forward to the form, so they throw a NullPointerException if called before createView.
 * setMaxBytes caps the input by its UTF-8 byte count, and the keyboard opens on request or, when
 * validateOnHide is set, from onShow.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.KeyboardShowTask;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.pocket.uin.widget.FormHelper;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.procuratorate.R;

public class InputPart extends AbstractDialogPart {
    private PureEditableForm editableForm;
    private FormHelper formHelper;
    private KeyboardShowTask watcher;
    /**
     * Read only by onShow: when true, onShow opens the keyboard through watcher.
     */
    private boolean validateOnHide;

    public InputPart(Context ctx) {
        super(ctx);
    }

    @Override
    public void onAttach(AppDialog dialog) {

    }

    @Override
    public void onShow(AppDialog dialog) {
        if (validateOnHide) {
            // watcher stays null until createView runs, so an earlier onShow does nothing.
            if (null != watcher) {
                watcher.showKeyboard();
            }
        }
    }

    @Override
    public void onHide(AppDialog dialog) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_content_of_input_double_dialog, container, false);
        editableForm = (PureEditableForm) view.findViewById(R.id.pef_input_of_input_double_dialog);
        formHelper = new FormHelper(editableForm);
        watcher = new KeyboardShowTask(context, editableForm.getEditText());
        return view;
    }

    public void setMinLines(int lines) {
        editableForm.setValueMinLine(lines);
    }

    public void clear() {
        editableForm.setValue("");
    }

    public void setMaxLength(int length) {
        editableForm.setValueMaxLen(length);
    }

    public void setLines(int lines) {
        editableForm.setValueLines(lines);
    }

    public void setMaxLines(int lines) {
        editableForm.setValueMaxLine(lines);
    }

    public void reset() {
        editableForm.reset();
    }

    public String getValue() {
        return editableForm.getValue();
    }

    public String getTrimmedValue() {
        return editableForm.getValueTrim();
    }

    public void setHintRes(int resId) {
        editableForm.setHint(resId);
    }

    public void setHint(String hint) {
        editableForm.setHint(hint);
    }

    public void setDefaultMinLines() {
        setMinLines(3);
    }

    public void setValue(String value) {
        editableForm.setValue(value);
    }

    public EditText getEditText() {
        return editableForm.getEditText();
    }

    public void refresh() {
        editableForm.refresh();
    }

    public void setValidateOnHide(boolean validateOnHide) {
        this.validateOnHide = validateOnHide;
    }

    public void setInputFilters(InputFilter[] filters) {
        editableForm.setInputFilters(filters);
    }

    // The names the dialogs use for the input.

    public void setText(CharSequence text) {
        editableForm.setValue(text);
    }

    public void moveCursorToEnd() {
        editableForm.moveCursorToEnd();
    }

    public void requestInputFocus() {
        editableForm.requestInputFocus();
    }

    /**
     * true asks the form for focus; false clears focus on the inner EditText directly, not through
     * the form.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            requestInputFocus();
        } else {
            getEditText().clearFocus();
        }
    }

    /** false: the text can be read but not changed. */
    public void setEditable(boolean editable) {
        // All three flags change together, so a disabled field also can't take focus by key or by
        // touch; passing true restores all three.
        EditText editText = getEditText();
        editText.setEnabled(editable);
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
    }

    /** Limits the input to maxBytes bytes of UTF-8 text. */
    public void setMaxBytes(final int maxBytes) {
        setInputFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Bytes of the existing text outside the replaced range [dstart, dend). For
                // example, dest "ab中" with the cursor at the end gives 1+1+3 = 5.
                int kept = utf8Length(dest.subSequence(0, dstart)) + utf8Length(dest.subSequence(dend, dest.length()));
                int i = start;
                while (i < end) {
                    // A surrogate pair is measured and then kept or dropped as one code point, so
                    // an emoji is never split; a lone surrogate is measured on its own.
                    int step = (Character.isHighSurrogate(source.charAt(i)) && i + 1 < end
                            && Character.isLowSurrogate(source.charAt(i + 1))) ? 2 : 1;
                    int len = utf8Length(source.subSequence(i, i + step));
                    // Stops at the first code point that would overflow, and nothing after it is
                    // tried. For example, with maxBytes 6, kept 5 and source "中a", 5+3 > 6 breaks
                    // at once, so the "a" is dropped too.
                    if (kept + len > maxBytes) {
                        break;
                    }
                    kept += len;
                    i += step;
                }
                // Under the InputFilter contract, null accepts the source unchanged, while a
                // returned sequence replaces it; here that sequence is the prefix that fits,
                // possibly empty.
                return i == end ? null : source.subSequence(start, i);
            }
        }});
    }

    private static int utf8Length(CharSequence text) {
        // UTF-8 byte count: "a" is 1, "中" is 3 and an emoji pair is 4.
        return text.toString().getBytes(java.nio.charset.Charset.forName("UTF-8")).length;
    }

    /** Opens the soft keyboard for the input. */
    public void showKeyboard() {
        if (watcher != null) {
            watcher.showKeyboard();
        }
    }

    public void showEditText() {
        // Shows the form first, then opens the keyboard for it.
        editableForm.setVisibility(View.VISIBLE);
        showKeyboard();
    }
}
