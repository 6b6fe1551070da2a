/*
 * Wraps an inflated tab view, either the message layout or the plain one, with a title, an icon
 * and a count badge, and handles its own touches. On ACTION_UP an unselected tab selects itself,
 * notifying the select listener, and then reports to the click listener. hidden() clears the
 * selection and reports deselection. Badge counts above 99 show as 99+ and a zero count hides the
 * badge. Below API 14 the stored background color is reapplied after a touch ends or is cancelled.
 */
package com.garsadex.pocket.main.activity2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.Locale;

/** 类描述:主页面每一个tab的自定义view */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class TabItem implements View.OnTouchListener {
    private final String tag = "TabItem";
    private View view;
    // Defaults to 0 until setIndex is called; passed to both listeners.
    private int index;
    private boolean selected;
    private Resources res;
    private float density;
    private TextView textView;
    private TextView markView;
    private ImageView imageView;
    private LinearLayout ll_mark;
    // Kept so the color can be reapplied after a touch on pre-14 devices.
    private int bgcolor;
    // Overwritten with the coordinates of every touch event.
    private Point touckPoint;
    private TabClickListener listener;
    private TabSelectListener selectListener;

    @SuppressLint("InflateParams")
    public TabItem(Context context, boolean isMessage) {
        density = context.getResources().getDisplayMetrics().density;
        res = context.getResources();
        if (isMessage) {
            // Both layouts must contain textview, txt_mark, imageview and ll_txt_mark. setIcon and
            // the badge methods use those views without null checks.
            view = LayoutInflater.from(context).inflate(R.layout.new_tab_message_item_view, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.new_tab_item_view, null);
        }
        textView = (TextView) view.findViewById(R.id.textview);
        markView = (TextView) view.findViewById(R.id.txt_mark);
        imageView = (ImageView) view.findViewById(R.id.imageview);
        ll_mark = (LinearLayout) view.findViewById(R.id.ll_txt_mark);
        // 自己实现点击事件
        view.setOnTouchListener(this);
        selected = false;
    }

    public void setBgColor(int color) {
        this.bgcolor = color;
        // On API 14 and later the color is only stored.
        if (!isApi14OrLater()) {
            view.setBackgroundColor(color);
        }
    }

    public void setTextColor(int resid) {
        if (textView != null) {
            try {
                // getColorStateList throws for an id that isn't a color resource; the argument is
                // then used as a raw ARGB color int.
                textView.setTextColor(res.getColorStateList(resid));
            } catch (Exception e) {
                textView.setTextColor(resid);
            }
        }
    }

    public TabItem setText(CharSequence text) {
        if (textView != null && (text != null && !TextUtils.isEmpty(text))) {
            // Locale.US keeps upper-casing independent of the device language. Null or empty text
            // leaves the current title unchanged.
            textView.setText(text.toString().toUpperCase(Locale.US));
        }
        return this;
    }

    public TabItem setIcon(int src) {
        imageView.setImageResource(src);
        return this;
    }

    /** 设置mark可见 */
    public void setMarkVisibility(int v) {
        // The badge text and its container are always toggled together.
        markView.setVisibility(v);
        ll_mark.setVisibility(v);
    };

    public TabItem setMarkCount(int count) {
        setMarkText(String.valueOf(count));
        return this;
    }

    // 判断是否有个数在显示
    public boolean hasMark() {
        // Is false after a zero count, because zero sets the text to empty.
        return markView != null && !TextUtils.isEmpty(markView.getText());
    }

    private TabItem setMarkText(String n) {
        int count;
        // Input comes from String.valueOf(int), so parsing cannot fail. For example, 0 hides the
        // badge with empty text, 5 shows "5", 150 shows "99+", and -3 shows "-3" because only a
        // single "0" hides it.
        if (TextUtils.isEmpty(n) || (n.length() == 1 && Integer.parseInt(n) == 0)) {
            markView.setVisibility(View.GONE);
            ll_mark.setVisibility(View.GONE);
            count = 0;
        } else {
            count = Integer.parseInt(n);
            markView.setVisibility(View.VISIBLE);
            ll_mark.setVisibility(View.VISIBLE);
        }
        String number = (count > 99) ? "99+" : (count == 0 ? "" : n);
        markView.setText(number);
        return this;
    }

    // Does not notify the select listener; only the click listener hears about the deselection.
    public void hidden() {
        selected = false;

        if (view != null) view.setSelected(false);

        if (listener != null) {
            listener.onTabDeselected(index, this);
        }
    }

    public void select() {
        selected = true;

        // The select listener runs before the view is marked selected.
        if (selectListener != null) selectListener.onTabSelect(index, this);
        if (view != null) view.setSelected(true);
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        touckPoint = new Point();
        touckPoint.x = (int) event.getX();
        touckPoint.y = (int) event.getY();

        // Other actions, such as ACTION_MOVE, return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            result = true;
            if (!isApi14OrLater()) {
                view.setBackgroundColor(bgcolor);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            result = true;
            if (!isApi14OrLater()) {
                view.setBackgroundColor(bgcolor);
            }
            // Captured before select() changes it. A tab that was not selected reports
            // onTabReselected; an already selected tab reports onTabSelected.
            boolean wasSelected = selected;
            if (!selected) select();

            if (listener != null) {
                if (!wasSelected) listener.onTabReselected(index, this);
                else listener.onTabSelected(index, this);
            }
        }

        return result;
    }

    public View getView() {
        return view;
    }

    public TabItem setOnTabClickListener(TabClickListener listener) {
        this.listener = listener;
        return this;
    }

    TabClickListener getListener() {
        return listener;
    }

    TabItem setOnSelectListener(TabSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    // ICE_CREAM_SANDWICH is API level 14.
    private boolean isApi14OrLater() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else return false;
    }
}
