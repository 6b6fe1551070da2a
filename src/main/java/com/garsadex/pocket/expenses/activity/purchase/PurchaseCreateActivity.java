/*
 * Runs the screen that creates a new purchase expense or edits an existing one: the amount comes
 * from a custom calculator keyboard, the type from ChooseExpensesTypeActivity, the date from a
 * picker, and the description from a text field. The chosen type and date live as view tags on
 * typeForm and dateForm, and getSelectedType and getSelectedDate read them back. On submit,
 * isValid copies the form into the shared purchase object, and PurchaseService then creates or
 * modifies it. On success the screen returns to ExpensesMainActivity with CLEAR_TOP|SINGLE_TOP. In
 * edit mode the full record is loaded from local storage in the background, and the
 * loadingPurchase flag changes how attachments are compared and submitted until that load ends.
 */
package com.garsadex.pocket.expenses.activity.purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.statusbar.ImmersiveStatusBarUtil;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.expenses.activity.ChooseExpensesTypeActivity;
import com.garsadex.pocket.expenses.activity.ExpensesMainActivity;
import com.garsadex.pocket.expenses.format.AmountValidator;
import com.garsadex.pocket.expenses.format.ExpenseAnimations;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.pojo.PurchaseType;
import com.garsadex.pocket.expenses.service.PurchaseService;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.StatusBarHost;
import com.garsadex.pocket.uin.widget.CalculateKeyborad;
import com.garsadex.pocket.uin.widget.KeyboardController;
import com.garsadex.pocket.uin.widget.RectMaskView;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextEditableTridentForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * createOrEditMode, purchaseLine, alertDialog, mainLayout and titleBar2 are inherited; this class
 * reads and writes them alongside its own form state.
 */
public class PurchaseCreateActivity extends BasePurchaseCreateActivity {

	/**
	 * Tag for the failure logs in the delete and submit paths.
	 */
	private static final String TAG23 = PurchaseCreateActivity.class.getSimpleName();
	private TextEditableTridentForm numForm;
	private EditText numEditText;
	private KeyboardController keyboardController;
	private TextEditableForm descForm;
	private TextImageNormalForm typeForm;
	private TextImageNormalForm dateForm;
	private LinearLayout deleteLayout;
	private Button deleteButton;
	private RectMaskView maskView;
	private ImageView maskLine;
	/**
	 * Cached type passed to the type chooser. It can differ from the typeForm tag that
	 * getSelectedType reads, because it is also assigned in isValid and in the background load.
	 */
	private PurchaseType selectedType;
	private ScrollView scrollView;
	private CalculateKeyborad keyboard;
	/**
	 * Object that isValid fills before submission; in edit mode it is replaced by the locally
	 * stored record, which also becomes the baseline for isDirty.
	 */
	private Purchase purchase = new Purchase();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window resize when the system soft keyboard opens, so the text fields are not
		// covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.expenses_purchase_create_activity);
		// Runs after setContentView, so view lookups made during base initialisation find the
		// inflated layout.
		super.initAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves both the displayed text and the tags, because the tags hold the actual date and
		// type values that the getters and isValid use.
		outState.putString("extra_create_or_edit_mode", this.createOrEditMode.name());
		outState.putString("num", this.numForm.getValueTrim());
		if (null != getSelectedDate()) {
			outState.putLong("dateTag", getSelectedDate());
		}
		outState.putString("date", this.dateForm.getValueTrim());
		if (null != getSelectedType()) {
			outState.putSerializable("typeTag", getSelectedType());
		}
		outState.putString("type", this.typeForm.getValueTrim());
		outState.putString("desc", this.descForm.getValueTrim());
		// The loaded record and list line are saved only in edit mode; create mode rebuilds
		// everything from the form fields.
		if (this.createOrEditMode.equals(BaseExpensesActivity.EditAction.EDIT)) {
			outState.putParcelable("PurchaseLineVo", this.purchaseLine);
			outState.putParcelable("Purchase", this.purchase);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The mode key is always written by onSaveInstanceState, so valueOf gets a real enum name.
		this.createOrEditMode = BaseExpensesActivity.EditAction.valueOf(savedInstanceState.getString("extra_create_or_edit_mode"));
		this.numForm.setValue(savedInstanceState.getString("num"));
		this.dateForm.setValue(savedInstanceState.getString("date"));
		// getLong returns 0 when dateTag was not saved, so the tag becomes 0L, not null, and
		// isValid then rejects it because it requires a date above zero.
		this.dateForm.setTag(savedInstanceState.getLong("dateTag"));
		this.typeForm.setValue(savedInstanceState.getString("type"));
		// getSerializable returns null when typeTag was absent, which leaves the form with no
		// selected type.
		this.typeForm.setTag((PurchaseType) savedInstanceState.getSerializable("typeTag"));
		this.descForm.setValue(savedInstanceState.getString("desc"));
		if (this.createOrEditMode.equals(BaseExpensesActivity.EditAction.EDIT)) {
			this.purchase = savedInstanceState.getParcelable("Purchase");
			this.purchaseLine = savedInstanceState.getParcelable("PurchaseLineVo");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		maskView = (RectMaskView) findViewById(R.id.rmv);
		maskLine = (ImageView) findViewById(R.id.rmv_line);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		numForm = (TextEditableTridentForm) findViewById(R.id.efv_purchase_num);
		// Sets the spacing of the middle part of the three-part amount row from a dimension
		// resource.
		numForm.setGap((int) getResources().getDimension(R.dimen.TextEditableTridentForm_middle_margin));
		numForm.setClearable(false);
		// Kept in a field because every keyboard callback edits this EditText directly.
		numEditText = numForm.getEditText();
		keyboard = (CalculateKeyborad) findViewById(R.id.ck);
		typeForm = (TextImageNormalForm) findViewById(R.id.tfv_purchase_type);
		dateForm = (TextImageNormalForm) findViewById(R.id.tfv_purchase_date);
		descForm = (TextEditableForm) findViewById(R.id.efv_purchase_desc);
		// Caps the description at 500 characters.
		descForm.setInputFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
		deleteLayout = (LinearLayout) findViewById(R.id.ll_delete_layout);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		// Must run after the views above are found, since the listeners capture them.
		setupClickListeners();
	}

	protected void setupClickListeners(){
		setupKeyboard();
		typeForm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces taps so a quick double tap does not open the chooser twice.
				if(!FastClickUtils.isFastClick()){
					Intent intent = new Intent();
					if(selectedType != null){
						// Sends the current selection, converted to a Vo, under the server_id
						// extra.
						intent.putExtra("server_id", PurchaseTypeVo.PurchaseTypeFactory.fromPurchaseType(selectedType));
					}
					intent.setClass(PurchaseCreateActivity.this, ChooseExpensesTypeActivity.class);
					startActivityForResult(intent, 360);
				}
			}
		});
		dateForm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastClickUtils.isFastClick()){
					// The date is picked in place; the picker receives dateForm and a hint text.
					showDatePicker(dateForm, getString(R.string.expense_purchase_date_hint));
				}
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(PurchaseCreateActivity.this);
				builder.setMessage(getString(R.string.expense_purchase_delete_is_cancel));
				builder.setPositiveText(getString(R.string.yes));
				builder.setNegativeText(getString(R.string.no));
				builder.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!FastClickUtils.isFastClick()){
							showProgress(R.string.commiting);
							// A record with SUCCESS status is deleted on the server by serverId;
							// any other record is deleted from local storage by localId.
							if(purchaseLine.sendStatus == SendStatus.SUCCESS){
								PurchaseService.deletePurchaseNet(purchaseLine.serverId, new ResultCallback<Long>() {
									@Override
									public void onSuccess(Long result, List<Long> failIds) {
										// The callback can arrive after the user has left, so it
										// does nothing if the activity is finishing or destroyed.
										if (isFinishing() || isActivityDestroyed()) {
											return;
										}
										onRefresh();
										Intent retIntent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putLong("extra_delete_data_serverId", result);
										retIntent.putExtras(bundle);
										retIntent.setClass(PurchaseCreateActivity.this, ExpensesMainActivity.class);
										// CLEAR_TOP|SINGLE_TOP brings back the existing main
										// screen, dropping the screens above it, and hands it the
										// deleted id under extra_delete_data_serverId.
										retIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(retIntent);
										finish();
										// The dialog is dismissed only on success; on error it
										// stays open so the user can retry or cancel.
										builder.dismiss();
									}
									
									@Override
									public void onError(int errCode) {
										if (isFinishing() || isActivityDestroyed()) {
											return;
										}
										new ErrorMessages().showError(PurchaseCreateActivity.this, errCode);
									}
								});
							}else{
								PurchaseService.deletePurchaseLocal(purchaseLine.localId, new ResultCallback<Integer>() {
									@Override
									public void onSuccess(Integer result, List<Integer> failIds) {
										if (isFinishing() || isActivityDestroyed()) {
											return;
										}
										onRefresh();
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										// The local branch sends the Integer localId result as an
										// int under the same key that the network branch fills
										// with a long.
										bundle.putInt("extra_delete_data_serverId", result);
										intent.putExtras(bundle);
										intent.setClass(PurchaseCreateActivity.this, ExpensesMainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
										builder.dismiss();
									}
									
									@Override
									public void onError(int errCode) {
										if (isFinishing() || isActivityDestroyed()) {
											return;
										}
										new ErrorMessages().showError(PurchaseCreateActivity.this, errCode);
										Log.i(TAG23, getResources().getString(R.string.expense_purchase_delete_fail) + "【" + errCode + "】");
									}
								});
							}
						}
					}
				});
				builder.setNegativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});

				// Stored in the inherited alertDialog field before the builder shows it.
				alertDialog = builder.create();
				builder.show();
			}
		});
	}
	
	/**
	 * Routes all amount input through the custom calculator: KeyboardController links the keyboard
	 * view to numEditText, and the callback below animates the row and mask and normalises the
	 * text when the keyboard closes.
	 */
	protected void setupKeyboard(){
		// 键盘回调
		KeyboardController.KeyboardCallback keyboardCallback = new KeyboardController.KeyboardCallback() {
			// Window x of the amount label, recorded on show as the start point of the left slide.
			int startX = 0;

			@Override
			public void onKeyboardShow() {
				// Scrolls to the top first so the positions measured next, and the mask hole built
				// from them, match where the row really is.
				scrollView.scrollTo(0, 0);
				int[] location = new int[2];
				numForm.getTv_middle_name().getLocationInWindow(location);
				startX = location[0];
				// Slides the amount row left from the label's x over 250.
				ExpenseAnimations.createMoveLeftAnimator(numForm.getLl_view_form_root(), startX, 250).start();
				animateMask(View.VISIBLE);
			}

			@Override
			public void onSetText(String key) {
				// 数字选择键盘的回调
				numEditText.setText(key);
				// Moves the cursor to the end after the text is replaced, so later appends follow
				// the last digit.
				numEditText.setSelection(numEditText.length());
			}

			@Override
			public void onAppendText(String key) {
				numEditText.append(key);
				numEditText.setSelection(numEditText.length());
			}

			@Override
			public void onDeleteLast() {
				// 退格
				Editable editable = numEditText.getEditableText();
				if (editable.length() > 0) {
					// Removes only the last character; does nothing on empty text.
					editable.delete(editable.length() - 1, editable.length());
				}
			}

			@Override
			public void onClear() {
				numEditText.getEditableText().clear();
				numEditText.setSelection(numEditText.length());
			}

			@Override
			public void onConfirm() {
				// 隐藏选择键盘
				animateMask(View.GONE);
				String text = numEditText.getText().toString();
				// Normalises the amount on confirm: "0", "0.0" and "0.00" all become "0"; other
				// valid text is rewritten with at most two decimals and no trailing zeros, e.g.
				// "12.50" gives "12.5" and "007" gives "7". Invalid text is left unchanged.
				if (text.equals("0") || text.equals("0.0") || text.equals("0.00")) {
					numEditText.setText("0");
				} else {
					if (isValidAmount(text)) {
						DecimalFormat df = new DecimalFormat("########0.##");
						String formatStr = df.format(Double.valueOf(text));
						numEditText.setText(formatStr);
					}
				}
			}

			@Override
			public void onKeyboardHide() {
				// 隐藏键盘
				ExpenseAnimations.createMoveRightAnimator(numForm.getLl_view_form_root(), 0, 250).start();
				animateMask(View.GONE);
				String text = numEditText.getText().toString();
				// Same normalisation as onConfirm, so the amount is formatted whichever way the
				// keyboard closes.
				if (text.equals("0") || text.equals("0.0") || text.equals("0.00")) {
					numEditText.setText("0");
				} else {
					if (isValidAmount(text)) {
						DecimalFormat df = new DecimalFormat("########0.##");
						String formatStr = df.format(Double.valueOf(text));
						numEditText.setText(formatStr);
					}
				}

			}

			@Override
			public void onAnimateInput() {
				// Shakes the whole amount row over 500.
				ExpenseAnimations.createShakeAnimator(numForm, 500).start();
			}

		};
		keyboardController = new KeyboardController(keyboard, numEditText, keyboardCallback);

		CalculateKeyborad.CalculateKeyListener keyListener = new CalculateKeyborad.CalculateKeyListener(keyboardController);
		keyboard.setOnKeyListener(keyListener);
		
		numEditText.getInputType();
		// TYPE_NULL stops the system soft keyboard from taking input for this field, so only the
		// calculator edits it.
		numEditText.setInputType(InputType.TYPE_NULL);
		numForm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the row, so only the controller reacts to
				// it.
				keyboardController.onTouch(v, event);
				return true;
			}
		});
	}
	
	/**
	 * Fades a translucent mask over the screen, leaving a full-width hole over the amount row
	 * while the calculator is open; the listener callbacks are empty.
	 */
	private void animateMask(int visibility) {
        RectMaskView.MaskAnimationListener l = new RectMaskView.MaskAnimationListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRepeat() {
            }
        };

        if (View.GONE == visibility){
        	// Fades out from 0.4f to 0f over 250 when hiding.
        	maskView.fadeOut(0.4f, 0f, 250, l);
        }else{
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top of the visible display frame is used as the status bar height.
            int statusHeight2 = rect.top;
            int[] pos = new int[2];
            numForm.getLocationInWindow(pos);
            int left = pos[0];
            int top = pos[1];
            int bottom = numForm.getTop();
            int height = numForm.getHeight();
            float hollowRelativeTop = 0F;
            float hollowRelativeHeight = 0F;
            // With an immersive status bar, window y is divided by the full screen height;
            // otherwise the status bar is removed from both sides. Example: heightPixels 1920,
            // status 60, row top 300, height 120 gives 0.156 and 0.0625 immersive, or
            // 240/1860≈0.129 and 120/1860≈0.0645 otherwise.
            if (this instanceof StatusBarHost && hasStatusBar() && ImmersiveStatusBarUtil.isSupported()) {
                hollowRelativeTop = (float) top / dm.heightPixels;
                hollowRelativeHeight = (float) height / dm.heightPixels;
            } else {
                hollowRelativeTop = (float) (top - statusHeight2) / (dm.heightPixels - statusHeight2);
                hollowRelativeHeight = (float) height / (dm.heightPixels - statusHeight2);
            }
            // The hole spans the full width and only its vertical band is computed.
            maskView.setHollowRelativeLeft(0F);
            maskView.setHollowRelativeWidth(1F);
            maskView.setHollowRelativeTop(hollowRelativeTop);
            maskView.setHollowRelativeHeight(hollowRelativeHeight);
            // Making the mask clickable makes it consume taps, so views behind it do not react
            // while the calculator is open.
            maskView.setClickable(true);
            maskView.fadeIn(0f, 0.4f, 250, l);
        }
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its window bounds; a null or non-EditText view gives false, so nothing is hidden.
	 */
	private boolean isTouchOutside(View view, MotionEvent event) {
		if (view != null && view instanceof EditText) {
			int[] location = { 0, 0 };
			view.getLocationInWindow(location);
			int left = location[0], top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	private void hideKeyboard(IBinder token) {
		// A null token, for example with no focused view, skips the call.
		if (token != null) {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        View v = getCurrentFocus();
	        if (isTouchOutside(v, ev)) {
	            hideKeyboard(v.getWindowToken());
	        }
	        break;
	    case MotionEvent.ACTION_UP:
	    	//点在计算器大小之外收起
	    	if(keyboard.getVisibility() == View.VISIBLE){
	    		float y = ev.getRawY();//获取当前点击距离屏幕顶端的距离，而不是y = event.getY()(该没可以获取当前点击控件距离控件边缘的距离)
	    		Rect rect = new Rect();
	            Window window = getWindow();
	            window.getDecorView().getWindowVisibleDisplayFrame(rect);
	            int statusBarHeight = rect.top;
	    		int[] location = new int[2];
	    		keyboard.getLocationInWindow(location);
	    		int top = location[1];
	    		int[] pos = new int[2];
	            numForm.getLocationInWindow(pos);
	            // Despite its name, bottom holds the row's window top; with the height it bounds
	            // the row. Example: keyboard top 1200, row 300–420, status 60: a tap at y 800
	            // hides the calculator, a tap at 350 does not.
	            int bottom = pos[1];
	            int height = numForm.getHeight();
	            if(y<top && (y>bottom+height || y<bottom) && y>statusBarHeight){
	            	keyboardController.hide();
	            }				
	    	}
	       break;
	    }
	    // The event is always passed on, so views still receive the tap that closed a keyboard.
	    return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed(){
		// While the calculator is open, back only closes it (debounced) and keeps the screen.
		if(keyboard.getVisibility() == View.VISIBLE){
			if(FastClickUtils.isFastClick()){
				return ;
			}
			keyboardController.hide();
		}else{
			if(createOrEditMode == BaseExpensesActivity.EditAction.CREATE){
				String num = numForm.getValueTrim();
				String type = typeForm.getValueTrim();
				String date = dateForm.getValueTrim();
				String desc = descForm.getValueTrim();
				// In create mode, any filled field or any attached photo triggers a discard
				// prompt; an empty form closes at once.
				if(!TextUtils.isEmpty(num) || (pictureLayout != null && getPhotoCount() > 0) 
						|| !TextUtils.isEmpty(type) || !TextUtils.isEmpty(date)
						|| !TextUtils.isEmpty(desc)){
					final com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(PurchaseCreateActivity.this);
					builder.setMessage(getString(R.string.is_cancel_create));
					builder.setPositiveText(getString(R.string.yes));
					builder.setNegativeText(getString(R.string.no));
					builder.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
							PurchaseCreateActivity.this.finish();
						}
					});
					builder.setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
					});
					
					alertDialog = builder.create();
					builder.show();
				}else{
					this.finish();
				}
			}else if(createOrEditMode == BaseExpensesActivity.EditAction.EDIT){
				// In edit mode the prompt appears only when isDirty reports a change.
				if(!isDirty()){
					finish();
				}else{
					final com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(PurchaseCreateActivity.this);
					builder.setMessage(getString(R.string.quit_modify));
					builder.setPositiveText(getString(R.string.yes));
					builder.setNegativeText(getString(R.string.no));
					builder.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
							PurchaseCreateActivity.this.finish();
						}
					});
					builder.setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
					});
					
					alertDialog = builder.create();
					builder.show();
				}
			}else{
				this.finish();
			}
		}
	}
	
	/**
	 * Compares the form with the loaded purchase. It returns false when there is no baseline (a
	 * null line, purchase or type). The amount is formatted with the same pattern as the form, so
	 * 12.5 compares as "12.5", and a null description counts as "".
	 */
	public Boolean isDirty() {
		String currentAmount = numForm.getValueTrim();
		PurchaseType currentType = getSelectedType();
		long currentDate = getSelectedDate();
		String currentDesc = descForm.getValueTrim();
		DecimalFormat df = new DecimalFormat("########0.##");
		String oldAmount = purchase !=null ? df.format(purchase.amount):"";
		
		if(purchaseLine == null || purchase == null || purchase.purchaseType == null){
			return false;
		}
		
		if(!currentAmount.equals(oldAmount) 
				|| purchase.purchaseType == null
				|| !currentType.serverId.equals(purchase.purchaseType.serverId)
				|| currentDate != purchase.purchaseDate
				|| !currentDesc.equals((TextUtils.isEmpty(purchase.description))?"":purchase.description)
				|| !removePhotos(purchase.attachments, getAttachments())){
			return true;
		}
		return false;
	}
	
	/**
	 * Despite its name, it returns true when the attachment lists are equivalent: both null, null
	 * against empty, or the same size with equal attachName at each index. Order matters, so [a,b]
	 * against [b,a] is false. While loadingPurchase is set it returns true, so photos cannot count
	 * as a change before the load ends.
	 */
	public Boolean removePhotos(List<Attachment> oldAttachments, List<Attachment> newAttachments){
		if(loadingPurchase){
			return true;
		}
		if (oldAttachments == null && newAttachments == null) {
			return true;
		}else if(oldAttachments == null){
			if(newAttachments.size() == 0){
				return true;
			}
			return false;
		}else if(newAttachments == null){
			if(oldAttachments.size() == 0){
				return true;
			}
			return false;
		}
		if(oldAttachments.size() == newAttachments.size()){
			for(int i = 0; i < oldAttachments.size(); i ++){
				if(!oldAttachments.get(i).attachName.equals(newAttachments.get(i).attachName)){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * When true, isValid rejects a submission that has no photos.
	 */
	boolean photoRequired = false;

	/**
	 * Set when showEditData starts the local load and cleared in its onPostExecute.
	 */
	boolean loadingPurchase = false;

	/**
	 * Attachments of the locally loaded purchase, also given to the photo layout.
	 */
	List<Attachment> attachments;
	@Override
	public void onSubmit() {
		if(!FastClickUtils.isFastClick()){
			// New records, and edited ones never sent successfully, are submitted whole through
			// createPurchase; only already-sent records go through modifyPurchase.
			if (createOrEditMode == BaseExpensesActivity.EditAction.CREATE
					|| (purchaseLine != null && purchaseLine.sendStatus != SendStatus.SUCCESS)) {
				if (isValid()) {
					purchase.attachments = getAttachments();
					PurchaseService.createPurchase(purchase, new ResultCallback<PurchaseLineVo>() {
						@Override
						public void onSuccess(PurchaseLineVo result, List<PurchaseLineVo> failPurchases) {
							if (isFinishing() || isActivityDestroyed()) {
								return;
							}
							Intent retIntent = new Intent();
							Bundle bundle = new Bundle();
							// The saved line goes back to the main screen under
							// extra_edit_mode_data.
							bundle.putParcelable("extra_edit_mode_data", result);
							retIntent.putExtras(bundle);
							retIntent.setClass(PurchaseCreateActivity.this, ExpensesMainActivity.class);
							retIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(retIntent);
							finish();
						}
						
						@Override
						public void onError(int errCode) {
							if (isFinishing() || isActivityDestroyed()) {
								return;
							}
							showCenterToast(new ErrorMessages().getErrorMessage(PurchaseCreateActivity.this,
									errCode));
							Log.i(TAG23, getResources().getString(R.string.expense_purchase_create_fail) + "【" + errCode + "】");
							// After showing the error, the screen still returns to the main screen
							// instead of staying on the form.
							navigateToMain();
						}
					});
				}
			} else if (createOrEditMode == BaseExpensesActivity.EditAction.EDIT) {
				// An unchanged record closes without any service call.
				if(!isDirty()){
					this.finish();
				}else if(isValid()){
					// While the load is pending, it submits the attachments field instead of
					// reading the photo layout.
					if (loadingPurchase) {
						purchase.attachments = attachments;
					}else {
						purchase.attachments = getAttachments();
					}
					
					PurchaseService.modifyPurchase(purchase, new ResultCallback<PurchaseLineVo>() {
						@Override
						public void onSuccess(PurchaseLineVo result, List<PurchaseLineVo> failPurchases) {
							if (isFinishing() || isActivityDestroyed()) {
								return;
							}
							Intent retIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putParcelable("extra_edit_mode_data", result);
							retIntent.putExtras(bundle);
							retIntent.setClass(PurchaseCreateActivity.this, ExpensesMainActivity.class);
							retIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(retIntent);
							finish();
						}
						
						@Override
						public void onError(int errCode) {
							if (isFinishing() || isActivityDestroyed()) {
								return;
							}
							showCenterToast(new ErrorMessages().getErrorMessage(PurchaseCreateActivity.this,
									errCode));
							Log.i(TAG23, getResources().getString(R.string.expense_purchase_edit_fail) + "【" + errCode + "】");
							navigateToMain();
						}
					});
				}
			}
		}
	}
	/**
	 * Returns to the existing main screen with no extras and closes this one.
	 */
	private void navigateToMain() {
		Intent intent = new Intent();
		intent.setClass(PurchaseCreateActivity.this, ExpensesMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	@Override
	protected boolean isValid() {
		boolean ret = false;
		String num = numForm.getValueTrim();
		if(!TextUtils.isEmpty(num) && !"0".equals(num)){
			if(isValidAmount(num)){
				purchase.amount = Double.valueOf(num);
			}else{
				showCenterToastById(R.string.expense_purchase_num_hint3);
				return ret;
			}
		}else{
			showCenterToastById(R.string.expense_purchase_num_hint2);
			return ret;
		}
		selectedType = getSelectedType();
		if(selectedType != null){
			purchase.purchaseType = selectedType;
		}else{
			showCenterToastById(R.string.expense_purchase_type_hint2);
			return ret;
		}
		// Any exception while reading the date counts as no date.
		try {
			Long dateL = getSelectedDate();
			if(dateL != null && dateL > 0L){
				purchase.purchaseDate = dateL.longValue();
			}else{
				showCenterToastById(R.string.expense_purchase_date_hint2);
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showCenterToastById(R.string.expense_purchase_date_hint2);
			return ret;
		}
		int photoSize = getPhotoCount();
		if (photoRequired && photoSize <= 0) {
			showCenterToastById(R.string.expense_purchase_photo_hint2);
			return ret;
		}
		String desc = descForm.getValueTrim();
		// An empty description is stored as "", not null, which matches the comparison in isDirty.
		if(TextUtils.isEmpty(desc)){
			purchase.description = "";
		}else{
			purchase.description = desc;
		}
		return true;
	}
	
	public Boolean isValidAmount(String amount) {
		return AmountValidator.isValidAmount(amount);
	}

	@Override
	public void initData() {
		if (createOrEditMode == BaseExpensesActivity.EditAction.CREATE) {
			hideDeleteViews();
		}else{
			showEditData();
			mainLayout.setVisibility(View.VISIBLE);
			titleBar2.showRightItem(0);
			titleBar2.setCenterTextResource(R.string.expense_purchase_edit);
		}
	}
	
	private void hideDeleteViews(){
		deleteButton.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the form at once from the list line, then, when the line has a local id, replaces
	 * purchase in the background with the full stored record, attachments included.
	 */
	private void showEditData(){
		deleteButton.setVisibility(View.VISIBLE);
		deleteLayout.setVisibility(View.VISIBLE);
		if(purchaseLine != null) {
			DecimalFormat df = new DecimalFormat("########0.##");
			// Uses the same pattern as the keyboard, e.g. a sum of 8.0 shows as "8".
			String num = df.format(purchaseLine.sum);
			if (!TextUtils.isEmpty(num)) {
				numForm.setValue(num);
			}
			PurchaseTypeVo typeVo = purchaseLine.purchaseType;
			if (typeVo != null) {
				String typeName = typeVo.value;
				selectedType = PurchaseTypeVo.PurchaseTypeFactory.toPurchaseType(typeVo);
				if (!TextUtils.isEmpty(typeName)) {
					typeForm.setValue(typeName);
					// The tag, not the text, is what getSelectedType returns.
					typeForm.setTag(selectedType);
				}
			}
			long date_ms = purchaseLine.purchaseTime;
			if (!TextUtils.isEmpty(String.valueOf(date_ms))) {
				try {
					dateForm.setValue(formatDateTime(date_ms));
					// The raw millisecond value is kept as the tag for getSelectedDate and
					// isValid.
					dateForm.setTag(date_ms);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String desc = purchaseLine.info;
			if (!TextUtils.isEmpty(desc)) {
				descForm.setValue(desc);
			}
			if (purchaseLine.localId != 0) {
				// Set before the task starts, so removePhotos and onSubmit see the pending state
				// from the first moment.
				loadingPurchase = true;
				new BackgroundTask2<Object, Object, OnReturnResultWithCode<Purchase>>() {

					@Override
					protected OnReturnResultWithCode<Purchase> doInBackground(Object... params) {
						return PurchaseService.getPurchaseLocal(purchaseLine.localId);
					}

					@Override
					protected void onPostExecute(OnReturnResultWithCode<Purchase> rets) {
						// If the activity has gone, the result is dropped and loadingPurchase
						// stays set.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						loadingPurchase = false;
						if (!rets.error) {
							// The stored record becomes the target of modifyPurchase and the
							// baseline for isDirty.
							purchase = rets.data;
							if (purchase != null && purchase.attachments != null && purchase.attachments.size() > 0) {
								attachments = purchase.attachments;
								// The selected type is updated only when the record has
								// attachments.
								setAttachments(attachments);
								//重新加载purchase要重新设置选择的报销类型
								selectedType = purchase.purchaseType;
							}
							super.onPostExecute(rets);
						}
					}
				}.execute(new Object[] {});
			}
		}
	}

	/**
	 * Returns the tag only when it is a Long; any other tag gives null. A restored 0L is returned
	 * as 0.
	 */
	public Long getSelectedDate() {
		Object tag = dateForm.getTag();
		if (tag != null && tag instanceof Long) {
			return (Long) tag;
		}
		return null;
	}

	/**
	 * Returns null unless the tag is a PurchaseType, which is what isValid uses to reject a
	 * missing type.
	 */
	public PurchaseType getSelectedType() {
		Object tag = typeForm.getTag();
		if (tag != null && tag instanceof PurchaseType) {
			return (PurchaseType) tag;
		}
		return null;
	}

	@Override
	public void onPurchaseTypeSelected(PurchaseType type) {
		if(type!=null){
			selectedType = type;
			typeForm.setValue(selectedType.value);
			typeForm.setTag(type);
		}
	}
}
