/*
 * Form row that shows an editable list of text entries under a header, each in its own inflated
 * row with a delete icon, followed by an add button. setItemValues rebuilds the add button and
 * then inserts one prefilled row per non-null value. The add button appends empty rows up to a
 * limit of 20, and every row's EditText is tracked in editTexts so callers can read what was
 * typed. setSelectVis expands or collapses the whole list, and an optional ScrollView is scrolled
 * to the bottom shortly after each row is added.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.Styleables.Styleable;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择表单item
 */
public class ChoiceFormItem extends BaseFormItem {
    private LinearLayout container;
    private View bottomLine;

    private TextView addButton ;
    /**
     * Every EditText currently shown, in insertion order; a row removes its own entry when its
     * delete icon is tapped, and the list size drives the 20-row limit.
     */
    private List<EditText> editTexts = new ArrayList<>();

    /**
     * Created on the constructing thread, which is the UI thread for views, so the delayed scroll
     * and focus work runs there.
     */
    private Handler handler = new Handler();



    private ArrayList<ItemValue> itemValues ;
    /**
     * Optional; when it is null the post-insert scroll step is skipped.
     */
    private ScrollView scrollView ;

    public ChoiceFormItem(Context context) {
        super(context);
    }

    public ChoiceFormItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceFormItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void inflateViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_type_choice_item, this);
        formItem = (FormItem) view.findViewById(R.id.formItem);
        container = (LinearLayout) view.findViewById(R.id.container);
        bottomLine = view.findViewById(R.id.bottom_line);

    }

    @Override
    protected void bindAttributes(Context context, AttributeSet attrs) {
        if (attrs == null || context == null) {
            return;
        }
        // Reuses the two-option row's attribute set but reads only index 0 for the name and index
        // 1 for the description.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.FormDoubleItemType);
        String name = ta.getString(0);
        formItem.setFormName(name);

        String desc = ta.getString(1);
        formItem.setFormDesc(desc);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public List<EditText> getEditedEditTexts (){

        return editTexts;
    }


    @Override
    public void setItemValues(ArrayList<ItemValue> values) {
        // The add button is placed first because addEditText inserts each row just before the
        // container's last child, which must be that button.
        itemValues = values;
        addAddButton();
        addTags(values);
    }

    private void addTags(List<ItemValue> list) {
        // A null or empty list adds no rows; null items are skipped, and each preset row is tagged
        // 0.
        if(CollectionUtils.isNotEmpty(list)){
            for (ItemValue value : list) {
                if (value != null) {
                    addEditText(value.text, 0);
                }
            }
        }
    }


    /**
     * 设置控件显隐状态
     * @param visibility 显隐状态
     */
    @Override
    public void setSelectVis(boolean visibility) {
        super.setSelectVis(visibility);
        // Expanded state shows the list and its bottom line and gives the header the same
        // background color as the add button; collapsed state hides both.
        if (visibility) {
            formItem.setBackgroundColor(Color.parseColor("#f4f4f4"));
            container.setVisibility(VISIBLE);
            bottomLine.setVisibility(VISIBLE);
        } else  {
            formItem.setBackgroundColor(Color.parseColor("#ffffff"));
            container.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }

    public void addAddButton() {
        // Removing the previous button keeps a single add button as the container's last child
        // across repeated setItemValues calls.
        if (addButton != null) {
            container.removeView(addButton);
        }
        addButton = new TextView(getContext());
        addButton.setText(R.string.add_tag);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // 54dp converted to pixels with the current screen density, e.g. 108px at density 2.0.
        int heigth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
        params.height = heigth;
        addButton.setLayoutParams(params);
        addButton.setGravity(Gravity.CENTER_VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.add);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // Bounds must be set explicitly because setCompoundDrawables draws the drawable at its
        // bounds, not at its intrinsic size.
        drawable.setBounds(0, 0, size, size);

        addButton.setCompoundDrawables(drawable, null, null, null);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        addButton.setCompoundDrawablePadding(pad);
        addButton.setBackgroundColor(Color.parseColor("#f4f4f4"));
        addButton.setTextColor(Color.parseColor("#007fff"));
        int leftPad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        addButton.setPadding(leftPad, 0, 0, 0);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 20 or more rows an alert is shown instead of adding another; the count
                // includes preset rows.
                if (editTexts.size() >= 20) {
                    new MoaAlertDialog.Builder(getContext(), MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getContext().getString(R.string.max_form_type)).create().showDialog();
                } else {
                    // User-added rows start empty and are tagged -1, which tells them apart from
                    // preset rows tagged 0.
                    addEditText("", -1);
                }
            }
        });
        container.addView(addButton);

    }

    public void addEditText(String value, int index) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.add_form_type_item, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_unit_content);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setHint(R.string.customer_set_type_hint);


        // Index childCount - 1 puts the new row just before the add button, e.g. with two rows
        // plus the button the count is 3 and the row goes to index 2; on an empty container -1
        // makes addView append.
        container.addView(view, container.getChildCount() - 1);

        editText.setTag(index);
        editTexts.add(editText);
        // Prefilled rows get the cursor after their text; empty rows take focus and open the soft
        // keyboard.
        if (!TextUtils.isEmpty(value)) {
            editText.setText(value);
            editText.setSelection(value.length());
        } else {
            editText.requestFocus();
            KeyboardUtils2.showKeyboard(getContext(), editText);
        }

        ImageView deleteView = (ImageView) view.findViewById(R.id.img_delete);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the EditText from the tracked list and its whole row from the container,
                // which frees a slot under the 20-row limit.
                editTexts.remove(editText);
                container.removeView(view);
            }
        });

        // Runs 150 ms later, scrolling the optional ScrollView to its bottom and then giving focus
        // back to the new field, since fullScroll can move focus to another view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
                if (editText != null) {
                    editText.requestFocus();
                }
            }
        }, 150);

    }

}
