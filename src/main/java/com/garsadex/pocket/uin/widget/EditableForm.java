/*
 * Abstract form whose right part is a FormEditText with a clear button and a FrameLayout,
 * separated from the left part by a gap. Settings come from resource defaults and the EditableForm
 * attributes. xmlTakeEffects then sets the right part's width to 0 with weight 1 and applies the
 * gap and clearability. Three paths keep the clear button in step: the focus listener,
 * dispatchAfterTextChanged and setClearable. Each hides the button when the field loses focus or
 * becomes empty, and shows it when the field is focused with text. Value accessors return empty or
 * do nothing while the edit text is not yet bound.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.procuratorate.R;

public abstract class EditableForm extends AbsEditableForm {

    private ImageView      clearButton;
    private FrameLayout extraLayout;

    private int            gap;

    /**
     * Defaults to true; when it is false the focus listener and text handler leave the button
     * alone, and setClearable hides it.
     */
    private boolean        clearable;

    /**
     * Built in initMembers and registered on the edit text once the right layout is attached.
     */
    private OnFocusChangeListener focusListener;

    private FormEditText editText;
    /**
     * Stored by setNext; within this class it is only returned by getNext.
     */
    private EditableForm   next;

    public EditableForm(Context context) {
        super(context);
    }

    public EditableForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditableForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initMembers() {
        super.initMembers();
        focusListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (clearable) {
                    if (v == editText) {
                        // Gaining focus with empty text leaves the button as it is; losing focus
                        // hides it whatever the text.
                        if (hasFocus && !TextUtils.isEmpty(editText.getText())) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else if (!hasFocus) {
                            clearButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        };
    }

    public abstract void setLeftFixedWidth(int fixedWidth);

    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_editable_form;
    }

    @Override
    protected void onRightLayoutAttach(View rightLayout) {
        editText = (FormEditText) rightLayout.findViewById(R.id.fet_edit);
        clearButton = (ImageView) rightLayout.findViewById(R.id.iv_clear);
        extraLayout = (FrameLayout) rightLayout.findViewById(R.id.fl_editable_form_extra);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        // These value fields and singleLine are inherited; setting them here replaces the parent's
        // defaults before XML attributes are read.
        this.valueTextSize = this.getResources().getDimensionPixelSize(R.dimen.public_form_editable_txt_size);
        this.valueTextColor = this.getResources().getColor(R.color.public_form_editable_text_color);
        this.valueHintColor = this.getResources().getColor(R.color.public_form_editable_value_hint_color);
        this.gap = this.getResources().getDimensionPixelSize(R.dimen.public_form_editable_gap);
        this.singleLine = false;
        this.clearable = true;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
            if (ta != null) {
                ta.recycle();
            }
            ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.EditableForm);
            if (ta != null) {
                // EditableForm styleable indexes: 0 gap, 1 clearable; absent attributes keep the
                // defaults above.
                gap = ta.getDimensionPixelSize(0, gap);
                clearable = ta.getBoolean(1, clearable);
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // The gap is passed to setCenterDividerWidthAndWeight as a width with weight 0; gap 12
        // gives a fixed 12 px space.
        this.setRightWidthAndWeight(0, 1);
        this.setGap(gap);
        setClearable(clearable);
    }

    @Override
    protected void dispatchAfterTextChanged(Editable editable) {
        super.dispatchAfterTextChanged(editable);
        if (clearable) {
            // Length 0 counts as empty: typing one character into the focused field shows the
            // button, and deleting it hides the button again.
            boolean empty = editable.length() <= 0;
            if (empty) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                // only show the clear button while the edit text is focused
                if (editText.isFocused()) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public String getValue() {
        // An empty string until onRightLayoutAttach has bound editText.
        return editText != null ? editText.getText().toString() : "";
    }

    @Override
    @Getter(level = 1)
    public String getValueTrim() {
        return editText != null ? editText.getTextTrim() : "";
    }

    public Editable getEditable() {
        // Returns the field's live Editable, so changes made through it edit the field directly;
        // null before binding.
        return editText != null ? editText.getText() : null;
    }

    @Override
    @Setter(level = 2)
    public void setValue(String value) {
        if (editText != null) {
            editText.setText(value);
        }
    }

    /**
     * The CharSequence overload keeps any spans in the text; a String argument still resolves to
     * the String version above.
     */
    public void setValue(CharSequence text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public void setGap(int gap) {
        this.setCenterDividerWidthAndWeight(gap, 0);
    }

    public void setValueMinLine(int minLines) {
        if (editText != null) {
            editText.setMinLines(minLines);
        }
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    public void setNext(EditableForm next) {
        this.next = next;
    }

    public EditableForm getNext() {
        return next;
    }

    /**
     * Unlike the value accessors it has no null check, so it relies on onRightLayoutAttach having
     * bound editText and clearButton. Turning it on while the field is focused but empty leaves
     * the button unchanged.
     */
    public void setClearable(boolean clearable) {
        this.clearable = clearable;
        if (clearable) {
            if (editText.hasFocus() && !TextUtils.isEmpty(editText.getText())) {
                clearButton.setVisibility(View.VISIBLE);
            } else if (!editText.hasFocus()) {
                clearButton.setVisibility(View.INVISIBLE);
            }
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
