package com.garsadex.pocket.notepad.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A note of a group's notepad, kept locally until it has been sent.
 */
@DatabaseTable(tableName = "t_note")
public class Note extends BaseModel {

    /** id the server gave the note once sent */
    @DatabaseField(columnName = "server_id")
    public long serverId;

    /** group the note belongs to */
    @DatabaseField(columnName = "gid")
    public long gid;

    /** author's server id */
    @DatabaseField(columnName = "uid")
    public long uid;

    @DatabaseField(columnName = "content")
    public String textContent;

    /** "address,latitude,longitude" */
    @DatabaseField(columnName = "location")
    public String location;

    @DatabaseField(columnName = "send_status", dataType = DataType.ENUM_INTEGER)
    public SendStatus sendStatus;

    @DatabaseField(columnName = "is_liked")
    public boolean isLiked;

    @DatabaseField(columnName = "like_count")
    public int likeCount;

    /** pictureInfos as JSON (written by NoteHelper.beforeWrite) */
    @DatabaseField(columnName = "pictures")
    public String picturesJson;

    /** picturePaths as JSON (written by NoteHelper.beforeWrite) */
    @DatabaseField(columnName = "picture_paths")
    public String picturePathsJson;

    public List<TransTypeJsonParser.TransTypePicture> pictureInfos;
    /** local files of the pictures, one per pictureInfos entry */
    public List<String> picturePaths;
    /** pictures in the ImPictureOrFile JSON form sent to the server */
    public List<String> pictureJsons;

    public Note() {
        super();
    }

    /** Turns the picture lists into their columns before a write and back after a read. */
    public static class NoteHelper {
        private static final Gson GSON = new Gson();

        public static void beforeWrite(Note note) {
            if (note == null) {
                return;
            }
            note.picturesJson = note.pictureInfos == null ? null : GSON.toJson(note.pictureInfos);
            note.picturePathsJson = note.picturePaths == null ? null : GSON.toJson(note.picturePaths);
        }

        public static void afterRead(Note note) {
            if (note == null) {
                return;
            }
            if (note.picturesJson != null) {
                note.pictureInfos = GSON.fromJson(note.picturesJson,
                        new TypeToken<List<TransTypeJsonParser.TransTypePicture>>() { }.getType());
            }
            if (note.picturePathsJson != null) {
                note.picturePaths = GSON.fromJson(note.picturePathsJson, new TypeToken<List<String>>() { }.getType());
            }
            if (note.pictureInfos == null) {
                note.pictureInfos = new ArrayList<TransTypeJsonParser.TransTypePicture>();
            }
            if (note.picturePaths == null) {
                note.picturePaths = new ArrayList<String>();
            }
        }

        public static List<Note> afterReadAll(List<Note> notes) {
            if (notes != null) {
                for (Note note : notes) {
                    afterRead(note);
                }
            }
            return notes;
        }
    }
}
