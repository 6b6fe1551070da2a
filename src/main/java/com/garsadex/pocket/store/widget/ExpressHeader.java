/*
 * Header that shows a carrier's icon, name, tracking id and state text. The four views are looked
 * up in initLayout, and the setters write straight into them, so a setter that runs before
 * initLayout throws NullPointerException. The icon comes either from a drawable resource through
 * setExpress or from an image loaded through loadIcon.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

public class ExpressHeader extends DiyWidget {

    private ImageView iconView;
    private TextView expressNameView;
    private TextView expressIdView;
    private TextView expressStateView;

    public ExpressHeader(Context context) {
        super(context);
    }

    public ExpressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayout() {
        return R.layout.express_detail_header;
    }

    @Override
    protected void initLayout(View view) {
        super.initLayout(view);

        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        expressNameView = (TextView) view.findViewById(R.id.tv_express);
        expressIdView = (TextView) view.findViewById(R.id.tv_express_id);
        expressStateView = (TextView) view.findViewById(R.id.tv_express_state);
    }

    /**
     * Takes a drawable resource id and shows it directly, bypassing any image worker.
     */
    public void setExpress(int res) {
        iconView.setImageResource(res);
    }

    public void setExpressName(String name) {
        expressNameView.setText(name);
    }

    public void setExpressId(String id) {
        expressIdView.setText(id);
    }

    public void setExpressState(String state) {
        expressStateView.setText(state);
    }

    /**
     * Builds a small, circular PictureInfo from the string form of the picture and hands it to the
     * worker for iconView. Default images are switched off and a solid placeholder of
     * store_list_icon_width pixels square is set on the passed worker itself, not just on this
     * request. A new placeholder bitmap is created on every call.
     */
    public void loadIcon(ImageWorker imageWorker, ImJsonParser.ImPictureOrFile imPictureOrFile) {
        PictureInfo pictureInfo = PictureInfo.newImageSmall(imPictureOrFile.toString(), false);
        pictureInfo.circle = true;
        imageWorker.setUseDefaultImages(false);
        int dimension = getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
        int color = getResources().getColor(R.color.store_default_head_color);
        Bitmap mm = BitmapUtils.getColorBitmap(dimension, dimension, color, false);
        imageWorker.setLoadingBitmap(mm);
        imageWorker.displayImage(pictureInfo, iconView);
    }
}
