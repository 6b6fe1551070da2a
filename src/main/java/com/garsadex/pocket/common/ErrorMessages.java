/*
 * Turns numeric error codes into user-facing text and shows that text as an alert dialog, a toast,
 * or the message of an Activity's loading indicator. Every display method calls getErrorMessage,
 * which goes through resolveErrorString. That method first checks a static SparseArray of
 * registered messages, then walks a long if/else chain that maps codes to string resources, and
 * ends with a generic hint followed by the code. registerErrorMessage and registerErrorCode fill
 * the static table, so a registration made through any instance changes lookups in every instance
 * and overrides the built-in mapping for that code. The UI methods check that the Activity is not
 * finishing and post their work with runOnUiThread, so they can be called from background threads.
 */
package com.garsadex.pocket.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.BaseActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.Random;

/**
 * 错误码消息提示
 */
public class ErrorMessages {

    /** Log tag */
    private final String logTag = ErrorMessages. class.getSimpleName();

    /** 错误码对应消息内容缓存表 */
    private static SparseArray<String> errorMessages = new SparseArray<String>();

    /**
     * 显示错误信息的对话框
     *
     * @param context
     *            宿主Activity
     * @param errorCode
     *            错误码
     */
    public void showErrorDialog(Context context, int errorCode) {
        // getErrorMessage replaces an empty lookup with its own "errorCode = N" text, so content
        // is a real string for any code. With a null Context that fallback is still produced, but
        // the Activity test below then rejects the Context, so nothing is shown.
        String content = getErrorMessage(context, errorCode);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Only an Activity can host the dialog. For any other Context, such as an application
        // Context or null, the method returns without showing or logging anything.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The dialog is built through showDialog, which adds the finishing check and the
            // switch to the UI thread. Both are shared with any caller that already has its own
            // text.
            showDialog(content, activity);
        }
    }

    /**
     * Shows arbitrary text in a cancelable, untitled MoaAlertDialog on the given Activity,
     * bypassing the error-code lookup. The finishing check is made on the calling thread when the
     * call is made, before the work is posted. An Activity that is already closing at that moment
     * gets no dialog. A null activity is not handled and fails at the isFinishing call.
     */
    public void showDialog(final String content, final Activity activity) {
        if (!activity.isFinishing()) {
            // runOnUiThread runs the block at once when the caller is already on the main thread,
            // and otherwise queues it on that thread. This lets worker-thread callbacks call this
            // method directly, while the dialog's views are only ever touched on the main thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A new dialog is created on every call. Two errors in quick succession
                    // therefore stack two dialogs, rather than updating the text of one that is
                    // already open.
                    final MoaAlertDialog dialog = new MoaAlertDialog(activity);
                    dialog.setMessage(content);
                    // The cast selects the String-typed title setter for the null argument. The
                    // dialog then carries only the message body, with no heading.
                    dialog.setTitle(( String) null);
                    // The back key and a tap outside the dialog both close it. The buttons are
                    // therefore not the only way to dismiss it, and neither path reports anything
                    // back to the caller.
                    dialog.setCancelable( true);
                    dialog.setCanceledOnTouchOutside( true);
                    // One listener is created per dialog and captures that dialog. Tapping it
                    // closes exactly the dialog it belongs to, even when several are open at once.
                    View.OnClickListener oclBtnOk = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // dismiss only removes this dialog. It does not finish the Activity,
                            // retry anything, or tell the caller which button was pressed.
                            dialog.dismiss();
                        }
                    };
                    // The same listener is wired to the negative and the positive button, so
                    // either button acts as a plain acknowledgement and both lead to the same
                    // dismissal.
                    dialog.setNegativeListener(oclBtnOk);
                    dialog.setPositiveListener(oclBtnOk);
                    // show is called inside the posted block, so the dialog window is added on the
                    // main thread after all its settings have been applied.
                    dialog.show();
                }
            });
        }
    }

    /**
     * 显示错误信息的Toast
     */
    public void showErrorToast(Context context, int errorCode) {
        // Unlike showErrorDialog, this path does not test the text or the Context type itself.
        // showToast performs both checks, so a non-Activity or null Context quietly produces no
        // toast.
        String message = getErrorMessage(context, errorCode);
        // 显示提示Toast
        showToast(context, message);
    }

    /**
     * 显示Toast信息
     *
     * @param context
     *            宿主Activity
     * @param message
     *            错误信息
     */
    public void showToast(Context context, final String message) {
        // TextUtils.isEmpty treats null and "" alike. Either one returns before any thread hop, so
        // the keyboard is not hidden and no toast appears.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The keyboard helper and the toast factory both need the Activity, so any other kind of
        // Context is ignored without a message.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // Text aimed at an Activity that is already finishing is dropped. The check is made
            // once, before the block is posted to the UI thread.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The soft keyboard is hidden first so it cannot cover the centered toast.
                        // This runs on the UI thread inside the posted block, just before the
                        // toast is created.
                        KeyboardUtils2.hideKeyboard(activity);
                        VerifyToast toast = VerifyToast.makeText(activity, message);
                        // Gravity.CENTER with x and y offsets of zero places the toast in the
                        // middle of the screen, with no shift in either direction.
                        toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * 更新加载提示框的信息
     *
     * @param context
     *            宿主Activity
     * @param errorCode
     *            错误码
     */
    public void showError(Context context, int errorCode) {
        // The resolved text does not open a dialog or a toast. It replaces the message of a
        // loading indicator owned by the hosting Activity. It is declared final so the anonymous
        // Runnables below can capture it.
        final String message = getErrorMessage(context, errorCode);
        // An empty result returns before any type test. Because getErrorMessage substitutes its
        // fallback text, this only stops text that is still empty after that substitution.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // BaseFragmentActivity is tested first, so a Context of that type always takes this
        // branch. A Context that is neither this type nor a BaseActivity falls through both
        // branches, and no loading text changes.
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = (BaseFragmentActivity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // updateLoadingMessage is called from the posted block, so the loading
                        // text changes on the main thread even when showError was called from a
                        // worker thread.
                        activity.updateLoadingMessage(message);
                    }
                });
            }
        } else if (context instanceof BaseActivity) {
            // In this branch the Context has matched BaseActivity. It is used through the
            // BaseNoCheckFragmentActivity type, whose updateLoadingMessage receives the text.
            final BaseNoCheckFragmentActivity activity = (BaseNoCheckFragmentActivity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.updateLoadingMessage(message);
                    }
                });
            }
        }
    }

    public void checkError(Context context, int errorCode){
        String message = getErrorMessage(context, errorCode);
        if (TextUtils.isEmpty(message)) {
        }

    }

    /**
     * 获取错误码对应的提示信息，查不到时返回带错误码的默认文本
     */
    public String getErrorMessage(Context context, int errorCode) {
        // resolveErrorString returns null or an empty string only in three cases: a null Context,
        // a code registered with null or empty text, or a resource whose text is empty. Unknown
        // codes already get a hint string. Example: a null context with code 42 gives "errorCode =
        // 42".
        String errorMessage = resolveErrorString(context, errorCode);
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "errorCode = " + errorCode;
        }
        return errorMessage;
    }

    /**
     * Text for a failed upload: the code's own text when it has one, else the upload failure hint.
     */
    public String getUploadErrorMessage(Context context, int errorCode) {
        // This calls resolveErrorString directly rather than getErrorMessage. That way the
        // unknown-code hint is still in its original form and can be recognised and swapped for
        // the upload-failure text.
        String message = resolveErrorString(context, errorCode);
        // The equality test rebuilds the exact string that the final else branch of
        // resolveErrorString produces, the hint text followed by the code. An unmapped code is
        // detected this way. Example: an unmapped code 99 resolves to hint+"99", matches, and
        // becomes error_file_upload_fail, while a mapped code keeps its own text. The null check
        // comes first, so getString is never called without a Context.
        if (context != null && (TextUtils.isEmpty(message)
                || message.equals(context.getString(R.string.no_definition_error_hint) + errorCode))) {
            message = context.getString(R.string.error_file_upload_fail);
        }
        // With a null Context the message is still "", so this falls back to getErrorMessage and
        // returns "errorCode = N". With a Context, the message is non-empty unless the selected
        // resource text is itself empty.
        return TextUtils.isEmpty(message) ? getErrorMessage(context, errorCode) : message;
    }

    /**
     * Keeps the caller-supplied message and only looks up the code when that message is null or
     * empty. Example: ("", 7) returns whatever getErrorMessage gives for code 7, while ("busy", 7)
     * returns "busy" unchanged without touching resources.
     */
    public String resolveErrorMessage(Context context, int errorCode, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getErrorMessage(context, errorCode);
        }
        return errorMessage;
    }

    /**
     * 根据错误码查找对应的提示信息，优先使用手动注册的信息
     */
    public String resolveErrorString(Context context, int errorCode) {
        // Every branch of the chain assigns res, and the chain ends in an unconditional else.
        // getString does not return null. So a null result can only come from a code that was
        // registered with a null message.
        String res = null;

        // A null Context yields "" rather than an exception. getErrorMessage and
        // getUploadErrorMessage detect this with isEmpty and substitute their own fallbacks.
        if (context == null) {
            return "";
        }
        // Resources is fetched once and reused by whichever branch matches. getString throws
        // Resources.NotFoundException for a missing id rather than returning null.
        Resources resources = context.getResources();
        if (errorMessages.indexOfKey(errorCode) >= 0) {
            res = errorMessages.get(errorCode);
        } else if (errorCode == ErrorCodes.DOMAIN_LOCK) {
            // From here on, the chain compares one value per test (or a few joined with ||) and
            // stops at the first match. When two branches test the same value, the earlier one
            // decides the text, so reordering branches can change which resource a code shows.
            res = resources.getString(R.string.error_domain_lock);
        } else if (errorCode == ErrorCodes.NET_EXCEPTION) {
            res = resources.getString(R.string.error_net_catch);
        } else if (errorCode == 1) {
            // Some codes are compared as bare int literals rather than through ErrorCodes
            // constants. The resource each selects is all the code states about them, and a caller
            // must pass the identical int to reach the branch.
            res = resources.getString(R.string.error_empty);
        } else if (errorCode == 2) {
            res = resources.getString(R.string.error_time_out);
        } else if (errorCode == ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR || errorCode == ErrorCodes.NO_RESPONSE) {
            // SERVER_NO_RESPONSE_OR_NET_ERROR and NO_RESPONSE share one branch and therefore one
            // text. The first of them is tested again later with the same resource, so its text
            // does not depend on which test matches first.
            res = resources.getString(R.string.error_server_no_response_or_net_error);
        } else if (errorCode == 4) {
            res = resources.getString(R.string.error_net_unusable_check_net);
        } else if (errorCode == 5) {
            // Codes 5 and 6 resolve to the same status-change text, as do STATUS_MODIFIED and
            // STATUS_CHANGED further down. Changing error_status_modify_and_login alters the
            // message for all of them at once.
            res = resources.getString(R.string.error_status_modify_and_login);
        } else if (errorCode == 6) {
            res = resources.getString(R.string.error_status_modify_and_login);
        } else if (errorCode == 7) {
            res = resources.getString(R.string.error_no_operation_permission);
        } else if (errorCode == 12) {
            res = resources.getString(R.string.no_match_error);
        } else if (errorCode == 8) {
            res = resources.getString(R.string.error_no_message);
        } else if (ErrorCodes.LOGIN_NO_NET == errorCode) {
            // LOGIN_NO_NET is matched here with error_no_net. The login group below tests the same
            // constant against the same resource, so either position gives the no-network text.
            res = resources.getString(R.string.error_no_net);
        // 没有sdcard卡的错误
        } else if (errorCode == 14) {
            // The sdcard and upload branches sit between the login checks. Their position only
            // matters if one of their values equals a constant tested later, because the first
            // match wins.
            res = resources.getString(R.string.error_no_sdcard);
        } else if (17 == errorCode) {
            // Code 17 maps to error_file_upload_fail. getUploadErrorMessage also substitutes that
            // resource for unmapped codes, so both paths show the same upload-failure text.
            res = resources.getString(R.string.error_file_upload_fail);
        }
        else if (ErrorCodes.BACKEND_ERROR_1 == errorCode) {
            // Many backend, org, group, note, app, validation and other module codes fall back to
            // the shared error_backend_operation_error resource. Giving one of them its own text
            // means adding a separate branch ahead of its grouping, not editing that shared
            // resource, because the resource serves all of these codes.
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.BACKEND_ERROR_2 == errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.BACKEND_ERROR_3 == errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.BACKEND_ERROR_4 == errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.BACKEND_ERROR_5 == errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.STATUS_MODIFIED ==errorCode) {
            // STATUS_MODIFIED and STATUS_CHANGED reuse the status-change text of literal codes 5
            // and 6. Likewise, ACCOUNT_ERROR_OR_DELETED and ACCOUNT_DELETED share
            // error_account_error_or_delete.
            res = resources.getString(R.string.error_status_modify_and_login);
        } else if (ErrorCodes.SERVER_OPERATION_ERROR ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ACCOUNT_ERROR_OR_DELETED ==errorCode) {
            res = resources.getString(R.string.error_account_error_or_delete);
        } else if (ErrorCodes.STATUS_CHANGED ==errorCode) {
            res = resources.getString(R.string.error_status_modify_and_login);
        } else if (ErrorCodes.USERNAME_PASSWORD_ERROR ==errorCode) {
            // USERNAME_PASSWORD_ERROR and PASSWORD_ERROR both show error_username_password_error.
            // USERNAME_PASSWORD_ERROR_CONTACT_ADMIN has its own resource with different text.
            res = resources.getString(R.string.error_username_password_error);
        } else if (ErrorCodes.LOGIN_SUCCESS ==errorCode) {
            res = resources.getString(R.string.error_login_success);
        } else if (ErrorCodes.LOGIN_NO_NET ==errorCode) {
            // This is the second test of LOGIN_NO_NET. It carries the same resource as the earlier
            // branch, so a change meant for this code has to be made in the earlier branch to take
            // effect.
            res = resources.getString(R.string.error_no_net);
        } else if (ErrorCodes.LOGIN_FAILED ==errorCode) {
            res = resources.getString(R.string.error_login_failed);
        } else if (ErrorCodes.ACCOUNT_DELETED ==errorCode) {
            res = resources.getString(R.string.error_account_error_or_delete);
        } else if (ErrorCodes.USERNAME_PASSWORD_ERROR_CONTACT_ADMIN ==errorCode) {
            res = resources.getString(R.string.error_username_password_error_contact_admin);
        } else if (ErrorCodes.VERSION_NOT_ALLOWED ==errorCode) {
            res = resources.getString(R.string.error_version_is_not_allow_pls_update);
        } else if (ErrorCodes.NO_OPERATION_PERMISSION ==errorCode) {
            res = resources.getString(R.string.error_no_operation_permission);
        } else if (ErrorCodes.PHONE_NUMBER_NOT_MATCH ==errorCode) {
            res = resources.getString(R.string.error_phone_number_is_not_match);
        } else if (ErrorCodes.MODIFICATION_TIMEOUT ==errorCode) {
            res = resources.getString(R.string.error_modification_timeout);
        } else if (ErrorCodes.SECURITY_CODE_EXPIRED ==errorCode) {
            // SECURITY_CODE_EXPIRED and SECURITY_CODE_INVALID use two different resources: one
            // asks the user to get a new code and the other to enter it again. Merging them would
            // lose that difference.
            res = resources.getString(R.string.error_security_code_invalid_pls_get_again);
        } else if (ErrorCodes.SECURITY_CODE_INVALID ==errorCode) {
            res = resources.getString(R.string.error_security_code_invalid_pls_enter_again);
        } else if (ErrorCodes.PASSWORD_RETRY_EXCEEDED ==errorCode) {
            res = resources.getString(R.string.error_passwd_more);
        } else if (ErrorCodes.SECURITY_CODE_REQUIRED ==errorCode) {
            res = resources.getString(R.string.error_enter_security_code);
        } else if (ErrorCodes.PASSWORD_ERROR ==errorCode) {
            res = resources.getString(R.string.error_username_password_error);
        } else if (ErrorCodes.SILENT_LOGIN_ERROR ==errorCode) {
            // SILENT_LOGIN_ERROR and the SILENT_ORG, SILENT_GROUP and SILENT_VOTE codes map to
            // error_empty, as does literal code 1. If that resource is an empty string,
            // resolveErrorString returns "" and getErrorMessage turns it into "errorCode = N",
            // which the display methods then show.
            res = resources.getString(R.string.error_empty);
        } else if (ErrorCodes.CAPTCHA_TOO_MANY_TRIES ==errorCode) {
            res = resources.getString(R.string.error_try_captcha_too_times);
        } else if (ErrorCodes.CAPTCHA_REQUIRED ==errorCode) {
            res = resources.getString(R.string.pls_get_captche);
        } else if (ErrorCodes.LOGIN_BACKEND_ERROR ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.PASSWORD_ALREADY_SENT ==errorCode) {
            res = resources.getString(R.string.error_passwd_send_already);
        } else if (ErrorCodes.PASSWORD_SEND_FAILED ==errorCode) {
            res = resources.getString(R.string.error_passwd_send_failed);
        } else if (ErrorCodes.PASSWORD_BACKEND_ERROR ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.KICKED_BY_WEB ==errorCode) {
            // KICKED_BY_WEB and KICKED_BY_WEB_LOGIN are separate constants with the same
            // error_kick_web text.
            res = resources.getString(R.string.error_kick_web);
        } else if (ErrorCodes.KICKED_BY_WEB_LOGIN ==errorCode) {
            res = resources.getString(R.string.error_kick_web);
        } else if (ErrorCodes.INVALID_SIGNATURE ==errorCode) {
            res = resources.getString(R.string.error_invalid_signature);
        } else if (ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR ==errorCode) {
            // SERVER_NO_RESPONSE_OR_NET_ERROR is also tested near the start of the chain, together
            // with NO_RESPONSE and the same resource, so the text is identical whichever test
            // matches.
            res = resources.getString(R.string.error_server_no_response_or_net_error);
        } else if (ErrorCodes.SESSION_BACKEND_ERROR ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.SERVER_ERROR ==errorCode) {
            res = resources.getString(R.string.error_server_err);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_1 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_2 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_3 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_4 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_5 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_6 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_7 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_8 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_9 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_10 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_11 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.USER_NOT_EXIST ==errorCode) {
            // USER_NOT_EXIST, ACTIVATE_USER_NOT_EXIST and GROUP_USER_NOT_EXIST all resolve to
            // error_user_not_exist. GROUP_NOT_EXIST and GROUP_NOT_FOUND likewise share
            // error_group_not_exist.
            res = resources.getString(R.string.error_user_not_exist);
        } else if (ErrorCodes.GROUP_NOT_EXIST ==errorCode) {
            res = resources.getString(R.string.error_group_not_exist);
        } else if (ErrorCodes.SILENT_ORG_ERROR ==errorCode) {
            res = resources.getString(R.string.error_empty);
        } else if (ErrorCodes.DEPARTMENT_NOT_EXIST ==errorCode) {
            res = resources.getString(R.string.error_deparment_not_exist);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_12 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (ErrorCodes.ORG_BACKEND_ERROR_13 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (ErrorCodes.ORG_BACKEND_ERROR_14 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (ErrorCodes.ORG_BACKEND_ERROR_15 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (ErrorCodes.ORG_BACKEND_ERROR_16 ==errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.PARENT_DEPARTMENT_NOT_EXIST ==errorCode) {
            res = resources.getString(R.string.error_pdepartment_not_exist);
        } else if (ErrorCodes.GROUP_INFO_NOT_EXIST ==errorCode) {
            res = resources.getString(R.string.error_group_info_not_exist);
        } else if (ErrorCodes.ORG_NO_PERMISSION ==errorCode) {
            res = resources.getString(R.string.error_no_permit_err);
        } else if (ErrorCodes.DEPARTMENT_NOT_FOUND == errorCode) {
            // DEPARTMENT_NOT_FOUND reuses the error_deparment_not_exist text of
            // DEPARTMENT_NOT_EXIST. PARENT_DEPARTMENT_NOT_EXIST has its own resource.
            res = resources.getString(R.string.error_deparment_not_exist);
        } else if (ErrorCodes.ORG_BACKEND_ERROR_17 == errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.LIMIT_COUNT_REACHED == errorCode) {
            // LIMIT_COUNT_REACHED, MEMBER_LIMIT_REACHED and TRANSFER_LIMIT_REACHED all show
            // arrived_limit_count.
            res = resources.getString(R.string.arrived_limit_count);
        }else if(ErrorCodes.MEMBER_LIMIT_REACHED==errorCode){
            res=resources.getString(R.string.arrived_limit_count);
         }else if(ErrorCodes.ORG_BACKEND_ERROR_18==errorCode){
        res=resources.getString(R.string.error_backend_operation_error);
        } else if (ErrorCodes.RESEND_ERROR == errorCode) {
            res = resources.getString(R.string.error_resend);
        } else if (ErrorCodes.BIND_ERROR == errorCode) {
            res = resources.getString(R.string.err_bind);
        } else if (ErrorCodes.ACCOUNT_BIND_ERROR == errorCode) {
            res = resources.getString(R.string.err_account_bind);
        } else if (ErrorCodes.BIND_PARAM_ERROR == errorCode) {
            // The BIND, REG, ATTENDANCE, APP and BARCODE parameter codes use error_parmar_err. The
            // order, BP, product, RPCT and CS parameter codes further down use error_param_err.
            // These are two separate resources and can hold different text.
            res = resources.getString(R.string.error_parmar_err);
        } else if (errorCode == ErrorCodes.ACTIVATE_USER_NOT_EXIST) {
            res = resources.getString(R.string.error_user_not_exist);
        } else if (errorCode == ErrorCodes.INVALID_CODE) {
            // INVALID_CODE selects error_invalide_code_error. ACTIVATE_CODE_ERROR,
            // VALIDATION_CODE_ERROR and REG_CODE_ERROR all select the differently named
            // error_valide_code_error, so the two groups can read differently.
            res = resources.getString(R.string.error_invalide_code_error);
        }else if (errorCode == ErrorCodes.ACTIVATE_CODE_ERROR) {
            res = resources.getString(R.string.error_valide_code_error);
        }else if (errorCode == ErrorCodes.PHONE_ACTIVATED_BY_OTHER) {
            res = resources.getString(R.string.error_phone_active_other);
        }else if (errorCode == ErrorCodes.VALIDATION_CODE_SEND_FAILED) {
            res = resources.getString(R.string.error_validation_code_sent_failed);
        }else if (errorCode == ErrorCodes.VALIDATION_CODE_OUT_OF_DATE) {
            res = resources.getString(R.string.error_validation_code_out_of_date);
        }else if (errorCode == ErrorCodes.VALIDATION_CODE_ERROR) {
            res = resources.getString(R.string.error_valide_code_error);
        }else if (errorCode == ErrorCodes.VALIDATION_BACKEND_ERROR) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (ErrorCodes.ACTIVATE_BACKEND_ERROR == errorCode) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.TRANSFER_FAILED) {
            res = resources.getString(R.string.error_transfer_failed);
        }else if (errorCode == ErrorCodes.TRANSFER_HANDOVER_USER_NOT_EXIST) {
            res = resources.getString(R.string.error_transfer_handoverman_not_exist);
        }else if (errorCode == ErrorCodes.TRANSFER_LIMIT_REACHED) {
            res = resources.getString(R.string.arrived_limit_count);
        }else if (errorCode == ErrorCodes.GROUP_NAME_REPEATED) {
            res = resources.getString(R.string.error_group_name_repeat);
        } else if (errorCode == ErrorCodes.PRODUCT_NOT_BOUGHT) {
            res = resources.getString(R.string.error_product_not_bought);
        } else if (errorCode == ErrorCodes.GROUP_BACKEND_ERROR_1) {
          res = resources.getString(R.string.error_backend_operation_error);
        } else if (errorCode == ErrorCodes.GROUP_BACKEND_ERROR_2) {
           res = resources.getString(R.string.error_backend_operation_error);
        } else if (errorCode == ErrorCodes.GROUP_BACKEND_ERROR_3) {
           res = resources.getString(R.string.error_backend_operation_error);
        } else if (errorCode == ErrorCodes.GROUP_NOT_FOUND) {
            res = resources.getString(R.string.error_group_not_exist);
        } else if (errorCode == ErrorCodes.GROUP_USER_NOT_EXIST) {
          res = resources.getString(R.string.error_user_not_exist);
        } else if (errorCode == ErrorCodes.QUIT_GROUP_ERROR) {
            res = resources.getString(R.string.error_quit_group);
        } else if (errorCode == ErrorCodes.GROUP_BACKEND_ERROR_4) {
           res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.SILENT_GROUP_ERROR) {
            res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.GROUP_BACKEND_ERROR_5) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.GROUP_BACKEND_ERROR_6) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.VOTE_BACKEND_ERROR_1 ||
                errorCode==ErrorCodes.VOTE_BACKEND_ERROR_2 ||errorCode==ErrorCodes.VOTE_BACKEND_ERROR_3) {
            // One branch covers three vote backend codes joined with ||. Adding a fourth code to
            // the generic text only needs another term in this condition.
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.VOTED) {
            res = resources.getString(R.string.error_voted_success);
        }else if (errorCode == ErrorCodes.VOTE_NOT_EXIST) {
            res = resources.getString(R.string.error_vote_not_exist);
        }else if (errorCode == ErrorCodes.VOTE_REPEATED) {
            res = resources.getString(R.string.error_vote_repeat);
        }else if (errorCode == ErrorCodes.SILENT_VOTE_ERROR_1) {
            res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.SILENT_VOTE_ERROR_2) {
            res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.SILENT_VOTE_ERROR_3) {
            res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.SILENT_VOTE_ERROR_4) {
            res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.SILENT_VOTE_ERROR_5) {
            res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.SILENT_VOTE_ERROR_6) {
           res = resources.getString(R.string.error_empty);
        }else if (errorCode == ErrorCodes.NOTIFY_BACKEND_ERROR_1 ||
                errorCode==ErrorCodes.NOTIFY_BACKEND_ERROR_2||
                errorCode==ErrorCodes.NOTIFY_BACKEND_ERROR_3||
                errorCode==ErrorCodes.NOTIFY_BACKEND_ERROR_4) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode==ErrorCodes.NOTIFY_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        }else if (errorCode==ErrorCodes.NOTIFY_TIME_ERROR) {
            res = resources.getString(R.string.error_set_notify_time_error);
        }else if (errorCode==ErrorCodes.NOTIFY_DATA_ERROR) {
            res = resources.getString(R.string.error_enter_data_error);
        }else if (errorCode==ErrorCodes.NOTIFY_NOT_EXIST) {
            res = resources.getString(R.string.error_notify_not_exist);
        }else if (errorCode==ErrorCodes.NOTIFY_TYPE_INVALID) {
            res = resources.getString(R.string.error_notify_type_invalid);
        }else if (errorCode==ErrorCodes.NOTIFY_GROUP_NOT_EXIST) {
            res = resources.getString(R.string.error_notify_group_not_exist);
        }else if (errorCode==ErrorCodes.NOTIFY_PERSON_NOT_EXIST) {
            res = resources.getString(R.string.error_notify_person_not_exist);
        }else if (errorCode == ErrorCodes.OTHER_ERROR) {
            res = resources.getString(R.string.error_other_error);
        }else if (errorCode == ErrorCodes.REG_DOMAIN_EXIST) {
            res = resources.getString(R.string.error_domain_exist);
        }else if (errorCode == ErrorCodes.REG_PHONE_EXIST) {
            res = resources.getString(R.string.error_phone_exist);
        }else if (errorCode == ErrorCodes.REG_PHONE_INVALID) {
            res = resources.getString(R.string.error_phone_invalide);
        }else if (errorCode == ErrorCodes.REG_CODE_ERROR) {
            res = resources.getString(R.string.error_valide_code_error);
        }else if (errorCode == ErrorCodes.REG_GET_CODE_ERROR) {
            res = resources.getString(R.string.error_get_code_error);
        }else if (errorCode == ErrorCodes.REG_ACCOUNT_IN_DOMAIN) {
            res = resources.getString(R.string.error_account_in_domain);
        }else if (errorCode == ErrorCodes.REG_ACCOUNT_IN_OTHER_DOMAIN) {
            res = resources.getString(R.string.error_account_in_other_domain);
        }else if (errorCode == ErrorCodes.REG_PASSWORD_ERROR) {
            res = resources.getString(R.string.error_passwd_err);
        }else if (errorCode == ErrorCodes.REG_ACCOUNT_ERROR) {
            res = resources.getString(R.string.error_account_err);
        }else if (errorCode == ErrorCodes.REG_PARAM_ERROR) {
            res = resources.getString(R.string.error_parmar_err);
        }else if (errorCode == ErrorCodes.REG_ALREADY_SET) {
            res = resources.getString(R.string.error_alread_set);
        }else if (errorCode == ErrorCodes.REG_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        }else if (errorCode == ErrorCodes.REG_DOMAIN_FORBIDDEN) {
            res = resources.getString(R.string.err_forbidden_reg_domain);
        }else if (errorCode == ErrorCodes.REG_DOMAIN_NAME_INVALID) {
            res = resources.getString(R.string.err_dname_invalid);
        }else if (errorCode >= ErrorCodes.REG_ERROR_MIN && errorCode <= ErrorCodes.REG_ERROR_MAX) {
            // Range test, inclusive at both ends. The individual REG codes are tested earlier, so
            // any of them inside the range keep their own text. Every other code in the range gets
            // error_backgroud formatted through getString(id, formatArgs) with the code as its
            // argument. Example: an otherwise unmatched code equal to REG_ERROR_MAX shows that
            // resource with the code filled in.
            res = resources.getString(R.string.error_backgroud, errorCode);
        }else if (errorCode == ErrorCodes.ATTENDANCE_PARAM_ERROR) {
            res = resources.getString(R.string.error_parmar_err);
        }else if (errorCode == ErrorCodes.ATTENDANCE_SIGN_REPEATED) {
            res = resources.getString(R.string.err_workattendance_sign_repeat);
        }else if (errorCode == ErrorCodes.ATTENDANCE_SIGN_NOT_STARTED) {
            res = resources.getString(R.string.err_workattendance_sign_not_start);
        }else if (errorCode == ErrorCodes.ATTENDANCE_NONE) {
            res = resources.getString(R.string.error_attendance_no);
        }else if (errorCode == ErrorCodes.ATTENDANCE_SIGN_INVALID) {
            res = resources.getString(R.string.err_workattendance_sign_invalid);
        }else if (errorCode == ErrorCodes.ATTENDANCE_DEPT_SELECTED) {
            res = resources.getString(R.string.err_workattendance_dept_selected);
        }else if (errorCode == ErrorCodes.ATTENDANCE_NOT_UNIQUE) {
            res = resources.getString(R.string.error_unique);
        }else if (errorCode == ErrorCodes.ATTENDANCE_OVERTIME_INVALID) {
            res = resources.getString(R.string.error_overtime_invalide);
        }else if (errorCode == ErrorCodes.ATTENDANCE_OLD_VERSION) {
            res = resources.getString(R.string.error_wrk_attendance_old_version);
        }else if (errorCode == ErrorCodes.ATTENDANCE_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        }else if (errorCode == ErrorCodes.ATTENDANCE_EXTRA_ERROR) {
            res = resources.getString(R.string.extra_err);
        }else if (errorCode >= ErrorCodes.ATTENDANCE_ERROR_MIN && errorCode <= ErrorCodes.ATTENDANCE_ERROR_MAX) {
            // Inclusive attendance range, checked after the individual attendance codes, so those
            // keep their own texts. Any other code in the range shows commit_failed, and no code
            // value is formatted into it.
            res = resources.getString(R.string.commit_failed);
        }else if (errorCode == ErrorCodes.BARCODE_TIMEOUT) {
            res = resources.getString(R.string.error_barcode_timeout);
        }else if (errorCode == ErrorCodes.BARCODE_LOGIN_ERROR_1 || errorCode==ErrorCodes.BARCODE_LOGIN_ERROR_2 || errorCode==ErrorCodes.BARCODE_LOGIN_ERROR_3
                || errorCode == ErrorCodes.BARCODE_LOGIN_ERROR_4) {
            // Four barcode login codes share web_login_failed. BARCODE_TIMEOUT has its own text,
            // and BARCODE_PARAM_ERROR is handled much later with error_parmar_err.
            res = resources.getString(R.string.web_login_failed);
        }else if (errorCode == ErrorCodes.NOTE_GROUP_NOT_EXIST) {
            res = resources.getString(R.string.error_note_group_not_exist);
        }else if (errorCode == ErrorCodes.NOTE_NOT_EXIST) {
            res = resources.getString(R.string.error_note_not_exist);
        }else if (errorCode == ErrorCodes.NOTE_PERMISSION_DENIED) {
            // NOTE_PERMISSION_DENIED is matched here, so its own text wins over the generic
            // backend text of the next branch, whose condition also lists it.
            res = resources.getString(R.string.error_note_permission_denied);
        }else if (errorCode == ErrorCodes.NOTE_BACKEND_ERROR_1 || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_2 || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_3 || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_4
                || errorCode == ErrorCodes.NOTE_PERMISSION_DENIED || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_5 || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_6 || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_7
                || errorCode == ErrorCodes.NOTE_BACKEND_ERROR_8) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.APP_BACKEND_ERROR_1 || errorCode == ErrorCodes.APP_BACKEND_ERROR_2 || errorCode == ErrorCodes.APP_BACKEND_ERROR_3 || errorCode == ErrorCodes.APP_BACKEND_ERROR_4) {
            res = resources.getString(R.string.error_backend_operation_error);
        }else if (errorCode == ErrorCodes.APP_PARAM_ERROR) {
            res = resources.getString(R.string.error_parmar_err);
        }else if (errorCode == ErrorCodes.APP_EXIST) {
            res = resources.getString(R.string.err_app_exist);
        }else if (errorCode == ErrorCodes.APP_NOT_EXIST) {
            res = resources.getString(R.string.err_app_not_exist);
        }else if (errorCode == ErrorCodes.APP_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        }else if (errorCode == ErrorCodes.APP_TYPE_ERROR) {
            res = resources.getString(R.string.err_app_type);
        }else if(errorCode==ErrorCodes.SERVER_VERSION_NOT_ALLOWED){
            res =resources.getString(R.string.error_server_version_not_allow);
        }else if(errorCode==ErrorCodes.DOWNLOAD_URL_INVALID){
            res =resources.getString(R.string.error_download_url_invalid);
        }else if(errorCode==15){
            // Literal code 15 maps to error_unknown. It sits among the app and legwork codes
            // rather than with the other small literals near the top, which only matters if a
            // constant tested before it shares its value.
            res =resources.getString(R.string.error_unknown);
        }else if (errorCode == ErrorCodes.LEGWORK_GROUP_NOT_EXIST) {
            res = resources.getString(R.string.error_legwork_group_not_exist);
        }else if (errorCode == ErrorCodes.LEGWORK_PERSON_NOT_EXIST) {
            res = resources.getString(R.string.error_legwork_person_not_exist);
        }else if (errorCode == ErrorCodes.LEGWORK_RECORD_NOT_EXIST) {
            res = resources.getString(R.string.error_legwork_recode_not_exist);
        }else if (errorCode == ErrorCodes.LEGWORK_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        }else if (errorCode==ErrorCodes.CUSTOMER_NOT_FOUND) {
            // CUSTOMER_NOT_FOUND, CUSTOMER_NOT_EXIST and CUSTOMER_MISSING use three different
            // resources: error_customer_not_found, error_customer_not_exist and
            // error_customer_not_found2.
            res = resources.getString(R.string.error_customer_not_found);
        }else if (errorCode == ErrorCodes.CUSTOMER_NOT_EXIST) {
            res = resources.getString(R.string.error_customer_not_exist);
        } else if (errorCode==ErrorCodes.CUSTOMER_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        } else if (errorCode==ErrorCodes.MISSION_DELETE_FAILED) {
            res = resources.getString(R.string.error_mission_delete_failed);
        } else if (errorCode==ErrorCodes.MISSION_NOT_EXIST) {
            res = resources.getString(R.string.error_mission_not_exist);
        } else if (errorCode==ErrorCodes.MISSION_DELETE_MYSELF_FAILED) {
            res = resources.getString(R.string.error_mission_fail_to_delete_myself);
        } else if (errorCode==ErrorCodes.MISSION_DELETE_CREATOR) {
            res = resources.getString(R.string.error_mission_cannot_delete_creator);
        } else if (errorCode==ErrorCodes.MISSION_DELETE_PRINCIPAL) {
            res = resources.getString(R.string.error_mission_cannot_delete_principal);
        } else if (errorCode==ErrorCodes.MISSION_ADD_MYSELF_FAILED) {
            res = resources.getString(R.string.error_mission_fail_to_add_myself);
        } else if (errorCode==ErrorCodes.MISSION_ADD_CREATOR) {
            res = resources.getString(R.string.error_mission_cannot_add_creator);
        } else if (errorCode==ErrorCodes.MISSION_ADD_PRINCIPAL) {
            res = resources.getString(R.string.error_mission_cannot_add_principal);
        } else if (errorCode==ErrorCodes.MISSION_BACKEND_ERROR_1 || errorCode==ErrorCodes.MISSION_BACKEND_ERROR_2 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_3 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_4 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_5 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_6 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_7||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_8 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_9 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_10 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_11||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_12 ||
                errorCode == ErrorCodes.MISSION_BACKEND_ERROR_13 ||
                errorCode==ErrorCodes.MISSION_BACKEND_ERROR_14 || errorCode==ErrorCodes.MISSION_BACKEND_ERROR_15) {
            // Fifteen mission backend codes share the generic backend text in one || condition.
            // The specific mission add and delete codes above it are tested first, so they keep
            // their own messages.
            res = resources.getString(R.string.error_backend_operation_error);
        } else if (errorCode==ErrorCodes.SALES_OPP_NOT_EXIST) {
            res = resources.getString(R.string.error_salesopp_not_exist);
        } else if (errorCode==ErrorCodes.SALES_OPP_NO_PERMISSION) {
            res = resources.getString(R.string.error_no_permit_err);
        } else if (errorCode==ErrorCodes.SALES_OPP_NO_FOLLOWER) {
            res = resources.getString(R.string.error_salesopp_no_follower);
        } else if (errorCode==ErrorCodes.SALES_OPP_FOLLOWER_CONFLICT) {
            res = resources.getString(R.string.error_salesopp_follower_conflict);
        } else if(errorCode==ErrorCodes.CLOUD_NO_PERMISSION){
            res = resources.getString(R.string.error_no_permit_err);
        } else if (errorCode == ErrorCodes.CLOUD_CREATE_ROOT_DIR_ERROR) {
            res = resources.getString(R.string.error_cloud_create_root_dir);
        } else if (errorCode == ErrorCodes.CLOUD_CREATE_PERSON_DIR_ERROR) {
            res = resources.getString(R.string.error_cloud_create_person_dir);
        } else if (errorCode == ErrorCodes.CLOUD_CREATE_DOMAIN_DIR_ERROR) {
            res = resources.getString(R.string.error_cloud_create_domain_dir);
        } else if (errorCode == ErrorCodes.CLOUD_TARGET_NOT_EXIST) {
            res = resources.getString(R.string.error_cloud_target_not_exist);
        } else if (errorCode == ErrorCodes.CLOUD_PARENT_NOT_DIR) {
            res = resources.getString(R.string.error_cloud_parent_not_dir);
        } else if (errorCode == ErrorCodes.CLOUD_REPEATED_NAME) {
            res = resources.getString(R.string.error_cloud_repeated_name);
        } else if (errorCode == ErrorCodes.CLOUD_CURRENT_FILE_NOT_EXIST) {
            res = resources.getString(R.string.error_cloud_not_exist_current_file);
        } else if (errorCode == -2147475149) {
            // Negative literal codes, this one and -1000 further down, are matched by exact int
            // equality like any other branch. They are not taken from ErrorCodes.
            res = resources.getString(R.string.err_connect_fail);
        } else if(errorCode==ErrorCodes.PERMISSION_DENIED){
            res =resources.getString(R.string.error_no_permit_err);
        } else if(errorCode==ErrorCodes.MOMENT_DELETED){
            res =resources.getString(R.string.error_moment_be_delete);
        } else if(errorCode==ErrorCodes.SUBSCRIBE_NOT_EXIST){
            res =resources.getString(R.string.error_subscribe_not_exist);
        }else if(errorCode==ErrorCodes.COMMENT_TEMPLATE_REPEATED){
            res =resources.getString(R.string.error_comtemplate_create_repeat);
        }else if(errorCode==ErrorCodes.COMMENT_TEMPLATE_NOT_EXIST){
            res =resources.getString(R.string.error_comtemplate_not_exist);
        }else if(errorCode==ErrorCodes.MOMENT_NO_PERMISSION){
            res =resources.getString(R.string.error_no_permit_err);
        }else if(errorCode==ErrorCodes.MOMENT_NO_ONE_CAN_SEE){
            res =resources.getString(R.string.error_moment_no_one_can_see);
        }else if(errorCode==ErrorCodes.MOMENT_INVALID_DATA){
            res =resources.getString(R.string.error_invalid_data);
        } else if(errorCode == -1000){
            // Code -1000 selects json_error_hint. Like the other literals, it has no named
            // constant in this chain.
            res = resources.getString(R.string.json_error_hint);
        } else if(errorCode == ErrorCodes.AREA_STATE_CODE_ERROR){
            res =resources.getString(R.string.area_state_code_error_hint);
        } else if(errorCode == ErrorCodes.MASS_TEXTING_CONTENT_EMPTY){
            res =resources.getString(R.string.error_content_empty);
        } else if(errorCode == ErrorCodes.MASS_TEXTING_INSUFFICIENT_BALANCE){
            res =resources.getString(R.string.error_insufficient_balance);
        } else if(errorCode == ErrorCodes.MASS_TEXTING_INVALID_PARAM){
            res =resources.getString(R.string.error_mass_texting_invalid_param);
        } else if(errorCode == ErrorCodes.MASS_TEXTING_SERVER_NOT_READY){
            res =resources.getString(R.string.error_mass_texting_server_not_ready);
        } else if(errorCode == ErrorCodes.ATTACHMENT_NOT_EXIST) {
            res = resources.getString(R.string.error_attachment_not_exist);
        } else if(errorCode == ErrorCodes.ATTACHMENT_DELETED) {
            res = resources.getString(R.string.error_attachment_deleted);
        } else if(errorCode == ErrorCodes.PRIVILEGE_USER_INVALID){
            res =resources.getString(R.string.error_privilege_user_invalid);
        } else if(errorCode == ErrorCodes.ACCESS_DENIED || errorCode == ErrorCodes.OPERATION_DENIED){
            // ACCESS_DENIED and OPERATION_DENIED join the many module permission codes that share
            // error_no_permit_err. The WT permission codes further down use error_wt_no_permit
            // instead.
            res =resources.getString(R.string.error_no_permit_err);
        } else if(errorCode == ErrorCodes.FILE_GROUP_REMOVE_SELF_FAILED){
            res =resources.getString(R.string.error_file_group_rm_self_from_all_failed);
        } else if(errorCode == ErrorCodes.FILE_DISK_TYPE_ERROR){
            res =resources.getString(R.string.error_file_disk_type_error);
        } else if(errorCode == ErrorCodes.FILE_GROUP_CREATE_DIR_NO_PERMISSION){
            res =resources.getString(R.string.error_fg_create_dir_no_permit);
        } else if(errorCode == ErrorCodes.FILE_GROUP_NO_ALL_PERMISSION){
            res =resources.getString(R.string.error_no_fg_all_permit);
        } else if(errorCode == ErrorCodes.FILE_NO_UPLOAD_PERMISSION){
            res =resources.getString(R.string.error_file_no_upload_permit);
        } else if(errorCode == ErrorCodes.FILE_GROUP_NOT_EXIST){
            res =resources.getString(R.string.error_fg_no_exist);
        } else if(errorCode == ErrorCodes.FILE_GROUP_MEMBER_NULL){
            res =resources.getString(R.string.error_fg_member_null_error);
        } else if(errorCode == ErrorCodes.FILE_GROUP_UPLOAD_MEMBER_NULL){
            res =resources.getString(R.string.error_fg_upload_member_null_error);
        }  else if(errorCode == ErrorCodes.FILE_MOVE_NO_PERMISSION){
            res =resources.getString(R.string.error_move_file_no_permit);
        } else if(errorCode == ErrorCodes.FILE_GROUP_CREATE_PARAM_ERROR){
            res =resources.getString(R.string.error_create_fg_para_error);
        }  else if(errorCode == ErrorCodes.FILE_TRANSCODE_FAILED_1 ||
                errorCode == ErrorCodes.FILE_TRANSCODE_FAILED_2 ||
                errorCode == ErrorCodes.FILE_TRANSCODE_FAILED_3 ||
                errorCode == ErrorCodes.FILE_TRANSCODE_FAILED_4 ||
                errorCode == ErrorCodes.FILE_TRANSCODE_FAILED_5){
            // Five transcode failure codes share one text, so a message for a specific transcode
            // failure would need its own branch placed before this one.
            res =resources.getString(R.string.error_file_transcode_failed);
        } else if(errorCode == ErrorCodes.CUSTOMER_MISSING) {
            // CUSTOMER_MISSING uses error_customer_not_found2, which is separate from the
            // error_customer_not_found resource used by CUSTOMER_NOT_FOUND.
            res = resources.getString(R.string.error_customer_not_found2);
         }else if (errorCode == ErrorCodes.PLANWORK_USER_NO_DATE_INFO) {
            res = resources.getString(R.string.merr_planwork_user_no_date_info);
        }else if (errorCode == ErrorCodes.PLANWORK_CLOCK_PARAM_ERROR) {
            res = resources.getString(R.string.merr_planwork_clock_param_err);
        }else if(errorCode==ErrorCodes.PLANWORK_CLOCK_ERROR){
            res = resources.getString(R.string.merr_planwork_clock_err);
        }else if(errorCode==ErrorCodes.PLANWORK_CLOCK_OVER_TIME){
            res = resources.getString(R.string.merr_planwork_clock_over_time);
        }else if(errorCode==ErrorCodes.PLANWORK_CLOCK_EXIST){
            res = resources.getString(R.string.merr_planwork_clock_exist_err);
        }else if(errorCode==ErrorCodes.PLANWORK_CLIENT_VERSION_LOW){
            res = resources.getString(R.string.merr_planwork_client_version_low_err);
        }else if(errorCode==ErrorCodes.PLANWORK_UNIQUE_CODE_EXIST){
            res = resources.getString(R.string.merr_planwork_unique_code_exist_err);
        }else if(errorCode==ErrorCodes.PLANWORK_EXCEPTION_CLOCK_ERROR){
            res = resources.getString(R.string.merr_planwork_excetion_clock_err);
        }else if(errorCode == ErrorCodes.PLANWORK_NOT_EXIST_1 || errorCode == ErrorCodes.PLANWORK_NOT_EXIST_2){
            // Two planwork not-exist codes share merr_plwnwork_not_exist. The PW_NOT_EXIST pair
            // below has its own resource, merr_planwork_pw_not_exist.
            res = resources.getString(R.string.merr_plwnwork_not_exist);
        }else if(errorCode == ErrorCodes.PLANWORK_SHIFT_LIST_MAX_COUNT){
            res = resources.getString(R.string.planwork_shift_list_max_count_error);
        }else if(errorCode == ErrorCodes.PLANWORK_NO_PERMISSION){
            res = resources.getString(R.string.error_no_permit_err);
        }else if(errorCode == ErrorCodes.PLANWORK_SHIFT_DELETED){
            res = resources.getString(R.string.merr_planwork_shift_deleted);
        }else if(errorCode == ErrorCodes.PLANWORK_PW_NOT_EXIST_1 ||
                errorCode == ErrorCodes.PLANWORK_PW_NOT_EXIST_2 ){
            res = resources.getString(R.string.merr_planwork_pw_not_exist);
        }else if(errorCode == ErrorCodes.PLANWORK_PARAM_ERROR) {
            res = resources.getString(R.string.merr_planwork_param_err);
        }else if(errorCode == ErrorCodes.PLANWORK_PW_NOT_RECORD) {
            res = resources.getString(R.string.merr_planwork_pw_not_record);
        }else if(errorCode == ErrorCodes.PLANWORK_LIST_EXIST) {
            res = resources.getString(R.string.merr_planwork_list_exist);
        }else if(errorCode == ErrorCodes.PLANWORK_LAST_ONE) {
            res = resources.getString(R.string.merr_planwork_last_one);
        }else if(errorCode == ErrorCodes.BARCODE_PARAM_ERROR){
            res =resources.getString(R.string.error_parmar_err);
        }else if(errorCode==ErrorCodes.ORDER_CONFIRMING){
            res =resources.getString(R.string.error_order_comfirming);
        }else if(errorCode==ErrorCodes.BP_CONFIRMING){
            res =resources.getString(R.string.error_bp_comfirming);
        }else if(errorCode==ErrorCodes.ORDER_CANCELLED){
        res =resources.getString(R.string.error_order_cancelled_err);
        }else if(errorCode==ErrorCodes.BP_CANCELLED){
            res =resources.getString(R.string.error_bp_cancelled_err);
        }else if(errorCode==ErrorCodes.ORDER_BP_UNDO_1||errorCode==ErrorCodes.ORDER_BP_UNDO_2){
            res =resources.getString(R.string.error_order_bp_undo);
        }else if(errorCode==ErrorCodes.ORDER_BP_OWNER_DIMISSION_1||errorCode==ErrorCodes.ORDER_BP_OWNER_DIMISSION_2){
            res =resources.getString(R.string.error_order_bp_owner_dimission);
        }else if(errorCode==ErrorCodes.BP_ORDER_DELETED_1||errorCode==ErrorCodes.BP_ORDER_DELETED_2){
            res =resources.getString(R.string.error_bp_order_del);
        }else if(errorCode==ErrorCodes.BP_ORDER_STATUS_ERROR){
            res =resources.getString(R.string.error_bp_order_status_err);
        }else if(errorCode==ErrorCodes.ORDER_CANCEL_ERROR){
            res =resources.getString(R.string.error_order_cancel_err);
        }else if(errorCode==ErrorCodes.BP_CANCEL_ERROR){
            res =resources.getString(R.string.error_bp_cancel_err);
        }else if(errorCode==ErrorCodes.ORDER_SERVER_ERROR_1
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_2
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_3
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_4
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_5
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_6
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_7
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_8
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_9
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_10
            ||errorCode==ErrorCodes.ORDER_SERVER_ERROR_11){
            // Order, BP, product, RPCT, CS, WT and schedule server codes all resolve to
            // error_server_err. The earlier module backend codes use
            // error_backend_operation_error, a separate resource.
            res =resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.ORDER_PARAM_ERROR_1
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_2
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_3
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_4
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_5
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_6
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_7
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_8
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_9
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_10
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_11
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_12
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_12
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_13
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_14
            ||errorCode==ErrorCodes.ORDER_PARAM_ERROR_15){
            // Order parameter codes use error_param_err, not the error_parmar_err used by the
            // earlier modules. ORDER_PARAM_ERROR_12 appears twice in this condition, which changes
            // nothing because || only needs one true term.
            res =resources.getString(R.string.error_param_err);
        }else if(errorCode==ErrorCodes.ORDER_NO_PERMISSION_1
            ||errorCode==ErrorCodes.ORDER_NO_PERMISSION_2
            ||errorCode==ErrorCodes.ORDER_NO_PERMISSION_3){
            res =resources.getString(R.string.error_no_permit_err);
        }else if(errorCode==ErrorCodes.ORDER_NO_VERIFY_PERSONS){
            res =resources.getString(R.string.error_order_no_verify_persons);
        }else if(errorCode==ErrorCodes.ORDER_NOT_EXISTS){
            res =resources.getString(R.string.error_order_not_exists);
        }else if(errorCode==ErrorCodes.ORDER_ID_EXISTED){
            res =resources.getString(R.string.error_order_id_existed);
        }else if(errorCode==ErrorCodes.ORDER_CREATE_WORKFLOW_ERROR){
            res =resources.getString(R.string.error_order_create_workflow_err);
        }else if(errorCode==ErrorCodes.ORDER_CREATE_PROCDEF_ERROR){
            res =resources.getString(R.string.error_order_create_procdef_err);
        }else if(errorCode==ErrorCodes.ORDER_LOAD_PROCESS_VIEW_ERROR){
            res =resources.getString(R.string.error_order_load_process_view_err);
        }else if(errorCode==ErrorCodes.ORDER_CANCEL_UPDATE_PDSALE_ERROR){
            res =resources.getString(R.string.error_order_cancel_update_pdsale_err);
        }else if(errorCode==ErrorCodes.ORDER_CHANGE_STATUS_UPDATE_PDSALE_ERROR){
            res =resources.getString(R.string.error_order_change_status_update_pdsale_err);
        }else if(errorCode==ErrorCodes.ORDER_GET_COUNT_BY_CUSTOMER_ERROR){
            res =resources.getString(R.string.error_order_get_count_by_custm_err);
        }else if(errorCode==ErrorCodes.ORDER_VERIFY_PERSONS_SET_WF_ERROR){
            res =resources.getString(R.string.error_order_verify_persons_set_wf_err);
        }else if(errorCode==ErrorCodes.ORDER_DELETE_WORKFLOW_ERROR){
            res =resources.getString(R.string.error_order_delete_workflow_err);
        }else if(errorCode==ErrorCodes.ORDER_WORKFLOW_NO_VPIDS){
            res =resources.getString(R.string.error_order_workflow_no_vpids_err);
        }else if(errorCode==ErrorCodes.BP_SERVER_ERROR_1 ||
            errorCode==ErrorCodes.BP_SERVER_ERROR_2 ||
            errorCode==ErrorCodes.BP_SERVER_ERROR_3 ||
            errorCode==ErrorCodes.BP_SERVER_ERROR_4 ||
            errorCode==ErrorCodes.BP_SERVER_ERROR_5 ||
            errorCode==ErrorCodes.BP_SERVER_ERROR_6 ){
            // Six BP server codes share error_server_err with the order server codes. The specific
            // BP codes that follow are tested only after these, which matters only if their values
            // overlap.
            res =resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.BP_PARAM_ERROR){
            res =resources.getString(R.string.error_param_err);
        }else if(errorCode==ErrorCodes.BP_NO_PERMISSION){
            res =resources.getString(R.string.error_no_permit_err);
        }else if(errorCode==ErrorCodes.BP_NOT_EXISTED){
            res =resources.getString(R.string.error_pb_no_existed);
        }else if(errorCode==ErrorCodes.BP_PAY_METHOD_USED){
            res =resources.getString(R.string.error_pb_pay_method_has_used);
        }else if(errorCode==ErrorCodes.BP_CREATE_WORKFLOW_ERROR){
            res =resources.getString(R.string.error_pb_create_workflow_err);
        }else if(errorCode==ErrorCodes.BP_NO_VERIFY_PERSONS){
            res =resources.getString(R.string.error_pb_no_verify_persons);
        }else if(errorCode==ErrorCodes.BP_DELETE_WORKFLOW_ERROR){
            res =resources.getString(R.string.error_pb_delete_workflow_err);
        }else if(errorCode == ErrorCodes.RPCT_VERIFY_PERSONS_SET_WF_ERROR){
            res = resources.getString(R.string.error_order_rpct_rp_verify_persons_set_wf_err);
        }else if(errorCode == ErrorCodes.RPCT_WORKFLOW_NO_VPIDS){
            res = resources.getString(R.string.error_order_rpct_workflow_no_vpids_err);
        }else if(errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_1 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_2 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_3 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_4 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_5 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_6 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_7 ||
            errorCode==ErrorCodes.PRODUCT_SERVER_ERROR_8){
            res = resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.PRODUCT_PARAM_ERROR){
            res = resources.getString(R.string.error_param_err);
        }else if(errorCode==ErrorCodes.PRODUCT_ES_ERROR){
            res = resources.getString(R.string.error_es_err);
        }else if(errorCode==ErrorCodes.PRODUCT_UNIT_NOT_EXISTS){
            res = resources.getString(R.string.error_product_unit_not_exists);
        }else if(errorCode==ErrorCodes.PRODUCT_PROP_EXISTS){
            res = resources.getString(R.string.error_product_prop_exists);
        }else if(errorCode==ErrorCodes.PRODUCT_CATALOG_NOT_EXISTS){
            res = resources.getString(R.string.error_product_catalog_not_exists);
        }else if(errorCode==ErrorCodes.PRODUCT_NOT_EXISTS){
            res = resources.getString(R.string.error_product_not_exists);
        }else if(errorCode==ErrorCodes.PRODUCT_SALE_EXISTS){
            res = resources.getString(R.string.error_product_sale_exists);
        }else if(errorCode==ErrorCodes.PRODUCT_UNIT_NAME_EMPTY){
            res = resources.getString(R.string.error_product_unit_name_empty_err);
        }else if(errorCode==ErrorCodes.PRODUCT_UNIT_NAME_DUPLICATED){
            res = resources.getString(R.string.error_product_unit_name_dup_err);
        }else if(errorCode==ErrorCodes.PRODUCT_CLASS_NAME_EMPTY){
            res = resources.getString(R.string.error_product_class_name_empty_err);
        }else if(errorCode==ErrorCodes.PRODUCT_CLASS_NAME_DUPLICATED){
            res = resources.getString(R.string.error_product_class_name_dup_err);
        }else if(errorCode==ErrorCodes.PRODUCT_CLASS_MAX_LEVEL_LIMIT){
            res = resources.getString(R.string.error_product_class_max_level_limit_err);
        }else if(errorCode==ErrorCodes.PRODUCT_CLASS_MAX_LIMIT){
            res = resources.getString(R.string.error_product_class_max_limit_err);
        }else if(errorCode==ErrorCodes.PRODUCT_UNIT_BEEN_USED){
            res = resources.getString(R.string.error_product_unit_been_used_err);
        }else if(errorCode==ErrorCodes.PRODUCT_NAME_DUPLICATED){
            res = resources.getString(R.string.error_product_name_dup_err);
        }else if(errorCode==ErrorCodes.RPCT_SERVER_ERROR_1 ||
            errorCode==ErrorCodes.RPCT_SERVER_ERROR_2 ||
            errorCode==ErrorCodes.RPCT_SERVER_ERROR_3 ||
            errorCode==ErrorCodes.RPCT_SERVER_ERROR_4 ||
            errorCode==ErrorCodes.RPCT_SERVER_ERROR_5 ||
            errorCode==ErrorCodes.RPCT_SERVER_ERROR_6){
            res = resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.RPCT_PARAM_ERROR){
            res = resources.getString(R.string.error_param_err);
        }else if(errorCode==ErrorCodes.RPCT_NO_PERMISSION){
            res = resources.getString(R.string.error_no_permit_err);
        }else if(errorCode==ErrorCodes.RPCT_CONTRACT_NOT_EXIST){
            res = resources.getString(R.string.error_order_rpct_ct_not_exist);
        }else if(errorCode==ErrorCodes.RPCT_ES_ERROR){
            res = resources.getString(R.string.error_es_err);
        }else if(errorCode==ErrorCodes.RPCT_CONTRACT_OWNER_ERROR){
            res = resources.getString(R.string.error_order_rpct_ct_owner_pid_err);
        }else if(errorCode==ErrorCodes.APPROVER_DISMISSED){
            // APPROVER_DISMISSED has its own resource. It sits between the RPCT and CS groups, and
            // its position affects nothing unless another tested value shares it.
            res = resources.getString(R.string.error_approver_dismissed_cannot_submit);

        }else if(errorCode==ErrorCodes.CS_SERVER_ERROR_1 ||
            errorCode==ErrorCodes.CS_SERVER_ERROR_2 ||
            errorCode==ErrorCodes.CS_SERVER_ERROR_3 ||
            errorCode==ErrorCodes.CS_SERVER_ERROR_4){
            res = resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.CS_NOT_EMPTY){
            res = resources.getString(R.string.error_cs_not_empty);
        }else if(errorCode==ErrorCodes.CS_ALREADY_DELETED){
            res = resources.getString(R.string.error_cs_alreay_deletes);
        }else if(errorCode==ErrorCodes.CS_PARAM_ERROR){
            res = resources.getString(R.string.error_param_err);
        }else if(errorCode==ErrorCodes.CS_NO_PERMISSION){
            res = resources.getString(R.string.error_no_permit_err);
        }else if(errorCode==ErrorCodes.CS_CUSTOMER_DELETED){
            res = resources.getString(R.string.error_cs_custm_is_deleted);
        }else if(errorCode==ErrorCodes.CS_PERSON_ALREADY_LEFT){
            res = resources.getString(R.string.error_cs_person_already_leave);
        }else if(errorCode==ErrorCodes.CS_ALREADY_IN_THIS){
            res = resources.getString(R.string.error_cs_already_in_this);
        }else if(errorCode==ErrorCodes.CS_OVER_GET_COUNT){
            res = resources.getString(R.string.error_cs_over_get_count);
        }else if(errorCode==ErrorCodes.CS_HAS_FOLLOWER){
            res = resources.getString(R.string.error_cs_hava_follower);
        }else if(errorCode==ErrorCodes.CS_CUSTOMER_CANNOT_MERGE){
            res = resources.getString(R.string.error_cs_custm_cant_merge);
        }else if(errorCode==ErrorCodes.CS_MOVE_SOURCE_NULL_1 ||
            errorCode==ErrorCodes.CS_MOVE_SOURCE_NULL_2){
            res = resources.getString(R.string.error_cs_move_src_is_null);
        }else if(errorCode==ErrorCodes.CS_SAME_NAME){
            res = resources.getString(R.string.error_cs_have_same_name);
        }else if(errorCode==ErrorCodes.CS_CUSTOMER_CANNOT_BACK){
            res = resources.getString(R.string.error_cs_cutsm_cant_back);
        }else if(errorCode==ErrorCodes.CS_NOT_IN_PS){
            res = resources.getString(R.string.error_cs_no_in_ps);
        }else if(errorCode==ErrorCodes.WT_SERVER_ERROR_1 ||
            errorCode==ErrorCodes.WT_SERVER_ERROR_2 ||
            errorCode==ErrorCodes.WT_SERVER_ERROR_3 ||
            errorCode==ErrorCodes.WT_SERVER_ERROR_4||
            errorCode==ErrorCodes.WT_SERVER_ERROR_5||
            errorCode==ErrorCodes.WT_SERVER_ERROR_6||
            errorCode==ErrorCodes.WT_SERVER_ERROR_7||
            errorCode==ErrorCodes.WT_SERVER_ERROR_8||
            errorCode==ErrorCodes.WT_SERVER_ERROR_9||
            errorCode==ErrorCodes.WT_SERVER_ERROR_10||
            errorCode==ErrorCodes.WT_SERVER_ERROR_11||
            errorCode==ErrorCodes.WT_SERVER_ERROR_12||
            errorCode==ErrorCodes.WT_SERVER_ERROR_13||
            errorCode==ErrorCodes.WT_SERVER_ERROR_14||
            errorCode==ErrorCodes.WT_SERVER_ERROR_15||
            errorCode==ErrorCodes.WT_SERVER_ERROR_16){
            res = resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.WT_NO_PERMISSION_1||
            errorCode==ErrorCodes.WT_NO_PERMISSION_2){
            // Both WT permission codes use error_wt_no_permit. This is the only permission group
            // in the chain that does not fall back to error_no_permit_err.
            res = resources.getString(R.string.error_wt_no_permit);
        }else if(errorCode==ErrorCodes.WT_TIME_IN_USE){
            res = resources.getString(R.string.error_wt_time_in_use);
        }else if(errorCode==ErrorCodes.WT_CONTAINED_SETTING){
            res = resources.getString(R.string.error_wt_contained_setting);
        }else if(errorCode==ErrorCodes.SCHEDULE_SERVER_ERROR_1||
            errorCode==ErrorCodes.SCHEDULE_SERVER_ERROR_2||
            errorCode==ErrorCodes.SCHEDULE_SERVER_ERROR_3){
            // The last groups before the final else are the schedule server codes and
            // SCHEDULE_NOT_EXIST. New mappings added after them still come before the fallback.
            res = resources.getString(R.string.error_server_err);
        }else if(errorCode==ErrorCodes.SCHEDULE_NOT_EXIST){
            res = resources.getString(R.string.error_schedule_not_exist);
        }
         else {
            // Any code that matched nothing above ends here as the no_definition_error_hint text
            // followed by the decimal code. Example: an unmapped 123456 gives the hint followed by
            // "123456", and a negative code keeps its minus sign. getUploadErrorMessage depends on
            // this exact concatenation, so changing the format here also changes upload messages.
            res = resources.getString(R.string.no_definition_error_hint) + errorCode;
        }
        // The result is never cached. Each call repeats the table lookup and the chain, and
        // re-reads resources, so a configuration change such as a new locale is picked up on the
        // next call.
        return res;
    }

    /**
     * 手动注册一个错误码的错误信息
     *
     * @param errorString
     * @return 返回该信息对应的随机数错误码
     */
    public int  registerErrorMessage(String errorString) {
        // A new Random is created for every call. nextInt(100000) returns 0 to 99999, so the
        // generated code lies between 10000 and 109999 inclusive. Example: a draw of 0 gives
        // 10000, and a draw of 99999 gives 109999.
        Random random = new Random();
        // 设错误码为随机数
        int errorCode = random.nextInt(100000)+10000;

        // SparseArray.append replaces the value when the key is already present. A random code
        // that collides with an earlier registration takes over that slot, and the earlier code
        // then resolves to the new text. If the code equals one the chain handles, the registered
        // text wins for it. Nothing in this class removes entries, so registrations last as long
        // as the static table.
        errorMessages.append(errorCode, errorString);

        // The log line holds both the generated code and the message text, so it can be used to
        // connect a displayed code back to its registration.
        AppLogger.info("生成随机错误码配对， errorCode=" + errorCode + ", msg=" + errorString);
        return errorCode;
    }

    /**
     * 为指定错误码注册错误信息
     */
    public int registerErrorCode(int errorCode, String errorString) {
        Random random = new Random();

        // The caller chooses the code here. Registering a code already in the table replaces its
        // text, and registering a code the chain handles overrides the built-in text for every
        // instance. The code is returned unchanged, matching the return style of
        // registerErrorMessage.
        errorMessages.append(errorCode, errorString);
        // Logged at info level with the code and the text, in the same form as
        // registerErrorMessage, so both kinds of registration appear together in the log.
        AppLogger.info("生成临时错误码配对， errorCode=" + errorCode + ", msg=" + errorString);
        return errorCode;
    }
}
