/*
 * Shrinks a TextView's text so it fits the view's inner width within a line limit, searching sizes
 * between zero and a maximum and never applying less than a minimum. When enabled, a text watcher
 * and a layout-change listener call autofit on every edit and layout pass. autofit runs the static
 * chain of resizeText, findTextSize and countLines, then tells registered listeners if the size
 * changed. The min, max, precision and line-limit setters refit only when their value actually
 * changes, and disabling removes both listeners and restores originalTextSize.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;

import java.util.ArrayList;

public class AutofitHelper {
    /**
     * When attrs is given, the AutofitTextView attributes override the minimum size (index 0, read
     * in pixels and so passed back as COMPLEX_UNIT_PX), the precision (index 1) and the enable
     * flag (index 2, default true), each falling back to the current value. With null attrs only
     * the enabling step runs, so the constructor defaults stay in place.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs,
            int defStyle) {
        final AutofitHelper helper = new AutofitHelper(view);
        boolean sizeToFit = attrs == null?true:false;
        final Context context = view.getContext();
        if(attrs != null) {
            final int minTextSize = (int) helper.getMinTextSize();
            final float precision = helper.getPrecision();

            final TypedArray ta = context.obtainStyledAttributes(
                    attrs, Styleables.Styleable.AutofitTextView,
                    defStyle, 0);

            sizeToFit = ta.getBoolean(2, true);

            final int n = ta.getDimensionPixelSize(0, minTextSize);
            final float p = ta.getFloat(1, precision);
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, n)
                    .setPrecision(p);
        }

        // enabled starts false, so passing true registers the listeners and runs a first fit,
        // while passing false changes nothing.
        helper.setEnabled(sizeToFit);

        return helper;
    }

    /**
     * Tests the maximum size (textSizePx) first and only searches when that size overflows, then
     * clamps the result to the minimum and applies it in pixels. textPaint is scratch and is
     * overwritten from the view's paint on each call.
     */
    private static void resizeText(TextView textView, TextPaint textPaint,
            float minTextSizePx, float textSizePx, int maxLines,
            float precision) {
        // A non-positive limit, such as the -1 from getMaxLinesOf, or Integer.MAX_VALUE skips
        // fitting and leaves the current size.
        if(maxLines <= 0 || maxLines == Integer.MAX_VALUE)return;
        // Get width of text view
        final int targetWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();

        // Width is zero before the first layout; the layout-change listener refits once the view
        // has a width.
        if(targetWidth <= 0)return;

        CharSequence text = textView.getText();
        // Measure the text as it is displayed, with any transformation such as single-line
        // applied.
        TransformationMethod method = textView.getTransformationMethod();
        if(method != null)
        {
            text = method.getTransformation(text,textView);
        }
        Context context = textView.getContext();
        Resources r = context != null?context.getResources():Resources.getSystem();
        DisplayMetrics displaymetrics = r.getDisplayMetrics();
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(textSizePx);
        // Overflow means either a single line wider than the target, or, for any limit, more
        // wrapped lines than allowed in a StaticLayout at the target width. Only then is the range
        // 0 to textSizePx searched.
        if((maxLines == 1 && textPaint.measureText(text,0,text.length()) > targetWidth)
                || countLines(text,textPaint, textSizePx, targetWidth,displaymetrics) > maxLines)
        {
            textSizePx = findTextSize(text,textPaint, targetWidth,maxLines,0f,textSizePx, precision,displaymetrics);
        }
        // The minimum wins over the search result, even if the text then overflows.
        if(textSizePx < minTextSizePx) textSizePx = minTextSizePx;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    // Binary search between lower and higher for the largest size that fits the width and line limit
    private static float findTextSize(CharSequence text,TextPaint textPaint, float targetWidth, int maxLines,float lower,float higher,float precision, DisplayMetrics displaymetrics)
    {
        // Each call tries the midpoint and narrows the range. Example with limit 2, higher 40 and
        // precision 0.5: mid 20 gives 3 lines, so the search continues on 0..20. mid 10 gives 1
        // line, so it continues on 10..20. mid 15 gives 2 lines, and the widest line is then
        // compared with the target to move one bound.
        float mid = (lower + higher) / 2f;
        // applyDimension with COMPLEX_UNIT_PX returns mid unchanged, so the paint size is mid
        // pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,mid,displaymetrics));
        float textWidth = 0;
        Layout layout = null;
        int lineCount = 1;
        // With a one-line limit only the width matters, so lineCount stays 1 and the raw width is
        // measured. Otherwise a StaticLayout wraps the text at the target width and supplies the
        // count.
        if(maxLines != 1)
        {
            layout = new StaticLayout(text,textPaint,(int)targetWidth, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);
            lineCount = layout.getLineCount();
        }else
        {
            textWidth = textPaint.measureText(text,0,text.length());
        }
        // Too many lines: shrink the upper bound to mid, or return lower once the range is
        // narrower than precision.
        if(lineCount > maxLines)
        {
            if(!((higher - lower) < precision))
            {
                return findTextSize(text,textPaint, targetWidth,maxLines,lower,mid,precision,displaymetrics);
            }
            return lower;
        }else if(lineCount < maxLines)
        {
            // Fewer lines than allowed: the text has room, so mid becomes the lower bound.
            return findTextSize(text,textPaint, targetWidth,maxLines,mid,higher,precision,displaymetrics);
        }else
        {
            // With the count exactly at the limit, the widest wrapped line stands in for the text
            // width.
            if(maxLines != 1)
            {
                for(int i =0;i < lineCount;i++)
                {
                    if(layout.getLineWidth(i) > textWidth)
                    {
                        textWidth = layout.getLineWidth(i);
                    }
                }
            }
            // Once the range is narrower than precision, lower is returned. Otherwise a width over
            // the target pulls the upper bound down to mid, a width under it pushes the lower
            // bound up, and an exact match returns mid.
            if((higher - lower) < precision) return lower;
            else if(textWidth > targetWidth)
            {
                return findTextSize(text,textPaint, targetWidth,maxLines,lower,mid,precision,displaymetrics);
            }else if(textWidth < targetWidth)
            {
                return findTextSize(text,textPaint, targetWidth,maxLines,mid,higher,precision,displaymetrics);
            }
        }
        return mid;
    }

    private static int countLines(CharSequence text,TextPaint textPaint, float textSizePx, float targetWidth, DisplayMetrics displaymetrics)
    {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,textSizePx,displaymetrics));
        Layout layout = new StaticLayout(text,textPaint,(int)targetWidth, Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);

        return layout.getLineCount();
    }

    /**
     * Returns 1 for a single-line transformation, the view's max-lines value on API 16 and later,
     * and otherwise -1, which makes resizeText skip fitting.
     */
    private static int getMaxLinesOf(TextView textView)
    {
        int i = -1;
        TransformationMethod method = textView.getTransformationMethod();
        if ((method != null) && ((method instanceof SingleLineTransformationMethod)))
            i = 1;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            i = textView.getMaxLines();
        return i;
    }
    
    public interface OnTextSizeChangeListener
    {
        public abstract void onTextSizeChanged(float textSize, float oldTextSize);
    }

    private class AutofitTextWatcher
            implements TextWatcher
    {
        private AutofitTextWatcher()
        {
        }

        public void afterTextChanged(Editable s)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            AutofitHelper.this.autofit();
        }
    }

    private class LayoutChangeListener
            implements View.OnLayoutChangeListener
    {
        private LayoutChangeListener()
        {

        }

        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            AutofitHelper.this.autofit();
        }
    }

    private float minTextSize;

    private float maxTextSize;

    private float precision;

    private boolean enabled;
    /**
     * True only while autofit runs resizeText; setTextSizeUnit ignores calls in that window, so
     * sizes set by fitting aren't recorded as originalTextSize.
     */
    private boolean sizing;
    /**
     * Pixel size restored on disable; it starts as the view's size at construction and is updated
     * through setTextSizeUnit.
     */
    private float originalTextSize;
    private int maxLines;

    private TextWatcher textWatcher = new AutofitTextWatcher();

    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();


    private TextView textView;

    private TextPaint textPaint;

    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * The view's current size becomes both originalTextSize and the maximum, so fitting never
     * grows text past its starting size unless setMaxTextSize raises the cap. The 8sp minimum uses
     * scaledDensity, e.g. 8 * 2.0 = 16px.
     */
    private AutofitHelper(TextView view)
    {
        float density = view.getContext().getResources().getDisplayMetrics().scaledDensity;
        this.textView = view;
        this.textPaint = new TextPaint();
        setRawTextSize(view.getTextSize());
        this.maxLines = AutofitHelper.getMaxLinesOf(view);
        this.minTextSize = (8.0F * density); //8sp
        this.maxTextSize = this.originalTextSize;
        this.precision = 0.5F;
    }

    public AutofitHelper addListener(OnTextSizeChangeListener listener)
    {
        // The list is created on first add; adding the same listener twice makes it fire twice.
        if (listeners == null) this.listeners = new ArrayList();
        this.listeners.add(listener);
        return this;
    }

    public float getPrecision()
    {
        return this.precision;
    }

    public AutofitHelper setPrecision(float precision)
    {
        if (this.precision != precision)
        {
            this.precision = precision;
            autofit();
        }
        return this;
    }

    public float getMinTextSize()
    {
        return this.minTextSize;
    }

    public AutofitHelper setMinTextSize(int unit, float size)
    {
        Context localContext = this.textView.getContext();
        Resources localResources;
        if (localContext == null) localResources = Resources.getSystem();
        else localResources = localContext.getResources();
        // Converted to pixels with the view's metrics, or the system's when there is no context,
        // e.g. 10sp at scaledDensity 3 becomes 30px.
        float tempSize = TypedValue.applyDimension(unit,size,localResources.getDisplayMetrics());
        setRawMinTextSize(tempSize);
        return this;
    }


    private void setRawMinTextSize(float size)
    {
        if (size != this.minTextSize)
        {
            this.minTextSize = size;
            autofit();
        }
    }

    public float getMaxTextSize()
    {
        return this.maxTextSize;
    }

    public AutofitHelper setMaxTextSize(float size)
    {
       return setMaxTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public AutofitHelper setMaxTextSizeUnit(int unit, float size)
    {
        Context localContext = this.textView.getContext();
        Resources localResources;
        if (localContext == null) localResources = Resources.getSystem();
        else localResources = localContext.getResources();
        float tempSize = TypedValue.applyDimension(unit,size,localResources.getDisplayMetrics());
        setRawMaxTextSize(tempSize);
        return this;
    }




    private void setRawMaxTextSize(float size)
    {
        if (size != this.maxTextSize)
        {
            this.maxTextSize = size;
            autofit();
        }
    }

    public AutofitHelper setMaxLines(int maxlines)
    {
        if (this.maxLines != maxlines)
        {
            this.maxLines = maxlines;
            autofit();
        }

        return this;
    }

    public AutofitHelper setEnabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            // Disabling detaches both listeners and puts back originalTextSize in pixels; enabling
            // attaches them and fits at once instead of waiting for an edit or layout.
            if (!enabled)
            {
                this.textView.removeTextChangedListener(this.textWatcher);
                this.textView.removeOnLayoutChangeListener(this.layoutChangeListener);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
            }
            else
            {
                this.textView.addTextChangedListener(this.textWatcher);
                this.textView.addOnLayoutChangeListener(this.layoutChangeListener);
                autofit();
            }

        }
        return this;
    }

    public void setTextSizeUnit(int unit, float size)
    {
        if (!this.sizing)
        {
            Context localContext = this.textView.getContext();
            Resources localResources;
            if (localContext == null) localResources = Resources.getSystem();
            else localResources = localContext.getResources();

            setRawTextSize(TypedValue.applyDimension(unit, size, localResources.getDisplayMetrics()));
        }
    }

    private void setRawTextSize(float size)
    {
        if (this.originalTextSize != size) this.originalTextSize = size;
    }

    /**
     * Runs one fit whatever the enabled flag, and compares the view's size before and after so
     * listeners hear only of real changes.
     */
    private void autofit()
    {
        float oldTextSize = this.textView.getTextSize();
        this.sizing = true;
        AutofitHelper.resizeText(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
        this.sizing = false;
        float newTextSize = this.textView.getTextSize();
        if (newTextSize != oldTextSize) notifyTextSizeChanged(newTextSize, oldTextSize);
    }

    private void notifyTextSizeChanged(float textSize, float oldTextSize)
    {
        if (listeners != null)
        {
            for (OnTextSizeChangeListener listener : listeners)
                listener.onTextSizeChanged(textSize, oldTextSize);
        }
    }

}
