/*
 * Edits the child departments of one group: it loads them in the background from the local
 * database, shows them in a list where rows can be renamed, reordered by dragging, added at the
 * bottom or deleted after a typed check code, and sends the differences to the server when the
 * user taps finish. The activity and its inner adapter share one departments list, which every
 * edit changes in place. The loader records a snapshot of the list and its names, and save and
 * cancel compare against that snapshot. On save, the diff is turned into an ordered batch of
 * change requests, and a successful reply closes the screen with RESULT_OK.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.touch.DragStartListener;
import com.garsadex.pocket.common.touch.ItemActionListener;
import com.garsadex.pocket.common.touch.TouchHelperCallback;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardLayout;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.helper.ContactGroupHelper;
import com.garsadex.pocket.roster.net.GroupChangeInfo;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.MoaCustomDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class DepartmentEditActivity extends BaseImageCacheActivity implements View.OnClickListener,
		DragStartListener {
	/**
	 * Source of temporary ids for departments created on this screen, counting down from -1 so
	 * they never clash with the positive ids in use; static, so the count carries over between
	 * instances in the same process.
	 */
	public static int tempGroupId = -1;

	/**
	 * Id of the parent group whose departments are edited, read from the "groupsid" extra; -1 when
	 * the extra is missing.
	 */
	private long groupId;
	private String title;

	private TitleBar titleBar;

	private RecyclerView recyclerView;
	private DepartmentAdapter adapter;
	/**
	 * Working list, shared by reference with the adapter, so changes here show on the next notify.
	 */
	private List<GroupChoice> departments;
	// 点击其它界面完成前，组织结构的原始数据
	private List<GroupChoice> originalDepartments;
	/**
	 * Server id to name at load time, kept as separate strings because the row watchers write new
	 * names straight into the same Group objects that originalDepartments holds.
	 */
	private HashMap<Long, String> originalNames;
	private LoadDepartmentsTask loadTask;

	private LinearLayoutManager layoutManager;
	private ItemTouchHelper itemTouchHelper;

	private EditText editCenter;
	private KeyboardListenLinearLayout rootView;

	private Random random;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_depart_edit);
		departments = new ArrayList<GroupChoice>();
		originalDepartments = new ArrayList<GroupChoice>();
		originalNames = new HashMap<Long, String>();
		random = new Random();
		initViews();
		readIntentExtras();
		loadDepartments();
		setupTitleBar();
	}

	public void setupTitleBar() {
		titleBar = TitleBar.create(this//
				, this//
				, this//
				, this//
				, R.string.title_null//
				, this//
				, TextView.class//
				, R.string.cancel//
				, TitleBar.LEFT_MARKER//
				, TextView.class//
				, R.string.finish);
		titleBar.setCenterTextValue(title);
	}

	public void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// The layout manager is kept so rows can later be scrolled to by adapter position.
		layoutManager = (LinearLayoutManager) RecyclerViewUtils.setLinearLayout(recyclerView, LinearLayoutManager.VERTICAL);
		adapter = new DepartmentAdapter(this, departments, this, layoutManager);
		// Drag callbacks from the touch helper go to the adapter's onItemMoved, which swaps
		// entries in the shared list.
		TouchHelperCallback callback = new TouchHelperCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		recyclerView.setAdapter(adapter);

		// This field receives focus and the keyboard whenever a row must be reached or a focused
		// row leaves the screen.
		editCenter = (EditText) findViewById(R.id.edit_center);
		editCenter.setSingleLine();
		adapter.setFocusEditText(editCenter);

		rootView = (KeyboardListenLinearLayout) findViewById(R.id.root_view);
		rootView.setOnKeyboardStateChangedListener(new KeyboardLayout.OnKeyboardStateListener() {
			@Override
			public void onKeyboardState(int state) {
			}
		});
	}

	public void readIntentExtras() {
		Intent intent = getIntent();
		// Without a positive id, loadDepartments only logs an error and the list stays empty.
		groupId = intent.getLongExtra("groupsid", -1);
		title = intent.getStringExtra("titleContent");
		if (title == null) {
			title = "";
		}
	}

	public void loadDepartments() {
		// Ids of 0 or below are not looked up.
		if (groupId > 0) {
			loadTask = new LoadDepartmentsTask();
			loadTask.execute(groupId);
		} else {
			AppLogger.error("DepartmentEdit", "gid is < 0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			// Leaving with changes needs a confirmation; finish runs only from the dialog's
			// button.
			if (hasUnsavedChanges()) {
				ConfirmDialog.show(this, R.string.notify_cancel_edit_message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				finish();
			}
			break;
		case R.id.view_title_right:
			saveDepartments();
			break;
		}
	}

	public void scrollToDepartment(GroupChoice department) {
		editCenter.requestFocus();
		KeyboardUtils2.showKeyboard(this, editCenter);
		if (departments.contains(department)) {
			// Adds 1 because adapter position 0 is the header, so list index 2 is row 3.
			layoutManager.scrollToPosition(departments.indexOf(department) + 1);
		}
		// Rebinding focuses the row whose id matches; the outer field took focus first so the
		// keyboard is already up.
		adapter.setFocusedGroupId(department.group.serverId);
	}

	public void saveDepartments() {
		// Drops entries with no group, as well as new ones (negative id) that were never given a
		// name, so they produce neither a request nor a subgroup id.
		for (Iterator<GroupChoice> iterator = departments.iterator(); iterator.hasNext();) {
			GroupChoice department = iterator.next();
			if (department.group == null) {
				iterator.remove();
			}
			if (department.group.serverId < 0 && TextUtils.isEmpty(department.group.name)) {
				iterator.remove();
			}
		}
		adapter.notifyDataSetChanged();
		// The diffs rely on GroupChoice equality; the snapshot holds the same instances as the
		// loaded list, so entries that survive count as neither added nor removed.
		List<GroupChoice> added = new ArrayList<GroupChoice>(departments);
		added.removeAll(originalDepartments);
		List<GroupChoice> removed = new ArrayList<GroupChoice>(originalDepartments);
		removed.removeAll(departments);
		List<GroupChoice> edited = new ArrayList<GroupChoice>();
		for (GroupChoice department : departments) {
			if (department.group == null) {
				continue;
			}
			if (department.group.name == null) {
				department.group.name = "";
			}
			// Names are trimmed before being compared, so changing "Sales" to " Sales " is not an
			// edit.
			department.group.name = department.group.name.trim();
			String nameValue = originalNames.get(department.group.serverId);
			if (nameValue == null) {
				nameValue = "";
			}
			// Only entries from the snapshot can count as edited; new ones are handled as
			// additions.
			if (originalDepartments.contains(department) && !nameValue.equals(department.group.name)) {
				// 该部门已存在，且名字被改过
				edited.add(department);
			}
		}
		// Insertion order is kept, so the batch goes out as additions (type 0), removals (type 3),
		// renames (type 1), then the parent order request (type 2).
		LinkedHashSet<GroupChangeInfo> requests = new LinkedHashSet<GroupChangeInfo>();
		for (GroupChoice department : added) {
			if (department.group.name == null) {
				department.group.name = "";
			}
			if (TextUtils.isEmpty(department.group.name)) {
				// 部门名称不能为空
				continue;
			}
			department.group.name = department.group.name.trim();
			requests.add(newRequest(department.group, 0));
		}
		for (GroupChoice department : removed) {
			if (department.group.name == null) {
				department.group.name = "";
			}
			department.group.name = department.group.name.trim();
			requests.add(newRequest(department.group, 3));
		}
		for (GroupChoice department : edited) {
			// A rename to an empty name stops the save before anything is sent, and the user is
			// taken to that row.
			if (TextUtils.isEmpty(department.group.name)) {
				VerifyToast toast = VerifyToast.makeText(this, R.string.depart_cannot_null);
				toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
				toast.show();
				scrollToDepartment(department);
				return;
			}
			requests.add(newRequest(department.group, 1));
		}
		// With no changes, the screen closes as a success without a server call.
		if (!hasChangesIn(added, removed, edited)) {
			onSaveSuccess();
			return;
		}
		Group g = buildGroup();
		// The parent request carries the current order of all subgroup ids, including temporary
		// negative ids for new rows.
		requests.add(newRequest(g, 2));
		ProgressDialogUtils.createProgress(this, R.string.commiting);
		GroupService2 service = new GroupService2();
		// The callback may arrive off the main thread, so the dialog and toasts are handled
		// through runOnUiThread.
		service.updateGroups(requests, new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtils.dismissProgress();
						if (info.error) {
							AppLogger.error("DepartmentEdit", "编辑部门失败:" + info.errorCode);
							showCenterToast(new ErrorMessages().resolveErrorString(DepartmentEditActivity.this, info.errorCode));
							// For these three codes only the message is shown and the user's edits
							// stay in place; any other error reloads the structure from the
							// server, which replaces the list.
							if (info.errorCode == ErrorCodes.GROUP_INVALID || info.errorCode == ErrorCodes.LOGIN_NO_NET
									|| info.errorCode == ErrorCodes.GROUP_NOT_EMPTY) {
							} else {
								refreshStructure();
							}
						} else {
							onSaveSuccess();
						}
					}
				});
			}
		});

	}

	public void onSaveSuccess() {
		// Stores the current time in the refresh service before returning RESULT_OK to the caller.
		DataRefreshService.setAppStartTime(System.currentTimeMillis());
		setResult(RESULT_OK);
		finish();
	}

	// 是否有没有保存的数据
	public boolean hasUnsavedChanges() {
		// Same diff as the save path, except that names are compared without trimming, so added
		// spaces count as a change here.
		List<GroupChoice> added = new ArrayList<GroupChoice>(departments);
		added.removeAll(originalDepartments);
		List<GroupChoice> removed = new ArrayList<GroupChoice>(originalDepartments);
		removed.removeAll(departments);
		List<GroupChoice> edited = new ArrayList<GroupChoice>();
		for (GroupChoice department : departments) {
			if (department.group == null) {
				continue;
			}
			String nameValue = originalNames.get(department.group.serverId);
			if (nameValue == null) {
				nameValue = "";
			}
			if (originalDepartments.contains(department) && !nameValue.equals(department.group.name)) {
				// 该部门已存在，且名字被改过
				edited.add(department);
			}
		}
		return hasChangesIn(added, removed, edited);
	}

	/**
	 * Removes nameless entries from the caller's added list, then also treats a move of any loaded
	 * department as a change. For example, with original [A, B] and current [B, A], B sits at
	 * index 0 but was at 1, so orderChanged is true.
	 */
	public boolean hasChangesIn(List<GroupChoice> added, List<GroupChoice> removed,
			List<GroupChoice> edited) {
		boolean orderChanged = false;
		for (Iterator<GroupChoice> iterator = added.iterator(); iterator.hasNext();) {
			GroupChoice department = iterator.next();
			if (TextUtils.isEmpty(department.group.name)) {
				// 部门名称不能为空
				iterator.remove();
			}
		}
		for (int i = 0; i < departments.size(); i++) {
			GroupChoice dept = departments.get(i);
			if (originalDepartments.contains(dept) && originalDepartments.indexOf(dept) != i) {
				orderChanged = true;
				break;
			}
		}
		return CollectionUtils.isNotEmpty(added) || CollectionUtils.isNotEmpty(removed)
				|| CollectionUtils.isNotEmpty(edited) || orderChanged;
	}

	public void refreshStructure() {
		// 刷新组织结构
		StructureService.startPull(groupId, true, true, new StructureService.OnPullRefreshCallback() {
			@Override
			public void onUpdateTimeCallback(long updateTime) {

			}

			@Override
			public void onPullDataCallback(StructureData data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 重新加载部门
						loadDepartments();
					}
				});
			}

			@Override
			public void onPersonNumberCallback(long number) {

			}
		});
	}

	/**
	 * Builds a bare Group with only the parent id and the child ids in on-screen order, as the
	 * payload of the order request.
	 */
	public Group buildGroup() {
		Group g = new Group();
		g.serverId = this.groupId;
		g.subGids = new ArrayList<Long>();
		for (GroupChoice department : departments) {
			if (department.group == null) {
				continue;
			}
			g.subGids.add(department.group.serverId);
		}
		return g;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.quick_alpha_in, R.anim.quick_alpha_out);
		// Cancels a load that is still running so that its result does not arrive after the screen
		// is closed.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	/**
	 * The type code is passed through unchanged; saveDepartments picks the value for each kind of
	 * change.
	 */
	public GroupChangeInfo newRequest(Group g, int type) {
		GroupChangeInfo request = new GroupChangeInfo();
		request.group = g;
		request.type = type;
		return request;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * Only the footer type adds a row; clicks on the header or on rows pass other types and do
	 * nothing.
	 */
	public void addDepartment(final int position, int addType) {
		switch (addType) {
		// 下面添加
		case DepartmentAdapter.TYPE_FOOTER_ADD:
			// Post-decrement: the first new row gets -1 and the next -2.
			final int tempId = tempGroupId--;
			Group g = new Group();
			g.serverId = tempId;
			g.pid = groupId;
			g.name = "";
			GroupChoice dept = new GroupChoice(g, OpType.NOCHANGE);
			departments.add(dept);
			adapter.notifyDataSetChanged();
			editCenter.requestFocus();
			KeyboardUtils2.showKeyboard(this, editCenter);
			// After one second the list scrolls to its last position (the footer) and the new
			// row's id is marked so its next bind takes focus.
			editCenter.postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutManager.scrollToPosition(adapter.getItemCount() - 1);
					adapter.setFocusedGroupId(tempId);
				}
			}, 1000);
			break;
		}
	}

	public void confirmDelete(final GroupChoice department) {
		// The remainder of nextInt by 9000 lies in -8999..8999, its absolute value in 0..8999, and
		// adding 1000 gives a four-digit code from 1000 to 9999.
		final int randomNumber = Math.abs(random.nextInt() % 9000) + 1000;
		String beforeStr = getString(R.string.depart_delete_content_before);
		SpannableStringBuilder message = new SpannableStringBuilder(beforeStr);
		int startLen = message.length();
		// Spaces are added around the code, and only the code and its spaces get the color span.
		message.append(" " + randomNumber + " ");
		message.setSpan(new ForegroundColorSpan(Color.parseColor("#fe5000")), startLen,
				message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		message.append(getString(R.string.depart_delete_content_after));
		final MoaCustomDialog dialog = new MoaCustomDialog.Builder(this)//
				.setTitle3(R.string.depart_delete)//
				.setMessage(message)//
				.create();
		dialog.setCanceledOnTouchOutside(false);
		final EditText input = dialog.getInputView();
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compared as BigInteger, so leading zeros are ignored and any length of digits
				// can be parsed without overflow.
				if (input.length() <= 0) {
					// 验证号码不能为空
					showCenterToastById(R.string.input_number_null_alert);
				} else if (!new BigInteger(input.getText().toString()).equals(BigInteger.valueOf(randomNumber))) {
					// 验证失败提示
					showCenterToastById(R.string.input_number_error_alert);
				} else {
					dialog.dismiss();
					// Removes the department only from the working list; the server delete is sent
					// at save time, when it appears in the removed diff.
					departments.remove(department);
					adapter.notifyDataSetChanged();
				}
			}
		});
		dialog.show();
		// Focuses the code field and opens the keyboard 200 ms after the dialog is shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				input.requestFocus();
				KeyboardUtils2.showKeyboard(DepartmentEditActivity.this, input);
			}
		}, 200);
	}

	private static class SectionViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		public SectionViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.txt_sections);
		}
	}

	private static class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Row for one department: editable name, delete icon and drag handle; the watcher is kept so
	 * it can be detached before the row is rebound or recycled.
	 */
	private static class ItemViewHolder extends RecyclerView.ViewHolder {
		private FrameLayout sectionLayout;
		private TextView sectionTitle;

		private EditText nameEdit;
		private ImageView deleteView;
		private ImageView dragView;

		public TextWatcher textWatcher;

		public ItemViewHolder(View itemView) {
			super(itemView);
			deleteView = (ImageView) itemView.findViewById(R.id.img_delete);
			nameEdit = (EditText) itemView.findViewById(R.id.edit_unit_content);
			sectionLayout = (FrameLayout) itemView.findViewById(R.id.section);
			sectionTitle = (TextView) itemView.findViewById(R.id.txt_sections);
			dragView = (ImageView) itemView.findViewById(R.id.img_drag_sort);
			dragView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lays out one header at position 0, one row per department at positions 1..n, and a footer at
	 * n+1, so list index = adapter position - 1. It writes name edits back into the shared list
	 * and passes deletes, additions and drag starts to the activity.
	 */
	private class DepartmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
			ItemActionListener {
		public static final int TYPE_SECTION = 0;
		public static final int TYPE_ADD = 1;
		public static final int TYPE_FOOTER_ADD = 2;

		private boolean showDragHandles = true;
		private Context context;
		private LayoutInflater inflater;
		private List<GroupChoice> departments;

		private EditText focusEditText;
		/**
		 * Server id of the row that should take focus on its next bind; set to 0 once it has been
		 * used.
		 */
		private long focusedGroupId;

		private final DragStartListener dragStartListener;

		private LinearLayoutManager layoutManager;

		public DepartmentAdapter(Context context, List<GroupChoice> departments,
				DragStartListener dragStartListener, LinearLayoutManager layoutManager) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.departments = departments;
			this.dragStartListener = dragStartListener;
			this.layoutManager = layoutManager;
		}

		public void setFocusEditText(EditText et) {
			focusEditText = et;
		}

		public void setFocusedGroupId(long focusedGroupId) {
			this.focusedGroupId = focusedGroupId;
			// Rebinds every row so that the matching one can request focus.
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			switch (viewType) {
			case TYPE_SECTION:
				View sectionView = inflater.inflate(R.layout.new_sections_layout, parent, false);
				viewHolder = new SectionViewHolder(sectionView);
				break;
			case TYPE_ADD:
			default:
				View addView = inflater.inflate(R.layout.item_depart_edit, parent, false);
				viewHolder = new ItemViewHolder(addView);
				break;
			case TYPE_FOOTER_ADD:
				View footerView = inflater.inflate(R.layout.view_footer_depart_edit, parent, false);
				viewHolder = new FooterViewHolder(footerView);
				break;
			}
			return viewHolder;
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			super.onViewRecycled(holder);
			if (holder instanceof ItemViewHolder) {
				ItemViewHolder h = ((ItemViewHolder) holder);
				// Detaching the watcher keeps a recycled EditText from writing into the department
				// it was last bound to.
				if (h.textWatcher != null) {
					h.nameEdit.removeTextChangedListener(h.textWatcher);
				}
				h.textWatcher = null;
			}
		}

		@Override
		public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
			super.onViewDetachedFromWindow(holder);
			// If a focused row scrolls away, focus moves to the outer field instead of being lost
			// with the view.
			if (holder instanceof ItemViewHolder && ((ItemViewHolder) holder).nameEdit.isFocused()) {
				focusEditText.requestFocus();
			}
		}

		@Override
		public int getItemViewType(int position) {
			// With 2 departments there are 4 positions: 0 is the header, 1 and 2 are rows, and 3
			// is the footer.
			if (position == 0) {
				return TYPE_SECTION;
			} else if (position == getItemCount() - 1) {
				return TYPE_FOOTER_ADD;
			} else {
				return TYPE_ADD;
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			switch (getItemViewType(position)) {
			case TYPE_SECTION:
				SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
				// Count excludes the header and footer, so it equals the number of departments.
				sectionViewHolder.titleView.setText("部门(" + (getItemCount() - 2) + ")");
				sectionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDepartment(position, TYPE_SECTION);
					}
				});
				break;
			case TYPE_ADD:
				final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
				final GroupChoice department = departments.get(position - 1);
				itemViewHolder.sectionLayout.setVisibility(View.GONE);
				if (itemViewHolder.textWatcher == null) {
					itemViewHolder.textWatcher = new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							if (department.group != null) {
								// Each keystroke writes the raw, untrimmed text into the shared
								// Group, which the save and cancel checks then read.
								department.group.name = s.toString();
							}
						}
					};
				}
				itemViewHolder.nameEdit.setHint(R.string.input_unit_name_alert);
				if (focusedGroupId == department.group.serverId) {
					itemViewHolder.nameEdit.requestFocus();
					// Reset so that later binds do not keep taking focus.
					focusedGroupId = 0;
				}
				// The watcher is detached while setText runs so that filling in the stored name is
				// not written back as an edit, then reattached below.
				itemViewHolder.nameEdit.removeTextChangedListener(itemViewHolder.textWatcher);
				if (department.group != null) {
					itemViewHolder.nameEdit.setText(department.group.name);
				}
				itemViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDelete(department);
					}
				});
				itemViewHolder.nameEdit.addTextChangedListener(itemViewHolder.textWatcher);
				itemViewHolder.dragView.setVisibility(showDragHandles ? View.VISIBLE : View.GONE);
				itemViewHolder.dragView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch on the handle starts the drag right away, with no long press
						// needed; returning false lets the touch continue.
						if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
							dragStartListener.onStartDrag(holder);
						}
						return false;
					}
				});
				itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDepartment(position, TYPE_ADD);
					}
				});
				break;
			case TYPE_FOOTER_ADD:
				FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
				footerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDepartment(position, TYPE_FOOTER_ADD);
					}
				});
				break;
			}
		}

		@Override
		public int getItemCount() {
			// Two extra positions for the header and footer.
			return departments.size() + 2;
		}

		@Override
		public boolean onItemMoved(int fromPosition, int toPosition) {
			try {
				// Positions are shifted by 1 to list indices; a move onto the header or footer
				// gives an index out of range, which is caught and reported as false.
				Collections.swap(departments, fromPosition - 1, toPosition - 1);
				notifyItemMoved(fromPosition, toPosition);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public void onItemDismissed(int position) {
		}

	}

	private class LoadDepartmentsTask extends AsyncTask<Long, Void, List<GroupChoice>> {
		@Override
		protected List<GroupChoice> doInBackground(Long... params) {
			List<GroupChoice> results = new ArrayList<GroupChoice>();
			GroupDao groupDao = new GroupDao();
			try {
				List<Group> groups = groupDao.querySubGroups(params[0]);
				Group currentGroup = groupDao.queryByServerId(groupId);
				ContactCache.cacheGroup(currentGroup);
				ContactGroupHelper.sortGroups(currentGroup, groups);
				if (groups != null && groups.size() > 0) {
					for (Group g : groups) {
						results.add(new GroupChoice(g, OpType.NOCHANGE));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPostExecute(List<GroupChoice> departmentList) {
			showDepartments(departmentList);
		}

		/**
		 * Replaces the working list in place, since the adapter holds the same list, and then
		 * records the snapshot of entries and names that all later diffs are measured against.
		 */
		protected void showDepartments(List<GroupChoice> departmentList) {
			departments.clear();
			departments.addAll(departmentList);
			originalDepartments.clear();
			originalDepartments.addAll(departments);
			originalNames.clear();
			for (GroupChoice dept : departments) {
				if (dept.group == null) {
					continue;
				}
				originalNames.put(dept.group.serverId, dept.group.name);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
