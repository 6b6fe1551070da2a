package com.garsadex.pocket.moment.vo;

import java.util.List;

/** What a list loader delivers: the lines, or an error. */
public class MomentListResult {
    public List<MomentLineVo> list;
    public boolean error;
    public int errorCode;
}
