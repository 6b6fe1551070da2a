/*
 * Flattens a stored Note into the fields the notepad screens read. NoteViewDataMapper copies
 * values one by one, splits the address out of the location string and looks up the author's
 * contact. fromNotes maps a whole list.
 */
package com.garsadex.pocket.notepad.model;

import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the notepad screens show of a note.
 */
public class NoteViewData {
    /** local id */
    public int id;
    /**
     * Zero while the note has not yet been given an id by the server.
     */
    public long serverId;
    public long gid;
    public String content;
    /** "address,latitude,longitude" */
    public String location;
    /** same as location */
    public String locationInfo;
    /** the address part of location */
    public String address;
    /** same as address */
    public String locationName;
    public List<TransTypeJsonParser.TransTypePicture> pictures;
    public List<String> picturePaths;
    public SendStatus sendStatus;
    public int likeCount;
    public boolean liked;
    public long authorId;
    /** the author, once looked up */
    public Contact author;
    /** the author, once looked up (list screen) */
    public Contact contact;
    public long createdTime;

    /**
     * Returns the same value as getServerId; both read serverId.
     */
    public long getSid() {
        return serverId;
    }

    public long getServerId() {
        return serverId;
    }

    /**
     * Builds a new Date on each call and treats createdTime as milliseconds since the epoch.
     */
    public Date getCreatedDate() {
        return new Date(createdTime);
    }

    public static class NoteViewDataMapper {

        public static NoteViewData fromNote(Note note) {
            if (note == null) {
                return null;
            }
            NoteViewData data = new NoteViewData();
            data.id = note.getId();
            data.serverId = note.serverId;
            data.gid = note.gid;
            data.content = note.textContent;
            data.location = note.location;
            data.locationInfo = note.location;
            // The address is filled only for a non-empty location; otherwise address and
            // locationName stay null.
            if (note.location != null && note.location.length() > 0) {
                // Keeps the text before the first comma, so "Park,31.2,121.5" gives "Park";
                // without a comma the whole string is kept.
                data.address = note.location.split(",")[0];
                data.locationName = data.address;
            }
            // Holds references to the note's own lists, so changing them here changes the Note
            // too.
            data.pictures = note.pictureInfos;
            data.picturePaths = note.picturePaths;
            data.sendStatus = note.sendStatus;
            data.likeCount = note.likeCount;
            data.liked = note.isLiked;
            data.authorId = note.uid;
            // The contact is looked up once per note, at mapping time.
            data.contact = com.garsadex.pocket.roster.service.ContactService.getContact(note.uid); // the author shown on the row
            data.createdTime = note.getCreatedTime();
            return data;
        }

        /**
         * Always returns a list, never null: a null input gives an empty list.
         */
        public static List<NoteViewData> fromNotes(List<Note> notes) {
            List<NoteViewData> list = new ArrayList<NoteViewData>();
            if (notes != null) {
                for (Note note : notes) {
                    NoteViewData data = fromNote(note);
                    // Skipped entries come only from null notes in the input, so the result can be
                    // shorter than the input.
                    if (data != null) {
                        list.add(data);
                    }
                }
            }
            return list;
        }
    }
}
