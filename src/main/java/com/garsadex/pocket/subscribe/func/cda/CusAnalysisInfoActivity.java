/*
 * Shows the customer-analysis detail for one time range passed in as a CdaIntentData. onCreate
 * styles the title bar, reads the parcel under "time" along with a click-check flag, and then
 * hands loading to CusAnalysisinfoDelegate. Both loader creation and load results go through the
 * delegate, and the title shows its date text. The delegate is created only when the parcel is
 * present.
 */
package com.garsadex.pocket.subscribe.func.cda;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.delegate.CusAnalysisinfoDelegate;
import com.garsadex.pocket.subscribe.vo.AnalysisInfo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CusAnalysisInfoActivity extends BaseListLoaderActivity implements View.OnClickListener {

    private CusAnalysisinfoDelegate delegate;
    private CdaIntentData intentData;
    private boolean clickCheck;

    @Override
    public void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null,
                this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
        int co =Color.parseColor("#4d394b");
        titleBar.setBackgroundColor2(co);
        titleBar.hideBottomLine();
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(Color.parseColor("#4d394b"));
        }

        // Title colouring is wrapped so that any Exception or Error from the title bar views is
        // swallowed and does not stop the activity from being created.
        try {
            View v = titleBar.getCenterView();
            if (v instanceof TextView) {
                ((TextView)v).setTextColor(Color.parseColor("#ffffff"));
            }
            View rightimageView1 = titleBar.getRightView(0);
            if (rightimageView1 instanceof TextView) {
                ((TextView) rightimageView1).setTextColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override
    public boolean hasStatusBar() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The untyped callback casts the data to LoaderResult and reuses onLoadResult, which
        // forwards it to the delegate.
        onLoadResult(loader, (LoaderResult) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_info);
        initStatusBar();
        initTitleBar();

        readIntent();
        if (intentData == null) {
            Toast.makeText(this, "参数错误!", Toast.LENGTH_SHORT).show();
        } else {
            delegate = new CusAnalysisinfoDelegate(this, intentData);
            delegate.onRestoreState(savedInstanceState);
            // markFirstLoad is called only when the launching intent set extra_click_check to
            // true; the flag defaults to false.
            if (clickCheck) {
                delegate.markFirstLoad();
            }
            titleBar.setCenterText(delegate.getDateTitle());
        }
    }

    public void readIntent() {
        Intent data = getIntent();
        // The parcel is read under "time", the key CusAnalysisListActivity uses; if the extra is
        // missing, intentData stays null and the error toast is shown.
        intentData = data.getParcelableExtra("time");
        clickCheck = data.getBooleanExtra("extra_click_check",false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                close();
                break;
        }
    }

    /**
     * The delegate's dialog is cancelled before finishing; the back key and the title's left
     * button both come through here.
     */
    private void close() {
        delegate.cancelDialog();
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public Loader<LoaderResult<AnalysisInfo>> onCreateLoader(int i, Bundle bundle) {
        return delegate.createLoader(i,bundle);
    }

    @Override
    public void onLoadResult(Loader loader, LoaderResult loaderResult) {
        delegate.onLoadFinished(loader,loaderResult);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
