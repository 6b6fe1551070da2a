/*
 * Models linked plan work orders in a workflow payload: a type plus items, each with an id, its
 * people and an optional location. fromPwLink builds one item from a PwLinkVo, copying person ids,
 * names and the position into these simpler types.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联工单
 */
public class PlanWorkList {
    @SerializedName("type")
    public int planType;

    @SerializedName("planworks")
    public List<PlanWorkItem> planWorks;

    public static class PlanWorkItem {

        @SerializedName("planWorkId")
        public long planWorkId;

        @SerializedName("persons")
        public List<PlanWorkPerson> persons;

        @SerializedName("location")
        public PlanWorkLocation location;
    }

    public static class PlanWorkPerson {
        @SerializedName("id")
        public long personId;

        @SerializedName("name")
        public String personName;

        /**
         * This constructor leaves personId at 0 and personName null until they are assigned.
         */
        public PlanWorkPerson() {
        }

        public PlanWorkPerson(long personId, String personName) {
            this.personId = personId;
            this.personName = personName;
        }
    }

    public static class PlanWorkLocation {
        @SerializedName("latitude")
        public double latitude;

        @SerializedName("longitude")
        public double longitude;

        @SerializedName("address")
        public String address;

        public PlanWorkLocation() {

        }

        public PlanWorkLocation(double latitude, double longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }
    }

    /**
     * Returns null when vo.planWork is null. Otherwise persons is always a list, empty when
     * planWork.persons is null, and location stays null when there is no position. Example: a plan
     * work with two persons and no position gives an item with two PlanWorkPerson entries and a
     * null location.
     */
    public static PlanWorkItem fromPwLink(PwLinkVo vo) {
        PlanWorkItem workItem = null;
        if (vo.planWork != null) {
            // 工单
            workItem = new PlanWorkItem();
            workItem.planWorkId = vo.planWork.id;
            workItem.persons = new ArrayList<PlanWorkPerson>();
            if (vo.planWork.persons != null) {
                for (Contact person : vo.planWork.persons) {
                    workItem.persons.add(new PlanWorkPerson(person.id, person.name));
                }
            }
            if (vo.planWork.position != null) {
                // 位置
                PwPosition position = vo.planWork.position;
                workItem.location = new PlanWorkLocation(position.latitude, position.longitude, position.address);
            }
        }
        return workItem;
    }
}
