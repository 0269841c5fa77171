/*
 * Lets the user pick search regions from a list of areas and their provinces, and keeps the picks
 * as tappable chips in a flow layout. init builds one row per area from Region and restores
 * earlier picks from the "region_codes" extra. Every click goes through onClick, which opens a
 * province's cities, clears the picks after confirmation, hides the open city box, or adds the
 * clicked area, province or city. isNotSelected keeps the picks free of duplicates and of cities
 * already covered by a chosen province. onBackPressed returns the chosen codes as one comma-joined
 * string under the result code it was given.
 */
package com.dalmebex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.Region;
import com.dalmebex.misc.MyAnimation;
import com.dalmebex.widgets.FlowLayout;

import java.util.List;

public class SelectorRegionActivity extends BaseActivity {
	FlowLayout regionsSelected;
	Bundle bundle;
	Region region;
	/**
	 * The city box and arrow now shown; showCities sets both together, so lastIndicator is
	 * non-null whenever lastShow is.
	 */
	View lastShow;
	ImageView lastIndicator;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_region);
		init();
	}
	
	protected void init(){
		super.init();
		setTitleString("请选择搜索区域");
		bundle = getIntent().getExtras();
		
		LinearLayout selector = (LinearLayout)findViewById(R.id.selector_panel);
		selector.setOnClickListener(this);
		region = new Region(this);
		LinearLayout ll = null;
		ImageView indicator = null;
		FlowLayout city_box = null;
		LinearLayout area_selector = null;
		List<Bundle> provinces = null;
		// Each area gets one row whose single city box and indicator are shared by all its
		// provinces, so opening another province in the same area replaces the cities shown there.
		for(Bundle area: region.getAreas()){
			ll= (LinearLayout) inflater.inflate(R.layout.select_row_region, null);	
			area_selector = ll.findViewById(R.id.area_selector);

			//area name
			TextView area_name = (TextView)inflater.inflate(R.layout.item_to_select, null);
			area_name.setTextAppearance(this, R.style.BoldText);
			area_name.setText(area.getString("name"));
			area_name.setTag(R.id.tag_code, area.get("code"));
			area_name.setOnClickListener(this);
			area_selector.addView(area_name);

			city_box = ll.findViewById(R.id.city_selector);
			indicator = ll.findViewById(R.id.indicator);
			provinces = region.getProvincesOfArea(area);
			// The area label carries its province list so that one click on it can add every
			// province in addToSelected.
			area_name.setTag(R.id.tag_object, provinces);
			 	
			for(Bundle province: provinces){
				//province name
				LinearLayout holder = (LinearLayout) inflater.inflate(R.layout.item_to_select_with_child, null);
						
				TextView name = (TextView)holder.findViewById(R.id.item_name);
				name.setText(province.getString("name"));
				name.setTag(R.id.tag_code, province.get("code"));
				name.setOnClickListener(this);
						
				//toggle for cities
				TextView toggle = (TextView)holder.findViewById(R.id.child_name);
				// The toggle carries all that showCities needs: the row's city box, the province
				// code and the row's arrow.
				toggle.setTag(R.id.tag_first, city_box);
				toggle.setTag(R.id.tag_second, province.get("code"));
				toggle.setTag(R.id.tag_third, indicator);	
				toggle.setOnClickListener(this);	
				area_selector.addView(holder);
			}
			selector.addView(ll);
		}

		//selected regions
		regionsSelected = (FlowLayout) findViewById(R.id.regsionsSelected);
		findViewById(R.id.emptySelection).setOnClickListener(this);

		//show selected if have
		String selected = bundle.getString("region_codes", "");
		if(selected.equals("")){
			emptySelection();
		}else{
			// Each stored code is re-added through doAddToSelected, so the duplicate and coverage
			// rules run again; the trailing comma written by onBackPressed gives no empty entry,
			// because String.split drops trailing empty strings.
			String[] regsStr = selected.split(",");
			for(int i=0; i<regsStr.length; i++){
				doAddToSelected(regsStr[i], region.getFullName(regsStr[i]));
			}
		}	
	}
	

	private void hideCities(){
		if(lastShow != null){
			lastIndicator.setVisibility(View.GONE);
			lastShow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v){
		// Area names, province names and city labels have no case of their own, so they fall to
		// default and are added to the selection.
		switch(v.getId()){
		case R.id.child_name:
			showCities(v);
			break;
		case R.id.emptySelection:
			confirmEmptySelection();
			break;
		case R.id.selector_panel:
			hideCities();
			break;
		default:
			addToSelected(v);
		}	
	}

	private void confirmEmptySelection(){
		new AlertDialog.Builder(this)
		.setTitle("确定清空已选择区域?")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				emptySelection();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * The chip added here has no code tag, which marks it as the "全国" entry: onBackPressed skips
	 * it and isNotSelected removes it once anything else is added. region_code is null only on
	 * this path, after the box has been emptied, so the loop in isNotSelected that calls substring
	 * on it never runs.
	 */
	private void emptySelection(){
		regionsSelected.removeAllViews();
		doAddToSelected(null, "全国");	
	}
	
	/**
	 * Returns true if region_code may be added, walking the chips from last to first. It returns
	 * false when the code is already there, or when its province (first two characters plus
	 * "0000") is there. When adding a province it fades out that province's cities: adding
	 * "320000" removes "320500", since "32"+"0000" equals it; adding "320500" while "320000" is
	 * present returns false. Chips leave the layout only in the animation end callback, not inside
	 * this loop.
	 */
	private boolean isNotSelected(final String region_code){
		boolean flag = true;
		int i;
		boolean isProvince = Region.isProvince(region_code);
		//is selected?
		for( i = regionsSelected.getChildCount() - 1 ; i >=0; i-- ){
			View exist = regionsSelected.getChildAt(i);
			if(exist == null) continue;
			String code = (String) exist.getTag(R.id.tag_code);
			if(code == null){
				//deal with 全国. remove it
				removeSelected(exist);
				continue;
			}
			if(code.equals(region_code)){
				flag = false;
				break;
			}else{
				if(code.equals(region_code.substring(0,2)+"0000")){
					flag = false;
					break;
				}else if(isProvince && region_code.equals(code.substring(0,2)+"0000")){
					removeSelected(exist);
				}
			}		
		}//end of for
		
		return flag;
	}

	private void addToSelected(View v){
		String code = (String) v.getTag(R.id.tag_code);
		// A one-character code marks an area, whose province list from tag_object is added one
		// province at a time.
		if(code.length() == 1){ //area
			for(Bundle province: (List<Bundle>) v.getTag(R.id.tag_object)){
				doAddToSelected(province.getString("code"), province.getString("name"));
			}
		}else{
			String name = ((TextView)v).getText().toString();

			if(!Region.isProvince(code)){//city selected
				//for city with the same name of its province
				String p = region.getProvinceNameOfCity(code);
				if(!p.equals(name)){
					name = p + "." + name;
				}
			}			
			doAddToSelected(code, name);
		}
	}
	
	private void doAddToSelected(String region_code, String name){
		if(isNotSelected(region_code)){
			// Provinces and cities get different chip layouts; the code tag is what onBackPressed
			// collects, and tapping a chip fades it out.
			TextView newSelected = (TextView)inflater.inflate(
						Region.isProvince(region_code)? R.layout.selected_province : R.layout.selected_city, 
						null);
			newSelected.setText(name);
			if(region_code != null){
				newSelected.setTag(R.id.tag_code, region_code);
			}
			newSelected.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					removeSelected(v);					
				}
			});
			regionsSelected.addView(newSelected);
		}
	}
	

	private void showCities(View v){
		hideCities();
		FlowLayout city_box = (FlowLayout) v.getTag(R.id.tag_first);
		ImageView indicator = (ImageView) v.getTag(R.id.tag_third);
		lastShow = city_box;
		lastIndicator = indicator;
		// The box is refilled on each open because all provinces of the area row share it.
		city_box.removeAllViews();
		String province_code = (String) v.getTag(R.id.tag_second);
		//cities
		TextView city = null;
		for(Bundle c : region.getCitiesOfProvince(province_code)){
			city = new TextView(this);
			city.setTextColor(Color.parseColor("#FFFFFF"));
			city.setText(c.getString("name"));
			city.setTag(R.id.tag_code, c.get("code"));
			city.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			city.setPadding(5, 0, 5, 0);
			city_box.addView(city);
			city.setOnClickListener(this);
		}
		
		//locate indicator
		int[] xy = new int[2];
		// The arrow's left margin becomes the toggle's on-screen x plus 9 times dp1, so it lines
		// up under the tapped province.
		v.getLocationOnScreen(xy);
		LinearLayout.LayoutParams childView=(LinearLayout.LayoutParams)indicator.getLayoutParams(); 
		childView.setMargins(xy[0] + 9*dp1, childView.topMargin, childView.rightMargin, childView.bottomMargin);
		indicator.setLayoutParams(childView);
		//show
		city_box.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The chip stays in the layout until the fade-out ends, and is then removed in the animation
	 * callback.
	 */
	private void removeSelected(final View exist){
		MyAnimation.fadeOut(exist, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				regionsSelected.removeView(exist);
			}
		});		
	}
	
	public void onBackPressed(){
		//collect region codes
		int n = regionsSelected.getChildCount();
		// Builds a string such as "110000,320500," with a trailing comma; only the 全国 chip, which
		// has no code, is left out, so a nationwide choice gives "".
		String regions = "";
		TextView selReg = null;
		for(int i=0; i<n; i++){
			selReg = (TextView) regionsSelected.getChildAt(i);
			if(selReg.getTag(R.id.tag_code)!=null ){
				regions += selReg.getTag(R.id.tag_code) + ",";
			}
		}
		Intent data = new Intent();
		// The result code echoes the "code" int from the launching extras (0 if absent, as
		// Bundle.getInt gives), and bundle is then replaced by a new one holding only
		// region_codes.
		int code = bundle.getInt("code");
		bundle = new Bundle();
		bundle.putString("region_codes", regions);
		data.putExtras(bundle);
		setResult(code, data);		
		super.onBackPressed();
		// The slide-out is set after super.onBackPressed has finished the activity.
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}
}
