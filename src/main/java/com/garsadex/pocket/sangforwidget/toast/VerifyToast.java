/*
 * Builds a platform Toast whose custom toast_verify view holds the text, centred with zero
 * offsets, and wraps it. Subclasses can change the duration and placement before show(). The
 * makeText overloads without a duration use Toast.LENGTH_SHORT, and the resId overloads resolve
 * the string first.
 */
package com.garsadex.pocket.sangforwidget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.procuratorate.R;

/**
 * 提示用的 Toast：深色圆角底上的一段文字，默认居中显示。
 */
public class VerifyToast {

    protected final Toast toast;

    protected VerifyToast(Context context, CharSequence text, int duration) {
        // Uses the application context when there is one and otherwise the given context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        toast = new Toast(app);
        View view = LayoutInflater.from(app).inflate(R.layout.toast_verify, null);
        ((TextView) view.findViewById(R.id.tv_toast_verify_message)).setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        // Centred with no offset by default; setGravityAndOffset can change this before show().
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static VerifyToast makeText(Context context, CharSequence text) {
        return new VerifyToast(context, text, Toast.LENGTH_SHORT);
    }

    public static VerifyToast makeText(Context context, CharSequence text, int duration) {
        return new VerifyToast(context, text, duration);
    }

    public static VerifyToast makeText(Context context, int resId) {
        return new VerifyToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static VerifyToast makeText(Context context, int resId, int duration) {
        return new VerifyToast(context, context.getString(resId), duration);
    }

    /** The platform toast shown. */
    public Toast getToastManager() {
        return toast;
    }

    public void setGravityAndOffset(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * Protected, so only subclasses can change the duration after the toast is built.
     */
    protected void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }
}
