/*
 * Shows the paging footer at the end of the search list, driven by SearchPageSize.value: 1 shows
 * the loading text and the spinner, 2 hides both, and 3 shows a 'no result' message without the
 * spinner. Any other value leaves the views as they were. bindClickListener is overridden to call
 * bindFooter without calling super, so the footer never gets a click listener.
 */
package com.garsadex.pocket.search.viewholders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.search.vo.SearchPageSize;
import com.garsadex.procuratorate.R;

/**
 * Footer
 */
public class FooterViewHolder extends BaseSearchViewHolder<SearchPageSize> {

    public TextView footerText;

    public ProgressBar footerProgress;

    public FooterViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    protected void initViews(View itemView) {
        footerText = (TextView) itemView.findViewById(R.id.txt_footer);
        footerProgress = (ProgressBar) itemView.findViewById(R.id.probar_footer);
    }

    public void bindFooter(SearchPageSize t, String keyword) {
        switch (t.value) {
            case 1:
                // 显示加载提示
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(R.string.retrievefromserver);
                break;
            case 2:
                // 隐藏
                footerText.setVisibility(View.INVISIBLE);
                footerProgress.setVisibility(View.INVISIBLE);
                break;
            case 3:
            	
                // 无结果
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.INVISIBLE);
                footerText.setText(R.string.no_result);
                break;

            default:
                break;
        }
    }
    @Override
    public void bindClickListener(SearchPageSize t, String keyword) {
        // Skips the base implementation on purpose, so tapping the footer triggers nothing.
        bindFooter(t, keyword);
        
    }
}
