/*
 * Feeds a fixed six-row list of labelled calculation results. Labels are read from configured
 * properties, and values come from a list of char sequences that setData can swap. Each row shows
 * its label followed by "=" and its value, shrinking long values and colouring the sixth row by
 * its sign.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.SkinUtility;
import com.drateto.variable.object.AppConfig;
import theme.ThemeColors2;

import java.util.ArrayList;
import java.util.Properties;

public class CalculatingResultAdapter extends BaseAdapter 
{
	private ArrayList<CharSequence> data;
	private Context context;
	private String[] labels = null;
	private int mode = DrawableIds.forward;
	protected Properties properties;
	/**
	 * Label order matches row positions 0 to 5; a missing property yields an empty label.
	 */
	public CalculatingResultAdapter(Context context, ArrayList<CharSequence> data)
	{
		this.data = data;
		this.context = context;
		properties = ConfigLoader.loadProperties(context);
		labels = new String[6];
		labels[0] = properties.getProperty("FINANCE_TOOL_TOTAL_BUY_COST", "");
		labels[1] = properties.getProperty("FINANCE_TOOL_STOCK_AMOUNT", "");
		labels[2] = properties.getProperty("FINANCE_TOOL_STOCK_COST", "");
		labels[3] = properties.getProperty("FINANCE_TOOL_NET_SELL_PROFIT", "");
		labels[4] = properties.getProperty("FINANCE_TOOL_CASH_DIVIDEND_AMOUNT", "");
		labels[5] = properties.getProperty("FINANCE_TOOL_PROFIT_LOSS_AMOUNT", "");
	}
	public void setData(ArrayList<CharSequence> data)
	{
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		// Always six rows regardless of data size, so a non-empty data list must hold at least six
		// entries or the later positions fail.
		return 6;
	}

	@Override
	public Object getItem(int position) 
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ViewHolder holder;
		if(convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(AppConfig.uiVersion==3){
				convertView = mInflater.inflate(LayoutIds.item_calculating_pl_result_v3, null);
			}else{
				convertView = mInflater.inflate(LayoutIds.item_calculating_pl_result, null);
			}
									  
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(WidgetResourceIds.androidcht_ui_calculating_tabcontent2_listitem_title);

			holder.result = (TextView) convertView.findViewById(WidgetResourceIds.androidcht_ui_calculating_tabcontent2_listitem_result);
			// The layout's original size in pixels is kept so a reused row can return to it after
			// being shrunk.
			holder.resultTextSize = holder.result.getTextSize();
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

			holder.title.setText(labels[position]+"=");

			// With null or empty data, every row shows its label and an empty result.
			if(data != null && data.size()>0){
				// Values over 14 characters drop to 12 sp, since setTextSize(float) uses sp units;
				// the restore passes pixels explicitly.
				if(data.get(position).toString().length()>14)
					holder.result.setTextSize(12);
				else
					holder.result.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.resultTextSize);
				if(position == 5)
				{
					// The sixth value must parse as a number or Double.valueOf throws. For
					// example, "12.5" gets a leading plus and the gain colour, "-3" keeps its own
					// sign with the loss colour, and zero shows as "0" in a neutral colour.
					if(Double.valueOf(data.get(position).toString())>0)
					{
						holder.result.setText("+"+String.valueOf(data.get(position)));
						holder.result.setTextColor(Color.parseColor("#D32F2F"));
					}
					else if(Double.valueOf(data.get(position).toString())<0)
					{
						holder.result.setText(data.get(position));
						holder.result.setTextColor(Color.parseColor("#2E7D32"));
					}
					else
					{
						holder.result.setText("0");
						if(AppConfig.uiVersion==3){
							holder.result.setTextColor(SkinUtility.getSkinColor(ThemeColors2.neutralColor));	
						}else{
							holder.result.setTextColor(Color.BLACK);
						}								
					}
				}
				else{
					holder.result.setText(data.get(position));
					holder.result.setTextColor(Color.parseColor("#0000FF"));	
				}
			}
			else{
				holder.result.setText("");					
			}
						
		return convertView;
	}
	
	static class ViewHolder 
	{
		TextView title;
		TextView result;
		float resultTextSize;
	}
}
