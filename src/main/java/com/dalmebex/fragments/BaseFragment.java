/*
 * Shared base for the fragments. init caches the host activity, an inflater, the pixel size of 1dp
 * and the arguments, then sets inited, so subclasses call it first from their own init.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dalmebex.activities.BaseFragmentActivity;
import com.dalmebex.misc.DisplayUtils;

public class BaseFragment extends Fragment
{
    BaseFragmentActivity activity;
    LayoutInflater inflater;
    View view;
    boolean inited;
    int dp1;//1dp;
    Bundle args;
    boolean isVisible;

    protected void init()
    {
        inited = true;
        // Throws ClassCastException unless the host activity is a BaseFragmentActivity.
        activity = (BaseFragmentActivity) getActivity();
        inflater = LayoutInflater.from(activity);
        dp1 = DisplayUtils.dip2px(activity, 1.0F);
        args = getArguments();
    }

    void callTel(String tel)
    {
        startActivity(new Intent("android.intent.action.CALL",
                Uri.parse("tel:"+tel)));
    }

    public void showLeftMenu(View view)
    {}

    public void showRightMenu(View view)
    {}

    public void onBeCurrent()
    {
        isVisible = true;
    }

    public void onHide()
    {
        isVisible = false;
    }

    public Bundle getParams()
    {
        // Re-reads the arguments on every call. Returns the nested "params" bundle, or null when
        // no arguments were set.
        args = getArguments();
        if (args != null)
            return args.getBundle("params");
        else
            return null;
    }
}
