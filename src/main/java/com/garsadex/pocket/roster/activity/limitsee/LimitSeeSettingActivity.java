/*
 * Shows the limit-see entries passed in under "extra_vo_list" and lets the user add entries
 * through a range chooser, remove them in delete mode, and edit each row's can-see contacts and
 * groups through a second chooser. Both choosers report back through an EventBus ChooserEvent. Its
 * pageIndex decides whether the chosen items are queried into new rows or saved as the can-see
 * range of editingVo, the row opened last. voList is shared by the adapter, the chooser callbacks,
 * removeItem and finish, which hands it back to the caller. The controller's delete mode drives
 * both the title bar buttons and how rows are drawn.
 */
package com.garsadex.pocket.roster.activity.limitsee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.event.ChooserEvent;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.RosterService;
import com.garsadex.pocket.roster.vo.LimitSeeNumberVo;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LimitSeeSettingActivity extends BaseListActivity<LimitSeeNumberVo> {
    /**
     * Built in setupPopupMenu when the title is shown; onClick uses it only while rightButtonMode
     * is 1.
     */
    StringListPopup popupMenu;

    private LimitSeeSettingController controller = new LimitSeeSettingController();
    /**
     * The same instance is passed to setData, changed in place by loadSelection and removeItem,
     * and returned by finish; it is null until refreshData creates it when the intent carried
     * none.
     */
    private ArrayList<LimitSeeNumberVo> voList;
    /**
     * 1 means the right button opens the popup menu, 2 means it opens the range chooser directly;
     * updateTitleBar sets it from whether voList has entries.
     */
    private int rightButtonMode = 1;
    /**
     * Set by showCanSeeChooser before the can-see chooser opens, so saveRange knows which row to
     * compare against and update.
     */
    private LimitSeeNumberVo editingVo;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Null when the extra is absent; refreshData then replaces it with an empty list.
        voList = intent.getParcelableArrayListExtra("extra_vo_list");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupController();

        // Needed for chooser results to reach onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.domain_limit_see_number);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn, com.garsadex.pocket.ui.common.TitleBarItems.SEPARATOR,
                ImageButton.class, R.drawable.menu_shrink,
                TextView.class, R.string.privilege_finish };
    }

    @Override
    public void onTitleShown() {
        super.onTitleShown();
        // Title bar items and the popup are set up here, once the title exists, rather than in
        // onCreate.
        updateTitleBar();
        setupPopupMenu();
    }

    private void updateTitleBar() {
        // Delete mode hides right item 0 and shows right item 1; normal mode does the reverse.
        // With no rows, item 0 becomes an add icon in mode 2, so a tap goes straight to the
        // chooser instead of a menu that would offer removal.
        if (controller.isDeleteMode()) {
            titleBar.hideRightItem(0);
            titleBar.showLeftItem(0);
            titleBar.showRightItem(1);
        } else {
            titleBar.hideRightItem(1);
            titleBar.showLeftItem(0);
            titleBar.showRightItem(0);
            if (CollectionUtils.isNotEmpty(voList)) {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                rightButtonMode = 1;
            } else {
                titleBar.setRightItemResource(0, R.drawable.title_add);
                rightButtonMode = 2;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_right: {
                if (rightButtonMode == 1) {
                    // Lines up the popup's right edge with the button's right edge and then moves
                    // it 14 px further left; a 300 px popup under a 100 px button gets -214.
                    int left = -popupMenu.getWidth() + v.getWidth() - 14;
                    popupMenu.showAsDropDown(v, left, 0);
                } else {
                    openChooser();
                }
                break;
            }
            case R.id.view_title_right2: {
                // Leaving delete mode needs a data refresh so that rows hide their delete icons
                // and go back to the full text width.
                controller.setDeleteMode(false);
                updateTitleBar();
                notifyDataChanged();
                break;
            }
            case R.id.view_title_left: {
                finish();
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    public void setupPopupMenu() {
        // The item order must match the switch below: position 0 adds members, position 1 enters
        // delete mode.
        String[] menuItemArray = new String[] { getString(R.string.admin_add_member), getString(R.string.remove_member) };
        popupMenu = new StringListPopup(this, menuItemArray);
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                switch (position) {
                    case 0: {
                        openChooser();
                        break;
                    }
                    case 1: {
                        controller.setDeleteMode(true);
                        updateTitleBar();
                        notifyDataChanged();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Puts back the menu icon after any selection.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                popupMenu.dismiss();
            }
        });
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.domain_limit_see_number_empty);
    }

    public void setupController() {
        controller.initWidths(this);
        controller.setListener(new LimitSeeSettingController.Listener() {
            @Override
            public void onClickItem(int position) {
                // Row taps are ignored in delete mode, so only the delete icon does anything
                // there.
                if (controller.isDeleteMode()) {
                    return;
                }
                LimitSeeNumberVo vo = getItem2(position);
                if (vo != null) {
                    showCanSeeChooser(vo);
                }
            }

            @Override
            public void onDeleteItem(int position) {
                LimitSeeNumberVo vo = getItem2(position);
                if (vo != null) {
                    removeItem(vo);
                }
            }
        });
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected void refreshData() {
        // With rows present, details and relations are filled in before display and pull-up is
        // turned off. With no rows, a fresh empty list becomes the data and pull-up is turned on.
        if (CollectionUtils.isNotEmpty(voList)) {
            setPullUpEnabled(false);
            // 填充数据
            RosterService.fillVoDetails(voList);
            RosterService.fillVoRelations(voList);
            setData(voList);
            notifyDataChanged();
        } else {
            voList = new ArrayList<LimitSeeNumberVo>();
            setData(voList);
            notifyDataChanged();
            setPullUpEnabled(true);
        }
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return controller.getView(this, getDataList(), position, convertView, parent, inflater);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ChooserEvent<ChooserParamHolder> event) {
        // Incomplete events are dropped without showing progress.
        if (event == null || event.host == null || event.listener == null || event.factory == null) {
            return;
        }
        ChooserParamHolder chooserParam = event.factory.holder;
        // A missing holder clears all chooser state and ends handling.
        if (chooserParam == null) {
            ChooserParamHolder.resetAll();
            return;
        }
        // The selection is read from application-wide chooser state, not from the event itself.
        final List<Contact> contacts =  MoaApplication.getInstance2().getRosterChooser().getContactList();
        final List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
        event.host.showProgress(com.garsadex.procuratorate.R.string.submitting);
        Callback callback = new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // Chooser state is cleared only on success, so a failed submit keeps the user's
                // selection.
                if (!info.error) {
                    ChooserParamHolder.resetAll();
                }
                // deliver may run off the main thread, so all UI work is posted to it.
                LimitSeeSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The chooser screen is updated only while it is alive. This activity
                        // redraws its own list separately, and only on success.
                        if (!event.host.isFinishing() && !event.host.isActivityDestroyed()) {
                            event.host.onRefresh();
                            if (!info.error) {
                                event.factory.reset();
                            } else {
                                // 提示错误
                                event.host.showCenterToast(new ErrorMessages().getErrorMessage(event.host, info.errorCode));
                            }
                        }
                        if (!isFinishing() && !isActivityDestroyed() && !info.error) {
                            updateTitleBar();
                            refreshData();
                        }
                    }
                });
            }
        };
        // pageIndex 36 routes to loadSelection and 37 to saveRange; for any other value neither
        // runs and the callback is never delivered.
        if (chooserParam.pageIndex == 36) {
            //加载选择结果
            loadSelection(contacts, groups, callback);
        } else if(chooserParam.pageIndex == 37){
            //保存选人范围
            saveRange(contacts, groups, callback);
        }
    }

    protected void openChooser() {
        // The current rows become the chooser's initial selection; a row with both a contact and a
        // group adds to both lists.
        List<Group> groups = new ArrayList<Group>();
        List<Contact> contacts = new ArrayList<Contact>();
        List<LimitSeeNumberVo> list = getDataList();
        if (CollectionUtils.isNotEmpty(list)) {
            for (LimitSeeNumberVo vo : list) {
                if (vo.contact != null) {
                    contacts.add(vo.contact);
                }
                if (vo.group != null) {
                    groups.add(vo.group);
                }
            }
        }
        // The result comes back as a ChooserEvent handled by onEventMainThread.
        AppRouter.MiscIntents.startChooserFromParam(this, ChooserFactory.createRangeChooser(this, getString(R.string.domain_limit_see_number_select), contacts, groups));
    }

    /**
     * Replaces the contents of voList with the queried entries, creating it if needed. The outer
     * callback runs whether or not the query failed.
     */
    private void loadSelection(List<Contact> contacts, List<Group> groups, final Callback callback) {
        RosterService.queryRange(contacts, groups, new Callback() {
            @Override public <T> void deliver(CallbackInfo<T> info) {
                // On error, or when dataList is null, voList stays as it was. Clearing and
                // refilling keeps the instance the adapter already holds. The cast assumes the
                // query returns LimitSeeNumberVo entries.
                if(!info.error && info.dataList != null) {
                    if (voList == null) {
                        voList = new ArrayList<LimitSeeNumberVo>();
                    }
                    voList.clear();
                    voList.addAll((List<LimitSeeNumberVo>) info.dataList);
                }
                callback.deliver(info);
            }
        });
    }

    private void showCanSeeChooser(@NonNull LimitSeeNumberVo vo) {
        // Stored before the chooser opens, because saveRange reads it when the result arrives.
        editingVo = vo;
        String name = "";
        // Type 1 takes the contact's name and type 2 the group's name; when neither is set, the
        // title is formatted with an empty name.
        if (vo.type == 1 && vo.contact != null && !TextUtils.isEmpty(vo.contact.name)) {
            name = vo.contact.name;
        }
        if (vo.type == 2 && vo.group != null && !TextUtils.isEmpty(vo.group.name)) {
            name = vo.group.name;
        }

        AppRouter.MiscIntents.startChooserFromParam(this, ChooserFactory.createCanSeeChooser(this, getString(R.string.domain_limit_see_number_can_see_number), getString(R.string.domain_limit_see_number_who_can_see_number, name), vo.canSeeContacts, vo.canSeeGroups));
    }

    private void saveRange(final List<Contact> contacts, final List<Group> groups, final Callback callback) {
        // Skips the server call and reports success when no row is being edited or the selection
        // matches the row's current lists.
        if (editingVo != null && (
            !CollectionUtils.isSameContent(editingVo.canSeeContacts, contacts) ||
            !CollectionUtils.isSameContent(editingVo.canSeeGroups, groups))) {
            //更新到服务器
            RosterService.updateRange(editingVo, contacts, groups, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // On success the row gets fresh copies of the selection, and its id lists are
                    // rebuilt from them, because bindRange checks the ids. Choosing nothing leaves
                    // both id lists empty, and the row then reads as visible to all.
                    if (!info.error) {
                        editingVo.canSeeContacts = new ArrayList<Contact>();
                        if (contacts != null) {
                            editingVo.canSeeContacts.addAll(contacts);
                        }
                        editingVo.canSeeGroups = new ArrayList<Group>();
                        if (groups != null) {
                            editingVo.canSeeGroups.addAll(groups);
                        }
                        editingVo.canSeePids = VoHelper.getServerIds(editingVo.canSeeContacts);
                        editingVo.canSeeGids = VoHelper.getGroupServerIds(editingVo.canSeeGroups);
                    }
                    callback.deliver(info);
                }
            });
        } else {
            // An unchanged selection, or no editingVo, still reports success, so the refresh steps
            // in the outer callback run anyway.
            CallbackUtils.successCallback(callback);
        }
    }

    private void removeItem(@NonNull final LimitSeeNumberVo vo) {
        showProgress(com.garsadex.procuratorate.R.string.privilege_manage_removing);
        RosterService.removeVo(vo, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // A result that arrives after the screen started closing is dropped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LimitSeeSettingActivity.this.onRefresh();
                        if (info.error) {
                            // 提示错误
                            showCenterToast(new ErrorMessages().getErrorMessage(LimitSeeSettingActivity.this, info.errorCode));
                        } else {
                            if (voList != null) {
                                // Removes this exact instance. If the list becomes empty,
                                // updateTitleBar switches to the add icon before refreshData
                                // redraws the rows.
                                voList.remove(vo);
                            }
                            updateTitleBar();
                            refreshData();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // Every exit through finish, including the back button, returns RESULT_OK with the current
        // voList, which may be null.
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_vo_list", voList);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
