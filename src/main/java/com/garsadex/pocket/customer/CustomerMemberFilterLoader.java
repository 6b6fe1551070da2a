/*
 * Drives a FilterBar page that chooses whose customers are shown: all members, optionally the
 * current user, or one contact picked on a separate chooser screen. onLoad builds the option list
 * once, then rewrites the last entry to show the chosen contact's name. isItemDisabled intercepts
 * taps on that entry and calls openContactChooser, which looks up permissions on the executor
 * before starting a chooser activity on the UI thread. The result comes back through handleIntent,
 * which reads the roster chooser's selection, notifies the ContactSelectedListener and refreshes
 * the bar. setActivity, bindFilterBar, setFilterIndex and setExecutor must be called first, and
 * enableCurrentUserOption before the first onLoad, because items is built only once.
 */
package com.garsadex.pocket.customer;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CustomerMemberFilterLoader implements FilterBar.OnItemSelectListener,
        FilterBar.OnSingleItemSelectListener, FilterBar.OnSectionBinder, FilterBar.OnCheckListener {
    private BaseFragmentActivity activity;

    private FilterBar filterBar;
    private int filterIndex;
    private ExecutorService executor;
    private List<Object> items;
    private String singleSelectTitle;
    private Contact selectedContact;
    /**
     * Position handed to setOptions as the selected entry: 0 for all members, 1 for self, or 1 or
     * 2 for the chooser entry, depending on whether the self entry exists.
     */
    private int selectionMode;
    /**
     * 0 means all members is active; any other value means a narrower choice. onItemSelected uses
     * it to decide whether choosing all members is a change.
     */
    private int contactType;
    /**
     * Read only when items is first built, so enabling it later has no effect on an existing list.
     */
    private boolean hasCurrentUser = false;
    private boolean hasSelfOption = false;

    public CustomerMemberFilterLoader() {
    }

    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void bindFilterBar(FilterBar filterBar) {
        this.filterBar = filterBar;

        filterBar.setSingleDiyClick(this);
        filterBar.setSingleSelectItemDecorator(this);
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void handleIntent(Intent data) {
        handleChooseResult(data);
    }

    public void handleChooseResult(Intent data) {
        // 选择返回
        int isFromContacterChooseActivity = data.getIntExtra("has_choose_type", 0);
        if (isFromContacterChooseActivity == 1) {
            handleChosenContact();

            // Points the selection at the chooser entry: position 1 without the self entry and 2
            // with it.
            selectionMode = !hasSelfOption ? 1 : 2;
        }
    }

    public void handleChosenContact() {
        // 得到选择的联系人
        List<Contact> res = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(res)) {
            // Only the first selected contact is used; any others are ignored.
            Contact contact = res.get(0);
            if (contact != null) {
                // Picking the same contact again, matched by serverId, is reported with change
                // false.
                if (selectedContact != null && selectedContact.serverId == contact.serverId) {
                    if (listener != null) listener.onContactSelected(false, contact);
                } else {
                    if (listener != null) listener.onContactSelected(true, contact);
                }
                selectedContact = contact;
                contactType = !hasSelfOption ? 1 : 2;
            } else {
                activity.showToastById(R.string.contact_is_null);
                AppLogger.info("CustmFilterMemberLoader", "handleChooseFitlerContact: contact is null");
            }
        }
        // Runs even when nothing was picked. The shared chooser is then emptied so the next
        // chooser opens with no selection.
        filterBar.refreshFaces();
        // 清空选择项
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    private ContactSelectedListener listener;

    public void setListener(ContactSelectedListener l) {
        listener = l;
    }

    @Override
    public void onLoad(FilterBar.FilterOptionsHolder optionsHolder, int filterBarPageIndex) {

        // One loader can serve several pages, so each callback acts only for its own filterIndex.
        if (filterBarPageIndex == filterIndex) {


            // The list is built only once. Later calls reuse it and only update the chooser
            // entry's text.
            if (items == null) {
                items = new ArrayList<>();
                items.add(activity.getString(R.string.all_member));

                Contact contact = MoaApplication.getInstance2().getCurrentContact();
                if (contact != null && hasCurrentUser) {
                    items.add(contact.name);
                    hasSelfOption = true;
                    selectionMode = 1;
                    contactType = 1;
                }
                singleSelectTitle = activity.getString(R.string.select_single_contact);
                items.add(singleSelectTitle);

            }
            // Chooser entry position. Example: with the self entry the list is [all, own name,
            // title], so the title is at 2; a chosen contact named X makes it "title(X)".
            int index = hasSelfOption ? 2 : 1;
            if (selectedContact != null) {
                items.set(index, singleSelectTitle + "(" + selectedContact.name + ")");
            } else {
                items.set(index, singleSelectTitle);
            }
            optionsHolder.setOptions(items, selectionMode, filterBarPageIndex);
        }
    }

    @Override
    public void retry(FilterBar.FilterOptionsHolder optionsHolder, int filterBarPageIndex) {
    }

    @Override
    public void onReload(FilterBar.FilterOptionsHolder optionsHolder, int filterBarPageIndex) {
    }

    @Override
    public boolean isItemDisabled(int position, int filterBarPageIndex) {
        if (filterBarPageIndex == filterIndex) {
            int index = hasSelfOption ? 2 : 1;
            // Tapping the chooser entry opens the chooser and returns true; the other entries
            // return false after recording the new selectionMode.
            if (position == index) {
                openContactChooser();
                return true;
            } else if (position == 0) {
                selectionMode = 0;
            } else if (hasSelfOption && position == 1) {
                selectionMode = 1;
            }
        }
        return false;
    }

    /**
     * 打开下属列表
     */
    public void openContactChooser() {
        // The permission lookup reads from storage, so it runs on the executor, and every UI step
        // is posted back to the UI thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Long userId = MoaApplication.getInstance2().getCurrentUserId();
                // Nothing happens when there is no logged-in user id above 0.
                if (userId > 0) {
                    try {
                        final LegWorkPermission permission = LegWorkPermissionDao.INSTANCE.findPermission(userId, LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
                        // The toast covers both a missing permission and one with no groups and no
                        // contacts. In the second case the block below still runs, but it starts
                        // no screen.
                        if (permission == null || (!CollectionUtils.isNotEmpty(permission.groupIds) && !CollectionUtils.isNotEmpty(permission.contactIds))) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, R.string.error_no_permission_sales, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        if (permission != null) {
                            final List<Long> groupIds = permission.groupIds;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChooserParamHolder.resetAll();
                                    if (CollectionUtils.isNotEmpty(groupIds)) {
                                        // When the first group id equals 1 a general person
                                        // chooser opens; otherwise a group filter limited to the
                                        // permitted groups and contacts opens.
                                        if (groupIds.get(0).longValue() == 1) {
                                            //全部用户选择界面
                                            ChooserParamHolder.ChooserParamBuilder paramBuilder = new ChooserParamHolder.ChooserParamBuilder();
                                            paramBuilder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).
                                                    setActivity(activity).setGroupId(2).setIsFlowChoose(false).setAllowAll(true);
                                            paramBuilder.setTitle(activity.getString(R.string.title_choose_member));
                                            Intent intent = new Intent(activity, CommonChooseActivity.class);
                                            intent.putExtra("choose_param", paramBuilder.build());
                                            intent.putExtra("animType", true);
                                            activity.startActivity(intent);
                                        } else {
                                            // 选择部门
                                            AppRouter.startGroupFilterChoose(activity, groupIds, permission.contactIds);
                                        }
                                    } else if (CollectionUtils.isNotEmpty(permission.contactIds)) {
                                        AppRouter.startGroupFilterChoose(activity, groupIds, permission.contactIds);
                                    }
                                }
                            });
                        }
                    } catch (SQLException e) {
                        // A failed lookup is only printed, so the user sees no screen and no
                        // message.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean decorateItem(ImageView img, int sectionIndex, int itemIndex, int filterBarPageIndex) {
        boolean result = true;
        if (filterBarPageIndex == filterIndex) {
            int index = hasSelfOption ? 2 : 1;
            // Only the chooser section is decorated: its matching item gets a check icon and the
            // others get a visible arrow. Returning false leaves every other section and page to
            // the default.
            if (sectionIndex == index) {
                int position = !hasSelfOption ? 1 : 2;
                if (itemIndex == position) {
                    img.setImageResource(R.drawable.list_item_check);
                } else {
                    img.setImageResource(R.drawable.contents_arrow);
                    img.setVisibility(View.VISIBLE);
                }

            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int onItemSelected(int sectionIndex, int filterBarPageIndex) {
        // The chooser entry is not handled here because isItemDisabled already opened the chooser
        // for it. This method always returns 0.
        if (filterBarPageIndex == filterIndex) {
            if (sectionIndex == 0) {
                // 全部
                if (listener != null) listener.onContactSelected(contactType == 0 ? false : true, null);
                selectedContact = null;
                contactType = 0;
            } else if (hasSelfOption && sectionIndex == 1) {
                // 当前用户自己
                if (listener != null) listener.onContactSelected(true, ApplicationUtils.getCurrentContact());
                selectedContact = null;
                contactType = 1;
            }
        }
        return 0;
    }

    public void enableCurrentUserOption() {
        hasCurrentUser = true;
    }

    public interface ContactSelectedListener {
        void onContactSelected(boolean change, Contact contact);
    }
}
