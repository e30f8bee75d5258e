/*
 * Backs a list of search results. setItems copies the results, keeping only alert-supported items
 * when the args flag IsFromAlertSetting is set, and getView builds or reuses rows sized from the
 * screen width and chooses which buttons show. Tapping a row saves a search record, then either
 * passes the item to the static one-shot selectionCallback or fires a StockDetail event and closes
 * the drawer and popups. The related button sends four search requests (types A to D), whose
 * callbacks update a shared counter and flag under a lock on the adapter. finishRequest is posted
 * through the handler to open the related popup or show a no-match toast.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.OptionData2;
import com.drateto.variable.object.SearchCallback;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DrawerController;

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

public class StockSearchAdapter extends BaseAdapter {
   private final String tag = "CustomItemAdapter";
   private final boolean showDetails = false;

   private ArrayList<STKItem> items;
   private Activity activity;
   private IFunction function;
   private Bundle args;

   private int codeWidth;
   private int nameWidth;
   private int itemHeight;
   private int iconSize;

   /**
    * Static, so one callback is shared by every adapter instance; the row click clears it after
    * its first use.
    */
   private static SearchCallback selectionCallback;
   private Properties strings;

   public static void setSelectionCallback(SearchCallback cb) {
      selectionCallback = cb;
   }

   public StockSearchAdapter(Activity activity, IFunction function, Bundle args) {
      super();
      this.activity = activity;
      this.function = function;
      this.args = args;

      // Screen width minus six 5 dp gaps. Example: 1080 px at density 3 gives 1080 - 90 = 990, so
      // codeWidth 247, iconSize 90 and nameWidth 653.
      int totalWidth =
            (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6);
      itemHeight = (int) DisplayUtil.dpToPx(activity, 48);
      codeWidth = totalWidth / 4;
      iconSize = (int) DisplayUtil.dpToPx(activity, 30);
      nameWidth = totalWidth - codeWidth - iconSize;

      strings = ConfigLoader.getMessageProperties(activity);
   }

   @Override
   public int getCount() {
      // items stays null until setItems is given a list, so the list shows no rows.
      if (items == null) {
         return 0;
      }
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View view;

      // A new row is inflated and its child views are cached in a holder stored as the tag; a
      // recycled row gets its holder back from the tag.
      if (convertView == null) {
         holder = new ViewHolder();
         view = activity.getLayoutInflater().inflate(
               LayoutIds.item_common_search_v2, parent, false);
         view.getLayoutParams().height = itemHeight;

         holder.addButton = (ImageView) view.findViewById(IdRes.add_custom);
         holder.addButton.getLayoutParams().width = iconSize;
         holder.addButton.getLayoutParams().height = iconSize;

         holder.codeView = (TextView) view.findViewById(IdRes.code);
         holder.codeView.getLayoutParams().width = codeWidth;
         holder.codeView.getLayoutParams().height = itemHeight;
         holder.codeView.setGravity(Gravity.CENTER_VERTICAL);

         holder.nameView = (TextView) view.findViewById(IdRes.name);
         holder.nameView.getLayoutParams().width = nameWidth;
         holder.nameView.getLayoutParams().height = itemHeight;
         holder.nameView.setGravity(Gravity.CENTER_VERTICAL);

         holder.relatedButton =
               (DratetoButton) view.findViewById(IdRes.interrelated);
         holder.relatedButton.getLayoutParams().height =
               (int) (DisplayUtil.dpToPx(activity, 12) + DisplayUtil
                     .dpToPx(activity, 10) * 2);
         holder.relatedButton.setTextColor(SkinUtility
               .getSkinColor(ThemeColors2.primaryText));
         holder.relatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
         holder.relatedButton
               .setBackgroundResource(DrawableIds.btn_common_search_view_v2_interrelated);
         holder.relatedButton
               .setText(strings.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

         holder.arrowView = (ImageView) view.findViewById(IdRes.arrow);

         view.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
         view = convertView;
      }

      // Recycled rows keep the previous item's state, so the icon, texts and related button are
      // reset before the new item is applied.
      holder.addButton.setBackgroundResource(0);
      holder.codeView.setText("");
      holder.nameView.setText("");
      holder.relatedButton.setVisibility(View.GONE);
      // The related button appears only for markets 01, 02 and ZZ; a null market keeps it hidden.
      if (((STKItem) getItem(position)).market != null)
         if (((STKItem) getItem(position)).market.equals("01")
               || ((STKItem) getItem(position)).market.equals("02")
               || ((STKItem) getItem(position)).market.equals("ZZ")) {
            holder.relatedButton.setVisibility(View.VISIBLE);
         }
      
      // In invest-add mode the arrow stays hidden unless the item type is listed in WARRANT_ITEM,
      // or the market is 01 or 02 with a type other than ZZ. The row click later relies on this
      // visibility. && binds tighter than ||, so market 02 with type ZZ leaves the arrow hidden.
      if (args.getBoolean("FromInvestAdd")) {
         holder.arrowView.setVisibility(View.INVISIBLE);
         String[] WARRANT_ITEM = ConfigLoader.getConfigProperties(activity).getProperty(
               "WARRANT_ITEM").split(",");
         String code = ((STKItem) getItem(position)).type;
         boolean contain = false;
         for (int i = 0; i < WARRANT_ITEM.length; i++)
            if (WARRANT_ITEM[i].equals(code)) {
               contain = true;
               break;
            }

         if (contain) {
            holder.arrowView.setVisibility(View.VISIBLE);
         } else {
            if (((STKItem) getItem(position)).market != null)
               if (((STKItem) getItem(position)).market.equals("01")
                     && !((STKItem) getItem(position)).type.equals("ZZ")
                     || ((STKItem) getItem(position)).market.equals("02")
                     && !((STKItem) getItem(position)).type.equals("ZZ")) {
                  holder.arrowView.setVisibility(View.VISIBLE);
               }
         }
      }

      holder.addButton.setBackgroundResource(DrawableIds.btn_add);
      // A new listener is set on each bind, so it captures the current position rather than the
      // one the row was first built for.
      holder.addButton.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            StockPopup.addCustomItem(activity, function, args, (STKItem) getItem(position), false);
         }

      });

      DisplayUtil.setAutoFitText(holder.codeView, ((STKItem) getItem(position)).code,
            codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility
                  .getSkinColor(ThemeColors2.primaryText));
      DisplayUtil.setAutoFitText(holder.nameView, ((STKItem) getItem(position)).name,
            nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility
                  .getSkinColor(ThemeColors2.primaryText));

      view.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            // In invest-add mode a hidden arrow marks an unsupported item: a toast is shown and
            // nothing is saved or opened.
            if (args.getBoolean("FromInvestAdd")
                  && v.findViewById(IdRes.arrow).getVisibility() == View.INVISIBLE) {
               ToastUtil.show(activity,
                     strings.getProperty("INVESTADD_NOT_NOT_SUPPORT"));
               return;
            }

            ConfigLoader.saveSearchRecord(activity, ((STKItem) getItem(position)).code);

            // The callback is used once with mode 1 and then cleared, so later taps take the
            // detail path unless a new callback is set.
            if (selectionCallback != null) {
               STKItem item = (STKItem) getItem(position);
               selectionCallback.onItemSelected(item, 1);
               selectionCallback = null;
            } else {
               Bundle data = new Bundle();
               data.putString("FunctionType", "EventManager");
               data.putString("FunctionEvent", "StockDetail");
               Bundle bundle = new Bundle();
               // The detail event receives a one-item list, so ItemPosition is 0.
               ArrayList<STKItem> items = new ArrayList<STKItem>();
               items.add((STKItem) getItem(position));
               bundle.putParcelableArrayList("ItemSet", items);
               bundle.putInt("ItemPosition", 0);
               bundle.putBoolean("Back", ObserverHub.backEnabled);
               data.putBundle("Config", bundle);
               function.doFunctionEvent(data);
               ((DrawerController) function.getDrawer()).close();
               StockPopup.dismissAll();
            }
         }

      });

      holder.relatedButton.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            String name = ((STKItem) getItem(position)).name;
            // These entries are written into the shared args Bundle, which finishRequest later
            // passes to showInterrelated.
            args.putString("actionbarTitleString", name);
            args.putString("itemCode", ((STKItem) getItem(position)).code);

            // Query the four related-item types; finishRequest decides the outcome
            synchronized (StockSearchAdapter.this) {
               // The counter and flag are reset before the four requests are sent, so a count of 4
               // refers to this batch.
               responseCount = 0;
               hasResults = false;
            }
            requestData(((STKItem) getItem(position)).code,
                  ((STKItem) getItem(position)).name, "A");
            requestData(((STKItem) getItem(position)).code,
                  ((STKItem) getItem(position)).name, "B");
            requestData(((STKItem) getItem(position)).code,
                  ((STKItem) getItem(position)).name, "C");
            requestData(((STKItem) getItem(position)).code,
                  ((STKItem) getItem(position)).name, "D");
         }
      });

      return view;
   }

   private class ViewHolder {
      TextView codeView;
      TextView nameView;
      ImageView addButton;
      ImageView arrowView;
      DratetoButton relatedButton;
   }

   /**
    * The old list is always a copy made here, so clearing it never touches a caller's list.
    * Observers are not notified here.
    */
   public void setItems(ArrayList<STKItem> items) {
      if (this.items != null) {
         this.items.clear();
      }
      if (items == null) {
         this.items = null;
      } else {
         this.items = new ArrayList<STKItem>();
         boolean isFromAlertSetting =
               args.getBoolean("IsFromAlertSetting", false);
         for (int i = 0; i < items.size(); i++) {
            if (isFromAlertSetting) {
               if (AlertHelper.isAlertSupported(activity, items.get(i))) {
                  this.items.add(items.get(i));
               }
            } else {
               this.items.add(items.get(i));
            }
         }
      }
   }

   /**
    * responseCount counts replies and closed connections for the current batch of four; hasResults
    * is set once any reply has rows.
    */
   private int responseCount = 0;
   private boolean hasResults = false;
   private void requestData(final String itemCode, final String itemName,
         final String type) {
      // Sends the search for one related type through the shared telegram publisher; a negative
      // return code is shown as an error toast.
      int code = PublishTelegram.getInstance().send(
            "S",
            RequestBuilder.getInstance().buildSearchRequest("A", itemCode, type, "1", "100"),
            new PacketListener() {

               @Override
               public void onResponse(TelegramResponse response) {
                  synchronized (StockSearchAdapter.this) {
                  responseCount++;
                  OptionData2 commonSearchData2 = null;
                  // Rows are parsed only when both status codes are 0. Type B uses its own parser,
                  // and a parse exception is logged and counted as a reply without rows.
                  if (response.status == 0 && response.subStatus == 0) {
                     try {
                        if (type.equals("B"))
                           commonSearchData2 =
                                 ParserTelegram.parseSearchDataB(new String(response.content));
                        else
                           commonSearchData2 =
                                 ParserTelegram.parseSearchData(
                                       new String(response.content), true);
                     } catch (Exception e) {
                        Log.e(tag, "Failed to parse search data", e);
                     }

                     if (commonSearchData2 != null) {
                        ArrayList<StockRow2> commonSearchItems =
                              commonSearchData2.list;
                        if (commonSearchItems != null
                              && commonSearchItems.size() > 0) {
                           // The first response with rows sets hasResults and posts
                           // finishRequest right away; later responses with rows post nothing.
                           if (!hasResults) {
                              hasResults = true;
                              handler.post(finishRequest);
                           }
                        }
                     }
                  } else {

                     ToastUtil.show(activity, response.message);
                  }

                  // Only when all four have answered without rows is finishRequest posted, and it
                  // then shows the no-match toast.
                  if (!hasResults && responseCount == 4)
                     handler.post(finishRequest);
                  }
               }

               @Override
               public void onClosed() {
                  synchronized (StockSearchAdapter.this) {
                     responseCount++;
                     if (!hasResults && responseCount == 4)
                        handler.post(finishRequest);
                  }
                  ToastUtil.show(activity, strings
                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
               }
            });

      if (code < 0) {
         ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, code));
      }
   }

   /**
    * The Handler is tied to the looper of the thread that builds the adapter, so finishRequest
    * runs on that thread and not on the network callback thread.
    */
   private Handler handler = new Handler();
   private Runnable finishRequest = new Runnable() {

      @Override
      public void run() {
         synchronized (StockSearchAdapter.this) {
         // Example: A is empty and B has rows at count 2, so B sets hasResults and posts once; the
         // popup opens and count resets to 0. C and D then only bring the count to 2, and no
         // further post is made.
         if (responseCount == 4 && !hasResults) {
            // Resetting the count keeps a later run of this Runnable from showing the toast again
            // for the same batch.
            responseCount = 0;
            ToastUtil.show(activity, strings.getProperty(
                  "SEARCH_NO_MATCH_PRODUCT", ""));
         } else if (hasResults) {
            StockPopup
                  .showInterrelated(activity, function, args, selectionCallback);
            hasResults = true;
            responseCount = 0;
         }
         }
      }

   };

}
