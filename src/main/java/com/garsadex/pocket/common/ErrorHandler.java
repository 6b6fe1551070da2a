package com.garsadex.pocket.common;

import android.content.Context;

/**
 * Error handling for the screens: the texts and ways of showing of ErrorMessages, plus the forms
 * that take the server's own message and the handling that tells whether the screen stays usable.
 */
public class ErrorHandler extends ErrorMessages {

    /**
     * Shows the code's text as a toast.
     *
     * @return true when there was no error and the screen may go on taking input, false otherwise
     */
    public boolean handleError(Context context, int errorCode) {
        if (errorCode == 0) {
            return true;
        }
        showErrorToast(context, errorCode);
        return false;
    }
}
