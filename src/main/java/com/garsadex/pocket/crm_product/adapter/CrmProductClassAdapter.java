/*
 * Backs an editable list of product categories, where each row holds a name field, a child count,
 * a more area and drag and remove icons. Typing in a row writes straight into that row's
 * CrmProductClass through a ProductNameWatcher, so items2 carries the edited names without a
 * separate save step. selectedPosition records which row should hold focus. addItem and a touch on
 * a name field set it, and getView gives focus to that row and clears it from the others on each
 * rebind. addItem, removeItem and moveItem change items2 and then call notifyDataSetChanged so the
 * list redraws.
 */
package com.garsadex.pocket.crm_product.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CrmProductClassAdapter extends BaseListAdapter<CrmProductClass> {

    /**
     * Index of the row whose name field should be focused, with -1 meaning none. removeItem and
     * moveItem do not adjust it, so after those calls it still holds the old index.
     */
    private int selectedPosition = -1;

    /**
     * 类目编辑的事件监听
     */
    private OnMoreClickListener listener;


    /**
     * Callback for a tap on a row's more area; it receives that row's category and the tapped
     * view.
     */
    public interface OnMoreClickListener
    {
        void onMoreClick(CrmProductClass crmProductClass, View view);
    }

    /**
     * 设置监听器
     */
    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }
	
    public CrmProductClassAdapter(Context context, List<CrmProductClass> items) {
        super(context, items);
    }

    /**
     * 增加一项
     */
    public void addItem(CrmProductClass crmProductClass) {
        // A null category is ignored, so no empty row is appended.
        if (crmProductClass == null) {
            return;
        }
        items2.add(crmProductClass);
        // Selecting the new last index makes the next getView focus the appended row; with 3 items
        // already present, the new one sits at index 3.
        selectedPosition = items2.size() - 1;
        notifyDataSetChanged();
    }

    /**
     * 删除一项
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored, leaving both the list and the view untouched.
        if (CollectionUtils.isValidIndex(position, items2)) {
            items2.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 移动项
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // The item is removed and then reinserted, so toPosition is an index in the list after
        // removal: moving from 0 to 2 in [A,B,C,D] gives [B,C,A,D].
        CrmProductClass crmProductCLas = items2.get(fromPosition);
        items2.remove(fromPosition);
        items2.add(toPosition, crmProductCLas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its ViewHolder in the root view's tag; only a new row is inflated
        // and has its child views looked up.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.crm_product_category_item, null);
            viewHolder.nameEdit = (EditText) convertView.findViewById(R.id.et_content);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_category_num);
            viewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_category_more);
            viewHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more_layout);
            viewHolder.removeIcon = (ImageView) convertView.findViewById(R.id.dsls_click_remove);
            viewHolder.dragIcon = (ImageView) convertView.findViewById(R.id.dsls_drag_handle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CrmProductClass productClass = items2.get(position);
        viewHolder.nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        viewHolder.nameEdit.setHint(R.string.crm_product_add_product_hint);
        // The position is stored on the EditText so the touch listener can tell which row was
        // touched, even after the view is recycled.
        viewHolder.nameEdit.setTag(position);
        // A category with children shows the arrow icon and a count such as "( 3 )"; one without
        // children shows an empty count, the shrink icon, right padding and no background. Both
        // branches set the icon, padding and count because a recycled view may come from the other
        // case.
        if (productClass.children != null && productClass.children.size() > 0) {
            viewHolder.moreIcon.setImageResource(R.drawable.arrow_share);
            viewHolder.moreIcon.setPadding(0, 0, 0, 0);
            viewHolder.countView.setText("( " + productClass.children.size() + " )");
        } else {
            viewHolder.countView.setText("");
            viewHolder.moreIcon.setImageResource(R.drawable.menu_shrink);
            viewHolder.moreIcon.setPadding(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.public_form_margin_15), 0);
            viewHolder.moreIcon.setBackgroundDrawable(null);
        }

        // A new listener is made on each bind and captures the current productClass, so a recycled
        // row reports the category it shows now.
        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(productClass, v);
                }
            }
        });


        // When the finger lifts on a name field that belongs to a different row, that row becomes
        // selected and a redraw moves focus to it in getView. Returning false lets the EditText
        // still handle the touch itself.
        viewHolder.nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getTag() instanceof Integer) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int v_position = (Integer) v.getTag();
                        if (v_position != selectedPosition) {
                            selectedPosition = v_position;
                            notifyDataSetChanged();
                        }
                    }
                }
                return false;
            }
        });

        final ViewHolder viewHolder2 = viewHolder;

        // 之前绑定的监听保存在拖动图标的tag里，先移除再绑定新的
        ProductNameWatcher watcher = (ProductNameWatcher) viewHolder2.dragIcon.getTag();
        // The previous watcher must be detached before setText below; otherwise filling in this
        // row's name would fire the old watcher and overwrite the category previously bound to
        // this view. When the tag is empty, a throwaway watcher is created and removing it does
        // nothing.
        if (watcher == null) {
            watcher = new ProductNameWatcher(productClass);
        }

        viewHolder2.nameEdit.removeTextChangedListener(watcher);


       // The new watcher is attached only after setText and the focus handling, so filling in the
       // field does not write the name back into the model.
       ProductNameWatcher newWatcher = new ProductNameWatcher(productClass);
        viewHolder2.dragIcon.setTag(newWatcher);

        if (!TextUtils.isEmpty(productClass.name)) {
            viewHolder2.nameEdit.setText(productClass.name);
        } else {
            viewHolder2.nameEdit.setText("");
        }

        // Only the selected row requests focus, and its cursor goes to the end of the name: a
        // 5-character name puts the selection at 5. Every other row drops focus, so a recycled
        // view does not keep it.
        if (selectedPosition != -1 && selectedPosition == position) {
            if (!viewHolder2.nameEdit.isFocused()) {
                viewHolder2.nameEdit.requestFocus();
                if (!TextUtils.isEmpty(productClass.name)) {
                    viewHolder2.nameEdit.setSelection(productClass.name.length());
                }
            }
        } else {
            viewHolder2.nameEdit.clearFocus();
        }

        viewHolder2.nameEdit.addTextChangedListener(newWatcher);

        return convertView;
    }


    /**
     * 名称的更改
     */
    private class ProductNameWatcher implements TextWatcher {
        /**
         * The category this watcher writes into; it cannot change for the watcher's lifetime,
         * which is why each bind creates a new watcher.
         */
        private CrmProductClass product;

        public ProductNameWatcher(CrmProductClass customerOption){
            this.product = customerOption;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //UI层的持有值更新
            if (product != null && product != null) {
                // Each edit copies the whole current text into the model's name.
                product.name = s.toString();
            }
        }
    }

    /**
     * Child views cached for each row; dragIcon's tag also holds the row's current
     * ProductNameWatcher.
     */
    static class ViewHolder {
        public EditText nameEdit;
        public TextView countView;
        public ImageView moreIcon;
        public RelativeLayout moreLayout;
        public ImageView removeIcon;
        public ImageView dragIcon;
    }

}
