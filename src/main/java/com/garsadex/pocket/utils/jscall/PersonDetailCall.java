/*
 * Opens the person detail screen for the contact whose server id the page sends as the data
 * string, passing a Contact that holds only that id, plus the id itself, as extras. It never calls
 * onResult, so this class never uses its null buildResult or callback name.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.pojo.Contact;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailCall extends BaseJsCall implements JsCallable {

    public PersonDetailCall(Context context, JSONObject params, JsCallback callback) {
        super(context, params, callback);
    }

    @Override
    public void execute() {
        try {
            String data = params.getString("data");
            MoaApplication.getInstance2().getCurrentUserIdString();
            Contact contact = new Contact();
            // data must hold a decimal number; other text makes Long.valueOf throw
            // NumberFormatException, which the JSONException catch does not handle.
            contact.setServerId(Long.valueOf(data));
            Intent intent = new Intent(context, PersonDetailActivity.class);
            intent.putExtra("contact", contact);
            intent.putExtra("contactId", contact.getServerId());
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object result) {
        return null;
    }

    @Override
    protected String getCallbackName() {
        return null;
    }
}
