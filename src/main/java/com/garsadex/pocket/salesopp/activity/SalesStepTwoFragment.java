/*
 * Shows a read-only summary of the monthly targets gathered in step one: the owner's name and
 * avatar, each quarter's total with a progress bar for its share of the year, the yearly total
 * and, when set, a yearly target. onCreateView inflates the layout, and bindViews looks up every
 * view. setTargets then stores the list and redraws through refreshViews, so it must be called
 * only after the view exists. The avatar appears only when an ImageWorker from setAvatarLoader and
 * a contact from setContact are both present with the view bound.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.util.TextViewUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.vo.SalesTargetVo;
import com.garsadex.pocket.uin.common.BaseHitExceptionFragment;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 销售目标设置第二步的Fragment，展示用户名、各季度及全年的目标金额
 */
public class SalesStepTwoFragment extends BaseHitExceptionFragment {

    private View contentView;

    private TextView nameView;

    private TextView yearTargetView;

    private TextView yearTotalView;

    private TextView quarter1View;

    private ProgressBar quarter1Progress;

    private TextView quarter2View;

    private ProgressBar quarter2Progress;

    private TextView quarter3View;

    private ProgressBar quarter3Progress;

    private TextView quarter4View;

    private ProgressBar quarter4Progress;

    private String ownerName;

    private Contact contact;

    private ImageView avatarView;

    private ImageWorker avatarLoader;

    private List<SalesTargetVo> targets;

    /**
     * Yearly target shown by refreshViews only when above zero; setYearTarget stores it without
     * redrawing, so it must be set before setTargets to appear.
     */
    private int yearTarget;

    private String[] chineseNumbers;

    private long planId;

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String KEY_NAME = "key_name";

    private static final String KEY_PID = "key_pid";

    public static SalesStepTwoFragment newInstance(long pid, String name) {
        SalesStepTwoFragment fragment = new SalesStepTwoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putLong(KEY_PID, pid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        planId = args.getLong(KEY_PID);
        ownerName = args.getString(KEY_NAME);
        chineseNumbers = getResources().getStringArray(R.array.chinese_number);
    }

    public void setAvatarLoader(ImageWorker avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    /**
     * Stores the contact and, if the view and loader are ready, loads its small thumbnail into
     * avatarView at once; otherwise only the contact is kept.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
        if (avatarView != null && contact != null && avatarLoader != null) {
            PictureInfo pi = PictureInfo.newContactSmall(this.contact.thumbLabel);
            avatarLoader.displayImage(pi, this.contact.getName(), avatarView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_sales_step_two, container, false);
        bindViews();
        return contentView;
    }

    public void bindViews() {
        avatarView = (ImageView) contentView.findViewById(R.id.img_user_avatar);
        nameView = (TextView) contentView.findViewById(R.id.txt_user_name);
        yearTargetView = (TextView) contentView.findViewById(R.id.txt_business_target);
        yearTotalView = (TextView) contentView.findViewById(R.id.txt_all_year_business);
        quarter1View = (TextView) contentView.findViewById(R.id.txt_quater_1_business);
        quarter1Progress = (ProgressBar) contentView.findViewById(R.id.pro_quater1);
        quarter2View = (TextView) contentView.findViewById(R.id.txt_quater_2_business);
        quarter2Progress = (ProgressBar) contentView.findViewById(R.id.pro_quater2);
        quarter3View = (TextView) contentView.findViewById(R.id.txt_quater_3_business);
        quarter3Progress = (ProgressBar) contentView.findViewById(R.id.pro_quater3);
        quarter4View = (TextView) contentView.findViewById(R.id.txt_quater_4_business);
        quarter4Progress = (ProgressBar) contentView.findViewById(R.id.pro_quater4);
    }

    /**
     * Sums every price for the yearly total, then a second pass adds prices into a running sum
     * and, after every third entry, writes that sum as one quarter's amount with its percentage of
     * the year before resetting it. Entries are assumed to be in month order, as step one builds
     * them. Example: twelve months of 100 give 1200 for the year and 300 per quarter, so every bar
     * is set to (int)(300 * 100 / 1200) = 25. With fewer than twelve entries, the later quarters
     * keep their earlier text.
     */
    public void refreshViews() {
        //刷新界面
        nameView.setText(ownerName);
        double allPrice = 0;
        for (SalesTargetVo targetVo : targets) {
            allPrice += targetVo.price;
        }
        double price = 0;
        for (int i = 0; i < targets.size(); i++) {
            price += targets.get(i).price;
            // Matches indexes 2, 5, 8 and 11, giving quarters 1 to 4; entries past twelve would
            // reach quarter 5 and fall to default.
            if (i > 0 && (i + 1) % 3 == 0) {
                int quarter = (i + 1) / 3;
                switch (quarter) {
                    case 1:
                        quarter1View.setText(chineseNumbers[quarter - 1] + "季度 ￥" + MoneyFormatter.formatMoney(price));
                        // The int cast truncates, so a share of 33.3 percent shows as 33.
                        quarter1Progress.setProgress((int) (price * 100 / allPrice));
                        price = 0;
                        break;
                    case 2:
                        quarter2View.setText(chineseNumbers[quarter - 1] + "季度 ￥" + MoneyFormatter.formatMoney(price));
                        quarter2Progress.setProgress((int) (price * 100 / allPrice));
                        price = 0;
                        break;
                    case 3:
                        quarter3View.setText(chineseNumbers[quarter - 1] + "季度 ￥" + MoneyFormatter.formatMoney(price));
                        quarter3Progress.setProgress((int) (price * 100 / allPrice));
                        price = 0;
                        break;
                    case 4:
                        quarter4View.setText(chineseNumbers[quarter - 1] + "季度 ￥" + MoneyFormatter.formatMoney(price));
                        quarter4Progress.setProgress((int) (price * 100 / allPrice));
                        price = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        TextViewUtils.setText(yearTotalView, "￥" + MoneyFormatter.formatMoney(allPrice));
        if (yearTarget > 0) {
            String msg = getString(R.string.year_business_target, yearTarget + "");
            yearTargetView.setText(msg);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Redraws immediately, so the views must already be bound; the list is kept as given, with no
     * copy made.
     */
    public void setTargets(List<SalesTargetVo> targets) {
        this.targets = targets;
        refreshViews();
    }

    public List<SalesTargetVo> getTargets() {
        return targets;
    }

    public void setYearTarget(int yearTarget) {
        this.yearTarget = yearTarget;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
