/*
 * Backs a list of item names for the selected market type and opens the search popup when a row is
 * tapped. The constructor reads the type codes and names from AlertHelper, and for each code it
 * reads a comma-separated name list and code list from the config properties. Callers pick a type
 * with setSelectedIndex, then supply rows through setCurrentItems and codes through setCodes; both
 * act on that index. A click passes the selected type's code and name lists, the tapped position
 * and selectionChanged to StockPopup.showSearchPopup.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.IFunction;

import java.util.ArrayList;
import java.util.Properties;

import theme.ThemeColors2;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public class TypeMenuAdapter extends BaseAdapter
{
    private final boolean debugFlag = false;
    private final String tagName = "TypeItemAdapter";
    /**
     * Only these two type names let setCurrentItems and setCodes replace the stored lists, and
     * only the second also sets selectionChanged.
     */
    private final String categoryFirst = "期貨";
    private final String categorySecond = "選擇權";

    private Activity activity = null;
    private IFunction function = null;
    private Bundle args = null;
    private Properties strings = null;

    private int rowHeight = 0;
    private int iconSize = 0;
    private int textWidth;

    private String[] typeCodes;
    private String[] typeNames;
    private String[] currentItems;
    private String[] customLists;

    private String[][] typeNameLists;
    private String[][] typeCodeLists;

    private int selectedIndex = 0;
    private boolean selectionChanged = false;

    /**
     * The field is static, so all instances share it. It holds the last search popup and blocks
     * opening another while that one is showing.
     */
    private static PopupWindow popup = null;

    public TypeMenuAdapter(Activity activity, IFunction function, Bundle args)
    {
        String[] allCodeAndName = null;

        rowHeight = (int) DisplayUtil.dpToPixel(activity, 48);
        iconSize = (int) DisplayUtil.dpToPixel(activity, 16);
        
        // The name text width is the screen minus the 16dp icon and four 5dp gaps. At density 3 on
        // 1080 pixels that is 1080 − 48 − 60 = 972.
        textWidth = (int) (DisplayUtil.getScreenWidth(activity) - iconSize - DisplayUtil.dpToPixel(activity, 5) * 4.0F);
        // Index 0 holds the comma-joined type codes and index 1 the matching names. Both must be
        // in the same order, because typeNames and the per-code tables share selectedIndex.
        allCodeAndName = AlertHelper.getAlertMarketCodes(activity, args.getBoolean("IsFromAlertSetting"));
        
        this.activity = activity;
        this.function = function;
        this.args = args;
        typeCodes = allCodeAndName[0].split(",");
        typeNames = allCodeAndName[1].split(",");

        strings = ConfigLoader.getConfigProperties(activity);

        {
            ArrayList<String> originalCustomLists = function.getCustomListStore().getCustomListNames
                    (activity, EnumSet.CustomListType.ALL);
            customLists = originalCustomLists.toArray
                    (new String[originalCustomLists.size()]);

            int customListCount = customLists.length;
            int typeCodesCount = typeCodes.length;

            typeNameLists = new String[typeCodesCount][];
            typeCodeLists = new  String[typeCodesCount][];

            // Each type code needs both a _Name and a _Code entry in the config, because split is
            // called on the property value directly. Row i of each table belongs to typeCodes[i].
            for (int i = 0; i < typeCodesCount; i++)
            {
                typeNameLists[i] = strings.getProperty(typeCodes[i] + "_Name").split(",");
                typeCodeLists[i] = strings.getProperty(typeCodes[i] + "_Code").split(",");
            }
        }
    }

    @Override
    public int getCount()
    {
        // No rows show until setCurrentItems supplies them.
        return currentItems == null ? 0 : currentItems.length;
    }

    @Override
    public Object getItem(int position)
    {
        return currentItems[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TypeViewHolder holder = null;

        if (convertView == null)
        {
            holder = new TypeViewHolder();

            convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_type_v2, parent, false);
            convertView.getLayoutParams().height = rowHeight;

            holder.nameText = (TextView) convertView.findViewById(IdRes.name);
            holder.nameText.getLayoutParams().width = textWidth;
            holder.nameText.getLayoutParams().height = rowHeight;

            holder.arrowIcon = (ImageView)convertView.findViewById(IdRes.arrow);
            holder.arrowIcon.getLayoutParams().width = iconSize;
            holder.arrowIcon.getLayoutParams().height = iconSize;
            holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

            convertView.setTag(holder);
        }
        else
        {
            holder = (TypeViewHolder)convertView.getTag();
        }

        holder.nameText.setText("");
        DisplayUtil.setAutoFitText
                (holder.nameText, (String)getItem(position), textWidth,
                        DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors2.primaryTextColor));

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only one search popup at a time
                if (popup != null && popup.isShowing()) return;

                // The selected type's tables are read at click time, so updates from
                // setCurrentItems or setCodes take effect on the next click.
                popup = StockPopup.showSearchPopup
                        (activity, function, args,
                                typeCodeLists[selectedIndex], typeNameLists[selectedIndex], position, selectionChanged);
            }
        });
        
        return convertView;
    }

    /**
     * The rows always change. The stored name table for the selected type is replaced only for the
     * two named categories. Call setSelectedIndex first, since selectedIndex decides which entry
     * is checked and overwritten.
     */
    public void setCurrentItems(String[] items)
    {
        currentItems = items;
        if(typeNames[selectedIndex].equals(categoryFirst) || typeNames[selectedIndex].equals(categorySecond))
        {
            typeNameLists[selectedIndex] = items;
            if(typeNames[selectedIndex].equals(categorySecond))
            {
                // Nothing in this class clears selectionChanged, so once set it is passed as true
                // to every later search popup opened from this adapter.
                selectionChanged = true;
            }
        }
    }

    /**
     * Follows the same rule as setCurrentItems, but for the code table; other types keep the codes
     * read from config.
     */
    public void setCodes(String[] codes)
    {
        if(typeNames[selectedIndex].equals(categoryFirst) || typeNames[selectedIndex].equals(categorySecond))
        {
            typeCodeLists[selectedIndex] = codes;
            if(typeNames[selectedIndex].equals(categorySecond))
            {
                selectionChanged = true;
            }
        }
    }

    /**
     * The index must be valid for typeNames and both tables, since the setters and row clicks use
     * it without a range check.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    private class TypeViewHolder
    {
        TextView nameText;
        ImageView arrowIcon;
    }
}
