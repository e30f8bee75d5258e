package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import auth.AuthorizeManager;
import action.ActionHub;
import app.cloud.ActionResolver;
import dialog.DialogUtil;
import app.log.ErrorLogger;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import request.RequestBuilder;
import storage.PreferenceStore;
import theme.ThemeColors2;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.ByteLimitTextWatcher;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.SwitchButton;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FinanceListEditManager extends BaseFragment implements ICloudSyncListener {
    static boolean hasNameError;
    View titleView;
    private RecyclerView dragList;
    private ListView alertList;
    private ItemTouchHelper itemTouchHelper;
    private LinearLayout dotLayout;
    private View deleteAllButton;
    private SwitchButton ttsSwitch;
    private SwitchButton alertSwitch;
    private ViewPager viewPager;
    private View actionBarView;
    private View renameButton;
    private View contentView;
    EditText dialogEditText;
    private View dialogView;

    private DragAdapter dragAdapter;
    private AlertAdapter alertAdapter;

    protected String groupCode;
    protected String[] groupItemCodes;
    protected Bundle itemDataBundle; // Key : ItemCode Value : STKItem
    protected Bundle alertDataBundle; // Key : ItemCode Value : List<Bundle> / Bundle : ConditionType,ConditionValue,ConditionCount,ConditionDate
    protected Bundle deleteSetBundle; // Key : ItemCode Value : true / false
    protected Bundle hornSetBundle; // Key : ItemCode Value : true / false
    protected int pageIndex;
    private boolean initialReportPrice;
    private String[] customList;
    private final boolean isDebug = false;
    private final String managerTag = "FinanceListEditManager";

    private final int MSG_LOAD = 0;
    private final int MSG_LOAD_TTS = 1;
    private final int MSG_CLEAR_ALL = 3;
    private final int MSG_REMOVE_ALERT = 4;
    private final int MSG_BACK = 5;
    private final int MSG_REFRESH_UI = 8;
    boolean hasEdited = false;
    private boolean isDestroyed = false;
    private int listScrollPosition = 0;
    private int listScrollOffset = 0;
    private boolean isCloudGroup;
    private boolean canEditGroupName;
    private boolean hasPermission;
    private String encodedGroupData = "";
    private String groupDataSerialized = "";
    private String customDataEncoded = "";
    private String ttsData = "";
    private String renameText = "";
    private String displayName = "";
    boolean isRenaming = false;
    private boolean isSaving = false;
    boolean hasOsfAlert = false;
    private volatile ArrayList<Integer> pendingPositions = new ArrayList<>();

    private class DragViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private int buttonSize = (int) DisplayUtil.dpToPx(activity, 30);
        private int checkBoxSize = (int) DisplayUtil.dpToPx(activity, 25);
        private int sideBlockWidth = (int) DisplayUtil.dpToPx(activity, 50);
        private int nameBlockWidth = (int) DisplayUtil.getScreenWidth(activity) - 5 * sideBlockWidth;
        DratetoCheckBox checkBox;
        ImageView hornImage;
        ImageView moveImage;
        DratetoTextView nameText;
        TextView nameSub1Text;
        TextView nameSub2Text;
        TextView newsText;
        TextView alertText;

        public DragViewHolder(View itemView) {
            super(itemView);

            checkBox = (DratetoCheckBox) itemView.findViewWithTag("ImageDelete");
            hornImage = (ImageView) itemView.findViewWithTag("ImageHorn");
            moveImage = (ImageView) itemView.findViewWithTag("ImageMove");
            nameText = (DratetoTextView) itemView.findViewWithTag("TextName");
            nameText.setStkItemKey("NAME");
            nameSub1Text = (TextView) itemView.findViewWithTag("TextNameSub1");
            nameSub2Text = (TextView) itemView.findViewWithTag("TextNameSub2");
            newsText = (TextView) itemView.findViewWithTag("TextNews");
            alertText = (TextView) itemView.findViewWithTag("TextAlert");
            itemView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewHorn").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewNews").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewAlert").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.findViewWithTag("ViewMove").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));

            ViewGroup.LayoutParams params = checkBox.getLayoutParams();
            params.width = params.height = checkBoxSize;
            checkBox.setLayoutParams(params);

            params = hornImage.getLayoutParams();
            params.width = params.height = buttonSize;
            hornImage.setLayoutParams(params);
            params = moveImage.getLayoutParams();
            params.width = params.height = buttonSize;
            moveImage.setLayoutParams(params);
            params = newsText.getLayoutParams();
            params.width = params.height = buttonSize;
            newsText.setLayoutParams(params);
            params = alertText.getLayoutParams();
            params.width = params.height = buttonSize;
            alertText.setLayoutParams(params);
            moveImage.setOnTouchListener(this);
        }

        public void clearHighlight() {
            itemView.setBackgroundColor(0x00000000);
        }

        public void highlight() {
            itemView.setBackgroundColor(0xA010A010);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    private class AlertViewHolder {
        ImageView deleteImage;
        DratetoTextView nameText;
        TextView nameSub1Text;
        TextView nameSub2Text;
        TextView conditionText;
    }

    private class DragAdapter extends RecyclerView.Adapter<DragViewHolder> {
        @Override
        public int getItemCount() {
            return null == groupItemCodes ? 0 : groupItemCodes.length;
        }

        @Override
        public void onBindViewHolder(DragViewHolder holder, int position) {

            STKItem item = (STKItem) itemDataBundle.getParcelable(groupItemCodes[position]);

            holder.alertText.setBackgroundResource(DrawableIds.ic_alert_off);
            holder.alertText.setVisibility(View.VISIBLE);
            holder.alertText.setContentDescription(position + "");

            holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_pressed);
            holder.newsText.setContentDescription(position + "");

            holder.checkBox.setContentDescription(position + "");
            holder.moveImage.setContentDescription("移動自選位置" + position + "");
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    hasEdited = true;
                    deleteSetBundle.putBoolean(groupItemCodes[position], !deleteSetBundle.getBoolean(groupItemCodes[position], false));
                }
            });
            if (AppConfig.ttsEnabled && !STKItem.isIndex(item) && !STKItem.isOption(item)) {

                holder.hornImage.setVisibility(View.VISIBLE);
                holder.hornImage.setContentDescription(position + "");
                holder.hornImage.setImageResource(hornSetBundle.getBoolean(groupItemCodes[position], false) ? DrawableIds.ic_horn_on : DrawableIds.ic_horn_off);
                holder.hornImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getAdapterPosition();
                        if (hornSetBundle.containsKey(groupItemCodes[position])) {
                            hornSetBundle.remove(groupItemCodes[position]);
                            holder.hornImage.setImageResource(DrawableIds.ic_horn_off);
                            CustomStockChecker.setHornOn(activity, groupCode, groupItemCodes[position], Boolean.FALSE);
                        } else if (hornSetBundle.size() < Integer.parseInt(configProps.getProperty("TTS_Max_Limit"))) {
                            holder.hornImage.setImageResource(DrawableIds.ic_horn_on);
                            hornSetBundle.putBoolean(groupItemCodes[position], true);
                            CustomStockChecker.setHornOn(activity, groupCode, groupItemCodes[position], Boolean.TRUE);
                            if (AppConfig.ttsEnabled) {
                                ttsSwitch.turnOn();
                            }
                        } else {
                            DialogUtil.createMessageDialog(activity, String.format(labels.getProperty("TTS_REACH_MAX_LIMIT"), configProps.getProperty("TTS_Max_Limit")), null).show();
                        }
                    }
                });
            } else {
                holder.hornImage.setVisibility(View.INVISIBLE);
            }
            if (null != alertDataBundle && null != alertDataBundle.getSerializable(groupItemCodes[position]) && 0 != alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size()) {
                holder.alertText.setBackgroundResource(DrawableIds.ic_alert_on_empty);
                DisplayUtil.fitText(holder.alertText, String.valueOf(alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size()), (int) DisplayUtil.dpToPx(activity, 30), DisplayUtil.dpToPx(activity, 14));
            } else {
                holder.alertText.setBackgroundResource(DrawableIds.ic_alert_off);
                holder.alertText.setText("");
            }
            holder.alertText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();

                    if (!hasOsfAlert && STKItem.isOverseasFutures((STKItem) itemDataBundle.getParcelable(groupItemCodes[position]))) {
                        ToastUtil.showToast(activity, labels.getProperty("OSF_NOT_SUPPORT_ALERT", "海期商品目前不支援警示設定功能。"));
                    } else {
                        Bundle config = new Bundle();
                        config.putString("FunctionType", "EventManager");
                        config.putString("FunctionEvent", "AlertNotification");
                        Bundle arguments = new Bundle();
                        arguments.putParcelable("stkItem", itemDataBundle.getParcelable(groupItemCodes[position]));
                        config.putBundle("Config", arguments);
                        loadingIndicator.doFunctionEvent(config);
                    }
                }
            });
            holder.newsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = holder.getAdapterPosition();
                    boolean isOsf = false;
                    if (null != alertDataBundle && null != alertDataBundle.getSerializable(groupItemCodes[position]) && 0 != alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size()) {
                        int size = alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size();
                        Bundle bundle = new Bundle();
                        for (int i = 0; i < size; i++) {
                            if (((Bundle) alertDataBundle.getParcelableArrayList(groupItemCodes[position]).get(i)).getString("ConditionType").equals("33")) {
                                isOsf = true;
                                break;
                            }
                        }
                    }

                    if (!isOsf) {
                        uploadAlertSetting(position);
                    } else {
                        uploadAlertSettingWithoutOsf(position);
                    }
                }
            });
            String osfCondition = null;
            if (item != null && item.market != null) {
                osfCondition = AlertHelper.getAlertListValue(activity, item.market + item.type);
            }
            if (osfCondition != null && AlertHelper.isAlertSupported(activity, item)) {
                holder.alertText.setVisibility(View.VISIBLE);
                if (hasOsfCondition(osfCondition)) {
                    holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_pressed);
                } else {
                    holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_disable);
                    holder.newsText.setOnClickListener(null);
                }
            } else {
                holder.alertText.setVisibility(View.INVISIBLE);
                holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_disable);
                holder.newsText.setOnClickListener(null);
                holder.alertText.setOnClickListener(null);
            }
            if (null != alertDataBundle && null != alertDataBundle.getSerializable(groupItemCodes[position]) && 0 != alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size()) {
                int size = alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size();
                Bundle bundle = new Bundle();
                boolean isOsf = false;
                for (int i = 0; i < size; i++) {
                    if (((Bundle) alertDataBundle.getParcelableArrayList(groupItemCodes[position]).get(i)).getString("ConditionType").equals("33")) {
                        isOsf = true;
                        break;
                    }
                }
                if (isOsf) {
                    holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_normal);
                }
            } else {
                if (hasOsfCondition(osfCondition)) {
                    holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_pressed);
                } else {
                    holder.newsText.setBackgroundResource(DrawableIds.img_news_subscribe_disable);
                }
            }
            holder.checkBox.setChecked(deleteSetBundle.getBoolean(groupItemCodes[position], false));

            holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, 18));
            holder.nameText.setGravity(Gravity.CENTER);
            if (null != item && null != item.market && (item.market.equals("11") || item.market.equals("12") || item.market.equals("13"))) {
                holder.nameText.setStkItemKey("CODE");
            } else {
                holder.nameText.setStkItemKey("NAME");
            }
            holder.nameText.setSTKItem(item);
            holder.nameText.invalidate();
            if (AppConfig.APP_CODE.equals("")
                    || AppConfig.APP_CODE.equals("")
                    || AppConfig.APP_CODE.equals("")
                    || AppConfig.APP_CODE.equals("")) {
                holder.newsText.setVisibility(View.INVISIBLE);
                holder.newsText.setOnClickListener(null);
                holder.alertText.setVisibility(View.INVISIBLE);
                holder.alertText.setOnClickListener(null);
            }
        }

        @Override
        public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listView = LayoutInflater.from(activity).inflate(LayoutIds.list_finance_list_edit_manager_edit, parent, false);
            listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 48)));
            return new DragViewHolder(listView);
        }

        public void moveItem(int oldPosition, int newPosition) {
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(Arrays.asList(groupItemCodes), i, i + 1);
                }
            } else {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(Arrays.asList(groupItemCodes), i, i - 1);
                }
            }
            notifyItemMoved(oldPosition, newPosition);
            if (alertAdapter != null) {
                alertAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        private final DragAdapter adapter;

        DragCallback(DragAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                ((DragViewHolder) viewHolder).highlight();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            ((DragViewHolder) viewHolder).clearHighlight();
            hasEdited = true;
        }
    }

    class AlertAdapter extends BaseAdapter {
        private int conditionWidth = (int) DisplayUtil.dpToPx(activity, 40);
        private int conditionHeight = (int) DisplayUtil.dpToPx(activity, 30);
        private int deleteButtonWidth = (int) DisplayUtil.dpToPx(activity, 40);
        private int deleteButtonHeight = (int) DisplayUtil.dpToPx(activity, 30);
        private int sideBlockWidth = (int) DisplayUtil.dpToPx(activity, 80);
        private int nameWidth = (int) DisplayUtil.getScreenWidth(activity) - 2 * sideBlockWidth;

        @Override
        public int getCount() {

            return null == groupItemCodes ? 0 : groupItemCodes.length;
        }

        @Override
        public Object getItem(int position) {

            return itemDataBundle.getParcelable(groupItemCodes[position]);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AlertViewHolder holder;
            if (null == convertView) {
                holder = new AlertViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_finance_list_edit_manager_alert, parent, false);
                holder.deleteImage = (ImageView) convertView.findViewWithTag("ImageDelete");
                holder.nameText = (DratetoTextView) convertView.findViewWithTag("TextName");
                holder.nameSub1Text = (TextView) convertView.findViewWithTag("TextNameSub1");
                holder.nameSub2Text = (TextView) convertView.findViewWithTag("TextNameSub2");
                holder.conditionText = (TextView) convertView.findViewWithTag("TextCondition");
                holder.nameText.setStkItemKey("NAME");
                convertView.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                convertView.findViewWithTag("ViewCondition").setLayoutParams(new LinearLayout.LayoutParams(sideBlockWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                ViewGroup.LayoutParams params = holder.deleteImage.getLayoutParams();
                params.width = deleteButtonWidth;
                params.height = deleteButtonHeight;
                holder.deleteImage.setLayoutParams(params);
                params = holder.conditionText.getLayoutParams();
                params.width = conditionWidth;
                params.height = conditionHeight;
                holder.conditionText.setLayoutParams(params);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (AlertViewHolder) convertView.getTag();
            }
            if (null != alertDataBundle && null != alertDataBundle.getSerializable(groupItemCodes[position]) && 0 != alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size()) {
                holder.deleteImage.setClickable(true);
                holder.deleteImage.setImageResource(DrawableIds.ic_alert_delete_normal);
                holder.deleteImage.setOnClickListener(new PublishClickListener(this, position));
                holder.conditionText.setBackgroundResource(DrawableIds.ic_phone_alarm_normal);
                holder.conditionText.setTextColor(Color.WHITE);
                DisplayUtil.fitText(holder.conditionText, String.valueOf(alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size()), conditionWidth, DisplayUtil.dpToPx(activity, 16));
            } else {
                holder.deleteImage.setClickable(false);
                holder.deleteImage.setImageResource(DrawableIds.ic_alert_delete_disabled);
                holder.conditionText.setBackgroundResource(DrawableIds.ic_phone_alarm_disabled);
                holder.conditionText.setTextColor(0xFF666666);
                DisplayUtil.fitText(holder.conditionText, "0", conditionWidth, DisplayUtil.dpToPx(activity, 16));
            }
            holder.nameText.setTextSize(DisplayUtil.dpToPx(activity, 18));
            holder.nameText.setGravity(Gravity.CENTER);
            STKItem item = (STKItem) itemDataBundle.getParcelable(groupItemCodes[position]);
            if (null != item && null != item.market && (item.market.equals("11") || item.market.equals("12") || item.market.equals("13"))) {
                holder.nameText.setStkItemKey("CODE");
            } else {
                holder.nameText.setStkItemKey("NAME");
            }
            holder.nameText.setSTKItem((STKItem) itemDataBundle.getParcelable(groupItemCodes[position]));
            holder.nameText.invalidate();

            return convertView;
        }

        final FinanceListEditManager manager = FinanceListEditManager.this;

        public AlertAdapter() {
            super();
        }
    }


    private void uploadAlertSetting(int position) {

        StringBuilder command = new StringBuilder();
        ArrayList<Bundle> tempList = new ArrayList<>();
        tempList = alertDataBundle.getParcelableArrayList(groupItemCodes[position]);
        if (null == tempList || 0 == tempList.size()) {
            command.append('\u0003');
        } else {
            for (int i = 0; i < alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size(); i++) {
                Bundle bundle = (Bundle) alertDataBundle.getParcelableArrayList(groupItemCodes[position]).get(i);
                if (!alertDataBundle.isEmpty()) {
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionType"));
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionValue"));
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionCount"));
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionDate"));
                    command.append('\u0002');
                    command.append('\u0003');
                }
            }
        }
        command.append("");
        command.append('\u0003');
        loadingIndicator.showProgressDialog();
        int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildAlertSetting(groupItemCodes[position], AppConfig.APP_CODE, command.toString(), ""), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse packet) {
                if (packet.statusCode == 0 && packet.errorCode == 0) {

                    //update push setting.
                    for (PushConfig.PushItem pushItem : PushConfig.getInstance().getItems()) {
                        if (pushItem.type.equals("02")) {
                            pushItem.enabled = true;
                            break;
                        }
                    }
                    AlertHelper.savePushSettings(activity);
                    fetchGroupData();
                } else {
                    ToastUtil.showToast(activity, packet.errorMessage);
                    loadingIndicator.dismissProgressDialog();
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                loadingIndicator.dismissProgressDialog();
            }
        });
        if (nRet < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private void uploadAlertSettingWithoutOsf(int position) {

        StringBuilder command = new StringBuilder();
        ArrayList<Bundle> tempList = new ArrayList<>();
        tempList = alertDataBundle.getParcelableArrayList(groupItemCodes[position]);
        if (null == tempList || 0 == tempList.size()) {
            command.append('\u0003');
        } else {
            for (int i = 0; i < alertDataBundle.getParcelableArrayList(groupItemCodes[position]).size(); i++) {
                Bundle bundle = (Bundle) alertDataBundle.getParcelableArrayList(groupItemCodes[position]).get(i);
                if (!bundle.getString("ConditionType").equals("33")) {
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionType"));
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionValue"));
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionCount"));
                    command.append('\u0002');
                    command.append(bundle.getString("ConditionDate"));
                    command.append('\u0002');
                    command.append('\u0003');
                }
            }
        }
        command.append("");
        command.append('\u0003');
        loadingIndicator.showProgressDialog();
        int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildAlertSetting(groupItemCodes[position], AppConfig.APP_CODE, command.toString(), ""), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse packet) {
                if (packet.statusCode == 0 && packet.errorCode == 0) {

                    //update push setting.
                    for (PushConfig.PushItem pushItem : PushConfig.getInstance().getItems()) {
                        if (pushItem.type.equals("02")) {
                            pushItem.enabled = true;
                            break;
                        }
                    }
                    AlertHelper.savePushSettings(activity);
                    fetchGroupData();
                } else {
                    ToastUtil.showToast(activity, packet.errorMessage);
                    loadingIndicator.dismissProgressDialog();
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                loadingIndicator.dismissProgressDialog();
            }
        });
        if (nRet < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private void updateDeleteAllButton() {
        boolean deleteDone = true;
        if (null != groupItemCodes) {
            for (String groupItemCode : groupItemCodes) {
                if (alertDataBundle.containsKey(groupItemCode)) {
                    deleteAllButton.setEnabled(true);
                    deleteDone = false;
                }
            }
        }
        if (deleteDone) {
            deleteAllButton.setEnabled(false);
        }
    }

    private void updateDots(int selected) {

        if (selected < 0 || selected >= dotLayout.getChildCount()) {
            return;
        }
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            dotLayout.getChildAt(i).setBackgroundResource(DrawableIds.ic_dot_gray);
        }
        dotLayout.getChildAt(selected).setBackgroundResource(DrawableIds.ic_dot_white);
    }

    private boolean isCloudListSettingEnabled() {
        String[] setCode = configProperties.getProperty("APP_SET_Code").split(",");
        for (String code : setCode) {
            if (code.equals("CloudListSetting")) {
                PreferenceStore pf = new PreferenceStore(activity);
                pf.load();
                return pf.getBoolean("CloudListSetting", true);
            }
        }
        return false;
    }

    private View createPageView(ViewGroup parent, int position) {
        View pageEdit = null;
        if (position == 0) {
            pageEdit = activity.getLayoutInflater().inflate(LayoutIds.page_finance_list_edit_manager_edit, parent, false);

            int titleViewHeight = (int) DisplayUtil.dpToPx(activity, 40);
            int sideColumnWidth = (int) DisplayUtil.dpToPx(activity, 50);
            float titleFontSize = DisplayUtil.dpToPx(activity, 18);
            pageEdit.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleViewHeight));
            LinearLayout.LayoutParams sideColumnParams = new LinearLayout.LayoutParams(sideColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView titleDelete = (TextView) pageEdit.findViewWithTag("TextTitleSelect");
            TextView titleName = (TextView) pageEdit.findViewWithTag("TextTitleName");
            TextView titleNews = (TextView) pageEdit.findViewWithTag("TextTitleNews");
            TextView titleHorn = (TextView) pageEdit.findViewWithTag("TextTitleHorn");
            TextView titleAlert = (TextView) pageEdit.findViewWithTag("TextTitleAlert");
            TextView titleMove = (TextView) pageEdit.findViewWithTag("TextTitleSort");
            titleDelete.setLayoutParams(sideColumnParams);
            titleName.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) - 5 * sideColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            titleHorn.setLayoutParams(sideColumnParams);
            titleNews.setLayoutParams(sideColumnParams);
            titleAlert.setLayoutParams(sideColumnParams);
            titleMove.setLayoutParams(sideColumnParams);
            DisplayUtil.fitText(titleDelete, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), sideColumnWidth, titleFontSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
            DisplayUtil.fitText(titleName, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"), (int) DisplayUtil.getScreenWidth(activity) - 4 * sideColumnWidth, titleFontSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
            DisplayUtil.fitText(titleHorn, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_HORN"), sideColumnWidth, titleFontSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
            DisplayUtil.fitText(titleNews, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NEWS"), sideColumnWidth, titleFontSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
            DisplayUtil.fitText(titleAlert, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT"), sideColumnWidth, titleFontSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));
            DisplayUtil.fitText(titleMove, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_MOVE"), sideColumnWidth, titleFontSize, SkinUtility.getSkinColor(ThemeColors2.titleTextColor));

            if (AppConfig.productType == 100003 && !AppConfig.APP_CODE.equals("")) {
                titleNews.setText(null);
                titleAlert.setText(null);
            }
            dragList = (RecyclerView) pageEdit.findViewWithTag("ListviewDrag");
            dragList.setLayoutManager(new LinearLayoutManager(activity));
            dragAdapter = new DragAdapter();
            dragList.setAdapter(dragAdapter);
            dragList.getLayoutManager().scrollToPosition(listScrollPosition);
            DragCallback itemTouchHelperCallback = new DragCallback(dragAdapter);
            itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(dragList);
        } else if (position == 1) {

            pageEdit = activity.getLayoutInflater().inflate(LayoutIds.page_finance_list_edit_manager_alert, parent, false);

            int titleViewHeight = (int) DisplayUtil.dpToPx(activity, 40);
            int sideColumnWidth = (int) DisplayUtil.dpToPx(activity, 80);
            float titleFontSize = DisplayUtil.dpToPx(activity, 18);
            pageEdit.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleViewHeight));
            LinearLayout.LayoutParams sideColumnParams = new LinearLayout.LayoutParams(sideColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView titleDelete = (TextView) pageEdit.findViewWithTag("TextTitleDelete");
            TextView titleName = (TextView) pageEdit.findViewWithTag("TextTitleName");
            TextView titleCondition = (TextView) pageEdit.findViewWithTag("TextTitleCondition");
            titleDelete.setLayoutParams(sideColumnParams);
            titleName.setLayoutParams(new LinearLayout.LayoutParams((int) DisplayUtil.getScreenWidth(activity) - 2 * sideColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            titleCondition.setLayoutParams(sideColumnParams);
            DisplayUtil.fitText(titleDelete, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE"), sideColumnWidth, titleFontSize);
            DisplayUtil.fitText(titleName, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_NAME"), (int) DisplayUtil.getScreenWidth(activity) - 2 * sideColumnWidth, titleFontSize);
            DisplayUtil.fitText(titleCondition, properties.getProperty("FINANCE_LIST_MANAGER_EDIT_CONDITION"), sideColumnWidth, titleFontSize);
            alertList = (ListView) pageEdit.findViewWithTag("ListviewAlert");
            alertAdapter  = new AlertAdapter();
            alertList.setAdapter(alertAdapter);
            alertList.setSelectionFromTop(listScrollPosition, listScrollOffset);
            alertList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    final View firstVisibleView = absListView.getChildAt(0);
                    if (firstVisibleView != null) {
                        listScrollPosition = absListView.getFirstVisiblePosition();
                        listScrollOffset = firstVisibleView.getTop();
                        dragList.getLayoutManager().scrollToPosition(listScrollPosition);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
            alertList.setOnItemClickListener(alertItemClickListener);
        }
        updateDeleteAllButton();
        return pageEdit;
    }

    AdapterView.OnItemClickListener alertItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

            if (AlertHelper.isAlertSupported(activity, (STKItem) itemDataBundle.getParcelable(groupItemCodes[pos]))) {
                Bundle config = new Bundle();
                config.putString("FunctionType", "EventManager");
                config.putString("FunctionEvent", "AlertNotification");
                Bundle arguments = new Bundle();
                arguments.putParcelable("stkItem", itemDataBundle.getParcelable(groupItemCodes[pos]));
                config.putBundle("Config", arguments);
                loadingIndicator.doFunctionEvent(config);
            }
        }
    };

    final View createEditDialogView() {

        if (dialogView != null) {
            dialogView = null;
        }
        if (dialogEditText != null) {
            dialogEditText = null;
        }
        dialogView = activity.getLayoutInflater().inflate(LayoutIds.androidcht_ui_custom_edit_alertdialog, null);
        dialogEditText = (EditText) dialogView.findViewById(IdRes.custom_alertdialog_view_edit);
        dialogEditText.setText(groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode));
        return dialogView;
    }

    private boolean hasOsfCondition(String inFileName) {
        if (null == inFileName) {
            return false;
        }
        try {
            InputStream inputStream = activity.openFileInput(inFileName);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            inputStream.close();

            doc.getDocumentElement().normalize();

            NodeList groupNodes = doc.getElementsByTagName("GROUP");

            for (int i = 0; i < groupNodes.getLength(); i++) {
                Element groupElement = (Element) groupNodes.item(i);
                NodeList groupitemNodes = groupElement.getElementsByTagName("GROUP_ITEM");
                if (groupitemNodes.getLength() > 0) {
                    Element groupitemElement = (Element) groupitemNodes.item(0);
                    String condition = groupitemElement.getAttribute("inputType") + ",";
                    condition += groupitemElement.getAttribute("hint") + ",";
                    condition += groupitemElement.getAttribute("editable").equals("1") ? "" : "";
                    condition += ",";
                    Element itemNameElement = (Element) groupitemElement.getElementsByTagName("ITEM_NAME").item(0);
                    String itemName = itemNameElement.getChildNodes().item(0).getNodeValue();

                    Element itemCodeElement = (Element) groupitemElement.getElementsByTagName("ITEM_CODE").item(0);
                    String itemCode = itemCodeElement.getChildNodes().item(0).getNodeValue();

                    // only the first group item decides
                    if (itemCode.equals("33")) {
                        return true;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private boolean canUseCloud() {
        if (ActionHub.session.isEnabled()) return true;
        if (this.isCloudGroup) {
            final ActionResolver resolver = ActionHub.resolver;
            return  resolver != null
                    && (resolver.getAlertCount() != 0 || ActionHub.resolver.getSlotCount() != 0);
        }
        return false;
    }

    private View.OnClickListener renameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isRenaming = true;
            LayoutInflater inflater = activity.getLayoutInflater();
            final View view = inflater.inflate(LayoutIds.rename_group_layout, null);
            TextView tvNameChengeText = (TextView) view.findViewById(IdRes.group_name_change_txt);
            String strNameChengeTxt = ConfigLoader.getLabels(activity).getProperty("SELF_GROUP_NAME", "");
            DisplayUtil.fitTextWithColor(tvNameChengeText,
                    strNameChengeTxt,
                    (int) (DisplayUtil.getScreenWidth(activity) * 0.0f),
                    DisplayUtil.dpToPx(activity, 16),
                    -12303292);
            final TextInputLayout tvt = (TextInputLayout) view.findViewById(IdRes.textInput);
            final DratetoEditText nameEdit = (DratetoEditText) view.findViewById(IdRes.group_name_change_edit);
            nameEdit.setContentDescription("");
            if (titleView != null) {
                nameEdit.setText(((TextView) titleView).getText().toString());
            }
            nameEdit.setTextColor(SkinUtility.resolve(ThemeColors2.editTextColor));
            nameEdit.setSelection(nameEdit.getText().length());
            nameEdit.addTextChangedListener(new ByteLimitTextWatcher(10) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    if ((nameEdit.getText().toString().indexOf("@") != -1) || (nameEdit.getText().toString().indexOf(":") != -1) || (nameEdit.getText().toString().indexOf(";") != -1) || (nameEdit.getText().toString().indexOf("=") != -1)) {
                        tvt.setErrorEnabled(true);
                        tvt.setError(ConfigLoader.getLabels(activity).getProperty("DONOT_USE_LIMIT_WORD", "請勿使用特殊字元"));
                        hasNameError = true;
                    } else {
                        if (nameEdit.getText().toString().equals("")) {
                            tvt.setErrorEnabled(true);
                            tvt.setError(ConfigLoader.getLabels(activity).getProperty("DONOT_USE_NULL", "群組名稱不可為空"));
                            hasNameError = true;
                        } else {
                            tvt.setErrorEnabled(false);
                            hasNameError = false;
                        }
                    }
                }
            });
            TextView tvOne = (TextView) view.findViewById(IdRes.rename_group_hintone);
            DisplayUtil.fitTextWithColor(tvOne,
                    ConfigLoader.getLabels(activity).getProperty("CHANGE_NAME_HINTONE", "*最多輸入5個國字或10個英數字。"),
                    (int) (DisplayUtil.getScreenWidth(activity)),
                    DisplayUtil.dpToPx(activity, 10),
                    -7829368);
            TextView tvTwo = (TextView) view.findViewById(IdRes.rename_group_hinttwo);
            DisplayUtil.fitTextWithColor(tvTwo,
                    ConfigLoader.getLabels(activity).getProperty("CHANGE_NAME_HINTTWO", ""),
                    (int) (DisplayUtil.getScreenWidth(activity)),
                    DisplayUtil.dpToPx(activity, 10),
                    -7829368);

            StyledDialog styledDialog = DialogUtil.createCustomDialog(activity, -999, ConfigLoader.getProperties(activity).getProperty("SELF_GROUP_RENAME", ""),
                    view,
                    ConfigLoader.getLabels(activity).getProperty("CONFIRM", ""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!hasNameError) {

                                try {
                                    for (int i = 0; i < customList.length; i++) {
                                        int labelIndex = customList[i].indexOf("name" + groupCode + ":");
                                        if (labelIndex != -1) {
                                            String strTep = URLEncoder.encode(nameEdit.getText().toString(), "UTF-8");
                                            customList[i] = "name" + groupCode + ":" + strTep;
                                        }
                                    }
                                    renameText = nameEdit.getText().toString();
                                    saveGroup();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    ConfigLoader.getLabels(activity).getProperty("CANCEL", ""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isRenaming = false;
                            try {
                                hasNameError = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AlertHelper.hideKeyboard(activity, nameEdit);
                            dialog.dismiss();
                        }
                    }, false);
            styledDialog.setCanceledOnTouchOutside(false);
            styledDialog.show();
        }
    };

    private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogUtil.createBuilder(activity).setTitle(ConfigLoader.getProperties(activity).getProperty("MSG_NOTIFICATION", "")).setMessage(ConfigLoader.getProperties(activity).getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL_HINT", "")).setPositiveButton(ConfigLoader.getProperties(activity).getProperty("DIALOG_OK", ""),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingIndicator.showProgressDialog();
                            StringBuilder command = new StringBuilder();
                            boolean hasCommonStock = false;
                            boolean hasOverseasStock = false;
                            for (String itemCode : groupItemCodes) {
                                if (AlertHelper.isOverseasCode(itemCode) && alertDataBundle.containsKey(itemCode)) {
                                    hasOverseasStock = true;
                                } else if (alertDataBundle.containsKey(itemCode)) {
                                    hasCommonStock = true;
                                }
                                command.append(itemCode);
                                command.append(",");
                            }
                            if (hasCommonStock) {
                                int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().deleteAlerts(
                                        command.toString(), AppConfig.APP_CODE), new PacketListener() {
                                    @Override
                                    public void onResponse(TelegramResponse packet) {
                                        if (packet.statusCode == 0 && packet.errorCode == 0) {
                                            messageHandler.sendEmptyMessage(MSG_CLEAR_ALL);
                                        } else {
                                            ToastUtil.showToast(activity, packet.errorMessage);
                                        }
                                        loadingIndicator.dismissProgressDialog();
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        loadingIndicator.dismissProgressDialog();
                                    }
                                });
                                if (nRet < 0) {
                                    ToastUtil.showToast(activity, getSendErrorText(nRet));
                                    loadingIndicator.dismissProgressDialog();
                                }
                            }

                            boolean deleteOverseas = hasOverseasStock && hasOsfAlert
                                    && NetworkManager.getInstance().isSocketConnected("");
                            if (deleteOverseas) {
                                int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().deleteAlerts(
                                        command.toString(),
                                        AppConfig.APP_CODE), new PacketListener() {
                                    @Override
                                    public void onResponse(TelegramResponse packet) {
                                        if (packet.statusCode == 0 && packet.errorCode == 0) {
                                            messageHandler.sendEmptyMessage(MSG_CLEAR_ALL);
                                        } else {
                                            ToastUtil.showToast(activity, packet.errorMessage);
                                        }
                                        loadingIndicator.dismissProgressDialog();
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        loadingIndicator.dismissProgressDialog();
                                    }
                                });
                                if (nRet < 0) {
                                    ToastUtil.showToast(activity, getSendErrorText(nRet));
                                    loadingIndicator.dismissProgressDialog();
                                }
                            }
                            // no request sent, so no reply takes the loading away
                            if (!hasCommonStock && !deleteOverseas) {
                                loadingIndicator.dismissProgressDialog();
                            }
                        }
                    }).setNegativeButton(ConfigLoader.getLabels(activity).getProperty("DIALOG_CANCEL", ""), null).show();
        }
    };

    private void fetchGroupData() {
        loadingIndicator.showProgressDialog();
        final boolean needGetAlertSetting = !AppConfig.APP_CODE.equals("")
                && !AppConfig.APP_CODE.equals("")
                && !AppConfig.APP_CODE.equals("");
        if (!needGetAlertSetting) {
            // get group
            int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildAlertQuery(""), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse packet) {
                    if (packet.statusCode == 0 && packet.errorCode == 0) {
                        Message msg = new Message();
                        msg.what = MSG_LOAD;
                        msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(packet.payload));
                        messageHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(activity, packet.errorMessage);
                    }

                    // loading stays up while the overseas alert list is still to be fetched, which a failed reply never starts
                    if (packet.statusCode != 0 || packet.errorCode != 0 || !hasOsfAlert || !NetworkManager.getInstance().isSocketConnected("")) {
                        loadingIndicator.dismissProgressDialog();
                    }
                }

                @Override
                public void onClosed() {
                    ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    loadingIndicator.dismissProgressDialog();
                }
            });
            if (nRet < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
                loadingIndicator.dismissProgressDialog();
            }
        } else {
            // get alert setting
            int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildAlertQuery(""), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse packet) {
                    if (packet.statusCode == 0 && packet.errorCode == 0) {
                        Message msg = new Message();
                        msg.what = MSG_LOAD;
                        msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(packet.payload));
                        messageHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(activity, packet.errorMessage);
                    }
                    loadingIndicator.dismissProgressDialog();
                }

                @Override
                public void onClosed() {
                    ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    loadingIndicator.dismissProgressDialog();
                }
            });
            if (nRet < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
                loadingIndicator.dismissProgressDialog();
            }
        }
    }

    private void fetchGroupDataForTts() {
        loadingIndicator.showProgressDialog();
        final boolean needGetAlertSetting = !AppConfig.APP_CODE.equals("")
                && !AppConfig.APP_CODE.equals("")
                && !AppConfig.APP_CODE.equals("");
        if (!needGetAlertSetting) {
            // get group
            int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildAlertQuery(""), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse packet) {
                    if (packet.statusCode == 0 && packet.errorCode == 0) {
                        Message msg = new Message();
                        msg.what = MSG_LOAD_TTS;
                        msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(packet.payload));
                        messageHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(activity, packet.errorMessage);
                    }

                    loadingIndicator.dismissProgressDialog();
                }

                @Override
                public void onClosed() {
                    ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    loadingIndicator.dismissProgressDialog();
                }
            });
            if (nRet < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
                loadingIndicator.dismissProgressDialog();
            }
        } else {

            // get alert setting
            int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildAlertQuery(""), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse packet) {
                    if (packet.statusCode == 0 && packet.errorCode == 0) {
                        Message msg = new Message();
                        msg.what = MSG_LOAD_TTS;
                        msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(packet.payload));
                        messageHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(activity, packet.errorMessage);
                    }
                    loadingIndicator.dismissProgressDialog();
                }

                @Override
                public void onClosed() {
                    ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    loadingIndicator.dismissProgressDialog();
                }
            });
            if (nRet < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
                loadingIndicator.dismissProgressDialog();
            }
        }
    }

    private void saveGroup() {
        loadingIndicator.showProgressDialog();
        StringBuilder sb = new StringBuilder();
        if (null != groupItemCodes && groupItemCodes.length > 0) {
            for (String group : groupItemCodes) {
                if (!(deleteSetBundle.containsKey(group) && deleteSetBundle.getBoolean(group))) {
                    sb.append(group);
                    sb.append(",");
                }
            }
        }
        encodedGroupData = NetworkManager.sessionKey;
        groupDataSerialized = groupStore.buildGroupString(activity, groupCode, sb.toString());

        if (sb.length() == 0) {
        	PrefUtil.putString(activity, "SOULD_SOUND_PLAY", "0");
		}

        StringBuilder stringBuilder = new StringBuilder();
        if (groupStore.isEditable(activity)) {
            for (String aCustomList : customList) {
                stringBuilder.append(aCustomList);
                stringBuilder.append("@");
            }
        } else {
            stringBuilder.append("");
        }
        ttsData = stringBuilder.toString();
        customDataEncoded = AlertHelper.appendSuffix(canEditGroupName, groupDataSerialized, stringBuilder.toString());

        String result = ActionHub.dispatcher
                .resolveGroupData(customDataEncoded);
        if (result != null) {
            customDataEncoded = result;
            groupDataSerialized = result;
        }

        if (groupDataSerialized != null && groupDataSerialized.equals("")) {
            ErrorLogger.logError(
                    new Exception("Custom Empty : FinanceListEditManager"),
                    groupItemStore.getDebugInfo() + "," + groupStore.loadStockData(activity).data
            );
        }

        StringBuilder itemCode = new StringBuilder();
        int nRet = PublishTelegram.getInstance().send("", RequestBuilder.getInstance().buildCustomListRequest(activity, AppConfig.APP_CODE, encodedGroupData, customDataEncoded, groupStore.formatEntries(activity, groupCode, itemCode.toString())), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse packet) {
                isSaving = false;
                if (packet.statusCode == 0 && packet.errorCode == 0) {

                    groupStore.updateGroup(activity, encodedGroupData, groupDataSerialized, ttsData);
                    if (AppConfig.reportPriceOn && initialReportPrice != AppConfig.reportPriceOn) {
                        AppConfig.reportPriceChanged = true;
                    }

                    PrefUtil.removeKey(activity, "LIST_STK_NAME_" + AppConfig.APP_CODE + "_" + AppConfig.ACCOUNT);
                    AlertHelper.syncStockListToDatabase(activity, encodedGroupData, groupDataSerialized);
                    groupItemStore.removeGroup(activity, groupCode);

                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.load();
                    preferenceStore.putString(PrefKeys.listSettingKey, ttsData);

                    // leave the page, after the cloud sync's answer when the host activity starts one
                    boolean shouldGoBack;
                    if (activity instanceof CloudSyncHost) {
                        shouldGoBack = !((CloudSyncHost) activity).requestSync(groupCode, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                            @Override
                            public void onRegResponse(boolean success, String message) {
                                messageHandler.sendEmptyMessage(MSG_BACK);
                            }
                        });
                    } else {
                        shouldGoBack = true;
                    }
                    if (shouldGoBack) {
                        messageHandler.sendEmptyMessage(MSG_BACK);
                    }
                    ActionHub.dispatcher.onGroupUpdated(
                            groupCode,
                            groupItemStore.getGroupName(activity, groupCode));
                } else {
                    ToastUtil.showToast(activity, packet.errorMessage);
                    loadingIndicator.dismissProgressDialog();
                    leftButton.post(() -> leftButton.setEnabled(true));
                }
            }

            @Override
            public void onClosed() {
                isSaving = false;
                ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                loadingIndicator.dismissProgressDialog();
                leftButton.post(() -> leftButton.setEnabled(true));
            }
        });
        if (nRet < 0) {
            isSaving = false;
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, nRet));
            loadingIndicator.dismissProgressDialog();
            leftButton.setEnabled(true);
        }
    }

    final void showToast(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOAD:
                    alertDataBundle = (Bundle) msg.obj;
                    if(null != dragAdapter && null != alertAdapter) {
                        dragAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    updateDeleteAllButton();
                    if (hasOsfAlert && NetworkManager.getInstance().isSocketConnected("")) {
                        fetchGroupDataForTts();
                    }
                    return true;
                case MSG_LOAD_TTS:
                    if (alertDataBundle == null || alertDataBundle.size() == 0) {
                        alertDataBundle = (Bundle) msg.obj;
                    } else {
                        alertDataBundle.putAll((Bundle) msg.obj);
                    }
                    if(null != dragAdapter && null != alertAdapter) {
                        dragAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    updateDeleteAllButton();
                    return true;
                case MSG_CLEAR_ALL:
                    alertDataBundle.clear();
                    if(null != dragAdapter && null != alertAdapter) {
                        dragAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    updateDeleteAllButton();
                    return true;
                case MSG_REMOVE_ALERT:
                    alertDataBundle.remove((String) msg.obj);
                    if(null != dragAdapter && null != alertAdapter) {
                        dragAdapter.notifyDataSetChanged();
                        alertAdapter.notifyDataSetChanged();
                    }
                    updateDeleteAllButton();
                    return true;
                case MSG_BACK:
                    if (isDestroyed) {
                        return true;
                    }
                    if (isRenaming) {
                        isRenaming = false;
                        if (titleView != null) {
                            if (!renameText.equals("")) {
                                DisplayUtil.fitText((TextView) titleView, renameText, (int) DisplayUtil.getScreenWidth(activity) / 2, DisplayUtil.dpToPx(activity, 20));
                            }
                        }
                        loadingIndicator.dismissProgressDialog();
                    } else {
                        loadingIndicator.dismissProgressDialog();
                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                            Bundle arguments = new Bundle();
                            arguments.putBoolean("Back", false);
                            openPage("Menu", arguments);
                        } else {
                            activity.onBackPressed();
                        }
                    }
                    return true;
                case MSG_REFRESH_UI:
                    deleteAllButton.setVisibility(pageIndex == 1 ? View.VISIBLE : View.INVISIBLE);
                    if (configProps.getProperty("CUSTOM_LIST_EDITABLE", "").equals("") && isCloudGroup) {
                        ((ImageView) actionBarView.findViewById(IdRes.imageView1)).setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
                    }
                    if (AppConfig.listMode == 3) {
                        if (groupStore.isEditable(activity) && !isCloudGroup) {
                            for (int i = 0; i < customList.length; i++) {
                                int labelIndex = customList[i].indexOf("name" + groupCode + ":");
                                if (labelIndex != -1) {
                                    labelIndex = customList[i].indexOf(":");
                                    displayName = groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode);
                                    try {
                                        displayName = URLDecoder.decode(customList[i].substring(labelIndex + 1, customList[i].length()), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            ((TextView) titleView).setText(pageIndex == 0 ? displayName : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
                        } else {
                            ((TextView) titleView).setText(pageIndex == 0 ? groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode) : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""));
                        }
                    } else {
                        if (groupStore.isEditable(activity) && !isCloudGroup) {
                            for (int i = 0; i < customList.length; i++) {
                                int labelIndex = customList[i].indexOf("name" + groupCode + ":");
                                if (labelIndex != -1) {
                                    labelIndex = customList[i].indexOf(":");
                                    displayName = groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode);
                                    try {
                                        displayName = URLDecoder.decode(customList[i].substring(labelIndex + 1, customList[i].length()), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            DisplayUtil.fitText((TextView) titleView, pageIndex == 0 ? displayName : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.getScreenWidth(activity) / 2, DisplayUtil.dpToPx(activity, 20));
                        } else {
                            DisplayUtil.fitText((TextView) titleView, pageIndex == 0 ? groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode) : labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.getScreenWidth(activity) / 2, DisplayUtil.dpToPx(activity, 20));
                        }
                    }
                    if (canEditGroupName && pageIndex == 0) {
                        if (renameButton != null) {
                            ((ImageView) renameButton).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (renameButton != null) {
                            ((ImageView) renameButton).setVisibility(View.GONE);
                        }
                    }
                    updateDots(pageIndex);
                    return true;
                default:
                    return false;
            }
        }
    });

    TextView leftButton;
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            if (AppConfig.productType == 100003 && !AppConfig.APP_CODE.equals("")) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = createPageView(container, position);
            container.addView(itemView);
            return itemView;
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            pageIndex = position;
            messageHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };
    private Toast toast;

    @Override
    protected void onTelegramResult(ValueRecord result) {
        if (result.count == 0) {
            fetchGroupData();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewCreated = true;

        super.onCreateView(inflater, container, savedInstanceState);

        loadingIndicator.setSwipeEnabled(false);
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);
        if (configProperties.containsKey("OPEN_OSF_ALERT")) {
            if (ConfigLoader.getConfig(activity).getProperty("OPEN_OSF_ALERT").equals("")) {
                hasOsfAlert = true;
            } else {
                hasOsfAlert = false;
            }
        } else {
            hasOsfAlert = false;
        }
        canEditGroupName = activity.getResources().getBoolean(BoolRes.IsOpenEditGroupName) && this.groupCode.matches("");
        customList = groupStore.loadStockData(activity).getGroupString(false).split("@");

        getSupportActionBar().setDisplayOptions(16);
        actionBarView = inflater.inflate(LayoutIds.actionbar_finance_list_edit, container, false);

        titleView = actionBarView.findViewById(IdRes.actionbar_title);
        ((TextView) titleView).setGravity(Gravity.CENTER);
        if (groupStore.isEditable(activity) && !isCloudGroup) {
            displayName = "";
            for (int i = 0; i < customList.length; i++) {
                int labelIndex = customList[i].indexOf("name" + groupCode + ":");
                if (labelIndex != -1) {
                    labelIndex = customList[i].indexOf(":");
                    displayName = groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode);
                    try {
                        displayName = URLDecoder.decode(customList[i].substring(labelIndex + 1, customList[i].length()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            DisplayUtil.fitText((TextView) titleView, pageIndex == 0 ? displayName : properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.getScreenWidth(activity) / 2, DisplayUtil.dpToPx(activity, 20));
        } else {
            DisplayUtil.fitText((TextView) titleView, pageIndex == 0 ? groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode) : properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), (int) DisplayUtil.getScreenWidth(activity) / 2, DisplayUtil.dpToPx(activity, 20));
        }

        leftButton = (TextView) actionBarView.findViewById(IdRes.actionbar_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(getContext(), 16));
        leftButton.setTextColor(SkinUtility.resolve(ThemeColors2.titleTextColor));
        leftButton.setText(properties.getProperty("CONFIRM", ""));
        Drawable backDrawable = activity.getResources().getDrawable(DrawableIds.stockinfo_back_btn);
        backDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 25), (int) DisplayUtil.dpToPx(activity, 25));
        leftButton.setCompoundDrawables(backDrawable, null, null, null);

        deleteAllButton = actionBarView.findViewById(IdRes.actionbar_right);
        ((DratetoActionBarButton) deleteAllButton).setTextColor(SkinUtility.resolve(ThemeColors2.titleTextColor));
        ((DratetoActionBarButton) deleteAllButton).setText(properties.getProperty("FINANCE_LIST_MANAGER_EDIT_DELETE_ALL", ""));

        renameButton = actionBarView.findViewById(IdRes.name_edit);
        RelativeLayout.LayoutParams renameBtnLayoutParams = (PercentRelativeLayout.LayoutParams) renameButton.getLayoutParams();
        renameBtnLayoutParams.height = (int) DisplayUtil.getScreenHeight(activity) / 17;
        renameBtnLayoutParams.width = (int) DisplayUtil.getScreenWidth(activity) / 10;
        renameButton.setLayoutParams(renameBtnLayoutParams);
        renameButton.setContentDescription("");
        if (canEditGroupName && pageIndex == 0) {
            ((ImageView) renameButton).setVisibility(View.VISIBLE);
            renameButton.setOnClickListener(renameClickListener);
        } else {
            ((ImageView) renameButton).setVisibility(View.GONE);
        }


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                onBackRequested();
            }
        });

        deleteAllButton.setBackgroundResource(SkinUtility.resolve(ThemeColors2.actionButtonBackground));
        deleteAllButton.setVisibility(pageIndex == 1 ? View.VISIBLE : View.INVISIBLE);
        deleteAllButton.setOnClickListener(deleteAllClickListener);

        if (configProperties.getProperty("CUSTOM_LIST_EDITABLE", "").equals("") && isCloudGroup) {
            final String currentGroup = groupItemStore.getGroupNames(activity, EnumSet.CustomListType.ALL).getString(groupCode);
            ImageView renameButton = (ImageView) actionBarView.findViewById(IdRes.imageView1);
            renameButton.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
            renameButton.setOnClickListener(new GroupRenameClickListener(this, currentGroup));
        }

        getSupportActionBar().setCustomView(actionBarView);

        int tabButtonWidth = (int) DisplayUtil.getScreenWidth(activity) / 4;
        float tabFontSize = DisplayUtil.dpToPx(activity, 18);
        contentView = inflater.inflate(LayoutIds.fragment_finance_list_edit_manager, container, false);

        DisplayUtil.fitText((TextView) contentView.findViewWithTag(""), properties.getProperty("FINANCE_LIST_MANAGER_EDIT_TTS", ""), tabButtonWidth, tabFontSize);
        DisplayUtil.fitText((TextView) contentView.findViewWithTag("TextAlert"), properties.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_NOTIFICATION", ""), tabButtonWidth, tabFontSize);
        dotLayout = (LinearLayout) contentView.findViewWithTag("ViewDot");
        RelativeLayout.LayoutParams dotLayoutParams = (RelativeLayout.LayoutParams) dotLayout.getLayoutParams();
        dotLayoutParams.height = (int) DisplayUtil.dpToPx(activity, 10);
        dotLayout.setLayoutParams(dotLayoutParams);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View dot = new ImageView(activity);
            dot.setBackgroundResource(DrawableIds.ic_dot_gray);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DisplayUtil.dpToPx(activity, 8), (int) DisplayUtil.dpToPx(activity, 8));
            layoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 2);
            layoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 2);
            dotLayout.addView(dot, layoutParams);
        }
        updateDots(pageIndex);

        ttsSwitch = (SwitchButton) contentView.findViewWithTag("SwitchTTS");
        ttsSwitch.setContentDescription("SwitchTTS");
        if (AppConfig.reportPriceOn) {
            ttsSwitch.turnOn();
        } else {
            ttsSwitch.turnOff();
        }
        // 語音報價
        ttsSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                AppConfig.reportPriceChanged = isChecked != initialReportPrice && isChecked;
                if (isChecked) {
                    AppConfig.reportPriceOn = true;
                    PrefUtil.putString(activity, "REPORT_PRICE_ON", "");
                } else {
                    AppConfig.reportPriceOn = false;
                    PrefUtil.putString(activity, "REPORT_PRICE_ON", "OFF");
                }
            }
        });

        alertSwitch = (SwitchButton) contentView.findViewWithTag("SwitchAlert");
        alertSwitch.setContentDescription("SwitchAlert");

        if (configProperties.getProperty("AlertSetting", "").equals("")) {

            PushConfig pushConfig = PushConfig.getInstance();
            boolean enable = true;
            for (PushConfig.PushItem pushItem : pushConfig.getItems()) {
                if (pushItem.type.equals("02")) {
                    enable = pushItem.enabled;
                    break;
                }
            }
            if (enable) {
                alertSwitch.turnOn();
            } else {
                alertSwitch.turnOff();
            }
            alertSwitch.setenable(pushConfig.isEnabled());
            alertSwitch.setLockedClickedListener(new SwitchButton.LockedClickedListener() {
                @Override
                public void onLockedClicked(View view) {
                    DialogUtil.builder(activity).setTitle(labels.getProperty("MSG_NOTIFICATION"))
                        .setMessage(labels.getProperty("SYSTEM_SETTING_PUSHMESSAGESETTING_HINT"))
                        .setPositiveButton(labels.getProperty("FOWARD"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                arguments.putString("functionName", labels.getProperty("SYSTEM_SETTING_PUSH"));
                                arguments.putString("functionID", "PushMessageSetting");
                                Bundle config = new Bundle();
                                config.putBundle("Config", arguments);
                                config.putString("FunctionType", "EventManager");
                                config.putString("FunctionEvent", "PushMessageSetting");
                                loadingIndicator.doFunctionEvent(config);
                            }
                        })
                        .setNegativeButton(labels.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        })
                        .show();
                }
            });
            alertSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (isChecked) {
                        //update push setting.
                        for (PushConfig.PushItem pushItem : PushConfig.getInstance().getItems()) {
                            if (pushItem.type.equals("02")) {
                                pushItem.enabled = true;
                            }
                        }

                        AlertHelper.savePushSettings(activity);
                    } else {
                        DialogUtil.builder(activity)
                                .setTitle(labels.getProperty("MSG_NOTIFICATION"))
                                .setMessage(labels.getProperty("FINANCE_LIST_MANAGER_EDIT_ALERT_CLOSE_HINT"))
                                .setPositiveButton(labels.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        //update push setting.
                                        for (PushConfig.PushItem pushItem : PushConfig.getInstance().getItems()) {
                                            if (pushItem.type.equals("02")) {
                                                pushItem.enabled = false;
                                            }
                                        }

                                        AlertHelper.savePushSettings(activity);
                                    }
                                }).setNegativeButton(labels.getProperty("DIALOG_CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertSwitch.turnOn();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                alertSwitch.turnOn();
                            }
                        }).show();
                    }
                }
            });
        } else {
            contentView.findViewWithTag("TextAlert").setVisibility(View.GONE);
            alertSwitch.setVisibility(View.GONE);
        }


        isDestroyed = false;

        viewPager = (ViewPager) contentView.findViewWithTag("ViewPager");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(pageIndex);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (leftButton.isEnabled()) {
                leftButton.setEnabled(false);
                onBackRequested();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackRequested() {
        if (hasEdited && !isSaving) {
            isSaving = true;
            saveGroup();
        } else {
            if(getFragmentManager() != null) {
                getFragmentManager().popBackStack();
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("Back", false);
                    openPage("Menu", arguments);
                }
            }
        }
        if(isRenaming){
        	isRenaming = false;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.cloudDownloadPending) {
            ((CloudSyncHost) activity).requestSync(groupCode, ICloudSyncListener.ActionType.CtyDownload, this);
        } else {
        	fetchGroupData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("", groupCode);
        outState.putStringArray("GroupItemCode", groupItemCodes);
        if (null != groupItemCodes && groupItemCodes.length > 0) {
            ArrayList<STKItem> stkItems = new ArrayList<>();
            for (String itemCode : groupItemCodes) {
                stkItems.add((STKItem) itemDataBundle.getParcelable(itemCode));
            }
            outState.putString("GroupItemData", STKItem.serialize(stkItems));
        }
        outState.putBundle("AlertData", alertDataBundle);
        outState.putBundle("DeleteSet", deleteSetBundle);
        outState.putBundle("HornSet", hornSetBundle);
        outState.putInt("Page", pageIndex);
        outState.putString("getUniquePhone", AuthorizeManager.getUniqueId());
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            View v = dragList.getChildAt(0);
            if (v != null) {
                listScrollOffset = v.getTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listScrollPosition = 0;
            listScrollOffset = 0;
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            groupCode = arguments.getString("Gid");
            groupItemCodes = arguments.getStringArray("GroupItemCode");
            itemDataBundle = arguments.getBundle("GroupItemData");
            alertDataBundle = new Bundle();
            deleteSetBundle = new Bundle();
            hornSetBundle = new Bundle();
            pageIndex = 0;
            if (null != groupItemCodes) {
                for (String groupItemCode : groupItemCodes) {
                    if (CustomStockChecker.isHornOn(activity, groupCode, groupItemCode)) {
                        hornSetBundle.putBoolean(groupItemCode, true);
                    }
                }
            }
            initialReportPrice = AppConfig.reportPriceOn;
        } else {
            groupCode = savedInstanceState.getString("");
            groupItemCodes = savedInstanceState.getStringArray("GroupItemCode");
            ArrayList<STKItem> stkItems
                    = STKItem.parseList(savedInstanceState.getString("GroupItemData"));
            itemDataBundle = new Bundle();
            if (null != stkItems && !stkItems.isEmpty()) {
                for (STKItem stkItem : stkItems) {
                    itemDataBundle.putParcelable(stkItem.code, stkItem);
                }
            }
            alertDataBundle = savedInstanceState.getBundle("AlertData");
            deleteSetBundle = savedInstanceState.getBundle("DeleteSet");
            hornSetBundle = savedInstanceState.getBundle("HornSet");
            pageIndex = savedInstanceState.getInt("Page");
        }

        isCloudGroup = !TextUtils.isEmpty(groupCode)
                && ActionHub.stockService != null
                && ActionHub.stockService.hasGroup(groupCode);
        if (!isCloudListSettingEnabled()) {
            ActionHub.session.isEnabled();
        }
        hasPermission = canUseCloud();
    }
}
