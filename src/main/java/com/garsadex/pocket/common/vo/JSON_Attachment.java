package com.garsadex.pocket.common.vo;

/**
 * 附件类<br>
 * 用于解析Json
 * 
 */
public class JSON_Attachment {
	/** 附件id */
	public Long id;

	/** 大小 */
	public Long size;

	/** 名称 */
	public String name;

	/** 附件内容 */
	public String value;

	/** 类型信息 */
	public String typeinfo;

	/** 附件类型 */
	public Integer type;
}
