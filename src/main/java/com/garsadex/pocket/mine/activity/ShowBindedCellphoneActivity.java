/*
 * Shows a bound-account message built from the current contact's job number, with a title bar and
 * a button that opens ModifyCellphoneActivity.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class ShowBindedCellphoneActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView cellphoneText;
    private Button modifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_binded_cellphone);
        initViews();
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.bind_cellphone,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        cellphoneText = (TextView) findViewById(R.id.tv_binded_cellphone_is);
        modifyButton = (Button) findViewById(R.id.btn_modify_cellphone_account);

        // With no current contact, the text view keeps its layout text; a null job number is
        // formatted as an empty string.
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact != null) {
            String jobNumber = contact.getJobNumber();
            String text = getResources().getString(R.string.binded_cellphone_is, jobNumber == null ? "" : jobNumber);
            cellphoneText.setText(text);
        }
        modifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left marker button of the title bar closes the screen.
            case R.id.view_title_left:
                finish();
                break;
            case R.id.btn_modify_cellphone_account:
                // This screen finishes after starting the modify screen, so going back from there
                // does not return here.
                Intent intent = new Intent(this, ModifyCellphoneActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

}
