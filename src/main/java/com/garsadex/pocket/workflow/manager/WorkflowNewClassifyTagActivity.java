/*
 * Screen for entering new classify tag names, one per EditText row, which are posted as JSON to
 * the catalog add/edit URL. The editTexts list mirrors the row views in container, and the "new
 * tag" button stays the last child so that new rows are inserted above it. Saving requires at
 * least one row and no empty row. On a successful response the screen returns to
 * WorkflowClassifyTagActivity. The activity is registered with ActivityUtils on create and removed
 * again in finish.
 */
package com.garsadex.pocket.workflow.manager;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.response.BaseWorkflowResp;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WorkflowNewClassifyTagActivity extends BaseWorkflowActivity implements View.OnClickListener {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Paired with removeActivity in finish.
	    ActivityUtils.addActivity(this);
	    setContentView(R.layout.activity_new_workflow_classify_tag);
	    initViews();
    }

	/**
	 * 输入框UI的相关变量
	 */
	private List<EditText> editTexts = new ArrayList<EditText>();
	private LinearLayout container;
	
	/**
	 * 初始化UI
	 */
	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.workflow_edit_classify_tag,	this, 
		                new Object[]{this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish});
		
		container = (LinearLayout) findViewById(R.id.container);
		// LayoutTransition animates rows being added and removed. It is only set on API levels
		// above 11.
		if (Build.VERSION.SDK_INT > 11) {
			LayoutTransition transition = new LayoutTransition();
			container.setLayoutTransition(transition);
		}
		addNewTagButton();	//需要先调好容器，在添加子项
		// Starts with one empty row so the user can type at once.
		addEditRow();
	}
	
	/**
	 * 初始化新增分类标签按钮
	 */
	@SuppressWarnings("deprecation")
    public void addNewTagButton() {
		//add btn
		TextView addTv = new TextView(this);
		addTv.setText(R.string.workflow_new_classify_tag);
		addTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 50dp is converted to pixels for the current screen density; the icon size and paddings
		// below are converted the same way.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		addTv.setLayoutParams(params);
		addTv.setGravity(Gravity.CENTER_VERTICAL);	//仅垂直居中
		Drawable add = getResources().getDrawable(R.drawable.add);
		int widthDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		add.setBounds(0, 0, widthDp, widthDp);
		addTv.setCompoundDrawables(add, null, null, null);
		int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		addTv.setCompoundDrawablePadding(paddingDp);
		addTv.setBackgroundResource(R.drawable.list_selector);
		addTv.setTextColor(getResources().getColor(R.color.link_color));
		
		container.addView(addTv);
		//下面是文字left padding
		paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// setPadding runs after setBackgroundResource, so padding from the background drawable
		// cannot replace this 10dp left text padding.
		addTv.setPadding(paddingDp, 0, 0, 0);
		
		addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	addEditRow();
            }
        });
	}

	
	/**
	 * 添加分类标签输入框
	 */
	public void addEditRow() {
		//最多输入100个分类标签
		if (editTexts.size() < 100) {
			// Each row is inflated from item_costruct_edit and contains the EditText and a delete
			// image.
			View view = LayoutInflater.from(WorkflowNewClassifyTagActivity.this).inflate(R.layout.item_costruct_edit, null);
			EditText et = (EditText) view.findViewById(R.id.edit_unit_content);
			et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			et.setHint(R.string.workflow_input_classify_tag);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//限制输入字数12个
			et.setSingleLine();	//只有一行
			
			// Inserting at getChildCount() - 1 places the row just above the add button. For
			// example, with the button and two rows there are 3 children, so the new row goes in
			// at index 2.
			container.addView(view, container.getChildCount() - 1);
			editTexts.add(et);
			// Focus moves to the new row and the keyboard is shown, so a tap on the add button
			// lets the user type straight away.
			et.requestFocus();
			KeyboardUtils2.showKeyboard(WorkflowNewClassifyTagActivity.this, et);
			
			// Final copies let the delete listener remove this exact row from both editTexts and
			// container, which keeps the two in step.
			final EditText editText = et;
			final View row = view;
			ImageView imageView = (ImageView) view.findViewById(R.id.img_delete);
			imageView.setOnClickListener(new View.OnClickListener() {
			    
			    @Override
			    public void onClick(View v) {
			    	editTexts.remove(editText);
			    	container.removeView(row);
			    }
			});
		}
		else {
			// Reached when 100 rows already exist; no row is added.
			showMaxTagsDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The title bar passes this activity as the click listener for both text buttons: the left
		// one cancels and the right one saves.
		switch (v.getId()) {
            case R.id.view_title_left:
                onCancelClicked();
                break;
            case R.id.view_title_right:
                trySave();
                break;
            default:
                break;
		}
	}
	
	@Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);
    }
	
	/**
     * 尝试保存分类标签
     */
    private void trySave() {
        // Saving is blocked in two cases. With no rows, a toast asks the user to add a tag. If any
        // row is empty, the first empty row is focused and a toast is shown.
        if (CollectionUtils.isNotEmpty(editTexts)) {
            if (focusFirstEmptyTag()) {
                showCenterToast(getString(R.string.workflow_classify_tag_null));
            } else {
                JsonObject tagsJson = buildTagsJson();
                submitTags(tagsJson.toString());
            }
        } else {
            showCenterToastById(R.string.workflow_classify_add_tag);
        }
    }

	
	/**
	 * 对话框提示分类标签已达上限
	 */
    private void showMaxTagsDialog() {
		final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.ONE);
		dialog.setMessage(getString(R.string.workflow_classify_tag_max));
		dialog.setPositiveText(getString(R.string.sure));
		dialog.setPositiveListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
    /**
     * 向服务器提交新创建的标签
     */
    private void submitTags(String params){
        // The progress dialog is dismissed only from onFinish, after the response has been
        // handled.
        ProgressDialogUtils.createProgress(this, R.string.commiting);
        try{
            AppLogger.debug("WorkflowNewClassifyTagActivity","创建分类标签params:" + params);
            final HttpAsyncThread.Builder store = new HttpAsyncThread.Builder();
            String url = WorkflowUrls.addOrEditCatalogUrl();
            store.setUrl(url);
            AppLogger.debug("WorkflowNewClassifyTagActivity","创建分类标签URL:" + url);
            store.setMethod(HttpAsyncThread.HttpMethod.POST);
            store.setPostBody(params);
            store.setCallback(new HttpAsyncThread.Callback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onFinish(final String result) {
					// onFinish may run off the UI thread. The callback is dropped if the activity
					// is already finishing or destroyed; otherwise the UI work is posted with
					// runOnUiThread.
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						    AppLogger.debug("WorkflowNewClassifyTagActivity","创建分类标签返回resultData:" + result);
							handleResponse(result);
							ProgressDialogUtils.dismissProgress();
						}
					});
				}
			});
            store.start();
        }catch (Exception e) {
        	AppLogger.debug("WorkflowNewClassifyTagActivity","创建分类标签:Exception:\n" + e.getMessage() + "\n");
		}
    }
    
    /**
     * 组装标签请求参数
     */
    public JsonObject buildTagsJson() {
        // For rows "A" and "B" the result is
        // {"data":{"saveOrUpdate":[{"catalogName":"A"},{"catalogName":"B"}]}}. With no rows it is
        // an empty object. Row text is sent as typed, without trimming.
        JsonObject data = new JsonObject();
        if (CollectionUtils.isNotEmpty(editTexts)) {
            
            JsonArray tags = new JsonArray();
            for(EditText et : editTexts) {
                String content = et.getText().toString();
                JsonObject tag = new JsonObject();
                tag.addProperty("catalogName", content);
                tags.add(tag);
            }
            
            JsonObject saveOrUpdate = new JsonObject();
            saveOrUpdate.add("saveOrUpdate", tags);
            
            data.add("data", saveOrUpdate);
          
        }
        return data;
    }
    
    /**
     *处理response 
     */
    private void handleResponse(String resultJson) {
		// onRefresh is called before any result checks, so it runs on success and on failure.
		onRefresh();
		if (!TextUtils.isEmpty(resultJson)) {
			// The inherited gson field is created lazily and then reused.
			if (gson == null) {
				gson = new Gson();
			}

			BaseWorkflowResp bwr = null;
			try {
				// A parse failure is only logged, which leaves bwr null and leads to the generic
				// failure toast.
				bwr = gson.fromJson(resultJson,
						BaseWorkflowResp.class);
			} catch (JsonParseException e) {
				AppLogger.debug("WorkflowNewClassifyTagActivity","创建分类标签:JsonParseException:\n" + e.getMessage() + "\n");
			}
			if (bwr != null) {
				if (bwr.success) {
					navigateToTagList();

				} else {
					// json返回任务失败
					if (bwr.msg != null) {
						// A failed response without msg shows nothing, and the progress dialog is
						// then dismissed by the caller.
						showCenterToast(bwr.msg);
					}
				}
			} else {
				showCenterToastById(R.string.action_fail);
			}

		} else {
			showCenterToastById(R.string.action_fail);
		}
	}
    
    /**
     * 跳转至分类标签管理页面
     */
    private void navigateToTagList(){
    	Intent intent = new Intent(WorkflowNewClassifyTagActivity.this, 
    	             WorkflowClassifyTagActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//上面多余的所有任务栈全部清除 用于启动单例模式
    	// Together with CLEAR_TOP, SINGLE_TOP makes Android deliver the intent to an existing tag
    	// list instance instead of recreating it.
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	startActivity(intent);
    	finish();
    	ActivityUtils.removeActivity(this);
    }
    
    /**
     * 是否存在输入的标签
     */
    private boolean hasNonEmptyTag(){
        // True as soon as one row holds at least one character; null entries are skipped.
        boolean rest = false;
        if (CollectionUtils.isNotEmpty(editTexts)) {
            for (EditText et : editTexts) {
                if (et != null && et.length() > 0) {
                    rest = true;
                    break;
                }
            }
        }
        return rest;
    }

    /**
     * 使第一个空白的标签获得焦点
     * @return 是否存在空白标签
     */
    private boolean focusFirstEmptyTag(){
        // Only zero-length rows count as empty, so a row holding just spaces passes this check and
        // is submitted.
        boolean hasEmptyTag = false;
        for (EditText et : editTexts) {
            if (et != null && et.length() <= 0) {
                hasEmptyTag = true;
                et.requestFocus();
                break;
            }
        }
        return hasEmptyTag;
    }
	
	/**
	 * 点击取消按钮
	 */
    private void onCancelClicked(){
        // The discard confirmation appears only when some row has text; otherwise the screen
        // closes immediately.
        if (hasNonEmptyTag()) { 
            ConfirmDialog.show(this, R.string.notify_cancel_edit_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
                
            });
        } else {
            finish();
        }
    }
}
