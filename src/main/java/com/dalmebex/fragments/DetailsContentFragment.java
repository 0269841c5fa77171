/*
 * Shows one detail record fetched from a remote link and builds a share text from it, leaving the
 * type-specific fields to subclasses. init binds the shared views, lets the subclass bind its own
 * through initWidgets, then either fetches with getData or redisplays an existing cache bundle. A
 * fetched JSON string becomes the cache bundle in onDataReadyHandler, and doSetData fills the
 * common fields, starts shareContent and calls setData. Subclasses override setData, append their
 * lines to shareContent and call super.setData last, because the base version hands shareContent
 * to the activity and chooses between web and text display.
 */
package com.dalmebex.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalmebex.R;
import com.dalmebex.activities.DetailsFragmentActivity;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.sys.Region;
import com.dalmebex.misc.MyAnimation;
import com.dalmebex.misc.Utils;

public abstract class DetailsContentFragment extends BaseFragment {
    private WebView webView;
    TextView title;
    private TextView region;
    TextView publishDate;
    TextView content;
    private View contentView;
    private LinearLayout fujList;
    private ToggleButton toggleButton;
    private View scrollContent;

    private Region regionDb;
    /**
     * Bundle from the fragment arguments under "history"; its "link" entry is both the fetch
     * address and the source of the shared page address.
     */
    private Bundle history;
    /**
     * Parsed record; stays null until a fetch succeeds, and init skips fetching when it is already
     * set.
     */
    Bundle cache;
    String keywords;
    /**
     * Built in steps: doSetData writes the address, date and region, the subclass setData appends
     * its own lines, and the base setData hands the finished text to the activity.
     */
    String shareContent;

    private View loading;
    private ImageView loadingImage;
    private TextView error;

    private void showLoading() {
        loading.setVisibility(View.VISIBLE); // 显示加载中
        // The image is looked up on every call, and stopLoading relies on it having been set here
        // first.
        loadingImage = (ImageView) view.findViewById(R.id.refreshingImage);
        loadingImage.setAnimation(MyAnimation.getLoadingAnimation(activity));
        error.setVisibility(View.GONE); // 隐藏报错信息
    }

    private void stopLoading() {
        loadingImage.clearAnimation();
        loading.setVisibility(View.GONE); // 隐藏加载中
    }

    /**
     * The outcome comes back as a message to onDataReadyHandler, which stops the loading view
     * before showing data or an error.
     */
    private void getData() {
        showLoading();
        RemoteData data = new DefaultRemoteData(history.getString("link"));
        data.setOnDataReadyHandler(onDataReadyHandler);
        data.fetch();
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment. what
     * DATA_READY means success and SERVER_ERROR failure, and obj is a String in both cases.
     */
    private Handler onDataReadyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            stopLoading();
            switch (msg.what) {
                case RemoteData.DATA_READY: // 数据已就绪
                    // When parsing gives null, the raw string is shown as the error text instead
                    // of data.
                    cache = Utils.jsonString2Bundle((String) msg.obj);
                    if (cache == null) {
                        showError((String) msg.obj);
                        break;
                    }
                    doSetData();
                    break;
                case RemoteData.SERVER_ERROR: // 获取失败
                    showError((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Runs last in the subclass chain, so shareContent is complete when passed on; the host
     * activity must be a DetailsFragmentActivity or the cast throws.
     */
    protected void setData() {
        ((DetailsFragmentActivity) activity).setShareInf(title.getText().toString(), shareContent);
        // 网页方式展示内容
        String encodedHtml;
        try {
            // Without "html" only the text view is shown and the toggle is hidden; otherwise the
            // toggle stays and the web view gets the decoded page.
            encodedHtml = cache.getString("html");
            if (encodedHtml == null) {
                toggleButton.setVisibility(View.GONE); // 不显示转换按钮
                webView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                // The Base64 payload is decoded to bytes and read as GBK text, then wrapped in a
                // page whose styles cap image and body width at the screen width.
                String data = "<html><head>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                        "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                        "<style>body{max-width:100% !important;}</style>" +
                        "</head><body>" + new String(Base64.decode(encodedHtml, Base64.DEFAULT), "GBK") + "</body></html>";
                // From N, loadData reads its text as a URL's, so a '#' or '%' would cut or garble it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    webView.loadData(data, "text/html", "utf-8");
                } else {
                    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                }
            }
        } catch (Exception e) {
            // A bad Base64 payload or a charset failure lands here and is only logged, leaving the
            // views as they were.
            e.printStackTrace();
        }
    }

    private void setFujList() {
        // "fuj" holds comma-separated file names, with "0" meaning none; a missing key also
        // defaults to "0", which yields a single "无" row.
        String fuj = Utils.bundleGetString(cache, "fuj", "0");
        String fujs[] = fuj.split(",");
        TextView link;
        int fjNum = 0;
        for (String f : fujs) {
            link = (TextView) activity.getLayoutInflater().inflate(R.layout.text_view_attachment, null);
            if (f.equals("0")) {
                link.setText("无");
            } else {
                // The part after the last dot becomes the shown extension, and a name with no dot
                // shows whole. For "a.pdf,b.doc" the rows read 附件1.pdf and 附件2.doc, since fjNum
                // counts only real entries.
                String tmps[] = f.split("\\.");
                int ext = tmps.length;
                fjNum ++;
                String fjLink = "<a href='http://app.tenderinfo.example/php/savefuj.php?fj="
                        + f + "'>附件" + fjNum + "." + tmps[ext - 1] + "</a>";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    link.setText(Html.fromHtml(fjLink, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    link.setText(Html.fromHtml(fjLink));
                }
                link.setTextColor(Color.parseColor("#216ACC"));
                // Without this the anchor text would show but tapping it would not open the link.
                link.setMovementMethod(LinkMovementMethod.getInstance());
            }
            fujList.addView(link);
        }
    }

    private void doSetData() {
        if (cache != null) {
            publishDate.setText(Utils.bundleGetDate(cache, "jointime"));
            Utils.setHighlight(title, Utils.bundleGetString(cache, "title", ""), keywords);
            region.setText(regionDb.getFullName(cache.getString("city")));
            setFujList();

            // The shared address reuses the fetch link with every "json" replaced by "html".
            shareContent = "网址: http://app.tenderinfo.example" + history.getString("link").replaceAll("json", "html");

            shareContent += "\r\n" + "\r\n";
            shareContent += "发布时间: " + publishDate.getText().toString() + "\r\n";
            shareContent += "所属区域: " + region.getText().toString() + "\r\n";

            // Dispatches to the subclass override, which appends its fields before calling the
            // base version.
            setData();
        }
        scrollContent.setVisibility(View.VISIBLE);
    }

    private void showError(String errorMsg) {
        // The long-click handler retries the same fetch, and showLoading then hides this message
        // again.
        error.setText(errorMsg + "\r\n长按空白处重新加载");
        error.setVisibility(View.VISIBLE);
        error.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getData();
                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });
    }

    /**
     * Called from init after the shared views are found and before any data is set, so subclasses
     * bind their own views here.
     */
    protected abstract void initWidgets();
    @Override
    protected void init() {
        super.init();
        scrollContent = view.findViewById(R.id.scrollContent);
        publishDate = (TextView) view.findViewById(R.id.publish_date);
        title = (TextView) view.findViewById(R.id.inf_title);
        content = (TextView) view.findViewById(R.id.content);
        contentView = view.findViewById(R.id.contentView);
        webView = (WebView) view.findViewById(R.id.webView);
        region = (TextView) view.findViewById(R.id.inf_region);
        fujList = (LinearLayout) view.findViewById(R.id.fjlist);
        toggleButton = (ToggleButton) view.findViewById(R.id.toggleFormat);

        // Checked shows the web page, unchecked the plain text view; the two are never visible
        // together.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    webView.setVisibility(View.VISIBLE); // 显示网页
                    contentView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE); // 显示文本
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });

        final TextView phone = (TextView) view.findViewById(R.id.phone);
        view.findViewById(R.id.phoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTel(phone.getText().toString());
            }
        });

        initWidgets();

        // Must be read before getData, which takes the link from it.
        history = args.getBundle("history");
        regionDb = new Region(activity);
        loading = view.findViewById(R.id.details_loading);
        error = (TextView) view.findViewById(R.id.inf_error);
        // A cache already set on this instance is shown again without a new fetch.
        if (cache == null) {
            getData();
        } else {
            doSetData();
        }
        keywords = args.getString("keywords");
    }

}
