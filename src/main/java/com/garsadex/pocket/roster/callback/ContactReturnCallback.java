/*
 * Mutable result holder with public fields and no behaviour of its own.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.roster.pojo.Contact;

/** 取一个联系人的结果：success 时 contact 为该联系人。 */
public class ContactReturnCallback {
    public boolean success;
    public Contact contact;
}
