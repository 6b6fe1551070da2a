/*
 * Opens an analysis screen for the CdaIntentData passed in the "time" extra and hands the work to
 * CusAnalysisinfoDelegate. onCreate builds the delegate from that data, lets it set itself up and
 * takes the title from it. The loader callbacks then forward loader creation and result handling
 * to the same delegate. When the extra is missing, only a toast is shown and no delegate is made.
 */
package com.garsadex.pocket.subscribe;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.delegate.CusAnalysisinfoDelegate;
import com.garsadex.pocket.subscribe.vo.CdaAnalysisVo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.procuratorate.R;

public class CusAnalysisInfoActivity extends BaseListLoaderActivity implements View.OnClickListener {
    private CdaIntentData analysisData;

    private CusAnalysisinfoDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_info);
        initTitleBar();
        readIntentData();
        if (analysisData == null) {
            Toast.makeText(this, "参数错误!", Toast.LENGTH_SHORT).show();
        } else {
            delegate = new CusAnalysisinfoDelegate(this, analysisData);
            delegate.onCreate(savedInstanceState);
            titleBar.setTitle(delegate.getTitle());
        }
    }


    @Override
    public void initTitleBar() {
        // Title bar with only a back button on the left, which onClick handles.
        this.titleBar = TitleBarHelper.create(this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.CENTER);
    }


    public void readIntentData() {
        // The whole request object travels under the key "time", not just a timestamp.
        analysisData = (CdaIntentData) getIntent().getParcelableExtra("time");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LoaderResult<CdaAnalysisVo> result = (LoaderResult<CdaAnalysisVo>) data;
        handleLoadResult(loader, result);
    }

    @Override
    public Loader<LoaderResult<CdaAnalysisVo>> onCreateLoader(int id, Bundle args) {
        // No loader is made here; the delegate decides from id and args.
        return delegate.createLoader(id, args);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void handleLoadResult(Loader loader, LoaderResult result) {
        delegate.handleLoadResult(loader, result);
    }


}
