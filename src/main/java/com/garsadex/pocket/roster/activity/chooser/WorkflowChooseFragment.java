/*
 * A list fragment for one department level. A background AsyncTask loads that department's
 * sub-departments, then its members, and the shared items list is refilled on the UI thread. Each
 * click hands the raw Group or Contact to the host. The host later pushes the chosen person back
 * through setSelectedContact, which redraws the check marks. The group id and the selected contact
 * travel in the fragment arguments, so a re-created fragment reads them again.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批人选择的一页：某部门的下级部门和成员。点部门交给宿主进入下一级，点人交给宿主选中。
 * 宿主 Activity 须实现 {@link ChooseCallback2}。
 */
public class WorkflowChooseFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_SELECTED = "selected_contact";

    /**
     * Department whose children are listed. It is 1 when the arguments lack the key, matching
     * ChooserFragmentFactory.ALL_MEMBERS_GROUP_ID.
     */
    private long groupId;
    private Contact selectedContact;
    /**
     * Sub-departments come first, then contacts, in query order. The list is only rewritten in
     * onPostExecute on the UI thread, and the adapter reads it directly.
     */
    private final List<Object> items = new ArrayList<Object>();
    private ItemAdapter adapter;
    /**
     * Stays null when the activity does not implement ChooseCallback2, and clicks are then
     * ignored.
     */
    private ChooseCallback2 host;

    public static WorkflowChooseFragment newInstance(long groupId, Contact selectedContact) {
        WorkflowChooseFragment f = new WorkflowChooseFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        // A null selected contact is stored and read back as null, which means no row is checked.
        args.putParcelable(ARG_SELECTED, selectedContact);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is guarded, so a host without the interface does not fail here; it just never
        // receives clicks.
        if (activity instanceof ChooseCallback2) {
            host = (ChooseCallback2) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getLong(ARG_GROUP_ID, 1L);
            selectedContact = getArguments().getParcelable(ARG_SELECTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a ListView with id android.R.id.list; otherwise setAdapter below
        // fails on null.
        View root = inflater.inflate(R.layout.layout_listview, container, false);
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        // The adapter starts empty and is refreshed when the load task finishes.
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts after onCreateView has set the adapter, so onPostExecute can notify it.
        // Each call to onActivityCreated starts a fresh load.
        new LoadTask().execute(groupId);
    }

    /** 标记当前选中的人 */
    public void setSelectedContact(Contact contact) {
        this.selectedContact = contact;
        // Before onCreateView there is no adapter. The stored contact is then used on the first
        // draw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The list's adapter; null before the view is created. */
    public ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the same adapter as getAdapter.
     */
    public ItemAdapter getChooseAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside items and clicks that arrive without a host.
        if (host != null && position >= 0 && position < items.size()) {
            host.onObjectSelected(items.get(position));
        }
    }

    private class LoadTask extends AsyncTask<Long, Void, List<Object>> {
        @Override
        protected List<Object> doInBackground(Long... params) {
            // Partial results are kept: if the contact query fails after the groups loaded, the
            // groups still show.
            List<Object> result = new ArrayList<Object>();
            try {
                result.addAll(GroupDao.INSTANCE.querySubGroups(params[0]));
                result.addAll(ContactDaoImpl.INSTANCE.listByDepartment(params[0]));
            } catch (SQLException e) {
                AppLogger.error("WorkflowChooseFragment", "load: " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            // Replaces rather than appends, so a repeated load does not duplicate rows.
            items.clear();
            items.addAll(result);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class ItemAdapter extends BaseAdapter {
        /** true marks the chosen person with a radio mark, false with a check box. */
        private boolean singleChoice;

        public void setSingleChoice(boolean singleChoice) {
            this.singleChoice = singleChoice;
            notifyDataSetChanged();
        }

        /**
         * Forwards to the fragment, which stores the contact and refreshes this adapter.
         */
        public void setSelectedContact(Contact contact) {
            WorkflowChooseFragment.this.setSelectedContact(contact);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids change when the list reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come from the platform single-choice layout and are recycled. Group rows hide
            // the mark instead of resetting the checked flag, while contact rows always set it.
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(
                            android.R.layout.simple_list_item_single_choice, parent, false));
            Object o = items.get(position);
            // Each item must be a Group or a Contact; anything else fails the Contact cast below.
            if (o instanceof Group) {
                Group g = (Group) o;
                row.setText(g.name);
                row.setCheckMarkDrawable(null);
            } else {
                Contact c = (Contact) o;
                row.setText(c.name);
                // Matches by serverId, not by object. For example, a selected contact with
                // serverId 42 checks every row whose contact has serverId 42.
                row.setChecked(selectedContact != null && selectedContact.serverId == c.serverId);
                // The drawable is chosen after setChecked, so isChecked reflects this row.
                if (singleChoice) {
                    row.setCheckMarkDrawable(row.isChecked() ? android.R.drawable.radiobutton_on_background
                            : android.R.drawable.radiobutton_off_background);
                } else {
                    row.setCheckMarkDrawable(row.isChecked() ? android.R.drawable.checkbox_on_background
                            : android.R.drawable.checkbox_off_background);
                }
            }
            return row;
        }
    }
}
