/*
 * Renders an approval record as a vertical list of rows, all built from one shared row layout.
 * bind clears the view and can add a highlighted "current processing" row, with add-sign controls,
 * for the pending handler. After that it adds one row per comment log, each showing the actor, the
 * time, any reason text and an optional signature link. The row stack is rebuilt from the stored
 * record and the signatureValid flag on each bind call. Image loading and inflation rely on the
 * inflater and imageFetcher fields of the base class, which init fills.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.entity.ApprovalRecord;
import com.garsadex.pocket.workflow.entity.ApprovalRecordEntity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 工作流操作记录
 * 
 */
public class ApprovalOpreatorView extends BaseApprovalHeaderView{
	
	private ApprovalRecordEntity record;
	private boolean signatureValid = false;
	private JsonParser jsonParser = new JsonParser();
    
    public ApprovalOpreatorView(Context context) {
        super(context);
        init();
    }

    public ApprovalOpreatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApprovalOpreatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }  
    
    /**
     * Sets up the fields the base class declares but leaves empty. Each constructor calls this
     * before any bind.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL); 
        imageFetcher =  new ImageWorker2(getContext()).getImageFetcher();      
    }
    
    /**
     * Removes every earlier row first, so calling it again replaces the rows instead of adding to
     * them. The current-process row comes from curDealUser when one is set. Otherwise it comes
     * from the record itself, but only when its opt is "currentProcessing". Comment rows use the
     * view's own context, and the passed context is used only for the current-process row.
     */
    public void bind(ApprovalRecordEntity record,boolean signatureValid,Context context){
    	removeAllViews();
    	this.record = record;
    	this.signatureValid = signatureValid;
    	if(this.record != null){
    		if(this.record.curDealUser != null){
    			addCurrentProcessView(this.record.curDealUser,context);
    		}else if(this.record.curDealUser == null && "currentProcessing".equals(this.record.opt)) {
                addCurrentProcessView(this.record,context);
    		}
    		if(this.record.commentLogs!=null && this.record.commentLogs.size()>0){
    			for (int i = 0; i < this.record.commentLogs.size(); i++) {
    				addCommentView(this.record.commentLogs.get(i),getContext(),i,this.record.commentLogs.size());
				}
    		}
    	}
    }
    
    /**
     * The row is added to the view only when this record's opt is "currentProcessing". Add-sign
     * binding still runs on the row when it is not added. The divider is shown based on the bound
     * record's comment logs, not the parameter's, so it appears only when comment rows will follow
     * below it.
     */
    private void addCurrentProcessView(ApprovalRecordEntity record,Context context){
    	LinearLayout convertView=(LinearLayout) inflater.inflate(R.layout.workflow_approval_opreator, this,false);
    	TextView tvOpreatorName=(TextView) convertView.findViewById(R.id.tv_opreator_name);
    	ImageView ivBottomLine=(ImageView) convertView.findViewById(R.id.iv_bottom_line);
    	TextView tvTaskContent=(TextView) convertView.findViewById(R.id.tv_task_content);
    	TextView tvSignature=(TextView) convertView.findViewById(R.id.tv_signature);
    	tvTaskContent.setVisibility(View.GONE);
    	tvSignature.setVisibility(View.GONE);
    	
    	if ("currentProcessing".equals(record.opt)) {
    		addView(convertView);
    		tvOpreatorName.setText(record.getProcessInfo(getContext()));
    		tvOpreatorName.setCompoundDrawablesWithIntrinsicBounds(record.getProcessIcon(), 0, 0, 0);
    		tvOpreatorName.setTextColor(getContext().getResources().getColor(R.color.workflow_orange2));
		}
    	if(this.record.commentLogs!=null && this.record.commentLogs.size()>0){
    		ivBottomLine.setVisibility(View.VISIBLE);
    	}else{
    		ivBottomLine.setVisibility(View.GONE);
    	}
    	bindAddSignViews(record,convertView,context);
    }

    /**
     * 加签
     * @param convertView
     */
    private void bindAddSignViews(final ApprovalRecordEntity record, View convertView,final Context context) {

        // Three add-sign states. With the button hidden by isShowAddSignBtn, both views are gone.
        // With hasAddSignBtn true, the clickable add-sign view shows. Otherwise the "already
        // added" view shows in its place.
        View vAddSign = convertView.findViewById(R.id.tv_add_sign);

        View vHasAddSign = convertView.findViewById(R.id.tv_has_add_sign);

        TextView tvAddSignNums = (TextView)convertView.findViewById(R.id.tv_add_sign_nums);


        if(!record.isShowAddSignBtn()) {
            vAddSign.setVisibility(View.GONE);
            vHasAddSign.setVisibility(View.GONE);
        } else {
            if(record.hasAddSignBtn()) {
                vAddSign.setVisibility(View.VISIBLE);
                vHasAddSign.setVisibility(View.GONE);

                vAddSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built from the contacts of the record captured when the
                        // row was bound.
                        new AddSignDialog(context).setContacts(record.users).show();

                    }
                });

            } else {
                vAddSign.setVisibility(View.GONE);
                vHasAddSign.setVisibility(View.VISIBLE);

            }
        }

        // The sign count is shown independently of the button state above.
        if(!record.isShowAddSignNums()) {
            tvAddSignNums.setVisibility(View.GONE);

        } else {
            tvAddSignNums.setVisibility(View.VISIBLE);
            tvAddSignNums.setText(record.getAddSignNums(getContext()));
        }

    }


    /**
     * index and size decide the divider: it is hidden only on the last row. For example, with size
     * 3, rows 0 and 1 get a divider and row 2 does not.
     */
    private void addCommentView(ApprovalRecord record,final Context context ,int index,int size){
    	LinearLayout convertView=(LinearLayout) inflater.inflate(R.layout.workflow_approval_opreator, this,false);
    	TextView tvOpreatorName=(TextView) convertView.findViewById(R.id.tv_opreator_name);
    	TextView tvOpreatorTime=(TextView) convertView.findViewById(R.id.tv_opreator_time);
    	TextView tvTaskContent=(TextView) convertView.findViewById(R.id.tv_task_content);
    	TextView tvSignature=(TextView) convertView.findViewById(R.id.tv_signature);
    	ImageView ivBottomLine=(ImageView) convertView.findViewById(R.id.iv_bottom_line);
    	if(index==size-1){
    		ivBottomLine.setVisibility(View.GONE);
    	}else{
    		ivBottomLine.setVisibility(View.VISIBLE);
    	}
    	addView(convertView);
    	
    	// The signature link is used only when the caller marked signatures valid and the record
    	// carries a non-empty signature string. That string is parsed as a JSON object.
    	if(!TextUtils.isEmpty(record.signature) && signatureValid){
			try {
				JsonObject jsonObject= jsonParser.parse(record.signature).getAsJsonObject();
				// Each missing key falls back to "" or 0, so only fileKey is required for a usable
				// picture.
				final String fileKey=!jsonObject.has("fileKey")? "" : jsonObject.get("fileKey").getAsString();
    			long size1=!jsonObject.has("size")? 0: jsonObject.get("size").getAsLong();
    			int frontWidth=!jsonObject.has("width")? 0: jsonObject.get("width").getAsInt();
    			int frontHeight=!jsonObject.has("height")? 0: jsonObject.get("height").getAsInt();
    			int frontFlag=!jsonObject.has("flag")? 0: jsonObject.get("flag").getAsInt();
    			if(!TextUtils.isEmpty(fileKey)){
    				final ImJsonParser.ImPictureOrFile picture = new ImJsonParser.ImPictureOrFile();
    				picture.fileKey = fileKey;
    				picture.flag = frontFlag;
    				picture.size = size1;
    				picture.width = frontWidth;
    				picture.height = frontHeight;
    				
    				// A click opens the image viewer with a one-item list holding the picture's
    				// string form.
    				tvSignature.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
				            final ArrayList<String> pics = new ArrayList<String>();
				            pics.add(picture.toString());
				            IntentManager.MiscIntents.startImageShow(context, pics, true, 0);
						}
					});
    				tvSignature.setVisibility(View.VISIBLE);
    				
    			}else{
    				AppLogger.info("workflow", "signature=:"+record.signature+", signatureValid:"+signatureValid);
    			}
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.info("workflow", "signature=:"+record.signature+", signatureValid:"+signatureValid);
			}
    	}else{
    		// The listener is cleared along with the visibility so that the hidden view cannot be
    		// clicked.
    		tvSignature.setVisibility(View.GONE);
    		tvSignature.setOnClickListener(null);
    	}
    	
    	// Times of zero or less show as empty. Otherwise 28,800,000 ms (eight hours) is added
    	// before formatDateTime formats the value.
    	if(record.dealTime>0){
    		tvOpreatorTime.setText(formatDateTime(record.dealTime+28800000));
    	}else{
    		tvOpreatorTime.setText("");
    	}
    	tvOpreatorName.setText(record.getDisplayName(context));
    	tvOpreatorName.setCompoundDrawablesWithIntrinsicBounds(record.getIconResId(), 0, 0, 0);
    	tvOpreatorName.setTextColor(context.getResources().getColor(R.color.workflow_333333));
    	
    	// The reason text is computed twice here. The content view is shown only when that text is
    	// non-empty.
    	if(!TextUtils.isEmpty(record.getReasonText(context))){
    		tvTaskContent.setVisibility(View.VISIBLE);
    		tvTaskContent.setText(record.getReasonText(context));
    	}else{
    		tvTaskContent.setVisibility(View.GONE);
    	}
		
    }
}
