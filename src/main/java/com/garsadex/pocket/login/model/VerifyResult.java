/*
 * Carries what a successful verification, or a client-too-old error, hands to the callback; the
 * already-connected shortcut fills only did and pid.
 */
package com.garsadex.pocket.login.model;

import com.garsadex.pocket.roster.pojo.PidType;

import java.util.List;

public class VerifyResult {
	/** 当前用户的did **/
	public long did;
	/** 当前用户的pid **/
	public long pid;
	/** 认证后返回的ticket **/
	public byte[] ticket;
	/** 最新客户端版本号 */
	public String latestClientVersion;
	/** 版本升级地址 */
	public String updateUrl;
	/** 版本升级的具体内容 */
	public List<String> updateInfo;
	/** web登录状态 */
	public WebMode webStatus;
	/** 账号类型 */
	public PidType pidType;
	/** sheet_status最低位是否置位（未返回时为true） */
	public boolean sheetEnabled;

}
