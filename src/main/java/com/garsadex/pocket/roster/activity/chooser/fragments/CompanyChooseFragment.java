/*
 * Shows one level of the company structure, with departments first and then contacts, in a
 * pull-to-refresh list for a chooser screen. Extra rows are put on top of the list according to
 * the choose type in the ChooserParamHolder. The call order is onAttach, then onCreate (which
 * reads the "choose_param" argument), then onCreateView, then onActivityCreated; onActivityCreated
 * builds the adapter, adds the header rows before setAdapter, and starts loadData. Loaded data
 * reaches refreshData, for cached rows, or onCompanyDataLoaded, for server rows. Both rebuild the
 * shared items list that the adapter and the image provider read. Row clicks change the selection
 * held by paramHolder and by MoaApplication.getInstance2(), and report it through
 * ChooserFragmentFactory, which can finish the screen or open a department or search screen.
 */
package com.garsadex.pocket.roster.activity.chooser.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.interfaces.ChooseCallback;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.RosterChooserAdapter;
import com.garsadex.pocket.roster.activity.StructureData;
import com.garsadex.pocket.roster.activity.StructureService;
import com.garsadex.pocket.roster.activity.chooser.BaseChooseFragment;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserConfig;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserSelection;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.GroupChooserHelper;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactChooserAdapter;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactSelectionAdapter;
import com.garsadex.pocket.roster.helper.ContactGroupHelper;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据启动方传入的选择类型，会在列表头部添加额外的布局。
 */
public class CompanyChooseFragment extends BaseChooseFragment implements AdapterView.OnItemClickListener {
    /**
     * Log tag used with AppLogger for this fragment's click and load messages.
     */
    private static final String TAG = "CompanyChooseFragment";

    /**
     * The attached activity, cast in onAttach. It is told about this fragment in onCreate so it
     * can call back into methods such as refreshAll or setEnterCount.
     */
    private ChooseCallback host;

    private PullListView pullListView;
    private TextView emptyText;
    private CusListView listView;
    private ContactChooserAdapter adapter;
    /**
     * One list object, created in onCreate and never replaced, so the adapter and the avatar
     * provider always read the same rows. Loads clear and refill it in place: Group rows come
     * first and Contact rows follow.
     */
    private List<Object> items;
    /**
     * Choose parameters from the "choose_param" fragment argument. The same object goes into every
     * search and department intent, and its selected, cached and choice-mode collections are
     * cleared or changed directly by the click handlers here.
     */
    private ChooserParamHolder paramHolder;
    private ChooserSelection selection;
    //获取数据任务
    private StructureService.PullStructureTask loadTask;

    //enter按钮
    private View enterItem;

    //mix模式下多出来的全部选择
    private View allChooseView;
    private TextView allChooseText;
    private CheckBox allCheckBox;

    // 分割线
    private ImageView mixLine;

    /**
     * Number of enter rows. -1 means the count has not arrived yet, so the header builders leave
     * the enter row at its layout default; 0 hides it and any positive value shows it.
     */
    private long enterCount = -1;

    /**
     * Check box of the customize header's "all" row. It is assigned only when addCustomizeHeader
     * runs with enableSearch set, so every use checks it for null.
     */
    private CheckBox customizeCheckBox;
    private View customizeView;

    /**
     * Both counters are reset to zero in onResume.
     */
    private int headerCountA;
    private int headerCountB;

    /**
     * 绑定host
     */
    @Override
    public void onAttach(Activity activity) {
        // The activity must implement ChooseCallback, or the cast below throws ClassCastException
        // while attaching. EnterClickListener is optional.
        super.onAttach(activity);

        host = (ChooseCallback) activity;
        if (activity instanceof EnterClickListener) {
            enterClickListener = (EnterClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host is set only once onAttach has run. Telling it here, before the arguments are read,
        // lets the activity keep a reference to this fragment early.
        if (host != null) {
            host.onFragmentAttached(this);
        }
        // The starter must put a ChooserParamHolder under "choose_param". addHeaders and loadData
        // read paramHolder without a null check.
        paramHolder = getArguments().getParcelable("choose_param");
        items = new ArrayList<Object>();
        // The selection adapter wraps the same items list, so avatars follow whatever rows are
        // loaded later. refreshData sets a new provider after each rebuild.
        imageCache.setProvider(new ContactSelectionAdapter(items));
        selection = new ChooserSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = null;
        try {
            // Inflates the full chooser layout and looks up the pull list, the empty or retry
            // text, and the inner list view that receives the header rows.
            layout = inflater.inflate(R.layout.fragment_costruct_new, container, false);
            pullListView = (PullListView) layout.findViewById(R.id.pull);
            emptyText = (TextView) layout.findViewById(R.id.txt_null_fresh);
            listView = (CusListView) pullListView.getRefreshableView();
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the code asks for a collection and inflates the lighter
            // pull-list layout. The view fields are not looked up from this fallback layout.
            System.gc();
            layout = inflater.inflate(R.layout.layout_pulllistview, container, false);
        }

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets the choose params and the image cache so rows can draw check state and
        // avatars for the current choose type.
        adapter = new ContactChooserAdapter(getActivity(), items);
        adapter.setChooserParams(paramHolder);
        adapter.setImageLoader(imageCache);
        // Headers are added before setAdapter because older ListView versions only accept
        // addHeaderView before an adapter is set. The header count also moves every row position
        // that onItemClick later maps back to items.
        addHeaders();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        pullListView.setOnRefreshListener(refreshListener);
        // The first load is not a pull refresh and does not force an error state. If it fails, the
        // retry text shows only when the list is still empty.
        loadData(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        headerCountA = 0;
        headerCountB = 0;
        if (allCheckBox != null) {
            // Another screen, such as the department screen started from a row click, may have
            // changed the app-wide all-members flag, so the check box is synced again on each
            // return.
            allCheckBox.setChecked(MoaApplication.getInstance2().isAllMembersChosen());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (customizeCheckBox != null && paramHolder != null &&
                paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE &&
                paramHolder.listStyle == ChooserConfig.ChooseMode.TYPE_DEFAULT) {
            // This uses the same rule as addCustomizeHeader for the default list style: the row
            // shows checked when all members are chosen or when recent is enabled on the params.
            customizeCheckBox.setChecked(ChooserFragmentFactory.isAllMembersChosen() ||	paramHolder.isRecentEnabled());

        }
        if (paramHolder != null && paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            // In work-attendance mode, department status marks are worked out again on every
            // resume, because the selection may have changed on a screen started from here.
            refreshWorkAttendance();
        }
    }

    private void addHeaders() {
        // Adds the header rows for the choose type. The case branches add exactly one header view;
        // TYPE_CHOOSE_CUSTOMIZE may add none, as decided in addCustomizeHeader.
        switch (paramHolder.getChooseType()) {
            case TYPE_CHOOSE_PERSON_CHAT:
                // Person-chat mode: a single container holds the search bar and the "choose a
                // group" enter row, and it is added as one header.
                View enterItemContainer = inflater.inflate(R.layout.view_searchbar_and_enteritem, listView, false);
                View searchBar = enterItemContainer.findViewById(R.id.search_bar);
                TextView searchText = (TextView) searchBar.findViewById(R.id.search_input_edittext);
                searchText.setText(R.string.contact_search_alert);
                searchBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search screen class comes from the factory for these params. The
                        // same paramHolder goes along so the search screen adds to the same
                        // selection.
                        Intent intent = new Intent(getActivity(), ChooserFragmentFactory.getSearchActivity(paramHolder));
                        intent.putExtra("choose_param", paramHolder);
                        startActivity(intent);
                    }
                });

                // The enter row reuses the department row layout with its section header and
                // divider hidden. It is kept in the enterItem field so setEnterVisibility can show
                // or hide it later.
                enterItem = enterItemContainer.findViewById(R.id.enter_item);
                FrameLayout layout = (FrameLayout) enterItem.findViewById(R.id.layout_sections);
                layout.setVisibility(View.GONE);
                TextView group = (TextView) enterItem.findViewById(R.id.txt_contact_group);
                group.setText(R.string.choose_a_group);
                View lineView = enterItem.findViewById(R.id.img_line);
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                // Visibility is set here only when enterCount is already known. While it is -1,
                // the row keeps its layout default until setEnterVisibility is called.
                if (enterCount != -1) {
                    enterItem.setVisibility(enterCount > 0 ? View.VISIBLE : View.GONE);
                }
                enterItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enterClickListener != null) {
                            enterClickListener.onEnterClick();
                        }
                    }
                });
                listView.addHeaderView(enterItemContainer);
                break;
            case TYPE_CHOOSE_GROUP:
            case TYPE_CHOOSE_DEPART_SINGLE:
                // Department modes get a single "all" row built from the department row layout,
                // with its divider, section header and arrow drawable removed.
                View allDepartView = inflater.inflate(R.layout.item_costruct_group_choose, listView, false);
                allDepartView.findViewById(R.id.img_line).setVisibility(View.GONE);
                LinearLayout.LayoutParams allDeptparLp = (LinearLayout.LayoutParams) allDepartView.findViewById(R.id.linear_text_container).getLayoutParams();
                // Converts 8 dp to pixels for the left margin of the text. For example, a density
                // of 2.0 gives 16 px, and the int cast drops any fraction.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                allDeptparLp.leftMargin = px;
                allDepartView.findViewById(R.id.layout_sections).setVisibility(View.GONE);
                TextView allDepartTv = (TextView) allDepartView.findViewById(R.id.txt_contact_group);
                allDepartTv.setCompoundDrawables(null, null, null, null);
                // The label comes from the caller's source tag if one is set. Otherwise
                // single-department mode shows the "none" text and group mode shows the "all
                // members" text.
                if (!isEmpty(paramHolder.getSourceTag())) {
                    allDepartTv.setText(paramHolder.getSourceTag());
                } else if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_DEPART_SINGLE) {
                    allDepartTv.setText(R.string.none_depart);
                } else if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_GROUP) {
                    allDepartTv.setText(R.string.all_member);
                }

                allCheckBox = (CheckBox) allDepartView.findViewById(R.id.check_choose);
                // The check box cannot take focus or clicks, so taps fall through to the row's own
                // click listener and the list item click is not blocked.
                if (allCheckBox != null) {
                    allCheckBox.setVisibility(View.VISIBLE);
                    allCheckBox.setFocusable(false);
                    allCheckBox.setClickable(false);
                    allCheckBox.setChecked(MoaApplication.getInstance2().isAllMembersChosen());
                }
                allDepartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single-department mode finishes with false and does not set the
                        // all-members flag. Group mode sets the flag and finishes with true. In
                        // both modes the pending groups are cleared before finishChoose, and the
                        // params' selected, choice and cached collections are cleared only after
                        // it.
                        allCheckBox.setChecked(true);
                        if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_DEPART_SINGLE) {
                            MoaApplication.getInstance2().getPendingGroups().clear();
                            ChooserFragmentFactory.finishChoose(getActivity(), false, paramHolder);
                            paramHolder.getSelectedGroups().clear();
                            paramHolder.getChoiceMode().clear();
                            paramHolder.getCachedContacts().clear();
                            paramHolder.getCachedGroups().clear();
                        } else if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_GROUP) {
                            MoaApplication.getInstance2().setAllMembersChosen(true);
                            MoaApplication.getInstance2().getPendingGroups().clear();
                            ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
                            paramHolder.getSelectedGroups().clear();
                            paramHolder.getChoiceMode().clear();
                            paramHolder.getCachedContacts().clear();
                            paramHolder.getCachedGroups().clear();
                        }
                    }
                });
                listView.addHeaderView(allDepartView);
                break;
            case TYPE_CHOOSE_MIX:
                // Mix mode uses its own header layout, where an all-choose row sits above an
                // optional enter row.
                addMixHeader();
                break;
            case TYPE_CHOOSE_WORKATTENDANCE:
                addGroupHeader();
                break;
            case TYPE_CHOOSE_CUSTOMIZE:
                addCustomizeHeader();
                break;
            default:
                // Any other choose type gets a search bar alone, which opens the same search
                // screen with the shared params.
                View searchItem = inflateSearchBar();
                TextView searchTv = ((TextView) searchItem.findViewById(R.id.search_input_edittext));
                searchTv.setText(R.string.contact_search_alert);
                searchItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChooserFragmentFactory.getSearchActivity(paramHolder));
                        intent.putExtra("choose_param", paramHolder);
                        startActivity(intent);
                    }
                });
                listView.addHeaderView(searchItem);
                break;
        }
    }

    public void setEnterCount(long enterCount) {
        // 状态从默认（未获取）转为0
        if (this.enterCount == -1 && enterCount == 0 && customizeView != null && listView != null) {
            if (!paramHolder.enableCreate && !paramHolder.enableSearch) {
                listView.removeHeaderView(customizeView);
            }
        }
        // Stored so that any header built later reads the current count when it decides whether to
        // show the enter row.
        this.enterCount = enterCount;
    }


    // 设置进入项及分割线的可见性
    public void setEnterVisibility(int visibility) {
        if (enterItem != null) {
            enterItem.setVisibility(visibility);
        }
        if (mixLine != null) {
            mixLine.setVisibility(visibility);
        }
    }


    /**
     * 创建TYPE_CHOOSE_MIX模式下的Header
     */
    public void addMixHeader() {
        // Mix header: refreshAllChooseView sets up the all-choose row inside it, and the enter row
        // is set up below.
        View allDepartView = inflater.inflate(R.layout.header_choose_mix, listView, false);
        mixLine = (ImageView) allDepartView.findViewById(R.id.img_mix_line);
        allChooseView = allDepartView.findViewById(R.id.all_choose);
        refreshAllChooseView();
        enterItem = allDepartView.findViewById(R.id.enter_item);
        // With a count of 0, the enter row and divider are hidden and no click listener is
        // attached. With -1, the row keeps its layout visibility but is still set up, so a later
        // setEnterVisibility can show it.
        if (enterCount == 0) {
            enterItem.setVisibility(View.GONE);
            mixLine.setVisibility(View.GONE);
            listView.addHeaderView(allDepartView);
        } else {
            if (enterCount > 0) {
                enterItem.setVisibility(View.VISIBLE);
                mixLine.setVisibility(View.VISIBLE);
            }
            FrameLayout layout = (FrameLayout) enterItem.findViewById(R.id.layout_sections);
            layout.setVisibility(View.GONE);
            TextView group = (TextView) enterItem.findViewById(R.id.txt_contact_group);
            group.setText(R.string.choose_a_group);
            View lineView = enterItem.findViewById(R.id.img_line);
            if (lineView != null) {
                lineView.setVisibility(View.GONE);
            }
            enterItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enterClickListener != null) {
                        enterClickListener.onEnterClick();
                    }
                }
            });
            listView.addHeaderView(allDepartView);
        }
    }

    public void addGroupHeader() {
        // Work-attendance header: the same "all members" row setup as refreshAllChooseView. Here
        // the row toggles a department-wide selection instead of finishing right away.
        allChooseView = inflater.inflate(R.layout.item_costruct_group_choose, listView, false);
        LinearLayout.LayoutParams allDeptparLp = (LinearLayout.LayoutParams) allChooseView.findViewById(R.id.linear_text_container).getLayoutParams();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        allDeptparLp.leftMargin = px;
        allChooseView.findViewById(R.id.layout_sections).setVisibility(View.GONE);
        allChooseText = (TextView) allChooseView.findViewById(R.id.txt_contact_group);
        allChooseText.setCompoundDrawables(null, null, null, null);
        allChooseText.setText(R.string.all_member);
        allCheckBox = (CheckBox) allChooseView.findViewById(R.id.check_choose);
        if (allCheckBox != null) {
            allCheckBox.setVisibility(View.VISIBLE);
            allCheckBox.setFocusable(false);
            allCheckBox.setClickable(false);
            allCheckBox.setChecked(MoaApplication.getInstance2().isAllMembersChosen());
        }
        View lineView = allChooseView.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);
        allChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked again inside the handler, so outside work-attendance mode
                // the row behaves like the group-mode "all" row: it sets the all-members flag,
                // finishes the choice and clears the params' collections.
                if (paramHolder.getChooseType() != ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
                    MoaApplication.getInstance2().setAllMembersChosen(true);
                    ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
                    paramHolder.getSelectedGroups().clear();
                    paramHolder.getChoiceMode().clear();
                    paramHolder.getCachedContacts().clear();
                    paramHolder.getCachedGroups().clear();
                } else {
                    // 1号就是全选部门
                    Group group = new Group();
                    // In work-attendance mode the row stands for the department with server id 1.
                    // A second tap on a checked row unchecks it, clears the flag, reports the
                    // group as unchosen, and returns before the cache clearing below.
                    group.setServerId(1);
                    if (null != allCheckBox) {
                        if (allCheckBox.isChecked()) {
                            allCheckBox.setChecked(false);
                            MoaApplication.getInstance2().setAllMembersChosen(false);
                            ChooserFragmentFactory.onGroupUnchosen(getActivity(), group);
                            return;
                        }
                        // When not yet checked, that one department replaces every selected group
                        // before finishChoose. The check box itself is not set here and is synced
                        // by later refreshes.
                        paramHolder.getSelectedGroups().clear();
                        paramHolder.getSelectedGroups().add(group);
                        ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
                    }
                }

                // These clears run on every path except the early return for unchecking.
                paramHolder.getChoiceMode().clear();
                paramHolder.getCachedContacts().clear();
                paramHolder.getCachedGroups().clear();
            }
        });
        //考勤通知全选部门逻辑
        updateAllChooseEnabled();
        listView.addHeaderView(allChooseView);
    }

    /**
     * 根据不同模式添加个性化模式
     */
    public void addCustomizeHeader() {
        // The three params flags decide what the customize header holds. Create shows the search
        // bar, search shows the "all" row, and sort shows the enter row. With none of them set, no
        // header is added.
        boolean searchMode = paramHolder.enableSearch;
        boolean creatMode = paramHolder.enableCreate;
        boolean sortMode = paramHolder.enableSort;
        if (searchMode || sortMode || creatMode) {
            // 当没有进入项，且创建不可用的时，不显示栏目
            if (!creatMode && sortMode && enterCount == 0) {
                return;
            }
            customizeView = inflater.inflate(R.layout.view_customize_choose, listView, false);
            View searchBarContainer = customizeView.findViewById(R.id.search_bar);
            TextView searchText = (TextView) searchBarContainer.findViewById(R.id.search_input_edittext);
            searchText.setText(R.string.contact_search_alert);
            // The search bar is shown only when enableCreate is set. enableSearch controls the
            // "all" row below instead.
            searchBarContainer.setVisibility(creatMode ? View.VISIBLE : View.GONE);
            searchBarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChooserFragmentFactory.getSearchActivity(paramHolder));
                    intent.putExtra("choose_param", paramHolder);
                    startActivity(intent);
                }
            });

            View allChooseContainer = customizeView.findViewById(R.id.all_choose_item);
            if (allChooseContainer != null) {
                if (searchMode) {
                    ImageView allChooserLine = (ImageView) allChooseContainer.findViewById(R.id.img_line);
                    customizeCheckBox = (CheckBox) allChooseContainer.findViewById(R.id.check_choose);
                    // The check box is not clickable, so the row listener owns the toggle. The
                    // row's section header, divider and arrow drawable are hidden to match the
                    // other "all" rows.
                    customizeCheckBox.setClickable(false);
                    TextView allChooseTv = (TextView) allChooseContainer.findViewById(R.id.txt_contact_group);
                    View sectionView = allChooseContainer.findViewById(R.id.layout_sections);
                    sectionView.setVisibility(View.GONE);
                    allChooserLine.setVisibility(View.GONE);
                    allChooseTv.setCompoundDrawables(null, null, null, null);
                    customizeCheckBox.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams allDeptparLp = (LinearLayout.LayoutParams) allChooseContainer.findViewById(R.id.linear_text_container).getLayoutParams();
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    allDeptparLp.leftMargin = px;

                    // The default list style uses the row as "all company members". The other
                    // styles use it as a shortcut that selects the current user.
                    if (paramHolder.listStyle == ChooserConfig.ChooseMode.TYPE_DEFAULT) {
                        if (!isEmpty(paramHolder.getSourceTag())) {
                            allChooseTv.setText(paramHolder.getSourceTag());
                        } else {
                            allChooseTv.setText(R.string.all_member);
                        }
                        customizeCheckBox.setChecked(ChooserFragmentFactory.isAllMembersChosen() || paramHolder.isRecentEnabled());
                        // "全部企业成员"全部选中
                        allChooseContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A choice that finishes the screen needs the network. When
                                // offline, a toast is shown and the check state is left unchanged.
                                if (paramHolder != null && paramHolder.finishOnSelect && !NetChangeReciver.isNetworkAvailable()) {
                                    toast(R.string.netwrk_error);
                                    return;
                                }
                                if (!customizeCheckBox.isChecked()) {
                                    // Choosing "all": every params selection is reset, a
                                    // department with server id 1 and the all-members name goes
                                    // into the app's pending groups, recent is enabled, the choice
                                    // is finished, and the activity is closed while still
                                    // attached.
                                    customizeCheckBox.setChecked(true);
                                    ChooserParamHolder.resetAll();
                                    Group group = new Group();
                                    group.serverId = 1;
                                    group.name = getString(R.string.all_member);
                                    MoaApplication.getInstance2().getPendingGroups().add(group);

                                    paramHolder.setRecentEnabled(true);
                                    ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);

                                    if (getActivity() != null) {
                                        ActivityUtils.onActivityFinish(getActivity());
                                    }
                                } else {
                                    // Unchoosing "all": the pending groups are cleared, the same
                                    // server-id-1 group is removed through the factory, and recent
                                    // is disabled. A group is built again here because
                                    // removeChosenGroup takes one to match against.
                                    Group group = new Group();
                                    group.serverId = 1;
                                    group.name = getString(R.string.all_member);
                                    customizeCheckBox.setChecked(false);
                                    MoaApplication.getInstance2().getPendingGroups().clear();
                                    ChooserFragmentFactory.removeChosenGroup(getContext(), paramHolder, group);
                                    paramHolder.setRecentEnabled(false);
                                }
                            }
                        });
                    } else {
                        // "我"全部选中
                        final Contact me = MoaApplication.getInstance2().getCurrentContact();
                        // If there is no current contact, the row keeps its layout text and gets
                        // no listener, so tapping it does nothing.
                        if (me != null) {
                            if (!isEmpty(paramHolder.getSourceTag())) {
                                allChooseTv.setText(paramHolder.getSourceTag());
                            } else {
                                allChooseTv.setText(me.name);
                            }
                            // The initial check state comes from whether the app's roster chooser
                            // already contains the current contact.
                            customizeCheckBox.setChecked(MoaApplication.getInstance2().getRosterChooser().contains(me));
                            allChooseContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (paramHolder != null && paramHolder.finishOnSelect && !NetChangeReciver.isNetworkAvailable()) {
                                        toast(R.string.netwrk_error);
                                        return;
                                    }
                                    // Adds or removes the current contact in the roster chooser,
                                    // then reports the contact through onContactChosen in both
                                    // directions so the host can update its summary. The redraw
                                    // refreshes the contact rows' check marks.
                                    if (!customizeCheckBox.isChecked()) {
                                        customizeCheckBox.setChecked(true);
                                        MoaApplication.getInstance2().getRosterChooser().add(me);
                                    } else {
                                        customizeCheckBox.setChecked(false);
                                        MoaApplication.getInstance2().getRosterChooser().remove(me);
                                    }
                                    ChooserFragmentFactory.onContactChosen(getActivity(), me);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else {
                    allChooseContainer.setVisibility(View.GONE);
                }
                View enterItemContainer = customizeView.findViewById(R.id.enter_item);
                // The enter row also has the department row layout. Its divider is hidden at first
                // and is shown again further down only when both rows are visible.
                ImageView enterItemLine = (ImageView) enterItemContainer.findViewById(R.id.img_line);
                if (enterItemContainer != null) {
                    if (sortMode) {
                        CheckBox enterItemCheckBox = (CheckBox) enterItemContainer.findViewById(R.id.check_choose);
                        TextView allDepartTv = (TextView) enterItemContainer.findViewById(R.id.txt_contact_group);
                        View sectionView = enterItemContainer.findViewById(R.id.layout_sections);
                        sectionView.setVisibility(View.GONE);
                        enterItemLine.setVisibility(View.GONE);
                        allDepartTv.setText(R.string.choose_a_group);
                        enterItemCheckBox.setVisibility(View.GONE);
                        // Kept in enterItem so setEnterVisibility can show it once the enter count
                        // arrives.
                        enterItem = enterItemContainer;
                        if (enterCount != -1) {
                            enterItemContainer.setVisibility(enterCount > 0 ? View.VISIBLE : View.GONE);
                        }
                        enterItemContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (enterClickListener != null) {
                                    enterClickListener.onEnterClick();
                                }
                            }
                        });
                    } else {
                        enterItemContainer.setVisibility(View.GONE);
                    }
                    // The divider between the rows is shown only when both the "all" row and the
                    // enter row are visible. For example, with search and sort both on and a
                    // positive count, the line appears.
                    if (enterItemContainer.getVisibility() == View.VISIBLE && allChooseContainer.getVisibility() == View.VISIBLE) {
                        enterItemLine.setVisibility(View.VISIBLE);
                    }
                    // The header is added only after the enter row container was found, together
                    // with the "all" row container.
                    listView.addHeaderView(customizeView);
                }
            }
        }
    }

    public void refreshAllChooseView() {
        // Sets up the all-choose row when it exists (it is set by the mix and work-attendance
        // builders). It sets the label, a non-clickable check box synced with the all-members
        // flag, and a click handler with the same rules as the work-attendance header.
        if (allChooseView != null) {
            LinearLayout.LayoutParams allDeptparLp = (LinearLayout.LayoutParams) allChooseView.findViewById(R.id.linear_text_container).getLayoutParams();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            allDeptparLp.leftMargin = px;
            allChooseView.findViewById(R.id.layout_sections).setVisibility(View.GONE);
            allChooseText = (TextView) allChooseView.findViewById(R.id.txt_contact_group);
            allChooseText.setCompoundDrawables(null, null, null, null);
            allChooseText.setText(R.string.all_member);
            allCheckBox = (CheckBox) allChooseView.findViewById(R.id.check_choose);
            if (allCheckBox != null) {
                allCheckBox.setVisibility(View.VISIBLE);
                allCheckBox.setFocusable(false);
                allCheckBox.setClickable(false);
                allCheckBox.setChecked(MoaApplication.getInstance2().isAllMembersChosen());
            }
            View lineView = allChooseView.findViewById(R.id.img_line);
            lineView.setVisibility(View.GONE);
            allChooseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paramHolder.getChooseType() != ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
                        MoaApplication.getInstance2().setAllMembersChosen(true);
                        ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
                        paramHolder.getSelectedGroups().clear();
                        paramHolder.getChoiceMode().clear();
                        paramHolder.getCachedContacts().clear();
                        paramHolder.getCachedGroups().clear();
                    } else {
                        // 1号就是全选部门
                        Group group = new Group();
                        group.setServerId(1);
                        if (null != allCheckBox) {
                            if (allCheckBox.isChecked()) {
                                allCheckBox.setChecked(false);
                                MoaApplication.getInstance2().setAllMembersChosen(false);
                                ChooserFragmentFactory.onGroupUnchosen(getActivity(), group);
                                return;
                            }
                            paramHolder.getSelectedGroups().clear();
                            paramHolder.getSelectedGroups().add(group);
                            ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
                        }
                    }
                    paramHolder.getChoiceMode().clear();
                    paramHolder.getCachedContacts().clear();
                    paramHolder.getCachedGroups().clear();
                }
            });
            // Only work-attendance mode lets server statuses decide whether the row stays usable.
            // Every other mode turns the row and its check box back on.
            if (ChooserType.TYPE_CHOOSE_WORKATTENDANCE == paramHolder.getChooseType()) {
                updateAllChooseEnabled();
            } else {
                if (allCheckBox != null) {
                    allCheckBox.setEnabled(true);
                }
                if (allChooseView != null) {
                    allChooseView.setEnabled(true);
                }
            }
        }
    }

    public boolean updateAllChooseEnabled() {
        // Decides from the server status list whether the "all" row stays usable. It returns true
        // when the row counts as unavailable and may remove the header when any department carries
        // the other-mark status. It returns false when it leaves the row enabled or has no
        // statuses. For example, the list [{id 5, other-mark}] removes the row and returns true;
        // the list [{id 1, self-mark}] with no pending groups enables the row and returns false.
        boolean isContain0 = false;
        // getWaEntity() is read without a null check, so callers must only reach here when the
        // params carry a work-attendance entity.
        List<WorkAttendanceGroupStatueResponse> list = paramHolder.getWaEntity().getGroupStatuses();
        if (CollectionUtils.isNotEmpty(list)) {
            for (WorkAttendanceGroupStatueResponse g : list) {
                // isContain0 records whether any department is marked by someone else. Only then
                // is the header removed; in the other cases a true result leaves the row in place.
                if (g.groupStatus == PB_WaGroupStatus.WA_OTHER_MARK) {
                    isContain0 = true;
                    break;
                }
            }
            if (CollectionUtils.isNotEmpty(list)) {
                // If all members are already chosen, the row stays enabled so it can be tapped
                // again to uncheck.
                if (MoaApplication.getInstance2().isAllMembersChosen()) {
                    if (null != allCheckBox) {
                        allCheckBox.setEnabled(true);
                    }
                    if (null != allChooseView) {
                        allChooseView.setEnabled(true);
                    }
                    return false;
                }
                // The one case that leaves the row usable is a single status for department 1.
                // When that status is self-mark and pending groups exist, the result depends on
                // whether department 1 is among them: if it is, the result is false; if not, the
                // result is true and the row may be removed.
                if (list.get(0).groupId == 1 && list.size() == 1) {
                    if (list.get(0).groupStatus == PB_WaGroupStatus.WA_SELF_MARK) {
                        if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())) {
                            Group mGroup = null;
                            for (Group g : MoaApplication.getInstance2().getPendingGroups()) {
                                if (g.serverId == 1) {
                                    mGroup = g;
                                    break;
                                }
                            }
                            if (mGroup == null) {
                                if (isContain0 && allChooseView != null) {
                                    listView.removeHeaderView(allChooseView);
                                }
                                return true;
                            }
                            return false;
                        } else {
                            if (null != allCheckBox) {
                                allCheckBox.setEnabled(true);
                            }
                            if (null != allChooseView) {
                                allChooseView.setEnabled(true);
                            }
                            return false;
                        }
                    } else {
                        if (null != allCheckBox) {
                            allCheckBox.setEnabled(true);
                        }
                        if (null != allChooseView) {
                            allChooseView.setEnabled(true);
                        }
                        return false;
                    }
                } else {
                    // More than one status, or a single status for another department, always
                    // returns true, whether or not the row was removed.
                    if (isContain0 && allChooseView != null) {
                        listView.removeHeaderView(allChooseView);
                        return true;
                    }
                    return true;
                }
            } else {
                if (null != allCheckBox) {
                    allCheckBox.setEnabled(true);
                }
                if (null != allChooseView) {
                    allChooseView.setEnabled(true);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 系统自动在主线程执行
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A custom click handler in the params can take over the click first; if it returns true,
        // nothing below runs, including onItemChosen.
        if (paramHolder != null && paramHolder.getItemClickHandler() != null && paramHolder.getItemClickHandler().onItemIntercept(getActivity(), parent, view, position, id, listView, items)) {
            return;
        }
        // List positions include the header rows, so they are shifted back into items. A negative
        // index is a header tap, and headers have their own listeners.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0) {
            return;
        }

        if (paramHolder == null) {
            return;
        }


        Object o = items.get(index);

        // Contact rows are skipped when the factory marks the contact as not choosable, or when
        // the params exclude it.
        if (o instanceof Contact) {
            Contact contact = (Contact) o;
            if (!ChooserFragmentFactory.isChoosable(contact)) {
                return;
            }
            //是否被剔除
            if (ChooserCheckBinder.isExcluded(paramHolder, o)) {
                return;
            }
            //选择上限是多少
            if (!ChooserFragmentFactory.isCustomizeChoose(paramHolder)) {

                // In plain modes a limit of -1 means no limit. At the limit, only contacts already
                // chosen can still be toggled, which lets a user deselect. For example, with limit
                // 3 and 3 chosen, tapping a chosen contact removes it, while tapping a new one
                // shows a toast. A max number of 0 selects the team text with 500 filled in; any
                // other value selects the group-chat text.
                if (paramHolder.getLimit() != -1) {
                    int num = paramHolder.getLimit();
                    int count = paramHolder.getChoiceMode().getChosen().size();
                    if (count >= num && !paramHolder.getChoiceMode().contains(contact)) {
                        if (paramHolder.getMaxNum() == 0) {
                            toastText(getString(R.string.team_numer_alert, 500));
                        } else {
                            toast(R.string.groupchat_numer_alert);
                        }
                    } else {
                        selectContact(contact);
                    }
                } else {
                    selectContact(contact);
                }
            } else {
                // Customize mode has its own limit, network and exclusivity rules in
                // selectContactWithLimit.
                selectContactWithLimit(contact);
            }
        } else if (o instanceof Group) {
            Group group = (Group) o;
            // Departments the user may not see, or has no permission to choose, only show a toast.
            if (ContactAvatarService.isRestricted(group)) {
                toast(R.string.domain_limit_see_number_item_group_tip);
                return;
            }
            if (ChooserFragmentFactory.isNoPermission(getActivity(), group)) {
                toast(R.string.choose_no_permission_special);
                return;
            }

            if (!ChooserFragmentFactory.isCustomizeChoose(paramHolder)) {
                //没选择的
                List<Group> selectedGroups = paramHolder.getSelectedGroups();
                // In plain modes, a department that is already selected, or marked by someone else
                // in work attendance, is ignored, and the log line records which test matched.
                if (selectedGroups.contains(group) ||
                        (group.groupStatue != null && group.groupStatue == PB_WaGroupStatus.WA_OTHER_MARK)) {
                    AppLogger.info(TAG, "点击群组不触发点击效果--->step1:" + selectedGroups.contains(group)
                            + " step2:" + group.groupStatue);
                    return;
                }
                int subGotCount = group.subGroupCount;
                int personSum = group.memberCount;
                AppLogger.info(TAG, "click group:" + group.getName() + "   count:" + (subGotCount + personSum));

                // Group-oriented modes only open departments that have subdepartments. Person
                // modes open any department so that its members can be listed.
                switch (paramHolder.getChooseType()) {
                    case TYPE_CHOOSE_DEPART_SINGLE:
                    case TYPE_CHOOSE_GROUP:
                    case TYPE_CHOOSE_WORKATTENDANCE:
                        if (subGotCount <= 0) {
                            AppLogger.info(TAG, "点击群组不触发点击效果2" + "  subGoupCount:" + subGotCount);
                            return;
                        }
                        break;
                    default:
                        break;
                }

                //缓存
                MoaApplication.getAllGroupsStatic().add(group);
                Intent infoIntent = new Intent(getActivity(), ChooserFragmentFactory.getGroupActivity(paramHolder));
                infoIntent.putExtra("groupname", group.getName());
                infoIntent.putExtra("serverid", group.getServerId());
                infoIntent.putExtra("choose_param", paramHolder);
                startActivity(infoIntent);
            } else {
                // Customize mode opens departments through selectGroup, which also applies its
                // filter and cache checks.
                selectGroup(group);
            }
        }
        // Reached after every contact or department path that did not return early, so the custom
        // handler sees completed choices and also clicks that were turned down by the limit toast.
        if (paramHolder != null && paramHolder.getItemClickHandler() != null) {
            paramHolder.getItemClickHandler().onItemChosen(getActivity(), parent, view, position, id, listView, items);
        }
    }

    /**
     * 选择联系人
     */
    public void selectContact(Contact contact) {
        //是mix模式并且选择的是具体人
        if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_MIX &&
                paramHolder.getSelectedGroups().size() == 1 &&
                paramHolder.getSelectedGroups().get(0).type != GroupType.ORGAN) {
            paramHolder.getSelectedGroups().clear();
        }
        // toggle adds the contact if absent and removes it if present; the redraw then updates its
        // check mark.
        paramHolder.getChoiceMode().toggle(contact);
        adapter.notifyDataSetChanged();
        //获取列表模式，如果是单途模式，并且是单选的,直接跳转
        if (paramHolder != null && paramHolder.getChoiceMode().getMode() == ChooserConfig.ChoiceMode.SINGLE_CHOICE && paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_PERSON_NORMAL) {
            ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
            if (paramHolder.isIncludeAll()) {
                ActivityUtils.onActivityFinish(getActivity());
            }
        } else {
            ChooserFragmentFactory.onContactChosen(getActivity(), contact);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 有限制的选择联系人
     */
    public void selectContactWithLimit(Contact contact) {

        // The factory calls below need an attached activity.
        if (getActivity() == null) {
            return;
        }

        // The network is required only when a single-choice tap would finish the screen.
        // Multi-choice taps and taps that do not finish the screen still work offline.
        if (paramHolder != null && paramHolder.getChoiceMode().getMode() == ChooserConfig.ChoiceMode.SINGLE_CHOICE && paramHolder != null && paramHolder.finishOnSelect && !NetChangeReciver.isNetworkAvailable()) {
            toast(R.string.netwrk_error);
            return;
        } else {
            // Same limit rule as onItemClick, but the text comes from the params' empty hint when
            // one is set, and otherwise from the "most contacts" string formatted with the limit.
            // For example, with limit 10 and no hint, the string gets "10".
            if (paramHolder.getLimit() != -1) {
                int num = paramHolder.getLimit();
                int count = paramHolder.getChoiceMode().getChosen().size();
                if (count >= num && !paramHolder.getChoiceMode().contains(contact)) {
                    String toastStr;
                    if (TextUtils.isEmpty(paramHolder.getEmptyHint())) {
                        toastStr = getString(R.string.most_contact_alert, "" + num);
                    } else {
                        toastStr = paramHolder.getEmptyHint();
                    }
                    toastText(toastStr);
                    return;
                }
            }
        }
        //发起群聊的具体人是排它的模式
        if (paramHolder.enableSort &&
                paramHolder.getSelectedGroups().size() == 1 &&
                paramHolder.getSelectedGroups().get(0).type != GroupType.ORGAN) {
            paramHolder.getSelectedGroups().clear();
        }
        // The toggle happens before the "all" check box is reset, so choosing a single person in
        // the default style always drops a whole-company choice and clears the pending groups.
        paramHolder.getChoiceMode().toggle(contact);
        if (paramHolder.listStyle == ChooserConfig.ChooseMode.TYPE_DEFAULT && ChooserFragmentFactory.isAllMembersChosen() && customizeCheckBox != null) {
            customizeCheckBox.setChecked(false);
            MoaApplication.getInstance2().getPendingGroups().clear();
        }
        adapter.notifyDataSetChanged();
        // 离开Activity面板
        if (paramHolder != null && paramHolder.getChoiceMode().getMode() == ChooserConfig.ChoiceMode.SINGLE_CHOICE) {
            ChooserFragmentFactory.finishChoose(getActivity(), true, paramHolder);
        } else {
            ChooserFragmentFactory.onContactChosen(getActivity(), contact);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择部门
     */
    public void selectGroup(Group group) {

        // Logs and returns when the fragment is detached, because the intent below needs the
        // activity.
        if (getActivity() == null) {
            AppLogger.info(TAG, "点击群组不触发点击效果3  getActivity is null");
            return;
        }

        //已经选择过的
        List<Group> selectedGroups = paramHolder.getSelectedGroups();
        // Departments already selected, or already in the params' cache, are not opened again.
        // With the filter on, departments without subdepartments are also skipped. Each stop is
        // logged with its own number.
        if (selectedGroups.contains(group)) {
            AppLogger.info(TAG, "点击群组不触发点击效果4 ->" + selectedGroups.contains(group));
            return;
        }

        if (paramHolder.enableFilter) {
            int subGotCount = group.subGroupCount;
            AppLogger.info(TAG, "点击群组不触发点击效果5 ->" + subGotCount);
            if (subGotCount <= 0) {
                return;
            }
        }

        //缓存的选择
        List<Group> cachedGroups = paramHolder.getCachedGroups();
        if (cachedGroups.contains(group)) {
            AppLogger.info(TAG, "点击群组不触发点击效果6 ->" + cachedGroups.contains(group));
            return;
        }
        // Opens the department screen with the same extras as onItemClick, but does not add the
        // department to the app's static group set.
        Intent infoIntent = new Intent(getActivity(), ChooserFragmentFactory.getGroupActivity(paramHolder));
        infoIntent.putExtra("groupname", group.getName());
        infoIntent.putExtra("serverid", group.getServerId());
        infoIntent.putExtra("choose_param", paramHolder);
        startActivity(infoIntent);
    }

    /**
     * 更改考勤通知状态详情逻辑
     */
    public void refreshWorkAttendance() {
        // Runs only while attached. The "all" row is checked against the statuses first, then
        // every department row is marked again and the list is redrawn.
        if (getActivity() != null) {
            List<WorkAttendanceGroupStatueResponse> list = paramHolder.getWaEntity().getGroupStatuses();
            updateAllChooseEnabled();
            updateGroupStatuses(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void updateGroupStatuses(List<WorkAttendanceGroupStatueResponse> list) {
        // Marks each department row for work attendance. A selected department is reset to
        // unmarked. Any other department takes the status of its matching server entry, but
        // self-mark turns into unmarked because it is not selected. If it is still unmarked and it
        // is the parent of a selected group, or is in that group's parent list, it becomes
        // sub-group-marked.
        for (Object o : items) {
            if (o instanceof Group) {
                Group host = (Group) o;
                if (paramHolder.getSelectedGroups().contains(host)) {
                    host.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
                } else {
                    host.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
                    for (WorkAttendanceGroupStatueResponse r : list) {
                        if (r.groupId == host.serverId) {
                            host.groupStatue = r.groupStatus;
                            if (!paramHolder.getSelectedGroups().contains(host) && host.groupStatue == PB_WaGroupStatus.WA_SELF_MARK) {
                                host.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
                            }
                            break;
                        }
                    }
                    if (host.groupStatue == PB_WaGroupStatus.WA_UN_MARK) {
                        for (Group p : paramHolder.getSelectedGroups()) {
                            if (host.serverId == p.pid || p.parentServerids.contains(host.serverId)) {
                                host.groupStatue = PB_WaGroupStatus.WA_SUB_GROUP_MARK;
                                // The row's own parent id is added to the selected group's parent
                                // list, so the next level up also matches. That happens later in
                                // this loop if that row comes later in items, or otherwise on the
                                // next call. For example, a selected group with pid 7 marks row 7,
                                // and if row 7 has pid 3, row 3 can match next.
                                if (!p.parentServerids.contains(host.pid)) {
                                    p.parentServerids.add(host.pid);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void loadData(boolean refresh, final boolean showError) {
        // allowEmpty lists only the params' own contacts and groups with no network request. The
        // list is marked normal and the refresh indicator is stopped right away.
        if (paramHolder.allowEmpty) {
            setEmptyState(1);
            pullListView.onPullDownRefreshComplete();
            pullListView.setLastUpdatedNow();
            refreshData(ContactChoice.fromContacts(paramHolder.getContactList()),
                    GroupChoice.fromGroups(paramHolder.getGroupList()),
                    refresh,
                    null);
        } else {
            // Any running pull is cancelled before a new one starts, so late results from an older
            // request cannot overwrite a newer load.
            if (null != loadTask && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = null;
            }
            loadTask = StructureService.startPull(1, refresh, showError, new StructureService.OnPullRefreshCallback() {
                @Override
                public void onUpdateTimeCallback(long lastCallTimeMill) {
                    // The callback reports 0 when it has no time for the last fetch, and then the
                    // header shows the current time.
                    if (0 == lastCallTimeMill) {
                        pullListView.setLastUpdatedNow();
                    } else {
                        pullListView.setLastUpdateTime(lastCallTimeMill);
                    }
                }

                @Override
                public void onPullDataCallback(final StructureData data) {
                    // Results that arrive after the fragment detaches are dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // null data means the load failed. A pull refresh just stops its spinner; a
                    // forced error shows the tap-to-retry state; a quiet load shows retry only
                    // when no rows are loaded yet, so existing rows stay visible.
                    if (data == null) {
                        ProgressDialogUtils.dismissProgress();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.info(TAG, "组织结构数据加载失败.");
                                    //刷新
                                    if (refresh) {
                                        pullListView.onPullDownRefreshComplete();
                                    } else if (showError) {
                                        setEmptyState(0);
                                    } else if (!CollectionUtils.isNotEmpty(items)) {
                                        setEmptyState(0);
                                    }
                                }
                            });
                        }
                        return;
                    }

                    final List<ContactChoice> members = data.members;
                    final List<GroupChoice> groups = data.groups;
                    final Group parentGroup = data.parentGroup;
                    // Server results are merged into the current rows on the UI thread. Cached
                    // results replace the rows through refreshData, which is called directly on
                    // the thread that delivers the callback.
                    if (!data.fromCache) {
                        //从服务器获取数据...
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setEmptyState(1);
                                    pullListView.onPullDownRefreshComplete();
                                    pullListView.setLastUpdatedNow();

                                    onCompanyDataLoaded(members, groups, refresh, parentGroup);
                                }
                            });
                        }
                    } else {
                        //从数据库获取的...
                        refreshData(members, groups, refresh, parentGroup);
                    }
                }

                @Override
                public void onPersonNumberCallback(long personnum) {

                }
            });
        }
    }

    public void refreshData(List<ContactChoice> members, List<GroupChoice> groups, boolean refresh, Group parentGroup) {
        // A first, non-refresh load with no rows at all shows a progress dialog. It is dismissed
        // when server data arrives in onCompanyDataLoaded or when the load fails.
        if (!CollectionUtils.isNotEmpty(members) && !CollectionUtils.isNotEmpty(groups) && getActivity() != null && !refresh) {
            ProgressDialogUtils.showProgress(getActivity(), 0);
        }
        boolean isCheckPerson = isPersonChoose();
        boolean containOwnerFlag = ChooserFragmentFactory.containsOwner(paramHolder);

        List<Contact> contacts = new ArrayList<Contact>();
        List<Group> groupslist = new ArrayList<Group>();

        // Contacts are listed only in person-oriented modes, or when the params ask for the owner.
        // Duplicate contacts and null contacts are dropped.
        if (isCheckPerson || containOwnerFlag) {
            for (ContactChoice c : members) {
                if (c.contact != null && !contacts.contains(c.contact)) {
                    contacts.add(c.contact);
                }
            }
        }


        for (GroupChoice g : groups) {

            // A null group stops the method before items is touched, so the list keeps its
            // previous rows.
            if (g.group == null) {
                return;
            }
            if (!groupslist.contains(g.group)) {
                groupslist.add(g.group);
            }
        }

        // Rebuilds the shared list as the sorted groups followed by the ordered contacts, then
        // points the avatar provider at the new contents.
        items.clear();
        ContactGroupHelper.sortGroups(parentGroup, groupslist);
        if (CollectionUtils.isNotEmpty(groupslist)) {
            items.addAll(groupslist);
        }
        ContactGroupHelper.applyGroupOrder(parentGroup, contacts);
        items.addAll(contacts);
        imageCache.setProvider(new ContactSelectionAdapter(items));


        // The counts tell the adapter where group rows end and contact rows begin.
        int personCount = 0;
        int groupCount = 0;
        for (Object o : items) {
            if (o instanceof Contact) {
                personCount++;
            } else if (o instanceof Group) {
                groupCount++;
            }
        }

        adapter.setCounts(groupCount, personCount);
        adapter.notifyDataSetChanged();
        // Work-attendance mode marks every department again after each rebuild.
        if (paramHolder != null && paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            refreshWorkAttendance();
        }
    }


    public void onCompanyDataLoaded(List<ContactChoice> members, List<GroupChoice>
            groups, boolean refresh, Group parentGroup) {
        AppLogger.info(TAG, "请求公司数据 网络回调。父部门：" + parentGroup);
        MoaApplication.getInstance2().getCurrentContact();
        if (refresh) {
            pullListView.onPullDownRefreshComplete();
        }
        // Closes the progress dialog that refreshData showed when the list was empty, and also
        // when the only row is the empty-group marker.
        if (!CollectionUtils.isNotEmpty(items) && !refresh) {
            ProgressDialogUtils.dismissProgress();
        }

        if (items != null && items.size() == 1 && items.get(0) instanceof RosterChooserAdapter.EmptyGroupMarker) {
            ProgressDialogUtils.dismissProgress();
        }

        List<Contact> contacts = new ArrayList<Contact>();
        List<Group> groupslist = new ArrayList<Group>();
        // The merge starts from the current rows, split into contact and group lists without
        // duplicates.
        for (Object o : items) {
            if (o instanceof Contact) {
                Contact contact = (Contact) o;
                if (!contacts.contains(contact)) {
                    contacts.add(contact);
                }
            } else if (o instanceof Group) {
                Group group = (Group) o;
                if (!groupslist.contains(group)) {
                    groupslist.add(group);
                }
            }
        }

        boolean isCheckPerson = isPersonChoose();
        boolean containOwnerFlag = ChooserFragmentFactory.containsOwner(paramHolder);

        if (isCheckPerson || containOwnerFlag) {
            for (ContactChoice c : members) {
                // A null contact ends the merge at once. items stays as it was, and the refresh
                // and progress steps above have already run.
                if (c.contact == null) {
                    return;
                }
                if (c.contact != null) {
                    if (c.choice == OpType.ADD
                            || c.choice == OpType.NOCHANGE
                            || c.choice == OpType.UPDATE) {
                        if (!contacts.contains(c.contact)) {
                            contacts.add(c.contact);
                        } else {
                            // An existing contact is replaced by the server copy at the same
                            // index, so the new fields are used without changing its position
                            // before ordering.
                            int i = contacts.indexOf(c.contact);
                            contacts.set(i, c.contact);
                        }
                    } else if (c.choice == OpType.DELETE) {
                        if (contacts.contains(c.contact)) {
                            contacts.remove(c.contact);
                        }
                    }
                }
            }
        }


        for (GroupChoice g : groups) {
            if (g.choice == OpType.ADD
                    || g.choice == OpType.NOCHANGE
                    || g.choice == OpType.UPDATE) {
                // Statuses are set on the incoming group first. In work-attendance mode,
                // refreshWorkAttendance at the end also marks every row in items again.
                updateGroupStatus(g);
                if (!groupslist.contains(g.group)) {
                    // New departments go in at the front; sortGroups decides the final order.
                    groupslist.add(0, g.group);
                } else {
                    int i = groupslist.indexOf(g.group);
                    Group before = groupslist.get(i);
                    // An existing department is replaced only when its name, subdepartment count
                    // or member count changed. Otherwise the current instance and its status mark
                    // are kept.
                    if (!before.getName().equals(g.group.getName())
                            || before.subGroupCount != g.group.subGroupCount
                            || before.memberCount != g.group.memberCount) {
                        groupslist.set(i, g.group);
                    }
                }
            } else if (g.choice == OpType.DELETE) {
                if (groupslist.contains(g.group)) {
                    groupslist.remove(g.group);
                }
            }
        }


        // The counts are taken before sorting. Sorting changes only the order, not how many rows
        // there are.
        int personCount = contacts.size();
        int groupCount = groupslist.size();
        items.clear();
        ContactGroupHelper.sortGroups(parentGroup, groupslist);
        if (CollectionUtils.isNotEmpty(groupslist)) {
            items.addAll(groupslist);
        }
        ContactGroupHelper.applyGroupOrder(parentGroup, contacts);
        items.addAll(contacts);
        adapter.setCounts(groupCount, personCount);
        adapter.notifyDataSetChanged();
        if (paramHolder != null && paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            refreshWorkAttendance();
        }

    }


    /**
     * 更新群组部门状态。在数据加载完成的回调中，和对每一条数据更新时，需要进行一次处理。
     */
    public void updateGroupStatus(GroupChoice g) {
        // Marks one incoming group with the same rules as updateGroupStatuses, but only in
        // work-attendance mode and only when the status list is present. Unlike that method, an
        // unselected group with no matching server entry keeps its current status instead of being
        // reset to unmarked.
        if (paramHolder != null && paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            if (paramHolder.getWaEntity().getGroupStatuses() != null) {
                List<WorkAttendanceGroupStatueResponse> list = paramHolder.getWaEntity().getGroupStatuses();
                if (paramHolder.getSelectedGroups().contains(g.group)) {
                    g.group.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
                } else {
                    for (WorkAttendanceGroupStatueResponse r : list) {
                        if (r.groupId == g.group.getServerId()) {
                            g.group.groupStatue = r.groupStatus;
                            if (!paramHolder.getSelectedGroups().contains(g.group) && g.group.groupStatue == PB_WaGroupStatus.WA_SELF_MARK) {
                                g.group.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
                            }
                            break;
                        }
                    }
                    if (g.group.groupStatue == PB_WaGroupStatus.WA_UN_MARK) {
                        for (Group p : paramHolder.getSelectedGroups()) {
                            // The parent-marking and pid propagation match updateGroupStatuses, so
                            // the mark spreads up one level per match.
                            if (g.group.serverId == p.pid || p.parentServerids.contains(g.group.serverId)) {
                                g.group.groupStatue = PB_WaGroupStatus.WA_SUB_GROUP_MARK;
                                if (!p.parentServerids.contains(g.group.pid)) {
                                    p.parentServerids.add(g.group.pid);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 当前界面是否是人员选择
     */
    public boolean isPersonChoose() {
        // With no params the screen counts as a person chooser. Work-attendance,
        // single-department, group and customize modes do not list contacts unless the params ask
        // for the owner.
        if (paramHolder == null) {
            return true;
        }

        return paramHolder.getChooseType() != ChooserType.TYPE_CHOOSE_WORKATTENDANCE &&
                paramHolder.getChooseType() != ChooserType.TYPE_CHOOSE_DEPART_SINGLE &&
                paramHolder.getChooseType() != ChooserType.TYPE_CHOOSE_GROUP &&
                paramHolder.getChooseType() != ChooserType.TYPE_CHOOSE_CUSTOMIZE;


    }

    /**
     * Pull-down reloads with refresh set, so a failure only stops the spinner. Pull-up does
     * nothing.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new
            PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadData(true, false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            };

    // 0：加载失败，可点击重试；1：正常；2：空
    public void setEmptyState(int state) {
        // Any value other than 0, 1 or 2 leaves the text as it is. State 2 clears the text and
        // keeps any retry listener set earlier.
        switch (state) {
            case 1:
                emptyText.setVisibility(View.GONE);
                break;
            case 2:
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("");
                break;
            case 0:
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.touch_the_screen_to_retry);
                // The retry tap clears the text and forces an error state, so a second failure
                // shows the retry text again instead of failing silently.
                emptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyText.setText("");
                        loadData(false, true);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 刷新整个界面，不去重新请求数据。
     */
    public void refreshAll() {
        adapter.notifyDataSetChanged();
        refreshCheckState();
    }


    public void refreshCheckState() {
        // The customize check box is synced only in customize mode. The default style follows the
        // all-members flag alone; the other styles follow whether the params' choice mode holds
        // the current contact.
        if (allCheckBox != null && MoaApplication.getInstance2() != null) {
            allCheckBox.setChecked(MoaApplication.getInstance2().isAllMembersChosen());
        }
        if (customizeCheckBox != null && paramHolder != null &&
                paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE) {
            if (paramHolder.listStyle == ChooserConfig.ChooseMode.TYPE_DEFAULT) {
                customizeCheckBox.setChecked(ChooserFragmentFactory.isAllMembersChosen());
            } else {
                Contact me = MoaApplication.getInstance2().getCurrentContact();
                customizeCheckBox.setChecked(paramHolder.getChoiceMode().contains(me));
            }
        }
    }

    public void onGroupUpdated(Group group) {
        // Called when a department's selection changes. Every row that is one of that department's
        // parents and is not chosen itself is reset to unmarked. It becomes sub-group-marked again
        // if another pending group still sits under it. For example, with parents [1, 4], row 4
        // stays marked only while some other pending group has pid 4 or lists 4 as a parent.
        if (adapter != null) {
            List<Long> parentsLongSet = group.parentServerids;
            for (Object o : items) {
                if (o instanceof Group) {
                    Group g = (Group) o;
                    if (parentsLongSet.contains(g.getServerId())) {
                        if (!GroupChooserHelper.isGroupChosen(g.getServerId())) {
                            g.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
                            for (Group pg : MoaApplication.getInstance2().getPendingGroups()) {
                                if (!pg.equals(group) &&
                                        (pg.parentServerids.contains(g.getServerId()) || pg.pid == g.getServerId())) {
                                    g.groupStatue = PB_WaGroupStatus.WA_SUB_GROUP_MARK;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The department is removed from the chooser's selection only after the parent rows
            // are marked again; then the list is redrawn. Nothing happens before onActivityCreated
            // has built the adapter.
            GroupChooserHelper.removeGroup(group, paramHolder);
            adapter.notifyDataSetChanged();
        }
    }

    //进入项的点击监听
    private EnterClickListener enterClickListener;

    /**
     * Callback for the "choose a group" enter row shown in the person-chat, mix and customize
     * headers.
     */
    public interface EnterClickListener {
        void onEnterClick();
    }

    /**
     * True for null or for a string of length zero. Used when deciding whether the caller's source
     * tag replaces a row label.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
