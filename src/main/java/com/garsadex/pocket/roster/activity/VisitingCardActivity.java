/*
 * Shows one contact's visiting card, taken from the launching intent, and offers copy, forward and
 * save-to-device actions on it. onCreate reads the contact, looks up the views, wires long-press
 * copy dialogs and then fills the card; with no contact only an error toast appears and the scroll
 * area is hidden. Filling the card sets each row's visibility from the contact's fields, the
 * domain setting's number-hiding flag and the privacy details held by that setting, with
 * privacy-hidden aliases applied last. The title bar's right button opens a menu that forwards the
 * card into a chat, copies it as plain text, or saves it to the device contacts on a background
 * task that onDestroy cancels.
 */
package com.garsadex.pocket.roster.activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.mine.activity.ItemPrivacyInfo;
import com.garsadex.pocket.protobuf.PB_PersonDataStatusDetail;
import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.EmailType;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.PrivacyUtil;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is passed to the title bar as its click listener in findCardViews, so onClick
 * receives both title buttons.
 */
public class VisitingCardActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Comes from the intent's "contact" parcelable extra and stays null when that extra is absent;
     * every card and menu path reads it.
     */
    private Contact contact;
    private RelativeLayout sexLayout;
    private RelativeLayout jobIdLayout;
    private RelativeLayout deptLayout;
    private RelativeLayout postLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout addressLayout;
    private LinearLayout phoneContainer;
    private LinearLayout emailContainer;
    private ScrollView scrollView;
    private TextView sexText;
    private TextView copyCardText;
    private TextView deptText;
    private TextView postText;
    private TextView addressText;
    /**
     * Read from AppSession each time the card is filled, and replaced by loadPrivacyDetails from
     * DomainService when that is null; the number-hiding checks in the menu, forward and copy
     * paths use whatever value it holds by then.
     */
    private DomainSetting domainSetting;
    /**
     * Only one save is tracked: starting a new one or destroying the activity cancels the previous
     * task.
     */
    private SaveContactsTask saveTask;
    private LinearLayout privacyContainer;
    private LinearLayout customBaseAttributesLayout;
    // 自定义属性模块
    private LinearLayout customAttributesLayout;
    private TextView privacySubTitle;

    /**
     * Overwritten by each privacy load; hideHiddenFields reads the value left by
     * populateBasePrivacy, which runs last.
     */
    private List<PB_PersonDataStatusDetail> allPrivacyDetails = null;
    /**
     * Keyed by the Integer tag of each privacy row built in populateCustomPrivacy; that method's
     * long-click callback looks rows up here by tag.
     */
    private HashMap<Integer, ItemPrivacyInfo> basePrivacyInfoMap = new HashMap<Integer, ItemPrivacyInfo>();
    private List<PB_PersonDataStatusDetail> baseAttributeDetails;
    private List<PB_PersonDataStatusDetail> customAttributeDetails;
    /**
     * customPrivacyInfos and basePrivacyInfos are read by index in the long-click callbacks, at
     * the position of the matching entry in customAttributeDetails or baseAttributeDetails.
     */
    private List<ItemPrivacyInfo> customPrivacyInfos = new ArrayList<ItemPrivacyInfo>();
    private List<ItemPrivacyInfo> basePrivacyInfos = new ArrayList<ItemPrivacyInfo>();
    private PrivacyUtil privacyUtil = new PrivacyUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_card);
        // The contact must be read before findCardViews, whose title shows its name, and the views
        // must be found before long clicks are bound and the card is filled.
        readContactExtra();
        findCardViews();
        bindLongClicks();
        bindContact();
    }

    private void bindContact() {
        // A missing contact hides the card body and shows only the data error toast.
        if (contact != null) {
            populateCardViews();
        } else {
            showCenterToastById(R.string.data_error);
            hideScrollView();
        }
    }

    /**
     * Sets every row's visibility and text from the contact, then decides whether the privacy
     * section appears, and finally loads the base privacy rows, which can hide rows again. Called
     * only with a non-null contact.
     */
    private void populateCardViews() {
        int tmpValCount = 0; // 临时变量, 检测是否全部的 视图都不显示
        // A null sex hides the row; any value other than MALE shows the female label.
        if (contact.getSex() == null) {
            sexLayout.setVisibility(View.GONE);
        } else {
            tmpValCount++;
            sexLayout.setVisibility(View.VISIBLE);
            if (contact.getSex() == Sex.MALE) {
                sexText.setText(R.string.male);
            } else {
                sexText.setText(R.string.female);
            }
        }
        if (!TextUtils.isEmpty(contact.getEmployeeId())) {
            tmpValCount++;
            jobIdLayout.setVisibility(View.VISIBLE);
            // The text is trimmed for display, and the long-press copy takes this displayed text.
            copyCardText.setText(contact.getEmployeeId().trim());
        } else
            jobIdLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(contact.getDepartment())) {
            tmpValCount++;
            deptLayout.setVisibility(View.VISIBLE);
            deptText.setText(contact.getDepartment().trim());
        } else
            deptLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(contact.getPost())) {
            tmpValCount++;
            postLayout.setVisibility(View.VISIBLE);
            postText.setText(contact.getPost().trim());
        } else
            postLayout.setVisibility(View.GONE);

        if (tmpValCount == 0) { // 如果以上的条目都不显示，就把 “line”也隐藏
            findViewById(R.id.view_line_1).setVisibility(View.GONE);
            findViewById(R.id.view_line_2).setVisibility(View.GONE);
        }

        domainSetting = AppSession.getInstance().domainSetting;

        // With no blob the phone and email blocks keep the visibility they have in the layout.
        if (contact.getContactBlob() != null) {
            // phone
            List<PhoneType> phoneExtendDataList = contact.getContactBlob().phoneTypeList;
            // Phones are hidden when the list is empty, when no domain setting is loaded, or when
            // either the domain or this contact sets its hide flag; showOptionsDialog and
            // copyCardToClipboard test the same three conditions.
            if (phoneExtendDataList == null || phoneExtendDataList.size() <= 0 || domainSetting == null
                    || domainSetting.hideContentNumber == DomainSetting.HIDE || contact.hideAccount == DomainSetting.HIDE) {
                phoneLayout.setVisibility(View.GONE);
            } else {
                phoneLayout.setVisibility(View.VISIBLE);
                // Clearing the container first keeps rows from piling up if the card is filled
                // again.
                phoneContainer.removeAllViews();
                for (int i = 0; i < phoneExtendDataList.size(); i++) {
                    // Entries with an empty value get no row but still use up their index, so i
                    // always matches the list position.
                    if (!TextUtils.isEmpty(phoneExtendDataList.get(i).value)) {
                        View v = getLayoutInflater().inflate(R.layout.item_visiting_card, phoneContainer, false);
                        // Only the first row directly under an empty header loses its divider.
                        // Example: no sex, job id, department or post leaves tmpValCount at 0, so
                        // phone row 0 hides imgvi_line and the count becomes 1, which keeps the
                        // divider on every email row.
                        if (tmpValCount == 0 && i == 0) {
                            tmpValCount++;
                            v.findViewById(R.id.imgvi_line).setVisibility(View.GONE);
                        }
                        TextView labelTextView = (TextView) v.findViewById(R.id.txt_label);
                        labelTextView.setText(getPhoneTypeLabel(phoneExtendDataList.get(i).type.name));
                        TextView contentTextView = (TextView) v.findViewById(R.id.txt_content);
                        contentTextView.setText(phoneExtendDataList.get(i).value.trim());
                        v.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The number is read back from the row's own text view, so the
                                // dialog acts on the trimmed value shown.
                                final CharSequence text = ((TextView) v.findViewById(R.id.txt_content)).getText();
                                MoaSelectDialog dialog = new MoaSelectDialog(VisitingCardActivity.this, R.string.operation,
                                        new String[] { VisitingCardActivity.this.getString(R.string.copy),
                                                VisitingCardActivity.this.getString(R.string.call) }, new MoaSelectDialog.OnItemSelectListener() {

                                            @Override
                                            public void onItemSelected(int which, String item) {
                                                // Index 1 is the call item and index 0 the copy
                                                // item, in the order of the array above.
                                                if (which == 1) {
                                                    // 拨打电话, 并保存一条消息记录
                                                    if (contact != null && !TextUtils.isEmpty(text)) {
                                                        IntentUtils.dialPhone(VisitingCardActivity.this, text.toString(), false);
                                                        // After dialing, a user chat message holding the
                                                        // number is built for this contact, marked SUCCESS
                                                        // and stored locally; a storage failure is only
                                                        // printed and does not undo the dial.
                                                        IMUserChatMessage chatMessage = ImMessageBuilder.sendUserMessage(contact, text.toString());
                                                        chatMessage.sendStatus = SendStatus.SUCCESS;
                                                        chatMessage.setTextContent(text.toString());
                                                        try {
                                                            IMUserMessageDaoImpl.INSTANCE.insertMessage(chatMessage);
                                                        } catch (SQLException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                } else if (which == 0) {
                                                    // 拷贝到剪贴板
                                                    ClipboardUtils.copy(text);
                                                }

                                            }
                                        });

                                dialog.setCancelable(true);
                                dialog.show();
                                return true;
                            }
                        });
                        phoneContainer.addView(v);
                    }
                }
            }

            // Emails are not subject to the number-hiding flags; a null or empty list hides the
            // block.
            List<EmailType> emailData = contact.getContactBlob().emailTypeList;
            if (emailData == null || emailData.size() <= 0) {
                emailLayout.setVisibility(View.GONE);
            } else {
                emailLayout.setVisibility(View.VISIBLE);
                emailContainer.removeAllViews();
                for (int i = 0; i < emailData.size(); i++) {
                    if (!TextUtils.isEmpty(emailData.get(i).value)) {
                        View v = getLayoutInflater().inflate(R.layout.item_visiting_card, emailContainer, false);
                        if (tmpValCount == 0 && i == 0) {
                            tmpValCount++;
                            v.findViewById(R.id.imgvi_line).setVisibility(View.GONE);
                        }
                        TextView labelTextView = (TextView) v.findViewById(R.id.txt_label);
                        // Every email row uses the same mail label, whatever its type.
                        labelTextView.setText(R.string.mail_title);
                        TextView contentTextView = (TextView) v.findViewById(R.id.txt_content);
                        contentTextView.setText(emailData.get(i).value.trim());

                        v.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                TextView textView = (TextView) v.findViewById(R.id.txt_content);
                                showCopyDialog(textView.getText());
                                return true;
                            }
                        });
                        emailContainer.addView(v);
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(contact.getAddress())) {
            addressText.setText(contact.getAddress().trim());
            addressLayout.setVisibility(View.VISIBLE);
        } else
            addressLayout.setVisibility(View.GONE);

        /**
         * 如果没有查看/修改人员资料的权限，则不显示隐私设置栏
         * 如果有权限，则要去检查是否存在自定义属性
         */
        Contact.ContactBlob contactBlob;
        boolean hasAttributeValue = true;
        // Privacy rows appear only for a logged-in viewer who holds the roster management
        // privilege or is looking at their own card (same serverId); && binds tighter than || in
        // this test.
        Contact currentContact = ApplicationUtils.getCurrentContact();
        // 管理员权限 或者 浏览自己的名片
        if (currentContact != null && (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER) || contact != null && contact.serverId == currentContact.serverId)) {
            // 仅当存在有值的扩展资料字段时显示隐私设置栏
            contactBlob = contact.contactBlob;
            // The section shows only if at least one extend-data entry has non-empty data; a null
            // blob or null list counts as none.
            if (contactBlob == null || contactBlob.contactExtendDataList == null) {
                hasAttributeValue = false;
            } else {
                hasAttributeValue = false;
                for (Contact.ContactExtendData extendData : contactBlob.contactExtendDataList) {
                    if (extendData != null && extendData.data != null && extendData.data.length > 0) {
                        hasAttributeValue = true;
                        break;
                    }
                }

            }
            // 是否存在自定义属性
            if (hasAttributeValue) {
                customAttributesLayout.setVisibility(View.VISIBLE);
                privacyContainer.setVisibility(View.VISIBLE);
                privacySubTitle.setVisibility(View.VISIBLE);
            } else {
                privacyContainer.setVisibility(View.GONE);
                privacySubTitle.setVisibility(View.GONE);
                customAttributesLayout.setVisibility(View.GONE);
            }
            // Custom privacy rows are built whenever the viewer qualifies, even when the
            // containers above were just hidden.
            populateCustomPrivacy();
        } else {
            privacyContainer.setVisibility(View.GONE);
            privacySubTitle.setVisibility(View.GONE);
        }

        // Base privacy rows are built for every viewer, and this call must come last because
        // hideHiddenFields inside it turns off rows that the code above made visible.
        populateBasePrivacy();

    }

    private void hideScrollView() {
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Each fixed row copies the text its own view holds at press time, which is what
     * populateCardViews set.
     */
    private void bindLongClicks() {
        sexLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(sexText.getText());
                return true;
            }
        });
        jobIdLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(copyCardText.getText());
                return true;
            }
        });
        deptLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(deptText.getText());
                return true;
            }
        });
        postLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(postText.getText());
                return true;
            }
        });

        addressLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(addressText.getText());
                return true;
            }
        });
    }

    private void findCardViews() {
        // The title falls back to an empty string when no contact was read.
        TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.forward).setCenterTextValue(contact == null ? "" : contact.getName());
        scrollView = (ScrollView) findViewById(R.id.scroll_main);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        jobIdLayout = (RelativeLayout) findViewById(R.id.rl_job_id);
        deptLayout = (RelativeLayout) findViewById(R.id.rl_dept);
        postLayout = (RelativeLayout) findViewById(R.id.rl_post);
        phoneLayout = (RelativeLayout) findViewById(R.id.ll_phone);
        emailLayout = (RelativeLayout) findViewById(R.id.ll_email);
        phoneContainer = (LinearLayout) findViewById(R.id.ll_phone_container);
        emailContainer = (LinearLayout) findViewById(R.id.ll_email_container);
        addressLayout = (RelativeLayout) findViewById(R.id.ll_address);
        privacyContainer = (LinearLayout) findViewById(R.id.privacy_container);
        customBaseAttributesLayout = (LinearLayout) findViewById(R.id.custom_base_attributes);
        customAttributesLayout = (LinearLayout) findViewById(R.id.custom_attributes);

        sexText = (TextView) findViewById(R.id.txt_sex);
        copyCardText = (TextView) findViewById(R.id.txt_job_id);
        deptText = (TextView) findViewById(R.id.txt_dept);
        postText = (TextView) findViewById(R.id.txt_post);
        addressText = (TextView) findViewById(R.id.txt_address);
        privacySubTitle = (TextView)findViewById(R.id.privacy_sub_title);
    }

    private void readContactExtra() {
        // Without the extra, contact stays null and bindContact shows the data error.
        if (getIntent().hasExtra("contact")) {
            contact = (Contact) getIntent().getParcelableExtra("contact");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The left title button closes the card and the right one opens the actions menu; other
        // ids are ignored.
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        case R.id.view_title_right:
            showOptionsDialog();
            break;
        default:
            break;
        }
    }

    private void showOptionsDialog() {
        String[] opItems;
        // Save to contacts is offered only when numbers may be shown; the two-item menu never
        // yields index 2, so the save case below is reached only from the three-item menu.
        if ((domainSetting == null || domainSetting.hideContentNumber == DomainSetting.HIDE || contact.hideAccount == DomainSetting.HIDE)) {
            opItems = new String[] { getString(R.string.forward), getString(R.string.copy_visiting_card) };
        } else {
            opItems = new String[] { getString(R.string.forward), getString(R.string.copy_visiting_card),
                    getString(R.string.save_to_contacts) };
        }
        MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.card_type_no_braces, opItems, new MoaSelectDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int which, String item) {
                switch (which) {
                case 0:
                    // Each action needs a contact, so a selection does nothing when it is null.
                    if (contact != null) {
                        forwardCard();
                    }
                    break;
                case 1:
                    if (contact != null) {
                        copyCardToClipboard();
                    }
                    break;
                case 2:
                    if (contact != null) {
                        startSaveTask();
                    }
                    break;
                default:
                    break;
                }
            }

        });
        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Reloads the privacy details, keeps the type-2 ones as base attributes and fills
     * customBaseAttributesLayout with one row per detail, passing no subtitle view.
     */
    private void populateBasePrivacy() {
        // 获取隐私保护详细信息
        allPrivacyDetails = loadPrivacyDetails();
        // 显示基本属性
        baseAttributeDetails = privacyUtil.filterType2Details(allPrivacyDetails);
        privacyUtil.populatePrivacyInfosWithCount(this, contact, baseAttributeDetails, customBaseAttributesLayout, basePrivacyInfos, R.layout.item_privacy_info_visit, true, null,
                new ItemPrivacyInfo.ILongClick() {
                    @Override
                    public void clickCallback(View v) {
                        // The long-pressed row's tag is matched to a detail key, and the info at
                        // that same index in basePrivacyInfos is offered for copy, so the two
                        // lists must line up.
                        for (int i = 0; i < baseAttributeDetails.size(); i++) {
                            if (baseAttributeDetails.get(i).key.equals(v.getTag())) {
                                ItemPrivacyInfo itemPrivacyInfo = basePrivacyInfos.get(i);
                                showCopyDialog(itemPrivacyInfo.getPrivacyContent());
                                break;
                            }
                        }
                    }
                });
        hideHiddenFields();
    }

    /**
     * Builds the privacy setting rows into privacyContainer, collecting them in basePrivacyInfoMap
     * by key, then the type-3 custom attribute rows into customAttributesLayout.
     */
    private void populateCustomPrivacy() {
        allPrivacyDetails = loadPrivacyDetails();

        // 显示隐私属性
        privacyUtil.showPrivacyItems(this, contact, privacyContainer, basePrivacyInfoMap, R.layout.contact_card_item_privacy_info, false, allPrivacyDetails,
                privacySubTitle, new ItemPrivacyInfo.ILongClick() {
                    @Override
                    public void clickCallback(View v) {
                        // Only Integer tags are handled; each map key equal in value to the tag,
                        // compared after unboxing, has its content offered for copy.
                        Object tag = v.getTag();
                        if (tag != null && tag instanceof Integer) {
                            int key = (Integer) tag;
                            Iterator<Integer> iterator = basePrivacyInfoMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                Integer next = iterator.next();
                                if (key == next) {
                                    ItemPrivacyInfo itemPrivacyInfo = basePrivacyInfoMap.get(next);
                                    showCopyDialog(itemPrivacyInfo.getPrivacyContent());
                                }
                            }
                        }
                    }
                });

        // 显示自定义属性
        customAttributeDetails = privacyUtil.filterType3Details(allPrivacyDetails);
        privacyUtil.populatePrivacyInfosWithCount(this, contact, customAttributeDetails, customAttributesLayout, customPrivacyInfos, R.layout.item_privacy_info_visit, true, privacySubTitle, new ItemPrivacyInfo.ILongClick() {
            @Override
            public void clickCallback(View v) {
                // Same index pairing as the base rows, here between customAttributeDetails and
                // customPrivacyInfos.
                for (int i = 0; i < customAttributeDetails.size(); i++) {
                    if (customAttributeDetails.get(i).key.equals(v.getTag())) {
                        ItemPrivacyInfo itemPrivacyInfo = customPrivacyInfos.get(i);
                        showCopyDialog(itemPrivacyInfo.getPrivacyContent());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Hiding works by label: an alias hides a fixed row only if it equals that row's localized
     * title string exactly, so changing a string resource breaks the match.
     */
    private void hideHiddenFields() {
        List<String> isHidenList = privacyUtil.collectHiddenAliases(allPrivacyDetails);

        // Nothing changes when no alias is marked hidden, and rows only ever go from shown to
        // hidden here.
        if (CollectionUtils.isNotEmpty(isHidenList)) {
            if (isHidenList.contains(getResources().getString(R.string.sex_title))) {
                sexLayout.setVisibility(View.GONE);
            }
            if (isHidenList.contains(getResources().getString(R.string.depart_im))) {
                deptLayout.setVisibility(View.GONE);
            }
            if (isHidenList.contains(getResources().getString(R.string.position))) {
                postLayout.setVisibility(View.GONE);
            }
            if (isHidenList.contains(getResources().getString(R.string.jobnumber_title))) {
                jobIdLayout.setVisibility(View.GONE);
            }
            if (isHidenList.contains(getResources().getString(R.string.phone_title))) {
                phoneLayout.setVisibility(View.GONE);
            }
            if (isHidenList.contains(getResources().getString(R.string.mail_title))) {
                emailLayout.setVisibility(View.GONE);
            }
            if (isHidenList.contains(getResources().getString(R.string.address_title))) {
                addressLayout.setVisibility(View.GONE);
            }
        }
    }

    // 加载隐私保护的值
    private List<PB_PersonDataStatusDetail> loadPrivacyDetails() {
        // Returns an empty list, never null, when no domain setting is found in the session or
        // through DomainService; a setting loaded here is kept in the field for later checks.
        List<PB_PersonDataStatusDetail> details = new ArrayList<PB_PersonDataStatusDetail>();
        // 如果私有设置值为空, 且 数据库取数据单例也为空. 直接参数为空
        if (domainSetting == null) {// 检查数据库单例查询的值.
            DomainService domainService = new DomainService();
            DomainSetting tempSetting = domainService.loadDomainSetting();
            if (tempSetting != null) {
                domainSetting = tempSetting;
                details = getDomainDetails();
            }
        } else {
            details = getDomainDetails();
        }
        return details;
    }

    /**
     * 获取隐私保护的详细信息
     */
    private List<PB_PersonDataStatusDetail> getDomainDetails() {
        // Requires domainSetting to be non-null; returns the setting's own details list when
        // present, else a new empty one.
        List<PB_PersonDataStatusDetail> details = new ArrayList<PB_PersonDataStatusDetail>();
        if (domainSetting.personDataStatus != null && domainSetting.personDataStatus.details != null) {
            details = domainSetting.personDataStatus.details;
        }
        return details;
    }

    /**
     * Builds a shareable user card from the contact's server id, name, department, post and thumb
     * label, wraps it as one user-card chat message and passes that single-item list to the chat
     * router's startTransformChat.
     */
    private void forwardCard() {
        ShareJsonParser.ShareUserCard card = new ShareJsonParser.ShareUserCard();
        card.sid = contact.serverId;
        card.name = contact.name;
        card.departmentName = contact.department;
        card.position = contact.post;
        card.thumbLabel = contact.thumbLabel;
        // The mobile field defaults to "" so the card never carries null. It is filled only when
        // numbers are shown under the same rule as the phone block.
        card.mobile = "";
        if (domainSetting != null && domainSetting.hideContentNumber != DomainSetting.HIDE && contact.hideAccount != 1) {
            // Only the first phone entry becomes the card's mobile; the blob is read after
            // ContactCache.afterLoad has been called on the contact.
            ContactCache.afterLoad(contact);
            if (contact.getContactBlob() != null) {
                Contact.ContactBlob blob = contact.getContactBlob();
                if (CollectionUtils.isNotEmpty(blob.phoneTypeList)) {
                    card.mobile = blob.phoneTypeList.get(0).value;
                }
            }
        }

        IMBaseChatMessage msg = ImMessageBuilder.buildUserCardMessage(card);
        msg.setContentType(IMContentType.CT_USER_CARD);

        ArrayList<IMBaseChatMessage> list = new ArrayList<IMBaseChatMessage>();
        list.add(msg);
        AppRouter.chatRouter.startTransformChat(this, list);
    }

    /**
     * Joins name, work, phone and email lines into plain text. Example: name Li, department Sales,
     * post Lead, phones 123 and 456, email a@b gives "Li\nSales Lead\n123 456 \na@b " once the
     * final newline is cut; each value keeps a trailing space.
     */
    private void copyCardToClipboard() {
        String nameLine = "";
        if (!TextUtils.isEmpty(contact.getName())) {
            nameLine = contact.getName().trim() + "\n";
        }
        String workLine = "";
        if (!TextUtils.isEmpty(contact.getDepartment())) {
            workLine = contact.getDepartment().trim() + " ";
        }
        if (!TextUtils.isEmpty(contact.getPost())) {
            workLine += contact.getPost().trim();
        }
        // A line gets its newline only when it has content, so missing parts leave no blank lines;
        // a department without a post leaves a trailing space, as in "Sales \n".
        if (!workLine.equals("")) {
            workLine += "\n";
        }
        String phoneLine = "";
        String emailLine = "";
        if (contact.getContactBlob() != null) {
            List<PhoneType> phoneData = contact.getContactBlob().phoneTypeList;
            if (phoneData != null && phoneData.size() > 0) {
                Iterator<PhoneType> iterator = phoneData.iterator();
                while (iterator.hasNext()) {
                    PhoneType phone = iterator.next();
                    // Each phone and email value is trimmed directly, so entries in the blob are
                    // expected to carry a non-null value here.
                    phoneLine += phone.value.trim() + " ";
                }
            }
            List<EmailType> emailData = contact.getContactBlob().emailTypeList;
            if (emailData != null && emailData.size() > 0) {
                Iterator<EmailType> iterator = emailData.iterator();
                while (iterator.hasNext()) {
                    EmailType email = iterator.next();
                    emailLine += email.value.trim() + " ";
                }
            }
        }
        if (!phoneLine.equals("")) {
            phoneLine += "\n";
        }
        if (!emailLine.equals("")) {
            emailLine += "\n";
        }

        String result;
        // Phones join the text only under the same visibility rule as the phone block; emails are
        // always included.
        if (domainSetting != null && domainSetting.hideContentNumber != DomainSetting.HIDE && contact.hideAccount != DomainSetting.HIDE) {
            result = nameLine + workLine + phoneLine + emailLine;
        } else {
            result = nameLine + workLine + emailLine;
        }

        // 去掉最后一个回车符
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length() - "\n".length());
        }
        ClipboardUtils.copy((CharSequence) result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops a running save from reporting back: a cancelled
        // AsyncTask skips onPostExecute, so onRefresh is not called once the activity is gone.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    /**
     * Runs saveToContacts off the main thread between a progress display and onRefresh; any
     * exception from the save is printed and swallowed so onPostExecute still runs.
     */
    private class SaveContactsTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            showProgress(R.string.save_now);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                saveToContacts();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onRefresh();
        }

    }

    /**
     * Cancels any save still tracked before starting a new one.
     */
    private void startSaveTask() {
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveContactsTask();
        // Above API 10 the task goes to the thread pool executor so it runs alongside other
        // AsyncTasks; older versions use plain execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            saveTask.execute(new Void[0]);
        }
    }

    /**
     * Builds one batch: operation 0 inserts a raw contact with no account, and each later insert
     * takes its RAW_CONTACT_ID by back reference to index 0, so the raw contact must stay first.
     * The name is stored as the given name only, and applyBatch writes the operations in list
     * order.
     */
    private void saveToContacts() {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null).build());
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, contact.name).build());
            // phone
            List<PhoneType> phoneTypelist = contact.getContactBlob() == null ? null : contact.getContactBlob().phoneTypeList;
            if (phoneTypelist != null) {
                for (PhoneType phone : phoneTypelist) {
                    // Null entries are skipped; each phone gets its own data row with a custom
                    // type and label.
                    if (phone != null) {
                        Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                        builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                        builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                        builder.withValue(Phone.NUMBER, phone.value);
                        setPhoneContactType(phone.type.name, builder);
                        ops.add(builder.build());
                    }

                }
            }
            // mail
            List<EmailType> emailData = contact.getContactBlob() == null ? null : contact.getContactBlob().emailTypeList;
            if (emailData != null) {
                for (EmailType email : emailData) {
                    if (email != null) {
                        Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                        builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                        builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                        builder.withValue(Email.DATA, email.value);
                        setEmailContactType(email.type, builder);
                        ops.add(builder.build());
                    }
                }
            }
            // 执行插入数据的操作
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            // A rejected operation and a full database both show the contact-privilege failure
            // toast; a RemoteException is only printed.
            showCenterToastById(R.string.get_contact_privilege_fail);
            e.printStackTrace();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
            showCenterToastById(R.string.get_contact_privilege_fail);
        }
    }

    /**
     * Every phone is stored as TYPE_CUSTOM; OFTEN, MOBILE and any other or null name get the
     * cell_phone label, while WORK and HOME get the telephone label.
     */
    public ContentProviderOperation.Builder setPhoneContactType(String type, Builder builder) {
        String typeWork = getString(R.string.telephone);
        String mobile = getString(R.string.cell_phone);
        if ("OFTEN".equals(type)) {
            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
            builder.withValue(Phone.LABEL, mobile);
        } else if ("WORK".equals(type)) {
            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
            builder.withValue(Phone.LABEL, typeWork);
        } else if ("HOME".equals(type)) {
            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
            builder.withValue(Phone.LABEL, typeWork);
        } else if ("MOBILE".equals(type)) {
            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
            builder.withValue(Phone.LABEL, mobile);
        } else {
            builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
            builder.withValue(Phone.LABEL, mobile);
        }
        return builder;
    }

    /**
     * Every email is stored as TYPE_CUSTOM with the gongzuo label, whatever its EType.
     */
    public ContentProviderOperation.Builder setEmailContactType(EmailType.EType emailType, Builder builder) {
        String typeWork = getString(R.string.gongzuo);
        builder.withValue(Email.TYPE, Email.TYPE_CUSTOM);
        builder.withValue(Email.LABEL, typeWork);
        return builder;
    }

    /**
     * 弹出 name的窗体用来拷贝到剪切板
     */
    private void showCopyDialog(final CharSequence name) {
        // The dialog has a single item, so any selection copies the given text.
        MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.operation, new String[] { getString(R.string.copy) }, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int which, String item) {
                ClipboardUtils.copy(name);
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
}
