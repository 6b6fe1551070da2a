/*
 * Shows a row of inflated text items, keeps one of them selected, and can mirror text and
 * selection onto a second bar set as cover. addItem inflates an item, tags it with its position in
 * items, and places it with dividers between neighbours; a click turns that tag back into an index
 * for setCurrentItem. selectItem marks the chosen item's text selected, shows its line and hides
 * the previous one's, tells the listener, then repeats the selection on the cover. setCover sends
 * clicks on the cover's items to the item at the same position here.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ReplySwitchBar extends LinearLayout
{
	protected Context context;
	private int groupCount;
	private int plainItemCount;
	private int dividerWidth;
	/**
	 * Second bar kept in step: text and selection changes made here are repeated on it, and clicks
	 * on its items come back here.
	 */
	private ReplySwitchBar coverBar;
	
	private List<ViewGroup> items = new ArrayList<ViewGroup>();
	private int textId = R.id.txt_value;
	private int lineId = R.id.txt_line;
	
	/**
	 * -1 means nothing is selected yet, so the first selection has no previous item to clear.
	 */
	private int currentIndex = -1;
	private OnSwitchListener switchListener;
	
	public ReplySwitchBar(Context context)
	{
		super(context);

		// initialized has no initializer and is still false here, so the guard lets init run once
		// per instance.
		if (!initialized) {
			initialized = true;
			init(context, null);
		}
	}

	public ReplySwitchBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}
	
	@TargetApi (11)
	public ReplySwitchBar(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);
        
        if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
    }
	
	@TargetApi (21)
	public ReplySwitchBar(Context context, AttributeSet attrs, int defStyle, int defRes) 
	{
		super(context, attrs, defStyle, defRes);
		
		if (!initialized) {
			initialized = true;
			init(context, attrs);
		}
	}
	
	private boolean initialized;
	
	protected void init(Context context, AttributeSet attrs)
	{
		this.context = context;
					
		setGravity(Gravity.CENTER_VERTICAL);
		
		// Divider spacing scales with screen density: at density 2 it is 34 px, used as the
		// padding beside each divider.
		this.dividerWidth = (int)(getResources().getDisplayMetrics().density * 17);
	}
	
	
	
	public void addItem(int valueRes)
	{
		addItem(valueRes, false);
	}
	
	public void addItem(String value)
	{
		addItem(value, false);
	}
	
	public void addItem(int valueRes, boolean weightSum)
	{
		String value = context.getString(valueRes);
		addItem(value, weightSum);
	}
	
	public void addItem(String value, boolean weightSum)
	{
		ViewGroup vg = (ViewGroup)LayoutInflater.from(context).inflate(R.layout
                .view_reply_switch_item, this, false);
		TextView txt = (TextView)vg.findViewById(textId);
		txt.setText(value);
		
		vg.setOnClickListener(itemClickListener);
		// The tag is the item's index in items, read before the add, so the first item gets 0;
		// itemClickListener reads it back.
		vg.setTag(items.size());
		items.add(vg);
		
		// Each weighted item first gets a fresh weight-1 spacer appended, so spare width goes to
		// the spacers; with groupCount at zero the item is then appended after it with
		// dividerWidth as left padding.
		if (weightSum)
		{
			// add holder
			View holder = new View(context);
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			addView(holder, lp); 
			
			// add divider
			int paddingRight = vg.getPaddingRight();
			if (groupCount == 0) {
				addView(vg, getChildCount());
			} else {
				paddingRight = dividerWidth;
				addView(createDivider(), getChildCount() - ((groupCount-1) * 2 + 1));
				addView(vg, getChildCount() - ((groupCount-1) * 2 + 3));
			}
			vg.setPadding(dividerWidth, vg.getPaddingTop(), paddingRight, vg.getPaddingBottom());
		}
		else
		{
			int paddingLeft = vg.getPaddingLeft();
			// From the second plain item on, a divider is appended before the item and its left
			// padding becomes dividerWidth, so three items lay out as item, divider, item,
			// divider, item; right padding is always dividerWidth.
			plainItemCount++;
			if (plainItemCount > 1)
			{
				addView(createDivider());
				paddingLeft = dividerWidth;
			}
			
			vg.setPadding(paddingLeft, vg.getPaddingTop(), dividerWidth,
                    vg.getPaddingBottom());
			//添加view
			addView(vg);
		}
	}
	
	public static class ItemViews
	{
		public TextView text;
		public View line;
	}
	
	public ItemViews getItemViews(int idx)
	{
		// Only the upper bound is checked; a negative idx reaches items.get and throws.
		if (idx >= items.size()) 
			return null;
		
		ViewGroup vg = items.get(idx);
		
		ItemViews iv = new ItemViews();
		
		iv.text = (TextView)vg.findViewById(textId);
		iv.line = vg.findViewById(lineId);
		
		return iv;
	}
	
	public void setItemText(String text, int idx)
	{
		if (idx < items.size()) 
		{
			ViewGroup vg = items.get(idx);
			TextView txt = (TextView)vg.findViewById(textId);
			if (txt != null)
				txt.setText(text);
		}
		
		if (coverBar != null)
			coverBar.setItemText(text, idx);
	}
	
	public void setOnSwitchListener(OnSwitchListener li)
	{
		switchListener = li;
	}
	
	public void setCurrentItem(int index) 
	{
        selectItem(index, true);
	}

    public void selectItem(int index, boolean fireEvent)
    {
        ItemViews prevItem, curItem = getItemViews(index);

        // An out-of-range index does nothing: no view change, no event, no cover update.
        if (curItem != null)
        {
            // Reselecting the current index leaves the views as they are, but the listener still
            // fires with both indexes equal and the cover is still updated.
            if (currentIndex != index)
            {
                curItem.text.setSelected(true);
                curItem.line.setVisibility(View.VISIBLE);

                if (currentIndex >= 0)
                {
                    prevItem = getItemViews(currentIndex);
                    if (prevItem != null)
                    {
                        prevItem.text.setSelected(false);
                        prevItem.line.setVisibility(View.GONE);
                    }
                }
            }

            // The listener runs before currentIndex changes, so lastIndex is the old selection, or
            // -1 on the first call.
            if (fireEvent && switchListener != null)
                switchListener.onSwitched(index, currentIndex);

            currentIndex = index;

            if (coverBar != null)
                coverBar.setCurrentItem(currentIndex);
        }
    }

	protected View createDivider()
	{
		return LayoutInflater.from(context).inflate(
				R.layout.view_replybar_vdivider, this, false);
	}
	
	public void setCover(final ReplySwitchBar cover)
	{
		if (cover == null)
			return;
		
		coverBar = cover;
		
		// Only the items the cover holds now are rewired; items added to it later keep their own
		// click handling.
		if (coverBar.items != null) 
		{
			for (ViewGroup vg : coverBar.items)
			{
				vg.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						int idx = cover.items.indexOf(v);
						if (idx >= 0 && idx < items.size())
						{
							ViewGroup vg = items.get(idx);
							
							// performClick runs this bar's itemClickListener, which selects here
							// and then, through coverBar, on the cover too.
							vg.performClick();
						}
					}
				});
			}
		}
	}
	
	private OnClickListener itemClickListener = new OnClickListener() 
	{
		
		@Override
		public void onClick(View v)
		{
			// Clicks change nothing unless a switch listener is set.
			if (switchListener != null)
			{
				Object tag = v.getTag();
				if (tag instanceof Integer)
				{
					int idx = (Integer)tag;
					setCurrentItem(idx);
				}
			}
			
		}
	};
	
	public interface OnSwitchListener
	{
		/**当前切换*/
		void onSwitched(int newIndex, int lastIndex);
	}
}
