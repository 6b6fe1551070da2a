/*
 * Shows purchase types in a four-column grid and returns the tapped type to the caller with
 * RESULT_OK under the "purchase_type" extra. Loading runs on a single-thread executor. When the
 * local result is flagged as loaded, it is shown first and then a network fetch follows; otherwise
 * a loading indicator is shown and only the network is tried. Every result is applied on the UI
 * thread by onTypesLoaded, which keeps the types list and the adapter in step. It shows a retry
 * view only when a failed load leaves the list empty. The executor is created in onCreate before
 * the first load and is shut down in onDestroy.
 */
package com.garsadex.pocket.expenses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.expenses.adapter.PurchaseTypeAdapter;
import com.garsadex.pocket.expenses.service.PurchaseTypeService;
import com.garsadex.pocket.expenses.vo.PurchaseTypeListVo;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.expenses.wedgit.GridSpacingDecoration;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择报销类型的界面
 */
public class ChooseExpensesTypeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RecyclerView typeRecyclerView;
    private TextView tryLoadView;
    private PurchaseTypeAdapter typeAdapter;
    /**
     * Backing list handed to the adapter; it is replaced only by a successful load, so an error
     * result leaves the last good list on screen.
     */
    private ArrayList<PurchaseTypeVo> types = new ArrayList<PurchaseTypeVo>();
    private PurchaseTypeVo selectedType;
    /**
     * One worker thread, so a retry tap queues its load behind any load still running instead of
     * running in parallel.
     */
    private ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_expenese_type);
        // Must be created before loadTypes, which submits to it; a null executor would make submit
        // throw a NullPointerException.
        executor = Executors.newSingleThreadExecutor();
        initViews();
        loadTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (executor != null && !executor.isShutdown()) {
                // shutdown lets an already submitted load finish, and onTypesLoaded then ignores
                // its result once the activity is finishing.
                executor.shutdown();
            }
        } catch (Exception e) {

        }
    }

    private void initViews() {
        // The caller's current selection, or null when the extra is absent; it is handed unchanged
        // to the adapter.
        selectedType = getIntent().getParcelableExtra("server_id");
        TitleBar.create(this, this, this, this, R.string.choose_expenses_type, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        typeRecyclerView = (RecyclerView) findViewById(R.id.choose_type);
        typeAdapter = new PurchaseTypeAdapter(this, selectedType);
        // Four spans per row, scrolling vertically, not reversed.
        GridLayoutManager typeGridLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        typeRecyclerView.setLayoutManager(typeGridLayoutManager);
        typeRecyclerView.addItemDecoration(new GridSpacingDecoration(this));
        typeAdapter.setOnItemClickListener(new PurchaseTypeAdapter.OnPurchaseTypeClickListener() {
            @Override
            public void onItemClick(View view, int position, PurchaseTypeVo item) {
				// The tapped item goes back to the caller, which reads it under "purchase_type".
				Intent intent = new Intent();
				intent.putExtra("purchase_type", item);
				setResult(Activity.RESULT_OK, intent);
				finish();
            }
        });
        typeRecyclerView.setAdapter(typeAdapter);
        tryLoadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                // The retry view is hidden right away and comes back only if this new load also
                // fails while no types are held.
                loadTypes();
                tryLoadView.setVisibility(View.GONE);
                break;
        }
    }

    private void loadTypes() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                //先本地，后网络
                OnReturnResultWithCode<PurchaseTypeListVo> localResult = PurchaseTypeService.getPurchaseTypeLineLocal();
                // Local data counts only when it is non-null and flagged loaded; otherwise the
                // else branch fetches from the network behind a loading indicator.
                if (localResult.data != null && localResult.data.loaded) {
                    //有类型
                    onTypesLoaded(localResult);
                    // The network result follows the cached one, so on success it replaces the
                    // cached list; on error the list is not empty, so no retry view or toast
                    // appears.
                    OnReturnResultWithCode<PurchaseTypeListVo> netResult = PurchaseTypeService.getPurchaseTypeLineNet();
                    onTypesLoaded(netResult);
                } else {
                    showLoading(R.string.load_data);
                    OnReturnResultWithCode<PurchaseTypeListVo> netResult = PurchaseTypeService.getPurchaseTypeLineNet();
                    onTypesLoaded(netResult);
                }
            }
        });
    }

    /**
     * Called from the worker thread; all view and list changes are posted to the UI thread.
     */
    void onTypesLoaded(final OnReturnResultWithCode<PurchaseTypeListVo> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Results that arrive while the activity is finishing are dropped, so views of a
                // closing screen are not touched.
                if (!isFinishing()) {
                    onRefresh();
                    if (result.error) {
                        // An error shows the retry view and a toast resolved from errorCode only
                        // when nothing is listed; with types already shown it stays silent.
                        if (!CollectionUtils.isNotEmpty(types)) {
                            tryLoadView.setVisibility(View.VISIBLE);
                            String msg = new ErrorMessages().resolveErrorString(ChooseExpensesTypeActivity.this, result.errorCode);
                            showCenterToast(msg);
                        }
                    } else {
                        // Success replaces the list wholesale instead of merging, so the network
                        // result overrides the cached one.
                        types.clear();
                        if (null != result.data && null != result.data.purchaseTypes) {
                            types.addAll(result.data.purchaseTypes);
                            typeAdapter.setItems(types);
                        }
                        tryLoadView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
