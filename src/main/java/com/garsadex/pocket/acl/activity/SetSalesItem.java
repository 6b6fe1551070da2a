/*
 * A row view for one editable sales stage: it inflates item_set_stage into itself and holds a
 * delete icon, a percent label and a name field. The delete icon and the percent label carry the
 * row's position as their tag and pass their clicks to a single IClick listener. The host tells
 * rows apart by the tag and actions by the view id. The host must call setPosition whenever the
 * row's index changes, or clicks report a stale position.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class SetSalesItem extends LinearLayout implements android.view.View.OnClickListener {
    private LinearLayout contentView;
    private ImageView deleteButton;
    private TextView percentText;
    private EditText nameEdit;
    private int position;
    private IClick clickListener;

    public SetSalesItem(Context context) {
        super(context);
        inflateLayout();
        bindViews();
    }

    private void inflateLayout() {
        try {
            contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_set_stage, this, true);
        } catch (Exception e) {

        }
    }

    private void bindViews() {
        deleteButton = (ImageView) contentView.findViewById(R.id.img_delete_item);
        percentText = (TextView) contentView.findViewById(R.id.txt_item_name);
        // At this point position is still 0; setPosition later replaces the tags on both views.
        percentText.setTag(position);
        nameEdit = (EditText) contentView.findViewById(R.id.editTxt_input_phone);

        deleteButton.setOnClickListener(this);
        percentText.setOnClickListener(this);
    }

    public void setPosition(int position) {
        this.position = position;
        deleteButton.setTag(position);
        percentText.setTag(position);
    }

    /**
     * 设置输入框的最大长度和提示文字
     */
    public void configureInput(int maxInput, String hint) {
        // The length filter caps the name at maxInput characters, whether it is typed or set.
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxInput) });
        nameEdit.setHint(hint);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setItemText(String text) {
        percentText.setText(text);
    }

    public void setEditText(String text) {
        nameEdit.setText(text);
        // Moves the cursor to the end of the text; text must not be null.
        nameEdit.setSelection(text.length());
    }

    public String getItemText() {
        return percentText.getText().toString();
    }

    public String getEditText() {
        return nameEdit.getText().toString();
    }

    public EditText getEditView() {
        return nameEdit;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setIClick(IClick l) {
        this.clickListener = l;
    }

    public static interface IClick {
        void onClick(View v);
    }
}
