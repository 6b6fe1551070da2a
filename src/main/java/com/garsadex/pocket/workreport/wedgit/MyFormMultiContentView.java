/*
 * Renders a report's form fields as a vertical stack of label/value TextView pairs and tints each
 * occurrence of a keyword. setKeyword only stores the keyword and color, and setWrkReportVo
 * rebuilds all children using them. The keyword must be set before the report for the tint to
 * appear. A later setKeyword has no effect until setWrkReportVo runs again.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.workreport.vo.WrkReportVo;

/**
 * 表单方式的汇报内容: 每个字段一段, 标题一行、内容一行; 关键字用给定的颜色标出.
 */
public class MyFormMultiContentView extends LinearLayout {
    private String keyword;
    private int keywordColor;

    public MyFormMultiContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MyFormMultiContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setKeyword(String keyword, int color) {
        this.keyword = keyword;
        this.keywordColor = color;
    }

    public void setWrkReportVo(WrkReportVo vo) {
        // Old rows are cleared first so that repeated calls replace the fields instead of
        // appending them; a null report or field list leaves the view empty.
        removeAllViews();
        if (vo == null || vo.formFields == null) {
            return;
        }
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (int i = 0; i < vo.formFields.size(); i++) {
            com.garsadex.pocket.workflow.custom.item.ItemField field = vo.formFields.get(i);
            if (field == null) {
                continue;
            }
            TextView label = new TextView(getContext());
            label.setTextColor(0xFF999999);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setText(highlight(field.label));
            // Only labels after the first get the 6 dp top gap, which separates the pairs without
            // adding space above the first one.
            label.setPadding(0, i == 0 ? 0 : gap, 0, 0);
            addView(label);

            TextView value = new TextView(getContext());
            value.setTextColor(0xFF333333);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            value.setText(highlight(field.value));
            addView(value);
        }
    }

    private CharSequence highlight(String text) {
        // A null label or value is shown as an empty line.
        if (text == null) {
            return "";
        }
        // A null or empty keyword returns the text untinted; an empty keyword would otherwise make
        // the search loop below never advance.
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Matching is case-sensitive and non-overlapping because the search resumes after each
        // match; for example, keyword "aa" in "aaa" tints only characters 0 and 1.
        int from = text.indexOf(keyword);
        while (from >= 0) {
            builder.setSpan(new ForegroundColorSpan(keywordColor), from, from + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = text.indexOf(keyword, from + keyword.length());
        }
        return builder;
    }
}
