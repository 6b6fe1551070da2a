package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down popup holding a list over a dimmed area; tapping the dimmed area closes it.
 * <p>
 * Subclasses adjust the views in initView (called from the constructor, after contentView and
 * listView exist) and may add footer rows through createFooterViews. The list shows the strings
 * given to setItems unless a subclass sets its own adapter with setAdapter.
 */
public abstract class DropDownListPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    protected Context context;
    protected View contentView;
    protected ListView listView;
    protected BaseAdapter adapter;
    private final List<String> labels = new ArrayList<String>();

    public DropDownListPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.uin_view_drop_down_list_popup, null);
        listView = (ListView) contentView.findViewById(R.id.lv_drop_down);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(this);
        initView();
    }

    /** Builds the list: footers from createFooterViews, the default adapter, the dim-area close. */
    protected void initView() {
        List<View> footers = createFooterViews();
        if (footers != null) {
            for (View footer : footers) {
                listView.addFooterView(footer);
            }
        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels);
        listView.setAdapter(adapter);
        View placeHolder = contentView.findViewById(R.id.view_place_holder);
        if (placeHolder != null) {
            placeHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** Footer rows added below the list; null for none. */
    protected abstract List<View> createFooterViews();

    /** Replaces the shown strings (default adapter only). */
    public void setItems(List<?> items) {
        labels.clear();
        if (items != null) {
            for (Object o : items) {
                labels.add(String.valueOf(o));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onDismiss() {
    }
}
