package com.garsadex.pocket;

import com.garsadex.procuratorate.R;

/**
 * The attribute arrays the custom widgets pass to obtainStyledAttributes. Each one is the R.styleable
 * array of the declare-styleable of the same name in res/values/attrs.xml, whose attributes stand in
 * the order in which the widget reads their indexes.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        public static final int[] AdjustableForm = R.styleable.AdjustableForm;
        public static final int[] AnnexView = R.styleable.AnnexView;
        public static final int[] ApprovalShowView = R.styleable.ApprovalShowView;
        public static final int[] AutoFitImageView = R.styleable.AutoFitImageView;
        public static final int[] AutofitTextView = R.styleable.AutofitTextView;
        public static final int[] BackToBackView = R.styleable.BackToBackView;
        public static final int[] BaseFadeAwayHorizontalScrollbar = R.styleable.BaseFadeAwayHorizontalScrollbar;
        public static final int[] BaseMaskView = R.styleable.BaseMaskView;
        public static final int[] BottomFloatView = R.styleable.BottomFloatView;
        public static final int[] BoxView = R.styleable.BoxView;
        public static final int[] CircleProgressbar = R.styleable.CircleProgressbar;
        public static final int[] ClearableEditText = R.styleable.ClearableEditText;
        public static final int[] CommonShowItemLayout = R.styleable.CommonShowItemLayout;
        public static final int[] ContactView = R.styleable.ContactView;
        public static final int[] CustmSelectBar = R.styleable.CustmSelectBar;
        public static final int[] Divider = R.styleable.Divider;
        public static final int[] DiyWidget = R.styleable.DiyWidget;
        public static final int[] DoubleLineForm = R.styleable.DoubleLineForm;
        public static final int[] EditFieldView = R.styleable.EditFieldView;
        public static final int[] EditableForm = R.styleable.EditableForm;
        public static final int[] EditableLayout = R.styleable.EditableLayout;
        public static final int[] EntryView = R.styleable.EntryView;
        public static final int[] FilterBar = R.styleable.FilterBar;
        public static final int[] FlexiblePictureLayout = R.styleable.FlexiblePictureLayout;
        public static final int[] FootView = R.styleable.FootView;
        public static final int[] Form = R.styleable.Form;
        public static final int[] FormButton = R.styleable.FormButton;
        public static final int[] FormDoubleItemType = R.styleable.FormDoubleItemType;
        public static final int[] FormItem = R.styleable.FormItem;
        public static final int[] FormItemType = R.styleable.FormItemType;
        public static final int[] FormTips = R.styleable.FormTips;
        public static final int[] Forms = R.styleable.Forms;
        public static final int[] HorizontalScrollbar = R.styleable.HorizontalScrollbar;
        public static final int[] IconTouchableLayout = R.styleable.IconTouchableLayout;
        public static final int[] ImageGridView = R.styleable.ImageGridView;
        public static final int[] ImageViewExt = R.styleable.ImageViewExt;
        public static final int[] ItemLayout = R.styleable.ItemLayout;
        public static final int[] Key = R.styleable.Key;
        public static final int[] KeyValueView = R.styleable.KeyValueView;
        public static final int[] Keyboard = R.styleable.Keyboard;
        public static final int[] LineDotLine = R.styleable.LineDotLine;
        public static final int[] LinkableFormTips = R.styleable.LinkableFormTips;
        public static final int[] ListSeparator = R.styleable.ListSeparator;
        public static final int[] MomentCommentView = R.styleable.MomentCommentView;
        public static final int[] MutiPictureView = R.styleable.MutiPictureView;
        public static final int[] NullView = R.styleable.NullView;
        public static final int[] OrangeClassifyTitle = R.styleable.OrangeClassifyTitle;
        public static final int[] RecordBar = R.styleable.RecordBar;
        public static final int[] RectMaskView = R.styleable.RectMaskView;
        public static final int[] RightTextBar = R.styleable.RightTextBar;
        public static final int[] RingProgressbar = R.styleable.RingProgressbar;
        public static final int[] RoundedButton = R.styleable.RoundedButton;
        public static final int[] RoundedRectViewGroup = R.styleable.RoundedRectViewGroup;
        public static final int[] SelectLayout = R.styleable.SelectLayout;
        public static final int[] SelectableHorizontalScrollbar = R.styleable.SelectableHorizontalScrollbar;
        public static final int[] SimapleBanner = R.styleable.SimapleBanner;
        public static final int[] SingleSelectLayout = R.styleable.SingleSelectLayout;
        public static final int[] SpaceView = R.styleable.SpaceView;
        public static final int[] StoreDetail = R.styleable.StoreDetail;
        public static final int[] TextEditableTridentForm = R.styleable.TextEditableTridentForm;
        public static final int[] TextIconImageView = R.styleable.TextIconImageView;
        public static final int[] TextImageSelectForm = R.styleable.TextImageSelectForm;
        public static final int[] TextOrImageView = R.styleable.TextOrImageView;
        public static final int[] TextTouchableLayout = R.styleable.TextTouchableLayout;
        public static final int[] TipsBar = R.styleable.TipsBar;
        public static final int[] TitleView = R.styleable.TitleView;
        public static final int[] TouchableLayout = R.styleable.TouchableLayout;
        public static final int[] WheelSelectView = R.styleable.WheelSelectView;
    }
}
