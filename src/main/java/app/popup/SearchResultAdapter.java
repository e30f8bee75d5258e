/*
 * Feeds a search-result list that holds two row sets, a primary set from searches and a secondary
 * set, and shows whichever one showingPrimary selects. Each row has a code and a name, an add
 * button that opens an order popup, and an optional related-search button. Clicking a row either
 * hands it to a one-shot static SearchCallback or dispatches a stock-detail event. The
 * related-search button sends four network searches, modes A to D. Their callbacks share
 * pendingRequests, responded and found under the adapter's monitor, and a posted resultRunnable
 * turns the combined outcome into a no-match toast or the action popup.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.OptionData2;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.StockSearchResult;
import com.drateto.widget.DrawerController;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

import observer.ObserverHub;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import theme.ThemeColors2;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

public class SearchResultAdapter
        extends BaseAdapter
{
    private final boolean debugFlag = false;
    private final String tagName = "SearchItemAdapter";

    public final int listTypeDefault = 0;
    public final int listTypeSecondary = 1;
    public final int listTypeTertiary = 2;

    private Activity     activity    = null;
    private IFunction    function    = null;
    private Bundle       args        = null;
    private StockSearchResult result = null;
    private Properties  strings      = null;

    private final String overlayColor = "#77000000";
    private final int    progressSize = 36;

    private int rowHeight;

    private int     codeWidth;
    private int     arrowWidth;
    private int     nameWidth;

    /**
     * Selects which list getCount, getItem and getView read. The list setters and addItems
     * overwrite it with their fromSearch argument.
     */
    private boolean showingPrimary = true;
    private ArrayList<StockRow2> primaryList;
    private ArrayList<StockRow2> secondaryList;

    private FrameLayout progressLayout;
    /**
     * The field is static, so all instances share one listener; a row click consumes it and sets
     * it back to null.
     */
    private static SearchCallback pendingListener;

    /**
     * Holds the batch state for the four related searches. pendingRequests counts answers,
     * including closed connections. responded becomes true when the action popup is shown or when
     * the fourth answer has a match.
     */
    private int pendingRequests = 0;
    private boolean responded = false;
    // whether an answer of the batch had a match
    private boolean found = false;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so resultRunnable runs
     * there rather than inside the network callback.
     */
    private Handler handler  = new Handler();
    private Runnable resultRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // With no match in any of the four answers, the fourth callback posts this with
            // pendingRequests at 4 and responded and found false, so the first branch shows the
            // no-match toast. A match in an early answer posts this while responded is false, so
            // the second branch shows the popup and resets the count. If it runs before the other
            // answers arrive, those answers count only up to 3 at most, so any later post falls
            // through both branches. A match only in the fourth answer sets responded first, which
            // also selects the second branch.
            synchronized (SearchResultAdapter.this) {
            // All four searches answered without any match
            if(pendingRequests == 4 && !responded && !found)
            {
                pendingRequests = 0;
                ToastUtil.show(activity, strings.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
            }
            else if(responded == false || (pendingRequests == 4 && responded == true))
            {
                StockPopup.showActionPopup(activity, function, args, pendingListener);
                responded = true;
                pendingRequests = 0;
            }
            }
        }
    };

    public SearchResultAdapter(Activity activity, IFunction function, Bundle args)
    {
        this.activity    = activity;
        this.function    = function;
        this.args        = args;
        // Content width is the screen minus six 5dp gaps. The code column takes a quarter, the
        // arrow 30dp and the name the rest. At density 3 on a 1080-pixel screen: 1080 − 90 = 990,
        // so code is 247, arrow 90 and name 653.
        int contentWidth = (int) (DisplayUtil.getScreenWidth(activity) -
                DisplayUtil.dpToPixel(activity, 5) * 6.0F);

        rowHeight           = (int)DisplayUtil.dpToPixel(activity, 48);
        codeWidth           = contentWidth / 4;
        arrowWidth          = (int)DisplayUtil.dpToPixel(activity, 30);
        nameWidth           = contentWidth - codeWidth - arrowWidth;

        strings = ConfigLoader.getMessageProperties(activity);
        showingPrimary = true;
    }

    /**
     * Sends one search for the code in the given mode. Its callbacks count toward the shared batch
     * of four, whose counters the related-search click resets before sending.
     */
    private void sendSearchRequest(final String code, final String name, final String mode)
    {
        int request = PublishTelegram.getInstance().send("S",
                RequestBuilder.getInstance().buildSearchQuery("A", code, mode, "1", "100"), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response)
            {
                // The lock is held across the counter update and the checks, so two concurrent
                // answers cannot both act on the same count and the callbacks cannot interleave
                // with resultRunnable.
                synchronized (SearchResultAdapter.this) {
                pendingRequests++;
                if (response.resultCode == 0 && response.errorCode == 0) {
                    OptionData2 result = null;
                    // Mode B answers use the list parser and every other mode uses the
                    // single-result parser. A parse exception is logged and leaves result null,
                    // which counts the answer as no match.
                    try {
                        if(mode.equals("B"))
                            result = ParserTelegram.parseSearchList(new String(response.content));
                        else
                            result = ParserTelegram.parseSearchResult(new String(response.content), true);
                    } catch (Exception e) {
                        Log.e(tagName, "Failed to parse search response, mode " + mode, e);
                    }
                    if (result != null && result.items != null && result.items.size() > 0) {
                        found = true;
                        // A match that arrives as the fourth answer sets responded here, which
                        // steers resultRunnable to the popup branch instead of the no-match toast.
                        if(pendingRequests == 4)
                        {
                            responded = true;
                        }
                        handler.post(resultRunnable);
                    }
                } else {
                    // A non-zero result or error code shows the server's message and still counts
                    // as an answer, so the batch can still reach four.
                    ToastUtil.show(activity, response.message);
                }
                // This fires when the fourth answer has not already posted a match. resultRunnable
                // then checks found to choose between the no-match toast and the popup.
                if(responded == false && pendingRequests == 4)
                {
                    handler.post(resultRunnable);
                }
                }
            }

            // A closed connection also counts as an answer, so a request that ends by closing
            // still lets the batch reach four.
            @Override
            public void onClosed() {
                synchronized (SearchResultAdapter.this) {
                    pendingRequests++;
                    if (responded == false && pendingRequests == 4)
                    {
                        handler.post(resultRunnable);
                    }
                }

                ToastUtil.show(activity,
                        strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });

        // A negative return value means the send failed; it is shown as the error message
        // AlertHelper maps to that code.
        if (request < 0)
        {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, request));
        }
    }

    /**
     * Appends in place and returns the list to keep. A null or empty source is replaced by more
     * itself; otherwise more's rows are added to source. Example: source [a, b] with more [c]
     * gives source [a, b, c], and an empty source simply returns the more list.
     */
    private ArrayList<StockRow2> appendList(ArrayList<StockRow2> source,
                                               ArrayList<StockRow2> more)
    {
        if (source == null || source.size() == 0) {
            return more;
        }
        int size = more.size();
        for (int i = 0; i < size; i++) {
            source.add(more.get(i));
        }
        return source;
    }

    /**
     * Replaces the listener shared by all instances; the next row click delivers to it once and
     * then clears it.
     */
    public static void setPendingListener(SearchCallback listener)
    {
        pendingListener = listener;
    }

    @Override
    public int getCount() {
        if(showingPrimary)
        {
            if(primaryList != null)
                return primaryList.size();
            else
                return 0;
        }
        else
        {
            if(secondaryList != null)
                return secondaryList.size();
            else
                return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        if(showingPrimary)
            return primaryList.get(position);
        else
            return secondaryList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_v2, parent, false);
            convertView.getLayoutParams().height = rowHeight;

            // The progress overlay is sized to a 36dp square over a translucent dark background.
            progressLayout = ((FrameLayout)convertView.findViewById(IdRes.progress_bar_layout));
            progressLayout.setBackgroundColor(Color.parseColor(overlayColor));
            progressLayout.findViewById(IdRes.progress_bar).getLayoutParams()
                    .width = (int)DisplayUtil.dpToPixel(activity, progressSize);
            progressLayout.findViewById(IdRes.progress_bar).getLayoutParams()
                    .height = (int)DisplayUtil.dpToPixel(activity, progressSize);

            holder.addButton = (ImageView)convertView.findViewById(IdRes.add_custom);
            holder.addButton.getLayoutParams().width = arrowWidth;
            holder.addButton.getLayoutParams().height = arrowWidth;

            holder.codeText = (TextView)convertView.findViewById(IdRes.code);
            holder.codeText.getLayoutParams().width = codeWidth;
            holder.codeText.getLayoutParams().height = rowHeight;
            holder.codeText.setGravity(Gravity.CENTER_VERTICAL);

            holder.nameText = (TextView)convertView.findViewById(IdRes.name);
            holder.nameText.getLayoutParams().width = nameWidth;
            holder.nameText.getLayoutParams().height = rowHeight;
            holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

            holder.interrelatedButton = (DratetoButton)convertView.findViewById(IdRes.interrelated);
            // The button height is 12dp of text plus 10dp of padding on each side, 32dp in all,
            // which is 96 pixels at density 3.
            holder.interrelatedButton.getLayoutParams().height = (int)(DisplayUtil.dpToPixel(activity, 12) +
                    (DisplayUtil.dpToPixel(activity, 10) * 2));
            holder.interrelatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.primaryTextColor));
            holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            holder.interrelatedButton.setBackgroundResource(DrawableIds.btn_common_search_view_v2_interrelated);
            holder.interrelatedButton.setText(strings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

            holder.arrowIcon = (ImageView)convertView.findViewById(IdRes.arrow);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Recycled rows are reset first, so no code, name, add icon or related button from a
        // previous position carries over.
        holder.addButton.setBackgroundResource(0);
        holder.codeText.setText("");
        holder.nameText.setText("");
        holder.interrelatedButton.setVisibility(View.GONE);

        // Only rows whose marketType is 01, 02 or ZZ show the related-search button.
        if (((StockRow2)getItem(position)).marketType != null &&
                (((StockRow2)getItem(position)).marketType.equals("01") ||
                        ((StockRow2)getItem(position)).marketType.equals("02") ||
                        ((StockRow2)getItem(position)).marketType.equals("ZZ"))
        )
        {
            holder.interrelatedButton.setVisibility(View.VISIBLE);
        }

        // In the invest-add flow the arrow is shown, but it is made invisible (still taking space)
        // for productType ZZ, the same rows whose click is refused below.
        if(args.getBoolean("FromInvestAdd"))
        {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            if(((StockRow2)getItem(position)).productType != null &&
                    ((StockRow2)getItem(position)).productType.equals("ZZ"))
            {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }
        }

            // The add button opens the order popup for this row's code, name and marketType in
            // every flow.
            holder.addButton.setBackgroundResource(DrawableIds.btn_add);
            holder.addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    STKItem data = new STKItem();
                    data.code = ((StockRow2) getItem(position)).code;
                    data.name = ((StockRow2) getItem(position)).name;
                    data.marketType =  ((StockRow2) getItem(position)).marketType;

                    StockPopup.showOrderPopup
                            (activity, function, args, data, false);

                }
            });
        DisplayUtil.setAutoFitText
                (holder.codeText, ((StockRow2) getItem(position)).code, codeWidth,
                        DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors2.primaryTextColor));
        
        DisplayUtil.setAutoFitText
                (holder.nameText,
                        ((StockRow2) getItem(position)).name, nameWidth,
                        DisplayUtil.dpToPixel(activity, 16), SkinUtility.getSkinColor(ThemeColors2.primaryTextColor));

        if(((StockRow2) getItem(position)).name != null)
            convertView.setContentDescription("Column" + ((StockRow2) getItem(position)).name);
        else
            convertView.setContentDescription("Column" + position);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In the invest-add flow, ZZ products are refused with a toast before anything is
                // saved; every other click records the code in the search history.
                if(args.getBoolean("FromInvestAdd"))
                {
                    if(((StockRow2)getItem(position)).productType != null &&
                            ((StockRow2)getItem(position)).productType.equals("ZZ"))
                    {
                        ToastUtil.show(activity, strings.getProperty("INVESTADD_NOT_NOT_SUPPORT"));
                        return ;
                    }
                    else
                    {
                        ConfigLoader.saveSearchRecord(activity, ((StockRow2) getItem(position)).code);
                    }
                }
                else
                {
                    ConfigLoader.saveSearchRecord(activity, ((StockRow2) getItem(position)).code);
                }


                if (pendingListener != null)
                {
                    STKItem item = new STKItem();
                    item.code = ((StockRow2)getItem(position)).code;
                    item.name = ((StockRow2)getItem(position)).name;
                    // Uses the search result's marketType unless it is empty or appMode is 3; in
                    // those cases it uses the row's own marketType.
                    if(!result.marketType.equals("")
                            && AppConfig.appMode != 3)
                    {
                        item.marketType = result.marketType;
                    }
                    else
                    {
                        item.marketType = ((StockRow2)getItem(position)).marketType;
                    }
                    // The listener receives the row and position first, then the item with 0. It
                    // is then cleared, so the next click falls back to the stock-detail event.
                    pendingListener.onItemAction
                            (item, ((StockRow2)getItem(position)), position);
                    pendingListener.onItemSelected
                            (item, 0);
                    pendingListener = null;
                }
                else
                {
                    // With no listener, the row opens stock detail. A one-item ItemSet at position
                    // 0 and the back flag go into the event's Config bundle, then the drawer is
                    // closed and all stock popups are dismissed.
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "StockDetail");

                    Bundle config       = new Bundle();
                    ArrayList<STKItem> items = new ArrayList<STKItem>();
                    STKItem item = new STKItem();
                    item.code = ((StockRow2)getItem(position)).code;
                    item.name = ((StockRow2)getItem(position)).name;
                    item.marketType = ((StockRow2)getItem(position)).marketType;
                    items.add(item);

                    config.putParcelableArrayList("ItemSet", items);
                    config.putInt("ItemPosition", 0);
                    config.putBoolean("Back", ObserverHub.backEnabled);
                    event.putBundle("Config", config);
                    function.doFunctionEvent(event);
                    ((DrawerController)function.getDrawer()).close();
                    StockPopup.dismissAll();
                }
            }
        });

        holder.interrelatedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String itemName = ((StockRow2) getItem(position)).name;

                // These keys are written into the args bundle that this adapter passes to the
                // popups it opens, so later calls receiving args see this row's name and code.
                args.putString("actionbarTitleString", itemName);
                args.putString("itemCode", ((StockRow2) getItem(position)).code);

                // Search the four categories; the result runnable collects the answers
                synchronized (SearchResultAdapter.this) {
                    pendingRequests = 0;
                    responded = false;
                    found = false;
                }
                // Sends four searches, in modes A, B, C and D. This fixed count of four is what
                // the callbacks and resultRunnable compare pendingRequests against.
                sendSearchRequest(((StockRow2) getItem(position)).code, ((StockRow2) getItem(position)).name, "A");
                sendSearchRequest(((StockRow2) getItem(position)).code, ((StockRow2) getItem(position)).name, "B");
                sendSearchRequest(((StockRow2) getItem(position)).code, ((StockRow2) getItem(position)).name, "C");
                sendSearchRequest(((StockRow2) getItem(position)).code, ((StockRow2) getItem(position)).name, "D");


            }
        });

        return convertView;
    }

    public StockSearchResult getResult()
    {
        return result;
    }

    /**
     * Stores the result and switches to the list that fromSearch names. That list is replaced only
     * when result and its items are non-null; otherwise the old rows stay.
     */
    public void setResult(StockSearchResult result, boolean fromSearch)
    {
        this.result = result;
        this.showingPrimary = fromSearch;
        if(result != null && result.items != null)
        {
            if(fromSearch)
            {
                this.primaryList = result.items;
            }
            else
            {
                this.secondaryList = result.items;
            }
        }
    }

    /**
     * Switches the shown list even when there is nothing to add. Returns false for null or empty
     * items, and true once they are appended.
     */
    public boolean addItems(ArrayList<StockRow2> items, boolean fromSearch)
    {
        showingPrimary = fromSearch;
        if(items == null || items.size() == 0)
            return false;

        if(fromSearch)
            primaryList = appendList(primaryList, items);
        else
            secondaryList = appendList(secondaryList, items);
        return true;
    }

    public void setShowPrimary(boolean showPrimary)
    {
        this.showingPrimary = showPrimary;
    }

    public ArrayList<StockRow2> getPrimaryList()
    {
        return primaryList;
    }
    public ArrayList<StockRow2> getSecondaryList()
    {
        return secondaryList;
    }
    /**
     * Both list setters also set showingPrimary from fromSearch, so setSecondaryList(list, true)
     * stores the secondary list but keeps showing the primary one.
     */
    public void setPrimaryList(ArrayList<StockRow2> primaryList, boolean fromSearch)
    {
        this.primaryList = primaryList;
        this.showingPrimary = fromSearch;
    }
    public void setSecondaryList(ArrayList<StockRow2> secondaryList, boolean fromSearch)
    {
        this.secondaryList = secondaryList;
        this.showingPrimary = fromSearch;
    }

    private class ViewHolder
    {
        ImageView addButton;
        TextView codeText;
        TextView nameText;
        DratetoButton interrelatedButton;
        ImageView arrowIcon;
    }
}
