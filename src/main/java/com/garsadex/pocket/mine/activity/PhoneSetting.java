/*
 * Edits the list of phone numbers stored in a contact's blob and sends the changed list to the
 * server. The contact arrives as the "contact" intent extra. Each stored number becomes a
 * PhoneItem row inflated into the container layout, and one more PhoneItem wrapping an add button
 * is kept as the last entry of phoneItems and the last child of the container. Rows and the add
 * button share the activity's counter, modified flag, picker and list, so adding, deleting or
 * typing all change that shared state. Tapping finish with a network available saves only when the
 * modified flag is set, then closes the screen.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.BaseType;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.SingleSelectHelper;
import com.garsadex.pocket.utils.ItemBackgrounds;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑联系电话
 */
public class PhoneSetting extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Parcelable taken from the intent in initViews; when it is null, only the add button is
     * shown.
     */
    private Contact contact;
    /**
     * Next id handed to a new row and also the row cap: raised on each load or add, lowered on
     * delete, and compared with 3 before an add is allowed.
     */
    private int itemIdCounter = 0;
    /**
     * Rows in screen order, followed by the add-button item, which keeps index size() - 1.
     */
    private List<PhoneItem> phoneItems;
    /**
     * Parent of every row and of the add button; rows added later go in at getChildCount() - 1 so
     * the button stays at the bottom.
     */
    private LinearLayout containerLayout;
    /**
     * 单选帮助类对象
     */
    private SingleSelectHelper optionPicker;
    /**
     * 修改的标记位
     */
    private boolean modified;
    /**
     * Shared by every row's input, so an edit in any row sets modified and makes the finish button
     * save instead of just closing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            modified = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Must run after setContentView because it looks up the container; the list is created before
     * loadPhoneItems fills it.
     */
    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.phone_title, this, TextView.class,
            R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        containerLayout = (LinearLayout) findViewById(R.id.linear_self_edit_container);
        Intent intent = getIntent();
        // Parcelable extra under the key "contact"; null if the caller did not supply it.
        contact = (Contact) intent.getParcelableExtra("contact");
        phoneItems = new ArrayList<PhoneSetting.PhoneItem>();
        loadPhoneItems();
    }

    /**
     * Click事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The left title action discards edits by closing without saving.
        case R.id.view_title_left:
            finish();
            break;
        case R.id.view_title_right:
            // Without a network nothing is saved and the screen is not closed; only the toast is
            // shown.
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.error_no_net);
                break;
            }
            // An unmodified list closes without any server call.
            if (modified) {// 做了修改
                savePhones();
                break;
            }
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 从blob字段中取出手机号码的list集合
     */
    private void loadPhoneItems() {
        Contact.ContactBlob contactBlob;
        // The assignment inside the condition reads the blob once; a missing contact or blob skips
        // straight to creating the add button.
        if (contact != null && (contactBlob = contact.getContactBlob()) != null) {
            List<PhoneType> phoneTypes = contactBlob.phoneTypeList;
            if (phoneTypes == null) {
                phoneTypes = new ArrayList<PhoneType>();
            }
            for (int i = 0; i < phoneTypes.size(); i++) {
                PhoneType phoneType = phoneTypes.get(i);
                // Ids start at 0, so the first stored number gets position 0 and, with isFull
                // false, inflateItem disables its row and hides its delete icon.
                PhoneItem phoneItem = new PhoneItem(this, itemIdCounter++);
                // With isFull false each row is appended at the end of the container, before the
                // add button exists; the TOP corner is later overridden by updateItemBackgrounds.
                phoneItem.inflateItem(ItemBackgrounds.Position.TOP, false);
                phoneItem.setPhone(phoneType.value);
                // The stored type name is turned into its display label; getNameAndPhone maps the
                // label back when saving.
                phoneItem.setTypeName(getPhoneTypeLabel(phoneType.type.name));
                phoneItems.add(phoneItem);
            }
        }
        // Position -1 marks the add-button item; it is never inflated, so its itemView and
        // phoneInput stay null.
        PhoneItem phoneItem = new PhoneItem(this, -1);
        phoneItem.createAddButton(ItemBackgrounds.Position.BOTTOM);
        phoneItems.add(phoneItem);
        // Runs only after the add button is in the list, so the button gets the bottom style.
        updateItemBackgrounds();
    }

    /**
     * 更新手机items的背景
     */
    private void updateItemBackgrounds() {
        // Entries are styled by index: first top, last bottom, the rest middle. For example, two
        // numbers plus the add button (count 3) get top, middle, bottom, and a lone add button
        // (count 1) gets the bottom style.
        int count = phoneItems.size();
        if (count == 1) {
            phoneItems.get(0).setBackgroundRes(R.drawable.item_bottom_click_style);
        } else if (count > 1) {
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    phoneItems.get(i).setBackgroundRes(R.drawable.item_top_click_style);
                } else if (i > 0 && i < count - 1) {
                    phoneItems.get(i).setBackgroundRes(R.drawable.item_middle_click_style);
                } else {
                    phoneItems.get(i).setBackgroundRes(R.drawable.item_bottom_click_style);
                }
            }
        }
    }

    /**
     * 将姓名和电话设置到实体集合中
     */
    public void savePhones() {

        // Rebuilt from the rows in screen order; isPhoneItem skips the add-button entry.
        List<PhoneType> result = new ArrayList<PhoneType>();
        for (int i = 0; i < phoneItems.size(); i++) {

            PhoneItem phoneItem = phoneItems.get(i);
            // isValidPhone returns isEmptyString of the input, so a row is kept only when that
            // check is false.
            if (phoneItem.isPhoneItem() && !phoneItem.isValidPhone()) {

                PhoneType phoneType = new PhoneType();
                // Index 0 is the type code mapped from the row's label, and index 1 is the raw
                // input text.
                String[] nameAndPhone = phoneItem.getNameAndPhone();
                BaseType nametype = new BaseType();
                nametype.name = nameAndPhone[0];
                phoneType.type = nametype;
                // The stored value is the number after StringUtils.formatPhone, not the raw text.
                String numberCorrect = StringUtils.formatPhone(nameAndPhone[1]);
                phoneType.value = numberCorrect;
                result.add(phoneType);
            }
        }
        Contact.ContactBlob contactBlob;
        // When a list already exists, that list object is cleared and refilled in place, so any
        // holder of it sees the new numbers; otherwise a new blob holding only result is set on
        // the contact.
        if (contact.getContactBlob() == null || contact.getContactBlob().phoneTypeList == null) {
            contactBlob = new Contact.ContactBlob();
            contactBlob.phoneTypeList = result;
            contact.setContactBlob(contactBlob);
        } else {
            contact.getContactBlob().phoneTypeList.clear();
            contact.getContactBlob().phoneTypeList.addAll(result);
        }
        // 更新
        try {
            PersonContralBuilder builder = new PersonContralBuilder();
            PB_PersonContral contral = builder.buildBasicContral(RequestScope.PART);
            contral.phones = true;
            // The callback only updates contact and DataRefreshService, not views, and finish()
            // below is called without checking its outcome.
            ContactNet.updateContact(contact, contral, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> ci) {
                    if (!ci.error) {
                        List<T> list = ci.dataList;
                        // Only a reply with exactly one result is read. Its version replaces the
                        // contact's only when larger, e.g. 7 replaces 5 but 4 does not.
                        if (list != null && list.size() == 1) {
                            ContactNetResult response = (ContactNetResult) list.get(0);
                            if (response != null) {
                                int version = response.version;
                                if (version > contact.version) {
                                    contact.version = version;
                                }
                            }
                        }
                        // Runs on every non-error reply, even when the result list is not read.
                        DataRefreshService.setAppStartTime(System.currentTimeMillis());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The local copy is updated whatever the server returns; if the edited contact is the
        // signed-in user, that user's object gets the same blob instance.
        Contact self = MoaApplication.getInstance2().getCurrentContact();
        if (self != null && contact.getServerId() == self.getServerId()) {
            self.setContactBlob(contact.getContactBlob());
        }
        // Closes straight after issuing the update, whatever the request's result.
        finish();
    }

    /**
     * 隐藏垃圾桶按钮
     *
     */
    private void hideDeleteButtons() {

        // The last entry is the add-button item, whose deleteButton is null, so the loop stops
        // before it. With one entry only that item exists and nothing is hidden.
        int childCount = phoneItems.size();
        /**
         * 只有一个情况下，不需要隐藏该垃圾桶按钮
         */
        if (childCount == 1) {

        } else if (childCount > 1) {// 多于1个的情况

            /**
             * 隐藏除最后一项以外的垃圾桶图标
             */

            for (int i = 0; i < childCount - 1; i++) {
                phoneItems.get(i).getDeleteButton().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 电话item内部类
     */
    public class PhoneItem {
        /**
         * 垃圾桶图标
         */
        private ImageView deleteIcon;

        /**
         * 手机类型
         */
        private TextView typeView;
        /**
         * 手机item的容器
         */
        private LinearLayout itemView;
        /**
         * 输入手机号
         */
        private EditText phoneInput;
        /**
         * 添加item的按钮
         */
        private Button addButton;
        /**
         * 删除按钮
         */
        private Button deleteButton;
        /**
         * 所在位置
         */
        private int position;

        /**
         * Taken from the activity context in the constructor and used only when inflating a row.
         */
        private LayoutInflater inflater;

        /**
         * Corner requested at creation; backgrounds set later by setBackgroundRes can differ from
         * it.
         */
        private ItemBackgrounds.Position corner;

        /**
         * Reads back the id stored as typeView's tag in inflateItem; works only on inflated rows,
         * because typeView is null on the add-button item.
         */
        public int getPosition() {

            return Integer.parseInt(typeView.getTag().toString());
        }

        /**
         * pos is the row id from itemIdCounter, or -1 for the add button; no views exist until
         * inflateItem or createAddButton runs.
         */
        public PhoneItem(Context context, int pos) {
            inflater = LayoutInflater.from(context);
            position = pos;
        }

        /**
         * 和布局文件中对应的View初始化和事件的绑定
         */
        public void inflateItem(ItemBackgrounds.Position corner, boolean isFull) {

            // A null corner falls back to TOP so the enum switch below never gets null, which
            // would throw.
            if (corner == null) {//过滤掉异常情况
                corner = ItemBackgrounds.Position.TOP;
            }
            // 2.使用资源文件中的数组
            String[] strings = getResources().getStringArray(R.array.alert_arrrays);
            // 2.创建一个底部单选对话框
            optionPicker = new SingleSelectHelper(PhoneSetting.this, Arrays.asList(strings));

            this.corner = corner;
            // Inflated without a parent, so it is attached only by the addView calls below.
            itemView = (LinearLayout) inflater.inflate(R.layout.item_self_edit, null);

            switch (corner) {
            case TOP:
                // 设置圆角,同时设置柱状条
                ItemBackgrounds.applyTop(PhoneSetting.this, itemView, true);
                break;
            case MIDDLE:
                ItemBackgrounds.applyMiddle(PhoneSetting.this, itemView, true);
                break;
            case BOTTOM:
                ItemBackgrounds.applyBottom(PhoneSetting.this, itemView, true);
                break;
            case SINGLE:
                ItemBackgrounds.applySingle(PhoneSetting.this, itemView, true);
                break;
            }

            deleteIcon = (ImageView) itemView.findViewById(R.id.img_delete_item);
            typeView = (TextView) itemView.findViewById(R.id.txt_item_name);
            // The row id is kept as the tag so getPosition can read it back.
            typeView.setTag(position);
            phoneInput = (EditText) itemView.findViewById(R.id.editTxt_input_phone);
            deleteButton = (Button) itemView.findViewById(R.id.delete_comfirm);
            // Only the row with id 0 made during loading (isFull false) is locked: its number, its
            // type and the row itself are disabled and its delete icon is hidden. Rows made by the
            // add button pass isFull true and stay editable, even with id 0.
            if (position == 0 && !isFull) {
                deleteIcon.setVisibility(View.INVISIBLE);
                phoneInput.setEnabled(false);
                typeView.setEnabled(false);
                itemView.setEnabled(false);
            }
            // The listener is attached before any setPhone call, so text set during loading also
            // reaches textWatcher.
            phoneInput.addTextChangedListener(textWatcher);
            if (!isFull) {
                containerLayout.addView(itemView);
            } else {
                // With isFull true the row goes in before the last child, the add button; e.g.
                // with two rows and the button (3 children) it is inserted at index 2.
                containerLayout.addView(itemView, containerLayout.getChildCount() - 1);
            }

            /**
             * 电话类型的下拉框
             */

            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // optionPicker is the activity field replaced by every inflateItem call, so
                    // all rows share the latest picker. Setting the listener on each click makes
                    // the chosen label go to this row's typeView.
                    optionPicker.setSelection(getPhoneTypeCode(typeView.getText().toString()));
                    optionPicker.setOnItemSelectListener(new SingleSelectHelper.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int index, String item) {

                            typeView.setText(item);

                        }
                    });
                    optionPicker.show();
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the row's view first, then its list entry; the remaining rows keep
                    // their existing backgrounds.
                    containerLayout.removeView(itemView);
                    for (int i = 0; i < phoneItems.size(); i++) {
                        PhoneItem temp = phoneItems.get(i);
                        // Rows are matched by identity. The counter is lowered on delete, so a
                        // later added row can reuse an id still held by another row.
                        if (temp == PhoneItem.this) {
                            phoneItems.remove(temp);
                            itemIdCounter--;
                            break;
                        }
                        modified = true;
                    }
                }
            });
        }

        /**
         * 创建添加按钮
         */

        public void createAddButton(ItemBackgrounds.Position corner) {

            // Same null guard as in inflateItem, defaulting to BOTTOM so the switch never gets
            // null.
            if (corner == null) {//过滤掉异常情况
                corner = ItemBackgrounds.Position.BOTTOM;
            }
            this.corner = corner;
            // Built in code rather than inflated, so itemView and phoneInput stay null and
            // isPhoneItem returns false for this item.
            addButton = new Button(PhoneSetting.this);
            addButton.setText("  " + getString(R.string.add_phone));
            addButton.setTextColor(getResources().getColor(R.color.public_link_text_color));
            // 设置Button的背景
            switch (corner) {
            case TOP:
                addButton.setBackgroundResource(R.drawable.item_top_click_style);
                break;
            case MIDDLE:
                addButton.setBackgroundResource(R.drawable.item_middle_click_style);
                break;
            case BOTTOM:
                addButton.setBackgroundResource(R.drawable.item_bottom_click_style);
                break;
            case SINGLE:
                addButton.setBackgroundResource(R.drawable.item_single_click_style);
                break;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.rounded_item_margin_left_right);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.rounded_item_margin_left_right);

            addButton.setLayoutParams(params);
            addButton.setPadding(getResources().getDimensionPixelOffset(R.dimen.rounded_item_padding_left_right),
                getResources().getDimensionPixelOffset(R.dimen.rounded_item_padding_top_bottom), getResources()
                    .getDimensionPixelOffset(R.dimen.rounded_item_padding_left_right), getResources()
                    .getDimensionPixelOffset(R.dimen.rounded_item_padding_top_bottom));
            addButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // 设置ICON：add of new style
            Drawable rightIcon = getResources().getDrawable(R.drawable.add);
            // The 24dp icon size is converted to pixels for the current screen, e.g. 48 by 48 at
            // density 2.0; setCompoundDrawables needs these bounds because it does not size the
            // drawable itself.
            rightIcon.setBounds(
                0,
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            // The icon goes in the left slot, beside the left-aligned text.
            addButton.setCompoundDrawables(rightIcon, null, null, null);

            // Added after all loaded rows, so it starts as the last child.
            containerLayout.addView(addButton);
            // 注册点击事件
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 隐藏垃圾桶
                    hideDeleteButtons();
                    modified = true;
                    // itemIdCounter equals the rows made and not deleted, so there are at most 3
                    // rows. For example, with 2 loaded numbers one add succeeds (counter 2 to 3)
                    // and the next shows the toast. The hidden delete buttons and the modified
                    // flag apply even when the limit is reached.
                    if (itemIdCounter < 3) {// 最多3条
                        PhoneItem phoneItem = new PhoneItem(PhoneSetting.this, itemIdCounter++);
                        phoneItem.inflateItem(ItemBackgrounds.Position.MIDDLE, true);
                        // Inserted at size() - 1 so the add-button item keeps the last index;
                        // updateItemBackgrounds is not called here, so the new row keeps its
                        // MIDDLE look.
                        phoneItems.add(phoneItems.size() - 1, phoneItem);
                    } else {

                        showCenterToastById(R.string.most_item_three_alert);
                    }
                }
            });
        }

        /**
         * 判断手机号码是否错误
         */
        public boolean isValidPhone() {

            // Returns false for the add-button item, which has no input; for rows it is whatever
            // isEmptyString reports for the current text.
            if (phoneInput != null) {

                return isEmptyString(phoneInput.getText().toString());
            } else {

                return false;
            }
        }

        /**
         * 设置背景
         */
        public void setBackgroundRes(int res) {

            // Rows style their inflated container; the add-button item has no itemView, so its
            // button is styled instead.
            if (itemView != null) {
                itemView.setBackgroundResource(res);
            } else {
                addButton.setBackgroundResource(res);
            }
        }

        /**
         * 设置显示到item中的电话号码
         *
         */
        public void setPhone(String phone) {

            phoneInput.setText(phone);
        }

        /**
         * 获取姓名和号码
         */
        public String[] getNameAndPhone() {

            // The label shown in typeView is mapped back to a type code, mirroring
            // getPhoneTypeLabel in loadPhoneItems.
            return new String[] { getPhoneTypeFromLabel(typeView.getText().toString()),
                    phoneInput.getText().toString() };
        }

        /**
         * 设置item的名称
         */
        public void setTypeName(String name) {

            typeView.setText(name);
        }

        /**
         * 获得手机的垃圾桶
         *
         */
        public Button getDeleteButton() {

            // Null on the add-button item, which never runs inflateItem.
            return deleteButton;
        }

        /**
         * 判断是不是Item对象
         */
        public boolean isPhoneItem() {

            // Only createAddButton sets addButton, so every inflated row counts as a phone item.
            return addButton == null;
        }
    }
}
