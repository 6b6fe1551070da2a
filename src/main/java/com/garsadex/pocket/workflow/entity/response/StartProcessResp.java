/*
 * Response to creating a process form, which Gson maps from success, msg and a data object
 * carrying the new process and task instance ids as strings. toString prints the nested Data
 * through Data's own toString.
 */
package com.garsadex.pocket.workflow.entity.response;

import com.google.gson.annotations.SerializedName;

/**
 * 建立流程单的响应对象。<br>
 * <br>
 * <b> 例如：</b>
 * 
 * <pre class="prettyprint">
 * 
 * 
 * {
 *   "success": true,
 *   "msg": "",
 *   "data": {
 *       "processInstID": "552",
 *       "taskInstID": "552"
 *   }
 * }
 * 		
 * </pre>
 * 
 *  
 */
public class StartProcessResp {

	@SerializedName("success")
	public boolean success;

	@SerializedName("msg")
	public String msg;

	/**
	 * Stays null when the response has no data key, and toString then prints null.
	 */
	@SerializedName("data")
	public Data data;

	@Override
	public String toString() {
		return "StartProcessResp{" + "success=" + success + ", msg='" + msg + '\'' + ", data=" + data + '}';
	}

	public static class Data {
		@SerializedName("processInstID")
		public String processInstID;
		@SerializedName("taskInstID")
		public String taskInstID;

		@Override
		public String toString() {
			return "Data{" + "processInstID='" + processInstID + '\'' + ", taskInstID='" + taskInstID + '\''
					+ '}';
		}
	}
}
