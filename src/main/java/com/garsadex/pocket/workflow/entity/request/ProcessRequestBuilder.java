/*
 * Builds the JSON body for submitting a process from the form model held in param. toJson copies
 * the model's fields into a "data" object. It turns the steps, executors and form data into JSON
 * trees through Gson, adds the department and user arrays it is given, and returns everything
 * wrapped under a root "data" key.
 */
package com.garsadex.pocket.workflow.entity.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.workflow.manager.param.WorkflowFormModel;

/**
 * 构建提交流程时的请求参数
 * 
 */
public class ProcessRequestBuilder {

	/**
	 * The caller fills this in before calling toJson.
	 */
	public WorkflowFormModel param = new WorkflowFormModel();

	public ProcessRequestBuilder() {
		super();
	}

	public String toJson(JsonArray depArr, JsonArray userArr) {
		JsonObject root = new JsonObject();
		JsonObject data = new JsonObject();
		data.addProperty("id", param.getDraftId());
		data.addProperty("name", param.getSubject());
		data.addProperty("desc", param.getComment());
		data.addProperty("allowSkip", param.getDesign());
		data.addProperty("addApproval", param.getStatus());
		// status is always sent as the string "0"; the model's getStatus value goes to addApproval
		// instead.
		data.addProperty("status", "0");
		data.addProperty("processTypeId", param.getNote());

		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		// Steps are serialised to text and parsed back into a tree; getAsJsonArray throws
		// IllegalStateException unless they serialise to a JSON array.
		JsonElement activitiesEle = parser.parse(gson.toJson(param.getSteps()));
		data.add("activities", activitiesEle.getAsJsonArray());

		// A null argument is stored as JSON null.
		data.add("perm-departments", depArr);
		data.add("perm-users", userArr);
		JsonElement copinfJson = parser.parse(gson.toJson(param.getExecutors()));
		data.add("copyto", copinfJson.getAsJsonArray());
		JsonElement formDesignEle = parser.parse(gson.toJson(param.getFormData()));
		// formData must serialise to a JSON object, or getAsJsonObject throws.
		data.add("formDesign", formDesignEle.getAsJsonObject());
		data.addProperty("catalogId", param.getRevision());
		root.add("data", data);
		return root.toString();
	}
}
