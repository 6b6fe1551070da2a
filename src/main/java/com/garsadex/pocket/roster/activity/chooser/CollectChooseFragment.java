/*
 * Shows the "my favorited" list inside the chooser: the user's own contact first, then the
 * contacts loaded from the collection store, with a search bar and a section header above them.
 * The fragment reads the chooser parameters from its "choose_param" argument, registers with the
 * hosting ChooserHost, and rebuilds the contact list on every resume. Clicking a person toggles
 * the shared selection, then either finishes the chooser in single choice or reports the contact
 * to ChooserFragmentFactory.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.common.interfaces.ChooserHost;
import com.garsadex.pocket.roster.activity.SearchActivity;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactSelectionAdapter;
import com.garsadex.pocket.roster.activity.chooser.adapters.RecentChoiceAdapter;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.dao.CollectionRecentlyDao;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.CollectionRecentlyDataType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CollectChooseFragment extends BaseChooseFragment implements AdapterView.OnItemClickListener {

    private List<CollectionRecently> recentCollections;
    private ListView listView;
    private View rootView;
    private RecentChoiceAdapter adapter;
    private ChooserParamHolder chooserParams;
    private CollectionRecentlyDao collectionStore;
    private ChooserHost hostCallback;
    /**
     * The adapter holds this same list object, so after onActivityCreated the list must be changed
     * in place and never reassigned.
     */
    private List<Contact> contacts = new ArrayList<Contact>();
    private CollectionRecently myCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostCallback is set in onAttach, which runs before onCreate, so the host is already
        // available here.
        hostCallback.register(this);
        readArguments();
        contacts = new ArrayList<Contact>();
        collectionStore = new CollectionStoreImpl();
        // 获得个人员工对象
        Contact myContact = ContactService.getSelfContact();
        // Without a self contact myCollection stays null, and the list then shows only the stored
        // collections.
        if (myContact != null) {
            myCollection = new CollectionRecently();
            myCollection.contact = myContact;
            myCollection.serverId = String.valueOf(myContact.serverId);
            myCollection.type = CollectionRecentlyDataType.COLLECTION;
        }
    }

    public void readArguments() {
        Bundle args = getArguments();
        // SearchActivity receives the holder under the same key.
        chooserParams = args.getParcelable("choose_param");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_listview, null);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Headers are added before setAdapter, and their count offsets every click position in
        // onItemClick.
        setupHeaderViews();
        imageCache.setProvider(new ContactSelectionAdapter(contacts));
        adapter = new RecentChoiceAdapter(getActivity(), contacts, imageCache);
        adapter.setChooserParams(chooserParams);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setupHeaderViews() {
        View header = inflateSearchBar();
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The search screen gets the same parameters, so it applies the same choose type
                // and selection rules.
                intent.putExtra("choose_param", chooserParams);
                startActivity(intent);
            }
        });
        listView.addHeaderView(header);

        View sectionHeaderView = inflater.inflate(R.layout.new_sections_layout, listView, false);
        sectionHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView sectionView = (ImageView) sectionHeaderView.findViewById(R.id.img_sections_line_top);
        sectionView.setVisibility(View.VISIBLE);
        sectionView.setBackgroundColor(Color.parseColor("#e3e4e5"));
        sectionView = (ImageView) sectionHeaderView.findViewById(R.id.img_sections_line_bottom);
        sectionView.setVisibility(View.VISIBLE);
        sectionView.setBackgroundColor(Color.parseColor("#e3e4e5"));

        TextView sectionHeader = (TextView) sectionHeaderView.findViewById(R.id.txt_sections);

        listView.addHeaderView(sectionHeaderView);
        sectionHeader.setText(R.string.my_favorited);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostCallback = (ChooserHost) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so favorites changed elsewhere, for example while
        // SearchActivity was open, show up on return.
        reloadCollections();
    }

    public void reloadCollections() {
        try {
            this.recentCollections = collectionStore.listAll();
            contacts.clear();
            // Skips entries with no contact, contacts already listed (by equals) and contacts with
            // an empty nameAcronym.
            for (CollectionRecently c : recentCollections) {
                if (c.getContact() != null && !contacts.contains(c.getContact())
                        && !TextUtils.isEmpty(c.getContact().nameAcronym)) {
                    contacts.add(c.getContact());
                }
            }
            if (myCollection != null && myCollection.contact != null) {
                // The own contact goes to index 0, ahead of the stored favorites.
                contacts.add(0, myCollection.contact);
            }
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击列表头时不处理
        if (position < this.listView.getHeaderViewsCount()) {
            return;
        }
        // Only the two person types react; a null type or any other type ignores the click.
        if (chooserParams.getChooseType() == null) {
            return;
        }
        switch (chooserParams.getChooseType()) {
        case TYPE_CHOOSE_PERSON_NORMAL:
        case TYPE_CHOOSE_PERSON_CHAT:
            // Subtracting the header count maps list rows to contacts: with the search bar and the
            // section header, position 2 is contacts[0], which is the own contact when there is
            // one.
            Contact contact = contacts.get(position - listView.getHeaderViewsCount());
            // Contacts whose work status is INIT, or that ChooserCheckBinder marks as disabled,
            // cannot be toggled.
            if (contact.getWorkStatus() == WorkStatus.INIT || ChooserCheckBinder.isDisabled(chooserParams, contact)) {
                return;
            }
            chooserParams.getChoiceMode().toggle(contact);
            adapter.notifyDataSetChanged();
            // In single choice the chooser finishes right after the toggle; otherwise the factory
            // is told about the contact and the list stays open.
            if (chooserParams.getChoiceMode().getSelectionMode() == ChoiceMode.SINGLE_CHOICE) {
                ChooserFragmentFactory.finishChoose((Context) getActivity(), true, chooserParams);
            } else {
                ChooserFragmentFactory.onContactChosen(getActivity(), contact);
            }
            return;
        default:
            break;
        }
    }
}
