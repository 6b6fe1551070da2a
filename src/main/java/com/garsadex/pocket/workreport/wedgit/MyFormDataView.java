/*
 * Builds a vertical form with one inflated row per ItemField, showing the field's o as the title
 * and its p as editable text. setItemFieldList stores the list and rebuilds every row through
 * refreshItems; construction also calls refreshItems, but with no list yet it only clears.
 * getFormValue walks itemViews, finds each row's ItemField through the row's tag, copies the
 * trimmed text back into p and returns the same list. refreshItems keeps itemViews in the same
 * order as the child views.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.log.MyLog;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class MyFormDataView extends LinearLayout {

    /**
     * 表单数据
     */
    private List<ItemField> itemFields = null;
    /**
     * 表单项
     */
    private List<ViewGroup> itemViews = new ArrayList<ViewGroup>();
    private LayoutInflater inflater;
    /**
     * Created on the thread that builds the view, so the delayed focus request in each row's click
     * listener runs back on that thread.
     */
    private Handler handler = new Handler();
    private OnCheckValidateListener validateListener;

    public MyFormDataView(Context context) {
        super(context);
        init(null, 0);
    }

    public MyFormDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MyFormDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        refreshItems();
    }

    @SuppressLint("NewApi")
    private void refreshItems() {
        // Old rows are removed first, so calling setItemFieldList again replaces them.
        removeAllViews();
        itemViews.clear();
        if (itemFields != null) {

            int maxcount = 10000;
            // A 10000-character budget is split evenly across the fields and capped at 5000: one
            // or two fields get 5000 each, three get 3333, four get 2500. Float division means an
            // empty list gives Infinity, which casts to Integer.MAX_VALUE and is then capped
            // instead of throwing.
            int lenght = (int) ((float) maxcount / itemFields.size());
            if (lenght > 5000) {
                lenght = 5000;
            }
            for (int n = 0; n < itemFields.size(); n++) {

                final ItemField item = itemFields.get(n);
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.workreport_my_form_data_view_item, this, false);
                // Rows get ids 0 to size-1 in list order; the tag is what getFormValue uses to
                // find each row's ItemField.
                layout.setId(n);
                layout.setTag(item);
                // Only the first row hides its img_line_1 view.
                if (n == 0) {
                    layout.findViewById(R.id.img_line_1).setVisibility(View.INVISIBLE);
                }
                final TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
                final EditText et_content = (EditText) layout.findViewById(R.id.et_content);

                et_content.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(lenght)
                });
                et_content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { //已有焦点时先清除，200ms后重新获取焦点
                        if (et_content.hasFocus()) {
                            et_content.clearFocus();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    et_content.requestFocus();
                                }
                            }, 200);
                        }
                    }
                });
                tv_title.setText(item.o);
                // The format string receives an empty argument, and q picks the suffix saying
                // whether input is required.
                String myTitle = String.format(getResources().getString(R.string.wrk_report_my_title_format), "");
                if (item.q)
                    myTitle += getResources().getString(R.string.wrk_report_input_required);
                else
                    myTitle += getResources().getString(R.string.wrk_report_input_norequired);

                et_content.setHint(myTitle);
                // Fewer fields get taller boxes: three or more show at least 3 lines, two show 4,
                // and one shows 5.
                if (itemFields.size() > 2) {
                    et_content.setMinLines(3);//至少显示行数
                } else if (itemFields.size() == 2) {
                    et_content.setMinLines(4);
                } else if (itemFields.size() == 1) {
                    et_content.setMinLines(5);
                }
                if (TextUtils.isEmpty(item.p)) {//如果没有可用的内容则清空
                    et_content.setText("");
                } else {
                    try {
                        // The cursor is moved to the end and focus is then cleared, so existing
                        // text is ready to extend without the row holding focus while the form is
                        // built. A failure is only logged, and the row is still added.
                        et_content.setText(item.p);//光标移动文本末尾
                        et_content.setSelection(et_content.getText().length());
                        et_content.clearFocus();
                    } catch (Exception e) {
                        MyLog.e("", "MyFormDataView-->initChildView" + Log.getStackTraceString(e));
                    }
                }
                addView(layout);
                itemViews.add(layout);
            }
        }
    }

    /**
     * The list is kept by reference, so getFormValue later writes into the caller's own ItemField
     * objects.
     */
    public void setItemFieldList(List<ItemField> list) {
        itemFields = list;
        refreshItems();
    }

    /**
     * Returns the live internal list, which the next refreshItems clears and refills.
     */
    public List<ViewGroup> getItemViewList() {
        return itemViews;
    }

    public void setOnCheckValidateListener(OnCheckValidateListener listener) {
        validateListener = listener;
    }

    /**
     * Empty boxes leave their ItemField's p as it was, so clearing a box does not clear its value.
     * The result is null if no list was ever set.
     */
    public List<ItemField> getFormValue() {
        if (itemViews != null) {
            for (ViewGroup layout : itemViews) {//把输入内容写回表单项
                if (layout.getTag() != null) {
                    ItemField item = (ItemField) layout.getTag();
                    EditText et_content = (EditText) layout.findViewById(R.id.et_content);
                    if (!TextUtils.isEmpty(et_content.getText()))
                        item.p = et_content.getText().toString().trim();
                }
            }
        }


        return itemFields;
    }

    public interface OnCheckValidateListener {
    }
}
