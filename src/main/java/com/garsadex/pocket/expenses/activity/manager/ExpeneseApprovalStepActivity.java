/*
 * Shows the list of expense approval steps, one row per step creator, and lets the user add, edit
 * and delete steps. loadData fetches the steps off the UI thread and hands them to updateList.
 * updateList drops steps whose creator is missing, deleted or on leave, then gives the rest to
 * StepAdapter, which keeps them sorted by spell. The title bar menu switches the shared mode
 * field. In add mode the contact chooser runs first, its result arrives through onNewIntent, and
 * NewExpensesAddStepActivity returns the new steps. In delete mode each row shows a delete button
 * that calls ApprovalService. Tapping a row in add mode opens EditExpensesAddStepActivity, and its
 * result replaces that row.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.expenses.adapter.ContactSectionAdapter;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Handles its own title bar clicks, the retry view and list item clicks, and routes each one by
 * view id in onClick.
 */
public class ExpeneseApprovalStepActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Compared with the second right title item's text in onClick to decide whether that item acts
     * as "add" or as "finish".
     */
    private String addText;
    private String finishText;
    /**
     * Index of the row opened for editing; read back in onActivityResult when request 1001
     * returns.
     */
    private int clickedPosition;
    protected LayoutInflater inflater;
    protected TitleBar titleBar;

    /**
     * Rebuilt by createRemoveListener on every row bind in delete mode, so each delete button gets
     * a listener bound to its own row position.
     */
    protected View.OnClickListener removeListener;

    protected TextView headlineView;
    protected StepAdapter adapter;
    protected TextView tryLoadView;
    protected FrameLayout dataContainer;
    protected StringListPopup chooserPopup;
    /**
     * Read by StepAdapter.getView to show or hide delete buttons and by onItemClick to block
     * editing while deleting.
     */
    protected EditMode mode = EditMode.AddMember;

    public static enum EditMode {
        AddMember, DeleteMember
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenes_step_manage);

        initViews();
        // initPopupMenu also sets the inflater that StepAdapter.getView uses, so it must run
        // before any row is drawn.
        initPopupMenu();

        loadData();
        showTip();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // openChooser starts the chooser with startActivity, not for a result, so the chosen
        // contacts come back here and not in onActivityResult.
        handleChooseResult(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {

        // Right item 0 is the menu image and right item 1 is a text item. Both are hidden at
        // first, and updateActionButtons later shows one of them depending on whether any steps
        // exist.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.approval_setting, this,
                // left button
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                // right button
                ImageButton.class, R.drawable.menu_shrink,
                // second right button
                TextView.class, R.string.privilege_finish);
        finishText = this.getString(R.string.privilege_finish);
        addText = this.getString(R.string.add);
        titleBar.hideRightItem(1);
        titleBar.hideRightItem(0);

        headlineView = (TextView) findViewById(R.id.textViewHeadline);
        ListView list = (ListView) findViewById(android.R.id.list);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        dataContainer = (FrameLayout) findViewById(R.id.data_container);
        adapter = new StepAdapter();
        SideBar sidebar = (SideBar) findViewById(R.id.sideBar);
        sidebar.setHead(false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        sidebar.setListView(list);

    }

    public void initPopupMenu() {
        // The order of these titles fixes the popup indexes: 0 adds members and 1 switches to
        // delete mode.
        String[] titleName = { getString(R.string.admin_add_member), getString(R.string.remove_member) };
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        chooserPopup = new StringListPopup(this, titleName);
        chooserPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the collapsed menu icon, because onClick swaps in the expanded icon
                // when it shows the popup.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);

            }
        });
        // 设置选择菜单
        chooserPopup.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int index, String title) {
                switch (index) {
                    case 0:
                        mode = EditMode.AddMember;
                        openChooser();
                        break;
                    case 1:
                        // Delete mode hides and disables the menu, shows the text item as the way
                        // out, and redraws the rows so they show delete buttons.
                        mode = EditMode.DeleteMember;
                        titleBar.hideRightItem(0);
                        titleBar.disableRightItem(0);
                        titleBar.showRightItem(1);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                chooserPopup.dismiss();
            }
        });
    }

    // 空时的提示
    protected int getEmptyHint() {
        return R.string.no_expenses_step;
    }

    /**
     * On success with rows, shows the list. On success with no rows, shows a plain hint. On
     * failure, shows a tappable retry hint that onClick handles as R.id.try_load. The list passed
     * in is changed in place by removeAll.
     */
    public void updateList(boolean success, List<ApprovalStepVo> voS) {
        if (success) {
            if (voS != null && voS.size() > 0) {
                List<ApprovalStepVo> removeVos = new ArrayList<ApprovalStepVo>();
                for (ApprovalStepVo vo : voS) {
                    // Steps whose creator is missing, marked deleted or on leave are not shown.
                    if (vo.createBy == null || vo.createBy.isDelete() == IsDelete.YES
                            || vo.createBy.workStatus == WorkStatus.LEAVE) {
                        removeVos.add(vo);
                    }
                }
                voS.removeAll(removeVos);
            }

            if (voS == null || voS.size() == 0) {
                dataContainer.setVisibility(View.GONE);
                tryLoadView.setVisibility(View.VISIBLE);
                tryLoadView.setText(getEmptyHint());
                // Clears any retry listener left from an earlier failure, so the empty hint does
                // nothing when tapped.
                tryLoadView.setOnClickListener(null);
            } else {
                dataContainer.setVisibility(View.VISIBLE);
                tryLoadView.setVisibility(View.GONE);
            }
            // setData ignores null, so a success with a null list keeps the old rows but hides
            // their container.
            adapter.setData(voS);
            updateActionButtons();
        } else {
            dataContainer.setVisibility(View.GONE);
            tryLoadView.setVisibility(View.VISIBLE);
            tryLoadView.setText(R.string.touch_the_screen_to_retry);
            tryLoadView.setOnClickListener(this);
        }
    }

    public void openChooser() {
        // handleChooseResult reads the selection from this same application-wide roster chooser,
        // so any earlier selection is cleared before a new one starts.
        MoaApplication.getInstance2().getRosterChooser().clear();
        ChooserParamHolder.resetAll();

        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        // 弹出联系人选择界面
        builder.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE).setMode(0).setShowGroups(false).setSingleChoice(false)
                .setActivity(this).setShowSelf(false)
                .setShowDepartment(true).setShowSearch(true).setSelectionType(ContactCheckState.TYPE_DISABLE)
                .setTitle(this.getString(R.string.privilege_choose_member));
        
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        TextView right;
        switch (v.getId()) {
            case R.id.view_title_right: {
                // 弹出popupmenu
                titleBar.setRightItemResource(0, R.drawable.menu_expand);
                // screenWidth holds the anchor item's width. For example, an item 100 wide and a
                // popup 300 wide give offsetX = -300 + 100 - 14 = -214, so the popup opens toward
                // the left and its right edge sits 14 px inside the item's right edge.
                int screenWidth = v.getWidth();
                int popupWidth = chooserPopup.getWidth();
                int offsetX = -popupWidth + screenWidth - 14;
                chooserPopup.showAsDropDown(v, offsetX, 0);

            }
                break;
            case R.id.view_title_left:
                // 直接关闭
                finish();
                break;
            case R.id.view_title_right2:
                right = (TextView) titleBar.getRightView(1);
                // updateActionButtons sets this text to "add" only when the list is empty. Any
                // other text means "finish", which leaves delete mode.
                if (right.getText().toString().equals(addText)) {
                    mode = EditMode.AddMember;
                    openChooser();
                    break;
                } else {
                    // Leaves delete mode: brings the menu back, redraws rows without delete
                    // buttons, and lets updateActionButtons pick the right item again.
                    titleBar.hideRightItem(1);
                    titleBar.enableRightItem(0);
                    titleBar.showRightItem(0);
                    mode = EditMode.AddMember;
                    adapter.notifyDataSetChanged();
                    updateActionButtons();
                }
                break;
            case R.id.try_load:
                // Hides the retry view while reloading. updateList shows it again if the load
                // fails.
                tryLoadView.setVisibility(View.GONE);
                loadData();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Rows can't be edited while delete buttons are showing.
        if (mode == EditMode.DeleteMember) {
            return;
        }
        // Ignores taps outside the current data, such as a stale position after the list has
        // changed.
        if (!CollectionUtils.isValidIndex(position, adapter.getData())) {
            return;
        }
        // Stored so that the edited step returned for request 1001 replaces the same row.
        clickedPosition = position;
        Intent intent = new Intent(this, EditExpensesAddStepActivity.class);
        intent.putExtra("data", (Parcelable) adapter.getData().get(position));
        startActivityForResult(intent, 1001);

    }

    /**
     * Only acts in add mode. With no steps, shows the "add" text item and hides the menu. With
     * steps, shows the menu and sets the hidden text item to "finish", ready for delete mode. In
     * delete mode the buttons are left as they are.
     */
    protected void updateActionButtons() {
        TextView right = null;
        right = (TextView) titleBar.getRightView(1);
        if (mode == EditMode.AddMember) {
            if (adapter.getData().size() == 0) {
                titleBar.showRightItem(1);
                titleBar.hideRightItem(0);
                right.setText(R.string.add);

            } else {
                titleBar.showRightItem(0);
                titleBar.hideRightItem(1);
                right.setText(R.string.privilege_finish);
            }
        }

    }

    // 删除回调函数初始化
    public void createRemoveListener(final int position) {
        // The position is captured at bind time, so each delete button removes the row it was
        // bound with.
        removeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(R.string.privilege_manage_removing);
                ApprovalStepVo vo = adapter.getData().get(position);
                // The step is deleted on the server by serverId. The adapter changes below are
                // posted with runOnUiThread, so they run on the UI thread whichever thread
                // delivers the callback.
                ApprovalService.deleteApprovalStep(vo.serverId, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result, List<Void> extraResult) {
                        if (isFinishing()) {
                            return;
                        }
                        onRefresh();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.removeItem(position);
                                // A copy is needed. updateList removes filtered steps from the
                                // list it gets, and setData clears items before addAll, so passing
                                // the adapter's own list would empty it.
                                List<ApprovalStepVo> vos = new ArrayList<ApprovalStepVo>();
                                vos.addAll(adapter.getData());
                                updateList(true, vos);
                            }
                        });

                    }

                    @Override
                    public void onError(int errCode) {
                        if (isFinishing()) {
                            return;
                        }
                        AppLogger.error("ExpeneseApprovalStepActivity", "errorCode:" + errCode);
                        onRefresh();
                        showCenterToast(new ErrorMessages().resolveErrorString(ExpeneseApprovalStepActivity.this, errCode));
                    }
                });
            }
        };
    }

    /**
     * Fetches every step in a BackgroundTask2. Any exception becomes a null result, which
     * handleResult treats as a failure.
     */
    public void loadData() {
        showLoading(R.string.load_data);
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object... params) {
                return loadResult(params);

            }

            @Override
            protected void onPostExecute(Object result) {

                handleResult((OnReturnResultWithCode<ApprovalStepVo>) result);
            }

            protected OnReturnResultWithCode<ApprovalStepVo> loadResult(Object... params) {
                try {
                    return ApprovalService.getAllApprovalSteps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void handleResult(OnReturnResultWithCode<ApprovalStepVo> result) {
                // A result that arrives after the screen has started closing is dropped.
                if (isFinishing()) {
                    return;
                }
                onRefresh();
                // Both a null result and an error flag lead to the retry state. A toast is shown
                // only when there is an error code to resolve.
                if (result == null || result.error) {

                    if (result != null) {
                        showCenterToast(new ErrorMessages().resolveErrorString(ExpeneseApprovalStepActivity.this,
                                result.errorCode));
                    }
                    AppLogger.error("ExpeneseApprovalStepActivity", result == null ? "result is null" : "error code:"
                            + result.errorCode);
                    updateList(false, null);
                } else {
                    updateList(true, result.dataList);
                }
            }
        }.execute(new Object[0]);
    }

    public void showTip() {
        headlineView.setText(R.string.expense_step_tip);

    }

    public void handleChooseResult(Intent intent) {
        // A value of 1 means contacts were chosen. When the extra is absent the value defaults to
        // 0, and nothing happens.
        int type = intent.getIntExtra("has_choose_type", 0);
        if (type == 1) {
            // 返回的关联人

            ArrayList<Contact> selectedData = new ArrayList<Contact>();
            // The selection is copied before the shared chooser is reset, so resetting can't empty
            // the list sent on.
            selectedData.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            MoaApplication.getInstance2().getRosterChooser().reset();

            Intent addIntent = new Intent(this, NewExpensesAddStepActivity.class);
            ArrayList<Group> groups = new ArrayList<Group>();
            List<Group> groupList = MoaApplication.getInstance2().getAllGroups();
            if (CollectionUtils.isNotEmpty(groupList)) {
                groups.addAll(groupList);
            }
            // Sends all groups, the chosen contacts, and the contacts that already have steps
            // (exist_data) to the screen that builds the new steps.
            addIntent.putParcelableArrayListExtra("group_data", groups);
            addIntent.putExtra("data", selectedData);
            ArrayList<Contact> exist = adapter.getContacts();
            addIntent.putExtra("exist_data", exist);
            startActivityForResult(addIntent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen or one with no data leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 1000) {
            // Merges the returned steps into a copy of the current ones. Any current step equal to
            // a returned one is dropped first, so the returned version wins. For example, current
            // [A, B] and returned [B', C], where B' equals B, give [A, B', C], which setData then
            // sorts.
            List<ApprovalStepVo> voS = new ArrayList<ApprovalStepVo>();
            voS.addAll(adapter.getData());
            List<ApprovalStepVo> addVos = data.getParcelableArrayListExtra("data");
            if (CollectionUtils.isNotEmpty(addVos)) {
                for (ApprovalStepVo step : addVos) {
                    if (voS.contains(step)) {
                        try {
                            // indexOf finds only the first equal entry, so one entry is removed
                            // for each returned step.
                            int i = voS.indexOf(step);
                            if (i >= 0 && i < voS.size()) {
                                voS.remove(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                voS.addAll(addVos);
            }
            // Goes through updateList, so the merged steps are filtered and sorted like loaded
            // ones.
            updateList(true, voS);

        } else if (requestCode == 1001) {
            ApprovalStepVo vo = data.getParcelableExtra("data");
            // replaceItem ignores a null step or an index that is no longer valid, and sorts again
            // after replacing.
            adapter.replaceItem(clickedPosition, vo);
        }
    }

    /**
     * Orders steps by contact spell. An entry with no contact or no spell is placed after the
     * other side; two entries with no contact or no spell compare as equal.
     */
    public class ContactComparator implements Comparator<ApprovalStepVo> {

        @Override
        public int compare(ApprovalStepVo lhs, ApprovalStepVo rhs) {
            return compareByName(lhs, rhs);
        }

        /**
         * Non-null spells are compared with String.compareTo, which orders by UTF-16 code units
         * and is case-sensitive.
         */
        public int compareByName(ApprovalStepVo lhs, ApprovalStepVo rhs) {
            Contact left = lhs != null ? lhs.createBy : null;
            Contact right = rhs != null ? rhs.createBy : null;

            if ((left == null || left.spell == null) && (right == null || right.spell == null)) {
                return 0;
            } else if ((left == null && right != null) || (left != null && left.spell == null)) {
                return 1;
            } else if ((left != null && right == null) || (right != null && right.spell == null)) {
                return -1;
            } else if (right == null) {
                return 0;
            } else {
                return left.spell.compareTo(right.spell);
            }
        }
    }

    /**
     * Holds a row's views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        Contact contact;
        ImageView photo;
        ImageView bottomLine;
        TextView postView;
        TextView contentView;
        TextView sectionView;
        ImageView deleteButton;
        ImageView topLine;
        TextView nameView;
    }

    /**
     * Keeps the inherited items list sorted with ContactComparator after every change. getView
     * uses that order to group rows under letter headers.
     */
    public class StepAdapter extends ContactSectionAdapter {

        public StepAdapter() {
            super(new ArrayList<ApprovalStepVo>());
        }

        /**
         * A null list is ignored and the current rows stay as they are.
         */
        public void setData(List<ApprovalStepVo> data) {
            if (data != null) {
                items.clear();
                items.addAll(data);
                Collections.sort(items, new ContactComparator());
                notifyDataSetChanged();
            }
        }

        /**
         * Sorting after the swap can move the replaced step to a different position.
         */
        public void replaceItem(int index, ApprovalStepVo vo) {
            if (vo == null || !CollectionUtils.isValidIndex(index, items)) {
                return;
            }
            items.remove(index);
            items.add(index, vo);
            Collections.sort(items, new ContactComparator());
            updateActionButtons();
            notifyDataSetChanged();

        }

        /**
         * Returns the live list, so changes made by a caller change the adapter's data directly.
         */
        public List<ApprovalStepVo> getData() {
            return items;
        }

        /**
         * Lists the creators that already have a step, skipping null steps and null creators.
         * handleChooseResult sends this list as exist_data.
         */
        public ArrayList<Contact> getContacts() {
            ArrayList<Contact> contacts = new ArrayList<Contact>();
            for (ApprovalStepVo tmp : items) {
                if (tmp != null && tmp.createBy != null) {
                    contacts.add(tmp.createBy);
                }
            }
            return contacts;
        }

        /**
         * A position past the end is ignored.
         */
        public void removeItem(int position) {
            if (items == null || items.size() <= position) {
                return;
            }
            items.remove(position);
            Collections.sort(items, new ContactComparator());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_expenese_step, null);
                bindViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The delete button is tagged with its row position because recycled views are reused
            // for other positions.
            holder.deleteButton.setTag(position);
            Contact contact = items.get(position).createBy;
            // replaceItem does not filter, so a step with no creator or a deleted creator can
            // still reach this point. Such a row is hidden.
            if (contact == null || contact.isDelete == IsDelete.YES) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                holder.contact = contact;
                if (ExpeneseApprovalStepActivity.this.mode == EditMode.DeleteMember) {
                    // A new listener is made on each bind so the button deletes the row it is
                    // currently showing.
                    createRemoveListener(position);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(removeListener);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                holder.nameView.setText(contact.getName());
                PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
                ExpeneseApprovalStepActivity.this.imageCache.displayImage(pi, contact.name, holder.photo);

                String nameString = contact.getDepartment();
                // Only one leading slash is stripped, so "/Finance/Audit" becomes "Finance/Audit".
                if (nameString != null && nameString.startsWith("/")) {
                    nameString = nameString.substring(nameString.indexOf("/") + 1);
                }

                nameString = TextUtils.isEmpty(nameString) ? "" : nameString;
                holder.postView.setText(nameString);
                holder.contentView.setText(ExpenseWorkflowUtils.joinContactNames(items.get(position).approvers));
                // The section initial is the first character of the upper-cased acronym, or '-'
                // when the acronym is empty.
                char headLetter = '-';
                String every = contact.getNameAcronym().toUpperCase(Locale.US);
                if (every.length() > 0) {
                    headLetter = every.toUpperCase(Locale.US).charAt(0);
                }
                // The first row always shows its section label and no divider above it.
                if (position == 0) {
                    holder.topLine.setVisibility(View.GONE);
                    this.setSectionLabel(holder.sectionView, every);
                } else {
                    char last = '-';
                    String lastAcronyim = items.get(position - 1).createBy.getNameAcronym();
                    if (lastAcronyim.length() > 0) {
                        last = lastAcronyim.toUpperCase().charAt(0);
                    }
                    // Consecutive non-letter initials share the "#" section and get only a
                    // divider. A letter after a non-letter starts a new section. Otherwise a
                    // header appears when the initial changes: previous "W" and current "Z" show
                    // header "Z", while previous "Z" and current "Z" show only the divider.
                    if (CharacterUtils.isNonLetter(headLetter) && CharacterUtils.isNonLetter(last)) {
                        holder.topLine.setVisibility(View.VISIBLE);
                        holder.sectionView.setVisibility(View.GONE);
                    } else if (!CharacterUtils.isNonLetter(headLetter) && CharacterUtils.isNonLetter(last)) {
                        holder.topLine.setVisibility(View.GONE);
                        this.setSectionLabel(holder.sectionView, every);
                    } else {
                        if (last != headLetter) {
                            holder.topLine.setVisibility(View.GONE);
                            this.setSectionLabel(holder.sectionView, every);
                        } else {
                            holder.topLine.setVisibility(View.VISIBLE);
                            holder.sectionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Only the last row shows the bottom line. For example, with 5 items, position 4 shows
            // it.
            int count = items.size();
            if (count == position + 1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * An empty label or a non-letter first character shows "#". Otherwise the first character
         * is upper-cased, so "zs" shows "Z".
         */
        public void setSectionLabel(TextView letterTv, String headLetter) {
            letterTv.setVisibility(View.VISIBLE);
            char head = '-';
            if (headLetter.length() > 0) {
                head = headLetter.charAt(0);
            }
            if (CharacterUtils.isNonLetter(head)) {
                letterTv.setText("#");
            } else {
                headLetter = headLetter.substring(0, 1);
                headLetter = headLetter.toUpperCase(Locale.US);
                letterTv.setText(headLetter);
            }
        }

        // 将所有的view都绑定起来
        private void bindViews(ViewHolder holder, View view) {
            holder.topLine = (ImageView) view.findViewById(R.id.privilege_top_line);
            holder.deleteButton = (ImageView) view.findViewById(R.id.privilege_member_delete);
            holder.photo = (ImageView) view.findViewById(R.id.privilege_member_photo);
            holder.nameView = (TextView) view.findViewById(R.id.privilege_member_name);
            holder.sectionView = (TextView) view.findViewById(R.id.privilege_member_section);
            holder.postView = (TextView) view.findViewById(R.id.privilege_member_post);
            holder.contentView = (TextView) view.findViewById(R.id.privilege_member_content);
            // Headers start hidden, and getView shows them only where a section begins.
            holder.sectionView.setVisibility(View.GONE);
            holder.bottomLine = (ImageView) view.findViewById(R.id.privilege_bottom_line);
        }

    }

}
