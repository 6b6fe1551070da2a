package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.view.View;

/**
 * 列表底部的"添加一项"按钮, 与 AddFooterView 相同.
 */
public class AddItemFooter extends AddFooterView {
}
