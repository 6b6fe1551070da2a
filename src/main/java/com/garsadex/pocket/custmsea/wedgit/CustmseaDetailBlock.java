package com.garsadex.pocket.custmsea.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

/**
 * The header of the public sea screen: the sea's name (tap to pick another sea), its type, its
 * managers, and a help link.
 */
public class CustmseaDetailBlock extends LinearLayout {
    /** Sea type in which members may also take customers themselves; type 0 only allots. */
    public static final int TYPE_ALLOC_AND_GET = 10;

    private TextView nameView;
    private TextView typeView;
    private TextView managersView;
    private TextView helpView;

    public CustmseaDetailBlock(Context context) {
        super(context);
        init(context);
    }

    public CustmseaDetailBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        typeView = new TextView(context);
        managersView = new TextView(context);
        helpView = new TextView(context);
        helpView.setText(R.string.custmsea_block_help);
        addView(nameView);
        addView(typeView);
        addView(managersView);
        addView(helpView);
    }

    public void setData(CustmSeaInfoVo vo, View.OnClickListener selectListener, View.OnClickListener helpListener) {
        if (vo == null || vo.custmSea == null) {
            nameView.setText("");
            typeView.setText("");
            managersView.setText("");
        } else {
            nameView.setText(vo.custmSea.name);
            typeView.setText(vo.custmSea.type == TYPE_ALLOC_AND_GET ? R.string.custmsea_block_type_alloc_get
                    : R.string.custmsea_block_type_only_alloc);
            StringBuilder names = new StringBuilder();
            if (vo.managers != null) {
                for (Contact manager : vo.managers) {
                    if (names.length() > 0) {
                        names.append('、');
                    }
                    names.append(manager.getName());
                }
            }
            managersView.setText(getContext().getString(R.string.custmsea_block_managers, names.toString()));
        }
        nameView.setOnClickListener(selectListener);
        helpView.setOnClickListener(helpListener);
    }
}
