/*
 * Resolves six-digit region codes against the packaged region table: the first two digits identify
 * a province and the middle two a city, and a province row ends in 0000. It inherits Area's
 * code-keyed lookup and keeps a separate Area helper for the area table, whose rows are cached on
 * first request. The name methods build display strings by combining a city's own row with its
 * province's row.
 */
package com.dalmebex.db.sys;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class Region extends Area {

	List<Bundle> areas;
	Area area;

	public Region(Context ctx) {
		super(ctx);
		area = new Area(ctx);
		table = "region";
	}

	public List<Bundle> getAreas() {
		if (areas == null) {
			areas = area.fetchAll(null);
		}
		return areas;
	}

	public List<Bundle> getProvincesOfArea(String area) {
		String condition = "area = " + area;
		return fetchAll(condition);
	}

	public List<Bundle> getProvincesOfArea(Bundle areabd) {
		return getProvincesOfArea(areabd.getString("code"));
	}

	public List<Bundle> getCitiesOfProvince(String province) {
		// For 110000 this yields code like '11%' and code <> '110000', which matches every row
		// sharing the province prefix except the province itself.
		String condition = "code like '" + province.substring(0, 2)
				+ "%' and code <> '" + province + "'";
		return fetchAll(condition);
	}
	
	public String getProvinceNameOfCity(String city) {
		String code = city.substring(0, 2) + "0000";
		Bundle bd = fetch(code);
		return bd != null ? bd.getString("name") : "";
	}

	public static boolean isProvince(String region) {
		// Null, or any length other than six, counts as a province; for 110100 the middle digits
		// are 01, so it is not one.
		return region != null && region.length() == 6 ? region.substring(2, 4).equals("00") : true;
	}

	public String getRegionString(String regions) {
		String s = "";
		if (regions != null && !regions.equals("")) {
			String[] regionsArr = regions.split(",");
			s = getName(regionsArr[0]);
			if (!isProvince(regionsArr[0])) {
				s = getProvinceNameOfCity(regionsArr[0]) + "." + s;
			}
			if (regionsArr.length > 1) {
				s += "等" + regionsArr.length + "个";
			}
		} else {
			s = "全国";
		}
		return s;
	}

	public String getFullName(String region) {
		if (region == null || region.equals("") || region.equals("null") || region.equals("990000")) return "跨省";
		String s;
		s = getName(region);
		if (s == null || s.equals("")) return "";
		if (!isProvince(region)) {
			String p = getProvinceNameOfCity(region);
			if (!p.equals(s)) {
				s = p + "." + s;
			}
		}
		return s;
	}

	public String getName(String region) {
		if (region == null || region.length() != 6) return "";
		// Codes are truncated to city level first, so 110105 looks up 110100.
		Bundle data = fetch(region.substring(0, 4) + "00");
		if (data == null) return "";
		return data.getString("name");
	}

}
