/*
 * Builds the vertical footer shown under an approval: it inflates one footer layout into itself
 * and lets callers set the delete button's click handler and visibility and the use-help link. The
 * delete controls and a spacer view are toggled together, so the spacer shows only when the delete
 * area is gone.
 */
package com.garsadex.pocket.workflow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class ApprovalFooterView extends LinearLayout {

	private LayoutInflater inflater;
	
	private LinearLayout footerLayout;
	
	private Button deleteButton;
	
	private TextView deleteDescView;
	
    /**
     * Does nothing while the button is null, which can only happen if the inflated layout has no
     * button with that id.
     */
    public void setDeleteOnClickListener(OnClickListener listener){
    	if(deleteButton != null){
    		deleteButton.setOnClickListener(listener);
    	}
    }
    
    public ApprovalFooterView(Context context) {
        super(context);
        init();
    }

    public ApprovalFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)public ApprovalFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this, so the footer layout exists before any setter is called. The
     * layout is inflated without attaching and then added, so the later findViewById calls on this
     * view can already reach its buttons.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        footerLayout = (LinearLayout)inflater.inflate(R.layout.workflow_approval_footer, this,false);
        addView(footerLayout);
        deleteButton = (Button)findViewById(R.id.btn_delete);
        deleteDescView = (TextView)findViewById(R.id.tv_delete_desc);
    }
    
    /**
     * Accepts any View visibility constant. GONE hides the delete area and shows the margin view
     * in its place. VISIBLE or INVISIBLE hides the margin view instead.
     */
    public void setDeleteVisibility(int visibility){
    	footerLayout.findViewById(R.id.ll_delete_layout).setVisibility(visibility);
    	deleteButton.setVisibility(visibility);
    	deleteDescView.setVisibility(visibility);
    	if (visibility == View.GONE) {
			footerLayout.findViewById(R.id.margin_view).setVisibility(VISIBLE);
		} else {
			footerLayout.findViewById(R.id.margin_view).setVisibility(GONE);
		}
    }
    
    /**
     * Visibility and listener are applied together, so passing a null listener leaves the help
     * text without a click action.
     */
    public void setUseHelp(int visibility,OnClickListener listener){
    	TextView helpView = (TextView)footerLayout.findViewById(R.id.tv_usehelp);
    	helpView.setVisibility(visibility);
    	helpView.setOnClickListener(listener);
    }
}
