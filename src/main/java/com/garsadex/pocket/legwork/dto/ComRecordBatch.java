/*
 * Carries a list of ComRecord objects together with a list of long ids.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.legwork.pojo.ComRecord;

import java.util.List;

/**
 * 跟进记录批量对象
 */
public class ComRecordBatch {

	public List<ComRecord> records;

	public List<Long> ids;

}
