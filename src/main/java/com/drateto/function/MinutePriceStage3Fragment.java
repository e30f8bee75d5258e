/*
 * Shows a volume-by-price breakdown for one stock, keeping per-price volumes as DealRecord entries
 * in volumeByPrice and drawing them through MinutePriceView with pressure, current-price and
 * support lines. The list is filled in two ways. A full reply from the server replaces it through
 * fillVolumeByPrice. Live quotes passed to onQuoteUpdate are merged in through buildVolumeByPrice.
 * Every network reply and notification is turned into a Message for the handler, which switches
 * among the progress, main and error layouts and redraws the lines. In window mode refreshData
 * requests the tick or deal list directly; otherwise it shows progress, queries the stock and
 * subscribes it for push.
 */
package com.drateto.function;



import util.PriceFormatUtil;
import app.net.ByteCodec;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;
import app.ui.AlertHelper;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import com.drateto.variable.object.PrefKeys;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import theme.ThemeColors2;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DealRecord;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.widget.MinutePriceView;

import java.util.ArrayList;

/**
 * Implements StockChangeListener so the host can push stock changes, quote updates and window
 * events into this fragment. It inherits destroyed, windowMode, prepared, arguments, activity and
 * properties from BaseFragment.
 */
public class MinutePriceStage3Fragment extends BaseFragment implements StockChangeListener
{
    protected final String TAG = "MinutePriceStage3";
    protected final boolean DEBUG = false;
    /**
     * Message codes for the handler; MSG_DATA_READY and MSG_WINDOW_TOUCH are accepted but change
     * nothing.
     */
    protected final int MSG_REFRESH = 0;
    protected final int MSG_PROGRESS = 1;
    protected final int MSG_DATA_READY = 4;
    protected final int MSG_SHOW_DATA = 5;
    protected final int MSG_WINDOW_TOUCH = 6;
    protected final int MSG_DEAL_READY = 7;
    protected final int MSG_ERROR = 8;

    protected View rootView;
    protected LinearLayout mainLayout;
    protected RelativeLayout progressLayout, errorLayout;
    protected LinearLayout dataLayout;
    protected MinutePriceView minutePriceView;
    protected TextView pressureLineTitleView, pressureLinePriceView, pressureLineVolumeView;
    protected TextView nowPriceTitleView, nowPricePriceView, nowPriceVolumeView;
    protected TextView supportLineTitleView, supportLinePriceView, supportLineVolumeView;

    /**
     * Three indices into volumeByPrice read from MinutePriceView: [0] pressure line, [1] current
     * price, [2] support line; a negative entry means that line has no row.
     */
    protected int[] linePositions;
    protected double prevClose;

    /**
     * Per-price volume rows that buildVolumeByPrice keeps in descending price order, with at most
     * one row per exact rawPrice text.
     */
    protected ArrayList<DealRecord> volumeByPrice = new ArrayList<DealRecord>();

    STKItem currentItem;
    STKItem referenceItem;
    /**
     * High-water mark of volume already counted. The reply callbacks set it to the sum of
     * per-price volumes, and buildVolumeByPrice raises it to the largest record volume it merged
     * so the same records are not added twice.
     */
    long totalDealVolume = 0;
    long totalVolume;
    /**
     * Total volume before the latest update; updateStockInfo seeds it with the current total while
     * it is still 0.
     */
    long lastTotalVolume = 0;
    String prevCloseText;
    double prevCloseValue;
    protected boolean hasReferenceItem = false;

    /**
     * Ids of the requests in flight; replies whose queryId differs are ignored, and -999 is the
     * reset value that resetState restores.
     */
    protected int tickQueryId = -999, unusedQueryId = -999, dealQueryId = -999;

    protected final int errorTextSize = 16;
    /**
     * Set by showStatus; while true onQuoteUpdate ignores quotes, until resetState clears it.
     */
    protected boolean showingError = false;

    private boolean isOddLotView = false;

    /**
     * Registered with NetworkManager once the stock is subscribed in requestDealData and removed
     * in onDestroyView; its callbacks leave pushed payloads unprocessed here.
     */
    protected PushListener tickObserver = new PushListener()
    {
        @Override
        public void onPushData(String s, String s1, byte[] bytes)
        {
        }

        @Override
        public void onPushMessage(String s, String s1)
        {
        }
    };

    /**
     * Reply handler for the test-mode tick request sent from requestTickData; it posts the parsed
     * TickData as MSG_DEAL_READY or posts an error code as MSG_ERROR.
     */
    private PacketListener tickCallback = new PacketListener()
    {
        @Override
        public void onResponse(TelegramResponse res)
        {
            // Drops replies to any request other than the latest one, for example a reply that
            // arrives after resetState has changed the id.
            if (res.queryId != tickQueryId)
            {
                return;
            }
            String statusCode = ParserTelegram.getReturnCode(res.payload);
            // Success needs gateway and peter codes of 0 and a return code of "000" in the
            // payload; any other combination is reported with both numeric codes in the message.
            if (res.gatewayCode == 0 && res.peterCode == 0
                    && statusCode.equals("000"))
            {
                TickData tickData = ParserTelegram.parseTickData(res.payload, currentItem);
                // Unlike dealCallback, an empty result (total 0) counts as no data here.
                if (tickData != null && tickData.total > 0)
                {
                    // Resets the counted volume to the sum of all item volumes so later quote
                    // merges in buildVolumeByPrice only add deals beyond this total;
                    // Long.parseLong throws on a non-integer volume string.
                    totalDealVolume = 0;
                    for (int i = 0; i < tickData.items.size(); i++)
                    {
                        totalDealVolume += Long.parseLong(tickData.items.get(i).volumeValue);
                    }
                    Message msg = handler.obtainMessage();
                    msg.obj = tickData;
                    msg.what = MSG_DEAL_READY;
                    handler.sendMessage(msg);
                    return;
                } else
                {
                    // QUERY_DEAL_NO_DATA makes showStatus choose between the no-data and the
                    // not-supported text.
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    handler.sendMessage(msg);
                    return;
                }
            } else
            {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = String.format("gatewayCode=%s\npeterCode=%s",
                        Integer.toString(res.gatewayCode), Integer.toString(res.peterCode));
                handler.sendMessage(msg);
                return;
            }
        }

        // A closed connection is shown to the user as a server timeout.
        @Override
        public void onClosed()
        {
            Message msg = new Message();
            msg.what = MSG_ERROR;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * Reply handler for the deal request sent from requestTickData outside test mode; it decodes
     * the body before parsing, and a total of 0 is still accepted as data.
     */
    private PacketListener dealCallback = new PacketListener()
    {
        @Override
        public void onResponse(TelegramResponse res)
        {
            // Compared with tickQueryId because requestTickData stores the id of the request sent
            // with this callback in that field.
            if (res.queryId != tickQueryId)
            {
                return;
            }
            if (res.gatewayCode == 0 && res.peterCode == 0)
            {
                // The body is passed through ConfigLoader.decodeBody first, whereas tickCallback
                // parses the raw payload.
                TickData tickData = ParserTelegram.parseDealData(ConfigLoader.decodeBody(res.body));
                if (tickData != null && tickData.total >= 0)
                {
                    totalDealVolume = 0;
                    for (int i = 0; i < tickData.items.size(); i++)
                    {
                        totalDealVolume += Long.parseLong(tickData.items.get(i).volumeValue);
                    }
                    Message msg = handler.obtainMessage();
                    msg.obj = tickData;
                    msg.what = MSG_DEAL_READY;
                    handler.sendMessage(msg);
                    return;
                } else
                {
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = "QUERY_DEAL_NO_DATA";
                    handler.sendMessage(msg);
                    return;
                }
            } else
            {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                msg.obj = String.format("gatewayCode=%s\npeterCode=%s",
                        Integer.toString(res.gatewayCode), Integer.toString(res.peterCode));
                handler.sendMessage(msg);
                return;
            }
        }

        @Override
        public void onClosed()
        {
            Message msg = new Message();
            msg.what = MSG_ERROR;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * Cleared by setStockItem when the stock code changes and set again by onWindowResumed, so
     * quotes for a new stock are ignored until the window has refreshed.
     */
    boolean canRefresh = true;

    /**
     * All view changes go through this handler; the network callbacks only post messages to it.
     */
    protected Handler handler = new Handler(new Handler.Callback()
    {
        @SuppressWarnings("unused")
        @Override
        public boolean handleMessage(Message msg)
        {
            // After the fragment is marked destroyed every message is left unhandled, so no view
            // of a torn-down layout is touched.
            if (destroyed)
                return false;
            switch (msg.what)
            {
                //顯示進度圈圈   
                case MSG_PROGRESS:
                {
                    if (mainLayout != null)
                        mainLayout.setVisibility(View.GONE);
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.VISIBLE);
                    if (errorLayout != null)
                        errorLayout.setVisibility(View.GONE);
                    return true;
                }

                //顯示視窗資料
                case MSG_REFRESH:
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);
                    if (mainLayout != null)
                        mainLayout.setVisibility(View.VISIBLE);
                    if (errorLayout != null)
                        errorLayout.setVisibility(View.GONE);
                    return true;

                case MSG_DATA_READY:
                    return true;

                // Sent by onQuoteUpdate after the merge: it recomputes totals and previous close,
                // then redraws the three lines from the updated list.
                case MSG_SHOW_DATA:
                {
                    updateStockInfo();
                    updatePriceLines();
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                }

                // Window touches are queued by onNotification but have no effect here.
                case MSG_WINDOW_TOUCH:
                {
                    return true;
                }

                // Replaces the whole per-price list with the server snapshot before redrawing, so
                // merged quote data from before this reply is discarded.
                case MSG_DEAL_READY:
                {
                    fillVolumeByPrice((TickData) msg.obj);
                    updatePriceLines();

                    // The lines are already redrawn before this check; the message is reported as
                    // unhandled only when a layout has not been inflated.
                    if (mainLayout != null && progressLayout != null && errorLayout != null)
                    {
                        mainLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                    } else
                    {
                        return false;
                    }

                    return true;
                }

                // showStatus picks the text and sets the visibility itself; the null-guarded calls
                // that follow repeat the same layout state.
                case MSG_ERROR:
                {
                    String strError = "";
                    if (msg.obj != null)
                    {
                        strError = msg.obj.toString();
                    }
                    showStatus(strError);
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);

                    if (mainLayout != null)
                        mainLayout.setVisibility(View.GONE);
                    if (errorLayout != null)
                        errorLayout.setVisibility(View.VISIBLE);
                    return true;
                }

                default:
                    return false;
            }
        }
    });

    /**
     * Turns an error code into text in the first child of errorLayout and shows only that layout.
     * The codes come from the reply callbacks (fixed codes or gateway and peter codes), from
     * refreshData (market codes "05", "09", "11") and from requestTickData (null). Expects the
     * three layouts to be inflated.
     */
    private void showStatus(String errMsg)
    {
        if (properties == null)
        {
            properties = ConfigLoader.loadProperties(activity);
        }
        showingError = true;
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        // The first child of errorLayout is taken to be the message TextView.
        TextView textStatus = (TextView) errorLayout.getChildAt(0);
        if (errMsg == null)
        {
            DisplayUtil.setTextStyled(textStatus, errMsg
                            + properties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else if (errMsg.equals("ERROR"))
        {
            DisplayUtil.setTextStyled(textStatus, currentItem.errorMessage
                            + properties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else if (errMsg.equals("05"))
        {
            DisplayUtil.setTextStyled(
                    textStatus,
                    properties.getProperty("DEAL_VOL_INTERNATIONAL_NO_SUPPORT_PRODUCT_FUNCTION",
                            "國際金融商品不支援此功能(分價統計)"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else if (errMsg.equals("09"))
        {
            DisplayUtil.setTextStyled(textStatus,
                    properties.getProperty("DEAL_VOL_HK_NO_SUPPORT_PRODUCT_FUNCTION", "港股商品不支援此功能(分價統計)"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else if (errMsg.equals("11") || errMsg.equals("12") || errMsg.equals("13"))
        {
            DisplayUtil.setTextStyled(textStatus,
                    properties.getProperty("DEAL_VOL_US_NO_SUPPORT_PRODUCT_FUNCTION", "美股商品不支援此功能(分價統計)"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else if (errMsg.equals("HANDLER_CALLBACK_TIMEOUT"))
        {
            DisplayUtil.setTextStyled(textStatus,
                    properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換逾時!(分價統計)"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else if (errMsg.equals("QUERY_DEAL_NO_DATA"))
        {
            // For an empty result, the product support check for the given function id decides
            // between "no data" for a supported product and "not supported" for any other.
            if (ConfigLoader.isProductSupported(activity,
                    currentItem.productCode,
                    currentItem.marketType,
                    "100054"))
            {
                DisplayUtil.setTextStyled(textStatus,
                        properties.getProperty("DEAL_VOL_NO_DATA", "查無資料(分價統計)"),
                        (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                        Color.WHITE);
            } else
            {
                DisplayUtil.setTextStyled(textStatus,
                        properties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION",
                                "本商品不支援此功能(分價統計)"),
                        (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                        Color.WHITE);
            }
        } else if (errMsg.equals("HANDLER_CALLBACK_PETER_CODE_ERROR"))
        {
            DisplayUtil.setTextStyled(textStatus, errMsg + "\n"
                            + properties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        } else
        {
            DisplayUtil.setTextStyled(textStatus, errMsg + properties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                    (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getDpSize(activity, errorTextSize),
                    Color.WHITE);
        }
    }

    /**
     * A window change reloads everything through refreshData; a touch is only forwarded to the
     * handler along with its location bundle.
     */
    @Override
    public void onNotification(ObserverType observerType, Bundle dimension, Bundle location)
    {
        if (observerType == ObserverType.WINDOW_CHANGE)
        {
            refreshData();
        } else if (observerType == ObserverType.WINDOW_TOUCH)
        {
            Message msg = new Message();
            msg.what = MSG_WINDOW_TOUCH;
            msg.setData(location);
            handler.sendMessage(msg);
        }
    }

    /**
     * Switching to a stock with a different code blocks quote updates until onWindowResumed;
     * setting the same code again leaves canRefresh as it was. The first call, when currentItem is
     * null, never blocks.
     */
    @Override
    public void setStockItem(STKItem item)
    {
        if (currentItem != null)
        {
            if (!currentItem.code.equals(item.code))
            {
                canRefresh = false;
            }
        }
        currentItem = item;
    }


    /**
     * Invalidates every pending request id, so late replies are ignored, and clears the error flag
     * so quotes are accepted again; lastTotalVolume 0 makes updateStockInfo seed it again.
     */
    @Override
    public void resetState()
    {
        tickQueryId = -999;
        unusedQueryId = -999;
        dealQueryId = -999;
        showingError = false;
        lastTotalVolume = 0;
        // Drops any queued progress, refresh or error messages from before the reset.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Merges a live quote into the per-price list and schedules a redraw; ignored while refresh is
     * blocked or an error is showing. item becomes the displayed stock and dealItem supplies the
     * deal records.
     */
    @Override
    public void onQuoteUpdate(STKItem item, STKItem dealItem)
    {
        if (!canRefresh)
        {
            return;
        }

        if (showingError)
        {
            return;
        }

        hasReferenceItem = true;
        currentItem = item;
        referenceItem = dealItem;
        // Keeps the previous total before it is overwritten, so the two can be compared after the
        // update.
        lastTotalVolume = totalVolume;
        if (item.totalVolumeText != null)
        {
            // Market "06" totals arrive in units of a thousand and may be fractional, so "12.5"
            // becomes 12500; other markets must send an integer string.
            if ("06".equals(item.marketType))
                totalVolume = (long) (Double.parseDouble(item.totalVolumeText) * 1000);
            else
                totalVolume = Long.parseLong(item.totalVolumeText);
        }
        // The merge runs on the calling thread before the redraw message is posted.
        buildVolumeByPrice(dealItem);
        handler.sendEmptyMessage(MSG_SHOW_DATA);
    }

    @Override
    public void onWindowResumed()
    {
        refreshData();
        canRefresh = true;
    }

    /**
     * Adds to volumeByPrice the deal records in item.dealRecords that are beyond totalDealVolume.
     * Each record is a String array with the price at index 3, the compared volume at index 4 and
     * the volume to add at index 6 ("NO" means nothing to add). Matching prices are summed; new
     * prices are inserted in order.
     */
    protected void buildVolumeByPrice(STKItem item)
    {
        if (item.dealRecords == null || volumeByPrice == null)
        {
            return;
        }

        // Copies the records into a local list one at a time; an index that throws during the copy
        // is skipped instead of ending the merge.
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (int i = 0; i < item.dealRecords.size(); i++)
        {
            try
            {
                list.add(item.dealRecords.get(i));
            } catch (Exception e)
            {
            }
        }
        // Largest index-4 volume among the merged records; it stays -1 when nothing is merged, so
        // totalDealVolume is then left as it was.
        long biggestDeal = -1;
        // Walks the copied records from last to first.
        for (int i = list.size() - 1; i > -1; --i)
        {
            String[] dealRecord = list.get(i);
            String price = dealRecord[3];
            String volume = dealRecord[4];
            String eventVolume = dealRecord[6];
            // Only records whose index-4 volume is above the high-water mark are merged. Example:
            // with totalDealVolume 1000 and records at 990, 1005 and 1010, only the last two are
            // added, and the mark becomes 1010.
            if (Long.parseLong(volume) > totalDealVolume)
            {
                if (!eventVolume.equals("NO"))
                {
                    // For market "06" the added volume is scaled by a thousand: "1.5" becomes
                    // "1500" by rounding, and "2" becomes "2000" by appending zeros.
                    if (currentItem.marketType.equals("06") && eventVolume != "0")
                    {
                        if (eventVolume.contains("."))
                            eventVolume = String.valueOf(Math.round(Double.parseDouble(eventVolume) * 1000));
                        else
                            eventVolume = eventVolume + "000";
                    }

                    if (Long.parseLong(volume) > biggestDeal)
                    {
                        biggestDeal = Long.parseLong(volume);
                    }


                    // Looks for an existing row by exact rawPrice text, so "10.5" and "10.50"
                    // would be kept as separate rows.
                    boolean found = false;
                    int foundIndex = -1;
                    for (int j = 0; j < volumeByPrice.size(); j++)
                    {
                        if (volumeByPrice.get(j).rawPrice.equals(price))
                        {
                            found = true;
                            foundIndex = j;
                            break;
                        }
                    }
                    // An existing row has its volume text and number replaced by the sum, for
                    // example 300 + 200 gives "500" and 500.
                    if (found)
                    {
                        DealRecord dealVolume = volumeByPrice.get(foundIndex);
                        long tempVolume = Long.parseLong(dealVolume.volumeText)
                                + Long.parseLong(eventVolume);
                        dealVolume.volumeText = String.valueOf(tempVolume);
                        dealVolume.volumeValue = tempVolume;
                    } else
                    {
                        // A new price goes before the first row whose price is lower. Example:
                        // with rows 12, 11 and 10, a new 10.5 stops at index 2 and the list
                        // becomes 12, 11, 10.5, 10, which keeps descending order as long as the
                        // list already was.
                        double priceValue = Double.parseDouble(price);
                        DealRecord tempDealVolume = null;
                        int currentIndex = 0;
                        for (; currentIndex < volumeByPrice.size(); currentIndex++)
                        {
                            if (Double.parseDouble(volumeByPrice.get(currentIndex).rawPrice) < priceValue)
                            {
                                tempDealVolume = new DealRecord();
                                tempDealVolume.rawPrice = price;
                                tempDealVolume.priceValue = Double.parseDouble(price);
                                tempDealVolume.volumeText = eventVolume;
                                tempDealVolume.volumeValue = Long.parseLong(eventVolume);
                                break;
                            }
                        }
                        if (tempDealVolume == null)
                        {
                            // no lower price found: the new record goes to the end
                            currentIndex = volumeByPrice.size();
                            tempDealVolume = new DealRecord();
                            tempDealVolume.rawPrice = price;
                            tempDealVolume.priceValue = Double.parseDouble(price);
                            tempDealVolume.volumeText = eventVolume;
                            tempDealVolume.volumeValue = Long.parseLong(eventVolume);
                            volumeByPrice.add(currentIndex, tempDealVolume);
                        } else
                        {
                            // Inserting at currentIndex shifts the lower row and everything after
                            // it down by one.
                            volumeByPrice.add(currentIndex, tempDealVolume);
                        }
                    }
                }
            }
        }

        // Raises the high-water mark to the largest merged volume; a lower maximum never lowers
        // it.
        if (totalDealVolume < biggestDeal)
        {
            totalDealVolume = biggestDeal;
        }
    }

    /**
     * Reloads the view for currentItem: it shows an error for a stock that carries an error
     * message or is in an unsupported market; otherwise it either requests the tick or deal list
     * (window mode) or shows progress and queries the stock.
     */
    public void refreshData()
    {
        if (currentItem == null)
        {
            return;
        }

        // An error message already set on the stock is shown in place of any data.
        if (currentItem.errorMessage != null)
        {
            showStatus("ERROR");
            return;
        }

        if (currentItem.marketType != null)
        {
            // Markets "05", "11", "12" and "13" are always refused; "09" is refused except when
            // the broker type is 100002. All of "11", "12" and "13" are reported as "11", which
            // showStatus maps to the same text.
            if (currentItem.marketType.equals("05") || (currentItem.marketType.equals("09") && AppConfig.brokerType != 100002) ||
                    currentItem.marketType.equals("11") || currentItem.marketType.equals("12") || currentItem.marketType.equals("13"))
            {
                if (currentItem.marketType.equals("05"))//國際金融商品
                {
                    showStatus("05");
                } else if (currentItem.marketType.equals("09"))//香港金融商品
                {
                    showStatus("09");
                } else
                {
                    showStatus("11");//美股商品
                }
                return;
            }
        }

        // Window mode refreshes the stored totals first and then requests the per-price list; the
        // other mode first queries the stock through requestDealData.
        if (windowMode)
        {
            updateStockInfo();
            requestTickData();
        } else
        {
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            handler.sendMessage(msg);
            requestDealData();
        }
    }

    /**
     * Marks the fragment as prepared and runs the base view creation, whose returned view is not
     * used; onCreateView calls this outside window mode.
     */
    protected void prepareView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        prepared = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Restores the stock and odd-lot flag. Window mode always takes the stock from the last stock
     * bundle held by AlertHelper. Otherwise a first start reads the fragment arguments and a
     * re-creation reads the saved state written by onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            if (windowMode)
            {
                currentItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(PrefKeys.STOCK_ITEM_KEY);
            } else
            {
                currentItem = (STKItem) arguments.getParcelable("stkItem");
            }

            isOddLotView = arguments.getBoolean("IsOddLotView", false);
        } else
        {
            if (windowMode)
            {
                currentItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(PrefKeys.STOCK_ITEM_KEY);
            } else
            {
                currentItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            }
            isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
        }
        // The getProperties result replaces the one from loadProperties.
        properties = ConfigLoader.loadProperties(activity);
        properties = ConfigLoader.getProperties(activity);
    }

    /**
     * Inflates the layout, caches the views and wires gestures; in window mode (except on platform
     * 3) it also registers for window change and touch notifications, which onDestroyView removes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if (!windowMode)
        {
            prepareView(inflater, container, savedInstanceState);
        }

        if (windowMode && AppConfig.platform != 3)
        {
            ObserverHub.observerBus.addObserver(this, ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, ObserverType.WINDOW_TOUCH);
        }

        properties = ConfigLoader.loadProperties(activity);
        rootView = inflater.inflate(LayoutIds.fragment_minute_price_stage3, container, false);

        if (ConfigLoader.isDebugMode(activity))
        {
            ConfigLoader.tagView(TAG, rootView);
        }

        mainLayout = (LinearLayout) rootView.findViewById(IdRes.mainLayout);
        mainLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.BACKGROUND_COLOR));

        dataLayout = (LinearLayout) rootView.findViewById(IdRes.dataLayout);
        pressureLineTitleView = (TextView) dataLayout.findViewById(IdRes.pressureLineTitle);
        pressureLinePriceView = (TextView) dataLayout.findViewById(IdRes.pressureLinePrice);
        pressureLineVolumeView = (TextView) dataLayout.findViewById(IdRes.pressureLineVolume);
        nowPriceTitleView = (TextView) dataLayout.findViewById(IdRes.nowPriceTitle);
        nowPricePriceView = (TextView) dataLayout.findViewById(IdRes.nowPricePrice);
        nowPriceVolumeView = (TextView) dataLayout.findViewById(IdRes.nowPriceVolume);
        supportLineTitleView = (TextView) dataLayout.findViewById(IdRes.supportLineTitle);
        supportLinePriceView = (TextView) dataLayout.findViewById(IdRes.supportLinePrice);
        supportLineVolumeView = (TextView) dataLayout.findViewById(IdRes.supportLineVolume);

        minutePriceView = (MinutePriceView) rootView.findViewById(IdRes.MinutePriceView);
        // Each text column is a quarter of the screen width minus 15 dp; for example, on a 1080 px
        // screen where 15 dp is 45 px, that gives 270 - 45 = 225 px.
        columnWidth = (int) ((DisplayUtil.getScreenWidth(activity) / 4.0F) - DisplayUtil.getDpSize(activity, 15));
        // The odd-lot view uses a 10 dp text size instead of 14 dp so the lines fit.
        textSizeDp = isOddLotView ? 10 : 14;

        progressLayout = (RelativeLayout) rootView.findViewById(IdRes.minute_price_progress);
        errorLayout = (RelativeLayout) rootView.findViewById(IdRes.minute_price_error);

        // One detector serves both the layout and the chart, so a double tap on either one
        // triggers GestureListener.
        final GestureDetector detector = new GestureDetector(activity, new GestureListener());
        mainLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent event)
            {
                return detector.onTouchEvent(event);
            }
        });
        minutePriceView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View arg0, MotionEvent event)
            {
                return detector.onTouchEvent(event);
            }
        });
        return rootView;
    }

    /**
     * Set in onCreateView and read by updatePriceLines; updatePriceLines returns early until the
     * views exist, so it never sees the unset 0.
     */
    private int columnWidth;
    private int textSizeDp;

    /**
     * Undoes the observer and push registrations and clears queued messages, so no late message
     * reaches the released views.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (windowMode)
        {
            ObserverHub.observerBus.removeObserver(this, ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, ObserverType.WINDOW_TOUCH);
        }

        // Removed in every mode, although only requestDealData outside window mode adds it.
        NetworkManager.getInstance().removePushListener(tickObserver);

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Outside window mode, the data is reloaded on resume only when the socket that this stock's
     * request would use is connected.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!windowMode)
        {
            String telegram = PublishTelegram.getInstance().createRequest(currentItem.code, true);
            if (NetworkManager.getInstance().isSocketConnected(telegram))
            {
                refreshData();
            }
        }
    }

    /**
     * Only the non-window mode saves the stock, because window mode always reloads it from
     * AlertHelper in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (!windowMode)
        {
            outState.putParcelable("stkItem", currentItem);
            outState.putBoolean("IsOddLotView", isOddLotView);
        }
    }


    /**
     * Shows the main layout at once and then asks for the per-price list for currentItem. Test
     * mode sends a tick request handled by tickCallback; otherwise, if the socket is connected, it
     * sends a deal request handled by dealCallback. Both ids are stored in tickQueryId.
     */
    protected void requestTickData()
    {
        // Posted before the request, so any earlier progress or error layout is replaced by the
        // main layout while waiting.
        Message msg = new Message();
        msg.what = MSG_REFRESH;
        handler.sendMessage(msg);

        // With no stock, the error layout is shown instead; a stock without a code or market type
        // is skipped with no message.
        if (currentItem == null)
        {
            showStatus(null);
        } else if (currentItem.code == null || currentItem.marketType == null)
        {
            return;
        } else
        {

            if (AppConfig.isTestMode())
            {
                tickQueryId = PublishTelegram.getInstance().sendSimpleRequest(
                        RequestBuilder.getInstance().buildTickRequest(
                                currentItem.code, "P"), tickCallback);
                if (tickQueryId < 0)
                {
                    ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, tickQueryId));
                    Message refreshMessage = new Message();
                    refreshMessage.what = MSG_REFRESH;
                    handler.sendMessage(refreshMessage);
                }
            } else
            {
                // Without a connected socket nothing is sent, and the main layout stays as it was.
                String telegram = PublishTelegram.getInstance().createRequest(currentItem.code, true);
                if (!NetworkManager.getInstance().isSocketConnected(telegram))
                {
                    return;
                }

                tickQueryId = PublishTelegram.getInstance().sendRequest(
                        PublishTelegram.getInstance().createRequest(currentItem.code, true),
                        RequestBuilder.getInstance().buildDealRequest(currentItem.code, currentItem.marketType, "D"), dealCallback);
                // A negative id means the send failed: the id is turned into a toast message and
                // the main layout is shown again.
                if (tickQueryId < 0)
                {
                    ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, tickQueryId));
                    Message refreshMessage = new Message();
                    refreshMessage.what = MSG_REFRESH;
                    handler.sendMessage(refreshMessage);
                }
            }

        }
    }

    /**
     * Queries the full stock record. On success the record replaces currentItem, the totals are
     * refreshed and, outside window mode, the stock is subscribed for push. This request does not
     * touch volumeByPrice. Expects a non-null currentItem with a code.
     */
    protected void requestDealData()
    {
        dealQueryId = PublishTelegram.getInstance().sendRequest(PublishTelegram.getInstance()
                        .createRequest(currentItem.code, true),
                RequestBuilder.getInstance().buildQueryRequest(currentItem.code), new PacketListener()
                {
                    @Override
                    public void onResponse(TelegramResponse res)
                    {
                        // Ignores replies to any query other than the latest one.
                        if (res.queryId != dealQueryId)
                        {
                            return;
                        }

                        if (res.peterCode == 0 && res.gatewayCode == 0)
                        {
                            STKItem item = new STKItem();
                            // Only the first parsed item is used.
                            item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                    ConfigLoader.decodeBody(res.body)).items.get(0);

                            if (item != null)
                            {
                                currentItem = item;
                                updateStockInfo();
                                // Subscribing uses a request built with false, while sending uses
                                // one built with true; the push listener is added only if
                                // NetworkManager does not already hold it.
                                if (!windowMode)
                                {
                                    String telegram = PublishTelegram.getInstance().createRequest(currentItem.code, false);
                                    PublishTelegram.getInstance().subscribe(telegram, currentItem.code);
                                    if (!NetworkManager.getInstance().hasPushListener(tickObserver))
                                    {
                                        NetworkManager.getInstance().addPushListener(tickObserver);
                                    }
                                }
                                // Same total handling as onQuoteUpdate: "06" totals are scaled by
                                // a thousand.
                                lastTotalVolume = totalVolume;
                                if (currentItem.totalVolumeText != null)
                                {
                                    if ("06".equals(currentItem.marketType))
                                        totalVolume = (long) (Double.parseDouble(currentItem.totalVolumeText) * 1000);
                                    else
                                        totalVolume = Long.parseLong(currentItem.totalVolumeText);
                                }
                            }
                        } else
                        {
                            Message msg = new Message();
                            msg.what = MSG_ERROR;
                            msg.obj = String.format("gatewayCode=%s\npeterCode=%s",
                                    Integer.toString(res.gatewayCode), Integer.toString(res.peterCode));
                            handler.sendMessage(msg);
                        }

                        // Sent after either branch, so after an error reply it is queued behind
                        // MSG_ERROR.
                        Message refreshMessage = new Message();
                        refreshMessage.what = MSG_REFRESH;
                        handler.sendMessage(refreshMessage);
                    }

                    @Override
                    public void onClosed()
                    {
                        Message msg = new Message();
                        msg.what = MSG_ERROR;
                        msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                        handler.sendMessage(msg);
                    }
                });
        // A negative id means the query was not sent; the error text is shown as a toast and the
        // main layout is shown in place of progress.
        if (dealQueryId < 0)
        {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, dealQueryId));
            Message msg = new Message();
            msg.what = MSG_REFRESH;
            handler.sendMessage(msg);
        }
    }

    /**
     * Colours a price as up, down or flat against the reference value; if either value is NaN no
     * branch matches and the colour is left unchanged.
     */
    protected void setPriceColor(TextView tv, double src, double ref)
    {
        if (src > ref)
        {
            tv.setTextColor(SkinUtility.getSkinColor(ThemeColors2.UP_COLOR));
        } else if (src < ref)
        {
            tv.setTextColor(SkinUtility.getSkinColor(ThemeColors2.DOWN_COLOR));
        } else if (src == ref)
        {
            tv.setTextColor(SkinUtility.getSkinColor(ThemeColors2.FLAT_COLOR));
        }
    }

    /**
     * Replaces the per-price list with the rows of a server reply, in the order the reply gives
     * them; a null reply or a negative total leaves the list untouched.
     */
    protected void fillVolumeByPrice(TickData tickData)
    {
        if (tickData == null)
        {
            return;
        }
        // A total of 0 still clears the list, so an empty result leaves no rows.
        if (tickData.total >= 0)
        {
            if (volumeByPrice == null)
            {
                volumeByPrice = new ArrayList<DealRecord>();
            } else
            {
                volumeByPrice.clear();
            }

            int size = tickData.items.size();
            for (int i = 0; i < size; i++)
            {
                DealRecord item = new DealRecord();
                TickItem tickItem = tickData.items.get(i);
                item.rawPrice = tickItem.priceText;
                item.volumeText = tickItem.volume;
                item.priceValue = Double.parseDouble(tickItem.price);
                // The volume is parsed as a double and truncated, so "12.7" gives 12.
                item.volumeValue = (long) Double.parseDouble(tickItem.volumeValue);
                volumeByPrice.add(item);
            }
        }
    }

    /**
     * Refreshes prevClose (the colour reference), totalVolume and the previous-close value from
     * currentItem; returns without change when there is no stock. referencePriceText must hold a
     * number.
     */
    public void updateStockInfo()
    {
        if (currentItem == null)
        {
            return;
        }
        // Despite its name, prevClose is taken from the reference price text, and setPriceColor
        // compares every line price with it.
        prevClose = Double.parseDouble(currentItem.referencePriceText);

        if (currentItem.totalVolumeText != null && !"06".equals(currentItem.marketType))
            totalVolume = Long.parseLong(currentItem.totalVolumeText);

        if (currentItem.totalVolumeText != null)
        {
            if (currentItem.marketType.equals("06"))
            {
                totalVolume = (long) (Double.parseDouble(currentItem.totalVolumeText) * 1000);
            }
            else
            {
                totalVolume = Long.parseLong(currentItem.totalVolumeText);
            }
        }

        // Seeds the previous total on the first update after start or reset, so the two totals
        // start out equal.
        if (lastTotalVolume == 0)
        {
            lastTotalVolume = totalVolume;
        }

        // A missing previous-close text keeps the last values that were parsed.
        if (currentItem.prevCloseText != null)
        {
            prevCloseText = currentItem.prevCloseText;
            prevCloseValue = Double.parseDouble(prevCloseText);
        }
    }

    /**
     * Pushes the stock and per-price list to the chart, then fills the three columns from the line
     * indices it returns. A line with an index of 0 or more shows its price, coloured against
     * prevClose, and its volume; a negative index shows "--" in white.
     */
    protected void updatePriceLines()
    {
        if (minutePriceView == null || dataLayout == null)
        {
            return;
        }
        // Properties are reloaded on every redraw.
        properties = ConfigLoader.loadProperties(activity);

        // The chart must be given the current list before getAllLinePositions is called, because
        // the positions are indices into that list.
        minutePriceView.setAllData(currentItem, volumeByPrice);

        linePositions = minutePriceView.getAllLinePositions();
        DisplayUtil.setTextStyled(pressureLineTitleView, properties.getProperty("MINUTE_PRICE_PRESSURE_TITLE"), columnWidth, DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
        if (linePositions[0] >= 0)
        {
            // When a price format applies, the formatted text is used both for display and for the
            // colour comparison; otherwise the raw text and the parsed priceValue are used.
            if (ConfigLoader.usePriceFormat(activity, currentItem))
            {
                setPriceColor(pressureLinePriceView,
                        Double.parseDouble(ByteUtil.formatPrice(currentItem.priceFormat, volumeByPrice.get(linePositions[0]).rawPrice)),
                        prevClose);
                DisplayUtil.setTextPlain(pressureLinePriceView, ByteUtil.formatPrice(currentItem.priceFormat, volumeByPrice.get(linePositions[0]).rawPrice), columnWidth, DisplayUtil.getDpSize(activity, textSizeDp));
            } else
            {
                setPriceColor(pressureLinePriceView, volumeByPrice.get(linePositions[0]).priceValue, prevClose);
                DisplayUtil.setTextPlain(pressureLinePriceView, volumeByPrice.get(linePositions[0]).rawPrice, columnWidth, DisplayUtil.getDpSize(activity, textSizeDp));
            }
            // "06" volumes are stored scaled up by a thousand, so they are divided back for
            // display: "2500" is shown through formatVolume as 2.5.
            if (currentItem.marketType.equals("06")) {
                DisplayUtil.fitText(pressureLineVolumeView, properties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtil.formatVolume(activity, currentItem.marketType, String.valueOf((Double.parseDouble(volumeByPrice.get(linePositions[0]).volumeText) / 1000))), (int) (columnWidth - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, textSizeDp), Color.WHITE);
            }
            else
            {
                DisplayUtil.fitText(pressureLineVolumeView, properties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtil.formatVolume(activity, currentItem.marketType, volumeByPrice.get(linePositions[0]).volumeText), (int) (columnWidth - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, textSizeDp), Color.WHITE);
            }
        } else
        {
            // The colour is reset explicitly so a "--" does not keep the up or down colour from an
            // earlier price.
            pressureLinePriceView.setTextColor(Color.WHITE);
            DisplayUtil.setTextStyled(pressureLinePriceView, "--", columnWidth, DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
            DisplayUtil.setTextStyled(pressureLineVolumeView, properties.getProperty("VOLUME_NAME") + ":--" , (int) (columnWidth - DisplayUtil.getDpSize(activity, 5)), DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
        }

        DisplayUtil.setTextStyled(nowPriceTitleView, properties.getProperty("MINUTE_PRICE_NOWPRICE_TITLE"), columnWidth, DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
        // The current-price column follows the same rules as the pressure column, with index 1.
        if (linePositions[1] >= 0)
        {
            if (ConfigLoader.usePriceFormat(activity, currentItem))
            {
                setPriceColor(nowPricePriceView,
                        Double.parseDouble(ByteUtil.formatPrice(currentItem.priceFormat, volumeByPrice.get(linePositions[1]).rawPrice)),
                        prevClose);
                DisplayUtil.setTextPlain(nowPricePriceView, ByteUtil.formatPrice(currentItem.priceFormat, volumeByPrice.get(linePositions[1]).rawPrice), columnWidth, DisplayUtil.getDpSize(activity, textSizeDp));
            } else
            {
                setPriceColor(nowPricePriceView, volumeByPrice.get(linePositions[1]).priceValue, prevClose);
                DisplayUtil.setTextPlain(nowPricePriceView, volumeByPrice.get(linePositions[1]).rawPrice, columnWidth, DisplayUtil.getDpSize(activity, textSizeDp));
            }
            if (currentItem.marketType.equals("06"))
            {
                DisplayUtil.fitText(nowPriceVolumeView, properties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtil.formatVolume(activity, currentItem.marketType, String.valueOf((Double.parseDouble(volumeByPrice.get(linePositions[1]).volumeText) / 1000))), (int) (columnWidth - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, textSizeDp), Color.WHITE);
            }
            else
            {
                DisplayUtil.fitText(nowPriceVolumeView, properties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtil.formatVolume(activity, currentItem.marketType, volumeByPrice.get(linePositions[1]).volumeText), (int) (columnWidth - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, textSizeDp), Color.WHITE);
            }
        } else
        {
            nowPricePriceView.setTextColor(Color.WHITE);
            DisplayUtil.setTextStyled(nowPricePriceView, "--", columnWidth, DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
            DisplayUtil.setTextStyled(nowPriceVolumeView, properties.getProperty("VOLUME_NAME") + ":--" , (int) (columnWidth - DisplayUtil.getDpSize(activity, 5)), DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
        }

        DisplayUtil.setTextStyled(supportLineTitleView, properties.getProperty("MINUTE_PRICE_SUPPORT_TITLE"), columnWidth, DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
        // The support column follows the same rules, with index 2.
        if (linePositions[2] >= 0)
        {
            if (ConfigLoader.usePriceFormat(activity, currentItem))
            {
                setPriceColor(supportLinePriceView,
                        Double.parseDouble(ByteUtil.formatPrice(currentItem.priceFormat, volumeByPrice.get(linePositions[2]).rawPrice)),
                        prevClose);
                DisplayUtil.setTextPlain(supportLinePriceView, ByteUtil.formatPrice(currentItem.priceFormat, volumeByPrice.get(linePositions[2]).rawPrice), columnWidth, DisplayUtil.getDpSize(activity, textSizeDp));
            } else
            {
                setPriceColor(supportLinePriceView, volumeByPrice.get(linePositions[2]).priceValue, prevClose);
                DisplayUtil.setTextPlain(supportLinePriceView, volumeByPrice.get(linePositions[2]).rawPrice, columnWidth, DisplayUtil.getDpSize(activity, textSizeDp));
            }
            if (currentItem.marketType.equals("06"))
            {
                DisplayUtil.fitText(supportLineVolumeView, properties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtil.formatVolume(activity, currentItem.marketType, String.valueOf((Double.parseDouble(volumeByPrice.get(linePositions[2]).volumeText) / 1000))), (int) (columnWidth - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, textSizeDp), Color.WHITE);
            }
            else
            {
                DisplayUtil.fitText(supportLineVolumeView, properties.getProperty("VOLUME_NAME") + ":" + PriceFormatUtil.formatVolume(activity, currentItem.marketType, volumeByPrice.get(linePositions[2]).volumeText), (int) (columnWidth - DisplayUtil.dpToPx(activity, 5)), DisplayUtil.dpToPx(activity, textSizeDp), Color.WHITE);
            }
        } else
        {
            supportLinePriceView.setTextColor(Color.WHITE);
            DisplayUtil.setTextStyled(supportLinePriceView, "--", columnWidth, DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
            DisplayUtil.setTextStyled(supportLineVolumeView, properties.getProperty("VOLUME_NAME") + ":--" , (int) (columnWidth - DisplayUtil.getDpSize(activity, 5)), DisplayUtil.getDpSize(activity, textSizeDp), Color.WHITE);
        }
    }

    /**
     * Handles gestures for the layout and chart; every callback here returns true, so the detector
     * keeps receiving the rest of each gesture.
     */
    protected class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Returning true on down matters: the touch listeners pass this result back, and Android
         * stops sending a gesture's later events to a view that does not consume ACTION_DOWN.
         */
        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        /**
         * A double tap asks the host to change the window: on platform 3 it goes straight to the
         * parent fragment, elsewhere it is broadcast through the observer bus.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // The simple layout reports request code 100 with the "Area" argument as the result
            // code; any other layout reports request code 101 with result code 0.
            if (AppConfig.platform == 3)
            {
                if (arguments.getBoolean("Simple"))
                {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else
                {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else
            {
                // Without a FRAME argument there is nothing to name in the notification, so the
                // tap is consumed and ignored.
                String frame = arguments.getString("FRAME");
                if (frame == null)
                {
                    return true;
                }
                Bundle notification = new Bundle();
                notification.putString("FRAME", frame);

                ObserverHub.observerBus.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE, notification, null);
            }

            return true;
        }

        /**
         * Single taps are consumed with no action.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }
    }

}
