/*
 * Binds public-sea list rows in the view-holder style: getView inflates the row layout only when
 * no view is recycled, caches its child views in a ViewHolder stored as the view's tag, and reuses
 * that holder on later calls. It then shows the sea's name from the item at the given position and
 * hides the description view.
 */
package com.garsadex.pocket.custmsea.g;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CustmSeaAdapter {
    public static class ItemViews {

        protected static Object getItem(List mList, int position) {
            return mList.get(position);
        }

        /**
         * A recycled convertView must come from this method, because its tag is cast straight back
         * to ViewHolder below.
         */
        public static View getView(Context mContext, List mList, int position, View convertView, ViewGroup parent, LayoutInflater mInflater, int mResource) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_custmsea_list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every list element must be a CustmSeaItemVo, or this cast throws ClassCastException;
            // a null element or null data skips binding.
            final CustmSeaItemVo item = (CustmSeaItemVo) ItemViews.getItem(mList, position);
            if (item != null && item.data != null) {
                CustmSea sea = item.data;
                holder.nameView.setText(sea.name);
                // The description is hidden on each bound row, so only the name is visible.
                holder.descView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public static class ViewHolder {
            public View rootView;
            public LinearLayout rootLayout;
            public TextView nameView;
            public TextView descView;
            public LinearLayout customerLayout;

            /**
             * Looks up the child views once per inflated row, so rebinding a recycled view needs
             * no further findViewById calls.
             */
            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
                this.nameView = (TextView) rootView.findViewById(R.id.tv_name);
                this.descView = (TextView) rootView.findViewById(R.id.tv_des);
                this.customerLayout = (LinearLayout) rootView.findViewById(R.id.ll_customer);
            }
        }
    }
}
