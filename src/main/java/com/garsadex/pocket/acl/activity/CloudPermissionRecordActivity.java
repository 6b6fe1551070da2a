/*
 * Shows and edits the list of contacts who hold the cloud-disk permission. loadData fetches the
 * PERMISSION_CLOUD_DISK records, keeps them in permissionVos and shows their contacts.
 * handleIntent turns contacts picked in the roster chooser into new records and sends them as an
 * add. handleContact installs a delete listener that sends one record as a delete.
 * commitPermissions changes permissionVos and the adapter only after the server call succeeds.
 * Callbacks are dropped once the activity is finishing or destroyed, and their UI work is moved
 * onto the UI thread.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.notify.activity.BasePrivilegeActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘权限管理列表
 */

public class CloudPermissionRecordActivity extends BasePrivilegeActivity {
    public static final String TAG = CloudPermissionRecordActivity.class.getSimpleName();

    /**
     * This is the local copy of the loaded records. A successful load replaces it, and
     * commitPermissions keeps it in step after adds and deletes. findVoByContact searches it, and
     * handleIntent takes the orderId for new records from it.
     */
    private List<LegWorkPermissionVo> permissionVos = new ArrayList<LegWorkPermissionVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshTitle();
    }

    /**
     * Colors only the part of the headline that equals the look_cloud_permission_color string. For
     * example, if the headline is "ABC XY" and need is "XY", fromIndex is 4 and toIndex is 6, so
     * just those two characters turn yellow. If need does not occur, the headline is shown without
     * any color.
     */
    public void refreshTitle() {
        String temp = getString(R.string.look_cloud_permission, DomainService.getDomainType());
        SpannableString spannableString = new SpannableString(temp);
        String need = getString(R.string.look_cloud_permission_color, DomainService.getDomainType());
        if (temp.contains(need)) {
            int fromIndex = temp.indexOf(need);
            int toIndex = need.length() + fromIndex;
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headline_yellow)),
                    fromIndex, toIndex,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        headlineView.setText(spannableString);
    }

    @Override
    public void loadData() {
        showLoading(R.string.load_data);
        LegWorkPermissionService.getLegWorkPermission(new SendingListener() {
            @Override
            public <T> void deliver(final SendingInfo<T> info) {
                if (isFinishing() || isActivityDestroyed())
                    return;
                ActivityUtils.runOnUiThread(CloudPermissionRecordActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // onRefresh below runs on both the success and the error path. On error
                        // the contact view is shown with showContacts(false, null).
                        if (!info.error) {
                            // dataList is cast without a check to a list of LegWorkPermission
                            // before it is converted to view objects.
                            permissionVos = LegWorkPermissionVo.fromPermissions((List<LegWorkPermission>) info.dataList);
                            showContacts(true, toContacts(permissionVos));
                        } else {
                            showContacts(false, null);
                        }
                        onRefresh();
                    }
                });
            }
        }, LegWorkPermission.PermissionType.PERMISSION_CLOUD_DISK, true);

    }

    /**
     * position is the adapter row to drop after a successful delete. Adds pass -1 because they
     * remove no row.
     */
    private void commitPermissions(final List<LegWorkPermissionVo> permissions, final ChangeType changeType, final int position) {
        showProgress(R.string.commiting);
        LegWorkPermissionService.setLegWorkPermission(LegWorkPermissionVo.toPermissions(permissions), changeType,
                LegWorkPermission.PermissionType.PERMISSION_CLOUD_DISK, new Callback() {

                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        if (isFinishing() || isActivityDestroyed())
                            return;
                        ActivityUtils.runOnUiThread(CloudPermissionRecordActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                // onRefresh is called before the error check so that it also runs
                                // when the commit fails.
                                onRefresh();
                                if (info.error) {
                                    new ErrorMessages().showErrorToast(CloudPermissionRecordActivity.this, info.errorCode);
                                    return;
                                }
                                if (changeType == ChangeType.TYPE_DEL) {
                                    // The row is removed from the adapter by its position, and the
                                    // records are removed from permissionVos by equality.
                                    adapter.removeContactAt(position);
                                    showContacts(true, adapter.getContacts());
                                    permissionVos.removeAll(permissions);
                                } else if (changeType == ChangeType.TYPE_ADD) {
                                    // Rows of contacts that already held the permission are
                                    // replaced by the new ones.
                                    for (LegWorkPermissionVo vo : permissions) {
                                        permissionVos.remove(findVoByContact(vo.contact));
                                    }
                                    permissionVos.addAll(permissions);
                                    showContacts(true, toContacts(permissionVos));
                                }
                            }
                        });

                    }
                });
    }

    @Override
    public void handleIntent(Intent data) {
        // Only has_choose_type equal to 1 starts an add. A missing extra defaults to 0 and does
        // nothing.
        int typeAdd = data.getIntExtra("has_choose_type", 0);
        if (typeAdd == 1) {
            dataContainer.setVisibility(View.VISIBLE);
            tryLoadView.setVisibility(View.GONE);

            List<Contact> contacts = new ArrayList<Contact>();
            // The chosen contacts are copied before the chooser is cleared below, so the copy is
            // what gets committed.
            contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getChosenContacts());

            // pID is taken from the orderId of the first non-null entry and stays 0 when the list
            // is empty or holds only nulls. For example, for [null, a record with orderId 7], pID
            // becomes 7.
            int pID = 0;
            if (CollectionUtils.isNotEmpty(permissionVos)) {
                for (int i = 0; i <= permissionVos.size() - 1; i++) {
                    if (permissionVos.get(i) != null) {
                        pID = permissionVos.get(i).orderId;
                        break;
                    }
                }
            }

            List<LegWorkPermissionVo> userSerIDs = new ArrayList<LegWorkPermissionVo>();
            userSerIDs.addAll(LegWorkPermissionVo.fromContacts(contacts, pID));

            MoaApplication.getInstance2().getRosterChooser().clear();
            commitPermissions(userSerIDs, ChangeType.TYPE_ADD, -1);
        }
    }


    @Override
    public void handleContact(final Contact contact) {
        // Each call replaces deleteClickListener, so the listener holds the contact from the
        // latest call. The row position comes from the clicked view's tag. If no record matches
        // the contact, an empty list is still sent as a delete.
        deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                List<LegWorkPermissionVo> removeList = new ArrayList<LegWorkPermissionVo>();
                if (findVoByContact(contact) != null) {
                    removeList.add(findVoByContact(contact));
                }
                commitPermissions(removeList, ChangeType.TYPE_DEL, position);
            }
        };
    }

    /**
     * Null or empty input gives an empty list. Entries that are null or have a null contact are
     * skipped.
     */
    private List<Contact> toContacts(List<LegWorkPermissionVo> legWorkPermissionVoList) {
        List<Contact> contactsList = new ArrayList<Contact>();
        if (legWorkPermissionVoList != null) {
            if (legWorkPermissionVoList.size() > 0) {
                for (LegWorkPermissionVo legWorkPermissionVo : legWorkPermissionVoList) {
                    if (legWorkPermissionVo != null && legWorkPermissionVo.contact != null) {
                        contactsList.add(legWorkPermissionVo.contact);
                    }
                }
            }
        }
        return contactsList;
    }


    /**
     * Returns the first record whose personId equals contact.serverId. It returns null when
     * permissionVos is empty, when contact is null, or when nothing matches.
     */
    private LegWorkPermissionVo findVoByContact(Contact contact) {
        if (CollectionUtils.isNotEmpty(permissionVos) && contact != null) {
            for (LegWorkPermissionVo legWorkPermissionVo : permissionVos) {
                if (legWorkPermissionVo != null) {
                    if (legWorkPermissionVo.personId == contact.serverId) {
                        return legWorkPermissionVo;
                    }
                }
            }
        }
        return null;
    }
}
