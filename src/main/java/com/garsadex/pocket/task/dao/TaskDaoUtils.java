/*
 * Converts between a task's in-memory fields (creator, head and member persons, subtask ids,
 * picture and file attachments) and the JSON strings and serialized blob that are stored. The DAO
 * calls serializeTaskFields before each write and deserializeTaskFields after each read. Every
 * field is converted in its own try block, so one failing field leaves its target unchanged
 * without stopping the others.
 */
package com.garsadex.pocket.task.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;

import java.util.List;

public class TaskDaoUtils {
    private static String TAG = "TaskDaoUtils";

    /**
     * The person fields are always rewritten. The attachment JSON is rewritten only when its list
     * is non-null, so a null list leaves the previous stored string in place.
     */
    public static void serializeTaskFields(Task task) {
        if (task == null) {
            return;
        }

        try {
            task.createPersonJson = JSON.toJSONString(task.creator);
        } catch (Exception e) {
        }
        try {
            task.headPersonJson = JSON.toJSONString(task.headPersons);
        } catch (Exception e) {
        }
        try {
            task.memberPersonJson = JSON.toJSONString(task.memberPersons);
        } catch (Exception e) {
        }
        try {
            task.blob = DatabaseUtils.serialize(task.subTaskIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (task.pictureAttachments != null) {// 序列化附件
                JSONArray arr = new JSONArray();
                for (Attachment attachment : task.pictureAttachments) {
                    // Each attachment provides its own JSON through toJson, and the array of them
                    // is stored as a single string.
                    arr.add(attachment.toJson());
                }
                task.jsonAttachments = arr.toJSONString();
            }
        } catch (Exception e) {
        }

        // 序列化文件
        try {
            if (task.annexAttachments != null) {
                JSONArray arrs = new JSONArray();
                for (Attachment attachment : task.annexAttachments) {
                    arrs.add(attachment.toJson());
                }
                task.jsonFiles = arrs.toJSONString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the object fields from the stored columns. A null person, blob or attachment column
     * sets the matching list to null, so no stale values survive from earlier use of the object.
     */
    public static void deserializeTaskFields(Task task) {
        if (task == null) {
            return;
        }

        try {
            if (task.createPersonJson != null) {
                task.creator = JSON.parseObject(task.createPersonJson, SimpleContact.class);
            } else {
                task.createPersonJson = null;
            }
        } catch (Exception e) {
        }

        try {
            if (task.headPersonJson != null) {
                task.headPersons = JSON.parseObject(task.headPersonJson, new TypeReference<List<SimpleContact>>() {
                });
            } else {
                task.headPersons = null;
            }
        } catch (Exception e) {
        }

        try {
            if (task.memberPersonJson != null) {
                task.memberPersons = JSON
                        .parseObject(task.memberPersonJson, new TypeReference<List<SimpleContact>>() {
                        });
            } else {
                task.memberPersons = null;
            }
        } catch (Exception e) {
        }

        if (task.blob != null) {
            try {
                // The blob must have been written by DatabaseUtils.serialize from a List of Long
                // values, otherwise the cast fails here or later when the list is read.
                task.subTaskIds = (List<Long>) DatabaseUtils.deserialize(task.blob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            task.subTaskIds = null;
        }

        if (task.jsonAttachments != null) {// 反序列化附件
            try {
                task.pictureAttachments = JSON
                        .parseObject(task.jsonAttachments, new TypeReference<List<Attachment>>() {
                        });
                if (task.pictureAttachments != null) {
                    for (Attachment attachment : task.pictureAttachments) {
                        // After parsing, each attachment rebuilds its byte data from the parsed
                        // JSON through jsonConvertByte.
                        attachment.jsonConvertByte();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            task.pictureAttachments = null;
        }

        if (task.jsonFiles != null) {
            try {
                task.annexAttachments = JSON.parseObject(task.jsonFiles,
                        new TypeReference<List<Attachment>>() {
                        });
                if (task.annexAttachments != null) {
                    for (Attachment attachment : task.annexAttachments) {
                        attachment.jsonConvertByte();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            task.annexAttachments = null;
        }
    }
}
