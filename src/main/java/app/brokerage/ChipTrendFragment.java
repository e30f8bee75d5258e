/*
 * Shows a stock's chip data in two tabs and fetches each tab's data over the "S" socket. The trend
 * tab has day, week and month grids, and the strength tab has one grid. requestData builds a
 * query=1 or query=2 URL from stkId, tabType and the selected day, then sends it with
 * trendCallback or strengthCallback. A callback drops any reply whose id is not the latest one,
 * keeps the parsed JSON in trendData or strengthData, and posts message 0. The handler then fills
 * the visible layout and its adapters, or shows noDataText. The day list and the selected day live
 * in static fields, so they carry over to new instances until setSTKItem sees a different stock
 * code.
 */
package app.brokerage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.ShapeFactory;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;
import app.view.chart.StrengthItemView;
import app.view.chart.TrendItemView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;

import request.RequestBuilder;
import storage.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tabType 0 is the trend tab and 1 is the strength tab. A tab click saves the value under logTag
 * plus "tabType", and onCreate reads it back, so the last chosen tab is restored next time.
 */
public class ChipTrendFragment extends BaseStockFragment {
    /*
     * Local Field
     */
    private static String logTag = "NativeSpNewChipPaid";
    /**
     * Gates logging of the raw reply text in both callbacks and the trace in setSTKItem.
     */
    private static boolean debugLog;
    private View rootView;
    private LinearLayout tabLayout; // tab的layout
    private NestedScrollView scrollView;
    private LinearLayout contentLayout; // 外層的layout，取得requestData()的data rc後要更改其是否顯示
    private String stkId; // 代碼
    private JSONObject trendData; // 近期趨勢的json資料
    private JSONObject strengthData; // 籌碼強弱的json資料
    /**
     * Id returned by the latest send. Both callbacks ignore replies that carry any other id, so a
     * slow reply to an earlier request cannot overwrite newer data. A negative value means the
     * send failed.
     */
    private int requestId;
    private final int colorUnselected = 0xFFA3AEB2;
    private final int colorSelected = 0xFFE1E1E1;
    private final int colorNeutral = 0xFF777E81;
    private int currentPosition = -1;
    /**
     * Any value other than 0 or 1 makes requestData show an error toast and makes the handler skip
     * drawing.
     */
    protected int tabType = 0;
    protected final int defaultTab = 0;
    private final int reserved = 0;
    private ImageView infoIcon; // tab旁邊的資訊icon，點了會顯示說明檔
    private DratetoButton tabTrend; // tab的近期趨勢按鈕
    private DratetoButton tabStrength; // tab的籌碼強弱按鈕
    private DratetoButton tabRank; // tab的排行按鈕，點了會開啟明細頁面
    private LinearLayout trendLayout; // 近期趨勢main layout
    private TextView dayTrendTitle; // 近期趨勢日的標題
    private TextView dayTrendDate; // 近期趨勢日的日期，會是daylist中選取的日期
    private Button arrowLeft; // 近期趨勢日的<按鈕
    private Button arrowRight; // 近期趨勢日的>按鈕
    private RecyclerView dayRecycler; // 近期趨勢日的RecyclerView
    private TrendAdapter dayAdapter; // 近期趨勢日的RecyclerView的Adapter
    private TextView weekTrendTitle; // 近期趨勢周的標題
    private TextView weekTrendDate; // 近期趨勢周的日期，會是json中的yw欄位
    private RecyclerView weekRecycler; // 近期趨勢周的RecyclerView
    private TrendAdapter weekAdapter; // 近期趨勢周的RecyclerView的Adapter
    private TextView monthTrendTitle; // 近期趨勢月的標題
    private TextView monthTrendDate; // 近期趨勢月的日期，會是json中的ym欄位
    private RecyclerView monthRecycler; // 近期趨勢月的RecyclerView
    private TrendAdapter monthAdapter; // 近期趨勢月的RecyclerView的Adapter
    private LinearLayout strengthLayout; // 籌碼強弱的main layout
    private TextView strengthTitle; // 籌碼強弱的標題
    private TextView strengthDate; // 籌碼強弱的date 會是json中的date欄位
    private RecyclerView strengthRecycler; // 籌碼強弱的RecyclerView
    private StrengthAdapter strengthAdapter; // 籌碼強弱的RecyclerView的Adapter
    /**
     * Day keys split from root.daylist of the last trend reply. The field is static, so every
     * instance shares it and it outlives this fragment. setSTKItem clears it when the stock code
     * changes.
     */
    private static String[] dates;
    /**
     * Position in dates of the day being viewed, or -1 for none. When it is -1, the next
     * successful trend reply sets it to the last position in dates. The arrow buttons move it and
     * requestData sends it as the start parameter.
     */
    private static int dateIndex = -1;
    /**
     * Stock code from the previous setSTKItem call. It lets setSTKItem tell a new stock from a
     * repeat of the same one.
     */
    private static String lastStkId;

    /**
     * Casts the item view to TrendItemView, so onCreateViewHolder must create only that type.
     */
    private class TrendViewHolder extends RecyclerView.ViewHolder {
        TrendItemView itemView;

        public TrendViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = (TrendItemView) itemView;
        }
    }

    /**
     * One adapter per period. Type 0, 1 and 2 read item1, item2 and item3 from the trend root, and
     * any other type yields an empty list.
     */
    private class TrendAdapter extends RecyclerView.Adapter<TrendViewHolder> {
        private JSONObject data;
        private JSONArray items;
        /**
         * Only the day adapter searches for a value, by finding root.date in daylist. The week and
         * month adapters keep -1.
         */
        private int selectedIndex = -1; // 置中date
        private int type;

        public TrendAdapter(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public TrendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is built in code with full width and a fixed height of 135 dp converted to
            // pixels.
            View itemView = new TrendItemView(context);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.toPxFloat(context, 135)));
            return new TrendViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            try {
                // A type of -1 reports zero rows even when items is set.
                if (items != null && type != -1) {
                    return items.length();
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull TrendViewHolder holder, int position) {
            try {
                // Rows past the end of items, or rows that fail to parse, are bound as a blank
                // cell with type and index -1 and no click listener.
                if (items != null && items.length() > position) {
                    holder.itemView.setData(items.getJSONObject(position));
                    holder.itemView.setType(type);
                    holder.itemView.setIndex(selectedIndex);
                    // The listener captures the bound position and re-reads that row when clicked.
                    // It acts only when the row has a non-empty "c" field.
                    holder.itemView.setOnRankClickListener(new TrendItemView.OnRankClickListener() {
                        @Override
                        public void onRankClick() {
                            try {
                                // Checking the length again matters because items may have been
                                // replaced by a newer reply since the bind.
                                if (items != null && items.length() > position && !items.getJSONObject(position).optString("c", "").equals("")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "NativeAfterDetailView");
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putBoolean("Composite", true);
                                    bundle2.putString("idcode", pushReady.code);
                                    bundle2.putString("type", "Stockinfo_financial_cm_chip_trend");
                                    // Falls back to the literal name when the row has no "a"
                                    // field.
                                    bundle2.putString("mainName", items.getJSONObject(position).optString("a", "外資"));
                                    bundle2.putStringArray("dateList", dates);
                                    bundle2.putInt("dateIndex", dateIndex);
                                    String argb = items.getJSONObject(position).optString("b", "-");
                                    // subType is 1 only for a "b" value that starts with "-" and
                                    // is not just "-" or "--". For example, "-12" gives 1, while
                                    // "12", "-" and "--" give 0.
                                    if (argb.equals("-") || argb.equals("--") || !argb.startsWith("-")) {
                                        bundle2.putInt("subType", 0);
                                    } else {
                                        bundle2.putInt("subType", 1);
                                    }
                                    // Converts the one-based "c" rank to a zero-based position, so
                                    // "3" becomes 2. A non-numeric "c" throws, and the catch below
                                    // opens the generic detail view instead.
                                    bundle2.putInt("FirstPos", Integer.parseInt(items.getJSONObject(position).optString("c", "1")) - 1);
                                    bundle.putBundle("Config", bundle2);
                                    loadingIndicator.doFunctionEvent(bundle);
                                }
                            } catch (Exception e) {
                                // Any failure while building the bundle, including a bad rank,
                                // falls back to the detail view with default arguments.
                                openDetailView();
                            }
                        }
                    });
                } else {
                    holder.itemView.setData(null);
                    holder.itemView.setType(-1);
                    holder.itemView.setIndex(-1);
                    holder.itemView.setOnRankClickListener(null);
                }
            } catch (JSONException e) {
                holder.itemView.setData(null);
                holder.itemView.setType(-1);
                holder.itemView.setIndex(-1);
                holder.itemView.setOnRankClickListener(null);
            }
        }

        /**
         * Picks this adapter's array from root and recomputes selectedIndex. For example, a
         * root.date of "1234/56/78" becomes "12345678". With a daylist of "11111111,12345678",
         * selectedIndex becomes 1. A date missing from daylist leaves it at -1.
         */
        public void setTrendData(JSONObject data) {
            this.data = data;
            try {
                if (data != null) {
                    // Reset before the search so that an unmatched date leaves -1 rather than the
                    // previous reply's index.
                    selectedIndex = -1;
                    if (type == 0) { // day
                        items = data.getJSONObject("root").optJSONArray("item1");
                        String s = this.data.getJSONObject("root").optString("date").replace("/", "");
                        String[] dl = this.data.getJSONObject("root").optString("daylist", "").split(",");
                        for (int i = 0; i < dl.length; i++) {
                            if (dl[i].equals(s)) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    } else if (type == 1) { // week
                        items = data.getJSONObject("root").optJSONArray("item2");
                    } else if (type == 2) { // month
                        items = data.getJSONObject("root").optJSONArray("item3");
                    } else {
                        // An unknown type clears items, which getItemCount already reports as
                        // zero.
                        items = null;
                    }
                } else {
                    items = null;
                    selectedIndex = -1;
                }
            } catch (JSONException e) {
                items = null;
                selectedIndex = -1;
            }
        }
    }


    /**
     * Casts the item view to StrengthItemView, matching the cells that StrengthAdapter creates.
     */
    private class StrengthViewHolder extends RecyclerView.ViewHolder {
        StrengthItemView itemView;

        public StrengthViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = (StrengthItemView) itemView;
        }
    }

    /**
     * Shows the strength rows from root.item, one StrengthItemView per entry, in fixed 100 dp
     * cells.
     */
    private class StrengthAdapter extends RecyclerView.Adapter<StrengthViewHolder> {
        private JSONObject data;
        private JSONArray items;

        @NonNull
        @Override
        public StrengthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = new StrengthItemView(context);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.toPxFloat(context, 100)));
            return new StrengthViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            try {
                if (items == null) {
                    return 0;
                } else {
                    return items.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull StrengthViewHolder holder, int position) {
            try {
                if (items != null && items.length() > position) {
                    holder.itemView.setData(items.getJSONObject(position));
                } else {
                    holder.itemView.setData(null);
                }
            } catch (JSONException e) {
                holder.itemView.setData(null);
            }
        }

        /**
         * A null object, or one without root, leaves items null, so the grid shows no rows.
         */
        public void setStrengthData(JSONObject data) {
            this.data = data;
            try {
                if (data != null) {
                    items = data.getJSONObject("root").optJSONArray("item");
                } else {
                    items = null;
                }
            } catch (JSONException e) {
                items = null;
            }
        }
    }

    /**
     * Adds 4 dp on the left and right and 8 dp below each cell, so neighbouring cells in the grids
     * are separated.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(DisplayUtil.toPx(context, 4), 0, DisplayUtil.toPx(context, 4), DisplayUtil.toPx(context, 8));
        }

        /**
         * Saves the canvas and clips it to the padded area when the RecyclerView clips to padding.
         * It then places a drawable at each child's decorated right edge, shifted by the child's
         * horizontal translation, and restores the canvas at the end.
         */
        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            c.save();

            int top = 0;
            int bottom;

            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                bottom = parent.getHeight();
            }

            int childCount = parent.getChildCount();
            Rect bounds = new Rect();
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // getDecoratedBoundsWithMargins includes the offsets from getItemOffsets, so the
                // right edge sits after the 4 dp gap.
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
                int left = right - colorDrawable.getIntrinsicWidth();
                colorDrawable.setBounds(left, top, right, bottom);
                colorDrawable.draw(c);
            }

            c.restore();
        }
    }

    /**
     * Handles replies to query=1 requests and fills trendData, dates and, on first load,
     * dateIndex.
     */
    private PacketListener trendCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            if (telegramData.requestId != requestId) {
                return;
            }
            // The progress dialog is dismissed only for the current request, so a stale reply
            // cannot hide a newer request's spinner.
            loadingIndicator.dismissProgressDialog();
            String returnCode = ParserTelegram.parseReturnCode(ByteUtil.bytesToString(telegramData.content));

            // A reply to an older request is ignored. Otherwise it is parsed only when the
            // transport error, sub-error and telegram return code all pass. Anything else clears
            // trendData and toasts the message. Either way message 0 is posted so the screen
            // redraws.
            if ((telegramData.errorCode == 0) && (telegramData.subErrorCode == 0) && (returnCode.equals("000")) && (telegramData.requestId == requestId)) {
                if (debugLog)
                    Log.d(logTag, "telegramData.content=" + ByteUtil.bytesToString(telegramData.content));
                try {
                    trendData = new JSONObject(ByteUtil.bytesToString(telegramData.content));
                    // The day keys are comma-separated, so "a,b,c" gives three entries. If
                    // dateIndex is -1, it then becomes 2, the last entry.
                    dates = trendData.getJSONObject("root").optString("daylist", "SNA").split(",");
                    if (dateIndex == -1) {
                        dateIndex = dates.length - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trendData = null;
                }
                // Posts the redraw even after a parse failure. The handler then finds trendData
                // null and shows noDataText.
                handler.sendEmptyMessage(0);
            } else {
                trendData = null;
                ToastUtil.show(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            // Shows the timeout text from the loaded properties. It still posts message 0, so the
            // screen redraws with whatever data is held.
            ToastUtil.show(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Same flow as trendCallback for query=2 replies, except that it fills only strengthData and
     * leaves dates untouched.
     */
    private PacketListener strengthCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse telegramData) {
            if (telegramData.requestId != requestId) {
                return;
            }
            loadingIndicator.dismissProgressDialog();
            String returnCode = ParserTelegram.parseReturnCode(ByteUtil.bytesToString(telegramData.content));

            if ((telegramData.errorCode == 0) && (telegramData.subErrorCode == 0) && (returnCode.equals("000")) && (telegramData.requestId == requestId)) {
                if (debugLog)
                    Log.d(logTag, "telegramData.content=" + ByteUtil.bytesToString(telegramData.content));
                try {
                    strengthData = new JSONObject(ByteUtil.bytesToString(telegramData.content));
                } catch (JSONException e) {
                    e.printStackTrace();
                    strengthData = null;
                }
                // The handler reads strengthData only while tabType is 1, so a reply that arrives
                // after switching tabs is stored but not drawn.
                handler.sendEmptyMessage(0);
            } else {
                strengthData = null;
                ToastUtil.show(context, telegramData.message);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment.
     * Callbacks post message 0 here so that view changes run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        // Each branch first checks the reply's own rc in root. A missing root or
                        // an rc other than "000" hides contentLayout, shows noDataText and stops
                        // before any adapter is touched.
                        if (tabType == 0) {
                            if ((trendData != null) && trendData.has("root")) {
                                if (trendData.getJSONObject("root").getString("rc").equals("000")) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    contentLayout.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    return true;
                                }
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                return true;
                            }
                            trendLayout.setVisibility(View.VISIBLE);
                            strengthLayout.setVisibility(View.GONE);

                            // Only an 8-character key inside the bounds of dates is shown, split
                            // 4/2/2. For example, "12345678" becomes "1234/56/78". Anything else
                            // shows the placeholder and dims both arrows.
                            if (dates != null && dates.length > dateIndex && dateIndex >= 0 && !TextUtils.isEmpty(dates[dateIndex]) && dates[dateIndex].length() == 8) {
                                String s = dates[dateIndex].substring(0, 4) + "/" +
                                        dates[dateIndex].substring(4, 6) + "/" +
                                        dates[dateIndex].substring(6, 8);
                                dayTrendDate.setText(s);
                                // Alpha 0.2 marks an arrow that cannot move further. For example,
                                // with 3 dates and dateIndex 0, the left arrow is dimmed and the
                                // right arrow is full. With dateIndex 2, it is the other way
                                // round.
                                if (dates.length == 1) {
                                    arrowLeft.setAlpha(0.2f);
                                    arrowRight.setAlpha(0.2f);
                                } else {
                                    if (dateIndex == 0) {
                                        arrowLeft.setAlpha(0.2f);
                                        arrowRight.setAlpha(1f);
                                    } else if (dateIndex == dates.length - 1) {
                                        arrowLeft.setAlpha(1f);
                                        arrowRight.setAlpha(0.2f);
                                    } else {
                                        arrowLeft.setAlpha(1f);
                                        arrowRight.setAlpha(1f);
                                    }
                                }
                            } else {
                                dayTrendDate.setText("--/--/--");
                                arrowLeft.setAlpha(0.2f);
                                arrowRight.setAlpha(0.2f);
                            }

                            // yw and ym are shown as the reply gives them, with the placeholder
                            // when the field is missing.
                            weekTrendDate.setText(trendData.getJSONObject("root").optString("yw", "--/--/--"));
                            monthTrendDate.setText(trendData.getJSONObject("root").optString("ym", "--/--/--"));
                            // All three adapters receive the same object and each picks its own
                            // array. notifyDataSetChanged then rebinds every cell.
                            dayAdapter.setTrendData(trendData);
                            dayAdapter.notifyDataSetChanged();
                            weekAdapter.setTrendData(trendData);
                            weekAdapter.notifyDataSetChanged();
                            monthAdapter.setTrendData(trendData);
                            monthAdapter.notifyDataSetChanged();
                        } else if (tabType == 1) {
                            if ((strengthData != null) && strengthData.has("root")) {
                                if (strengthData.getJSONObject("root").getString("rc").equals("000")) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    contentLayout.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    return true;
                                }
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                return true;
                            }
                            trendLayout.setVisibility(View.GONE);
                            strengthLayout.setVisibility(View.VISIBLE);
                            // The strength date is shown as given in root.date, with no
                            // reformatting.
                            strengthDate.setText(strengthData.getJSONObject("root").optString("date", "--/--/--"));
                            strengthAdapter.setStrengthData(strengthData);
                            strengthAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    return true;
            }
            return false;
        }
    });

    public ChipTrendFragment() {
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        super.setSTKItem(stkItem);
        if (debugLog)
            Log.d(logTag, "setSTKItem");

        // A null code becomes an empty string, so the equals check below never runs on null.
        if (stkItem.code != null) {
            stkId = stkItem.code;
        } else {
            stkId = "";
        }

        // Resets the shared day list only when a previous code exists and differs. On the very
        // first call, lastStkId is null, so dates and dateIndex are kept.
        if (lastStkId != null && !stkId.equals(lastStkId)) {
            dateIndex = -1;
            dates = null;
        }
        lastStkId = stkId;

        trendData = null;
        strengthData = null;
    }

    @Override
    public void onPageReset() {
        super.onPageReset();
        trendData = null;
        strengthData = null;
        requestData();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the code comes from the "stkID" argument, defaulting to empty. After
        // recreation it comes from the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            stkId = getArguments().getString("stkID", "");
        } else {
            stkId = savedInstanceState.getString("stkID");
        }
        // Restores the tab chosen last time, defaulting to defaultTab (0, the trend tab).
        tabType = loadInt(logTag + "tabType", defaultTab, 2);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The properties must load before the views are set up, because noDataText reads
        // LISTVIEW_NO_DATA from them at the end of this method.
        properties = ConfigLoader.loadProperties(context);
        extraProperties = ConfigLoader.loadExtra(context);

        // UX
        rootView = inflater.inflate(LayoutIds.native_sp_new_chip_paid_layout, container, false);
        rootView.setBackgroundColor(0xFF111416);
        tabLayout = rootView.findViewById(IdRes.tab_layout);
        // Sizes here are set in code in dp converted to pixels, overriding the inflated layout's
        // values.
        tabLayout.getLayoutParams().height = (int) DisplayUtil.toPxFloat(context, 30);
        scrollView = rootView.findViewById(IdRes.scrollView);
        contentLayout = rootView.findViewById(IdRes.content_layout);
        infoIcon = rootView.findViewById(IdRes.info_icon);
        infoIcon.getLayoutParams().width = (int) DisplayUtil.toPxFloat(context, 17);
        infoIcon.getLayoutParams().height = (int) DisplayUtil.toPxFloat(context, 17);
        // Opens the help page for this screen through showHelpPage.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPage("aftermarket_chips_02.html");
            }
        });

        tabTrend = rootView.findViewById(IdRes.tab_trend);
        tabTrend.getLayoutParams().width = (int) DisplayUtil.toPxFloat(context, 110);
        tabTrend.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));
        tabTrend.setTextColor(colorUnselected);
        tabTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the tab look, saves tabType, and requests query=1 data. The old content
                // stays visible until the reply's message 0 redraws it.
                tabTrend.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed);
                tabTrend.setTextColor(colorSelected);
                tabStrength.setTextColor(colorUnselected);
                tabStrength.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                tabType = 0;
                savePrefInt(logTag + "tabType", tabType);
                requestData();
            }
        });

        tabStrength = rootView.findViewById(IdRes.tab_strength);
        tabStrength.getLayoutParams().width = (int) DisplayUtil.toPxFloat(context, 110);
        tabStrength.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));
        tabStrength.setTextColor(colorUnselected);
        tabStrength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the trend tab but selects tabType 1, so requestData sends query=2.
                tabStrength.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed);
                tabStrength.setTextColor(colorSelected);
                tabTrend.setTextColor(colorUnselected);
                tabTrend.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
                tabType = 1;
                savePrefInt(logTag + "tabType", tabType);
                requestData();
            }
        });

        // Applies the selected look to whichever tab was restored in onCreate. Any value other
        // than 0 is drawn as the strength tab.
        if (tabType == 0) {
            tabTrend.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed);
            tabTrend.setTextColor(colorSelected);
            tabStrength.setTextColor(colorUnselected);
            tabStrength.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        } else {
            tabStrength.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed);
            tabStrength.setTextColor(colorSelected);
            tabTrend.setTextColor(colorUnselected);
            tabTrend.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        }

        tabRank = rootView.findViewById(IdRes.tab_rank);
        tabRank.getLayoutParams().height = (int) DisplayUtil.toPxFloat(context, 30);
        // Opens the detail view with default arguments and the current dates and dateIndex.
        tabRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailView();
            }
        });

        // 近期趨勢

        trendLayout = rootView.findViewById(IdRes.trend_layout);

        dayTrendTitle = rootView.findViewById(IdRes.day_trend_title);
        dayTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));
        dayTrendDate = rootView.findViewById(IdRes.day_trend_date);
        dayTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));

        // A small shape drawn beside the left arrow. It stays visible until the left arrow is
        // first pressed, which stores ARROW_HINT as false.
        final ImageView arrowLeftHint = rootView.findViewById(IdRes.arrow_left_hint);
        arrowLeftHint.setImageDrawable(ShapeFactory.createShape(1, DisplayUtil.toPx(context, 2), 0xFFFF0000));
        arrowLeftHint.getLayoutParams().width = DisplayUtil.toPx(context, 7);
        arrowLeftHint.getLayoutParams().height = DisplayUtil.toPx(context, 7);
        ((RelativeLayout.LayoutParams) arrowLeftHint.getLayoutParams()).setMargins(DisplayUtil.toPx(context, 26), DisplayUtil.toPx(context, 2), 0, 0);
        final PreferenceStore pref = new PreferenceStore(context);
        pref.load();
        if (pref.getBoolean(PrefKeys.ARROW_HINT, true)) {
            arrowLeftHint.setVisibility(View.VISIBLE);
        } else {
            arrowLeftHint.setVisibility(View.GONE);
        }

        arrowLeft = rootView.findViewById(IdRes.arrow_left);
        arrowLeft.getLayoutParams().width = DisplayUtil.toPx(context, 40);
        arrowLeft.getLayoutParams().height = DisplayUtil.toPx(context, 21);
        // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws nothing without them.
        Drawable arrowLeftIcon = context.getResources().getDrawable(DrawableIds.bk_icon_arrow_left_solid_20_n2);
        arrowLeftIcon.setBounds(0, 0, DisplayUtil.toPx(context, 21), DisplayUtil.toPx(context, 21));
        arrowLeft.setCompoundDrawables(null, null, arrowLeftIcon, null);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is cleared once and stays off in later sessions because the flag is
                // stored in PreferenceStore.
                if (pref.getBoolean(PrefKeys.ARROW_HINT, true)) {
                    pref.putBoolean(PrefKeys.ARROW_HINT, false);
                    arrowLeftHint.setVisibility(View.GONE);
                }
                // Steps to the previous day without going below 0. With no dates, the index stays
                // -1, and requestData then sends a request with no start parameter.
                if (dates == null) {
                    dateIndex = -1;
                } else if (dateIndex > 0) {
                    dateIndex--;
                }
                // Pulls an index that is past the end of a shorter, newer dates list back to its
                // last position.
                if (dates != null && dateIndex >= dates.length) {
                    dateIndex = dates.length - 1;
                }
                requestData();
            }
        });

        arrowRight = rootView.findViewById(IdRes.arrow_right);
        arrowRight.getLayoutParams().width = DisplayUtil.toPx(context, 40);
        arrowRight.getLayoutParams().height = DisplayUtil.toPx(context, 21);
        Drawable arrowRightIcon = context.getResources().getDrawable(DrawableIds.bk_icon_arrow_right_solid_20_n2);
        arrowRightIcon.setBounds(0, 0, DisplayUtil.toPx(context, 21), DisplayUtil.toPx(context, 21));
        arrowRight.setCompoundDrawables(arrowRightIcon, null, null, null);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward but never past the last day. With no dates, the index is -1.
                if (dates == null) {
                    dateIndex = -1;
                } else if (dateIndex < dates.length - 1) {
                    dateIndex++;
                } else {
                    dateIndex = dates.length - 1;
                }
                // Redraws the date label and arrows at once from the already held data, before the
                // new reply arrives.
                handler.sendEmptyMessage(0);
                requestData();
            }
        });

        dayRecycler = rootView.findViewById(IdRes.day_list);
        // Each grid lays out three cells per row.
        dayRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        dayAdapter = new TrendAdapter(0);
        // trendData is normally null here, because setSTKItem and onPageReset clear it. The
        // adapter then starts empty until the first reply.
        if (trendData != null) {
            dayAdapter.setTrendData(trendData);
        }
        dayRecycler.setAdapter(dayAdapter);
        dayRecycler.addItemDecoration(new SpacingDecoration());

        weekTrendTitle = rootView.findViewById(IdRes.week_trend_title);
        weekTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));
        weekTrendDate = rootView.findViewById(IdRes.week_trend_date);
        weekTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));

        weekRecycler = rootView.findViewById(IdRes.week_list);
        weekRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        weekAdapter = new TrendAdapter(1);
        if (trendData != null) {
            weekAdapter.setTrendData(trendData);
        }
        weekRecycler.setAdapter(weekAdapter);
        weekRecycler.addItemDecoration(new SpacingDecoration());

        monthTrendTitle = rootView.findViewById(IdRes.month_trend_title);
        monthTrendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));
        monthTrendDate = rootView.findViewById(IdRes.month_trend_date);
        monthTrendDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));

        monthRecycler = rootView.findViewById(IdRes.month_list);
        monthRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        monthAdapter = new TrendAdapter(2);
        if (trendData != null) {
            monthAdapter.setTrendData(trendData);
        }
        monthRecycler.setAdapter(monthAdapter);
        monthRecycler.addItemDecoration(new SpacingDecoration());

        // 籌碼強弱

        strengthLayout = rootView.findViewById(IdRes.strength_layout);

        strengthTitle = rootView.findViewById(IdRes.strength_title);
        strengthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));

        strengthDate = rootView.findViewById(IdRes.strength_date);
        strengthDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 13));

        strengthRecycler = rootView.findViewById(IdRes.strength_list);
        strengthRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        // Same setup as the trend grids, with three columns and the same spacing.
        strengthAdapter = new StrengthAdapter();
        if (strengthData != null) {
            strengthAdapter.setStrengthData(strengthData);
        }
        strengthRecycler.setAdapter(strengthAdapter);
        strengthRecycler.addItemDecoration(new SpacingDecoration());

        // no data textview

        noDataText = rootView.findViewById(IdRes.no_data_text);
        // Shows the LISTVIEW_NO_DATA text from the loaded properties.
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.toPxFloat(context, 16));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending redraw messages so the handler does not touch views after they are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the code that onCreate reads back when the fragment is recreated.
        outState.putString("stkID", stkId);
    }

    /*
     * Local Method
     */
    protected void requestData() {
        // Sends nothing while the "S" socket is not connected, so the screen keeps its current
        // state.
        if (NetworkManager.getInstance().isSocketConnected("S")) {
            String url;
            if (tabType == 0) {
                // Adds a start parameter only when dateIndex points inside dates. A fresh load
                // therefore asks for the default day, and the reply fills dates.
                if (dateIndex == -1 || dates == null || dates.length <= dateIndex) {
                    url = RequestBuilder.getInstance().buildUrl("SpCMChipTrend", stkId) + "&query=1";
                } else {
                    try {
                        url = RequestBuilder.getInstance().buildUrl("SpCMChipTrend", stkId) + "&query=1&start=" + dates[dateIndex];
                    } catch (Exception e) {
                        url = RequestBuilder.getInstance().buildUrl("SpCMChipTrend", stkId) + "&query=1";
                    }
                }
                requestId = PublishTelegram.getInstance().send("S", url, trendCallback);
                // A negative id means the send failed. The number is shown as a toast and the
                // progress dialog is dismissed.
                if (requestId < 0) {
                    ToastUtil.show(context, String.valueOf(requestId));
                    loadingIndicator.dismissProgressDialog();
                }
            } else if (tabType == 1) {
                url = RequestBuilder.getInstance().buildUrl("SpCMChipTrend", stkId) + "&query=2";
                requestId = PublishTelegram.getInstance().send("S", url, strengthCallback);
                if (requestId < 0) {
                    ToastUtil.show(context, String.valueOf(requestId));
                    loadingIndicator.dismissProgressDialog();
                }
            } else {
                // Shown in place of a request when tabType is neither 0 nor 1.
                ToastUtil.show(context, "電文發送參數異常(籌碼總覽)");
            }
        }
    }

    /**
     * Fires the detail event with fixed defaults: the first main name and subType 0. The shared
     * dates and dateIndex are passed so the detail page opens on the day being viewed.
     */
    public void openDetailView() {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "NativeAfterDetailView");
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("Composite", true);
        // Reads the code from stkItem here, while row clicks use pushReady.code.
        bundle2.putString("idcode", stkItem.code);
        bundle2.putString("type", "Stockinfo_financial_cm_chip_trend");
        bundle2.putString("mainName", "外資");
        bundle2.putStringArray("dateList", dates);
        bundle2.putInt("dateIndex", dateIndex);
        bundle2.putInt("subType", 0);
        bundle.putBundle("Config", bundle2);
        loadingIndicator.doFunctionEvent(bundle);
    }
}
