/*
 * Shows a full-screen, non-focusable popup with a loading image and a message, centred over the
 * anchor view given to the constructor. The popup is inflated once, on the first show, and then
 * reused. Each later show only swaps the text and reattaches the animation. close dismisses the
 * popup only when it is showing, and the dismiss listener then clears the image's animation.
 */
package com.dalmebex.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.misc.MyAnimation;

public class PopLoading {
    private Activity activity;
    private ImageView loading;
    private PopupWindow popLoading;
    private View view;

    public PopLoading(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void show(String info) {
        // Built lazily, so the loading ImageView field is null until the first show call.
        if (popLoading == null) {
            View loadingLayout = activity.getLayoutInflater().inflate(R.layout.pop_loading, null);
            loading = (ImageView) loadingLayout.findViewById(R.id.loading_image);
            popLoading = new PopupWindow(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popLoading.setOutsideTouchable(false);
            popLoading.setFocusable(false);
            popLoading.setBackgroundDrawable(new ColorDrawable());
            popLoading.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    PopLoading.this.loading.clearAnimation();
                }
            });
        }
        ((TextView) popLoading.getContentView().findViewById(R.id.pop_loading_text)).setText(info);
        // The animation is attached again on every show because the dismiss listener clears it.
        loading.setAnimation(MyAnimation.getLoadingAnimation(activity));
        popLoading.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void close() {
        if (popLoading != null && popLoading.isShowing()) {
            popLoading.dismiss();
        }
    }
}
