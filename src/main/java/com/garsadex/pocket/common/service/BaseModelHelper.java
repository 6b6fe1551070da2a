package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * Fills the bookkeeping fields of a record before it is saved.
 */
public class BaseModelHelper {

    /** Creation and change time and the current user, for a new record. */
    public static void fillCreateInfo(BaseModel model) {
        ServiceHelper.prepareCreate(model);
    }
}
