/*
 * Builds the title bar's overflow popup for CoStructActivity and places it below an anchor view.
 * showMenu creates a new two-entry StringListPopup and wires its listeners. showMenuAt only
 * positions the last popup built, so showMenu must run first or popupMenu is still null. Picking
 * an entry starts an edit or ordering screen for the activity's current group and title. Every
 * dismissal resets the title bar's right icon to menu_shrink.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class CoStructMenuHelper {
    private TitleBar titleBar;
    private StringListPopup popupMenu;
    private CoStructActivity activity;

    public CoStructMenuHelper(CoStructActivity activity, TitleBar titleBar) {
        this.activity = activity;
        this.titleBar = titleBar;
    }

    public void showMenu() {

        // The switch below depends on this order: index 0 is unit editing and index 1 is contact
        // ordering.
        String[] items = new String[] {activity.getString(R.string.edit_unit), activity.getString(R.string.contact_order)};

        popupMenu = new StringListPopup(activity, items);

        // 在退出选择框时恢复按钮的背景
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });

        // 菜单被选择时的事件
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int index, String item) {

                switch (index) {
                    case 0:// 编辑部门
                        Intent intent = new Intent(activity, DepartmentEditActivity.class);
                        intent.putExtra("groupsid", activity.getCurrentGroupId());
                        intent.putExtra("titleContent", activity.getCurrentTitle());
                        // Both entries use request code 10, so the activity's result handling
                        // cannot tell them apart by code.
                        activity.startActivityForResult(intent, 10);
                        popupMenu.dismiss();

                        break;

                    case 1:// 通讯录排序
                        Intent orderIntent = new Intent(activity, CompanyOrderMemberActivity.class);
                        orderIntent.putExtra("groupsid", activity.getCurrentGroupId());
                        orderIntent.putExtra("titleContent", activity.getCurrentTitle());
                        activity.startActivityForResult(orderIntent, 10);
                        popupMenu.dismiss();
                        break;


                    default:
                        break;
                }

                // Runs for every index, including unmatched ones, so the icon is reset and the
                // menu closed even when nothing is launched.
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                popupMenu.dismiss();

            }
        });
    }

    public void showMenuAt(View view) {
        View otherView = view;

        // Moves the popup left so its right edge sits 14 px inside the anchor's right edge; for
        // example, a popup width of 300 and an anchor width of 100 give xPos -214.
        int xPos = -popupMenu.getWidth() + otherView.getWidth() - 14;
        int yPos = 0;

        popupMenu.showAsDropDown(otherView, xPos, yPos);
    }
}
