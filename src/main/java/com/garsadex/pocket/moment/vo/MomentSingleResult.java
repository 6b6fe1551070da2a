package com.garsadex.pocket.moment.vo;

/** What a single-moment loader delivers: the line, or an error. */
public class MomentSingleResult {
    public MomentLineVo moment;
    public boolean error;
    public int errorCode;
}
