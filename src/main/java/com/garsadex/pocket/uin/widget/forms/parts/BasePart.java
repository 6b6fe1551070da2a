package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

/**
 * 只是用来实现功能的抽象<br/>
 */
public abstract class BasePart {
    /**
     * Base for a piece of a form's view. A host normally calls bindViews, then applyResources for
     * defaults, then applyAttributes to override them, then refresh to push the state onto the
     * views.
     */
    protected Context context;

    public BasePart(Context context) {
        this.context = context;
    }

    /**
     * 在所在的布局中绑定控件，以实现对控件进行操作
     * @param root 控件所在的布局
     */
    public void bindViews(View root) {

    }

    /**
     * 从资源中加载值，如字符串、颜色、路径等<br/>
     * @param resources 资源类
     */
    public void applyResources(Resources resources) {
    }

    /**
     * 从自定义属性中获取值<br/>
     * @param ta 自定义属性值
     *            {@link com.garsadex.pocket.Styleables.Styleable}
     * @param styleable 通常使用静态字段 {@link com.garsadex.pocket.Styleables.Styleable#Form}
     */
    public void applyAttributes(TypedArray ta, int[] styleable) {

    }

    /**
     * 刷新此控件<br/>
     */
    public void refresh() {
    }

}
