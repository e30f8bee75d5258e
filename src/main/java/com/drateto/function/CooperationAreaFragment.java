/*
 * Shows a list of cooperation entries and routes each tap by the prefix of its code. onCreateView
 * reads comma-separated COOP_CODE and COOP_NAME values from the config properties into two arrays
 * that are matched by index. It hands both arrays to CooperationAdapter and attaches a click
 * listener. The adapter fills each row with a title and with an icon read from app-private
 * storage, caching the icon by list position. A tap on a "$URL" entry sends a detail event, a tap
 * on a "$OURL" entry opens the URL with an ACTION_VIEW intent, and any other code sends a sub-menu
 * event.
 */
package com.drateto.function;

import util.LanguageManager;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;

import app.util.DisplayUtil;
import app.util.ConfigLoader;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CooperationAreaFragment extends BaseFragment {

    /**
     * Icons keyed by list position. The cache is created in onCreateView, so it must exist before
     * any getView call. LruCache counts every entry as 1 by default, so the limit is an entry
     * count: a 256 MB heap gives 262144 entries.
     */
    private LruCache<Integer, Drawable> iconCache;
    private ListView listView;
    private CooperationAdapter adapter;
    /**
     * Stays null when COOP_CODE is absent or empty. The adapter then reports 0 rows.
     */
    private String[] coopCodes;
    private String[] coopNames;

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView iconView;
        TextView titleView;
        ImageView arrowView;
    }

    /**
     * customize listview adapter
     */
    private class CooperationAdapter extends BaseAdapter {

        /**
         * The codes decide the row count. The names supply the titles by the same index.
         */
        private String[] codes;
        private String[] names;

        public void setCodes(String[] data) {
            codes = data;
        }

        public void setNames(String[] data) {
            names = data;
        }

        @Override
        public int getCount() {
            // The count comes from the codes alone, so the names array may be shorter or missing.
            return codes == null ? 0 : codes.length;
        }

        @Override
        public Object getItem(int position) {
            // Falls back to "" when names is null or the index is past its end. For example, with
            // 3 codes and 2 names the third row gets an empty title.
            if (names == null) {
                return "";
            }

            try {
                return names[position];
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Items are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The scaled sizes are set only on a fresh inflate: 16 for the text, 48 for the row
            // height, 40x40 for the icon and 15x15 for the arrow. A recycled view keeps these
            // settings.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_cooperation_area, parent, false);

                holder.iconView = (ImageView)convertView.findViewById(R.id.image);
                holder.titleView = (TextView)convertView.findViewById(R.id.text);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, 16));
                holder.arrowView = (ImageView)convertView.findViewById(R.id.next);

                ((AbsListView.LayoutParams)convertView.getLayoutParams()).height = (int)DisplayUtil.getScaledSize(activity, 48);

                // The cast requires the icon and arrow to sit in a LinearLayout in
                // list_cooperation_area.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.iconView.getLayoutParams();
                params.width = (int)DisplayUtil.getScaledSize(activity, 40);
                params.height = (int)DisplayUtil.getScaledSize(activity, 40);

                params = (LinearLayout.LayoutParams)holder.arrowView.getLayoutParams();
                params.width = (int)DisplayUtil.getScaledSize(activity, 15);
                params.height = (int)DisplayUtil.getScaledSize(activity, 15);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // On a cache miss, any "$URL_" or "$OURL_" prefix is stripped to build the file name.
            // For example, "$URL_ABC" and "ABC" both read COOP_ICON_ABC.png. A miss leaves
            // iconDrawable null, so a recycled row does not keep its previous icon.
            Drawable iconDrawable = iconCache.get(position);
            if (iconCache.get(position) == null) {
                try {
                    String code = codes[position];
                    if (code.startsWith("$URL")) {
                        code = codes[position].replace("$URL_", "");
                    } else if (codes[position].startsWith("$OURL")) {
                        code = codes[position].replace("$OURL_", "");
                    }

                    // If the file is missing, the FileNotFoundException is swallowed and the row
                    // shows no icon. Nothing is cached, so the read is retried on the next bind.
                    InputStream is = activity.openFileInput("COOP_ICON_" + code + ".png");
                    try {
                        iconDrawable = Drawable.createFromStream(is, "COOP_ICON_" + code + ".png");
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // Only a decoded drawable is cached, so a file that fails to decode is read
                    // again on every bind.
                    if (iconDrawable != null) {
                        iconCache.put(position, iconDrawable);
                    }
                } catch (FileNotFoundException e) {
                }
            }
            holder.iconView.setImageDrawable(iconDrawable);
            // The title and the accessibility description come from the same getItem fallback.
            holder.titleView.setText((String)getItem(position));
            convertView.setContentDescription((String)getItem(position));

            return convertView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new cache is built on each view creation, so icons are reloaded after the view is
        // recreated.
        iconCache = new LruCache<Integer, Drawable>((int)(Runtime.getRuntime().maxMemory() / 1024));

        // configProperties supplies the COOP_* lists, while properties supplies the UI strings
        // such as BACK and the title.
        configProperties = LanguageManager.getConfigProperties(activity);
        properties = ConfigLoader.getProperties(activity);
        View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        DratetoActionBarButton backButton = (DratetoActionBarButton)view.findViewById(R.id.actionbar_left);
        backButton.setText(properties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView titleTextView = (DratetoTextView)view.findViewById(R.id.actionbar_title);
        titleTextView.setTextSize(DisplayUtil.getScaledSize(activity, 20));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(properties.getProperty("COOPERATION_AREA_MENU_TITLE"));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);

        loadingIndicator.setProgressEnabled(false);

        // split drops trailing empty strings, so "A,B," yields 2 codes. A present but empty value
        // leaves the array null.
        if (configProperties.containsKey("COOP_CODE")) {
            String codeString = configProperties.getProperty("COOP_CODE");
            if (codeString.length() > 0) {
                coopCodes = codeString.split(",");
            }
        }

        if (configProperties.containsKey("COOP_NAME")) {
            String nameString = configProperties.getProperty("COOP_NAME");
            if (nameString.length() > 0) {
                coopNames = nameString.split(",");
            }
        }

        listView = new ListView(activity);
        // A transparent cache color hint keeps the list from painting a solid background while it
        // scrolls.
        listView.setCacheColorHint(0x00000000);

        adapter = new CooperationAdapter();
        adapter.setCodes(coopCodes);
        adapter.setNames(coopNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL is looked up under "COOP_" plus the stripped code, so "$URL_NEWS" reads
                // COOP_NEWS. When that key is missing, the tap does nothing.
                if (coopCodes[position].startsWith("$URL")) {
                    String code = coopCodes[position].replace("$URL_", "");
                    if (LanguageManager.getConfigProperties(activity).getProperty("COOP_" + code) != null) {
                        Bundle params = new Bundle();
                        // The detail event receives the row title and the URL inside a nested
                        // "Config" bundle.
                        params.putString("FunctionType", "EventManager");
                        params.putString("FunctionEvent", "CooperationAreaDetail");

                        Bundle config = new Bundle();
                        config.putString("webviewtitle", (String)adapter.getItem(position));
                        config.putString("webviewrul", LanguageManager.getConfigProperties(activity).getProperty("COOP_" + code));
                        params.putBundle("Config", config);

                        loadingIndicator.doFunctionEvent(params);
                    }

                } else if (coopCodes[position].startsWith("$OURL")) {
                    // Same lookup as the "$URL" branch, but the URL opens in whatever app handles
                    // ACTION_VIEW.
                    String code = coopCodes[position].replace("$OURL_", "");
                    String url = LanguageManager.getConfigProperties(activity).getProperty("COOP_" + code);
                    if (url != null) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(it);
                    }
                } else {
                    // Any other code is passed as is, together with the title, to the sub-menu
                    // event.
                    Bundle params = new Bundle();
                    params.putString("FunctionType", "EventManager");
                    params.putString("FunctionEvent", "CooperationAreaSubMenu");

                    Bundle config = new Bundle();
                    config.putString("Title", (String)adapter.getItem(position));
                    config.putString("Code", coopCodes[position]);
                    params.putBundle("Config", config);

                    loadingIndicator.doFunctionEvent(params);
                }
            }
        });

        return listView;
    }

}
