/*
 * Holds the outcome of one mass-SMS send: an error code, the send id, the remaining count and the
 * phone numbers, with predicates on the code and a localized message for it.
 */
package com.garsadex.pocket.customer.net;

import android.content.Context;

import com.garsadex.procuratorate.R;

import java.util.List;

public class SmsSendResult {

    /** 错误码，对应短信群发错误码 */
    public int errorCode;

    /** 本次短信群发的id */
    public long sendId;

    /** 短信剩余数目 */
    public long remainCount;

    /** 电话号码列表 */
    public List<String> phoneNums;

    public boolean isSuccess() {
        return errorCode == 1;
    }

    public boolean isInsufficientFunds() {
        return errorCode == 4;
    }

    public boolean isNotAuthorized() {
        return errorCode == 6;
    }

    /**
     * Only codes 2 to 5 have their own strings; any other code, including 1 and 6, falls to
     * default, so errorCode 6 yields the unknown-error text followed by ": 6".
     */
    public String getErrorMessage(Context context) {
        // Without a Context no string resource can be loaded, so null is returned.
        if(context == null) {
            return null;
        }

        String errorMsg;
        switch(errorCode) {
            case 2:
                errorMsg = context.getString(R.string.mass_texting_error_not_buy);
                break;
            case 3:
                errorMsg = context.getString(R.string.mass_texting_error_not_authorized);
                break;
            case 4:
                errorMsg = context.getString(R.string.mass_texting_error_not_sufficient_funds);
                break;
            case 5:
                errorMsg = context.getString(R.string.mass_texting_error_invalid_send_time);
                break;

            default:
                errorMsg = context.getString(R.string.unknown_error) + ": " + errorCode;
                break;
        }

        return errorMsg;
    }

}
