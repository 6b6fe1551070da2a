/*
 * Pops up a list of items through a SelectableAdapter, taking row text from getItemLabel and
 * reporting selection to onItemSelected; subclasses override both hooks. Picking a row marks that
 * item selected and then calls onItemSelected with its index, while a tap on the content view
 * outside the list dismisses the popup. All setup runs from the constructor through initView.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsadex.pocket.common.adapters.SelectableAdapter;
import com.garsadex.procuratorate.R;

import java.util.List;

public class GenericListPopup<T> extends PopupWindow {

    private List<T> items;

    private Context context;

    private View contentView;

    private ListView listView;

    private LayoutInflater inflater;

    private SelectableAdapter adapter;

    public GenericListPopup(Context context,List<T> items){
        this.items = items;
        this.context = context;

        inflater = LayoutInflater.from(context);

        initView();
    }

    public void initView(){
        contentView = inflater.inflate(R.layout.pop_listview,null,false);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        contentView.setLayoutParams(createLayoutParams());

        setContentView(contentView);

        // API 24 and up wraps the content height; older versions use match_parent.
        if (Build.VERSION.SDK_INT >= 24) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(false);

        adapter = new SelectableAdapter<T>(context,items) {
            @Override
            public String getItemText(int index, T item) {
                return getItemLabel(item);
            }
        };
        adapter.setSelectedStyle(Color.parseColor("#ff5500"),8);
        listView.setAdapter(adapter);

        // The list is 72% of the display height, so a 2000-pixel screen gives a 1440-pixel list.
        listView.getLayoutParams().height = context.getResources().getDisplayMetrics().heightPixels*72/100;

        contentView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Marks the item selected first, then calls onItemSelected with the same index.
        adapter.setKeyProvider(new SelectableAdapter.OnItemSelectListener(){
            @Override
            public void onItemSelect(int index) {
                adapter.setSelectedItem(items.get(index));
                onItemSelected(index,items.get(index));
            }
        });

    }

    /**
     * Only marks the item selected in the adapter; it is not added to items.
     */
    public void setSelectedItem(T item) {
        adapter.setSelectedItem(item);
    }

    public void onItemSelected(int index,T item){}

    public void refreshList(){
        adapter.notifyDataSetChanged();
    }

    /**
     * The default label is empty, so rows stay blank unless a subclass overrides this.
     */
    public String getItemLabel(T item){
         return "";
    }

    /**
     * Runs during the constructor through initView, so an override must not depend on subclass
     * fields, which are not yet set.
     */
    public ViewGroup.LayoutParams createLayoutParams(){
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }




}
