/*
 * Detail screen for a project record: initWidgets binds the project views, and setData fills tags,
 * facts, summary, full text and contact from the cache bundle. It then builds a long share text
 * from what the views show and calls the base setData. The category comes from the fragment
 * arguments rather than the fetched record, and a usable contact is pushed to the host activity,
 * which must be a DetailsProjectFragmentActivity.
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
import com.dalmebex.activities.DetailsProjectFragmentActivity;
import com.dalmebex.misc.Utils;

public class DetailsContentProjectFragment extends DetailsContentFragment {
    View tagGz;
    TextView tagHs;
    TextView tagStage;
    TextView status;
    TextView cate;
    TextView xz;

    TextView invest;
    TextView build;
    TextView equips;
    TextView address;
    TextView inf_owner;
    TextView contentPlus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.details_project_content, container, false);
        init();
        return view;
    }

    /* 项目信息设置 */
    @Override
    protected void setData() {
        // The tag_gz view is hidden for every record.
        tagGz.setVisibility(View.GONE);

        String lv = Utils.bundleGetString(cache, "infoly", "--");
        // The tag shows only when "infoly" holds something other than the "--" default.
        if (lv.equals("--")) {
            tagHs.setVisibility(View.GONE);
        } else {
            tagHs.setText(lv);
            tagHs.setVisibility(View.VISIBLE);
        }
        tagStage.setText(Utils.bundleGetString(cache, "progress_name", ""));

        status.setText("仅供参考");
        // Unlike the other fields this one is read from args, not from the fetched cache.
        cate.setText(Utils.bundleGetString(args, "cate", "--"));
        xz.setText(Utils.bundleGetString(cache, "p_xz", "--"));
        // Markup tags are stripped from the investment value before display.
        invest.setText(Utils.stripTags(Utils.bundleGetString(cache, "gm", "--")));
        build.setText(Utils.bundleGetString(cache, "builtmj", "--"));
        equips.setText(Utils.bundleGetString(cache, "sb_name", "--"));

        Utils.setHighlight(content, Utils.bundleGetString(cache, "content_s", "--"), keywords);
        // With no "content" entry, address, owner and the extra text all show "--", and the share
        // text gets an empty full-text part.
        String fulltext = cache.getString("content");
        if (fulltext == null) {
            address.setText("--");
            inf_owner.setText("--");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentPlus.setText(Html.fromHtml("--", Html.FROM_HTML_MODE_COMPACT));
            } else {
                contentPlus.setText(Html.fromHtml("--"));
            }
        } else {
            Utils.setHighlight(contentPlus, fulltext, keywords);
            inf_owner.setText(Utils.bundleGetString(cache, "owner", "--"));
            address.setText(Utils.bundleGetString(cache, "xmaddr", "--"));
        }

        Utils.autoHideTextView(new TextView[]{tagStage,content});

        String contact = Utils.bundleGetString(cache, "lx_content", "");
        // The "没有联系人信息" text is used only in the share text; the activity is not given a contact
        // in this case.
        if ((contact.equals("") || contact.equals("--"))) {
            contact = "没有联系人信息";
        } else {
            // indexOf equals lastIndexOf when the text holds zero or one "\r\n"; only then are
            // spaces turned into line breaks, so "Li 138" becomes "Li\r\n138" while text already
            // split over several lines is kept.
            if (contact.indexOf("\r\n") == contact.lastIndexOf("\r\n")) {
                contact = contact.replaceAll(" ", "\r\n");
            }
            ((DetailsProjectFragmentActivity) activity).setContact(contact);
        }

        // Built from the views' texts rather than the bundle, so the share shows the same "--"
        // fallbacks the screen shows.
        shareContent += "项目状态: " + status.getText().toString() + "\r\n";
        shareContent += "进展阶段: " + tagStage.getText().toString() + "\r\n";
        shareContent += "项目行业: " + cate.getText().toString() + "\r\n";
        shareContent += "项目性质: " + xz.getText().toString() + "\r\n";
        shareContent += "项目地址: " + address.getText().toString() + "\r\n";
        shareContent += "业主单位: " + inf_owner.getText().toString() + "\r\n";
        shareContent += "投资金额: " + invest.getText().toString() + "\r\n";
        shareContent += "建筑面积: " + build.getText().toString() + "\r\n";
        shareContent += "\r\n";
        shareContent += "相关工程/设备/服务: " + "\r\n";
        shareContent += equips.getText().toString() + "\r\n";
        shareContent += "\r\n";
        shareContent += "项目概况: " + "\r\n";
        shareContent += content.getText().toString() + "\r\n";
        // The full text follows the summary directly, with no heading of its own.
        shareContent += fulltext != null ? fulltext : "";
        shareContent += "\r\n";
        shareContent += "\r\n";
        shareContent += "联系人: " + "\r\n";
        shareContent += contact;

        // Called last so the base class passes on the finished share text.
        super.setData();
    }

    @Override
    protected void initWidgets() {
        tagGz = view.findViewById(R.id.tag_gz);
        tagHs = (TextView) view.findViewById(R.id.tag_hs);
        tagStage = (TextView) view.findViewById(R.id.tag_stage);
        status = (TextView) view.findViewById(R.id.project_status);
        cate = (TextView) view.findViewById(R.id.inf_cate);
        xz = (TextView) view.findViewById(R.id.project_xz);
        invest = (TextView) view.findViewById(R.id.inf_invest);
        build = (TextView) view.findViewById(R.id.inf_build);
        equips = (TextView) view.findViewById(R.id.relate_equips);
        address = (TextView) view.findViewById(R.id.address);
        inf_owner = (TextView) view.findViewById(R.id.inf_owner);
        contentPlus = (TextView) view.findViewById(R.id.content_plus);
    }

}
