/*
 * Shows a titled dialog for adding a child category, with an add button and a cancel button in its
 * content. The base dialog's single confirm button is hidden, so these two are the actions. Either
 * button dismisses the dialog, and only the add button first forwards the click to confirmListener
 * when one is set.
 */
package com.garsadex.pocket.crm_product.wedgit;

import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.procuratorate.R;

@Deprecated
public class AddCategoryDialog extends BaseDialog {

    private View.OnClickListener confirmListener;

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.view_crmproduct_add_category;
    }

    @Override
    protected void bindContent(View parent) {
        setTitle(R.string.crm_product_addchild_category);
        // A single listener serves both buttons, so the click is routed by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_add_category: {
                        if (confirmListener != null) {
                            confirmListener.onClick(view);
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Runs after the switch for every click, so cancel and add both close the dialog.
                AddCategoryDialog.this.dismiss();
            }
        };
        View addCopy = parent.findViewById(R.id.tv_add_category);
        View succeed = parent.findViewById(R.id.tv_cancel);
        addCopy.setOnClickListener(onClickListener);
        succeed.setOnClickListener(onClickListener);
    }

    @Override
    protected void initButtons(View parent) {
        View confirmBtn = parent.findViewById(R.id.tv_btn_of_single_dialog);
        // The base layout's own single button is hidden so it does not sit beside the add and
        // cancel buttons.
        confirmBtn.setVisibility(View.GONE);
    }

    protected AddCategoryDialog() {
        super(null);
    }
}
