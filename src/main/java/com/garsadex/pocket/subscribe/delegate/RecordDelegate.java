package com.garsadex.pocket.subscribe.delegate;

import com.garsadex.pocket.legwork.vo.ComRecordLineVo;

/**
 * The follow-up record last opened from a record list, kept while its detail screen is shown.
 */
public class RecordDelegate {

    public static ComRecordLineVo selectedRecord;
}
