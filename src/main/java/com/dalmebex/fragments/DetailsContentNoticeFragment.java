/*
 * Detail screen for a notice record: it inflates its own layout, binds notice-only views in
 * initWidgets, and in setData fills the deadline, category, number, attachment marker and body.
 * Those values are then appended to the shared text before handing off to the base setData.
 */
package com.dalmebex.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.misc.Utils;

public class DetailsContentNoticeFragment extends DetailsContentFragment {
    private TextView agent;
    private TextView bidNumber;
    private TextView cate;
    private TextView deadline;
    private View hasAttach;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run after view is assigned, since every lookup goes through it.
        view = inflater.inflate(R.layout.details_notice_content, container, false);
        init();
        return view;
    }

    /* 招标信息设置 */
    protected void setData() {
        deadline.setText(Utils.bundleGetDate(cache, "bid_time"));
        cate.setText(Utils.bundleGetString(cache, "cate", ""));
        bidNumber.setText(Utils.bundleGetString(cache, "bid_number|notice_num", ""));
        // The marker is shown only when "fuj" lists at least one file, using the same "0" default
        // as the attachment list.
        hasAttach.setVisibility(Utils.bundleGetString(cache, "fuj", "0").equals("0") ? View.GONE : View.VISIBLE);

        String fulltext = cache.getString("content");
        if (fulltext == null) {
            agent.setText("--");
            // Without a "content" entry a fixed sentence is built from the date and title already
            // filled in by doSetData, and the agent shows "--".
            fulltext = "招标业主于" + publishDate.getText().toString()
                    + "发布的（" + title.getText().toString() + "），现邀请全国供应商参加投标。"
                    + "招标详细内容仅提供给导航网。";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml(fulltext, Html.FROM_HTML_MODE_COMPACT));
            } else {
                content.setText(Html.fromHtml(fulltext));
            }
        } else {
            agent.setText(Utils.bundleGetString(cache, "owner", "--"));
            Utils.setHighlight(content, fulltext, keywords);
        }

        // These lines follow the address, date and region lines written by doSetData, and the body
        // text, real or generated, ends the share text.
        shareContent += "招标编号: " + bidNumber.getText().toString() + "\r\n";
        shareContent += "招标类型: " + cate.getText().toString() + "\r\n";
        shareContent += "业主/代理: " + agent.getText().toString() + "\r\n";
        shareContent += "报名截止: " + deadline.getText().toString() + "\r\n";

        shareContent += "\r\n";
        shareContent += fulltext;

        // Called last so the base class passes on the finished share text.
        super.setData();
    }

    @Override
    protected void initWidgets() {
        agent = (TextView) view.findViewById(R.id.agent);
        bidNumber = (TextView) view.findViewById(R.id.bid_number);
        cate = (TextView) view.findViewById(R.id.inf_cate);
        deadline = (TextView) view.findViewById(R.id.deadline);
        hasAttach = view.findViewById(R.id.hasAttachment);
        ((TextView) view.findViewById(R.id.declaration)).setText("导航网提供此招标公告、招标文件下载服务。如需下载，请访问官网 http://www.tenderinfo.example");
    }

}
