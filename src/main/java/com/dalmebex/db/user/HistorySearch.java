/*
 * Base for saved searches: newRecord() fills each "_text" column with readable text for its coded
 * value. Region text comes from Region. The other "_text" columns are resolved through CommonList,
 * using the column name without its suffix as the key.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;

import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.sys.Region;

public class HistorySearch extends History {

    public static final String REGION_TEXT = "region_text";
    public static final String POSITION = "search_position";
    public static final String POSITION_TEXT = "search_position_text";

    public static final String PERIOD = "search_period";
    public static final String PERIOD_TEXT = "search_period_text";
    public static final String PERIOD_FROM = "search_period_from";
    public static final String PERIOD_TO = "search_period_to";

    public static final String REGION = "region";
    public static final String KEYWORDS_INCLUDE = "kws_inc";

    HistorySearch(Context context) {
        super(context);
    }

    @Override
    public Bundle newRecord() {
        Region region = new Region(context);
        Bundle bundle = super.newRecord();
        // Region text is set here, and the loop below skips columns starting with "region", so
        // this value is not overwritten.
        bundle.putString(HistorySearch.REGION_TEXT, region.getRegionString(bundle.getString(HistorySearch.REGION)));
        String key, text;
        for (String columm : fields) {
            if (!columm.startsWith("region") && columm.endsWith("_text")) {
                // E.g. "search_period_text" gives the key "search_period", whose coded value in
                // the bundle CommonList.getName turns into text.
                key = columm.substring(0, columm.indexOf("_text"));
                text = CommonList.getName(context, bundle, key);
                bundle.putString(columm, text);
            }
        }

        return bundle;
    }

}
