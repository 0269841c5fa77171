/*
 * Shows a drop-down action menu under the activity's actionButton with add-favourite,
 * cancel-favourite, add-note and share entries, all routed to one caller-supplied listener. The
 * popup is built on the first show and then reused, and each show switches which of the two
 * favourite entries is visible.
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

public class DetailsActionSelector{

    Activity activity;
    PopupWindow popupWindow;
    View cancelFav, addFav;
    View view;
    View.OnClickListener listener;
    int dp1;

    public DetailsActionSelector(Activity activity, View.OnClickListener listener){
        this.activity = activity;
        this.listener = listener;
        // The anchor is looked up once here, so the activity's content view must already be set
        // when this object is constructed.
        this.view = activity.findViewById(R.id.actionButton);
        dp1 = DisplayUtils.dip2px(activity, 1);
    }

    public void show(boolean showCancelFav){
        if(popupWindow == null){
            LayoutInflater inflater = activity.getLayoutInflater();
            View popupWindowView = inflater.inflate(R.layout.action_select_inf, null);
            popupWindow = new PopupWindow(popupWindowView, dp1 * 150, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            addFav = popupWindowView.findViewById(R.id.add_fav);
            cancelFav = popupWindowView.findViewById(R.id.cancel_fav);
            popupWindowView.findViewById(R.id.add_fav).setOnClickListener(listener);
            popupWindowView.findViewById(R.id.cancel_fav).setOnClickListener(listener);
            popupWindowView.findViewById(R.id.add_note).setOnClickListener(listener);
            popupWindowView.findViewById(R.id.share).setOnClickListener(listener);
        }
        // Exactly one favourite entry is visible: true shows cancel and hides add, false does the
        // reverse.
        cancelFav.setVisibility(showCancelFav ? View.VISIBLE : View.GONE);
        addFav.setVisibility(showCancelFav ? View.GONE : View.VISIBLE);
        popupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Requires an earlier show, because popupWindow stays null until the first show.
     */
    public void close(){
        popupWindow.dismiss();
    }
}
