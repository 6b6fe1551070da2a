/*
 * Lets the user pick a follower from a group-filtered contact chooser and assigns the customer
 * named by the "key_customer_id" extra to that contact. A contact tap reaches showConfirmDialog in
 * one of two ways: through the chooser parameter's intercept handler, using the chooser's own
 * activity as host, or through openContact, using this activity. Confirming shows progress and
 * calls PublicSeaSearcher.allotCustomer. On success it shows a toast, then after 400 ms resets the
 * shared ChooserParamHolder state and finishes the host activity, and also this one if the host is
 * a different activity.
 */
package com.garsadex.pocket.custmsea.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.custmsea.service.PublicSeaSearcher;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.GroupFilterChooseActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * desc : 选择跟进人并分配客户
 */
public class CustmSeaChooserActivity extends GroupFilterChooseActivity {
    /**
     * Stays -1 when the intent has no "key_customer_id" extra, and is passed to allotCustomer
     * unchanged.
     */
    protected long customerId;
    /**
     * Set to the dialog built in showConfirmDialog, but the dialog is shown and dismissed through
     * the builder.
     */
    protected MoaAlertDialog dialog;

    @Override
    protected void readExtras() {
        super.readExtras();
        // Read after super.readExtras() so the parent's intent parsing is done before this field is
        // filled.
        customerId = getIntent().getLongExtra("key_customer_id", -1L);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The banner shows the same hint string that initChooserParam sets as the chooser's title
        // text.
        showTipBanner();
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_selected_follower;
    }

    protected void showTipBanner() {
        View view = LayoutInflater.from(this).inflate(R.layout.top_static_tip, null);
        TextView headlineTv = (TextView) view.findViewById(R.id.textViewHeadline);
        headlineTv.setText(getString(R.string.promote_allcot_customer_hint));

        // Passes no layout params, so how the banner is laid out is left to addToTopLayout.
        addToTopLayout(view, (LinearLayout.LayoutParams) null);
    }

    @Override
    public void initChooserParam() {
        super.initChooserParam();

        chooserParam.setTitle(getString(R.string.title_selected_follower));
        chooserParam.setTitleSize(0);

        chooserParam.setTitleText((CharSequence) getString(R.string.promote_allcot_customer_hint));
        chooserParam.setTitleResId(getResources().getColor(R.color.top_tips_bg_black));
        chooserParam.setTitleColor(getResources().getColor(R.color.top_tips_txt_normal_color));
        // Contact rows open the confirm dialog and return true. Rows that are not Contact objects
        // return false. A null list or an index outside the list also returns true.
        chooserParam.setItemClickHandler(new ChooserParamHolder.ItemClickHandler() {
            @Override
            public boolean onItemIntercept(Activity activity, AdapterView<?> parent, View view, int position, long id, ListView listView, List<Object> objs) {
                // Header rows shift the adapter positions. With one header, a click at position 3
                // gives index 2 in objs, and a click on the header itself gives -1, which the
                // range check rejects.
                position = position - listView.getHeaderViewsCount();
                if (objs != null && position >= 0 && position < objs.size()) {
                    Object item = objs.get(position);
                    if (item instanceof Contact) {
                        Contact contact = (Contact) item;
                        // The cast assumes the chooser's host is a BaseFragmentActivity. Progress,
                        // toasts and finishing then happen on that host, not on this activity.
                        showConfirmDialog(contact, (BaseFragmentActivity) activity);
                        return true;
                    }
                    return false;
                }
                return true;
            }

            // Nothing is done here. Assignment happens only through the intercept path above.
            @Override
            public void onItemChosen(Activity activity, AdapterView<?> parent, View view, int position, long id, ListView listView, List<Object> objs) {

            }

            @Override
            public void onResult(Context context, Object result) {

            }
        });
    }

    @Override
    protected void openContact(final Contact contact) {
        // Second entry point to the same dialog, with this activity as host.
        showConfirmDialog(contact, this);
    }

    /**
     * Does nothing when contact is null. The message is the prompt string with the contact's name
     * appended directly after it.
     */
    protected void showConfirmDialog(final Contact contact, final BaseFragmentActivity activity) {
        if (contact != null) {
            final MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(activity);
            builder.setMessage(getString((R.string.promote_allcot_customer_check)) + contact.getName());
            builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showProgress(R.string.promote_allcoting_customer);
                    // The contact's serverId is sent as the follower to whom customerId is
                    // assigned.
                    PublicSeaSearcher.allotCustomer(customerId, contact.serverId, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            // A result that arrives after the host is finishing or destroyed is
                            // dropped, so no toast or finish is attempted on a dead activity.
                            if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissLoadingSafely();

                                        if (info.error) {
                                            new ErrorMessages().showErrorToast(activity, info.errorCode);
                                        } else {
                                            activity.showCenterLongToastById(R.string.promote_allcot_customer_success);
                                            // This runs inside runOnUiThread, so the new Handler
                                            // binds to the main looper. The host closes 400 ms
                                            // after the success toast.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clears the shared chooser state before any
                                                    // activity closes, so a later chooser does not start
                                                    // with this selection.
                                                    ChooserParamHolder.resetAll();
                                                    activity.finish();
                                                    if (activity != CustmSeaChooserActivity.this) {
                                                        CustmSeaChooserActivity.this.finish();
                                                    }
                                                }
                                            }, 400);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
            builder.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only closes the dialog, leaving the chooser open for another pick.
                    builder.dismiss();
                }
            });
            dialog = builder.create();
            builder.show();
        }
    }
}
