/*
 * Header for the workflow home list, showing menu rows with an icon, a name and an unread count,
 * followed by a separator. init adds three hidden rows and then the separator as children. setData
 * binds list items to children by index and makes the bound rows visible. Taps are reported to a
 * registered OnItemClickListener, with the row index passed as both position and id.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.expenses.wedgit.BaseHeaderView;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.workflow.adapter.WorkflowMenuAdapter;
import com.garsadex.procuratorate.R;

import java.util.List;

/**审批首页头部View*/
public class WorkflowMainHeaderView extends BaseHeaderView {
    /**
     * Last list given to setData; bindItemView reads its size to hide the divider under the last
     * row.
     */
    private List<WorkflowMenuAdapter.WorkflowMenuItem> items;

    private OnItemClickListener itemClickListener;
    private ListSeparator separatorView;

    public WorkflowMainHeaderView(Context context) {
        super(context);
    }

    public WorkflowMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkflowMainHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // 共添加3条数据,初始状态隐藏
        for (int nIndex = 0; nIndex < 3; nIndex++) {
            View itemView = createItemView();
            itemView.setVisibility(View.GONE);
            addView(itemView);
        }
        separatorView = createSeparatorView();
        addView(separatorView);
    }

    public ListSeparator getListSeparatorView() {
        return separatorView;
    }

    /**
     * Binds item i to child i and makes that row visible, skipping the separator and any index
     * past the last child. Rows beyond the end of the list are not touched by this call.
     */
    public void setData(List<WorkflowMenuAdapter.WorkflowMenuItem> items) {
        this.items = items;
        if (this.items != null) {
            int len = items.size();
            for (int nIndex = 0; nIndex < len; nIndex++) {
                // Guards against lists longer than the item rows; extra items are silently
                // skipped.
                if (nIndex < getChildCount() && getChildAt(nIndex) != separatorView) {
                    View convertView = getChildAt(nIndex);
                    convertView.setVisibility(View.VISIBLE);
                    bindItemView(convertView, nIndex, items.get(nIndex));
                }
            }
        }
        // Creates a separator only when none exists yet.
        if (separatorView == null) {
            separatorView = createSeparatorView();
            addView(separatorView);
        }
    }

    public View createItemView() {
        return inflater.inflate(R.layout.item_workflow_main, this, false);
    }

    public ListSeparator createSeparatorView() {
        return new ListSeparator(getContext());
    }

    /**
     * Inflates a row when given null, then fills the icon, name and count; itemData.type is used
     * as the icon's drawable resource.
     */
    public View bindItemView(View convertView, final int position, final WorkflowMenuAdapter.WorkflowMenuItem itemData) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_workflow_main, this, false);
        }
        ImageView ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
        TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
        TextView tvCount = (TextView)convertView.findViewById(R.id.tv_count);
        tvName.setText(itemData.name);
        ivIcon.setImageResource(itemData.type);
        // The divider under a row is hidden only for the last item of the list given to setData.
        if(position==items.size() - 1){
            convertView.findViewById(R.id.iv_item_line).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.iv_item_line).setVisibility(View.VISIBLE);   
        }
        // Counts above 99 show as 99+, so 150 gives 99+ and 7 gives 7; zero or a negative count
        // hides the badge.
        if(itemData.count > 0) {
            if(itemData.count > 99)
                tvCount.setText("99+");
            else
                tvCount.setText(itemData.count + "");
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }
        // Each bind installs a new listener. It reads itemClickListener at tap time, so a listener
        // registered after binding still receives taps.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, long id);
    }
}
