/*
 * Shows a drop-down 150 dp wide under the activity's actionButton, with modify and delete entries
 * that both go to the caller's listener. The anchor is looked up in the constructor, so the
 * activity's layout must already be set. close must follow at least one show, because popupWindow
 * is only created there.
 */
package com.dalmebex.widgets.popMenus;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalmebex.R;
import com.dalmebex.misc.DisplayUtils;

public class ModifyDeleteActionSelector {
    Activity activity;
    PopupWindow popupWindow;
    View view;
    View.OnClickListener listener;
    int dp1;

    public ModifyDeleteActionSelector(Activity activity, View.OnClickListener listener){
        this.activity = activity;
        this.listener = listener;
        dp1 = DisplayUtils.dip2px(activity, 1);
        this.view = activity.findViewById(R.id.actionButton);
    }

    public void show(){
        // Built once and reused, so later calls only display it again.
        if(popupWindow == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupWindowView = inflater.inflate(R.layout.action_edit_delete, null);
            popupWindow = new PopupWindow(popupWindowView, dp1 * 150, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindowView.findViewById(R.id.modify).setOnClickListener(listener);
            popupWindowView.findViewById(R.id.delete).setOnClickListener(listener);
        }
        popupWindow.showAsDropDown(view, 0, 0);
    }

    public void close(){
        popupWindow.dismiss();
    }
}
