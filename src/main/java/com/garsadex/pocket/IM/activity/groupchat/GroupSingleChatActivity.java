/*
 * Shows the chat settings screen for a one-to-one chat: the peer's avatar and name, an add tile
 * that opens a contact chooser to start a group chat, and push and chat-record settings handled by
 * presenters. The contact comes from the launching intent and is read by every later step, so it
 * is loaded first. Clicks on the title's left view finish the activity, while the two tiles have
 * their own listeners.
 */
package com.garsadex.pocket.IM.activity.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.presenter.ChatRecordPresenter;
import com.garsadex.pocket.IM.presenter.PushPresenter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class GroupSingleChatActivity extends BaseImageCacheActivity implements OnClickListener {

    private View itemUser, itemAdd;
    private Contact contact;
    
    private PushPresenter pushPresenter;
    private ChatRecordPresenter chatRecordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readExtras must load the contact before the views read it, and initViews
        // creates chatRecordPresenter, so start and bindContact can only run after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_single_chat);
        readExtras();
        initTitleBar();
        initViews();
        chatRecordPresenter.loadStatus();
        chatRecordPresenter.setDataToChat(contact);
    }

    public void readExtras() {
        // Null when the intent has no "contact" extra; initViews then skips the push presenter.
        this.contact = (Contact) getIntent().getParcelableExtra("contact");
    }

    public void initTitleBar() {
        // The activity is passed for several of the arguments; taps on the left title view are
        // handled by onClick below.
        TitleBar.create(this, this, this, this, R.string.chat_setting, this, ImageButton.class, R.drawable.new_back_btn);
    }

    public void initViews() {
        DisplayMetrics d = getResources().getDisplayMetrics();
        View container = (View) this.findViewById(R.id.linear_container);
        // Keeps the container at least half the screen height in pixels, e.g. 960 px on a 1920 px
        // tall display.
        container.setMinimumHeight(d.heightPixels / 2);

        itemUser = (View) findViewById(R.id.item_user);
        itemAdd = (View) findViewById(R.id.item_add);
        initUserItem();
        initAddItem();
        
        // 初始化推送.
        if (contact != null) {
            // Push state is keyed by the peer's serverId, so it is only set up when a contact was
            // passed.
            pushPresenter = new PushPresenter(this, contact.serverId);
            pushPresenter.bindView(getWindow());
            pushPresenter.loadPushState();
        }
        
        // 初始化聊天记录.
        chatRecordPresenter = new ChatRecordPresenter(this);
        chatRecordPresenter.bindView();
    }

    public void initUserItem() {
        ImageView imgHead = (ImageView) itemUser.findViewById(R.id.img_head);
        TextView txtName = (TextView) itemUser.findViewById(R.id.txt_name);

        // The avatar is loaded from the contact's thumbnail label, with contact.name handed to the
        // image cache alongside it.
        PictureInfo info = PictureInfo.newContactSmall(contact.getThumbLabel());
        imageCache.displayImage(info, contact.name, imgHead);
        txtName.setText(contact.getName());
        itemUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Falls back to user id 0 if the contact is missing.
                long uid = contact != null ? contact.serverId : 0L;
                RosterNavigator.openPersonDetail((Context) GroupSingleChatActivity.this, uid);
            }
        });
    }

    public void initAddItem() {
        ImageView imgHead = (ImageView) itemAdd.findViewById(R.id.img_head);
        TextView txtName = (TextView) itemAdd.findViewById(R.id.txt_name);

        imgHead.setImageResource(R.drawable.contact_add);
        imgHead.setBackgroundResource(R.drawable.shape_drawable_circle);
        txtName.setText("");
        // Converts 10 dp to pixels for the current density, e.g. 30 px at density 3.0, and pads
        // the add icon by that amount on every side.
        int maxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        imgHead.setPadding(maxSize, maxSize, maxSize, maxSize);
        itemAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restricted contacts get a centred toast, and the chooser never opens.
                if (ContactAvatarService.isRestricted(contact)) {
                    showCenterToastById(R.string.domain_limit_see_number_add_chat_tip);
                    return;
                }
                ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                // The current contact is stored on the application-wide roster chooser before the
                // chooser activity starts; only the built parameters travel in the intent under
                // "choose_param".
                MoaApplication.getInstance2().getRosterChooser().setCurrentContact(contact);
                builder.setEnabled(true).setChooseType(ChooserType.TYPE_CHOOSE_PERSON_CHAT).setActivity(GroupSingleChatActivity.this)
                        .setMaxNum(6).setConfirmRequired(true).setLimit(19).setSingleChoice(true).setLockSelection(true);
                Intent intent = new Intent(GroupSingleChatActivity.this, CommonChooseActivity.class);
                intent.putExtra("choose_param", builder.build());
                intent.putExtra("animType", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left title view is handled; other ids routed here are ignored.
        switch (v.getId()) {
            case R.id.view_title_left: {
                finish();
                break;
            }
        }
    }

}
