/*
 * Shows a single-choice list of contacts passed in through the launching Intent. On a tap it hands
 * the picked contact to the application's roster chooser and ends the choose flow. onCreate runs
 * in a fixed order: the Intent data is read first, so the contacts list and title exist before the
 * adapter and title bar use them. Views are found before the adapter is attached to the ListView
 * inside the pull list. The inner adapter draws each row from the activity's contacts list and
 * checks the box of the row equal to the selected contact. The title bar's left button finishes
 * the screen, and an item tap calls ChooserFragmentFactory.finishChoose with the chooser params
 * taken from the Intent.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.util.TextViewUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.ui.common.TitleBarUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ContactFilterChooseActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled from the "contacts" extra; the adapter and onItemClick both index it by list
     * position, so a row position maps straight to an element here.
     */
    private List<Contact> contacts;
    private PullListView pullList;
    private ListView listView;
    private ContactChooseAdapter adapter;
    /**
     * Read from the "choose_param" extra and passed unchanged to finishChoose when a contact is
     * picked.
     */
    private ChooserParamHolder chooserParams;
    /**
     * Holds an empty string rather than null when the extra is missing, so the title bar can
     * always take it.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_filter_choose);
        // Must run before setupList and setupTitleBar, because they read contacts and title.
        loadIntentData();
        initViews();
        setupList();
        setupTitleBar();
    }

    public void setupTitleBar() {
        // The activity is passed as the click listener, so a tap on the left back button reaches
        // onClick below; the center text is then replaced with the title from the Intent.
        TitleBarUtils.create(this, this, this, this, R.string.title_null, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBarUtils.LEFT_MARKER).setCenterTextValue(title);
    }

    public void loadIntentData() {
        try {
            Intent data = getIntent();
            contacts = data.getParcelableArrayListExtra("contacts");
            chooserParams = data.getParcelableExtra("choose_param");
            title = data.getStringExtra("title");
            if (title == null) {
                title = "";
            }
        } catch (Exception | Error ex) {
            AppLogger.error("ContactFilter", " getIntentData Error:" + Log.getStackTraceString(ex));
            contacts = new ArrayList<>();
        }
    }

    public void initViews() {
        pullList = (PullListView) findViewById(R.id.pull);
        // Both pull gestures are turned off, so the pull list acts as a plain static ListView
        // reached through getRefreshableView.
        pullList.setPullLoadEnabled(false);
        pullList.setPullRefreshEnabled(false);
        listView = pullList.getRefreshableView();
    }

    public void setupList() {
        adapter = new ContactChooseAdapter(this, contacts);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's left button is handled; clicks from any other id do nothing.
            case R.id.view_title_left:
                finish();
                break;
        }
    }


    /**
     * Renders contacts as rows with a checkbox and remembers one selected contact; changing the
     * selection redraws all rows.
     */
    private class ContactChooseAdapter extends BaseListAdapter<Contact> {

        public ContactChooseAdapter(Context context, List<Contact> items) {
            super(context, items);
        }

        /**
         * Null until the first tap, so at first no row is checked.
         */
        private Contact selectedContact;

        public void setSelectedContact(Contact contact) {
            this.selectedContact = contact;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // A new row view is inflated only when none is recycled; the holder caches its child
            // views in the tag for reuse.
            if (convertView == null) {
                holder = new ContactViewHolder();
                convertView = inflater.inflate(R.layout.item_costruct_user, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_contact_name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.img_contact_head);
                ViewGroup.LayoutParams params = holder.avatarView.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams re = (RelativeLayout.LayoutParams) params;
                    // The 8 dp left margin is converted to pixels for the screen density, for
                    // example 16 px at a density of 2.0; it is set only when the avatar sits in a
                    // RelativeLayout.
                    re.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                }
                holder.unactivatedView = (TextView) convertView.findViewById(R.id.txt_unactivite);
                holder.groupView = (TextView) convertView.findViewById(R.id.txt_contact_group);
                holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
                // The checkbox is shown on every row so the selected contact can be marked.
                holder.checkBox.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            // Reads the activity's contacts list by position, the same list onItemClick uses.
            Contact simpleContact = contacts.get(position);
            // 设置头像
            PictureInfo picInfo = PictureInfo.newContactSmall(simpleContact.thumbLabel);
            imageCache.displayImage(picInfo, simpleContact.name, holder.avatarView);

            // 隐藏掉section
            holder.sectionContainer.setVisibility(View.GONE);
            // Compared with equals; while selectedContact is null every box is unchecked.
            holder.checkBox.setChecked(simpleContact.equals(selectedContact));

            // 是否未激活
            if (simpleContact.getWorkStatus() == WorkStatus.INIT) {
                // 未激活
                holder.unactivatedView.setVisibility(View.VISIBLE);
                // The alpha change is applied only when SDK_INT is above 11; otherwise the avatar
                // keeps its normal look.
                if (Build.VERSION.SDK_INT > 11) {
                    holder.avatarView.setAlpha(0.5f);
                }

                holder.nameView.setTextColor(getResources().getColor(R.color.alpha_text_color_black_info));
                holder.groupView.setTextColor(getResources().getColor(R.color.alpha_text_color_gray_info));
            } else {
                holder.unactivatedView.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 11) {
                    holder.avatarView.setAlpha(1.0F);
                }

                holder.nameView.setTextColor(getResources().getColor(R.color.text_color_black_info));
                holder.groupView.setTextColor(getResources().getColor(R.color.text_color_gray_info));
            }
            // 名字
            holder.nameView.setText(simpleContact.name);
            String userDepartment = simpleContact.getDepartment();
            // Every "/" is removed from the department, then the post is appended with no
            // separator: department "Law/Office" with post "Clerk" gives "LawOfficeClerk"; an
            // empty or null department leaves only the post.
            userDepartment = !TextUtils.isEmpty(userDepartment) ? userDepartment.replace("/", "") : "";
            userDepartment = userDepartment + (TextUtils.isEmpty(simpleContact.post) ? "" : simpleContact.post);
            holder.groupView.setText(userDepartment);
            if (simpleContact.pidType == PidType.ADMIN) {
                // Runs after setText, so the mark is added to the name just set for this row.
                TextViewUtils.appendAdminMark(ContactFilterChooseActivity.this, holder.nameView);
            }
            return convertView;
        }

        private class ContactViewHolder {
            TextView nameView;
            ImageView avatarView;
            TextView unactivatedView;
            TextView groupView;
            FrameLayout sectionContainer;
            CheckBox checkBox;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped contact is shown as checked, added to the roster chooser, and then the choose
        // flow is closed with a true flag and the params from the Intent.
        Contact contact = contacts.get(position);
        adapter.setSelectedContact(contact);
        MoaApplication.getInstance2().getRosterChooser().add(contact);
        ChooserFragmentFactory.finishChoose((Context) this, true, chooserParams);
    }
}
