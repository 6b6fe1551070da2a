package com.garsadex.pocket.workflow.activity.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.view.ChooserBottomBar;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.entity.request.UploadSignImageReq;
import com.garsadex.pocket.workflow.event.UploadSignImageEvent;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**Activity: 工作流中选择审批人的界面
 */
public class NewApprovalChooseApprovalerActivity extends CommonChooseActivity{
	
    /**
     * Parsed from "extra_param" and expected to contain "url", a "jsonData" object and
     * "pageCfg.tip"; it stays null when the extra is absent, empty or fails to parse.
     */
    protected JsonObject paramJson;
    //签名图片参数
    protected UploadSignImageReq signatureParam = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must pair with the unregister in onDestroy; without it onEventMainThread never receives
		// upload results.
		EventBus.getDefault().register(this);
        // The chooser callbacks receive some other activity as their argument, so these singletons
        // hold this instance to reach its methods; both are cleared in onDestroy.
        ApprovalRightClickListener.getInstance().activity = this;
        ApproverChooserListener.getInstance().activity = this;
	}
    
    @Override
    public void readIntent() {
    	super.readIntent();
        // A malformed or non-object JSON string throws here and is only printed, leaving paramJson
        // null.
        try {
        	Intent activityIntent = getIntent();
        	if (activityIntent != null) {
        		if (activityIntent.hasExtra("extra_param")) {
        			String jsonData = activityIntent.getStringExtra("extra_param");
        			if (!TextUtils.isEmpty(jsonData)) {
    					paramJson = new JsonParser().parse(jsonData).getAsJsonObject();
    				}
        		}

                // Its presence decides whether submitApproval uploads a signature before sending
                // approvers.
                if(activityIntent.hasExtra("extra_signature_param")){
                    signatureParam = (UploadSignImageReq) activityIntent
                            .getSerializableExtra("extra_signature_param");
                }
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the upload-first path of submitApproval using the activity and contacts stored on
     * signatureParam; without a signature request (direct path) any event is ignored, and a failed
     * upload or missing activity only calls onRefresh and shows the upload error.
     */
    @Subscribe
    public void onEventMainThread(UploadSignImageEvent event) {
        AppLogger
                .info("NewApprovalChooseApprovalerActivity",
                        "======NewApprovalChooseApprovalerActivity==>onEventMainThread======event="
                                + event);
        if (event == null) {
            return;
        }
        if(signatureParam==null){
            return;
        }
        if(event.uploadFileStatus&&signatureParam.activity!=null){
            sendApproverRequest(signatureParam.activity,signatureParam.contacts);
        }else{
            onRefresh();
            showCenterToastById(R.string.image_upload_error);
        }
    }

    /**
     * With a selection the bar lists the chosen names, e.g. contacts A and B give "A、B"; with none
     * it shows the prompt built from pageCfg.tip, which is read unconditionally, so paramJson must
     * hold it.
     */
    public void updateBottomBar(ChooserBottomBar chooserBar,List<Contact> list) {
    	chooserBar.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    	String tip = paramJson.get("pageCfg").getAsJsonObject().get("tip").getAsString();
    	CharSequence ss;
    	if (CollectionUtils.isNotEmpty(list)) {
    		String name = "";
    		for (Contact contact : list) {
				name += contact.getName() + "、";
			}
    		// The loop adds "、" after every name, so the last character is always a separator to
    		// drop.
    		name = !TextUtils.isEmpty(name) ? name.substring(0, name.length() - 1) : name;
    		ss = getString(R.string.choose_approver_alert,name);
    		chooserBar.setTextColor(Color.parseColor("#ef7510"));
    	} else {
    		chooserBar.setTextColor(Color.parseColor("#757c8a"));
    		String testStr = getString(R.string.please_choose_approver, tip);
    		// The tip's position inside the formatted prompt sets the colored span, e.g. a tip of
    		// length 4 found at index 3 colors characters 3 to 6 (end 7 exclusive).
    		int index = testStr.indexOf(tip);
    		int len = index + tip.length();
    		SpannableStringBuilder style= new SpannableStringBuilder(testStr);
    		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdf00")), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		ss = style;
    	}
        chooserBar.setText(ss);
        chooserBar.setVisibility(View.VISIBLE);
    }

    /**
     * Routes the submit: straight to sendApproverRequest, or upload first when a signature request
     * came with the intent.
     */
    public void submitApproval(BaseFragmentActivity activity,List<Contact> contacts){
        if(signatureParam==null){
            sendApproverRequest(activity,contacts);
        }else{
            showProgress(R.string.workflow_submiting_msg);
            WorkflowHttpService service = new WorkflowHttpService();
            // Stored on the request so onEventMainThread can send to the same activity and
            // contacts once the upload finishes.
            signatureParam.activity = activity;
            signatureParam.contacts = contacts;
            service.uploadAttachments(signatureParam);
        }


    }

    public void sendApproverRequest(BaseFragmentActivity activity,List<Contact> contacts) {
        // Empty selection is checked before network, and both return before any progress is shown;
        // toasts go to the calling activity, not necessarily this one.
        if (!CollectionUtils.isNotEmpty(contacts)) {
    		activity.showCenterToastById(R.string.select_approval_person);
    		return;
    	}
        if (!NetChangeReciver.isNetworkAvailable()) {
            activity.showCenterToastById(R.string.workflow_network_failed_msg);
            return;
        }
    	activity.showProgress(R.string.commiting);
    	HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        try {
        	if (paramJson == null) {
        		return;
        	}
        	JsonElement jsonElemnt = paramJson.get("url");
        	JsonElement dataElement = paramJson.get("jsonData");
        	if (jsonElemnt == null || dataElement == null) {
        		return;
        	}
        	String urlString = jsonElemnt.getAsString();
        	JsonObject jsonData = dataElement.getAsJsonObject();
        	// Each contact becomes {"text": name, "value": serverId as string}, e.g. name "A" with
        	// id 42 gives {"text":"A","value":"42"}.
        	JsonArray assignUserList = new JsonArray();
            for (Contact c : contacts) {
                JsonObject user = new JsonObject();
                user.addProperty("text", c.getName()); 
                user.addProperty("value", c.getServerId()+"");
                assignUserList.add(user);
            }
            // jsonData is the object held inside paramJson, so each submit overwrites the same
            // "assignUserID" key rather than adding another.
            jsonData.add("assignUserID", assignUserList);
            AppLogger.info("NewApprovalChooseApprovalerActivity","assignUserList="+assignUserList+", jsonData="+jsonData.toString());
            builder.setUrl(urlString);
            builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
            // The response is handled by submitCallback on this activity, whichever activity
            // showed the progress.
            builder.setCallback(submitCallback);
            builder.setPostBody(jsonData.toString());
            builder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Clears the back-references so later chooser clicks do nothing instead of reaching a
        // destroyed activity.
        ApprovalRightClickListener.getInstance().activity = null;
        ApproverChooserListener.getInstance().activity = null;
        EventBus.getDefault().unregister(this);
    };

    public static void markTasksRead(final String processInstanceId) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	try {
		    		WorkflowCache decor = WorkflowCache.getInstance();
		    		List<WorkflowEntity> tasks = decor.queryByProcessIdAndType(processInstanceId, TaskType.todo);
		    		if (tasks!=null) {
		    			for (WorkflowEntity task : tasks) {
		    				task.readState = "1";
		    				AppLogger.info("NewApprovalChooseApprovalerActivity", "updateDB :"+task);
		    				decor.save(task);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * Lazily created singleton; onClick submits the shared chooser's current selection through the
     * registered activity and does nothing while none is registered.
     */
    public static class ApprovalRightClickListener implements ChooserParamHolder.ClickListener {
        
        public NewApprovalChooseApprovalerActivity activity;
        
        private static ApprovalRightClickListener instance = null;
        
        public static ApprovalRightClickListener getInstance(){
            if (instance == null) {
                instance = new ApprovalRightClickListener();
            }
            return instance;
        }
        
        private ApprovalRightClickListener(){};
        
        @Override
        public void onClick(BaseFragmentActivity activityArg) {
        	AppLogger.info("NewApprovalChooseApprovalerActivity","======onClick==>======");
            if (activity != null) {
            	List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            	activity.submitApproval(activityArg,list);
            }
        }
        
    };
    
    /**
     * Never intercepts item clicks (returns false); after each choice it refreshes this activity's
     * bottom bar with the current selection, then refreshes the clicked screen according to its
     * type.
     */
    public static class ApproverChooserListener implements ChooserParamHolder.ItemClickHandler {
        
        public NewApprovalChooseApprovalerActivity activity;
        
        private static ApproverChooserListener instance = null;
        
        public static ApproverChooserListener getInstance(){
            if (instance == null) {
                instance = new ApproverChooserListener();
            }
            return instance;
        }
        
        private ApproverChooserListener(){};
        
		@Override
		public boolean onItemIntercept(Activity activity, AdapterView<?> parent,
				View view, int position, long id, ListView listView,
				List<Object> items) {
            return false;
		}

		@Override
		public void onItemChosen(Activity activity, AdapterView<?> parent,
				View view, int position, long id, ListView listView,
				List<Object> items) {
            List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            ChooserBottomBar chooserBar = MoaApplication.getInstance2().getChooserSelector();
            if (this.activity != null) {
            	this.activity.updateBottomBar(chooserBar, contacts);
            }
    		// Here activity is the callback parameter, the screen that was clicked, not the field.
    		if (activity instanceof CommonChooseActivity) {
    			((CommonChooseActivity)activity).refreshChooserList();
    		} else if (activity instanceof CoStructActivity) {
    			((CoStructActivity)activity).updateAlertView();
    		}
		}

		@Override
		public void onResult(Context activity,
				Object obj) {
			if (obj instanceof Contact) {
				Contact contact = (Contact)obj;
			}
		}
    }
    
	/**
	 * Drops results once the activity is finishing or destroyed; an empty body or any parse or
	 * missing-field exception shows action_fail, success false shows the server's "msg", and
	 * success true returns the result.
	 */
	private HttpAsyncThread.HttpCallback submitCallback = new HttpAsyncThread.HttpCallback() {
        @Override
        public void onStart() {
        	showProgress(R.string.commiting);
        };

        @Override
        public void onFinish(String data) {
            if (isFinishing() || isActivityDestroyed()) {
                return;
            }
        	onRefresh();
            if (TextUtils.isEmpty(data)) {
                showCenterToastById(R.string.action_fail);
            } else {
            	try {
	               JsonObject resultData = new JsonParser().parse(data).getAsJsonObject();
	               if (resultData.get("success").getAsBoolean()){
	            	   String processInstanceId = null;
	            	   String taskInstanceId = null;
	            	   JsonObject jsonData = resultData.get("data").getAsJsonObject();
	            	   if (jsonData.has("processInstID")) {
	            		   processInstanceId = jsonData.get("processInstID").getAsString();
	            	   }
	            	   if (jsonData.has("taskInstID")) {
	            		   taskInstanceId = jsonData.get("taskInstID").getAsString();
	            	   }
	            	   Intent intent = new Intent();
	            	   intent.putExtra("extra_workflow_task_id", taskInstanceId);
	            	   // The caller receives the task id under "extra_workflow_task_id", the key
	            	   // WorkFlowWebViewActivity reads for request code 7.
	            	   NewApprovalChooseApprovalerActivity.this.setResult(RESULT_OK, intent);
	            	   finish();
	            	   // Uses the processInstID from the response, which is null if that field was
	            	   // absent.
	            	   markTasksRead(processInstanceId);
	               } else {
	            	   showCenterToast(resultData.get("msg").getAsString());
	               }
            	} catch (Exception e) {
            		showCenterToastById(R.string.action_fail);	
					AppLogger.info("NewApprovalChooseApprovalerActivity", Log.getStackTraceString(e));
				}
            }
        };
    };

}
