/*
 * Carries a list of LegWork objects together with a list of long ids.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.legwork.pojo.LegWork;

import java.util.List;

/**
 * 外勤批量对象
 */
public class LegWorkBatch {

	public List<LegWork> works;

	public List<Long> ids;

}
