/*
 * Lets the user set a private server address and port, prefilled from the values
 * DnsCacheManagement holds. Saving first checks the input on the UI thread, then stores the pair
 * and tests the connection on a background thread. On success the connection manager is restarted
 * and the screen closes. On failure the earlier pair is put back, or the stored config is cleared
 * if there was none, and an error is shown. Clearing wipes the stored config and closes without
 * any test.
 */
package com.garsadex.pocket.login.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.EditableForm;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

public class PrivateIpConfigActivity extends BaseNoCheckFragmentActivity implements View.OnClickListener{

    private final String logTag = "PrivateIpConfigActivity";

    private EditableForm addressForm, portForm;
    private TitleBar titleBar;
    private LoadingDialog progressDialog3;
    private Button saveButton;

    /**
     * Read once in onCreate, these values both prefill the form and are what a failed connection
     * test rolls back to.
     */
    private String cachedAddress;
    private int cachedPort;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_private_ip_config);
        titleBar = TitleBar.create(this, this, this,
                this, true, R.id.title_container,
                R.string.private_ip_config_setting,
                this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER);
        addressForm = (EditableForm) findViewById(R.id.address);
        portForm = (EditableForm) findViewById(R.id.port);
        saveButton = (Button)findViewById(R.id.save);

        // Digits only and at most five characters, so any typed port is at most 99999 and
        // Integer.parseInt cannot overflow in validateInput or saveAndTestConfig;
        // larger-than-valid values are rejected later by isValidPort.
        portForm.addFilter(new InputFilter.LengthFilter(5));
        portForm.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        portForm.setInputType(InputType.TYPE_CLASS_NUMBER);

        findViewById(R.id.clear).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addressForm.requestValueFocus();


        cachedAddress = DnsCacheManagement.getInstance().getPrivateAddress();
        cachedPort = DnsCacheManagement.getInstance().getPrivatePort();

        if (!TextUtils.isEmpty(cachedAddress)){
            addressForm.setText(cachedAddress);
        }

        // Only a stored port that passes isValidPort is shown, so an invalid stored port leaves
        // the field empty.
        if (CharacterUtils.isValidPort(cachedPort)){
            portForm.setText(String.valueOf(cachedPort));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The cancel item in the title bar closes the screen without saving anything.
            case R.id.view_title_left:
                finish();
                break;
            case R.id.save:
                // Validation has to pass first, which also guarantees the port string is non-empty
                // digits that parse.
                if (validateInput()){
                    saveAndTestConfig();
                }
                break;
            case R.id.clear:
                // Clearing removes the stored address and port right away and closes, with no
                // connection test.
                DnsCacheManagement.getInstance().clearPrivateConfig();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog stays up until the background test finishes; the UI callback then either
     * closes the screen or turns the dialog into an error message.
     */
    private void saveAndTestConfig() {
        progressDialog3 = LoadingDialog.showRes(PrivateIpConfigActivity.this, R.string.save_now);
        // Form values are read on the UI thread before the worker starts, and the worker only uses
        // these final copies.
        final String address = addressForm.getValue();
        final String port = portForm.getValue();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The new pair is stored before the test runs; the failure branch below replaces
                // it again.
                DnsCacheManagement.getInstance().setPrivateConfig(address, Integer.parseInt(port));


                AppLogger.info(logTag, "save setting private domain ="+address +", port="+port);
                boolean connectedResult = false;
                // Only a return value of 0 counts as a successful connection; every other value
                // takes the rollback path.
                if(ConnectManager.getInstance().testConnection() == 0)
                {
                    connectedResult =  true;
                    AppLogger.info(logTag, "private domain and port connect success");
                }
                else {
                    // Restore the previous configuration, or clear it when there was none
                    if(!TextUtils.isEmpty(cachedAddress) && CharacterUtils.isValidPort(cachedPort)){
                        DnsCacheManagement.getInstance().setPrivateConfig(cachedAddress, cachedPort);
                    }else {
                        DnsCacheManagement.getInstance().clearPrivateConfig();
                    }
                    AppLogger.info(logTag, "private domain and port connect failed");
                }
                // Copied into a final local so the anonymous Runnable below can capture it.
                final boolean finalConnectedResult = connectedResult;
                // Dismissing the dialog, restarting and finishing must happen on the UI thread,
                // not on the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalConnectedResult){
                            progressDialog3.dismiss();
                            // The connection manager is restarted only after the new settings
                            // passed the test.
                            ConnectManager.getInstance().restart();
                            finish();
                        }else {
                            progressDialog3.showErrorAndDismiss(getString(R.string.private_ip_config_address_or_port_error));
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Stops at the first failing check, shows its message and returns false. The address must have
     * 2 to 200 characters inclusive, so "a" fails the length check. The port must be non-empty and
     * pass isValidPort; for example "8080" reaches that check as the integer 8080.
     */
    private boolean validateInput() {
        String address = addressForm.getValue();
        if (TextUtils.isEmpty(address)){
            DialogUtils.showMessage(this, getString(R.string.private_ip_config_enter_address));
            return false;
        }else if (address.length() < 2 || address.length() > 200){
            DialogUtils.showMessage(this, getString(R.string.private_ip_config_enter_address_length));
            return false;
        }

        String port = portForm.getValue();
        if (TextUtils.isEmpty(port)){
            DialogUtils.showMessage(this, getString(R.string.private_ip_config_enter_port));
            return false;
        }else if(!CharacterUtils.isValidPort(Integer.parseInt(port))) {
            DialogUtils.showMessage(this, getString(R.string.private_ip_config_enter_port_validate));
            return false;
        }


        return true;
    }
}
