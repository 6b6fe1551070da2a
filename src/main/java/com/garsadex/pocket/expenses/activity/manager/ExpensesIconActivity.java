/*
 * Lets the user pick a background color and a foreground icon for the PurchaseTypeVo passed in
 * under "data", and returns the edited object under the same key with RESULT_OK. Both pickers are
 * six-column grids. The color adapter reports choices through onColorSelected and the icon adapter
 * through onForeIconSelected, and both callbacks write straight into the shared purchaseTypeVo.
 * The OK button starts disabled and is enabled in onForeIconSelected, so OK becomes usable only
 * once an icon key has been stored.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.expenses.adapter.ColorPickerAdapter;
import com.garsadex.pocket.expenses.adapter.ForeIconAdapter;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.logging.log;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 费用类型图标选择
 */
public class ExpensesIconActivity extends BaseFragmentActivity implements View.OnClickListener, ColorPickerAdapter.OnColorSelectedListener, ForeIconAdapter.ForeIconListener {

    /**
     * Title bar with cancel on the left and OK on the right; the right item is disabled and
     * enabled by index 0.
     */
    private TitleBar loadArguments; // 封装title bar组件view

    private RecyclerView bgIconList; // 背景
    private RecyclerView foreIconList; // 前景
    private ColorPickerAdapter bgIconAdapter;
    private ForeIconAdapter foreIconAdapter;
    /**
     * Working copy received from the caller; both picker callbacks change it in place, and it is
     * sent back as the result.
     */
    private PurchaseTypeVo purchaseTypeVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenese_icon);
        parseArguments();
        initViews();
    }

    /**
     * 解析参数
     */
    private void parseArguments() {
        // finish() does not stop onCreate from continuing, so initViews checks for null again
        // before touching the object.
        purchaseTypeVo = getIntent().getParcelableExtra("data");
        if (purchaseTypeVo == null) {
            log.error("ExpensesIconActivity", "purchaseTypeVo is null");
            finish();
        }
    }

    private void initViews() {
        if (purchaseTypeVo != null) {
            loadArguments = TitleBar.create(this, this, this, this, R.string.expenses_icon_title, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.ok);
            bgIconList = (RecyclerView) findViewById(R.id.bg_icon);
            foreIconList = (RecyclerView) findViewById(R.id.fore_icon);

            initBgIconList();
            initForeIconList();

            // Both adapters receive the type's current color and picture as their starting values.
            bgIconAdapter = new ColorPickerAdapter(this, this, purchaseTypeVo.color);
            foreIconAdapter = new ForeIconAdapter(this, this, purchaseTypeVo.picture);
            bgIconList.setAdapter(bgIconAdapter);
            foreIconList.setAdapter(foreIconAdapter);

            // OK stays disabled until onForeIconSelected enables it after an icon is picked.
            loadArguments.disableRightItem(0);
        }
    }

    private void initBgIconList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        bgIconList.setLayoutManager(gridLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int offset = 22;
                // Integer division gives the grid row. With six columns, position 13 is row 2 and
                // gets a 22 px top gap. Row 0 and rows from 3 on (position 18 onward) keep the
                // default offsets.
                int raw = parent.getChildAdapterPosition(view) / 6;
                if (raw > 0 && raw <= 2) {
                    outRect.bottom = 0;
                    outRect.top = offset;
                }
            }
        };
        bgIconList.addItemDecoration(itemDecoration);
    }

    private void initForeIconList() {
        GridLayoutManager fore_gridLayoutManager = new GridLayoutManager(this, 6);
        foreIconList.setLayoutManager(fore_gridLayoutManager);
        RecyclerView.ItemDecoration fore_itemDecoration = new RecyclerView.ItemDecoration() {
            private int itemTopOffset = 8;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every icon cell gets an 8 px top gap and no bottom gap, whatever its row.
                outRect.top = itemTopOffset;
                outRect.bottom = 0;
            }
        };
        foreIconList.addItemDecoration(fore_itemDecoration);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;

            case R.id.view_title_right:
                Intent intent = new Intent();
                // A color already on the type is kept; only an empty one is filled from the color
                // adapter's current selection.
                if (TextUtils.isEmpty(purchaseTypeVo.color)) {
                    purchaseTypeVo.color = bgIconAdapter.getSelectedColor();
                }
                // Same key the caller used, so ExpensesTypeActivity.onActivityResult reads it back
                // under "data".
                intent.putExtra("data", purchaseTypeVo);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String onForeIconSelected(String fileKey) {
        // A new type has no picture object yet, so one is created before the key is stored.
        if (purchaseTypeVo.picture == null) {
            purchaseTypeVo.picture = new ImJsonParser.ImPictureOrFile();
        }
        purchaseTypeVo.picture.fileKey = fileKey;
        // Choosing an icon is the step that makes OK usable.
        loadArguments.enableRightItem(0);
        // Returns the color adapter's current selection to the caller of this listener.
        return bgIconAdapter.getSelectedColor();
    }

    @Override
    public void onColorSelected(String color) {
        // Stores the color on the shared type, then redraws the icon grid.
        purchaseTypeVo.color = color;
        foreIconAdapter.notifyDataSetChanged();
    }

}
