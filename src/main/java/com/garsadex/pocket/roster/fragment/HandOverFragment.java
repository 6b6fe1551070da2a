/*
 * Shows a comma-joined list of contact names in one row. Tapping the row opens
 * CommonChooseActivity to pick people, with the single contact passed as a cached contact. setMen
 * and setContact only store values; updateMenText pushes the names into the view. updateMenText
 * runs in onCreateView, so it must be called again after a later setMen. Before the chooser opens,
 * the application-wide roster chooser is cleared.
 */
package com.garsadex.pocket.roster.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class HandOverFragment extends Fragment {
    private RelativeLayout container;
    private TextView menValueView;

    private List<Contact> men;
    private Contact contact;

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the click listener can check that the activity is still alive and launch from
        // it.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_handover, container, false);

        this.container = (RelativeLayout) v.findViewById(R.id.rl_handover_men);
        this.container.setOnClickListener(clickListener);
        this.menValueView = (TextView) v.findViewById(R.id.tv_handover_men_value);

        updateMenText();

        return v;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored once the activity is gone or finishing.
            if (activity != null && !activity.isFinishing()) {
                MoaApplication.getInstance2().getRosterChooser().clear();
                ArrayList<Contact> cachedContacts = new ArrayList<Contact>();

                cachedContacts.add(contact);
                ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                // Person chooser limited to 15, with 15 also as the extension tag, the contact
                // list shown partially and no confirmation step.
                builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                        .setMaxNum(15)
                        .setChoiceMode(false)
                        .setChoiceMode(true)
                        .setEnabled(false)
                        .setActivity(activity)
                        .setCachedContacts(cachedContacts)
                        .setSelectionType(ContactCheckState.TYPE_UNCHECK_DISABLE)
                        .setShowAll(false)
                        .setExtensionTag(15)
                        .setConfirmRequired(false);

                Intent intent = new Intent(activity, CommonChooseActivity.class);
                // Passed under "choose_param", the same key GroupFragment reads its
                // ChooserParamHolder from.
                intent.putExtra("choose_param", builder.build());
                startActivity(intent);
            }
        }
    };

    public void setMen(List<Contact> men) {
        this.men = men;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Needs onCreateView to have run, because menValueView is set there.
     */
    public void updateMenText() {
        menValueView.setText(joinContactNames(men));
    }

    /**
     * Null entries are skipped and do not count, so [A, null, B] gives "A,B". A null or empty list
     * gives an empty string.
     */
    private String joinContactNames(List<Contact> contacts) {
        String names = "";
        if (contacts != null && contacts.size() > 0) {
            int i = 0;
            StringBuilder sb = new StringBuilder();
            for (Contact contact : contacts) {
                if (contact != null) {
                    i++;
                    if (i == 1) {
                        sb.append(contact.name);
                    } else {
                        sb.append(',').append(contact.name);
                    }
                }
            }

            names = sb.toString();
        }

        return names;
    }
}
