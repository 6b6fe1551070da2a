/*
 * List adapter that chooses a concrete subscribe adapter from an item-type code and forwards the
 * count, items, ids and row views to it. Record-like types share RecordWithCommentAdapter. Sales
 * opportunities, orders and payments each have their own adapter. Every other code falls back to a
 * customer section list. Editability and image loaders are also passed through to the chosen
 * adapter.
 */
package com.garsadex.pocket.workreport.activity.workreportbinddata.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.subscribe.adapter.AbstractSubscribeAdapter;
import com.garsadex.pocket.subscribe.adapter.BackpayAdapter;
import com.garsadex.pocket.subscribe.adapter.CustomerSectionAdapter;
import com.garsadex.pocket.subscribe.adapter.OrderAdapter;
import com.garsadex.pocket.subscribe.adapter.SalesOppAdapter;

import java.util.List;

public class BindDataAdapter extends BaseAdapter {

  /**
   * Assigned once in the constructor on every path, so it is never null afterwards.
   */
  AbstractSubscribeAdapter delegateAdapter;

   // 1.维护的客户 2.有效拜访 3.客户拜访 4.销售机会 5.待执行销售行动 6.订单 7.回款

  public BindDataAdapter(
      Context context, int itemType,
      List<Object> items) {
    super();
    // For example, itemType 3 gives RecordWithCommentAdapter and 6 gives OrderAdapter; 1, 0 and
    // any unknown code give CustomerSectionAdapter.
    switch (itemType) {
      case 2:
      case 3:
      case 5:
        delegateAdapter = new RecordWithCommentAdapter(context, items);
        break;
      case 4:
        delegateAdapter = new SalesOppAdapter(context, items);
        break;
      case 6:
        delegateAdapter = new OrderAdapter(context, items);
        break;
      case 7:
        delegateAdapter = new BackpayAdapter(context, items);
        break;
      default:
        delegateAdapter = new CustomerSectionAdapter(context, items);
        break;
    }
  }

  public void setEditable(boolean isEditable) {
    // Being editable means showing the comment area in the delegate's rows.
    delegateAdapter.setShowComment(isEditable);
  }

  public void setImageWorkers(ImageWorker imageLoader, ImageWorker thumbLoader) {
    delegateAdapter.setLoaders(imageLoader, thumbLoader);
  }

  @Override
  public int getCount() {
    // The delegate's count, items, ids and views are returned as they are, so the list reflects
    // the wrapped adapter only.
    return delegateAdapter.getCount();
  }

  @Override
  public Object getItem(int position) {
    return delegateAdapter.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return delegateAdapter.getItemId(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return delegateAdapter.getView(position, convertView, parent);
  }

}
