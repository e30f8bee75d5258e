/*
 * Shows a list of name/value pairs as date and text rows in a RecyclerView, with adjustable text
 * size, scroll restoration and optional double-tap gestures. NewsAdapter maps list rows to items
 * and, when interleaveAds is set, adds a spacer row after every five items. The font and stage
 * listeners store the new size and send message 8 to the handler, which rebinds every row;
 * messages 6 and 7 clear a row's background and post a window-change notification. The first
 * visible row and its pixel offset are saved in onSaveInstanceState, read back in onCreate and
 * applied once by the pre-draw listener.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;

import theme.ThemeAttr;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.widget.DratetoRecyclerView;

import observer.ObserverHub;

import java.util.List;

import org.apache.http.NameValuePair;

import storage.PreferenceStore;

public class NewsListFragment extends BaseFragment {

    public static int detailRequestCode = 101;
    protected RelativeLayout progressBar, notSupportView;
    protected View increaseFontButton, decreaseFontButton;
    protected ImageButton textSizeButton;
    protected NewsAdapter adapter;
    /**
     * listPosition holds the adapter index of the first visible row; zoomMax and zoomMin are read
     * from configuration in onCreateView.
     */
    protected int listPosition = 0, zoomMax, zoomMin;
    protected boolean listReady = false;
    protected boolean compactMode = false;
    /**
     * Stage runs from 1 to 5 and sets text size only when appMode is 3; the offset is stage*2-4,
     * so the default stage 3 adds 2dp.
     */
    protected int textSizeStage = 3;
    /**
     * When this is 0 or more, the pre-draw restore resets it to -1 and scrolls to listPosition
     * with no pixel offset.
     */
    protected int pendingScrollPosition = -1;
    protected boolean interleaveAds = false;
    private View rootView;
    private DratetoRecyclerView recyclerView;
    private final int dateTextBaseSize = 16;
    private final int contentTextBaseSize = 18;
    /**
     * fontSize is added in dp to both base text sizes; itemTypeNews and itemTypeSpacer are the
     * adapter's two view types.
     */
    private int fontSize = 0, listOffsetY = 0, itemTypeNews = 1, itemTypeSpacer = 2;
    protected String title;
    private ViewTreeObserver.OnPreDrawListener scrollRestoreListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The listener removes itself first, so the scroll restore runs on one pre-draw pass
            // only and not on every frame.
            rootView.getViewTreeObserver().removeOnPreDrawListener(scrollRestoreListener);
            if (pendingScrollPosition >= 0) {
                pendingScrollPosition = -1;
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(listPosition, 0);
            } else {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Restores the saved row and its top offset; listPosition 12 with listOffsetY -30
                // shows row 12 with its top 30px above the list edge.
                layoutManager.scrollToPositionWithOffset(listPosition, listOffsetY);
            }
            return true;
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            // Position is recorded only when scrolling stops. The offset is the first child's top,
            // which is negative when that child is partly scrolled off, and 0 when the list has no
            // children.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                listPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                listOffsetY = recyclerView.getChildAt(0) != null ? recyclerView.getChildAt(0).getTop() : 0;
            }
        }
    };

    protected View.OnClickListener increaseFontListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {

            // The size moves in steps of 2 and is stored as a string. The limit check is an
            // equality test, so from 0 with the default max of 10 the fifth tap disables the
            // button.
            fontSize += 2;
            PrefUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));

            if (fontSize == zoomMax) {
                increaseFontButton.setEnabled(false);
            }
            decreaseFontButton.setEnabled(true);
            // Message 8 rebinds every row, so the new size reaches the visible views.
            handler.sendEmptyMessage(8);
        }
    };
    protected View.OnClickListener decreaseFontListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {

            // Mirrors the increase listener: from 0 with the default min of -10, the fifth tap
            // disables this button and re-enables the other one.
            fontSize -= 2;
            PrefUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));

            if (fontSize == zoomMin) {
                decreaseFontButton.setEnabled(false);
            }
            increaseFontButton.setEnabled(true);
            handler.sendEmptyMessage(8);
        }
    };
    /**
     * Built without an explicit Looper, so the handler runs on the thread that creates the
     * fragment. Codes 6, 7 and 8 are consumed and any other code returns false.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    View view = (View) msg.obj;
                    view.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                case 7:
                    Bundle bundle = (Bundle) msg.obj;
                    ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
                    return true;
                case 8:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return true;
            }
            return false;
        }
    });

    protected View.OnClickListener textSizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cycles 3, 4, 5, 1, 2 and so on; the stage is saved under the same key that
            // onCreateView reads.
            if (textSizeStage < 5) {
                textSizeStage = textSizeStage + 1;
            } else {
                textSizeStage = 1;
            }
            PreferenceStore ps = new PreferenceStore(activity);
            ps.open();
            ps.putInt("NewsDetailStage3Textsize", textSizeStage);

            handler.sendEmptyMessage(8);
        }
    };

    /**
     * Stores and persists the value without clamping it to zoomMin or zoomMax and without updating
     * the zoom buttons' enabled state.
     */
    protected void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        PrefUtil.saveString(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // In appMode 3 with gestures on and the Medium argument set, the parent fragment receives
        // request code 1, result 0 and this fragment's FunctionCode. This requires a parent
        // fragment.
        if (gestureEnabled && AppConfig.appMode == 3) {

            boolean medium = arguments.getBoolean("Medium");
            if (medium) {

                Intent data = new Intent();
                data.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the scroll state stored by onSaveInstanceState, with 0 for any missing key,
        // before the pre-draw listener uses it.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("ListviewPosition", 0);
            listOffsetY = savedInstanceState.getInt("ListviewY", 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String storedFontSize = PrefUtil.getString(activity, "NEWS_FONT_SIZE");

        // A missing or non-numeric stored value falls back to 0, because the catch also covers the
        // exception thrown for null input.
        try {
            fontSize = Integer.parseInt(storedFontSize);
        } catch (Exception e) {
            fontSize = 0;
        }

        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        // Stage defaults to 3 when nothing has been stored yet.
        textSizeStage = preferenceStore.getInt("NewsDetailStage3Textsize", 3);

        configProperties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        // The zoom limits default to 10 and -10. A non-numeric configured value throws
        // NumberFormatException here, because nothing catches it.
        zoomMax = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        zoomMin = Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));


        rootView = inflater.inflate(LayoutIds.fragment_news_list, container, false);

        progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        // The inflated root takes the fragment's own id.
        rootView.setId(getId());
        rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
        rootView.findViewWithTag("ViewLine").setVisibility(View.GONE);

        recyclerView = (DratetoRecyclerView) rootView.findViewById(IdRes.Recyclerview);

        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The restore listener is added once per created view; the scroll listener keeps
        // listPosition and listOffsetY current for saving.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(scrollRestoreListener);
        recyclerView.addOnScrollListener(scrollListener);

        if (gestureEnabled) {
            // One detector serves both the root and the list, so a double tap on either reaches
            // DoubleTapListener; onTouch returns the detector's result, which decides whether the
            // touch is consumed.
            final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());

            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });


            getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        if (AppConfig.appMode == 3) {
            // In appMode 3 with the Simple argument, the list is made non-focusable.
            Boolean isSimple = arguments.getBoolean("Simple");
            if (isSimple) {
                recyclerView.setFocusable(false);
                recyclerView.setFocusableInTouchMode(false);
            }
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the scroll listener, item click listener and adapter, so the destroyed view no
        // longer calls back into this fragment.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnItemClickListener(null);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back.
        outState.putInt("ListviewPosition", listPosition);
        outState.putInt("ListviewY", listOffsetY);
    }

    protected NewsAdapter getAdapter() {
        return adapter;
    }

    protected DratetoRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected int getFontSize() {
        return fontSize;
    }

    /**
     * Only redraws; rebinding the rows with new data or sizes needs notifyDataSetChanged, as
     * message 8 does.
     */
    protected void refreshList() {
        recyclerView.invalidate();
    }

    /**
     * Called from onSingleTapConfirmed with the row's adapter position; it does nothing here, so
     * subclasses override it to react to a tap.
     */
    protected void onNewsItemClick(int position) {

    }

    protected class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
        List<NameValuePair> items;

        @Override
        public int getItemCount() {

            // With interleaving, one spacer is added for each full group of five items, and lists
            // under five items get none. For example, 12 items give 12 + 2 = 14 rows, with spacers
            // at positions 5 and 11.
            if (interleaveAds) {
                if (items == null) return 0;

                if (items.size() < 5) return items.size();
                return items.size() + items.size() / 5;

            }

            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // when interleaving, every sixth row is a spacer
            if (interleaveAds) {
                // Positions 5, 11, 17 and so on satisfy (position+1)%6==0, and these are exactly
                // where the spacers sit.
                if ((position + 1) % 6 == 0) {
                    return itemTypeSpacer;
                } else {
                    return itemTypeNews;
                }
            } else {
                return itemTypeNews;
            }
        }

        @Override
        public void onBindViewHolder(final NewsViewHolder holder, int position) {

            // Spacer holders have no text views, so binding stops here.
            if (getItemViewType(holder.getAdapterPosition()) == itemTypeSpacer) {

                return;
            }
            // The position is cached for the holder's onClick.
            holder.adapterPosition = holder.getAdapterPosition();

            if (AppConfig.appMode == 3) {
                holder.itemView.setBackgroundColor(Color.BLACK);
                holder.dateView.setBackgroundColor(Color.BLACK);
            }

            // Compact mode sets pixel sizes from 12dp and 14dp and allows wrapping. When appMode
            // is 3 the row height is a fifth of 192dp, truncated first: at density 2, 384px gives
            // 76px.
            if (compactMode) {
                holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 14));
                holder.contentView.setSingleLine(false);
                holder.contentView.setEllipsize(null);

                if (AppConfig.appMode == 3) {
                    holder.itemLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 192) / 5;
                }

            } else {
                // Non-compact rows get full-width, wrap-content AbsListView params.
                holder.itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                if (AppConfig.appMode == 3) {

                    // Stage 1 gives 14dp date and 16dp content text, and stage 5 gives 22dp and
                    // 24dp; content is cut to two lines with an ellipsis.
                    holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateTextBaseSize + (textSizeStage * 2 - 4));
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentTextBaseSize + (textSizeStage * 2 - 4));
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.contentView.setMaxLines(2);
                } else {

                    // A fontSize of 4 gives 20dp date and 22dp content text.
                    holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateTextBaseSize + fontSize);
                    holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentTextBaseSize + fontSize);
                    holder.contentView.setEllipsize(null);
                }
            }

            holder.itemView.setContentDescription("News" + position);


            NameValuePair item;
            if (interleaveAds) {
                // Subtracts one for each spacer before this row: position 6 maps to item 5, and
                // position 12 maps to item 10.
                item = items.get(holder.getAdapterPosition() - holder.getAdapterPosition() / 6);
            } else {
                item = items.get(holder.getAdapterPosition());
            }

            if (items != null) {
                holder.dateView.setText(item.getName());
                holder.contentView.setText(item.getValue());

            } else {
                holder.dateView.setText("");
                holder.contentView.setText("");
            }

            if (gestureEnabled) {

                // A new detector is built on every bind and captures the position at bind time, so
                // a rebind replaces it.
                final GestureDetector gestureDetector = new GestureDetector(activity, new ItemGestureListener(holder.itemView, holder.getAdapterPosition()));

                final View touchedView = holder.itemView;
                holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        int eventAction = event.getAction();
                        switch (eventAction) {
                            // The three cases share one body, so lifting, cancelling or leaving
                            // the row clears any pressed highlight that onSingleTapConfirmed set.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                touchedView.setBackgroundColor(Color.TRANSPARENT);

                        }
                        return gestureDetector.onTouchEvent(event);
                    }
                });

                if (AppConfig.appMode != 3){
                    holder.itemView.setBackgroundResource(android.R.drawable.list_selector_background);
                }


            }
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (AppConfig.appMode == 3) {
                View v = activity.getLayoutInflater().inflate(LayoutIds.list_news_list_stage3, parent, false);
                // Both layouts pass the spacer flag, so spacer holders skip all view lookups.
                NewsViewHolder holder = new NewsViewHolder(v, (viewType == itemTypeSpacer) ? true : false);
                return holder;

            } else {

                View v = activity.getLayoutInflater().inflate(LayoutIds.list_news_list, parent, false);
                NewsViewHolder holder = new NewsViewHolder(v, (viewType == itemTypeSpacer) ? true : false);
                return holder;

            }
        }


        /**
         * Only stores the reference; the adapter is not notified here, so the caller must trigger
         * a rebind.
         */
        public void setItems(List<NameValuePair> items) {
            this.items = items;
        }

        public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView dateView, contentView;

            LinearLayout itemLayout;

            int adapterPosition;

            public NewsViewHolder(View itemView, boolean isSpacer) {
                super(itemView);

                // Non-spacer rows register the click and find the date and text views by tag; the
                // cast requires the row layout's root to be a LinearLayout.
                if (!isSpacer) {
                    itemView.setOnClickListener(this);


                    itemLayout = (LinearLayout) itemView;
                    dateView = (TextView) itemView.findViewWithTag("TextDate");
                    if (AppConfig.appMode == 3) {
                        dateView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.dateColor));
                    }
                    contentView = (TextView) itemView.findViewWithTag("TextContent");
                    itemView.setTag(this);
                }

            }

            @Override
            public void onClick(View v) {
                // Forwards to the list's item click listener using the position cached at bind
                // time.
                recyclerView.getOnItemClickListener().onItemClick(v, adapterPosition);
            }



        }


    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String functionFrame = arguments.getString("FRAME");

            // Without a FRAME argument, the double tap is still consumed but nothing is posted.
            if (functionFrame == null) return true;

            Bundle bundle = new Bundle();
            bundle.putString("FRAME", functionFrame);

            ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return true;
        }
    }

    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
        int position;
        View itemView;

        private ItemGestureListener(View itemView, int position) {
            super();
            this.position = position;
            this.itemView = itemView;

        }

        /**
         * Returning true on down is what lets the detector go on to recognise taps and double taps
         * for this row.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (gestureEnabled) {
                String title = arguments.getString("FRAME");

                // In appMode 3, the parent receives code 100 with the Area argument as its result
                // when Simple is set, and 101 otherwise. Other modes post message 7 after 250ms,
                // and only when FRAME is present.
                if (AppConfig.appMode == 3) {

                    Boolean simple = arguments.getBoolean("Simple");

                    if (simple) {

                        getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                    } else {
                        getParentFragment().onActivityResult(101, 0, null);
                    }

                } else {

                    if (title == null) return true;

                    Bundle bundle = new Bundle();
                    bundle.putString("FRAME", title);
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = bundle;

                    handler.sendMessageDelayed(msg, 250);
                }
                return true;
            } else {
                return false;
            }

        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return gestureEnabled;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Outside appMode 3 the row shows its pressed drawable, and message 6 clears it 100ms
            // later. The tap is then passed to onNewsItemClick.
            if (AppConfig.appMode != 3) {
                itemView.setBackgroundResource(DrawableIds.list_selector_background_pressed);

                Message msg = new Message();
                msg.what = 6;
                msg.obj = itemView;

                handler.sendMessageDelayed(msg, 100);
            }

            onNewsItemClick(position);

            return true;
        }


    }

}
