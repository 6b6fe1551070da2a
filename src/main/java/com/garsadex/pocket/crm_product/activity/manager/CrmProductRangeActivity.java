/*
 * Manages who may see products (the visible range) and the admins for the PRVLG_MNG_PRODUCT
 * privilege, on top of the adapter, title bar and contact view of BasePrivilegeAdminActivity.
 * loadPrivilegeInfo fetches an AssignInfo, caches it in privilegeInfo and fills the contact view.
 * Contacts chosen in the picker (handleIntent) and contacts deleted through deleteClickListener
 * both go to commitPrivilegeChange. That method rebuilds the full range and admin id lists, sends
 * both with updateAssign, and changes the adapter only after the server accepts them.
 */
package com.garsadex.pocket.crm_product.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.vo.AssignInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.activity.BasePrivilegeAdminActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmProductRangeActivity extends BasePrivilegeAdminActivity {
    /**
     * The last successfully loaded AssignInfo; it stays null until a load returns data, and it
     * supplies the admin list for every commit.
     */
    private AssignInfo privilegeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
    }

    @Override
    public void onMemberRemoved(final Contact contact) {
        // Nothing is removed here: this only installs deleteClickListener, and the commit runs
        // when that listener fires, using the captured contact.
        deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Contact> contacts = new ArrayList<Contact>();
                contacts.add(contact);
                // A removal is committed as a one-element list with add set to false;
                // commitPrivilegeChange reads only the first element.
                commitPrivilegeChange(contacts, false);
            }
        };
    }

    @Override
    public void loadPrivilegeInfo() {
        showLoading(R.string.load_data);
        PrivilegeChecker.loadAssignInfo(PrivilegeType.PRVLG_MNG_PRODUCT, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The callback may arrive on another thread, and the work below touches views, so
                // it is moved to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (isActivityDestroyed()) {
                                AppLogger.info("CrmProductRangeActivity", "activity 被销毁");
                                return;
                            }
                            onRefresh();
                            // A null info is only logged, and the contact view is left as it was.
                            if (info == null) {
                                AppLogger.info("CrmProductRangeActivity", "info 为空");
                            } else if (info.error) {
                                AppLogger.info("CrmProductRangeActivity", "load error:" + info.error);
                                updateContactView(false, null);// 加载失败
                            } else if (info.data != null) {
                                privilegeInfo = (AssignInfo) info.data;
                                // Admins are collected before the view update so the contact view
                                // is drawn with them already known.
                                collectAdmins(privilegeInfo.domainContacts);
                                updateContactView(true, privilegeInfo.domainContacts);// 更新可见范围
                            } else {
                                // A successful load with no data is shown as an empty range, not
                                // as a failure.
                                updateContactView(true, null);// 0范围
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.info("CrmProductRangeActivity", "load error:" + e);
                            updateContactView(false, null);// 加载失败
                        }
                    }
                });
            }
        });
    }

    public void initTitle() {
        titleBar.setCenterTextValue(getString(R.string.crm_product_range));
        headlineView.setText(getString(R.string.crm_product_range_tips));
    }

    @Override
    public void handleIntent(Intent data) {
        // Contacts are committed only when the picker reports has_choose_type as 1; any other
        // value commits nothing.
        if (data.getIntExtra("has_choose_type", 0) == 1) {
            List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            List<Contact> list = new ArrayList<Contact>();
            // The selection is copied into a separate list before the chooser is cleared below.
            list.addAll(contacts);
            commitPrivilegeChange(list, true);
        }
        // The chooser is cleared on both branches, so the next pick starts empty.
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    public void commitPrivilegeChange(List<Contact> contacts, boolean add) {
        showProgressMessage(add ? getString(R.string.privilege_manage_adding) : getString(R.string.privilege_manage_removing));
        // The range is rebuilt from the contacts currently shown in the adapter, not from the
        // cached privilegeInfo.
        List<Long> domainsAdd = toServerIds(adapter.getContacts());// 可见范围
        // privilegeInfo is set only by a successful load with data; without it the admin list
        // starts empty.
        List<Long> adminsAdd = toServerIds(privilegeInfo != null ? privilegeInfo.adminContacts : null);// 管理员
        if (add) {
            domainsAdd.addAll(toServerIds(contacts));// 加入可见范围
        } else {
            Contact contact = contacts.get(0);
            // Removing a contact who is also an admin drops them from the admin ids and adds the
            // current user; for example, admins [A] with A removed become [current user].
            if (privilegeInfo != null && privilegeInfo.adminContacts.contains(contact)) {
                adminsAdd.remove(contact.serverId);// 不能再在管理员中
                adminsAdd.add(MoaApplication.getInstance2().getCurrentUserId());// 加入自己
            }
            domainsAdd.remove(contact.serverId);//不能再在可见范围内
        }
        PrivilegeChecker.updateAssign(PrivilegeType.PRVLG_MNG_PRODUCT, domainsAdd, adminsAdd, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // When the activity is already destroyed, the result is not applied at all.
                if(!isActivityDestroyed()){
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			onRefresh();
                			// On error only a toast is shown and the adapter is left untouched, so
                			// the list still shows the server's last state.
                			if (info.error) {
                				AppLogger.info("CrmProductRangeActivity", "commitData error:" + info.error);
                				showCenterToast(new ErrorMessages().resolveErrorString(CrmProductRangeActivity.this, info.errorCode));
                				return;
                			}
                			// The local list changes only after the server accepts; an addition
                			// appends to the adapter, and a removal also redraws the contact view
                			// from the remaining contacts.
                			if (add) {
                				adapter.addContacts(contacts);
                			} else {
                				Contact contact = contacts.get(0);
                				adapter.removeContact(contact);
                				updateContactView(true, adapter.getContacts());// 更新可见范围数据
                			}
                			
                		}
                	});
                }
                
            }
        });
    }

    /**
     * Always returns a new mutable list: a null or empty input gives an empty list, and null
     * entries are skipped, so callers can add and remove freely.
     */
    private List<Long> toServerIds(List<Contact> contacts) {
        List<Long> list = new ArrayList<Long>();
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact c : contacts) {
                if (c != null) {
                    list.add(c.serverId);
                }
            }
        }
        return list;
    }
}
