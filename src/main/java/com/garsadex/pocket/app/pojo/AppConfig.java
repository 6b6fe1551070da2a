/*
 * An app's store configuration; Gson uses the keys id, function and trial_type, and trialType is 0
 * when absent.
 */
package com.garsadex.pocket.app.pojo;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

	@SerializedName("id")
	public String appId;
	@SerializedName("function")
	public String function;
	@SerializedName("trial_type")
	public int trialType ;

	@Override
	public String toString() {
		return "AppConfig{" + "id='" + appId + '\'' + ", function='" + function + '\'' + ", trial_type='" + trialType
				+ '\'' + '}';
	}

}
