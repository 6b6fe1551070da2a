/*
 * Turns a customer's property list into name/value form rows added to this layout. showProperties
 * first narrows the list through filterProperties to the properties present in the cached primary
 * or secondary set. It then takes each row's name from the cache and attaches a long-click handler
 * that hands the row's value to the registered callback.
 */
package com.garsadex.pocket.customer.wedget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsadex.pocket.customer.CustomerCacheManager;
import com.garsadex.pocket.customer.LongClickCallback;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerPropView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives a row's trimmed value on long click; while it is null, long clicks are still
     * consumed but do nothing.
     */
    private LongClickCallback longClickCallback;


    public void setLongListener(LongClickCallback cb) {
        this.longClickCallback = cb;
    }

    public CustomerPropView(Context context) {
        super(context);
        init(context);
    }

    public CustomerPropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 只保留在主属性或次属性列表内的属性值，其余的去掉
     */
    public List<CustomerProperty> filterProperties(List<CustomerProperty> properties, boolean isPrimary) {
        List<CustomerProperty> primaryAndSeconedProps = isPrimary ? CustomerCacheManager.getInstance().primaryProperties : CustomerCacheManager.getInstance().secondaryProperties;
        List<CustomerProperty> result = new ArrayList<CustomerProperty>();
        // Empty input gives an empty list rather than null.
        if (CollectionUtils.isNotEmpty(properties)) {
            // Walks the cached list rather than the input, so results come out in cache order:
            // with cache [A, B, C] and input [C, A], the result is [A, C]. Matching uses equals
            // through contains and indexOf, and the caller's object is kept, not the cached one;
            // among duplicate equal inputs only the first is taken for each cached entry.
            for (CustomerProperty value : primaryAndSeconedProps) {
                if (properties.contains(value)) {
                    result.add(properties.get(properties.indexOf(value)));
                }
            }
        }
        return result;
    }

    public void showProperties(List<CustomerProperty> properties, boolean isPrimary) {
        // The parameter is replaced by the filtered list, so the loop below sees only properties
        // in the chosen cached set.
        properties = filterProperties(properties, isPrimary);
        if (!CollectionUtils.isNotEmpty(properties)) {
            return;
        }
        // Rows are inserted from index 0 upward, so they appear in filtered order ahead of any
        // children already in the layout; earlier rows are not removed, so a second call adds
        // another set above the first.
        int addIndex = 0;
        for (CustomerProperty prop : properties) {
            // Primary properties are checked with hasProperty and the others with hasUserProperty;
            // a property missing from that lookup gets no row.
            boolean has = isPrimary ? CustomerCacheManager.getInstance().hasProperty(prop.id) : CustomerCacheManager.getInstance().hasUserProperty(prop.id);
            if (prop != null && has) {
                // Overwrites the name on the caller's own property object with the cached name, so
                // the change is visible to whoever holds the list.
                prop.name = isPrimary ? CustomerCacheManager.getInstance().getProperty(prop.id).name : CustomerCacheManager.getInstance().getUserProperty(prop.id).name;
                TextImageNormalForm nameForm = new TextImageNormalForm(context);
                nameForm.setCenterDividerWidthAndWeight(
                        getResources().getDimensionPixelSize(R.dimen.public_form_margin), 0);
                nameForm.setLeftWidthAndWeight(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                nameForm.setRightWidthAndWeight(0, 1);
                nameForm.setTopDividerIndent(true);
                nameForm.showTopDivider(true);
                nameForm.setNameTextColor(this.getResources().getColor(R.color.form_right_side_normal));
                nameForm.setValueTextColor(this.getResources().getColor(R.color.form_text_color_black));
                nameForm.setValueGravity(Gravity.LEFT);
                nameForm.setArrowVisible(false);
                nameForm.setBackgroundColor(Color.WHITE);
                nameForm.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickCallback != null) {
                            // Passes the trimmed value and a fixed 0; returning true consumes the
                            // long click, so no ordinary click follows it.
                            longClickCallback.onLongClickCallback(((Form) v).getValueTrim(), 0);
                        }
                        return true;
                    }
                });
                nameForm.setName(prop.name);
                nameForm.setValue(prop.value);
                this.addView(nameForm, addIndex);
                addIndex++;
            }
        }
    }
}
