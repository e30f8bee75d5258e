/*
 * Abstract fragment that shows option functions as tabbed lists, with a search box and an optional
 * speech-input button. onCreate builds an id-to-name mapping from the 04_Code and 04_Name config
 * lists, or restores it from saved state. onCreateView parses common_OPTCAT.txt into tab names and
 * per-tab id and name lists, keeping only ids known to that mapping. It then builds one ListView
 * and OptionListAdapter per tab inside a ViewPager linked to a tab strip. Subclasses supply row
 * styling through the abstract hooks. Row clicks and valid searches are sent as Bundles through
 * eventCallback.doFunctionEvent. The selected tab is held in selectedTab, written to preferences,
 * and saved with the instance state.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import charge.ChargeManager;
import theme.ThemeColors2;
import storage.PreferenceStore;
import app.ui.InputValidator;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * A fragment representing a list of option items, grouped into tabs.
 */
public abstract class OptionFrameList extends BaseFragment {
    /**
     * The Tag of this function.
     */
    private final String logTag = "OptionFrameListV3";
    /**
     * The switch of debugging messages.
     */
    private final boolean debugEnabled = false;
    /**
     * Request code used to start the speech recognizer; onActivityResult handles only results that
     * carry this code.
     */
    private final int speechRequestCode = 1001;
    /**
     * The tab array.
     */
    private String[] tabNames;
    /**
     * The pager of Views.
     */
    private ArrayList<View> pageViews;
    /**
     * The adapters for ListView.
     */
    private ArrayList<OptionListAdapter> optionAdapters;
    /**
     * The title of each tab.
     */
    private ArrayList<String> tabTitles;
    /**
     * The adapter that helps ViewPager to connect with TabstripView.
     */
    private OptionTabPagerAdapter pagerAdapter;
    /**
     * The list of function ids.
     */
    private ArrayList<ArrayList<String>> functionIds;
    /**
     * The list of function names.
     */
    private ArrayList<ArrayList<String>> functionNames;
    /**
     * The list of menu ids.
     */
    private ArrayList<String> menuIds;
    /**
     * The list of menu names.
     */
    private ArrayList<String> menuNames;
    /**
     * The name mapping for ids and names.
     */
    private Bundle idNameMapping;
    /**
     * The edit text of search function.
     */
    private EditText searchEditText;
    /**
     * The message of searching error.
     */
    private TextView errorText;
    /**
     * Handles the results of speech recognition.
     */
    private Handler speechHandler;
    /**
     * The selected tab.
     */
    private int selectedTab = 0;
    /**
     * This view.
     */
    protected View rootView;
    private boolean searchErrorShown = false;
    /**
     * The pager of ViewPager.
     */
    private ViewPager viewPager;
    /**
     * The default tab.
     */
    private final int defaultTab = 0;
    /**
     * A static variable of size for the button.
     */
    private static int speechButtonSize = 36;

    /**
     * Keeps selectedTab, the visible page and the stored OPTION_TAB_INDEX preference in step. Both
     * callers run only after viewPager has been assigned in onCreateView.
     */
    private void selectTab(int index) {
        selectedTab = index;
        viewPager.setCurrentItem(index);

        PreferenceStore settingPs = new PreferenceStore(this.activity);
        settingPs.open();
        settingPs.putInt(PrefKeys.OPTION_TAB_INDEX, index);
    }

    /**
     * Serves the prebuilt per-tab ListViews as pages. Each page view is also its own key object,
     * which is why isViewFromObject compares identity.
     */
    private class OptionTabPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> tabTitles;

        public OptionTabPagerAdapter(ArrayList<View> pageViews, ArrayList<String> tabTitles) {
            this.pageViews = pageViews;
            this.tabTitles = tabTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added at child index 0 and returned as the key; destroyItem
            // removes that same instance, so each view is created once and reused.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // Reports one page per title. Both lists are built with one entry per tab name, so
            // their sizes match.
            return (pageViews == null) ? 0 : tabTitles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Constructor.
     */
    public OptionFrameList() {
        // Handles only what == 0, the message posted from onActivityResult. It puts the first
        // recognizer result in the search box, or shows an error toast when the result list is
        // null, for example when the result intent had no EXTRA_RESULTS.
        speechHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != 0) {
                    return false;
                }
                if (msg.obj != null) {
                    ArrayList<?> results = (ArrayList<?>) msg.obj;
                    searchEditText.setText((CharSequence) results.get(0));
                } else {
                    ToastUtil.show(activity, messageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                return true;
            }
        });
    }

    /**
     * Gets color of the item text.
     *
     * @return color of the text.
     */
    protected abstract int getItemTextColor();

    /**
     * Gets visibility of the arrow Image.
     *
     * @return If it is visible, then return View.VISIBLE (0), or return View.GONE(8).
     */
    protected abstract int getArrowVisibility();

    /**
     * Gets layout parameters of the item.
     *
     * @return Layout parameters of the item.
     */
    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    /**
     * Lets the subclass set up its own views.
     */
    protected abstract void initSubclassViews(LayoutInflater inflater, ViewGroup container);

    /**
     * Get layout of item.
     */
    protected abstract int getItemLayoutRes();

    /**
     * Get visibility of the search layout.
     */
    protected abstract int getSearchLayoutVisibility();

    /**
     * Gets background color of the item.
     */
    protected abstract int getItemBackgroundColor(int listPosition);

    /**
     * Called after the row's text and background are set, and before the final layout params are
     * applied and the empty-text check runs.
     */
    protected abstract void onItemBound(View itemView, int position);

    /**
     * Parses lines of "tab=id1,id2,..." into the tab names and the ids and names of each tab.
     */
    private void parseOptionConfig(String optconfig) {
        // Each CRLF-separated line has the form name=id1,id2. For example, "Calls=A,B\r\nPuts=C"
        // gives tabNames [Calls, Puts] and ids [[A,B],[C]].
        String[] tabItems = optconfig.split("\r\n");
        int tabCount = tabItems.length;
        tabNames = new String[tabCount];
        String[][] optionDescs = new String[tabCount][];
        String[][] optionIDs = new String[tabCount][];
        ArrayList<String> optionMenuIDs;
        ArrayList<String> optionMenuNames;
        int i = 0;
        int j = 0;
        // A line without "=" makes split("=")[1] throw; the catch then nulls tabNames and returns,
        // so onCreateView shows only the search area and no tabs.
        try {
            for (; i < tabCount; i++) {
                tabNames[i] = tabItems[i].split("=")[0];
                optionDescs[i] = tabItems[i].split("=")[1].split(",");
                optionIDs[i] = tabItems[i].split("=")[1].split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
            tabNames = null;
            return;
        }

        // functionIds and functionNames are rebuilt here as parallel lists, outer index = tab and
        // inner index = row.
        functionIds = new ArrayList<ArrayList<String>>();
        functionNames = new ArrayList<ArrayList<String>>();
        for (i = 0; i < tabCount; i++) {
            optionMenuIDs = new ArrayList<String>();
            optionMenuNames = new ArrayList<String>();
            for (j = 0; j < optionIDs[i].length; j++) {
                // Ids missing from idNameMapping, or mapped to an empty name, are dropped. With
                // only A and C mapped, the example above gives Calls [A] and Puts [C].
                String test = idNameMapping.getString(optionIDs[i][j], "");
                if (!test.equals("")) {
                    optionMenuIDs.add(optionIDs[i][j]);
                    optionMenuNames.add(idNameMapping.getString(optionIDs[i][j]));
                }
            }
            functionIds.add(optionMenuIDs);
            functionNames.add(optionMenuNames);
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class OptionItemViewHolder {
        TextView titleView;
        ImageView arrowView;
    }

    /**
     * Each instance shows the rows of one tab, chosen by setTabIndex, from the shared functionIds
     * list.
     */
    protected class OptionListAdapter extends BaseAdapter {
        private int tabIndex = 0;

        public void setTabIndex(int index) {
            tabIndex = index;
        }

        @Override
        public int getCount() {
            // Gives zero rows while functionIds is null, which happens when the option file was
            // never parsed for this instance.
            return (functionIds == null) ? 0 : functionIds.get(tabIndex).size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the display name mapped to the row's function id, not the id itself.
            return idNameMapping.getString(functionIds.get(tabIndex).get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout = convertView;
            OptionItemViewHolder viewHolder;
            // Inflation and the fixed styling (text colour, 16dp arrow, arrow visibility) happen
            // only for new rows; recycled rows reuse the holder from the tag.
            if (layout == null) {
                viewHolder = new OptionItemViewHolder();
                int layoutID = getItemLayoutRes();
                layout = activity.getLayoutInflater().inflate(layoutID, parent, false);
                // The 48dp height is replaced by getItemLayoutParams on every bind.
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 48)));

                viewHolder.titleView = ((TextView) layout
                        .findViewById(IdRes.item));
                viewHolder.titleView.setTextColor(getItemTextColor());

                viewHolder.arrowView = ((ImageView) layout.findViewById(IdRes.arrow));
                viewHolder.arrowView.getLayoutParams().height = ((int) DisplayUtil.dpToPx(activity, 16));
                viewHolder.arrowView.getLayoutParams().width = ((int) DisplayUtil.dpToPx(activity, 16));
                viewHolder.arrowView.setVisibility(getArrowVisibility());
                layout.setTag(viewHolder);
            } else {
                viewHolder = (OptionItemViewHolder) layout.getTag();
            }

            layout.setVisibility(View.VISIBLE);
            layout.setContentDescription((String) getItem(position));
            // Clearing first ensures an empty string reaches the hide check below if the fit
            // leaves nothing. The fit width is half the screen minus 10dp; for example, a 1080 px
            // screen at 3x density gives 540 − 30 = 510 px.
            viewHolder.titleView.setText("");
            DisplayUtil.setFitText(viewHolder.titleView, (String) this.getItem(position), (int) (DisplayUtil.getScreenWidth(activity) / 2 - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, (float) getResources().getInteger(DimenIds2.list_font_size)));
            viewHolder.titleView.setBackgroundColor(getItemBackgroundColor(position));
            onItemBound(layout, position);
            layout.setLayoutParams(getItemLayoutParams());
            // Rows whose title ends up empty are hidden. This check runs after onItemBound, so any
            // text the subclass sets there counts.
            if (viewHolder.titleView.getText().toString().equals("")) {
                layout.setVisibility(View.GONE);
            }
            return layout;
        }
    }

    /**
     * functionIds and functionNames are not saved; onCreateView rebuilds them from the option
     * file.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("olderFunctionIDs", menuIds);
        outState.putStringArrayList("olderMenuNames", menuNames);
        outState.putBundle("idNameMapping", idNameMapping);
        outState.putInt("tabIndex", selectedTab);
        outState.putStringArray("tabNames", tabNames);
    }

    /**
     * A fresh instance builds the menu data from config. A recreated one restores it, along with
     * the tab index and tab names, from the bundle written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this Fragment is newly created.
        if (savedInstanceState == null) {
            // 04_Code and 04_Name are paired by position: "A,B" with "Alpha,Beta" maps A to Alpha
            // and B to Beta. The name list needs at least as many entries as the code list, or the
            // loop runs past its end. A repeated code keeps the later name in the mapping.
            String[] menuIDs = this.configProperties.getProperty("04_Code").split(",");
            String[] menuNames = this.configProperties.getProperty("04_Name").split(",");
            int count = menuIDs.length;
            idNameMapping = new Bundle();
            this.menuIds = new ArrayList<String>();
            this.menuNames = new ArrayList<String>();

            for (int i = 0; i < count; i++) {
                this.menuIds.add(menuIDs[i]);
                this.menuNames.add(menuNames[i]);
                idNameMapping.putString(menuIDs[i], menuNames[i]);
            }

            PreferenceStore settingPs = new PreferenceStore(this.activity);
            settingPs.open();
            // selectedTab then starts at defaultTab (0) and is not read from this preference.
            settingPs.initInt(PrefKeys.OPTION_TAB_INDEX, 0);
            // Start at the first tab.
            selectedTab = defaultTab;
        }
        // Otherwise, this Fragment is recreated and restore the parameters.
        else {
            this.menuIds = savedInstanceState.getStringArrayList("olderFunctionIDs");
            this.menuNames = savedInstanceState.getStringArrayList("olderMenuNames");
            this.idNameMapping = savedInstanceState.getBundle("idNameMapping");
            selectedTab = savedInstanceState.getInt("tabIndex");
            tabNames = savedInstanceState.getStringArray("tabNames");
        }
    }

    /**
     * A successful recognition is passed to speechHandler as message what 0 instead of being
     * written to the field directly. A non-OK result, or a null intent, shows the error toast
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == speechRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message m = Message.obtain();
                m.what = 0;
                m.obj = text;
                speechHandler.sendMessage(m);
            } else {
                ToastUtil.show(activity, properties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activates eventCallback before the search and row click handlers that send events
        // through it are created.
        eventCallback.setActive(true);
        // If the file is missing or decoding fails, parsing is skipped. tabNames then keeps its
        // restored value or null, and functionIds keeps its current value, which is null in a
        // recreated instance.
        byte[] optionBytes = ConfigLoader.readFile(activity, "common_OPTCAT.txt");

        String optionText = null;
        if (optionBytes != null) {
            try {
                optionText = AlertHelper.bytesToString(optionBytes);
            } catch (Exception e) {
            }

            if (optionText != null) parseOptionConfig(optionText);
        }

        // Gives a newzone for Sub-class to allocate such UI.
        this.initSubclassViews(inflater, container);

        optionAdapters = new ArrayList<OptionListAdapter>();
        // Create root view.
        rootView = inflater.inflate(LayoutIds.fragment_option_frame_list_v3, container, false);
        rootView.findViewById(IdRes.upper_search_layout).setVisibility(this.getSearchLayoutVisibility());


        errorText = (TextView) rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
        		DisplayUtil.dpToPx(activity, (float)12));
        //searching part
        searchEditText = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);

        searchEditText.setHint(this.messageProperties.getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 36);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing after a failed search hides the error and restores the normal search text
                // colour.
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.SEARCH_TEXT));
                }
            }
        });
        Button searchButton = (Button) rootView.findViewById(IdRes.search_btn);
        searchButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 36);
        searchButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.SEARCH_BUTTON_BG));
        DisplayUtil.fitText(searchButton, properties.getProperty("SEARCH", ""), (int) (DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, (float)   16), SkinUtility.getSkinColor(ThemeColors2.SEARCH_BUTTON_TEXT));
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// An empty trimmed query shows a prompt toast. A query that fails the
            	// KEY_IN_RULE3/INPUT_RULE3 check turns red and shows the error line. Otherwise, an
            	// OptionSearchFrame event is sent with the trimmed text and MarketType 04.
            	AlertHelper.hideKeyboard(activity, v);
                if (searchEditText.getText().toString().trim().length() > 0) {
 				   if ( !InputValidator.matchesRule(searchEditText.getText().toString().trim(), configProperties.getProperty("KEY_IN_RULE3"), configProperties.getProperty("INPUT_RULE3")) ) {
    	            	searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.ERROR_TEXT));
    	            	errorText.setVisibility(View.VISIBLE);
 				   } else {
                	Bundle item = new Bundle();
                	item.putString("FunctionType", "EventManager");
                	item.putString("FunctionEvent", "OptionSearchFrame");
                	Bundle Config = new Bundle();
                	Config.putString("in", searchEditText.getText().toString().trim());
                	Config.putString("MarketType", "04");
                    item.putBundle("Config", Config);
                    eventCallback.doFunctionEvent(item);
 				   }
                } else {
                	ToastUtil.make(activity, messageProperties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
                }

            }
        });

        // Set speech to text button.
        if (ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {
            ImageButton speakNow = (ImageButton) rootView.findViewById(IdRes.speak_now);
            speakNow.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.SPEAK_BUTTON_BG));
            ViewGroup.LayoutParams params = speakNow.getLayoutParams();
            params.height = params.width = (int) DisplayUtil.dpToPx(activity, speechButtonSize);
            speakNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                	it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                			RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                	try {
                		// The field is cleared only after the recognizer launches; if no activity
                		// can handle the intent, a toast explains that speech input is not
                		// supported.
                		startActivityForResult(it, speechRequestCode);
                		searchEditText.setText("");
                	} catch (ActivityNotFoundException e) {
                		ToastUtil.show(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                	}
                }
            });
            speakNow.setVisibility(View.VISIBLE);
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,
                    14));
        	searchEditText.setPrivateImeOptions("nm");
        } else {
        	searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity,
                    16));
        }

        // Without parsed tabs, the view returns before the pager exists, and selectTab is never
        // called.
        if (tabNames == null) return rootView;
        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
        pageViews = new ArrayList<View>();
        // One ListView and adapter are built per tab, so optionAdapters, pageViews and functionIds
        // share the same tab index.
        for (int i = 0, len = tabNames.length; i < len; i++) {
            ListView list = new ListView(activity);
            list.setCacheColorHint(Color.TRANSPARENT);
            list.setDividerHeight(0);
            OptionListAdapter optionListAdapter = new OptionListAdapter();
            optionListAdapter.setTabIndex(i);
            optionAdapters.add(optionListAdapter);
            list.setAdapter(optionListAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle item = new Bundle();
                    item.putString("FunctionType", "EventManager");
                    Bundle Config = new Bundle();

                    // The lists are chosen by selectedTab rather than by the loop index. This
                    // relies on selectTab keeping selectedTab equal to the visible page. The row
                    // position indexes the tab's functionIds directly.
                    Config.putStringArrayList("functionIDs", functionIds.get(selectedTab));
                    Config.putStringArrayList("functionNames", functionNames.get(selectedTab));
                    Config.putString("functionID", functionIds.get(selectedTab).get(position));
                    Config.putString("functionName", (String) optionAdapters.get(selectedTab).getItem(position));
                    Config.putInt("selected", position);
                    Config.putBoolean("isOption", true);

                    item.putString("FunctionEvent", "OptionTFrame");

                    item.putBundle("Config", Config);
                    eventCallback.doFunctionEvent(item);

                }
            });
            list.setContentDescription("ListView");
            pageViews.add(list);
        }
        tabTitles = new ArrayList<String>();
        for (int i = 0; i < tabNames.length; i++) {
            tabTitles.add(tabNames[i]);
        }
        pagerAdapter = new OptionTabPagerAdapter(pageViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.setViewPager(viewPager);
        // Every page change goes through selectTab, so the new index is also stored in
        // preferences.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Opens tab 0 on fresh creation or the saved tab on recreation, and writes that index to
        // preferences.
        selectTab(selectedTab);
        return rootView;
    }

}
