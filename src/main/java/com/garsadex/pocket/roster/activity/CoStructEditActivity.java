/*
 * Lets the user rename, delete and add the sub-groups of one parent group, then sends all the
 * edits to the server in one batch. On start, the parent id and screen title come from the
 * launching intent, and a background task loads the existing children from the local database.
 * Each child becomes an editable row inside a vertical container. That container always keeps a
 * section header first and an "add" row last, with the group rows between them. Edits pile up in
 * the pending lists until the save button builds a GroupEditRequest for GroupService2. A full
 * success sets RESULT_OK and closes the screen; a failure shows a toast and leaves the screen
 * open.
 */
package com.garsadex.pocket.roster.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.GroupBatchResult;
import com.garsadex.pocket.roster.net.GroupModifyResult;
import com.garsadex.pocket.roster.net.GroupResult;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupEditRequest;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.garsadex.pocket.swipelib2.SwipeItem;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.MoaCustomDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoStructEditActivity extends BaseImageCacheActivity implements OnClickListener {

	/**
	 * Kept so finish can cancel a load that is still running.
	 */
	private GroupLoadTask loadTask;

	private LayoutInflater inflater;
	/**
	 * Holds the header at index 0, the "add" row at the last index, and one row per group between
	 * them.
	 */
	private LinearLayout container;
	private TextView sectionTitle;
	private TitleBar titleBar;
	/**
	 * Parent group whose children are edited; -1 when the intent carries no id, and then nothing
	 * is loaded.
	 */
	private long groupId;
	private String titleContent;
	/**
	 * Children loaded from the database, with duplicates dropped as GroupChoice.equals judges
	 * them.
	 */
	private List<GroupChoice> existingItems;

	private List<GroupChoice> displayItems;

	/**
	 * Rebuilt from newInputs on every save or back press, so it only reflects the text at that
	 * moment.
	 */
	private List<GroupDraft> newGroups;

	/**
	 * Name fields of rows added on this screen and not yet saved; a confirmed delete removes the
	 * field.
	 */
	private List<EditText> newInputs;

	/**
	 * Name fields of loaded groups, checked for blank input before saving.
	 */
	private List<EditText> existingInputs;

	/**
	 * Loaded groups the user confirmed for deletion; their serverId values become the delete list.
	 */
	private List<GroupChoice> removedItems;

	/**
	 * Loaded groups whose current name differs from the loaded name; each group object already
	 * carries the new name.
	 */
	private List<GroupChoice> changedItems;

	/**
	 * Source of the four-digit code that has to be typed to confirm a delete.
	 */
	private Random random = new Random();

	/**
	 * The lists must exist before initViews and loadGroups run, because the click and load
	 * callbacks write into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_costruct_edit_list);

		readIntent();
		inflater = LayoutInflater.from(CoStructEditActivity.this);

		removedItems = new ArrayList<GroupChoice>();
		changedItems = new ArrayList<GroupChoice>();
		newGroups = new ArrayList<GroupDraft>();
		existingItems = new ArrayList<GroupChoice>();
		displayItems = new ArrayList<GroupChoice>();
		newInputs = new ArrayList<EditText>();
		existingInputs = new ArrayList<EditText>();

		initViews();
		if (groupId != -1) {
			loadGroups();
		}

	}

	/**
	 * Builds the "add" row in code: 50 dp tall with a 24 dp icon and left padding. It is added
	 * after the header, and every later row is inserted before it so it stays last. Each tap
	 * appends a blank row and refreshes the count.
	 */
	public void addAddUnitRow() {
		// 添加新部门
		TextView tvAddUnit = new TextView(CoStructEditActivity.this);
		tvAddUnit.setText(R.string.componey_unit_add);
		tvAddUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		layoutParams.height = px;
		tvAddUnit.setLayoutParams(layoutParams);
		tvAddUnit.setGravity(Gravity.CENTER_VERTICAL);
		Drawable dr = getResources().getDrawable(R.drawable.add);
		int widthLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		int heightLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		dr.setBounds(0, 0, widthLeft, heightLeft);
		tvAddUnit.setCompoundDrawables(dr, null, null, null);
		int sp_15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
				.getDisplayMetrics());
		tvAddUnit.setCompoundDrawablePadding(sp_15);
		tvAddUnit.setBackgroundResource(R.drawable.list_selector);
		tvAddUnit.setTextColor(getResources().getColor(R.color.link_color));
		container.addView(tvAddUnit);
		int sp_10=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());
		tvAddUnit.setPadding(sp_10, 0, 0, 0);
		tvAddUnit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addNewUnitRow();
				updateDeptCount();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Subtracts the header and the "add" row from the child count. For example, header + 3 groups
	 * + add row = 5 children, shown as "(3)". It must not run before addSectionHeader has set
	 * sectionTitle.
	 */
	public void updateDeptCount() {
		sectionTitle.setText(getString(R.string.dept_title) + "(" + (container.getChildCount() - 2) + ")");
	}

	/**
	 * Fixes the header at 25 dp and hides its top divider line. It keeps the title view so
	 * updateDeptCount can write into it.
	 */
	public void addSectionHeader() {
		View v = inflater.inflate(R.layout.new_sections_layout, container, false);

		sectionTitle = (TextView) v.findViewById(R.id.txt_sections);
		View line = v.findViewById(R.id.img_sections_line_top);
		line.setVisibility(View.GONE);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(25)));
		container.addView(v);
	}

	/**
	 * dp 转像素
	 * 
	 * @param value dp 值
	 * @return 像素值
	 */
	public int dpToPx(int value) {

		// On a display with density 3.0, a value of 25 becomes 75 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * The activity itself is passed in as the title bar's click listener, so onClick receives the
	 * left (cancel) and right (finish) button ids. The header is added before the "add" row so the
	 * row sits last in the container.
	 */
	@SuppressLint("NewApi")
	public void initViews() {
		// 初始化标题栏
		titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, TextView.class, R.string.cancel,
				TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		titleBar.setCenterTextValue(titleContent);
		

		container = (LinearLayout) findViewById(R.id.container);
		// On API levels above Honeycomb, LayoutTransition animates rows as they are added and
		// removed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			LayoutTransition lt = new LayoutTransition();
			container.setLayoutTransition(lt);
		}

		addSectionHeader();
		addAddUnitRow();
		updateDeptCount();
	}

	/**
	 * A request counts as real work if it holds at least one addition, deletion or modification.
	 */
	public boolean hasValidData(GroupEditRequest request) {
		return (CollectionUtils.isNotEmpty(request.addGroups) || CollectionUtils.isNotEmpty(request.deleteIds)
				|| CollectionUtils.isNotEmpty(request.modifyGroups));
	}

	/**
	 * Only rows for loaded groups are checked. Blank new rows are simply left out of the request
	 * at save time. The check uses the raw length, so a name made only of spaces passes here.
	 */
	public boolean hasEmptyInput() {
		for (EditText input : existingInputs) {
			if (input == null) {
				continue;
			}

			if (input.length() <= 0) {
				// Making the focused view unfocusable makes it give up focus. It is then made
				// focusable again so the user can return to it, and the empty field is focused
				// instead.
				View currentFocus = CoStructEditActivity.this.getCurrentFocus();
				if (null != currentFocus) {
					currentFocus.setFocusable(false);
				}
				if (null != currentFocus) {
					currentFocus.setFocusable(true);
				}
				if (null != currentFocus) {
					currentFocus.setFocusableInTouchMode(true);
				}

				input.requestFocus();
				showToastById(R.string.depart_cannot_null);
				return true;
			}
		}
		return false;
	}

	/**
	 * Inflates a row for a loaded group. The field's tag keeps the name as loaded, so later edits
	 * can be compared with it.
	 */
	public void addExistingRow(final GroupChoice choice) {
		final View row = inflater.inflate(R.layout.item_costruct_edit, null);
		final EditText unitEdit = (EditText) row.findViewById(R.id.edit_unit_content);
		unitEdit.setTag(choice.group.getName());
		unitEdit.setText(choice.group.getName());
		unitEdit.setSingleLine();
		ImageView deleteBtn = (ImageView) row.findViewById(R.id.img_delete);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteConfirm(row, choice, unitEdit);
			}
		});

		// Registering the field lets hasEmptyInput block a save that would blank this group's
		// name.
		existingInputs.add(unitEdit);

		unitEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		
		
		
		unitEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			  // Writes the text straight into the shared Group object. The object is therefore
			  // already up to date when buildSaveRequest puts it in the modify list.
			  choice.group .setName(unitEdit.getText().toString());
				if (!changedItems.contains(choice)) {
					changedItems.add(choice);
				}else{
				  changedItems.set(changedItems.indexOf(choice), choice);
				}
				// 名称改回原值时不再视为修改
				Object tag=unitEdit.getTag();
				// For example, loaded "Sales" typed to "Sales1" is added to changedItems; deleting
				// the "1" restores "Sales" and removes it again.
				if(tag!=null&&tag.toString().equals(choice.group.name)){
				  changedItems.remove(choice);
				}
			}
		});

		// Inserting at childCount - 1 places the row just above the "add" row.
		container.addView(row, container.getChildCount() - 1);
	}

	/**
	 * Adds a blank row for a new group above the "add" row, focuses it and opens the keyboard. Its
	 * delete button passes no GroupChoice, so a confirmed delete only drops the row and its field.
	 */
	public void addNewUnitRow() {
		final View row = inflater.inflate(R.layout.item_costruct_edit, null);
		final EditText unitEdit = (EditText) row.findViewById(R.id.edit_unit_content);
		unitEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		unitEdit.setHint(R.string.input_unit_name_alert);
		unitEdit.setMaxEms(16);
		unitEdit.setSingleLine();
		container.addView(row, container.getChildCount() - 1);
		newInputs.add(unitEdit);
		unitEdit.requestFocus();
		KeyboardUtils2.showKeyboard(this, unitEdit);

		ImageView deleteBtn = (ImageView) row.findViewById(R.id.img_delete);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteConfirm(row, null, unitEdit);
			}
		});
	}

	/**
	 * Asks for a code before removing a row. The code is |nextInt() % 9000| + 1000, which always
	 * falls in 1000..9999; for example, -12345 % 9000 = -3345, abs gives 3345, and adding 1000
	 * gives 4345. The code is shown highlighted between the two message strings.
	 */
	public void showDeleteConfirm(final View row, final GroupChoice choice, final EditText input) {
		// 删除前需输入随机生成的四位校验数字
		final int authNum = Math.abs(random.nextInt() % 9000) + 1000;

		String beforeText = getString(R.string.depart_delete_content_before);
		SpannableStringBuilder ssb = new SpannableStringBuilder(beforeText);
		int startL = ssb.length();
		ssb.append(" " + authNum + " ");
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe5000")), startL, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(getString(R.string.depart_delete_content_after));
		final MoaCustomDialog dialog = new MoaCustomDialog.Builder(this).setTitle3(R.string.depart_delete)
				.setMessage(ssb).create();
		dialog.setCanceledOnTouchOutside(false);
		final EditText inputView = dialog.getInputView();
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Runs on cancel and on a confirmed delete alike, closing the swiped row. The cast relies
		// on the item layout's root being a SwipeItem.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				((SwipeItem) row).close();
			}
		});

		dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty entry or a wrong code leaves the dialog open for another try.
				if (inputView.length() <= 0) {
					showToastById(R.string.input_number_null_alert);
				}
				else {
					// The input type is numeric and at most what the user types; a value past int
					// range is treated as a mismatch.
					int inputAuthNum;
					try {
						inputAuthNum = Integer.parseInt(inputView.getText().toString());
					} catch (NumberFormatException e) {
						inputAuthNum = -1;
					}
					// The -1 fallback can never match, since the code is at least 1000.
					if (inputAuthNum != authNum) {
						showToastById(R.string.input_number_error_alert);
					}
					else {
						dialog.dismiss();
						// The field is in only one of the two lists, so removing it from both
						// covers new and loaded rows alike.
						existingInputs.remove(input);
						newInputs.remove(input);

						container.removeView(row);
						// A loaded group moves to the delete list and leaves the modify list, so a
						// group renamed and then deleted is sent only as a deletion.
						if (choice != null) {
							removedItems.add(choice);
							changedItems.remove(choice);
						}
						updateDeptCount();
					}
				}

			}
		});
		dialog.show();
		// Focus and the keyboard are requested after a 200 ms delay, once the dialog has been
		// shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				inputView.requestFocus();
				KeyboardUtils2.showKeyboard(CoStructEditActivity.this, inputView);
			}

		}, 200);
	}

	/**
	 * The id defaults to -1, which onCreate treats as nothing to load. A missing title becomes ""
	 * before it reaches the title bar.
	 */
	public void readIntent() {
		Intent i = getIntent();
		groupId = i.getLongExtra("groupsid", -1);
		titleContent = i.getStringExtra("titleContent");
		if (null==titleContent) {
		  titleContent = "";
    }
	}

	/**
	 * A new task per call; the field keeps only the latest one, for finish to cancel.
	 */
	public void loadGroups() {
		loadTask = new GroupLoadTask();
		loadTask.execute(groupId);
	}

	/**
	 * Queries the database in the background, then builds the rows on the UI thread in
	 * onPostExecute.
	 */
	private class GroupLoadTask extends AsyncTask<Long, Void, List<GroupChoice>> {

		@Override
		protected List<GroupChoice> doInBackground(Long... params) {
			return queryGroups(params);
		}

		@Override
		protected void onPostExecute(List<GroupChoice> groups) {
			showGroups(groups);
		}

		/**
		 * Each child is wrapped with OpType.NOCHANGE.
		 */
		protected List<GroupChoice> queryGroups(Long... parentId) {
			List<GroupChoice> groups = new ArrayList<GroupChoice>();
			GroupDao dao = new GroupDao();
			try {
				List<Group> queryResults = dao.querySubGroups(parentId[0]);
				if (queryResults != null && queryResults.size() > 0) {
					for (Group group : queryResults) {
						groups.add(new GroupChoice(group, OpType.NOCHANGE));
					}
				}
			} catch (SQLException e1) {
				// On an SQLException the list stays empty, so the screen shows no group rows and a
				// count of 0.
				e1.printStackTrace();
			}
			return groups;
		}

		/**
		 * Merges the results into existingItems and copies them into displayItems. It then adds
		 * one row per item in existingItems, not only per newly merged one, and refreshes the
		 * count.
		 */
		protected void showGroups(List<GroupChoice> groups) {
			for (GroupChoice group : groups) {
				if (!existingItems.contains(group)) {
					existingItems.add(group);
				}
				
			}
			displayItems.clear();
			displayItems.addAll(existingItems);
			
			
			for (int i = 0; i < existingItems.size(); i++) {
				final GroupChoice groupChoice = existingItems.get(i);
				addExistingRow(groupChoice);
			}
			updateDeptCount();
		}
	}

	/**
	 * Cancelling with interruption stops onPostExecute from adding rows once the screen is
	 * closing.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.quick_alpha_in, R.anim.quick_alpha_out);
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	/**
	 * The left button discards edits and the right button saves them; both use the title bar ids.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.view_title_left:// 返回
			// The request is built only to see whether anything changed. With no edits, the screen
			// closes without asking.
			GroupEditRequest request = buildSaveRequest();
			if (!hasValidData(request)) {
				finish();
				return;
			}
			ConfirmDialog.show(this,
					R.string.notify_cancel_edit_message, new OnClickListener() {

						@Override
						public void onClick(View v) {
							CoStructEditActivity.this.finish();
						}
					});
			break;
		case R.id.view_title_right:// 保存
			// A blank name on a loaded group stops the save before the progress dialog appears.
			if (hasEmptyInput()) {
				return;
			}

			ProgressDialogUtils.createProgress(this, R.string.commiting);

			// Collects the same add, modify and delete lists as buildSaveRequest: trimmed
			// non-empty new names, changed groups and the server ids of removed groups.
			newGroups.clear();
			for (EditText input : newInputs) {
				if (input == null) {
					continue;
				}

				if (input != null && input.length() <= 0) {
					continue;
				}

				String groupName = input.getText().toString().trim();
				if (TextUtils.isEmpty(groupName)) {
					continue;
				}

				GroupDraft g = new GroupDraft();
				g.name = groupName;
				g.parentId = groupId;

				newGroups.add(g);
			}

			List<Group> groups = new ArrayList<Group>();
			List<Group> modifyList = new ArrayList<Group>();// 修改
			List<Long> deleteList = new ArrayList<Long>();// 删除

			if (newGroups != null) {
				for (GroupDraft g : newGroups) {
					if (g == null) {
						continue;
					}

					Group newGroup = new Group();
					newGroup.name = g.name;
					newGroup.pid = g.parentId;
					newGroup.type = GroupType.ORGAN;
					groups.add(newGroup);
				}
			}

			if (changedItems != null) {
				for (GroupChoice gc : changedItems) {

					if (gc == null || gc.group == null) {
						continue;
					}
					modifyList.add(gc.group);
				}
			}

			if (removedItems != null) {
				for (GroupChoice gc : removedItems) {
					if (gc == null || gc.group == null) {
						continue;
					}
					deleteList.add(gc.group.serverId);
				}
			}

			GroupEditRequest r = new GroupEditRequest();
			r.addGroups = groups;
			r.deleteIds = deleteList;
			r.modifyGroups = modifyList;

			// With nothing to send, no request is made. The screen still records the refresh time
			// and returns RESULT_OK, as a successful save does.
			if (hasValidData(r)) {
				GroupService2 service2 = new GroupService2();
				service2.editGroups(r, new CallbackWithType(0) {

					@Override
					public void onResult(int type, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> result) {
						ProgressDialogUtils.dismissProgress();
						// A call-level error reports its error code and keeps the screen open, so
						// the same edits can be sent again.
						if (result.error) {
							CoStructEditActivity.this.showToast(getString(R.string.alert_edit_depart_error) + " errorcode:"
									+ result.errorCode);
						}
						else {
							GroupBatchResult responseResult = (GroupBatchResult) result.data;
							// If any part of the batch failed, a generic toast is shown and each
							// failed part is logged with the call's error code. The screen stays
							// open.
							if (responseResult.addFailed || responseResult.deleteFailed || responseResult.updateFailed) {
								CoStructEditActivity.this.showToast(getString(R.string.alert_edit_depart_error));

								if (responseResult.addFailed) {
									Log.i("CoStructEditActivity", "add group error:" + result.errorCode);
								}

								if (responseResult.updateFailed) {
									Log.i("CoStructEditActivity", "update group error:" + result.errorCode);
								}

								if (responseResult.deleteFailed) {
									Log.i("CoStructEditActivity", "delete group error:" + result.errorCode);
								}
							}
							else {
								handleSaveResult(responseResult);
							}
						}
					}
				});

			}
			else {
				ProgressDialogUtils.dismissProgress();
				DataRefreshService.setAppStartTime(System.currentTimeMillis());
				setResult(RESULT_OK);
				finish();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Scans the add, delete and update results in that order. Code 0 is success. The first
	 * GROUP_EDIT_ERROR shows its message and returns without finishing. Any other non-zero code is
	 * passed over.
	 */
	public void handleSaveResult(GroupBatchResult result) {

		if (result.addResults != null) {
			for (GroupResult item : result.addResults) {
				if (item.result == 0) {
					continue;
				}

				// For example, add codes [0, GROUP_EDIT_ERROR] show the error toast and stop here,
				// so the delete and update results are never examined.
				if (item.result == CommonConstants.ErrorCodes.GROUP_EDIT_ERROR) {
					new ErrorMessages().showErrorToast(CoStructEditActivity.this, item.result);
					return;
				}
			}
			AppLogger.info("CoStructEditActivity", " 添加部门结果:" + result.addResults);
		}

		if (result.deleteResults != null) {
			for (GroupResult item : result.deleteResults) {
				if (item.result == 0) {
					continue;
				}
				if (item.result == CommonConstants.ErrorCodes.GROUP_EDIT_ERROR) {
					new ErrorMessages().showErrorToast(CoStructEditActivity.this, item.result);
					return;
				}
			}

			AppLogger.info("CoStructEditActivity", " 删除部门结果:" + result.deleteResults);
		}

		// When update results are present, this branch finishes the screen itself. Otherwise the
		// same three steps run at the end.
		if (result.updateResults != null) {
			for (GroupModifyResult item : result.updateResults) {
				if (item.result == 0) {
					continue;
				}

				if (item.result == CommonConstants.ErrorCodes.GROUP_EDIT_ERROR) {
					new ErrorMessages().showErrorToast(CoStructEditActivity.this, item.result);
					return;
				}
			}
			AppLogger.info("CoStructEditActivity", " 更新部门结果:" + result.updateResults);
			DataRefreshService.setAppStartTime(System.currentTimeMillis());
			setResult(RESULT_OK);
			finish();
			return;
		}

		// Recording the current time with DataRefreshService and returning RESULT_OK here match
		// what the empty-request path in onClick does.
		DataRefreshService.setAppStartTime(System.currentTimeMillis());
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Builds the pending edits without sending them. It also refills newGroups as a side effect.
	 */
	public GroupEditRequest buildSaveRequest() {
		newGroups.clear();
		for (EditText input : newInputs) {
			if (input == null) {
				continue;
			}

			if (input != null && input.length() <= 0) {
				continue;
			}

			// Names are trimmed, and all-space rows are skipped rather than sent as empty groups.
			String groupName = input.getText().toString().trim();
			if (TextUtils.isEmpty(groupName)) {
				continue;
			}

			GroupDraft g = new GroupDraft();
			g.name = groupName;
			g.parentId = groupId;

			newGroups.add(g);
		}

		List<Group> groups = new ArrayList<Group>();
		List<Group> modifyList = new ArrayList<Group>();// 修改
		List<Long> deleteList = new ArrayList<Long>();// 删除

		if (newGroups != null) {
			for (GroupDraft g : newGroups) {
				if (g == null) {
					continue;
				}

				Group newGroup = new Group();
				newGroup.name = g.name;
				newGroup.pid = g.parentId;
				// Every new group is created as GroupType.ORGAN under the edited parent.
				newGroup.type = GroupType.ORGAN;
				groups.add(newGroup);
			}
		}

		if (changedItems != null) {
			for (GroupChoice gc : changedItems) {

				if (gc == null || gc.group == null) {
					continue;
				}
				// Sends the same Group objects the text watchers changed, so they carry the names
				// now typed.
				modifyList.add(gc.group);
			}
		}

		if (removedItems != null) {
			for (GroupChoice gc : removedItems) {
				if (gc == null || gc.group == null) {
					continue;
				}
				// Deletions are sent by serverId, not by local id.
				deleteList.add(gc.group.serverId);
			}
		}

		GroupEditRequest r = new GroupEditRequest();
		r.addGroups = groups;
		r.deleteIds = deleteList;
		r.modifyGroups = modifyList;
		return r;
	}

	/**
	 * Plain holder for a new group's name and parent between reading the fields and building Group
	 * objects.
	 */
	public class GroupDraft {
		public long parentId;
		public String name;
		public String key;

		/**
		 * Equality depends only on key.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof GroupDraft) {
				GroupDraft c = (GroupDraft) o;
				return key.equals(c.key);
			}

			return false;
		}
	}
}
