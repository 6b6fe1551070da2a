/*
 * Writes each entry as a new phone contact on a background thread, then shows one toast. load
 * starts a thread that calls save for each entry and counts the successes. release sets a volatile
 * flag that the thread checks before each entry and before the toast, so saving stops after the
 * entry in progress and no toast appears. save builds one batch per entry: the raw contact, its
 * display name and one mobile row per number.
 */
package com.garsadex.pocket.logics.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves entries (a name and its numbers) as contacts of the phone's address book, off the UI
 * thread; the user is told when it is done.
 */
public class DataLoader extends BaseLogic {

    private static final String TAG = "DataLoader";

    /** How entries are saved. */
    public static class LoaderOptions {
        /**
         * Defaults to false, so without setFlag a nameless entry is saved under its first number.
         */
        private boolean flag;

        /** True skips entries whose name is empty; false saves them under their first number. */
        public LoaderOptions setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    private volatile boolean released;

    /** owner and host are the screen's objects that started the save; they are not called back. */
    public DataLoader(Context context, LogicListener listener, Object owner, Object host) {
        // owner and host are dropped; only context and listener reach BaseLogic.
        super(context, listener);
    }

    public DataLoader build() {
        super.configure();
        return this;
    }

    public void load(final List<? extends SearchableItem> items, final LoaderOptions options) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The content resolver and the toast use the application context, so the worker does not
        // need the screen for them.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int saved = 0;
                for (SearchableItem item : items) {
                    if (released) {
                        break;
                    }
                    if (save(app, item, options)) {
                        saved++;
                    }
                }
                final int count = saved;
                // A toast needs the UI thread, so it is shown only when the context is an
                // Activity. For example, 3 entries with 1 failing give count 2 and the saved
                // message; when all of them fail, the failed message is shown.
                if (!released && context instanceof android.app.Activity) {
                    ((android.app.Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(app, count > 0 ? R.string.logics_contacts_saved : R.string.logics_contacts_save_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private static boolean save(Context context, SearchableItem item, LoaderOptions options) {
        List<String> numbers = item.getSearchKeys();
        String name = item.getName();
        if (name == null || name.trim().length() == 0) {
            // && binds first: the entry is skipped when the flag is set, or when there is no
            // number to stand in for the name.
            if (options != null && options.getFlag() || numbers == null || numbers.isEmpty()) {
                return false;
            }
            name = numbers.get(0);
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null account type and name make a contact that is not tied to any account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // The back reference to operation 0 fills in the id of the raw contact inserted earlier in
        // the same batch.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        if (numbers != null) {
            // Every number becomes its own mobile row and duplicates are not merged; a null list
            // gives a contact with only a name.
            for (String n : numbers) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, n)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            }
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            AppLogger.error(TAG, "save contact " + name, e);
            return false;
        }
    }

    /** Stops saving and drops the screen. */
    public void release() {
        released = true;
    }
}
