/*
 * Lets an administrator add users by hand. A header row opens an AddUserDialog, the entered
 * contact is sent through ContactNet.addContact, and contacts the server accepts are appended to
 * the contacts list that AddedContactAdapter draws below the header. The activity and its adapter
 * hold the same list instance, so each append is followed by notifyDataSetChanged before the
 * ListView shows it. A contact returned through onActivityResult under request code 11111 takes
 * the same append-and-notify path.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.AddUserDialog;
import com.garsadex.pocket.uin.common.AddUserDialog.OnUserAddedListener;
import com.garsadex.pocket.uin.common.ContactListActivity;
import com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount;
import com.garsadex.pocket.uin.common.ContactListActivity.SimpleContact;
import com.garsadex.pocket.utils.ActivityMessageUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class AdminAddUserManualActivity extends BaseImageCacheActivity implements OnItemClickListener {
    
    /**
     * Shown the first time the adapter draws a row at position 0; no code here sets it back to
     * hidden.
     */
    private ImageView separatorView;
    
    private ListView listView;
    
    /**
     * The same list instance is handed to the adapter, so insertion order is display order.
     */
    private List<SimpleContact> contacts;
    
    private AddedContactAdapter adapter;
    
    private TitleBar titleBar;
    
    private LayoutInflater inflater;
    
    /**
     * Replaced on every header tap; the add callback dismisses whichever dialog was created last.
     */
    private AddUserDialog addUserDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.new_activity_manual_add_user);
        
        // 初始化顶部标题栏
        setupTitleBar();
        
        separatorView = (ImageView)findViewById(R.id.iv_separator_2);
        
        inflater = LayoutInflater.from(this);
        // 存放已添加联系人信息
        contacts = new ArrayList<ContactListActivity.SimpleContact>();

        listView = (ListView)findViewById(android.R.id.list);
        adapter = new AddedContactAdapter(this, contacts);
        
        // Both helpers use inflater and listView, so they must run after those are assigned, and
        // before setAdapter so the header and footer are in place when the list is first filled.
        initHeader();
        initFooter();
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 设置顶部标题
     */
    public void setupTitleBar() {
        // The listener only acts on the left (back) item, which closes the screen.
        titleBar = TitleBar.create(this, this, this, this, R.string.hand_add_user, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.view_title_left) {
                    finish();
                }

            }
        }, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER);
    }
    
    /**
     * 初始化头部视图
     */
    public void initHeader() {
        View headerView = inflater.inflate(R.layout.new_view_user_add_header, null);
        final TextView addTextView = (TextView) headerView.findViewById(R.id.txt_add_user);
        addTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog per tap, with this activity's AddContactListener receiving the
                // entered contact.
                addUserDialog = new AddUserDialog(AdminAddUserManualActivity.this);
                addUserDialog.setCanceledOnTouchOutside(true);
                addUserDialog.setOnUserAddedListener(new AddContactListener());
                addUserDialog.show();
                // 延迟打开输入法
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils2.showKeyboard(AdminAddUserManualActivity.this, addUserDialog.getNameEditText());
                    }
                }, 200);
                
            }
        });
        // Converts 24 dp to pixels; at a display density of 2.0 this gives 48 px.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        Drawable drawable_book = getResources().getDrawable(R.drawable.title_add);
        // setCompoundDrawables uses the drawable's current bounds, so they must be set first or
        // the icon would not be sized.
        drawable_book.setBounds(0, 0, w, w);
        addTextView.setCompoundDrawables(null, null, drawable_book, null);

        
        listView.addHeaderView(headerView);
    }
    
    /**
     * 初始化尾部视图
     */
    public void initFooter() {
        View footerView = inflater.inflate(R.layout.new_view_line, null);
        
        listView.addFooterView(footerView);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*
         * 因为列表添加了一个头，position是包含头和尾的
         */
        if(position == listView.getHeaderViewsCount() - 1) {
            Intent intent = new Intent(this, AdminAddUserDetailActivity.class);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, and data is read only for RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 11111:
                SimpleContact contact  = data.getParcelableExtra("data");
                contacts.add(contact);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
    
    /**
     * Positions passed to this adapter exclude the ListView header, so position 0 is the first
     * added contact.
     */
    public class AddedContactAdapter extends BaseAdapter {

        private List<SimpleContact> contacts;

        private LayoutInflater inflater;

        public AddedContactAdapter(Context context,List<SimpleContact> data) {
            contacts = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // 共用通讯录列表
                convertView = inflater.inflate(R.layout.new_activity_contact_list, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);

                holder.lineView = (ImageView) convertView.findViewById(R.id.img_line);
                holder.topLineView = (ImageView)convertView.findViewById(R.id.iv_top_line);
                View cheatStatus = convertView.findViewById(R.id.check_status);
                cheatStatus.setVisibility(View.GONE);

                // The holder is stored in the tag so recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if(position == 0) {
                separatorView.setVisibility(View.VISIBLE);
            }
            
            // Rows are recycled, so both branches set visibility explicitly; otherwise a reused
            // first row would keep its top line on a later position.
            if (position == 0) {
                holder.topLineView.setVisibility(View.VISIBLE);
            } else {
                holder.topLineView.setVisibility(View.GONE);
            }

            final SimpleContact panelContact = contacts.get(position);
            holder.nameView.setText(panelContact.getName());

            // Only the first account's value is shown; an empty text clears a number left over
            // from a recycled row.
            if (CollectionUtils.isNotEmpty(panelContact.getAccounts())) {
                holder.numberView.setText(((SimpleAccount) panelContact.getAccounts().get(0)).getAccount());
            } else {
                holder.numberView.setText("");
            }
            // The divider line is the inverse of the top line: hidden on the first row and shown
            // on every other row.
            holder.lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView numberView;
            ImageView lineView;
            ImageView topLineView;
        }

    }
    
    /**
     * Bridges the dialog to the network call: onUserAdded shows a progress dialog, then addContact
     * sends the contact.
     */
    private class AddContactListener implements OnUserAddedListener {

        @Override
        public void onUserAdded(SimpleContact contact) {
            ProgressDialogUtils.createProgress(AdminAddUserManualActivity.this, R.string.adding);
            addContact(contact);
        }
        
        public void addContact(final SimpleContact sContact) {
            // The callback dismisses the progress dialog first, so it closes on both error and
            // success.
            ContactNet.addContact(sContact, new CallbackWithType(0) {

                @Override
                public void onResult(int type, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> info) {
                    // 关闭进度条
                    ProgressDialogUtils.dismissProgress();
                    if (info.error) {
                        // showMessageIfMatch handles the sensitive-words error; when it returns
                        // false, the generic error toast for the code is shown instead.
                        if (!ActivityMessageUtils.showMessageIfMatch(AdminAddUserManualActivity.this,
                            info.errorCode,
                            R.string.error_of_sensitive_words_for_staff_name)) {
                            new ErrorMessages().showErrorToast(AdminAddUserManualActivity.this, info.errorCode);
                        }
                    } else {
                        // Each successful add records the current time through
                        // DataRefreshService.setAppStartTime.
                        DataRefreshService.setAppStartTime(System.currentTimeMillis());
                        List<?> datas = info.dataList;
                        // With exactly one account returned, its status decides the outcome; only
                        // NONE_DOMAIN appends the contact and closes the dialog, while the other
                        // statuses show a toast and leave the dialog open.
                        if (datas.size() == 1) {

                            SimpleAccount account = (SimpleAccount)datas.get(0);
                            switch (account.getmAccountStatus()) {

                                    // 非域用户导入的可以添加
                                case NONE_DOMAIN:
                                    contacts.add(sContact);
                                    adapter.notifyDataSetChanged();
                                    addUserDialog.dismiss();
                                    break;

                                    // 当前公司注册过，但没有验证，
                                case SAME_NO_AUTH_DOMAIN:
                                    showToastById(R.string.account_has_add_componey);
                                    break;

                                    // 当前公司已经验证过，此账号已经存在，不能重复导入
                                case SAME_AUTH_DOMAIN:
                                    showToastById(R.string.account_has_binded_componey);
                                    break;

                                    // 其他域的用户，不能重复申请
                                case OTHER_DOMAIN:
                                    showToastById(R.string.account_has_add_other_componey);
                                    break;

                                default:
                                    break;
                            }

                        } else {
                            // Any other result count, zero or more than one, appends the contact
                            // without dismissing the dialog.
                            contacts.add(sContact);
                            adapter.notifyDataSetChanged();
                        }
                        
                    }
                    
                }
            });
            
        }
       
        
    }
}
