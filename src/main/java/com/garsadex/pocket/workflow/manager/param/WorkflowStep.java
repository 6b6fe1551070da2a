/*
 * Describes one node of an approval flow: an id, a name, a type and the users assigned to it.
 * json2WorkflowActivity builds it from JSON and turns each "executors" entry into an IDName. The
 * Parcelable methods move it between components, writing the list through writeList.
 */
package com.garsadex.pocket.workflow.manager.param;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核和批阅流程的步骤
 *
 */
public class WorkflowStep implements Parcelable {

    /**
     * 节点的id
     */
    private String id;
    /**
     * 节点的名称
     */
    private String name;
    /**
     * 类型
     */
    private String type = "userTask"; // 默认userTask
    /**
     * 节点上的用户列表
     */
    private List<IDName> executors = new ArrayList<IDName>();

    public static final Parcelable.Creator<WorkflowStep> CREATOR = new Parcelable.Creator<WorkflowStep>() {

        @Override
        public WorkflowStep createFromParcel(Parcel source) {
            return new WorkflowStep(source);
        }

        @Override
        public WorkflowStep[] newArray(int size) {
            return new WorkflowStep[size];
        }
    };

    public WorkflowStep() {
        super();
    }

    /**
     * Reads in writeToParcel's order. readList rebuilds each IDName using this class's loader to
     * find IDName's CREATOR.
     */
    public WorkflowStep(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        in.readList(executors, getClass().getClassLoader());
    }

    /**
     * json转化成WorkflowStep
     *
     * @param json String
     * @return WorkflowStep
     */
    public static WorkflowStep json2WorkflowActivity(String json) {
        // Never returns null. A missing "type" keeps "userTask", and a JSONException returns the
        // fields and executors read so far.
        WorkflowStep step = null;
        try {
            step = new WorkflowStep();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("id")) {
                step.id = jsonObject.getString("id");
            }
            if (jsonObject.has("name")) {
                step.name = jsonObject.getString("name");
            }
            if (jsonObject.has("type")) {
                step.type = jsonObject.getString("type");
            }
            if (jsonObject.has("executors")) {
                JSONArray array = jsonObject.getJSONArray("executors");
                if (array != null) {
                    int len = array.length();
                    JSONObject obj;
                    for (int index = 0; index < len; index++) {
                        obj = array.getJSONObject(index);
                        // Each executor is serialized to text and parsed by IDName.json2IDName, so
                        // an executor without "id" or "realname" gets null for that field.
                        step.executors.add(IDName.json2IDName(obj.toString()));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return step;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<IDName> getExecutors() {
        return executors;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * in this step.
     */
    public void setExecutors(List<IDName> executors) {
        this.executors = executors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        // writeList writes each IDName as a parcelable value tagged with its class name, which
        // readList needs on the receiving side.
        dest.writeList(executors);
    }

}
