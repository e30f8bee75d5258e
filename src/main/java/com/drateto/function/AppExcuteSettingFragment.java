/*
 * Lets the user pick one entry from a menu list defined in config and stores that choice
 * separately for each app and user pair. onCreateView reads three comma-separated config lists
 * that line up by position (codes, names and sub flags). It loads the stored code, falling back to
 * the first code, and copies it into savedCode as the baseline that hasUnsavedChanges compares
 * against. The adapter draws each entry as a checkbox; a tap changes selectedCode and posts a
 * message to the Handler, which redraws the list or updates the subtitle. Finish saves the choice,
 * back offers to save when the choice has changed, and entries not flagged "N" can open a
 * sub-settings screen through the callback.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoCheckBox;

import theme.ThemeColors2;
import storage.PreferenceStore;
import dialog.DialogUtil;

public class AppExcuteSettingFragment extends BaseFragment{

    private View rootView = null;
    private View actionBarView = null ;
    private Button finishButton , backButton ;
    private TextView titleView;
    TextView subtitleView ;
    private ListView listView ;
    private MenuAdapter menuAdapter;
    /**
     * Message codes read by the Handler: refreshWhat redraws the list, and titleWhat puts the name
     * in msg.obj into the subtitle.
     */
    private final int refreshWhat = 0 ;
    private final int titleWhat = 1 ;
    /**
     * These three arrays are matched by position; the adapter counts rows by menuNames, so
     * menuCodes and menuSubs must have at least as many entries.
     */
    private String [] menuCodes;
    private String [] menuNames;
    private String [] menuSubs;
    /**
     * selectedCode is the choice currently shown, and savedCode is the last value written to
     * preferences; the two differ only while there is an unsaved change.
     */
    private String selectedCode = null ;
    private String savedCode = null ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectedCode = null;
        // Each property is split on commas, so "A,B,C" becomes three rows; a missing property
        // would fail here before any view is built.
        menuCodes= ConfigLoader.getConfig(activity).getProperty("APP_INTO_MENU_CODE").split(",");
        menuSubs= ConfigLoader.getConfig(activity).getProperty("APP_INTO_MENU_SUB").split(",");
        menuNames= ConfigLoader.getConfig(activity).getProperty("APP_INTO_MENU_NAME").split(",");

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        // The key includes both appId and userId, so each app and user pair keeps its own choice;
        // the default "" means nothing is stored yet.
        selectedCode =  preferenceStore.getString("APP_EXCUTE_CODE_" + AppConfig.appId +"_"+ AppConfig.userId, "");
        // With nothing stored, the first configured code is chosen, e.g. codes "A,B" give "A".
        if (selectedCode == null || selectedCode.isEmpty()) selectedCode =  menuCodes[0];
        // Starting with savedCode equal to selectedCode means pressing back with no change pops
        // the screen at once, with no dialog.
        savedCode = selectedCode;
        setupActionBar(inflater, container);
        // setupContentView creates rootView, menuAdapter and subtitleView, which are the fields
        // this method returns and the Handler later uses.
        setupContentView(inflater, container);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupActionBar(LayoutInflater inflater, ViewGroup container){
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        backButton = (Button)actionBarView.findViewById(IdRes.left);
        backButton.setBackgroundResource(DrawableIds.btn_back_2);
        titleView = (TextView) actionBarView.findViewById(IdRes.text);
        finishButton = (Button)actionBarView.findViewById(IdRes.right);
        finishButton.setText(properties.getProperty("FINISH", "完成"));
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedCode();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the choice differs from the stored one, a dialog asks whether to save: "yes"
                // saves and then leaves, while "no" or cancelling leaves without saving.
                if (hasUnsavedChanges()) {
                    //提醒沒儲存
                    DialogUtil.createConfirmDialog(activity, messages.getProperty("INVESTCALCULATING_NO_SAVE_ALERT", ""), messages.getProperty("YES", "是"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The save runs before popBackStack, so its toast and its event are
                            // sent while this screen is still in place.
                            saveSelectedCode();
                            getFragmentManager().popBackStack();
                        }
                    }, messages.getProperty("NO", "否"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    }, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    }).show();
                } else {
                    getFragmentManager().popBackStack();

                }
            }
        });
        titleView.setText(properties.getProperty("APP_EXCUTE_SETTING_TITLE", ""));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);
    }

    private void setupContentView(LayoutInflater inflater, ViewGroup container){
        rootView = inflater.inflate(LayoutIds.fragment_app_excute_setting, container, false);
        rootView.setBackgroundColor(Color.BLACK);

        listView = rootView.findViewById(IdRes.add_excute__listview);
        menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);

        TextView tv2 = rootView.findViewById(IdRes.title_0);
        tv2.setHeight((int)  DisplayUtil.dpToPx(activity, 48));
        DisplayUtil.fitText(tv2,properties.getProperty("APP_EXCUTE_SETTING_COLUMN_NAME"),(int) DisplayUtil.getScreenWidth(activity),DisplayUtil.dpToPx(activity, 18)) ;

        subtitleView  = rootView.findViewById(IdRes.title_1);
        subtitleView.setTextColor(0xff01abfb);
        DisplayUtil.setAutoFitText(subtitleView,"",(int) DisplayUtil.getScreenWidth(activity),DisplayUtil.dpToPx(activity, 18));


        rootView.setBackgroundColor(Color.BLACK);
    }

    private boolean hasUnsavedChanges(){
        // This comparison also works when savedCode is null: it returns true when savedCode is
        // null but selectedCode is not, or when the two strings differ.
        if(savedCode == null ? selectedCode != null : !savedCode.equals(selectedCode)){//來自不同選單
            return true ;
        }else {//選單相同
            return false ;
        }
    }

    /**
     * The boolean result of saveString decides between the success toast and the error toast. Only
     * a successful save moves savedCode forward and clears the stored sub code. The
     * SystemSettingCustom event is sent whether or not the save succeeded.
     */
    private void saveSelectedCode(){

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();

        if (true == preferenceStore.saveString("APP_EXCUTE_CODE_" + AppConfig.appId  +"_" + AppConfig.userId, selectedCode)) {
            savedCode =   selectedCode;//儲存的選單 相同
            // The sub code stored for the same app and user is reset to empty whenever a top-level
            // code is saved.
            preferenceStore.putString("APP_EXCUTE_SUB_CODE_" + AppConfig.appId  +"_" + AppConfig.userId, "");
            ToastUtil.show(activity, properties.getProperty("APP_EXCUTE_SETTING_SUCCESS"));
        }else {
            ToastUtil.show(activity, properties.getProperty("APP_EXCUTE_SETTING_ERROR"));
        }

        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "SystemSettingCustom");
        callback.doFunctionEvent(bundle);
    }


    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes only from menuNames; the other arrays are indexed by the same
            // positions.
            return menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView ;
            MenuViewHolder holder;
            // Standard view-holder reuse: the row is inflated and its sizes are set only the first
            // time, and recycled rows get their holder back from the tag.
            if (convertView == null) {
                holder = new MenuViewHolder();
                view =  activity.getLayoutInflater().inflate(LayoutIds.item_app_excute_setting,parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.dpToPx(activity, 48)));

                holder.checkBox = view.findViewById(IdRes.itemName);
                holder.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));

                holder.nextLayout = (LinearLayout) view.findViewById(IdRes.itemGoToNextFragmentLayout);
                holder.nextArrow = (ImageView) view.findViewById(IdRes.itemGoToNextFragmentArrow);

                // The arrow is a square one third of the 48dp row height, e.g. at a density of 2
                // that is 96px / 3 = 32px, with a 10px right margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (DisplayUtil.dpToPx(activity, 48) / 3) , (int) (DisplayUtil.dpToPx(activity, 48) / 3));
                layoutParams.rightMargin=10;
                holder.nextArrow.setLayoutParams(layoutParams);
                view.setTag(holder);

            }
            else
            {
                holder = (MenuViewHolder) convertView.getTag();
            }

            // The code is copied into a final local so the click listeners below can capture it.
            final  String code =  menuCodes[position] ;
            // The row matching selectedCode posts titleWhat so the subtitle shows its name; going
            // through the Handler delays the text change until after this getView call.
            if(code.equals(selectedCode)){
                Message message = new Message();
                message.what = titleWhat ;
                message.obj =  menuNames[position] ;
                handler.sendMessage(message);

                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setText(menuNames[position]);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only records the new code and posts refreshWhat; the redraw that
                    // follows rebinds every row, so only the matching row stays checked and the
                    // subtitle is updated.
                    selectedCode = code;
                    Message message = new Message();
                    message.what = refreshWhat;
                    message.obj = menuNames[position];
                    handler.sendMessage(message);
                }
            });


            // The "N" check ignores case. The listener is cleared explicitly because a recycled
            // row may still carry the arrow listener from an earlier position.
            if(menuSubs[position].equalsIgnoreCase("N")){
                holder.nextArrow.setVisibility(View.INVISIBLE);
                holder.nextLayout.setOnClickListener(null);
            }else{
                holder.nextArrow.setVisibility(View.VISIBLE);
                MenuViewHolder finalHolder = holder;
                holder.nextLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping the arrow also selects that entry before opening the sub screen.
                        // IsSame is "Y" only when the entry equals the stored code; savedCode is
                        // already set by onCreateView at this point.
                        selectedCode = code;
                        finalHolder.checkBox.setChecked(true);
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "AppExcuteSettingSub");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("MenuCode", code);
                        configBundle.putString("MenuName", menuNames[position]);
                        configBundle.putString("IsSame",  (savedCode.equalsIgnoreCase(selectedCode) ? "Y" : "N"));

                        bundle.putBundle("Config", configBundle);
                        callback.doFunctionEvent(bundle);
                    }
                });
            }

            // Rows alternate colours, e.g. position 0 gets evenRowBackground and position 1 gets
            // oddRowBackground.
            if (position % 2 == 0) {
                view.findViewById(IdRes.quoteV3Item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.evenRowBackground));
            } else {
                view.findViewById(IdRes.quoteV3Item).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.oddRowBackground));

            }
            return view;

        }

    }

    private class MenuViewHolder{
        DratetoCheckBox checkBox;
        LinearLayout nextLayout;
        ImageView nextArrow;
    }
    /**
     * Runs on the main thread: titleWhat sets the subtitle from msg.obj, and refreshWhat calls
     * notifyDataSetChanged, which calls getView again for the visible rows; other codes are
     * ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what)
            {
                case titleWhat:

                    subtitleView.setText(  (String) msg.obj);

                    break;

                case refreshWhat:
                    menuAdapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
