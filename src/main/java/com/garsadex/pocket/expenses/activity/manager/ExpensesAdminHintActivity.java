/*
 * Shows a fixed hint screen about setting up expense approval steps. onCreate sets the layout and
 * then calls loadData, which builds the title bar and fills in the hint view. No data is fetched
 * here.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class ExpensesAdminHintActivity extends BaseExpensesActivity {
    PublicUnModifyPermissionView permissionView;
    private String adminTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_admin_hint_activity);

        adminTitle = getString(R.string.admin);
        loadData();
    }

    @Override
    protected void loadData() {
        // The views are looked up here, so loadData must run after setContentView.
        permissionView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
        titleBar = TitleBar.create(this, this, this, this,
                R.string.set_expenses_step, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                ExpensesAdminHintActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    }
                },
                // left button
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
        permissionView.setType(0);
        permissionView.setImageResource(R.drawable.v2_cry_gray);
        permissionView.setHintText(getString(R.string.expenses_step_approval_hint));
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        permissionView.getBtn().setVisibility(View.INVISIBLE);
    }
}
