/*
 * List adapter for the warrant filter screen. Each row shows a filter's name and the label of its
 * currently selected option. Row names, codes and each filter's option lists come from a
 * Properties object, or from ConfigLoader when none is given, as comma-separated values.
 * selectedIndexes holds one option index per row; getView shows it, setSelectedIndex changes it,
 * and the getters turn fixed rows 0 to 6 into parsed codes or names. Missing lists leave null
 * arrays, which later throw NullPointerException.
 */
package com.drateto.widget;

import com.drateto.function.R;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Properties;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class WarrantFilterAdapter extends BaseAdapter{

	private String[] filterNames,filterCodes,sosNames,sotNames,typeValues,
	sideValues,dayValues,leverageValues,ratioValues;
	/**
	 * One option index per row. For the SOS and SOT rows, 0 means the blank or "all" entry
	 * inserted in front of the configured options.
	 */
	private int[] selectedIndexes;
	
	/**
	 * Fixed row positions used by the getters: 0 for SOS name, 1 for SOT name, 2 for type, 3 for
	 * side, 4 for day, 5 for ratio and 6 for leverage.
	 */
	private final int indexZero=0;
	private final int indexOne=1;
	private final int indexTwo=2;
	private final int indexThree=3;
	private final int indexFour=4;
	private final int indexFive=5;
	private final int indexSix=6;
	
	private Properties properties;
	private Context context;
	private int displayWidth;
	

	public WarrantFilterAdapter(Context context,Properties properties){
		this.properties = properties;
		this.context = context;
		initialize();
	}

	
	/**
	 * 從 property讀取<code>key</code>值的內容
	 * @param key
	 * @return 若沒有相對應的值則回傳 null
	 */
	private String[] loadValues(String key ){
		// Loads the config on first use when none was passed. A key with no string value is read
		// as a raw String[] entry; otherwise "1,5,10" becomes ["1","5","10"]. Any exception, such
		// as a ClassCastException, is swallowed and leaves null.
		String[] result = null;
		if(properties == null)
			properties = ConfigLoader.loadConfig(context);
			
		try {
			if(properties.getProperty(key) == null)
				result = (String[]) properties.get(key);
			else
				result = properties.getProperty(key).split(",");
		} catch(Exception e) {
			
		}
		
		return result;
	}
	
	private void initialize(){
		
		filterNames = loadValues("WARRANT_FILTER_Name");
		filterCodes = loadValues("WARRANT_FILTER_Code");
		
		// Sized from the name list, so the code list must be at least as long, or the loop below
		// throws.
		selectedIndexes = new int[filterNames.length];
		
		//default SOS 
		for(int index=0;index<filterNames.length;index++){
			if(filterCodes[index].equals("SOS")){
					// SOS_DEFAULT's first value is looked up in SOS_Code and stored as its
					// position + 1, to account for the inserted blank. With SOS_Code "A,B,C" and
					// default "B", the index is 2. No match leaves 0.
					if(properties.containsKey("SOS_DEFAULT") && 
							!loadValues("SOS_DEFAULT")[0].equals("")){
						String[] SOSCodeArray = loadValues("SOS_Code");
						for(int sosIndex=0;sosIndex<SOSCodeArray.length;sosIndex++){
							if(SOSCodeArray[sosIndex].equals(loadValues("SOS_DEFAULT")[0])){
								
								selectedIndexes[index]=sosIndex+1;
								break;
							}
						}
						
					}
			}else {
				selectedIndexes[index] = 0;
			}
		}
		
		displayWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		
		sosNames =loadValues("SOS_Code");
		// A blank is put in front so sosNames lines up with selectedIndexes, where 0 means no
		// selection.
		sosNames = insertDefault(sosNames , "" , 0);

		sotNames =loadValues("SOT_Code");
		sotNames = insertDefault(sotNames, "" , 0);

		typeValues=loadValues("WF_TYPE_Code");
		sideValues=loadValues("WF_SIDE_Code");
		dayValues=loadValues("WF_DAY_Code");

		leverageValues=loadValues("WF_LEVERAGE_Code");
		ratioValues=loadValues("WF_RATIO_Code");
	}
	
	/**
	 * Returns a new array one longer with defValue at index, leaving src unchanged. ["a","b"] with
	 * "x" at 0 gives ["x","a","b"]. A null src throws NullPointerException.
	 */
	private String[] insertDefault(String[] src,String defValue,int index){
		String[] result = new String[src.length+1];
		System.arraycopy(src, 0, result, 0, index);
		System.arraycopy(src, index, result, index+1, src.length-index);
		result[index] = defValue;
		return result;
	}
	
	
	public int getDay(){
		// The day, type, side, ratio and leverage lists get no inserted blank, so index 0 is their
		// first code. A non-numeric code throws NumberFormatException.
		return Integer.parseInt(dayValues[selectedIndexes[indexFour]]);
	}
	
	public Object getFilterCode(int position){
		return filterCodes[position];
	}
	
	public int getLeverage(){
		return Integer.parseInt(leverageValues[selectedIndexes[indexSix]]);
	}
	
	public String getSosName(){
		int selectedIndex = selectedIndexes[indexZero];
		// An index of 0 maps to "" rather than reading the inserted blank.
		if(selectedIndex==0)
			return "";
		else
			return sosNames[selectedIndex];
	}
	
	public int getRatio(){
		return Integer.parseInt(ratioValues[selectedIndexes[indexFive]]);
	}
	
	public String getSotName(){
		int selectedIndex = selectedIndexes[indexOne];
		if(selectedIndex==0)
			return "";
		else
			return sotNames[selectedIndex];
	}
	
	@Override
	public int getCount() {
		return filterNames.length;
	}

	@Override
	public Object getItem(int position) {
		return filterNames[position];
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Inflates a new row on every call and ignores convertView. Option labels are reloaded
		// from "<code>_Name" each time.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		layout = inflater.inflate(R.layout.list_cht_ui_item4, null);
		TextView textv01 = (TextView)layout.findViewById(R.id.listitem4_textv01);
		TextView textv02 = (TextView)layout.findViewById(R.id.listitem4_textv02);
		ImageView image = (ImageView)layout.findViewById(R.id.listitem4_image);
		textv01.setText(filterNames[position]);
		textv01.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx((Activity) context, 18));
		
		String[] filterValues = loadValues(filterCodes[position] + "_Name");
		
		if(filterCodes[position].equals("SOS")){
			// Labels for SOS and SOT get a leading "none" or "all" label, so label positions match
			// the blank-prefixed codes and selectedIndexes.
			filterValues = insertDefault(filterValues, "不限", 0);
		}else if(filterCodes[position].equals("SOT")){
			filterValues = insertDefault(filterValues, "全部產業" , 0);
		}

		textv02.setText(filterValues[selectedIndexes[position]]);
		textv02.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx((Activity) context, 16));
		return layout;
	}
	

	/**
	 * Returns the internal array itself, so a caller's writes change the adapter's state without
	 * notifying the list.
	 */
	public int[] getSelectedIndexes(){
		return selectedIndexes;
	}
	
	public int getSide(){
		return Integer.parseInt(sideValues[selectedIndexes[indexThree]]);
	}
	
	public int getType(){
		return Integer.parseInt(typeValues[selectedIndexes[indexTwo]]);
	}

	public void setSelectedIndex(int position,int selectedIndex){
		this.selectedIndexes[position]=selectedIndex;
		// Invalidation makes the list redraw, so the row shows the new label from getView.
		notifyDataSetInvalidated();
	}
}
