/*
 * Shows a one-level chooser list and turns one tap into either a drill-down or a final pick. The
 * list holds the groups named by the launching intent first, then any preset contacts. readExtras
 * fills the group and contact id sets, and onResume asks the presenter to load both. The presenter
 * answers through the Host callbacks, which copy results into contactChooserItems on the main
 * thread and refresh the adapter. Tapping a group opens the structure screen with the shared
 * chooserParam; tapping a contact adds it to the application's roster chooser and ends the choose
 * flow. A failed load shows a tap-to-retry text that clears the list and starts both loads again.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.CoStructLandActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactChooserAdapter;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 高级通讯录选择
 */
public class GroupFilterChooseActivity extends BaseUmengStatisActivity implements AdapterView.OnItemClickListener,
        GroupFilterContract.Host {
    /**
     * Built with this activity as its Host, so its results come back through onGroupsLoaded,
     * onContactsLoaded and onLoadFailed.
     */
    private GroupFilterLoading.Presenter presenter;
    /**
     * Single-thread executor created in onCreate, exposed through getExecutor and stopped in
     * onDestroy.
     */
    private ExecutorService executor;
    //fragment区域
    protected LinearLayout topLayout;
    protected ChooserParamHolder chooserParam;
    private ContactChooserAdapter contactChooserAdapter;
    /**
     * Group ids from the intent; a HashSet, so an id passed twice is kept once.
     */
    private Set<Long> groupIds;
    /**
     * Rows shown by the adapter, a mix of Group and Contact objects with groups kept at the front,
     * which is why onItemClick checks each row's type.
     */
    private List<Object> contactChooserItems;
    private List<Long> contactIds;
    /**
     * Last list delivered by onContactsLoaded; stays null until the first delivery.
     */
    private List<Contact> contacts;
    private PullListView pullView;
    private ListView listView;
    private TextView textNullFresh;
    private String packageName;
    private String className;
    //贴图提供者
    public ImageWorker.PictureProvider pictureProvider = new ImageWorker.PictureProvider() {
        // Maps a list position to a contact avatar. Items minus contacts is taken as the number of
        // rows ahead of the contacts, and positions at or past it are shifted down by that count:
        // with 3 groups and 5 contacts (8 rows), position 4 becomes 1 and yields the second
        // contact's thumbnail. A shifted value outside 0 to size-1 gives null.
        @Override
        public PictureInfo getPictureInfo(int position) {
            //修正位置参数
            if (position >= (contactChooserItems.size() - contacts.size())) {
                position -= contactChooserItems.size() - contacts.size();
            }
            //越界判断
            if (position < 0 || position >= contacts.size()) {
                return null;
            }
            //图片信息
            return PictureInfo.newContactSmall(contacts.get(position).getThumbLabel());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_filter_choose);
        imageCache.setProvider(pictureProvider);
        // contactIds must exist before readExtras, which appends the intent's contact ids to it.
        contactIds = new ArrayList<Long>();
        readExtras();
        initTitleBar();
        // initChooserParam reads className and packageName, so it has to follow readExtras.
        initChooserParam();
        contactChooserItems = new ArrayList<Object>();
        // The adapter keeps this same list instance; later loads change it in place and call
        // notifyDataSetChanged, so the field must not be replaced by a new list.
        contactChooserAdapter = new ContactChooserAdapter(this, contactChooserItems);
        contactChooserAdapter.setImageLoader(imageCache);
        contactChooserAdapter.setChooserParams(chooserParam);
        contactChooserAdapter.setHideCounts(true);
        presenter = new GroupFilterLoading.Presenter(this);
        executor = Executors.newSingleThreadExecutor();
        // initViews attaches contactChooserAdapter to the list view, so the adapter has to be
        // built first.
        initViews();
        // Registered here and removed again in finish().
        ActivityUtils.addActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Undoes the addActivity call made in onCreate.
        ActivityUtils.removeActivity(this);
    }

    public void initTitleBar() {
        // Only the left cancel marker has a handler, and it closes the screen; the title comes
        // from getTitleResId so subclasses can change it.
        TitleBar titleBar = TitleBar.create(this, this, this, this, getTitleResId(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER);
        titleBar.hideBottomLine();
    }

    protected int getTitleResId() {
        return R.string.title_choose_member;
    }

    public void initChooserParam() {
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        // Single-person chooser with multi choice off and a max count of 2, carrying the caller's
        // class and package read by readExtras.
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setActivityClassAndPackage(className, packageName)
                .setMaxNum(2).setMultiChoice(false).setChoiceMode(true).setTitle(getString(R.string.title_choose_member));
        chooserParam = builder.build();
    }

    /**
     * 解析参数
     */
    protected void readExtras() {
        Intent intent = getIntent();
        long[] ids = intent.getLongArrayExtra("key_long_ids");
        long[] contactIdArray = intent.getLongArrayExtra("key_contact_ids");
        packageName = getIntent().getStringExtra("key_package_name");
        className = getIntent().getStringExtra("key_class_name");
        //设置过滤条件
        if (groupIds == null) {
            groupIds = new HashSet<Long>();
        }
        // A missing array is skipped, leaving the set or list as it was.
        if (ids != null) {
            for (long id : ids) {
                groupIds.add(id);
            }
        }
        if (contactIdArray != null) {
            for (long id : contactIdArray) {
                contactIds.add(id);
            }
        }
    }

    public void initViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        pullView = (PullListView) findViewById(R.id.pull);
        //没有上下拉刷新
        pullView.setPullLoadEnabled(false);
        pullView.setPullRefreshEnabled(false);
        listView = pullView.getRefreshableView();
        listView.setAdapter(contactChooserAdapter);
        listView.setOnItemClickListener(this);
        textNullFresh = (TextView) findViewById(R.id.txt_null_fresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the structure screen reloads the groups; the
        // contains checks in the callbacks keep rows from being added twice. Contacts load only
        // when the intent supplied contact ids.
        presenter.loadGroups(groupIds);
        if (CollectionUtils.isNotEmpty(contactIds)) {
            presenter.loadContacts(contactIds);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running work; plain shutdown is tried only if that call throws.
        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception e) {
                executor.shutdown();
            }
        }
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public void onGroupsLoaded(final List<Group> groups) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Inserting at a running index puts new groups at the front in their delivered
                    // order, ahead of any contacts already listed: with [C1] present and groups
                    // G1, G2 arriving, the list becomes [G1, G2, C1]. A group already in the list
                    // is skipped and does not advance the index.
                    int index = 0;
                    for (Group group : groups) {
                        if (!contactChooserItems.contains(group)) {
                            contactChooserItems.add(index, group);
                            index++;
                        }
                    }
                    contactChooserAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onContactsLoaded(final List<Contact> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // contacts is replaced by the new data, which pictureProvider then uses for
                // position mapping; new contacts go to the end, after all groups, skipping ones
                // already listed, and an empty result leaves the rows and adapter untouched.
                contacts = data;
                if (CollectionUtils.isNotEmpty(contacts)) {
                    for (Contact contact : contacts) {
                        if (!contactChooserItems.contains(contact)) {
                            contactChooserItems.add(contact);
                        }
                    }
                    contactChooserAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onLoadFailed(Callback.CallbackInfo info) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh retry listener is set on each failure.
                    textNullFresh.setVisibility(View.VISIBLE);
                    textNullFresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing first makes the reload rebuild the list rather than merge
                            // into old rows.
                            if (CollectionUtils.isNotEmpty(contactChooserItems)) {
                                contactChooserItems.clear();
                                contactChooserAdapter.notifyDataSetChanged();
                            }
                            presenter.loadGroups(groupIds);
                            if (CollectionUtils.isNotEmpty(contactIds)) {
                                presenter.loadContacts(contactIds);
                            }
                            textNullFresh.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showLoading() {
        // runOnUiThread keeps dialog work on the main thread whichever thread the presenter calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.showProgress(GroupFilterChooseActivity.this, 0);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.dismissProgress();
            }
        });
    }

    /**
     * 点击群组时打开对应群组，点击联系人时选中该联系人
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only groups with a positive serverId react; restricted groups and groups failing the
        // permission check show a toast and stop. Any exception here is printed and swallowed, so
        // a bad row does not crash the screen.
        try {
            final Object item = contactChooserItems.get(position);
            if (item instanceof Group && ((Group) item).serverId > 0) {
                Group group = (Group) item;
                if (ContactAvatarService.isRestricted(group)) {
                    showCenterToastById(R.string.domain_limit_see_number_item_group_tip);
                    return;
                }
                if(ChooserFragmentFactory.isNoPermission(this,group)){
                    showCenterToastById(R.string.choose_no_permission_special);
                    return;
                }
                //选联系人界面
                Intent intent = new Intent(this, useLandscapeLayout() ? CoStructLandActivity.class : CoStructActivity.class);
                // The screen class comes from useLandscapeLayout, and chooserParam is passed along
                // so the next screen gets the same chooser settings.
                intent.putExtra("groupname", group.getName());
                intent.putExtra("serverid", group.getServerId());
                intent.putExtra("extra.search", true);
                intent.putExtra("choose_param", chooserParam);
                startActivity(intent);
            } else if (item instanceof Contact) {
                openContact((Contact) item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openContact(Contact contact) {
        // The contact goes into the application-wide roster chooser before finishChoose runs with
        // the same chooserParam.
        MoaApplication.getInstance2().getRosterChooser().add(contact);
        ChooserFragmentFactory.finishChoose((Context) this, true, chooserParam);
    }

    /**
     * Subclasses return true to open CoStructLandActivity instead of CoStructActivity.
     */
    protected boolean useLandscapeLayout() {
        return false;
    }

    protected final void addToTopLayout(View view, LinearLayout.LayoutParams params) {
        // With no params given, the view's own LinearLayout params are reused if it has them;
        // otherwise it gets full width and wrap-content height.
        if (params == null) {
            LinearLayout.LayoutParams lp = view.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) view.getLayoutParams() : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            topLayout.addView(view, lp);
        } else {
            topLayout.addView(view, params);
        }
    }
}
