/*
 * Abstract chooser fragment that lists an organisation's groups followed by its contacts in a
 * pull-to-refresh list. onActivityCreated creates items, lets the subclass fill it, and then wires
 * the adapter and image provider to it. refreshStructure starts a StructureService pull. Failures
 * go to the retry view, cached snapshots go to showCachedData, and network results go to
 * onNetworkResult on the UI thread. Both result handlers clear and refill items in place, groups
 * first and contacts after, then set the adapter counts and notify it. Only one pull task is kept
 * at a time, and it is cancelled on destroy.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImComparators;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.ChangeAdminActivity;
import com.garsadex.pocket.roster.activity.RosterChooserAdapter;
import com.garsadex.pocket.roster.activity.StructureData;
import com.garsadex.pocket.roster.activity.StructureService;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactSelectionAdapter;
import com.garsadex.pocket.roster.helper.ContactGroupHelper;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.garsadex.pocket.uin.common.HeaderStateListener;
import com.garsadex.pocket.uin.common.HeaderWatchedListView;
import com.garsadex.pocket.uin.common.HeaderWatchedPullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseCompanyChooseFragment extends BaseImageCacheFragment {
    protected ChooseListAdapter adapter;
    /**
     * Shared display list mixing Group and Contact objects. After onActivityCreated it is only
     * cleared and refilled, never reassigned.
     */
    protected List<Object> items;
    private ChooserSelection selectionHelper;
    /**
     * Group id that the retry tap in switchNullRefresh pulls again; this class only reads it.
     */
    protected long structureId;

    protected HeaderWatchedListView listView;
    protected HeaderWatchedPullListView pullListView;
    private HeaderStateListener headerWatcher;

    private TextView emptyView;

    public ChooseListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionHelper = new ChooserSelection();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null when the host activity does not implement HeaderStateListener, and that null
        // is what the list view receives.
        if (activity instanceof HeaderStateListener) {
            headerWatcher = (HeaderStateListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_costruct_new, null);
        pullListView = (HeaderWatchedPullListView) view.findViewById(R.id.pull);
        // The inner list that actually holds the rows; the pull wrapper only supplies the refresh
        // gesture and the update-time label.
        listView = (HeaderWatchedListView) pullListView.getRefreshableView();
        emptyView = (TextView) view.findViewById(R.id.txt_null_fresh);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // items must exist before initChooseItems so that the subclass can fill it before the
        // adapter is built over it.
        items = new ArrayList<Object>();

        initChooseItems();

        adapter = new ChooseListAdapter(getActivity(), items);

        // The image provider is built over the same items list, and showCachedData builds it again
        // after refilling the list.
        imageCache.setProvider(new ContactSelectionAdapter(items));
        adapter.setImageCache(imageCache);

        // Lets ChangeAdminActivity decide whether rows can be changed; other hosts keep the
        // adapter's default.
        if (getActivity() != null && getActivity() instanceof ChangeAdminActivity) {
            adapter.setCanChange(((ChangeAdminActivity) getActivity()).isCanChange());
        }

        listView.setAdapter(adapter);
        listView.setHeaderWatcher(headerWatcher);
    }

    /**
     * 初始化选择器。联系人的可选项定义要放到子类中
     */
    public abstract void initChooseItems();

    public ChooseListAdapter getCurrentAdapter() {
        return adapter;
    }

    /**
     * Pull currently in flight; replaced by each refreshStructure call.
     */
    private StructureService.PullStructureTask loadTask;

    public void refreshStructure(long groupId, final boolean useCache, final boolean forceNetwork) {
        // Cancels any earlier pull before starting a new one, so results from a superseded request
        // are not also handled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = StructureService.startPull(groupId, useCache, forceNetwork, new StructureService.OnPullRefreshCallback() {
            @Override
            public void onUpdateTimeCallback(long time) {
                // A time of 0 is shown as "updated now" rather than as an epoch timestamp.
                if (time == 0) {
                    pullListView.setLastUpdatedNow();
                } else {
                    pullListView.setLastUpdateTime(time);
                }
            }

            @Override
            public void onPullDataCallback(StructureData data) {
                // Drops the result once the fragment is detached, because every branch below needs
                // the activity.
                if (getActivity() == null) {
                    return;
                }

                // Null data means the load failed. A cache-mode failure only closes the pull
                // indicator, a forced network load shows the retry view, and a normal load shows
                // the retry view only when nothing is already listed.
                if (data == null) {
                    ProgressDialogUtils.dismissProgress();
                    if (BaseCompanyChooseFragment.this.getActivity() != null) {
                        BaseCompanyChooseFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppLogger.info("BaseCompanyChoose", "组织结构数据加载失败.");
                                // 缓存模式出现了问题
                                if (useCache) {
                                    pullListView.onPullDownRefreshComplete();
                                } else if (forceNetwork) {
                                    switchNullRefresh(0);
                                } else {
                                    // 普通的情况
                                    if (!CollectionUtils.isNotEmpty(items)) {
                                        switchNullRefresh(0);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    final List<ContactChoice> contactChoices = data.members;
                    final List<GroupChoice> groupChoices = data.groups;
                    final Group parentGroup = data.parentGroup;
                    // Network results are handled on the UI thread through runOnUiThread. Cached
                    // results call showCachedData directly from this callback.
                    if (!data.fromCache) {
                        if (BaseCompanyChooseFragment.this.getActivity() != null) {
                            BaseCompanyChooseFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switchNullRefresh(1);
                                    pullListView.onPullDownRefreshComplete();
                                    pullListView.setLastUpdatedNow();
                                    // useCache is passed as the changed argument, so for a
                                    // cache-mode load onNetworkResult also closes the pull
                                    // indicator and skips the empty-list progress dismissal.
                                    BaseCompanyChooseFragment.this.onNetworkResult(contactChoices, groupChoices, useCache, parentGroup);
                                }
                            });
                        }
                    } else {
                        // 缓存模式下
                        showCachedData(contactChoices, groupChoices, useCache, parentGroup);
                    }
                }
            }

            // Person counts are ignored by this chooser.
            @Override
            public void onPersonNumberCallback(long number) {

            }
        });
    }

    /**
     * 组织结构网络数据回调
     *
     * @param contacts
     * @param groups
     * @param changed
     */
    public void onNetworkResult(List<ContactChoice> contacts, List<GroupChoice> groups, boolean changed, Group group) {
        // Treats the network choices as changes against what is already listed rather than as a
        // full replacement.
        AppLogger.info("BaseCompanyChoose", "请求公司数据 网络回调。父部门：" + group);

        MoaApplication.getInstance2().onStructureLoaded();
        if (changed) {
            pullListView.onPullDownRefreshComplete();
        }

        // Clears any progress dialog when nothing was listed yet, or when the list holds only the
        // empty-group placeholder.
        if (!CollectionUtils.isNotEmpty(items) && !changed) {
            ProgressDialogUtils.dismissProgress();
        }

        if (items != null && items.size() == 1 && items.get(0) instanceof RosterChooserAdapter.EmptyGroupMarker) {
            ProgressDialogUtils.dismissProgress();
        }

        List<Contact> contactList = new ArrayList<Contact>();
        List<Group> groupList = new ArrayList<Group>();

        // Seeds the working lists from the current items, dropping duplicates by equals, so that
        // entries not mentioned in this result are kept.
        for (Object item : items) {
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                if (!contactList.contains(contact)) {
                    contactList.add(contact);
                }
            } else if (item instanceof Group) {
                Group groupUnit = (Group) item;
                if (!groupList.contains(groupUnit)) {
                    groupList.add(groupUnit);
                }
            }
        }
        for (ContactChoice contactChoice : contacts) {
            // A single choice without a contact ends the whole method at once: items, counts and
            // the adapter stay exactly as they were.
            if (contactChoice.contact == null) {
                return;
            }
            if (contactChoice.contact != null) {
                // ADD, NOCHANGE and UPDATE all mean "present": a new contact is appended, and an
                // equal one already listed is replaced at its index by the newer object. DELETE
                // removes it, and any other choice is ignored.
                if (contactChoice.choice == OpType.ADD
                        || contactChoice.choice == OpType.NOCHANGE
                        || contactChoice.choice == OpType.UPDATE) {
                    if (!contactList.contains(contactChoice.contact)) {
                        contactList.add(contactChoice.contact);
                    } else {
                        int index = contactList.indexOf(contactChoice.contact);
                        contactList.set(index, contactChoice.contact);
                    }
                } else if (contactChoice.choice == OpType.DELETE) {
                    if (contactList.contains(contactChoice.contact)) {
                        contactList.remove(contactChoice.contact);
                    }
                }
            }
        }
        try {
            // An IllegalArgumentException from the spelling comparator is swallowed, and the
            // method goes on with the list as the failed sort left it.
            Collections.sort(contactList, new ImComparators.ContactSpellComparator());
        } catch (IllegalArgumentException e) {
        }
        // New groups are inserted at the front. An existing group is replaced only when its name,
        // sub-group count or member count differs; for example, a member count of 5 becoming 6
        // swaps in the new object.
        for (GroupChoice groupItem : groups) {
            if (groupItem.choice == OpType.ADD
                    || groupItem.choice == OpType.NOCHANGE
                    || groupItem.choice == OpType.UPDATE) {
                if (!groupList.contains(groupItem.group)) {
                    groupList.add(0, groupItem.group);
                } else {
                    int index = groupList.indexOf(groupItem.group);
                    Group g = groupList.get(index);
                    if (!g.getName().equals(groupItem.group.getName())
                            || g.subGroupCount != groupItem.group.subGroupCount
                            || g.memberCount != groupItem.group.memberCount) {
                        groupList.set(index, groupItem.group);
                    }
                }
            } else if (groupItem.choice == OpType.DELETE) {
                if (groupList.contains(groupItem.group)) {
                    groupList.remove(groupItem.group);
                }
            }
        }
        // Counts are taken after all changes are applied and are passed to the adapter below.
        int memberNum = contactList.size();
        int groupNum = groupList.size();

        // Rebuilds the list in place as all groups first, then all contacts, so positions 0 to
        // groupNum − 1 are groups.
        items.clear();
        ContactGroupHelper.sortGroups(group, groupList);
        if (CollectionUtils.isNotEmpty(groupList)) {
            items.addAll(groupList);
        }

        ContactGroupHelper.applyGroupOrder(group, contactList);
        items.addAll(contactList);
        adapter.setCounts(groupNum, memberNum);

        adapter.notifyDataSetChanged();
    }

    /**
     * 缓存的数据显示
     */
    public void showCachedData(List<ContactChoice> contacts, List<GroupChoice> groups, boolean changed, Group group) {
        MoaApplication.getInstance2().onStructureLoaded();
        // When the cache has neither contacts nor groups and this is not a cache-mode load, a
        // progress dialog is shown until the network result arrives.
        if (!CollectionUtils.isNotEmpty(contacts) && !CollectionUtils.isNotEmpty(groups) && getActivity() != null) {
            if (!changed) {
                ProgressDialogUtils.showProgress(getActivity(), 0);
            }
        }
        List<Contact> contactList = new ArrayList<Contact>();
        List<Group> groupList = new ArrayList<Group>();
        for (ContactChoice contactItem : contacts) {
            if (contactItem.contact != null) {
                if (!contactList.contains(contactItem.contact)) {
                    contactList.add(contactItem.contact);
                }
            }
        }
        for (GroupChoice groupItem : groups) {
            if (groupItem.group != null) {
                // A cached choice without a group stops the method before items is touched, so the
                // previous list stays on screen.
                if (!groupList.contains(groupItem.group)) {
                    groupList.add(groupItem.group);
                }
            } else {
                // 本地数据丢失
                return;
            }
        }

        items.clear();
        ContactGroupHelper.sortGroups(group, groupList);
        if (CollectionUtils.isNotEmpty(groupList)) {
            items.addAll(groupList);
        }

        ContactGroupHelper.applyGroupOrder(group, contactList);
        items.addAll(contactList);

        // The image provider is built again over the refilled items.
        imageCache.setProvider(new ContactSelectionAdapter(items));

        // Counts are taken by the type of each entry in the rebuilt list, which equals the two
        // list sizes because only groups and contacts were added.
        int memberNum = 0;
        int groupNum = 0;
        for (Object obj : items) {
            if (obj instanceof Contact) {
                memberNum++;
            } else if (obj instanceof Group) {
                groupNum++;
            }
        }
        adapter.setCounts(groupNum, memberNum);

        adapter.notifyDataSetChanged();
    }

    /**
     * 切换刷新按钮状态
     *
     * @param action
     */
    public void switchNullRefresh(int action) {
        // Action 0 shows the retry text, and tapping it clears the text and forces a network pull
        // of structureId without the cache. Action 1 hides the view. Action 2 shows it blank while
        // loading. Any other value does nothing.
        switch (action) {
            case 0:
                Log.i("BaseCompanyChoose", "switchNullRefresh SWITCH_SHOW");
                //显示状态
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.touch_the_screen_to_retry);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyView.setText("");
                        refreshStructure(structureId, false, true);
                    }
                });
                break;
            case 1:
                Log.i("BaseCompanyChoose", "switchNullRefresh SWITCH_HIDE");
                emptyView.setVisibility(View.GONE);
                break;
            case 2:
                Log.i("BaseCompanyChoose", "switchNullRefresh SWITCH_LOADING");
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending pull so that its callbacks do not run against a destroyed fragment.
        if (loadTask != null &&
                !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }
}
