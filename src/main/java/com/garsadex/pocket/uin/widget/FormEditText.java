/*
 * An edit text that keeps a snapshot of its full text for change checks and stores that text in a
 * Bundle under a caller's key. Its annotated getter returns trimmed text and its setter writes
 * plain text, each marked with a tag constant.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.garsadex.pocket.common.annotation.BackupMethod;
import com.garsadex.pocket.common.annotation.CheckMethod;
import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;

public class FormEditText extends ChatEditText implements StateSaveable {

    public static final int METHOD_TAG_getTextTrim = 1;
    public static final int METHOD_TAG_setTextValue = 2;

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the untrimmed text from backup() and stays null until then, so isChanged is true
     * before the first backup. Unlike Form, whitespace-only edits count as changes.
     */
    private String backup;

    @BackupMethod
    public void backup() {
        backup = getText().toString();
    }

    @CheckMethod
    public boolean isChanged() {
        return !getText().toString().equals(backup);
    }

    @Getter(tag = METHOD_TAG_getTextTrim)
    public String getTextTrim() {
        return getText().toString().trim();
    }

    @Setter(tag = METHOD_TAG_setTextValue)
    public void setTextValue(String str) {
        setText(str);
    }

    public void setBottomSpace(int bottomSpace) {
        setPadding(0, 0, 0, bottomSpace);
    }

    @Override
    public void save(String key, Bundle bundle) {
        // Only the text is stored. The backup snapshot is not saved, so it does not survive a
        // restore.
        bundle.putCharSequence(key, getText());
    }

    @Override
    public void restore(String key, Bundle bundle) {
        CharSequence text = bundle.getCharSequence(key);
        setText(text);
    }
}
