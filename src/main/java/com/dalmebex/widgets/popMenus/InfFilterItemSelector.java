/*
 * Builds drop-down filter popups anchored to filter-bar views: a region picker (areas, their
 * provinces, and cities filled in on demand), radio lists from stored lists or from given items, a
 * category picker and a keyword panel. Every builder passes its popup through initMenu, which
 * stores it in pops under the anchor and arms a dismiss hook. Each builder also calls
 * filterBarItemSelected, which highlights the anchor until that hook restores it. The region,
 * stage and category builders reuse a cached popup for the same anchor, while getItems and
 * getMyKeywords build a fresh one on every call. Selection clicks go to the caller's listener, and
 * expand-city clicks come back to this class's onClick.
 */
package com.dalmebex.widgets.popMenus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CategoryProject;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.sys.Region;
import com.dalmebex.misc.DisplayUtils;
import com.dalmebex.widgets.FlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfFilterItemSelector implements View.OnClickListener {

    /**
     * Holds one popup per anchor view and is written by initMenu. The region, stage and category
     * getters read it to skip rebuilding, and a later popup for the same anchor replaces the
     * earlier entry.
     */
    private Map<View, PopupWindow> pops = new HashMap<View, PopupWindow>();
    private Activity activity;
    private LayoutInflater inflater;
    private View.OnClickListener listener;
    /**
     * Region data source, created when a region popup is first built. showCities reads it later,
     * so it belongs to the most recently built region popup.
     */
    private Region region;
    /**
     * The anchor currently drawn as selected. filterBarItemSelected sets it, and
     * clearFilterBarItem and showSplit read it.
     */
    private FrameLayout selectedFilterBarItem;
    /**
     * Width and side of the last requested region popup, which showCities uses to place the
     * indicator. Both are updated on every getRegion call, even when the popup comes from the
     * cache.
     */
    private int regionMenuWidth;
    private boolean leftSide;
    private int dp1;

    public InfFilterItemSelector(Activity activity, View.OnClickListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.dp1 = DisplayUtils.dip2px(activity, 1);
    }

    /**
     * Right-side variant: the indicator offset is measured from the screen's right edge.
     */
    public PopupWindow getRegion(View refFooterView, int popWidth){
        return getRegion(refFooterView, popWidth, false);
    }

    /**
     * On the first call for an anchor, builds a scrolling panel: a leading row, a 1-pixel divider,
     * then one row per area listing its provinces. Later calls return the cached popup. In both
     * cases the anchor is highlighted before returning, so the caller only has to show the popup.
     */
    public PopupWindow getRegion(View refFooterView, int popWidth, boolean leftSide) {
        this.regionMenuWidth = popWidth;
        this.leftSide = leftSide;
        PopupWindow cachedPopupWindow = pops.get(refFooterView);
        if (cachedPopupWindow == null) {
            region = new Region(activity);
            ScrollView rootView = (ScrollView) inflater.inflate(R.layout.scroll_selector, null);
            LinearLayout root = (LinearLayout) rootView.findViewById(R.id.selector_panel);
            root.setBackgroundResource(R.drawable.pop_menu);
            View bu = inflater.inflate(R.layout.select_row_region1, null);
            TextView buName = (TextView) bu.findViewById(R.id.areaname);
            buName.setText("不限");
            // The leading row carries an empty code and reaches the caller's listener like any
            // other choice.
            buName.setTag(R.id.tag_code, "");
            buName.setOnClickListener(listener);
            root.addView(bu);

            TextView line = new TextView(activity);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.parseColor("#CCCCCC"));
            root.addView(line);

            // Each area row has a single city container and indicator shared by all of its
            // provinces, so only one province's cities can show per area.
            for (Bundle area : region.getAreas()) {
                View row = inflater.inflate(R.layout.select_row_region1, null);
                LinearLayout provinceContainer = (LinearLayout) row.findViewById(R.id.area_selector);

                TextView areaView = (TextView) row.findViewById(R.id.areaname);
                areaView.setText(area.getString("name"));
                areaView.setTag(R.id.tag_code, area.getString("code"));
                FlowLayout cityContainer = (FlowLayout) row.findViewById(R.id.city_selector);
                ImageView indicator = (ImageView) row.findViewById(R.id.indicator);

                List<Bundle> provinces = region.getProvincesOfArea(area);
                // The area's province list is stored on the area label as a tag object, and
                // nothing in this class reads it back.
                areaView.setTag(R.id.tag_object, provinces);

                for (Bundle aProvince : provinces) {
                    LinearLayout provinceLayout = (LinearLayout) inflater.inflate(R.layout.item_to_select_with_child, null);

                    TextView provinceName = (TextView) provinceLayout.findViewById(R.id.item_name);
                    provinceName.setText(aProvince.getString("name"));
                    provinceName.setTag(R.id.tag_code, aProvince.getString("code"));
                    // Tapping the province name is a selection, handled by the caller's listener.
                    provinceName.setOnClickListener(listener);

                    // The child label is the expand control. Its tags carry the row's city
                    // container, the province code and the row's indicator, which showCities reads
                    // back, and its clicks come to this class's onClick.
                    TextView childBu = (TextView) provinceLayout.findViewById(R.id.child_name);
                    childBu.setTag(R.id.tag_first, cityContainer);
                    childBu.setTag(R.id.tag_second, aProvince.getString("code"));
                    childBu.setTag(R.id.tag_third, indicator);
                    childBu.setOnClickListener(this);
                    provinceContainer.addView(provinceLayout);
                }
                root.addView(row);
                // The outer background is set inside the loop, so with no areas only the inner
                // panel gets the pop_menu background.
                rootView.setBackgroundResource(R.drawable.pop_menu);
            }
            PopupWindow popupWindow = new PopupWindow(rootView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            initMenu(refFooterView, popupWindow);
            cachedPopupWindow = popupWindow;
        }
        filterBarItemSelected(refFooterView);
        return cachedPopupWindow;
    }

    /**
     * The city container and indicator expanded last, so hideCities can collapse exactly one row.
     * Both are always assigned together, so lastIndicator is non-null whenever lastShow is.
     */
    ImageView lastIndicator;
    View lastShow;

    private void hideCities() {
        if (lastShow != null) {
            lastIndicator.setVisibility(View.GONE);
            lastShow.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the previously expanded row, then refills this row's container with fresh city
     * labels from region for the tapped province; each label goes to the caller's listener.
     * Rebuilding on every tap keeps one province's cities in a container even when several
     * provinces share the row.
     */
    private void showCities(View triggerView) {
        hideCities();

        FlowLayout cityContainer = (FlowLayout) triggerView.getTag(R.id.tag_first);
        ImageView indicator = (ImageView) triggerView.getTag(R.id.tag_third);
        lastShow = cityContainer;
        lastIndicator = indicator;
        cityContainer.removeAllViews();

        String provinceCode = (String) triggerView.getTag(R.id.tag_second);
        List<Bundle> cities = region.getCitiesOfProvince(provinceCode);
        for (Bundle aCity : cities) {
            TextView view = new TextView(activity);
            view.setTextColor(Color.parseColor("#FFFFFF"));
            view.setText(aCity.getString("name"));
            view.setTag(R.id.tag_code, aCity.getString("code"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setPadding(5, 0, 5, 0);
            cityContainer.addView(view);
            view.setOnClickListener(listener);
        }

        // The indicator's right margin places it under the tapped label. The margin is the popup
        // width (if leftSide) or the screen width, minus the label's screen x, minus its width,
        // plus 4 dp. For example, with a 1080 px screen, a label at x 900 that is 120 wide, and
        // dp1 of 3: 1080 - 900 - 120 + 12 = 72 px.
        int screenWidth = DisplayUtils.getDisplayMetrics(activity).widthPixels;
        int[] location = new int[2];
        triggerView.getLocationOnScreen(location);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        int right = (leftSide ? regionMenuWidth : screenWidth) - location[0] - triggerView.getWidth() + dp1 * 4;
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, right, layoutParams.bottomMargin);
        indicator.setLayoutParams(layoutParams);
        cityContainer.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks on child labels expand their province's cities, and a click on a view with id
     * selector_panel collapses the open row. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.child_name:
                showCities(v);
                break;
            case R.id.selector_panel:
                hideCities();
                break;
        }
    }

    /**
     * A radio menu filled from the stored list keyed project_stages and cached per anchor.
     */
    public PopupWindow getStage(View view, int popWidth) {
        return getRadioMenu(view, "project_stages", popWidth);
    }

    /**
     * Builds a new popup on every call, with one radio button per item tagged with its code and a
     * 1-pixel divider between neighbours. For example, three items give button, divider, button,
     * divider, button. The popup replaces any earlier pops entry for this anchor, but nothing
     * reads it back from there.
     */
    public PopupWindow getItems(List<Bundle> items, View view, int popWidth) {
        RadioGroup radioGroup = (RadioGroup) inflater.inflate(R.layout.radio_group, null);
        radioGroup.setBackgroundResource(R.drawable.pop_menu);
        for (Bundle item : items) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.radio_button_selector_without_button, null);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(item.getString("name"));
            button.setTag(R.id.tag_code, item.getString("code"));
            button.setOnClickListener(listener);
            radioGroup.addView(button);

            if (items.indexOf(item) != (items.size() - 1)) {
                TextView splitH = (TextView) inflater.inflate(R.layout.split_horizional, null);
                splitH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                radioGroup.addView(splitH);
            }
        }
        PopupWindow popupWindow = new PopupWindow(radioGroup, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        initMenu(view, popupWindow);
        filterBarItemSelected(view);
        return popupWindow;
    }

    /**
     * Shows a hint panel when myKeywords is blank after trimming. Otherwise it checks one
     * search-type button and lists the keywords as clickable labels. myKeywords must be non-null,
     * and searchType must be non-null when searchFuj is false. The activity must implement
     * RadioGroup.OnCheckedChangeListener, or the cast below throws.
     */
    public PopupWindow getMyKeywords(View view, String myKeywords, String searchType, boolean searchFuj, int popWidth) {
        View rootView = inflater.inflate(R.layout.my_keywords, null);
        View noKeywordsLayout = rootView.findViewById(R.id.noKeywords);
        View hasKeywordsLayout = rootView.findViewById(R.id.keywordsSelector);
        if (myKeywords.trim().equals("")) {
            noKeywordsLayout.setVisibility(View.VISIBLE);
            hasKeywordsLayout.setVisibility(View.GONE);
        } else {
            noKeywordsLayout.setVisibility(View.GONE);
            hasKeywordsLayout.setVisibility(View.VISIBLE);
            RadioButton searchOnlyTitle = (RadioButton) rootView.findViewById(R.id.st1);
            RadioButton searchFulltext = (RadioButton) rootView.findViewById(R.id.st2);
            RadioButton searchTitleContent = (RadioButton) rootView.findViewById(R.id.st3);
            // All three buttons are cleared first so that only the chosen one ends up checked.
            // searchFuj takes priority, then searchType "2" selects st3, and any other value
            // selects st1.
            searchOnlyTitle.setChecked(false);
            searchFulltext.setChecked(false);
            searchTitleContent.setChecked(false);
            if (searchFuj) {
                searchFulltext.setChecked(true);
            } else {
                if (searchType.equals("2")) {
                    searchTitleContent.setChecked(true);
                } else {
                    searchOnlyTitle.setChecked(true);
                }
            }
            FlowLayout flowLayout = (FlowLayout) rootView.findViewById(R.id.keywords);
            // Splits on single spaces, so "a b" gives two labels and a double space gives an empty
            // label between them.
            for (String keyword : myKeywords.split(" ")) {
                TextView v = (TextView) inflater.inflate(R.layout.selected_province, null);
                v.setText(keyword);
                v.setOnClickListener(listener);
                flowLayout.addView(v);
            }
            RadioGroup group = (RadioGroup) rootView.findViewById(R.id.searchType);
            group.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) activity);
        }
        PopupWindow popupWindow = new PopupWindow(rootView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        initMenu(view, popupWindow);
        filterBarItemSelected(view);
        return popupWindow;
    }

    /**
     * Same layout as getItems, but it uses the button-style radio row, loads its items from
     * CommonList under lstKey, and caches the popup per anchor so the list is read only once.
     */
    private PopupWindow getRadioMenu(View footerView, String lstKey, int popWidth){
        PopupWindow cachedPopupWindow = pops.get(footerView);
        if (cachedPopupWindow == null) {
            RadioGroup radioGroup = (RadioGroup) inflater.inflate(R.layout.radio_group, null);
            radioGroup.setBackgroundResource(R.drawable.pop_menu);
            CommonList list = new CommonList(activity, lstKey);
            List<Bundle> items = list.fetchAll();
            for (Bundle item : items) {
                RadioButton button = (RadioButton) inflater.inflate(R.layout.radio_button_selector_button, null);
                button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setText(item.getString("name"));
                button.setTag(R.id.tag_code, item.getString("code"));
                button.setOnClickListener(listener);
                radioGroup.addView(button);

                if (items.indexOf(item) != (items.size() - 1)) {
                    TextView splitH = (TextView) inflater.inflate(R.layout.split_horizional, null);
                    splitH.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    radioGroup.addView(splitH);
                }
            }
            PopupWindow popupWindow = new PopupWindow(radioGroup, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            initMenu(footerView, popupWindow);
            cachedPopupWindow = popupWindow;
        }
        filterBarItemSelected(footerView);
        return cachedPopupWindow;
    }

    /**
     * Cached per anchor. Parent rows and their child labels are tagged with their id field rather
     * than a code, and all of them go to the caller's listener. The leading row carries an empty
     * code.
     */
    public PopupWindow getProjectCategory(View refFooterView, int popWidth) {
        PopupWindow cachedPopupWindow = pops.get(refFooterView);
        if (cachedPopupWindow == null) {
            View rootView = inflater.inflate(R.layout.scroll_selector, null);
            LinearLayout root = (LinearLayout) rootView.findViewById(R.id.selector_panel);
            root.setBackgroundResource(R.drawable.pop_menu);
            CategoryProject project = new CategoryProject(activity);
            View bu = inflater.inflate(R.layout.select_row_category, null);
            TextView buName = (TextView) bu.findViewById(R.id.cate_parent);
            buName.setText("不限");
            buName.setTag(R.id.tag_code, "");
            buName.setOnClickListener(listener);
            root.addView(bu);

            for (Bundle area : project.getParents()) {
                View row = inflater.inflate(R.layout.select_row_category, null);
                TextView areaView = (TextView) row.findViewById(R.id.cate_parent);
                areaView.setText(area.getString("name"));
                areaView.setTag(R.id.tag_code, area.getString("id"));
                areaView.setOnClickListener(listener);
                List<Bundle> children = project.getChildren(area.getString("id"));
                FlowLayout flowLayout = (FlowLayout) row.findViewById(R.id.cate_children);
                for (Bundle child : children) {
                    TextView tv = (TextView) inflater.inflate(R.layout.item_to_select, null);
                    tv.setText(child.getString("name"));
                    tv.setTag(R.id.tag_code, child.getString("id"));
                    tv.setOnClickListener(listener);
                    flowLayout.addView(tv);
                }
                root.addView(row);
            }
            // Unlike the other menus, this popup's height fills the parent.
            PopupWindow popupWindow = new PopupWindow(rootView, popWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            initMenu(refFooterView, popupWindow);
            cachedPopupWindow = popupWindow;
        }
        filterBarItemSelected(refFooterView);
        return cachedPopupWindow;
    }

    /**
     * Runs once for each newly built popup: it records the popup for the anchor and lets an
     * outside touch or the back key dismiss it, with an empty background drawable set alongside.
     * Each dismissal restores the highlighted anchor.
     */
    private void initMenu(View footerView, final PopupWindow popupWindow) {
        pops.put(footerView, popupWindow);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearFilterBarItem();
            }
        });
    }

    /**
     * Only FrameLayout anchors are highlighted. Their first child must be a TextView and their
     * parent a LinearLayout, as showSplit requires. Other anchors leave the previous selection in
     * place, so a later dismiss restores that earlier item.
     */
    private void filterBarItemSelected(View view) {
        if (view instanceof FrameLayout) {
            selectedFilterBarItem = (FrameLayout) view;
            TextView textView = (TextView) selectedFilterBarItem.getChildAt(0);
            textView.setTextAppearance(activity, R.style.FilterBarItemTextSelected);
            selectedFilterBarItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
            showSplit(false);
        }
    }

    /**
     * Reverts the text style and background and shows the neighbouring siblings again. It does
     * nothing before any anchor has been highlighted. selectedFilterBarItem is not cleared here,
     * so repeated dismissals apply the same reset again.
     */
    private void clearFilterBarItem() {
        if (selectedFilterBarItem == null) return;
        TextView textView = (TextView) selectedFilterBarItem.getChildAt(0);
        textView.setTextAppearance(activity, R.style.FilterBarItemText);
        selectedFilterBarItem.setBackgroundColor(Color.parseColor("#FF901E"));
        showSplit(true);
    }

    /**
     * Hides or shows the siblings directly before and after the selected item in its LinearLayout.
     * With children [a, item, b] and the item at index 1, indexes 0 and 2 change, while an item at
     * either end touches only its single neighbour. INVISIBLE keeps their space, so the bar layout
     * does not shift.
     */
    private void showSplit(boolean show) {
        LinearLayout layout = (LinearLayout) selectedFilterBarItem.getParent();
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = layout.getChildAt(i);
            if (view == selectedFilterBarItem) {
                if (i > 0) {
                    View v = layout.getChildAt(i - 1);
                    v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
                if (i < (childCount - 1)) {
                    View v = layout.getChildAt(i + 1);
                    v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

}
