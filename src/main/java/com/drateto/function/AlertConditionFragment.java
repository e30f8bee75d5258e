/*
 * Presents the alert conditions that can still be picked for one market and alert type, reads them
 * from an XML file in the app's private storage, and reports the choice back to the fragment that
 * opened this one. onCreate records which condition types already have alerts and resolves the
 * file name. onCreateView builds the action bar, calls loadConditionFile, then attaches a list
 * adapter and, when any group has selectable items, a group spinner. Both adapters read the shared
 * switchRows and groupNames through the selectedGroup index, and picking a spinner entry changes
 * that index and refreshes the list. Tapping a row sends the selection to the target fragment's
 * onActivityResult, and going back sends a cancel.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import dialog.DialogUtil;

import theme.ThemeAttr;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlertConditionFragment extends BaseFragment {
    private View rootView;
    private final boolean useLegacyLayout = false;
    private ListView listView;
    private Spinner conditionSpinner;
    private ConditionAdapter conditionAdapter;
    private SwitchSpinnerAdapter switchAdapter;
    /**
     * Keys are the ConditionType strings from the AlertConditionData argument, each mapped to
     * true. loadConditionFile looks up each item code among these keys to keep that item out of
     * the switch list.
     */
    private Bundle selectedTypes;
    private final String screenName = "AlertCondition";
    /**
     * Replaced in onCreate by the alert-list lookup. If that lookup gives null, loadConditionFile
     * shows the no-file dialog instead of parsing.
     */
    private String fileName = "";
    /**
     * Holds the names of groups with at least one selectable item, each followed by a comma, as in
     * "A,B,". String.split drops the trailing empty piece, so the split length equals
     * switchRows.size() as long as no group name contains a comma.
     */
    private String groupNames = "";
    /**
     * Gets one entry per GROUP with every item record of that group. switchRows gets entries only
     * for groups that still have unselected items, in the same order as the names in groupNames.
     */
    private ArrayList<String[]> itemRows = new ArrayList<String[]>();
    private ArrayList<String[]> switchRows = new ArrayList<String[]>();
    /**
     * These three maps are keyed by the item code after leading-zero trimming.
     */
    private Hashtable<String, String> itemNameMap = new Hashtable<String, String>();
    private Hashtable<String, String> itemUnitMap = new Hashtable<String, String>();
    private Hashtable<String, String> itemEditableMap = new Hashtable<String, String>();
    /**
     * Indexes both switchRows and the spinner entries. It starts at -1 and is set to 0 in
     * onCreateView only after the file is loaded and before the list adapter is attached.
     */
    private int selectedGroup = -1;
    private boolean skipNews = false;

    /**
     * Clears all parsed state first, so a second call rebuilds the lists rather than appending to
     * them. Each GROUP_ITEM becomes a record "inputType,hint,Y|N,name,code,unit,;". No field may
     * contain a comma or semicolon, because the adapters split records on those characters.
     */
    private void loadConditionFile(String filename) {
        groupNames = "";
        itemRows.clear();
        switchRows.clear();
        itemNameMap.clear();
        itemUnitMap.clear();
        itemEditableMap.clear();
        if (filename == null) {
            DialogUtil.createMessageDialog(activity, properties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog's only action leaves the screen, because nothing can be listed
                    // without a file.
                    activity.onBackPressed();
                }
            }).show();
        } else {
            try {
                // openFileInput reads from the app's private files directory. A missing file
                // throws, and the catch at the end handles it.
                FileInputStream input = this.activity.openFileInput(filename);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = null;
                builder = factory.newDocumentBuilder();
                Document doc = builder.parse(input);
                // Normalizing merges adjacent text nodes, so the later getChildNodes().item(0)
                // reads the whole text of a name, code or unit.
                doc.getDocumentElement().normalize();
                NodeList groupList = doc.getElementsByTagName("GROUP");
                for (int i = 0; i < groupList.getLength(); i++) {
                    String switchGroup = "";
                    String itemGroup = "";
                    Node groupNode = groupList.item(i);
                    Element groupElement = (Element) groupNode;
                    NodeList childList = groupElement.getElementsByTagName("GROUP_ITEM");
                    for (int j = 0; j < childList.getLength(); j++) {
                        Node childNode = childList.item(j);
                        Element childElement = (Element) childNode;
                        String editable;
                        String item = "";
                        item += childElement.getAttribute("inputType") + ",";
                        item += childElement.getAttribute("hint") + ",";
                        // Only the exact attribute value "1" makes an item editable. getAttribute
                        // returns an empty string for a missing attribute, which therefore yields
                        // "N".
                        if (childElement.getAttribute("editable").equals("1")) {
                            editable = "Y";
                        } else {
                            editable = "N";
                        }
                        item += editable + ",";
                        Element itemNameElement = (Element) childElement.getElementsByTagName("ITEM_NAME").item(0);
                        // If an ITEM_NAME element is missing or has no text, this line throws, and
                        // the outer catch shows the no-file dialog. Groups added before the
                        // failure stay in the lists.
                        String itemName = itemNameElement.getChildNodes().item(0).getNodeValue();
                        item += itemName + ",";
                        Element itemCodeElement = (Element) childElement.getElementsByTagName("ITEM_CODE").item(0);
                        String itemCode = itemCodeElement.getChildNodes().item(0).getNodeValue();
                        // trim leading zeros
                        if (Integer.parseInt(itemCode) < 10 && itemCode.length() > 1) {
                            // For example, "05" parses to 5 and is stored as "5", while "010"
                            // parses to 10 and stays "010". A non-numeric code throws
                            // NumberFormatException into the outer catch.
                            itemCode = String.valueOf(Integer.parseInt(itemCode));
                        }
                        item += itemCode + ",";
                        Element itemUnitElement = (Element) childElement.getElementsByTagName("ITEM_UNIT").item(0);
                        String itemUnit = itemUnitElement.getChildNodes().item(0).getNodeValue();
                        item += itemUnit + ",";


                        // Hide item code 33 when news is skipped on this app type, or for the FEA/FET/FE1 builds
                        if (skipNews && (AppConfig.appType != 0) || AppConfig.appCode.equals("FEA") || AppConfig.appCode.equals("FET") || AppConfig.appCode.equals("FE1")) {
                            // The test above groups as (skipNews && appType != 0) || app code is
                            // one of the three listed. The app code alone therefore hides code 33,
                            // even when skipNews is false.
                            if (!itemCode.equals("33")) {
                                itemNameMap.put(itemCode, itemName);
                                itemUnitMap.put(itemCode, itemUnit);
                                itemEditableMap.put(itemCode, editable);
                            }
                        } else {
                            // In every other case the item is recorded in all three maps, code 33
                            // included.
                            itemNameMap.put(itemCode, itemName);
                            itemUnitMap.put(itemCode, itemUnit);
                            itemEditableMap.put(itemCode, editable);
                        }

                        // The trailing comma before this semicolon produces an empty last piece
                        // when the record is split on commas. Java's split drops that piece, so
                        // the adapters see exactly six fields.
                        item += ";";

                        // conditions not yet in the "alerted types" bundle go to the switch list;
                        // with skipNews, item 33 is left out of it
                        if (!selectedTypes.containsKey(itemCode)) {
                            // This check does not depend on app type or app code. Those cases are
                            // handled by the substring filter below.
                            if (!(skipNews && itemCode.equals("33"))) {
                                switchGroup += item;
                            }
                        }
                        // Every item goes into itemGroup, whether or not its code appears in
                        // selectedTypes.
                        itemGroup += item;
                    }
                    // same rule as above: filter out group entries that contain item code 33
                    if (skipNews && (AppConfig.appType != 0) || AppConfig.appCode.equals("FEA") || AppConfig.appCode.equals("FET") || AppConfig.appCode.equals("FE1")) {
                        // The match is on the text of the whole record. Any record whose hint,
                        // name, unit or code contains "33" anywhere, such as code 133, is dropped
                        // as well.
                        if (itemGroup.contains("33")) {
                            String[] segs = itemGroup.split(";");
                            String filtered = "";
                            for (String s : segs) {
                                if (!s.contains("33")) {
                                    filtered += s + ";";
                                }
                            }
                            if (filtered.endsWith(";")) filtered = filtered.substring(0, filtered.length() - 1);
                            itemRows.add(filtered.split(";"));
                        } else {
                            itemRows.add(itemGroup.split(";"));
                        }
                    } else {
                        itemRows.add(itemGroup.split(";"));
                    }
                    // Only groups with a selectable item add both a name and a switchRows entry,
                    // which keeps the two aligned by index. For example, if group A has every item
                    // already selected and group B has one free item, groupNames becomes "B," and
                    // switchRows holds only B's row.
                    if (!switchGroup.equals("")) {
                        groupNames += groupElement.getAttribute("name") + ",";
                        if (skipNews && (AppConfig.appType != 0) || AppConfig.appCode.equals("FEA") || AppConfig.appCode.equals("FET") || AppConfig.appCode.equals("FE1")) {
                            if (switchGroup.contains("33")) {
                                String[] segs = switchGroup.split(";");
                                String filtered = "";
                                for (String s : segs) {
                                    if (!s.contains("33")) {
                                        filtered += s + ";";
                                    }
                                }
                                if (filtered.endsWith(";")) filtered = filtered.substring(0, filtered.length() - 1);
                                switchRows.add(filtered.split(";"));
                            } else {
                                switchRows.add(switchGroup.split(";"));
                            }
                        } else {
                            switchRows.add(switchGroup.split(";"));
                        }
                    }
                }
            } catch (Exception e) {
                // A missing file, a parse error, a missing element and a non-numeric code all end
                // here and show the same dialog as a null file name.
                DialogUtil.createMessageDialog(activity, properties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onBackPressed();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle must exist before onCreateView calls loadConditionFile, which looks up keys
        // in it. A null list leaves it empty, so every item counts as selectable.
        selectedTypes = new Bundle();
        ArrayList<Bundle> list = arguments.getParcelableArrayList("AlertConditionData");
        if (list != null) {
            for (Bundle each : list) {
                selectedTypes.putBoolean(each.getString("ConditionType"), true);
            }
        }
        // The lookup key is the MarketType argument followed directly by the Type argument, with
        // no separator.
        fileName = AlertHelper.getAlertListValue(activity, arguments.getString("MarketType") + arguments.getString("Type"));
        skipNews = arguments.getBoolean("skipNews", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Properties must be loaded before loadConditionFile runs, because its dialogs read their
        // message text from them.
        properties = ConfigLoader.loadProperties(activity);
        View actionView;
        View backBtn;

        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);

        // App type 3 uses a different action-bar layout with an image back button. All other types
        // get a text back button and a centered title.
        if (AppConfig.appType == 3) {
            actionView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            Button backButton = (Button) actionView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableIds.btn_back_2);
            TextView textView = (TextView) actionView.findViewById(IdRes.text);
            textView.setText(properties.getProperty("ALERT_CONDITION_TITLE", ""));
            backBtn = backButton;
        } else {
            actionView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

            backBtn = actionView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) backBtn).setText(properties.getProperty("ALERT_CONDITION_BACK", ""));
            backBtn.setContentDescription(properties.getProperty("ALERT_CONDITION_BACK", ""));

            final DratetoTextView mTitle = (DratetoTextView) actionView.findViewById(IdRes.actionbar_title);
            mTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setText(properties.getProperty("ALERT_CONDITION_TITLE", ""));
        }

        // The back action reports RESULT_CANCELED, adding the AlertNotification function code to
        // an Intent in notification mode. It pops the back stack only when a target fragment
        // exists; without one, the tap does nothing.
        backBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
              final Fragment targetFragment = AlertConditionFragment.this.getTargetFragment();
              if (targetFragment != null) {
                  if (AlertConditionFragment.this.notificationMode) {
                      final Intent intent = new Intent();
                      intent.putExtra("FUNCTION_CODE", "AlertNotification");
                      targetFragment.onActivityResult(AlertConditionFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                  } else {
                      targetFragment.onActivityResult(AlertConditionFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                  }
                  // getFragmentManager returns null once the fragment is detached, so the pop is
                  // skipped in that case.
                  if (AlertConditionFragment.this.getFragmentManager() != null) {
                      AlertConditionFragment.this.getFragmentManager().popBackStack();
                  }
              }
          }
        });
        getSupportActionBar().setCustomView(actionView);

        rootView = inflater.inflate(LayoutIds.fragment_alert_condition, container, false);

        // Layout parameters take pixels, so each dp value is converted with DisplayUtil before it
        // is assigned.
        final LinearLayout.LayoutParams selectParams = (LinearLayout.LayoutParams) rootView.findViewWithTag("ViewConditionSelect").getLayoutParams();
        selectParams.height = (int) DisplayUtil.dpToPx(activity, 48);
        selectParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
        selectParams.topMargin = (int) DisplayUtil.dpToPx(activity, 10);
        selectParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);

        if (AppConfig.appType == 3) {
            rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.backgroundColor));
        }

        rootView.findViewWithTag("ViewConditionSelect").setLayoutParams(selectParams);
        ((TextView) rootView.findViewWithTag("TextConditionSelect")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
        ((TextView) rootView.findViewWithTag("TextConditionSelect")).setText(properties.getProperty("ALERT_CONDITION_CLASS", ""));
        // The file must be loaded before selectedGroup is set and the adapters are created, since
        // both adapters read switchRows and groupNames as soon as they are attached.
        loadConditionFile(fileName);
        selectedGroup = 0;
        listView = (ListView) rootView.findViewWithTag("Listview");
        listView.setContentDescription("Listview");
        final LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        listParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
        listParams.topMargin = (int) DisplayUtil.dpToPx(activity, 10);
        listParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);
        listParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, 10);
        listView.setLayoutParams(listParams);
        conditionAdapter = new ConditionAdapter();
        listView.setAdapter(conditionAdapter);
        listView.setOnItemClickListener(itemClickListener);
        // With no selectable groups, conditionSpinner and switchAdapter stay null, and the list
        // stays empty because ConditionAdapter.getCount returns 0.
        if (switchRows.size() > 0) {
            conditionSpinner = (Spinner)rootView.findViewWithTag("SpinnerConditionSwitch");
            conditionSpinner.setContentDescription("SpinnerConditionSwitch");
            switchAdapter = new SwitchSpinnerAdapter();
            conditionSpinner.setAdapter(switchAdapter);
            // The spinner starts on the same group index the list was built with, so the two agree
            // before any selection is made.
            conditionSpinner.setSelection(selectedGroup);
            conditionSpinner.setOnItemSelectedListener(switchSelectedListener);
        }

        return rootView;

    }

    /**
     * A back key press reports the same cancel result as the back button but does not pop the back
     * stack here. The return value comes from the superclass.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Fragment targetFragment = AlertConditionFragment.this.getTargetFragment();
            if (targetFragment != null) {
                if (AlertConditionFragment.this.notificationMode) {
                    final Intent intent = new Intent();
                    intent.putExtra("FUNCTION_CODE", "AlertNotification");
                    targetFragment.onActivityResult(AlertConditionFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                } else {
                    targetFragment.onActivityResult(AlertConditionFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lists the records of the group at selectedGroup in switchRows, showing each record's name
     * with its hint below it.
     */
    private class ConditionAdapter extends BaseAdapter {

        ConditionAdapter() {
            super();
        }

        public int getCount() {
            // The empty check keeps switchRows.get(selectedGroup) from running when nothing was
            // loaded.
            if (switchRows.size() == 0) {
                return 0;
            } else {
                return switchRows.get(selectedGroup).length;
            }
        }

        public Object getItem(final int n) {
            // Splits a record into its six fields. For example, "2,Above,Y,Last,5,USD," becomes
            // type 2, hint Above, editable Y, name Last, code 5 and unit USD.
            return switchRows.get(selectedGroup)[n].split(",");
        }

        public long getItemId(final int n) {
            return 0L;
        }

        /**
         * A new row view gets its text sizes, margins and fixed height set once and keeps its two
         * text views in a ViewHolder tag. A recycled view reuses that holder and only has its text
         * replaced.
         */
        public View getView(final int n, View view, final ViewGroup viewGroup) {
            final String[] array = (String[]) getItem(n);
            ViewHolder tag;
            if (view == null) {
                tag = new ViewHolder();
                view = activity.getLayoutInflater().inflate(LayoutIds.list_alert_condition, viewGroup, false);
                tag.nameView = (TextView) view.findViewWithTag("TextConditionName");
                tag.hintView = (TextView) view.findViewWithTag("TextConditionHint");
                tag.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
                tag.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                final RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) tag.nameView.getLayoutParams();
                nameParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 4);
                nameParams.topMargin = (int) DisplayUtil.dpToPx(activity, 4);
                nameParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 4);
                nameParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, 4);
                tag.nameView.setLayoutParams(nameParams);
                final RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) tag.hintView.getLayoutParams();
                hintParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 4);
                hintParams.topMargin = (int) DisplayUtil.dpToPx(activity, 4);
                hintParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 4);
                hintParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, 4);
                tag.hintView.setLayoutParams(hintParams);
                // Each row fills the width and is a fixed 48dp high.
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 48)));
                view.setTag(tag);
            } else {
                tag = (ViewHolder) view.getTag();
            }
            // Field 3 is the condition name and field 1 is its hint.
            view.setContentDescription(array[3]);
            tag.nameView.setText(array[3]);
            tag.hintView.setText(array[1]);
            return view;
        }
    }

    /**
     * Reads group names by splitting groupNames on every call. Its observer methods do nothing, so
     * the spinner is never told of changes; groupNames is filled before this adapter is created.
     */
    private class SwitchSpinnerAdapter implements SpinnerAdapter {
        public int getCount() {
            // For example, "A,B," splits into two names, matching two switchRows entries.
            return groupNames.split(",").length;
        }

        public View getDropDownView(final int n, View view, final ViewGroup viewGroup) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
                ((TextView) view.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
                final ViewGroup.LayoutParams layoutParams = view.findViewById(android.R.id.text1).getLayoutParams();
                // Each drop-down entry is set to a fixed 48dp height, converted to pixels.
                layoutParams.height = (int) DisplayUtil.dpToPx(activity, 48);
                view.findViewById(android.R.id.text1).setLayoutParams(layoutParams);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText((String) getItem(n));
            view.setContentDescription((String) getItem(n));
            return view;
        }

        public Object getItem(final int n) {
            return groupNames.split(",")[n];
        }

        public long getItemId(final int n) {
            return 0L;
        }

        public int getItemViewType(final int n) {
            return 0;
        }

        /**
         * Builds the closed spinner's view from the custom spinner_item layout and shows the same
         * group name as the drop-down entry.
         */
        public View getView(final int n, View view, final ViewGroup viewGroup) {
            if (view == null) {
                view = activity.getLayoutInflater().inflate(LayoutIds.spinner_item, viewGroup, false);
                ((TextView) view.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
            }
            ((TextView) view.findViewWithTag("Text")).setText((String) getItem(n));
            return view;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isEmpty() {
            return false;
        }

        public void registerDataSetObserver(final DataSetObserver dataSetObserver) {
        }

        public void unregisterDataSetObserver(final DataSetObserver dataSetObserver) {
        }
    }

    /**
     * Keeps a row's two text views so a recycled row does not search for them again.
     */
    public class ViewHolder {
        TextView nameView;
        TextView hintView;
    }

    /**
     * Copies the tapped record's fields into Intent extras and sends them to the target fragment
     * with result code 1, the value of Activity.RESULT_FIRST_USER. It then pops the back stack.
     * Without a target fragment, the tap does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            String[] strs = (String[]) conditionAdapter.getItem(position);

            String type = strs[0];
            intent.putExtra("ConditionType", type == null ? "" : type);
            String condition = strs[1];
            intent.putExtra("Condition", condition == null ? "" : condition);
            String bool = strs[2];
            // The value is true only for "Y", which loadConditionFile writes when the editable
            // attribute is "1".
            intent.putExtra("ShowConditionValue", bool != null ? bool.equals("Y") : false);
            String name = strs[3];
            intent.putExtra("ConditionName", name == null ? "" : name);
            String code = strs[4];
            intent.putExtra("ConditionCode", code == null ? "" : code);
            String str = strs[5];
            // Unit text of "null" or "nil" is sent as an empty string.
            intent.putExtra("ConditionUnit", (str.equals("null") || str.equals("nil")) ? "" : str);

            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                // Both branches send the same result code. Notification mode only adds the
                // AlertNotification function code.
                if (notificationMode) {
                    intent.putExtra("FUNCTION_CODE", "AlertNotification");
                    targetFragment.onActivityResult(getTargetRequestCode(), 1, intent);
                } else {
                    targetFragment.onActivityResult(getTargetRequestCode(), 1, intent);
                }
                getFragmentManager().popBackStack();
            }
        }
    };

    private AdapterView.OnItemSelectedListener switchSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes switchRows directly, because groupNames and switchRows are
            // built in the same order. Refreshing the adapter makes the list show the chosen
            // group's records.
            selectedGroup = position;
            conditionAdapter.notifyDataSetChanged();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }
    };
}
