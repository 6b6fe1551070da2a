/*
 * Reusable form header row inflated from one layout: a name, a description, an optional right-side
 * select icon, and top and bottom divider lines. XML attributes decide at construction which lines
 * and icon show, whether each line is indented by the standard form padding, and the initial texts
 * and icon; setters change these later. Both constructors inflate before applying attributes
 * because applyAttributes writes into the looked-up views.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables.Styleable;
import com.garsadex.procuratorate.R;

public class FormItem extends LinearLayout {

    private TextView     nameView;
    private TextView     descView;
    private ImageView    selectView;
    private View         bottomLine;
    private View         topLine;

    public ImageView getSelectView() {
        return selectView;
    }

    private View         rootView;

    public String getFormName(){
        return nameView.getText().toString();
    }

    public void setFormName(String name){
        nameView.setText(name);
    }

    /**
     * Resource-id overload; the int is resolved as a string resource, not shown as a number.
     */
    public void setFormName(int nameId){
        nameView.setText(nameId);
    }

    public TextView getFormDescView(){
        return descView;
    }

    public String getFormDesc(){
        return descView.getText().toString();
    }

    public void setFormDesc(String desc){
        descView.setText(desc);
    }

    public void setFormDesc(int id){
        descView.setText(id);
    }

    public FormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    public FormItem(Context context) {
        super(context);
        initViews(context);
        applyAttributes(context, null);
    }

    /**
     * Inflating with this row as root attaches the layout's views directly to it, so lookups on
     * the returned view find them.
     */
    private void initViews(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_type_item, this);
        topLine = view.findViewById(R.id.form_top_line);

        bottomLine = view.findViewById(R.id.form_bottom_line);
        nameView = (TextView) view.findViewById(R.id.form_name);
        descView = (TextView) view.findViewById(R.id.form_desc);
        selectView = (ImageView) view.findViewById(R.id.form_select);
        rootView = view.findViewById(R.id.root_view);
    }

    private void applyAttributes(Context context, AttributeSet attrs){
        if(attrs == null || context == null){
            return;
        }
        // Attribute indices: 0 and 1 control whether the top line shows and is indented, 2 and 3
        // do the same for the bottom line, 4 shows the select icon, 5 is the name, 6 the
        // description and 7 the icon resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.FormItemType);
        // When an attribute is absent, lines default to hidden, indents default to on, and the
        // select icon defaults to hidden.
        boolean isShowBottomLine = ta.getBoolean(2, false);
        bottomLine.setVisibility(isShowBottomLine ? View.VISIBLE : View.GONE);
        boolean isShowLeftInBottom = ta.getBoolean(3, true);
        // The divider lines must be children of a RelativeLayout in the inflated layout for this
        // cast to work.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bottomLine.getLayoutParams();
        if(isShowLeftInBottom){
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.public_form_padding);
        }else{
            layoutParams.leftMargin = 0;
        }

        boolean isShowTopLine = ta.getBoolean(0, false);
        topLine.setVisibility(isShowTopLine ? View.VISIBLE : View.GONE);
        boolean isShowLeftInTop = ta.getBoolean(1, true);
        RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams)topLine.getLayoutParams();
        if(isShowLeftInTop){
            layoutParamsTop.leftMargin = getResources().getDimensionPixelSize(R.dimen.public_form_padding);
        }else{
            layoutParamsTop.leftMargin = 0;
        }

        boolean isShowSelectRightIcon = ta.getBoolean(4, false);
        selectView.setVisibility(isShowSelectRightIcon ? View.VISIBLE : View.GONE);

        CharSequence name = ta.getText(5);
        nameView.setText(name);

        CharSequence desc = ta.getText(6);
        descView.setText(desc);
        // Icon defaults to the selected drawable; choosing the empty drawable maps to 0, which
        // leaves the ImageView with no image.
        int srcId = ta.getResourceId(7, R.drawable.selected);
        if(srcId == R.drawable.empty){
            srcId = 0;
        }
        selectView.setImageResource(srcId);

        // Returns the TypedArray to the system pool; it must not be read after this.
        ta.recycle();
    }

    /**
     * An indent is a left margin equal to the form padding; false makes the line start at the left
     * edge.
     */
    public void setTopIndent(boolean indent){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topLine.getLayoutParams();
        if(indent){
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.public_form_padding);
        }else{
            layoutParams.leftMargin = 0;
        }
    }

    public void setBottomIndent(boolean indent){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bottomLine.getLayoutParams();
        if(indent){
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.public_form_padding);
        }else{
            layoutParams.leftMargin = 0;
        }
    }

    public void setSelectRightIcon(int resId){
        selectView.setImageResource(resId);
    }

    public void setSelectVis(boolean vis) {
        selectView.setVisibility(vis ? VISIBLE : GONE);
    }

    /**
     * Unlike getFormName, trims whitespace and returns an empty string when the name view is
     * missing.
     */
    public String getName() {
        return nameView != null ? nameView.getText().toString().trim() : "";
    }
}
