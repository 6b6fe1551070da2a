/*
 * Loads a workflow process view with an HTTP GET loader, parses the JSON reply off the UI thread
 * and passes its parts to hooks that subclasses override. A successful reply stores the map in
 * formData, loads the copy-to contacts, sets the title and then calls onFormLoaded,
 * onActExtsLoaded, onViewLoaded, onResponseParsed and onNextStep in that order. An empty,
 * unparsable or unsuccessful reply shows the loading tip and sets isLoading, so the next tap
 * reloads through initData. fillFormData later packs formValues, extraValues, pictures and copy-to
 * contacts into a request for submission.
 */
package com.garsadex.pocket.workflow.activity.apply;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.CopyToInfo;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.http.MyHttpAsyncLoader;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApplyLoaderActivity extends BaseApplyActivity {
	protected TextView loadingTipView;
	protected MoaAlertDialog alertDialog;
	/**
	 * Set true by showRetry when a load fails, and false again after a successful parse or once a
	 * tap has started a reload.
	 */
	protected boolean isLoading = false;
	protected ImageGridView imageGridView;
	protected long startTime = System.currentTimeMillis();
	protected TextFieldView ccSelectField;

	/**
	 * Passed by reference, not copied, into WorkflowFormData by fillFormData, so entries added
	 * after that call still reach the request.
	 */
	protected Map<String, Object> formValues = new HashMap<String, Object>();
    protected Map<String, Object> extraValues = new HashMap<String, Object>();
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	handleLoadResult(loader, (String)data);
    }
    
    @Override
    protected void initViews() {
		copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
		if (copyToField != null) {
            // The label is the contact count joined to the person string, so three contacts show
            // "3" followed by that text.
            copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
            copyToField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }
	}
    
    public void selectContacts(final ArrayList<Contact> value, final ArrayList<Contact> preselected) {
        startCopyToChooser(this, value, preselected);
    }
    
    protected void fillFormData(WorkflowFormData formData, HashSet<UploadInfo> picImages, int opt) {
    	// Pictures come from the grid and picImages. Each copy-to contact that isInitialContact
    	// accepts is sent with the extra flag 1, and the others use the two-argument CopyToInfo.
    	if (formData != null || picImages != null ) {

            ArrayList<TransTypeJsonParser.TransTypePicture> pictures = new ArrayList<TransTypeJsonParser.TransTypePicture>();
            collectPictures(imageGridView, picImages, pictures);
            if (copyToContacts != null) {
                List<CopyToInfo> cctoList = new ArrayList<CopyToInfo>();
                for (Contact contact : copyToContacts) {
                    if (isInitialContact(contact)) {
                        cctoList.add(new CopyToInfo(contact.serverId + "", contact.name, 1));
                    } else {
                        cctoList.add(new CopyToInfo(contact.serverId + "", contact.name));
                    }
                }
                // Replaces any earlier "copyTo" entry, so calling this again rebuilds the list
                // from the current contacts.
                extraValues.put("copyTo", cctoList);
            }
            formData.formData = formValues;
            formData.extras = extraValues;
            formData.type = opt;
            formData.pictures = pictures;
        }
    }
	
    // A tap after a failed load starts loading again
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Every touch is consumed by returning true, and only ACTION_UP acts.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            if (isLoading) {
                // isLoading is cleared only when the delayed run fires, 100 ms after the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        isLoading = false;
                    }
                }, 100);
            }
            break;
        }
        return true;
    }
    
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        MyHttpAsyncLoader.HttpLoaderBuilder builder = new MyHttpAsyncLoader.HttpLoaderBuilder(this);
        builder.setUrl(WorkflowUrls.loadProcessViewUrl());
        builder.putParam("processDefineId", request.processDefineId);
        builder.putParam("processId", request.processId);
        builder.putParam("isNeedExtInfo", request.isNeedExtInfo);
        builder.setHttpVerb(MyHttpAsyncLoader.HttpVerb.GET);
        return builder.build();
    }
    
    public void onResponseParsed(Loader<String> loader, String response) {
    	
    }
    
    @Override
    public void handleLoadResult(final Loader<String> loader, final String response) {
    	// A reply that arrives after the activity is finishing or destroyed is dropped, and no
    	// views are touched.
    	if (!isFinishing() && !isActivityDestroyed()) {
    		if (TextUtils.isEmpty(response)) {
    			showRetry();
    		} else {
    			BackgroundTask2<Object, Object, Object> task = new BackgroundTask2<Object, Object, Object>() {
    				@Override
    				protected Object doInBackground(Object... params) {
    					try {
    						JSONObject responseObject = new JSONObject(response);
    						final Map<String, Object> map = JsonConvertUtils.toMap(responseObject);
    						
    						if (map != null) {
    							if (map.containsKey("success")) {
    			                    boolean success = getBooleanValue(map, "success");
    			                    if (success) {
    			                    	// The parsed map is kept before loadCopyTo and the UI
    			                    	// hooks run, because they read it from formData.
    			                    	formData = map;
                                        loadCopyTo(formData);
    			                    	runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												titleBar.setCenterText(getStringValue(map, "processName"));
			    								onFormLoaded();
			    								try {
													// A missing or non-Integer "allowSkip" throws on the
													// cast or the unboxing. The catch prints it and
													// leaves stepIndex unchanged, so the hooks below
													// still run.
													stepIndex = (Integer)map.get("allowSkip");
												} catch(Exception e) {
													e.printStackTrace();
												}
			    								List<Map<String, Object>> list = getMapListValue(map, "actExts");
			    								onActExtsLoaded(list);
			    								// Reads "view" from formData, which was just set to
			    								// this same map.
			    								List<Map<String, Object>> views = getMapListValue(formData, "view");
			    								onViewLoaded(views);
			    								onResponseParsed(loader, response);
			    								onNextStep();
			    								// Done last, after every hook, so a tap during the
			    								// hooks does not trigger a reload.
			    								isLoading = false;
			    								loadingTipView.setVisibility(View.GONE);	
											}
										});
    			                    } else {
    			                        // A reply with success false or no success key shows its
    			                        // "msg" text with the retry tip.
    			                        updateLoadingMessage((String)map.get("msg"));
    			                        showRetry();
    			                    }
    			                } else {
    			                	updateLoadingMessage((String)map.get("msg"));
    			                	showRetry();
    			                }
    						} else {
    							// showRetry also calls onNextStep, so onNextStep runs twice on
    							// this path.
    							onNextStep();
    							showRetry();
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
                            showLoadingResource(R.string.load_failed);
                            showRetry();
    					}
    					// Runs on every path, success or failure, and moves focus to the copy-to
    					// field after 500 ms if that field exists.
    					handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(ccSelectField != null)
									ccSelectField.requestFocus();
							}
						}, 500);
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							// Drops loader 0 after each reply, so that loader no longer holds
    							// this result.
    							getSupportLoaderManager().destroyLoader(0);
    						}
    					});
    					return null;
    				}
    			};
    			task.executeTask(new Object[0]);
    		}
    	}
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
    }

	protected void onFormLoaded() {
		
	}

	protected void onViewLoaded(List<Map<String, Object>> views) {
		
	}
	
	protected void onActExtsLoaded(List<Map<String, Object>> list) {
		
	}
    
    protected void showRetry() {
         runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Arms the tap handler in onTouchEvent, and shows the tip so the user can see that
				// a tap will retry.
				isLoading = true;
                loadingTipView.setVisibility(View.VISIBLE);
                onNextStep();
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Dismisses a still-showing dialog so it is not left attached to the destroyed activity's
    	// window.
    	if(alertDialog != null && alertDialog.isShowing()) {
    		alertDialog.dismiss();
    	}
    }
}
