package com.garsadex.pocket.expenses.activity;

import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 费用模块基类
 */
public abstract class BaseExpensesActivity extends BaseImageCacheActivity
{
    /** 页面分页列表请求动作 */
    public static enum ListAction {
        /**
         * Tells a list screen why it is loading: first creation, refresh, pull-down, next page or
         * filter change.
         */
        CREATE, REFRESH_LIST, PULLDOWN, LOADMORE, FILTER
    }

    /** 新建/编辑操作请求动作 */
    public static enum EditAction {
        CREATE, EDIT
    }

    /** 分页大小 */
    public static int pageSize = 15;
    protected TitleBar titleBar;

    protected abstract void loadData();

    /** Builds a screen's own title bar; the screens that have one call it after setContentView. */
    protected void initTitleBar()
    {
    }

    protected void createTitleBar()
    {
        // The title bar shows cancel on the left and finish on the right; clicks on either are
        // passed to onLeftClick and onRightClick so subclasses only override those.
        titleBar = TitleBar.create(this, this, this, this, R.string.expenses_main_title, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.view_title_left:
                        onLeftClick(v);
                        break;
                    case R.id.view_title_right:
                        onRightClick(v);
                        break;
                    default:
                        break;
                }

            }
        }, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

    }

    /** Finds and sets up the screen's views; a screen calls it once its layout is set. */
    protected void initViews() {
    }

    protected void setTitleText(String strTitle)
    {
        // Called before createTitleBar has built the title bar, this silently does nothing.
        if (titleBar == null)
        {
            return;
        }

        TextView tvTitle = (TextView) titleBar.getCenterView();
        if (tvTitle != null)
            tvTitle.setText(strTitle);
    }

    protected void onRightClick(View v) {};

    /**
     * Default left action closes the screen; subclasses override it to add confirmation or
     * cleanup.
     */
    protected void onLeftClick(View v)
    {
        finish();
    }

    public void showNullView()
    {
        // Layouts without a tv_null_refresh view are allowed, so both show and hide ignore a
        // missing view.
        View view = findViewById(R.id.tv_null_refresh);
        if (view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideNullView()
    {
        View view = findViewById(R.id.tv_null_refresh);
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }

    }

}
