package com.garsadex.pockettest.holder;

import java.io.ByteArrayInputStream;
import java.util.Date;

/**
 * 数据传输单元
 */
public class TransferInfo {
	public Date date = null;
	public ByteArrayInputStream stream = null;// 字节流
	public String name = null;// 名称
	public int type = 0;// 类型
	public int flags = 0;// 标示
	public int offset = 0;// 偏移
	public int length = 0;// 长度

}
