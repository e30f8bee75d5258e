/*
 * Shows a list of names read from configuration and opens a StockOptionListV2 screen for the
 * tapped row. onCreate fills sosCodes, sosNames and sosDefaults once. onCreateView binds a
 * SosAdapter to them and adds an item click listener that turns the row position into a code. Row
 * i pairs sosNames[i], which is displayed, with sosCodes[i], which is sent on tap, so both arrays
 * must share one order. sosNames needs at least as many entries as sosCodes, because the row count
 * comes from sosCodes.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import theme.ThemeColors2;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import com.drateto.variable.object.WarrantParameter;

public class StockOptionSosFragment extends BaseFragment {
    private final boolean enabled = false;
    /**
     * Codes sent when a row is tapped; while null, the adapter reports zero rows.
     */
    private String [] sosCodes;
    private String	  [] sosNames;
    private final String logTag = "StockOptionSOS";
    private View fragmentView;
    /**
     * Only the first entry is read, in the lookup at the end of onCreate.
     */
    private String[] sosDefaults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each list comes from a comma-separated property or, failing that, from an array entry
        if(sosCodes == null){
            if(configProperties.getProperty("SOS_Code") != null){
                sosCodes = configProperties.getProperty("SOS_Code").split(",");

            }else{
                if(configProperties.get("SOS_Code") != null){
                    sosCodes = (String[])configProperties.get("SOS_Code");
                }
            }

        }

        if(sosNames == null){

            if(configProperties.getProperty("SOS_Name") != null){
                sosNames = configProperties.getProperty("SOS_Name").split(",");

            }else{

                if(configProperties.get("SOS_Name") != null){
                    sosNames = (String[])configProperties.get("SOS_Name");
                }

            }
        }
        if(sosDefaults == null){

            if(configProperties.getProperty("SOS_DEFAULT") != null){
                sosDefaults = configProperties.getProperty("SOS_DEFAULT").split(",");
            }else{
                if(configProperties.get("SOS_DEFAULT") != null){
                    sosDefaults = (String[])configProperties.get("SOS_DEFAULT");
                }
            }

        }

        // Look up the default code among the configured codes
        if(sosCodes != null && sosDefaults != null && !sosDefaults[0].equals("")){


            for(int j =0; j < sosCodes.length; j++){
                if(sosCodes[j].equals(sosDefaults[0])){
                    break;
                }
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false keeps the inflated view detached; container only supplies layout
        // parameters, and the fragment returns the view itself.
        fragmentView = inflater.inflate(LayoutIds.fragment_stock_option_sos, container, false);
        ListView list=(ListView) fragmentView.findViewById(IdRes.listiew);
        list.setAdapter(new SosAdapter());
        // A transparent cache hint and zero divider height leave the alternating row colors set in
        // getView as the only separation between rows.
        list.setCacheColorHint(0x00000000);
        list.setDividerHeight(0);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The title is the STOCK_TITLE_BUSS text with the code appended. The code, with
                // type 1, travels in a WarrantParameter under "StockOptionParam", and the title
                // travels under "StockOptionListTitle".
                String title = properties.getProperty("STOCK_TITLE_BUSS") + sosCodes[position];
                WarrantParameter temp=new WarrantParameter();
                temp.setCode(sosCodes[position]);
                temp.setType(1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("StockOptionParam",temp);
                bundle.putString("StockOptionListTitle", title);
                navigateTo("StockOptionListV2", bundle);
            }
        };

        list.setOnItemClickListener(listener);
        return fragmentView;
    }

    private class SosAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Gives 0 rows when no SOS_Code was configured, so the list shows empty.
            return sosCodes !=null ? sosCodes.length : 0;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the display name at that position; getItemId below simply reuses the
            // position as the id.
            return sosNames[arg0];

        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {

            SosViewHolder viewHolder = new SosViewHolder();
            // A row is inflated only when the ListView offers no recycled view. Its holder is
            // stored as the tag, so recycled rows skip findViewById.
            if(convertView == null){
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.item_menu_common_v3, parent, false);
                // Row height of 48dp and a 16x16dp arrow are converted to pixels and set once per
                // newly inflated row.
                convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);

                viewHolder.titleView = (TextView) convertView.findViewById(IdRes.item);
                viewHolder.arrowView = (ImageView) convertView.findViewById(IdRes.arrow);
                viewHolder.arrowView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 16);
                viewHolder.arrowView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 16);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SosViewHolder) convertView.getTag();
            }

            // The text is cleared first. setFittedText then gets the screen width minus 16dp as
            // the available width, and the list_font_size integer converted from dp to pixels as
            // the size.
            viewHolder.titleView.setText("");
            DisplayUtil.setFittedText(viewHolder.titleView, sosNames[position], (int) (DisplayUtil.getScreenWidth(activity)-DisplayUtil.dpToPx(activity, 16)),
                    DisplayUtil.dpToPx(activity,getResources().getInteger(DimenIds2.list_font_size)), SkinUtility.getSkinColor(ThemeColors2.listText));

            // Positions 0, 2, 4 get evenRowBackground and 1, 3 get oddRowBackground. The color is
            // set on every call because a recycled row may carry the other one.
            if(position%2==0){
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.evenRowBackground));
            }
            else{
                convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.oddRowBackground));
            }
            return convertView;
        }

    }

    /**
     * Caches the title and arrow views of one row so that recycled rows can reach them through the
     * row's tag.
     */
    private class SosViewHolder{
        TextView titleView;
        ImageView arrowView;
    }
}
