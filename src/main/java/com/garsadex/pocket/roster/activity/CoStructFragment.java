/*
 * Shows one level of the organisation: either a fixed group list given at creation, or the
 * subgroups and members of groupId pulled through StructureService. reloadData starts the pull,
 * and apply merges each batch into items on the UI thread, then updates the adapter's counts and
 * the host's title and member count. Clicking a group asks the host to open it. Clicking a member
 * opens its details, or in choose mode toggles its selection and reports it to the host. The host
 * must be a BaseImageCacheActivity and may implement OnGroupSelectedListener and ChooseCallback2.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactSelectionAdapter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织结构的一层：某部门的下级部门和成员（或给定的一组部门）。点部门交给宿主进入下一层；
 * 选人时点人切换其选中状态并交给宿主（{@link ChooseCallback2}），否则打开人员详情。
 */
public class CoStructFragment extends Fragment implements AdapterView.OnItemClickListener {

    /** 宿主 Activity 实现：标题、进入下级部门、成员数 */
    public interface OnGroupSelectedListener {
        /**
         * Called with the parent group's name when a pulled batch has one.
         */
        void onTitleChanged(String title);

        /**
         * Receives the clicked group's server id as a string.
         */
        void onChildSelected(String groupId);

        /**
         * Receives the number of contacts in the list, with groups not counted.
         */
        void onCountChanged(long count);
    }

    private static final String ARG_GROUP_ID = "group_id";
    private static final String ARG_PARAMS = "choose_param";
    private static final String ARG_MANAGER_CHANGE = "manager_change";
    private static final String ARG_FROM_GROUP_LIST = "from_group_list";
    private static final String ARG_SEARCH = "search_mode";
    private static final String ARG_GROUPS = "groups";

    /**
     * -1 means no group: reloadData then loads nothing unless a fixed group list was given.
     */
    private long groupId = -1;
    private ChooserParamHolder chooserParams;
    /**
     * Set only by newGroupListInstance; the list is then shown as is, without a pull.
     */
    private ArrayList<Group> fixedGroups;
    /**
     * A mixed Group and Contact list shared by reference with the adapter and the image provider,
     * so edits show after a refresh.
     */
    private final List<Object> items = new ArrayList<Object>();
    private RosterChooserAdapter adapter;
    private ListView listView;
    private OnGroupSelectedListener listener;
    private TitleBar titleBar;
    /**
     * When false, contacts not yet chosen can't be added, but chosen ones can still be removed.
     */
    private boolean confirmEnabled = true;
    /**
     * The running pull, cancelled before a new one starts and in onDestroy.
     */
    private StructureService.PullStructureTask task;

    public static CoStructFragment newInstance(long groupId, ChooserParamHolder params, boolean managerChange,
            boolean fromGroupList, boolean searchMode) {
        CoStructFragment f = new CoStructFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_GROUP_ID, groupId);
        args.putParcelable(ARG_PARAMS, params);
        args.putBoolean(ARG_MANAGER_CHANGE, managerChange);
        args.putBoolean(ARG_FROM_GROUP_LIST, fromGroupList);
        args.putBoolean(ARG_SEARCH, searchMode);
        f.setArguments(args);
        return f;
    }

    /** 只列出这些部门 */
    public static CoStructFragment newGroupListInstance(ArrayList<Group> groups) {
        CoStructFragment f = new CoStructFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_GROUPS, groups);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnGroupSelectedListener) {
            listener = (OnGroupSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getLong(ARG_GROUP_ID, -1);
            chooserParams = args.getParcelable(ARG_PARAMS);
            fixedGroups = args.getParcelableArrayList(ARG_GROUPS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_listview, container, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        adapter = new RosterChooserAdapter(getActivity(), items, chooserParams, 0, 0, false);
        // Assumes the host is a BaseImageCacheActivity; any other host throws a ClassCastException
        // here.
        ImageWorker images = ((BaseImageCacheActivity) getActivity()).getImageCache();
        images.setProvider(new ContactSelectionAdapter(items));
        adapter.setImageLoader(images);
        if (getActivity() instanceof ChooseCallback2) {
            adapter.setChooseCallback((ChooseCallback2) getActivity());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView because reloadData needs the adapter created there.
        reloadData();
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    /** 宿主的确定按钮是否可用 */
    public void setConfirmEnabled(boolean enabled) {
        this.confirmEnabled = enabled;
    }

    /** 选择状态变了：重画勾选 */
    public void refreshSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onGroupRemoved(Group group) {
        MoaApplication.getInstance2().getPendingGroups().remove(group);
        refreshSelection();
    }

    /** 重新载入：先本地，再按需向服务器同步 */
    public void reloadData() {
        // A fixed list replaces items and counts every entry as a department; no pull is started.
        if (fixedGroups != null) {
            items.clear();
            items.addAll(fixedGroups);
            adapter.setDeptCount(fixedGroups.size());
            return;
        }
        if (groupId < 0) {
            return;
        }
        if (task != null) {
            task.cancel(true);
        }
        // Only pulled data is handled; the update-time and member-total callbacks do nothing.
        task = StructureService.startPull(groupId, true, false, new StructureService.OnPullRefreshCallback() {
            @Override
            public void onUpdateTimeCallback(long updateTime) {
            }

            @Override
            public void onPersonNumberCallback(long total) {
            }

            @Override
            public void onPullDataCallback(final StructureData data) {
                Activity activity = getActivity();
                // Batches that arrive with no Activity, after detach, or with null data are
                // dropped.
                if (activity == null || data == null) {
                    return;
                }
                // The merge is posted to the UI thread because it edits the list the adapter
                // draws.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apply(data);
                    }
                });
            }
        });
    }

    private void apply(StructureData data) {
        // A cached batch replaces what is shown; every other batch is merged into the current
        // list.
        if (data.fromCache) {
            items.clear();
        }
        if (data.groups != null) {
            for (GroupChoice gc : data.groups) {
                // DELETE removes an equal entry, an entry already present is replaced in place,
                // and a new group is inserted at the front, so new groups sit above members but
                // arrive reversed: A then B show as B, A.
                if (gc.choice == OpType.DELETE) {
                    items.remove(gc.group);
                } else if (items.contains(gc.group)) {
                    items.set(items.indexOf(gc.group), gc.group);
                } else {
                    items.add(0, gc.group);
                }
            }
        }
        if (data.members != null) {
            for (ContactChoice cc : data.members) {
                if (cc.choice == OpType.DELETE) {
                    items.remove(cc.contact);
                } else if (items.contains(cc.contact)) {
                    items.set(items.indexOf(cc.contact), cc.contact);
                } else {
                    items.add(cc.contact);
                }
            }
        }
        // For attendance choosing, each unselected group takes the status of the first matching
        // entry from the attendance entity; selected groups keep theirs.
        if (chooserParams != null && chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            // 考勤、模板的部门选择：下级部门也取已有的占用状态（同 CompanyChooseFragment.updateGroupStatuses）
            for (Object o : items) {
                for (WorkAttendanceGroupStatueResponse r : chooserParams.getWaEntity().getGroupStatuses()) {
                    if (o instanceof Group && r.groupId == ((Group) o).serverId && !chooserParams.getSelectedGroups().contains(o)) {
                        ((Group) o).groupStatue = r.groupStatus;
                        break;
                    }
                }
            }
        }
        // Anything that isn't a Contact counts as a department: 3 groups and 5 contacts give 3 and
        // 5.
        int count = 0;
        for (Object o : items) {
            if (o instanceof Contact) {
                count++;
            }
        }
        adapter.setDeptCount(items.size() - count);
        adapter.setContactCount(count);
        if (listener != null) {
            // The title changes only when the parent group has a name; the count is always
            // reported.
            if (data.parentGroup != null && data.parentGroup.name != null) {
                listener.onTitleChanged(data.parentGroup.name);
            }
            listener.onCountChanged(count);
        }
        refreshSelection();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes header rows from the position; header clicks and out-of-range positions do
        // nothing.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= items.size()) {
            return;
        }
        Object o = items.get(index);
        if (o instanceof Group) {
            if (listener != null) {
                listener.onChildSelected(String.valueOf(((Group) o).serverId));
            }
            return;
        }
        Contact contact = (Contact) o;
        // Without chooser params the list is browse-only, and a member click opens its detail
        // page.
        if (chooserParams == null) {
            RosterNavigator.openPersonDetail(getActivity(), contact.serverId);
            return;
        }
        // Blocks a contact the binder marks disabled, or, while adding is off, one not already
        // chosen; since && binds tighter than ||, a disabled contact is blocked even when adding
        // is on.
        if (!confirmEnabled && !chooserParams.getChoiceMode().contains(contact)
                || ChooserCheckBinder.isDisabled(chooserParams, contact)) {
            return;
        }
        // Toggles the choice, tells the host, then redraws the checks.
        chooserParams.getChoiceMode().toggle(contact);
        if (getActivity() instanceof ChooseCallback2) {
            ((ChooseCallback2) getActivity()).onObjectSelected(contact);
        }
        refreshSelection();
    }
}
