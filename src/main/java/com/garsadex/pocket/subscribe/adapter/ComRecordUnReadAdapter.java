/*
 * Passes its items to ComRecordAdapter and adds no behaviour of its own.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;

import java.util.List;

/**
 * 未读沟通记录列表: 与沟通记录列表同样的行(不显示已读分隔和评论).
 */
public class ComRecordUnReadAdapter extends ComRecordAdapter {

    public ComRecordUnReadAdapter(Context context, List<Object> items) {
        super(context, items);
    }
}
