/*
 * Opens the contact chooser for a web page and returns the people and groups picked. execute reads
 * the title and the optional flags and lists. It turns the selected and filter entries into
 * Contact and Group objects, registers this caller for the SELECT_PERSON result and starts the
 * chooser. onResult reads the choice from the application's pending groups and the roster
 * chooser's selected contacts. It replies with a JSON array of id, text and type entries. Type 0
 * is a person, 1 an organisation group and 2 an IM group, the same codes the request accepts.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserArgs;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPersonCaller extends FetchBaseCaller {

    public SelectPersonCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override
    public void execute(ResultCallback callback) {
        String requestData = this.getRequestData();
        JSONObject json;
        String title = null;
        // These defaults apply when a flag is absent or not a boolean: single selection on, every
        // other flag off, and no preselected or filtered entries.
        boolean single = true;
        boolean includeGroup = false;
        boolean personOnly = false;
        boolean orgOnly = false;
        JSONArray selected = null;
        JSONArray filter = null;
        try {
            json = new JSONObject(requestData);
            // title is required; without it the request ends with a parse-error reply.
            title = json.getString("title");
            single = true;
            // Each optional field sits in its own try, so a missing one keeps its default instead
            // of aborting the parse.
            try {
                single = json.getBoolean("single");
            } catch (JSONException e) {

            }
            includeGroup = false;
            try {
                includeGroup = json.getBoolean("includeGroup");
            } catch (JSONException e) {

            }
            personOnly = false;
            try {
                personOnly = json.getBoolean("personOnly");
            } catch (JSONException e) {

            }
            orgOnly = false;
            try {
                orgOnly = json.getBoolean("orgOnly");
            } catch (JSONException e) {

            }
            selected = null;
            try {
                selected = json.getJSONArray("selected");
            } catch (JSONException e) {

            }

            filter = null;
            try {
                filter = json.getJSONArray("filter");
            } catch (JSONException e) {

            }

            List<Contact> contacts = new ArrayList<Contact>();
            List<Group> groups = new ArrayList<Group>();
            // Each selected entry must have a numeric type and id, or the whole request fails; a
            // missing text becomes an empty name. For example, type 1 with id 5 becomes an ORGAN
            // group with server id 5, type 0 with id 7 becomes a contact, and type 3 is skipped.
            if (selected != null) {
                int length = selected.length();
                for (int i = 0; i < length; i++) {
                    int sectionType = selected.getJSONObject(i).getInt("type");
                    long serverId = selected.getJSONObject(i).getLong("id");
                    String text = "";
                    try {
                        text = selected.getJSONObject(i).getString("text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    switch (sectionType) {
                        case 0:// person
                            Contact contact = new Contact();
                            contact.setServerId(serverId);
                            contact.setName(text);
                            contacts.add(contact);
                            break;
                        case 1:// group
                            Group group = new Group();
                            group.setServerId(serverId);
                            group.type = GroupType.ORGAN;
                            group.setName(text);
                            groups.add(group);
                            break;
                        case 2:// discussion group
                            Group group2 = new Group();
                            group2.setServerId(serverId);
                            group2.type = GroupType.IM_GROUP;
                            group2.setName(text);
                            groups.add(group2);
                            break;
                        default:
                            break;
                    }
                }
            }

            List<Contact> filterContacts = new ArrayList<Contact>();
            List<Group> filterGroups = new ArrayList<Group>();

            // Filter entries follow the same type codes and rules as selected ones, but they go
            // into the separate filter lists passed to the chooser.
            if (filter != null) {
                int length = filter.length();
                for (int i = 0; i < length; i++) {
                    int sectionType = filter.getJSONObject(i).getInt("type");
                    long serverId = filter.getJSONObject(i).getLong("id");
                    String text = "";
                    try {
                        text = filter.getJSONObject(i).getString("text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    switch (sectionType) {
                        case 0:// person
                            Contact contact = new Contact();
                            contact.setServerId(serverId);
                            contact.setName(text);
                            filterContacts.add(contact);
                            break;
                        case 1:// group
                            Group group = new Group();
                            group.setServerId(serverId);
                            group.type = GroupType.ORGAN;
                            group.setName(text);
                            filterGroups.add(group);
                            break;
                        case 2:// discussion group
                            Group group2 = new Group();
                            group2.setServerId(serverId);
                            group2.type = GroupType.IM_GROUP;
                            group2.setName(text);
                            filterGroups.add(group2);
                            break;
                        default:
                            break;
                    }
                }
            }


            // When the activity is gone, nothing is registered or started and no reply is sent.
            if (CollectionUtils.isActivityAlive(this.getActivity())) {
                // Registering under SELECT_PERSON before the chooser starts ties the chooser's
                // result to onResult below.
                prepareEndCallback(NativeCallbackType.SELECT_PERSON, callback, this);
                // Preselected contacts are dropped when orgOnly is set without personOnly, and
                // preselected groups are dropped when personOnly is set. For example, orgOnly true
                // with personOnly false passes an empty contact list but keeps the groups. The
                // argument after single is !personOnly.
                ChooserArgs.ChooserParams params = new ChooserArgs.ChooserParams(this.getActivity(),
                        22, title,
                        false,
                        false,
                        single,
                        !personOnly,
                        includeGroup,
                        orgOnly,
                        personOnly,
                        true,
                        (orgOnly && (!personOnly)) ? new ArrayList<Contact>() : contacts,
                        (personOnly) ? new ArrayList<Group>() : groups, filterContacts, filterGroups);
                AppRouter.MiscIntents.startChooserFromParam(this.getActivity(), params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.respondWithError("json解析失败", callback);
        }
    }

    @Override
    public void onResult(Object data, ResultCallback callback) {
        super.onResult(data, callback);
        try {
            JSONArray jsonArray = new JSONArray();

            List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
            // Groups come first in the reply, then contacts; null entries and server ids of zero
            // or less are left out.
            if (CollectionUtils.isNotEmpty(pendingGroups)) {
                for (Group group : pendingGroups) {
                    if (group != null && group.serverId > 0) {
                        // A group with server id 1 ends processing at once, and the reply holds
                        // only that group, dropping contacts and groups added so far. For example,
                        // pending groups with ids 3 and 1 reply with just the id 1 entry.
                        if (group.serverId == 1) {
                            sendGroup(callback, group);
                            return;

                        } else {
                            // A null type counts as an organisation group, type 1.
                            this.putEntry(jsonArray, group.name, ((group.type != null) && (group.type == GroupType.IM_GROUP)) ? 2 : 1, group.serverId);
                        }
                    }
                }

            }
            // Contacts come from the roster chooser's selection, each as a type 0 entry.
            List<Contact> pendingContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            if (CollectionUtils.isNotEmpty(pendingContacts)) {
                for (Contact contact : pendingContacts) {
                    if (contact != null && contact.serverId > 0) {
                        this.putEntry(jsonArray, contact.name, 0, contact.serverId);
                    }
                }

            }
            // With nothing chosen, the reply is an empty array.
            this.respondWithData(jsonArray.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
            this.respondWithError("json解析失败", callback);
        }
    }

    /**
     * Replies with a one-element array for the given group, using the same type rule as onResult.
     */
    private void sendGroup(ResultCallback callback, Group group) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        this.putEntry(jsonArray, group.name, (group.type != null && group.type == GroupType.IM_GROUP) ? 2 : 1, group.serverId);
        this.respondWithData(jsonArray.toString(), callback);
    }

    /**
     * Appends one object with id, text and type keys. These match the keys read from the request's
     * selected and filter entries, so a reply can be passed back as a later selection.
     */
    private void putEntry(JSONArray jsonArray, String name, int type, long serverId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", serverId);
        json.put("text", name);
        json.put("type", type);
        jsonArray.put(json);
    }
}
