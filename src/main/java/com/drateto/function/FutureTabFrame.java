/*
 * Builds a tabbed futures menu from an asset text file that lists tab names and function codes.
 * onCreate must run first: it builds idNameMapping, and parseTabConfig uses that mapping to keep
 * only codes with a non-empty name. Each tab becomes a ListView page in a ViewPager, and each
 * page's TabListAdapter reads its own row of marketCodes. Page changes go through selectTab, which
 * stores the index, and row taps open a finance list for the tapped code. A validated search box
 * opens a search page, and optional speech recognition fills that box through onActivityResult and
 * speechHandler.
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
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;
import storage.PreferenceStore;
import theme.ThemeAttr;
import app.ui.InputValidator;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import java.util.ArrayList;

public abstract class FutureTabFrame extends BaseFragment {
    /**
     * Side length of the speech button in unscaled units; DisplayUtil.scaledSize turns it into
     * pixels, and that size is used for both width and height.
     */
    private static int micSize = 36;
    
    private final String TAG = "BaseFutureFrame";

    private final boolean speechEnabled = false;
    
    // request code for speech recognition
    private final int REQUEST_SPEECH = 1001;
    
    /**
     * Inflated in onCreateView; onDestroyView looks up the search button through it to hide the
     * keyboard.
     */
    protected View rootView;
    /**
     * Must be assigned by the subclass in setupHeader, because onCreateView casts it and sets its
     * text right after that call.
     */
    protected View titleView;

    // tabs
    private int tabIndex = 0;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * One inner list per tab, in config order, holding only codes that have a non-empty name in
     * idNameMapping; marketNames holds those names at the same positions.
     */
    private ArrayList<ArrayList<String>> marketCodes;
    private ArrayList<ArrayList<String>> marketNames;
    /**
     * Indexed like the tabs; the row click listener calls listAdapters.get(tabIndex) to get the
     * tapped row's name.
     */
    private ArrayList<TabListAdapter> listAdapters;
    /**
     * Null when parsing fails, and also on first creation when the asset is missing; onCreateView
     * then returns before building any pager.
     */
    protected String[] tabNames;
    private ArrayList<String> tabTitles;
    private ArrayList<View> pageViews;

    // search bar
    private EditText searchEdit;
    private TextView errorText;
    private boolean searchActive = false;

    // functions
    private String[] functionIds;
    private String[] menuNames;
    /**
     * Maps each code from 03_Code to the name at the same position in 03_Name; built in onCreate
     * and carried across recreation in the saved state.
     */
    private Bundle idNameMapping;

    private final int defaultTab = 0;

    /**
     * Moves the pager to index and stores it under tabIndexKey. It is called from the page-change
     * listener and once at the end of onCreateView, so tabIndex and the stored value follow every
     * page change.
     */
    private void selectTab(int index) {
        tabIndex = index;
        viewPager.setCurrentItem(index);

        PreferenceStore pref = new PreferenceStore(activity);
        pref.open();
        pref.putInt(PrefKeys.tabIndexKey, index);
    }

    /**
     * Each CRLF-separated line reads name=code,code,...; for example "Index=A,B,X" gives tab
     * "Index" with candidate codes A, B and X. If idNameMapping maps A and B but not X, only A and
     * B are kept. A line without '=' makes split("=")[1] throw, which sets tabNames to null and
     * returns with no tabs.
     */
    private void parseTabConfig(String result) {
        String[] items = result.split("\r\n");
        int length = items.length;
        
        tabNames = new String[length];
        String[][] parsedResult = new String[length][];
        String[][] tabCodes = new String[length][];
        try {
            for(int i = 0;i < length;i++) {
                tabNames[i] = items[i].split("=")[0];
                ArrayList<String> tabCns = new ArrayList<String>();
                parsedResult[i] = items[i].split("=")[1].split(",");
                tabCodes[i] = items[i].split("=")[1].split(",");
            }
        }
        catch(Exception e) {
            tabNames = null;
            e.printStackTrace();
            return;
        }
        
        // A restored index can point past a shorter tab list, so it falls back to the first tab.
        if(tabIndex >= tabNames.length) {
            tabIndex = 0;
        }
        
        marketCodes = new ArrayList<ArrayList<String>>();
        marketNames = new ArrayList<ArrayList<String>>();
        for(int i = 0;i < length;i++) {
            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            for(int j = 0;j < tabCodes[i].length;j++) {
                // Codes that are absent from the mapping or mapped to an empty name are dropped,
                // so a tab can end up with zero rows.
                if(tabCodes[i][j] != null &&  idNameMapping.containsKey(tabCodes[i][j]) && !idNameMapping.getString(tabCodes[i][j]).isEmpty()) {
                    codes.add(tabCodes[i][j]);
                    names.add(idNameMapping.getString(tabCodes[i][j]));
                }
            }
            marketCodes.add(codes);
            marketNames.add(names);
        }
    }
    
    // speech-to-text
    private Handler speechHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 carries the recognizer's candidate list from onActivityResult. The first
            // candidate replaces the search text, and a null list shows an error toast instead.
            switch(msg.what) {
                case 0:
                    if(msg.obj != null) {
                        ArrayList<String> data = (ArrayList<String>) msg.obj;
                        FutureTabFrame.this.searchEdit.setText(data.get(0));
                    }
                    else {
                        ToastUtil.showToast(activity, languageProps.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }

                    return true;
            }

            return false;
        }
    });

    /**
     * Visibility constant applied once to the upper search layout in onCreateView.
     */
    protected abstract int getSearchVisibility();
    
    /**
     * Visibility applied to each row's arrow image when the row is first inflated.
     */
    protected abstract int getArrowVisibility();
    
    /**
     * Applied as the last step of getView and replaces the 48-unit height params that were set
     * when the row was inflated.
     */
    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    protected abstract int getItemLayoutRes();

    /**
     * Reapplied on every bind, so a recycled row takes the color for its new position.
     */
    protected abstract int getItemBackground(int position);

    protected abstract int getItemTextColor();

    /**
     * Must assign titleView, because onCreateView casts it and sets its text immediately
     * afterwards.
     */
    protected abstract void setupHeader(LayoutInflater inflater, ViewGroup container);

    /**
     * Runs after the base text, colors and background are bound and before the final layout params
     * are set.
     */
    protected abstract void onItemBound(View view, int position);

    /**
     * Lists a single tab's rows. selectedIndex is set once to the tab position when the page is
     * built, so each adapter reads only marketCodes.get(selectedIndex).
     */
    protected class TabListAdapter extends BaseAdapter {
        private int selectedIndex = 0;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            // marketCodes is null when no config was parsed, and then each page is empty.
            if(marketCodes == null) {
                return 0;
            }
            return marketCodes.get(selectedIndex).size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the display name by looking up the row's code in idNameMapping again.
            return idNameMapping.getString(marketCodes.get(selectedIndex).get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ItemViewHolder {
            TextView textView;
            ImageView arrowView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemViewHolder holder;

            // A new row is inflated and configured once, and its holder caches the text and arrow
            // views in the tag. A recycled row reuses that holder without being configured again.
            if(convertView == null) {
                holder = new ItemViewHolder();
                int itemLayoutRes = getItemLayoutRes();
                view = activity.getLayoutInflater().inflate(itemLayoutRes, parent, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) DisplayUtil.scaledSize(activity, 48));
                view.setLayoutParams(params);

                holder.textView = (TextView) view.findViewById(IdRes.item);
                holder.textView.setTextColor(getItemTextColor());
                holder.arrowView = (ImageView) view.findViewById(IdRes.arrow);
                // The chained assignment gives the arrow a square size of 16 scaled units.
                holder.arrowView.getLayoutParams().height =
                        holder.arrowView.getLayoutParams().width = (int) DisplayUtil.scaledSize(activity, 16);
                holder.arrowView.setVisibility(getArrowVisibility());
                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }

            view.setVisibility(View.VISIBLE);
            // Cleared before setTextStyle so that a recycled row does not keep its previous label.
            // The width argument is half the screen width less 10 scaled units.
            holder.textView.setText("");
            DisplayUtil.setTextStyle(holder.textView, 
                    (String) getItem(position), 
                    (int) (DisplayUtil.getScreenWidth(activity) / 2.0F - DisplayUtil.scaledSize(activity, 10)),
                            DisplayUtil.getScaledSize(activity, getResources().getInteger(DimenIds2.list_font_size)));
            holder.textView.setContentDescription((String)getItem(position));
            holder.textView.setBackgroundColor(getItemBackground(position));

            onItemBound(view, position);

            view.setLayoutParams(getItemLayoutParams());
            
            return view;
        }
    }
    
    /**
     * Serves the prebuilt page views as they are. Each page's key object is its View, so
     * isViewFromObject compares identity, and instantiate and destroy only add the view to the
     * container or remove it.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private ArrayList<String> titles;

        public TabPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.views = views;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // The null check is on views but the count comes from titles; onCreateView builds both
            // with one entry per tab name, so their sizes match.
            if(views == null) {
                return 0;
            }
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only REQUEST_SPEECH is handled. A successful result with data is posted to speechHandler
        // as message 0, and a cancelled or empty result shows an error toast.
        switch(requestCode) {
            case REQUEST_SPEECH:
                if(resultCode == Activity.RESULT_OK && result != null) {
                    ArrayList<String> data = result.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = data;
                    speechHandler.sendMessage(msg);
                }
                else {
                    ToastUtil.show(activity, properties.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                return;
            default: return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the comma lists 03_Code and 03_Name are paired by position; for
        // example "A,B" and "Alpha,Beta" map A to Alpha and B to Beta. 03_Name needs at least as
        // many entries as 03_Code, or the loop throws. On recreation the fields written by
        // onSaveInstanceState are read back.
        if(savedInstanceState == null) {
            functionIds = configProperties.getProperty("03_Code").split(",");
            menuNames = configProperties.getProperty("03_Name").split(",");

            final int length = functionIds.length;

            idNameMapping = new Bundle();
            for(int i = 0; i < length; i++) {
                idNameMapping.putString(functionIds[i], menuNames[i]);
            }

            PreferenceStore pref = new PreferenceStore(activity);
            pref.open();
            // Stores defaultTab under defaultTabKey, and the current tab starts at the same value.
            pref.putDefaultInt(PrefKeys.defaultTabKey, defaultTab);
            tabIndex = defaultTab;
        }
        else {
            functionIds = savedInstanceState.getStringArray("olderFunctionIDs");
            menuNames = savedInstanceState.getStringArray("olderMenuNames");
            idNameMapping = savedInstanceState.getBundle("idNameMapping");
            tabIndex = savedInstanceState.getInt("tabIndex");
            tabNames = savedInstanceState.getStringArray("tabNames");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingIndicator.setLoading(true);

        // A missing asset or a failed decode leaves result null, and parsing is skipped.
        byte[] futureConfig = ConfigLoader.readAssetBytes(activity, "common_FUTCATN.txt");
        if(futureConfig != null) {
            String result = null;
            try {
                result = AlertHelper.bytesToString(futureConfig);
            }
            catch(Exception e) {

            }
            if(result != null) {
                parseTabConfig(result);
            }
        }
        
        // build the title
        setupHeader(inflater, container);

        // Three title cases: an isOrderPageV2 argument shows a selection prompt, style 3 sets the
        // futures title on a plain TextView, and other styles cast the title view to
        // DratetoTextView.
        if(getArguments() != null && getArguments().getBoolean("isOrderPageV2", false))
        {
            ((TextView)titleView).setText(properties.getProperty("SELECT_PLEASE", "請選擇"));
        }
        else if(AppConfig.uiStyle == 3) {
            ((TextView) titleView).setText(properties.getProperty("FUTURE_TITLE"));
        }
        else {
            ((DratetoTextView) titleView).setText(properties.getProperty("FUTURE_TITLE"));
        }
        
        listAdapters = new ArrayList<TabListAdapter>();

        // inflate GUI from XML
        rootView = inflater.inflate(LayoutIds.fragment_option_frame_list_v3, container, false);
        rootView.findViewById(IdRes.upper_search_layout).setVisibility(getSearchVisibility());
        
        /******************** Error Text ********************/
        errorText = (TextView) rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledSize(activity, 12));
        
        /******************** Search EditText ********************/
        searchEdit = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);
        searchEdit.setHint(properties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 36);
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Any edit hides a visible validation error and restores the normal text color after
            // the search button's failure branch turned it to the error color.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalTextColor));
                }
            }
        });
        
        /******************** Search Button ********************/
        ((Button)rootView.findViewById(IdRes.search_btn)).getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 36);
        ((Button)rootView.findViewById(IdRes.search_btn)).setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.searchButtonBackground));
        
        DisplayUtil.fitText((Button)rootView.findViewById(IdRes.search_btn), properties.getProperty("SEARCH", ""), 
                (int)(DisplayUtil.getScreenWidth(activity) / 5f), 
                DisplayUtil.scaledSize(activity,
                        16), SkinUtility.getSkinColor(ThemeAttr.searchButtonTextColor));
        ((Button)rootView.findViewById(IdRes.search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.hideKeyboard(activity, v);
                // Empty input shows a prompt dialog. Input that fails the KEY_IN_RULE3/INPUT_RULE3
                // check turns the text to the error color and shows errorText. Valid input opens
                // FutureSearchFrame with the trimmed text and market type 03.
                if(searchEdit.getText().toString().trim().length() > 0) {
                    if(InputValidator.matchesRule(searchEdit.getText().toString().trim(), configProps.getProperty("KEY_IN_RULE3"), configProps.getProperty("INPUT_RULE3"))) {
                        Bundle event = new Bundle();
                        event.putString("FunctionType", "EventManager");
                        event.putString("FunctionEvent", "FutureSearchFrame");

                        Bundle config = new Bundle();
                        config.putString("in", searchEdit.getText().toString().trim());
                        config.putString("MarketType", "03");
                        event.putBundle("Config", config);
                        pageNavigator.openPage(event);
                    }
                    else {
                        searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeAttr.errorTextColor));
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    ToastUtil.createAlertDialog(activity, languageProps.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
                }
            }
        });

        /******************** Speech to Text ********************/
        if(ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {
            // Shown only when ConfigLoader allows speech for the current charge code. The mic
            // button is then sized to micSize, and the search text uses 14 scaled units instead of
            // 16.
            ImageButton btn = (ImageButton) rootView.findViewById(IdRes.speak_now);
            btn.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.speakButtonBackground));
            btn.getLayoutParams().height = btn.getLayoutParams().width = (int) DisplayUtil.scaledSize(activity, micSize);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        // Throws ActivityNotFoundException when no app handles the recognizer
                        // intent. On success the search text is cleared and the result comes back
                        // in onActivityResult under REQUEST_SPEECH.
                        startActivityForResult(intent, REQUEST_SPEECH);
                        searchEdit.setText("");
                    }
                    catch(ActivityNotFoundException e) {
                        ToastUtil.showToast(activity, languageProps.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });

            btn.setVisibility(View.VISIBLE);

            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledSize(activity, 14));
            searchEdit.setPrivateImeOptions("nm");
        }
        else {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledSize(activity, 16));
        }

        // viewpager
        if(tabNames == null) {
            // Without tab names no pages are built, but the search controls set up above still
            // work.
            return rootView;
        }
        
        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
        pageViews = new ArrayList<View>();

        // One ListView page per tab, each with its own adapter tied to that tab's position.
        for(int i = 0, size = tabNames.length; i < size; i++) {
            ListView page = new ListView(activity);
            page.setCacheColorHint(Color.TRANSPARENT);
            page.setDividerHeight(0);
            TabListAdapter adapter = new TabListAdapter();
            
            adapter.setSelectedIndex(i);
            listAdapters.add(adapter);
            page.setAdapter(adapter);
            page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");

                    Bundle config = new Bundle();
                    // Uses tabIndex rather than the page's own index. selectTab keeps tabIndex
                    // equal to the selected page, so position indexes into that tab's filtered
                    // codes.
                    config.putString("MarketType", marketCodes.get(tabIndex).get(position));
                    config.putString("FunctionName", (String) listAdapters.get(tabIndex).getItem(position));
                    config.putBoolean("isFutures", true);

                    event.putString("FunctionEvent", "FinanceListManager");
                    event.putBundle("Config", config);
                    
                    pageNavigator.openPage(event);
                }
            });
            
            page.setContentDescription("ListView");
            pageViews.add(page);
        }
        
        // initialize viewpager
        tabTitles = new ArrayList<String>();
        for(int i = 0;i < tabNames.length;i++) {
            tabTitles.add(tabNames[i]);
        }
        
        pagerAdapter = new TabPagerAdapter(pageViews, tabTitles);
        
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip slidingTabStrip = (PagerSlidingTabStrip)rootView.findViewById(IdRes.tabs);
        slidingTabStrip.setVisibility(View.VISIBLE);
        slidingTabStrip.setViewPager(viewPager);
        // Only page selection is handled; it goes through selectTab so that tabIndex and the
        // stored preference follow each page change.
        slidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
       
        // Shows the restored or default tab once the adapter and tab strip are attached.
        selectTab(tabIndex);

        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the soft keyboard using the search button as the anchor view while the view is
        // torn down.
        AlertHelper.hideKeyboard(activity, rootView.findViewById(IdRes.search_btn));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves exactly the fields that onCreate reads in its restore branch. marketCodes and
        // marketNames are not saved; parseTabConfig rebuilds them in onCreateView.
        outState.putStringArray("olderFunctionIDs", functionIds);
        outState.putStringArray("olderMenuNames", menuNames);
        outState.putBundle("idNameMapping", idNameMapping);
        outState.putInt("tabIndex", tabIndex);
        outState.putStringArray("tabNames", tabNames);
    }
}
