package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.roster.pojo.Contact;

/** 取一个联系人的结果：success 时 contact（即 data）为该联系人。 */
public class ContactReturnCallback extends ResultCallback.CallbackResult<Contact> {
    public boolean success;
    public Contact contact;
}
