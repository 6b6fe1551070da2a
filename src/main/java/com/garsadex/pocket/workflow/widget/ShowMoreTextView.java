/*
 * A TextView that shows a label followed by a value and colors the two parts differently. Once
 * laid out, text longer than three lines is collapsed to a cut-off version ending in a show-all
 * suffix, and tapping toggles between the full text with a hide marker and the collapsed form.
 * setContent stores the parts, builds fullText and attaches a global layout listener that does the
 * truncation. Expanding detaches that listener, and collapsing truncates directly. Truncation
 * always starts from fullText, never from text that has already been cut.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class ShowMoreTextView extends TextView implements View.OnClickListener {

    private ViewTreeObserver treeObserver;

    /**
     * expanded tracks which form is shown. listenerAttached prevents layoutListener from being
     * added twice, and onClick also updates it.
     */
    private boolean expanded = Boolean.FALSE;
    private boolean listenerAttached = Boolean.FALSE;

    String fullText = "";

    String valueText = "";

    String labelText = "";

    /**
     * Built once per instance from resources; the leading space separates it from the cut text.
     */
    String showAllSuffix = " " + getResources().getString(R.string.workflow_show_all);

    public ShowMoreTextView(Context context) {
        super(context);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowMoreTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }


    //布局完成后超过三行时截断并追加"显示全部"
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            try {
                int maxLine = 3;
                if (getLineCount() > maxLine) {
                    // getLineEnd(2) is the character index just after the third line. The first
                    // lineEndIndex - 8 characters of fullText are kept; e.g. a third line ending
                    // at 90 keeps 82 characters and colors positions 82 to 90, where the suffix
                    // starts.
                    int lineEndIndex = getLayout().getLineEnd(maxLine - 1);
                    int color = getColor5(R.color.workflow_showall_color);
                    String text = fullText.subSequence(0, lineEndIndex - 8) + showAllSuffix;
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.setSpan(new ForegroundColorSpan(color), lineEndIndex - 8, lineEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (!TextUtils.isEmpty(labelText)) {
                        style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_label_999)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_value_color)), labelText.length(), lineEndIndex - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Setting text triggers another layout, so this listener runs again; once the
                    // shortened text fits in three lines, that pass changes nothing.
                    setText(style);
                }
            } catch (Exception e) {
                // An index failure, such as a third line ending before position 8, is caught and
                // leaves the text as it was.
                e.printStackTrace();
            }
        }

    };

    /**
     * Must be called to show content. It also makes this view its own click listener, so taps
     * toggle expansion.
     */
    public void setContent(String labelText, String valueText) {
        this.labelText = labelText;
        this.valueText = valueText;
        // E.g. label "Reason:" and value "Sick" give "Reason:Sick", with 0 to 7 in the label color
        // and 7 to 11 in the value color.
        fullText = this.labelText + this.valueText;
        if (!TextUtils.isEmpty(this.labelText)) {
            SpannableStringBuilder style = new SpannableStringBuilder(fullText);
            style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_label_999)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_value_color)), labelText.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.setText(style);
        }
        registerLayoutListener();
    }

    public String getMyText() {
        return fullText;
    }

    @Override
    public void onClick(View v) {
        try {
            int maxLineCounts = 3;
            if (!expanded) {
                // The listener is removed first so the next layout pass does not collapse the text
                // that was just expanded.
                unregisterLayoutListener();
                String text = fullText;
                this.setText(text);
                if (getLineCount() > maxLineCounts) {
                    String showAll = getResources().getString(R.string.workflow_hide);
                    text += " " + showAll;
                    int length = text.length();
                    int color = getColor5(R.color.workflow_showall_color);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // The span covers only the final two characters of the appended marker.
                    style.setSpan(new ForegroundColorSpan(color), length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (!TextUtils.isEmpty(labelText)) {
                        style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_label_999)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_value_color)), labelText.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    setText(style);
                } else {
                    if (!TextUtils.isEmpty(labelText)) {
                        SpannableStringBuilder style = new SpannableStringBuilder(fullText);
                        style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_label_999)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_value_color)), labelText.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.setText(style);
                    }
                }
                expanded = true;
                // Marking the listener as attached while it is removed stops a later setContent
                // from re-adding it while the text is expanded.
                listenerAttached = true;
            } else {
                // Collapsing truncates directly instead of waiting for a layout pass. Clearing
                // listenerAttached lets the next setContent register the listener again.
                truncateText();
                expanded = false;
                listenerAttached = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getColor5(int id) {
        return getContext().getResources().getColor(id);
    }

    //注册layoutListener和点击事件
    private void registerLayoutListener() {
        if (!listenerAttached) {
            treeObserver = this.getViewTreeObserver();
            treeObserver.addOnGlobalLayoutListener(layoutListener);
            listenerAttached = true;
        }
        setOnClickListener(this);
    }

    /**
     * Makes the same cut as layoutListener. The else branch restores the fully styled text when
     * the current layout has three lines or fewer.
     */
    private void truncateText() {
        try {
            int maxLine = 3;
            if (getLineCount() > maxLine) {
                int lineEndIndex = getLayout().getLineEnd(maxLine - 1);
                int color = getColor5(R.color.workflow_showall_color);
                String text = fullText.subSequence(0, lineEndIndex - 8) + showAllSuffix;
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new ForegroundColorSpan(color), lineEndIndex - 8, lineEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(labelText)) {
                    style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_label_999)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_value_color)), labelText.length(), lineEndIndex - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                setText(style);
            } else {
                if (!TextUtils.isEmpty(labelText)) {
                    SpannableStringBuilder style = new SpannableStringBuilder(fullText);
                    style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_label_999)), 0, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(getColor5(R.color.workflow_value_color)), labelText.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.setText(style);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注销layoutListener
    private void unregisterLayoutListener() {
        // Fetches the current observer rather than reusing treeObserver, since the one stored at
        // registration may no longer be alive.
        treeObserver = this.getViewTreeObserver();
        treeObserver.removeGlobalOnLayoutListener(layoutListener);
    }


}
