/*
 * Shows a swipeable pager of stock quote pages, one per entry in stkItems, each with deal price,
 * change, range, best buy and sell, start day, volume and a sliding alert drawer. Pages are built
 * on demand by PageAdapter, tagged "ViewPage"+index, and later found again by that tag. Nearly
 * every view update is routed through uiHandler messages, so network callbacks and pushes reach
 * the views on the handler's thread. currentPosition and currentItem are shared by the pager
 * listener, the handler cases and the click listeners. onCreate must load the items before
 * onCreateView. Page changes reach the parent fragment as onActivityResult code 1003 at once and
 * 1002 once the pager has settled.
 */
package com.drateto.function;

import app.util.NumberUtil;



import util.PriceFormatUtil;
import app.util.ConfigUtil;
import app.net.ByteCodec;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.UpDownImage;
import action.ActionHub;
import keys.BundleKeys;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import request.RequestBuilder;
import theme.ThemeColors2;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.PrefUtil;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import java.util.ArrayList;

public class QuotePriceFrame extends BaseFragment
{
    /**
     * Static, so a single value is shared by every instance; setCallback stores it and
     * onDestroyView resets it to null.
     */
    private static Callback sCallback;
    /**
     * Font size read from dimension resources according to item type and layout version;
     * quotePriceFontSize also sets the text size used to fit the alert text in the drawer.
     */
    private int quotePriceFontSize;
    private int upDnFontSize;
    private ViewPager viewPager;
    private PageAdapter adapter;
	/**
	 * Items behind the pager, one page each; its size is the adapter's page count. It is loaded in
	 * onCreate from the last stock bundle or from saved state.
	 */
	private ArrayList<STKItem> stkItems;
	/**
	 * Item shown on the visible page; handler cases, refreshCurrentPageData, adjustPageWidth and
	 * requestQuoteData all read it, so it has to follow currentPosition.
	 */
	private STKItem currentItem;
	/**
	 * Three symbols loaded from string resources in onCreate: triangle up, circle, triangle down.
	 */
	private String[] arrowSymbols;
	/**
	 * Read in onCreate from the config key "GID_" + productId + "_" + subProductId.
	 */
	private String gid;
	private QueryCallback pendingCallback;
	/**
	 * Maps each item code to its index in stkItems; onStockChanged uses it to replace the changed
	 * item in place.
	 */
	private Bundle itemIndexBundle;
	/**
	 * Per-fragment cache for adjustPageWidth keyed by item code: a boolean under the bare code
	 * says the drawer shrink is applied, and two floats under code+"widthPercent" and
	 * code+"leftMarginPercent" hold the shrunk values. It is created fresh in onCreate, so it does
	 * not outlive the fragment.
	 */
	private Bundle stateStorage;
	/**
	 * Pixel sizes derived from dp in createPageView each time a page is built.
	 */
	private int contentMargin;
	private int itemSpacing;
	private int upDnMarginLeft;
	/**
	 * Last state reported by onPageScrollStateChanged; onPageSelected uses it to decide whether it
	 * has to schedule the settle message itself.
	 */
	private int scrollState;
	/**
	 * Set by a page selection and cleared when MSG_PAGE_SETTLED reports the change to the parent.
	 */
	private boolean pendingPageChange;
	/**
	 * True while a MSG_PAGE_SETTLED is queued with the pager idle; any scrolling clears it, so a
	 * queued settle message that finds it false does nothing.
	 */
	private boolean pageSettling;
    private final String TAG = "QuotePriceFrame";
	private final boolean DEBUG = false;
	/**
	 * Delay in ms before an opened drawer closes itself again.
	 */
	private final int DRAWER_CLOSE_DELAY = 3000;
	/**
	 * Delay in ms before setupTopQuoteFrame closes the drawer it has just set up.
	 */
	private final int INITIAL_CLOSE_DELAY = 1500;
	private final int REQUEST_CODE_BASE = 101;
	private final int REQUEST_CODE_NEXT = 102;
	private TextView[] priceViews = new TextView[5];
	/**
	 * Prices copied from currentItem in refreshCurrentPageData; updateUpDownType compares
	 * lastPrice with previousClose to choose the arrow.
	 */
	private String lastPrice = "";
	private String referencePrice = "";
	private String upDnText = "";
	private String previousClose = "";
	private String stateText = "";
	private int currentPosition = 0;
	private int itemCount = 0;
	private GestureDetector gestureDetector = null;
	private String placeholderText = "-";
	/**
	 * Width percent of the quote price view captured the first time adjustPageWidth shrinks a
	 * page; 0 means not captured yet, and restoring is skipped until it is set.
	 */
	private float defaultWidthPercent = 0F;
	private float defaultLeftMarginPercent = 0F;
	private int priceTextSize = 14;
	private int titleTextSize = 12;
	/**
	 * Set in onCreateView when the fragment starts on a non-zero position, so the first
	 * onPageSelected that follows is swallowed instead of being treated as a user swipe.
	 */
	private boolean pendingInitialPage = false;
	/**
	 * Shared alert-icon flag; setAlertVisible applies it to whichever page's icon it is handed,
	 * and MSG_ALERT_ICON and the alert state listeners update it.
	 */
	private boolean alertVisible = false;

    /**
     * what codes for uiHandler; each is handled in the switch built in the constructor.
     */
    private final int MSG_ALERT_ICON = 0;
    private final int MSG_SELECT_ITEM = 3;
    private final int MSG_ALERT_BLINK = 4;
    private final int MSG_REFRESH_PRICE = 6;
    private final int MSG_CLOSE_DRAWER = 7;
    private final int MSG_REFRESH_PAGE = 8;
    private final int MSG_OPEN_DRAWER = 9;
    private final int MSG_LAYOUT_LAND = 10;
    private final int MSG_PAGE_SETTLED = 11;

    /**
     * A Handler built with a callback and no looper binds to the looper of the thread that
     * constructs the fragment; network callbacks post here to reach the views.
     */
    private Handler uiHandler;
    private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Builds the handler and the page listener up front, so onCreateView only has to attach the
	 * listener.
	 */
	public QuotePriceFrame() {
		uiHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message)
				{
					switch(message.what)
					{
                        // obj carries the parsed alert entry for the current code from
                        // requestQuoteData; a non-null entry shows the icon and sets alertVisible,
                        // null hides it and clears the flag.
                        case MSG_ALERT_ICON:
                        {
                        	// Null when the current page has not been instantiated yet, in which
                        	// case nothing changes.
                        	View v = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                        	if(v!=null)
                        	{
                            	ImageView iv_alert = (ImageView)v.findViewById(IdRes.imgAlert);
                            	if(message.obj!=null)
                            	{	
                            		iv_alert.setVisibility(View.VISIBLE);
                            		alertVisible = true;
                            	}
                            	else
                            	{
                            		iv_alert.setVisibility(View.INVISIBLE);
                            		alertVisible = false;
                            	}
                        	}
                            break;
                        }
                            
	                    // Closes the drawer at once without animation, rebinds currentItem from
	                    // currentPosition and queues a full price refresh.
	                    case MSG_SELECT_ITEM:
	                    	MultipleOrientationSlidingDrawer v_drawer = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(IdRes.drawer);
	                        v_drawer.close();
	                        currentItem = stkItems.get(currentPosition);
	                        uiHandler.sendEmptyMessage(MSG_REFRESH_PRICE);
	                        break;
	                        
                        // Sent by onItemUpdated after a merge. If the update changed the DEAL
                        // field, the underline under the price flashes for 800 ms, otherwise it
                        // stays hidden; then the page is rebound without reopening the drawer.
                        case MSG_ALERT_BLINK:
                        	if(viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem())!=null){
                        		
                        		View v_quotePrice_under_line = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(IdRes.quotePrice_under_line);
                            	ImageView iv_alert = (ImageView)viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(IdRes.imgAlert);
                            	// A null changedFields map throws here and lands in the catch,
                            	// which only hides the underline.
                            	try{
                            		if (currentItem.changedFields.containsKey("DEAL")) {                        			
                                		showAlertThenHide(v_quotePrice_under_line);
                            		}else{
                            			v_quotePrice_under_line.setVisibility(View.INVISIBLE);
                            		}
                            	}catch(Exception e){
                            		v_quotePrice_under_line.setVisibility(View.INVISIBLE);
                            	}
                                
                                // true keeps the drawer from being reopened on every pushed tick.
                                refreshCurrentPageData(true);
                                setAlertVisible(iv_alert);
                        	}
                        	break;
                            
						// Full refresh: re-splits the page height between the price row and the
						// change row by item type, picks font sizes, rebinds the page and then
						// checks the alert state.
						case MSG_REFRESH_PRICE:
						{
							View v = (viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()));
							
							if(v!=null){
								DratetoTextView t_quotePrice = (DratetoTextView)v.findViewById(IdRes.quotePrice);
								LinearLayout v_upDnlayout = (LinearLayout)v.findViewById(IdRes.upDnlayout);
				
							    // Type "ZZ" gets a 0.48 / 0.50 height split, every other type 0.60
							    // / 0.38.
							    if (currentItem != null && currentItem.type != null && currentItem.type.equals("ZZ")) {
							    	
							    	PercentRelativeLayout.LayoutParams quotePriceP = (PercentRelativeLayout.LayoutParams) t_quotePrice.getLayoutParams();
							    	quotePriceP.getPercentLayoutInfo().heightPercent = 0.48F;
							    	t_quotePrice.setLayoutParams(quotePriceP); 
							    	
							    	PercentRelativeLayout.LayoutParams upDnlayoutP = (PercentRelativeLayout.LayoutParams) v_upDnlayout.getLayoutParams();
							    	upDnlayoutP.getPercentLayoutInfo().heightPercent = 0.50F;
							    	v_upDnlayout.setLayoutParams(upDnlayoutP); 

			                        // Layout version 2 uses its own set of dimension resources for
			                        // the two font sizes.
			                        if(AppConfig.layoutVersion == 2)
			                        {
			                            quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_4);
			                            upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_3);
			                        } else
			                        {
			                            quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_2);
			                            upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_4);
			                        }
							    } else {		                    	
							    	PercentRelativeLayout.LayoutParams quotePriceP = (PercentRelativeLayout.LayoutParams) t_quotePrice.getLayoutParams();
							    	quotePriceP.getPercentLayoutInfo().heightPercent = 0.60F;
							    	t_quotePrice.setLayoutParams(quotePriceP); 

	                            	PercentRelativeLayout.LayoutParams upDnlayoutP = (PercentRelativeLayout.LayoutParams) v_upDnlayout.getLayoutParams();
	                            	upDnlayoutP.getPercentLayoutInfo().heightPercent = 0.38F;
	                            	v_upDnlayout.setLayoutParams(upDnlayoutP);
			                    
			                    if(AppConfig.layoutVersion == 2)
			                    {
			                    	quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_2);
			                        upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_5);
			                    } else
			                    {
			                    	quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size);
			                        upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_3);
			                    } 
			                }
							}
						    
						// Runs even when the page view is null; refreshCurrentPageData and
						// adjustPageWidth return early on their own and MSG_LAYOUT_LAND checks for
						// null.
						refreshCurrentPage();				       
						
				        // Items without an alert setting ask the server for their alert state, and
				        // the answer comes back as MSG_ALERT_ICON; items with one hide the icon.
				        if(currentItem != null && currentItem.alertSetting == null){				        	
				        	requestQuoteData();
				        }else{
				        	if(v!=null){
				        		ImageView imgAlert = (ImageView)v.findViewById(IdRes.imgAlert);
				        		imgAlert.setVisibility(View.INVISIBLE);
				        	}
				        	
				        }
				        break; 
						}
				        
						// Animated close, scheduled after DRAWER_CLOSE_DELAY by the open listener
						// or after INITIAL_CLOSE_DELAY by setupTopQuoteFrame.
						case MSG_CLOSE_DRAWER:
	                        MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(IdRes.drawer);
	                        drawer.animateClose();
	                        break;
	                        
						// Sent by onTelegramEvent when a push for the current code arrives;
						// rebinds the data without reopening the drawer.
						case MSG_REFRESH_PAGE:
							refreshCurrentPageData(true);
	                        break;
	                        
						// Sent 100 ms after a refresh decides the alert drawer should show.
						case MSG_OPEN_DRAWER:
	                        MultipleOrientationSlidingDrawer drawer2 = (MultipleOrientationSlidingDrawer) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(IdRes.drawer);
	                        drawer2.animateOpen();
	                        break;
	                        
						// Queued at the end of refreshCurrentPage; rebinds the change and range
						// views with their keys to currentItem.
						case MSG_LAYOUT_LAND:
							View v1 = (viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()));
								
							if(v1!=null){
                            	DratetoTextView t_upDnPrice = (DratetoTextView)v1.findViewById(IdRes.upDnPrice);
                            	DratetoTextView t_range = (DratetoTextView)v1.findViewById(IdRes.range);
                            	UpDownImage iv_upDn = (UpDownImage)v1.findViewById(IdRes.imgUpDn);
                            	
                            	t_upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
    	                    	t_upDnPrice.setSTKItem(currentItem);
    	                    	t_range.setStkItemKey("RANGE");
    	                    	t_range.setSTKItem(currentItem);
                            }
						break;
						
						// Acts only if pageSettling is still true, that is, no scroll began during
						// the 500 ms wait; it then clears both flags and reports the settled
						// position to the parent with code 1002.
						case MSG_PAGE_SETTLED:
							if(pageSettling)
							{
								pendingPageChange = false;
								pageSettling = false;
								getParentFragment().onActivityResult(1002, currentPosition, null);
								return true;
							}
						break;

						default:
						break;
					}

					// false passes the message on to the Handler's own handleMessage, which does
					// nothing for a plain Handler.
					return false;
				}
			});
		
		// Two-step page change: onPageSelected reports the new position at once with code 1003,
		// and code 1002 follows only after the pager has stayed idle for 500 ms. Example: a swipe
		// to page 2 selects it mid-scroll; when the state turns IDLE the settle message is queued,
		// and if no drag starts within 500 ms the parent gets onActivityResult(1002, 2, null).
		pageChangeListener = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
					scrollState = state;
					// The settle is only queued if a selection actually happened during this
					// scroll.
					if(state == ViewPager.SCROLL_STATE_IDLE) {
						if(pendingPageChange) {
							pageSettling = true;
							uiHandler.sendEmptyMessageDelayed(MSG_PAGE_SETTLED, 500L);
						}
					} else {
						// Dragging or settling cancels a pending report by clearing the flag; the
						// queued message still runs but does nothing.
						pageSettling = false;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Swallows the one selection expected when starting on a non-zero position.
					if(pendingInitialPage)
						pendingInitialPage = false;
					else
					{
						pendingPageChange = true;
						currentPosition = position;
						// currentItem now refers to the list element itself, not to a copy.
						currentItem = stkItems.get(position);
						getParentFragment().onActivityResult(1003, currentPosition, null);
						// A selection that arrives while the pager is already idle gets no later
						// IDLE transition to schedule the settle, so it is scheduled here.
						if(scrollState == ViewPager.SCROLL_STATE_IDLE) {
							pageSettling = true;
							uiHandler.sendEmptyMessageDelayed(MSG_PAGE_SETTLED, 500L);
						}
					}
				}
		};
    }

    /**
     * Hides the view it holds when run; a null view is ignored.
     */
    private class HideRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if(view!=null)
                view.setVisibility(View.INVISIBLE);
        }

        View view;

        public HideRunnable(View view)
        {
            this.view = view;
        }
    }
    
    /**
     * Shows the view and hides it 800 ms later through the view's own message queue; each call
     * schedules its own hide.
     */
    private void showAlertThenHide(View view)
    {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new HideRunnable(view), 800L);
    }
    
    /**
     * Visibility for a page without an alert setting: add button shown (GONE on version 2 outside
     * compact mode), arrow shown, alert icon from the shared flag, drawer hidden.
     */
    private void applyPageVisibility(ImageView imgAddCustom, UpDownImage imgUpDn, ImageView imgAlert, MultipleOrientationSlidingDrawer drawer) {
    	if(AppConfig.layoutVersion == 2) {
    		if(isCompactMode()) {
    			imgAddCustom.setVisibility(View.VISIBLE);
    		} else {
    			imgAddCustom.setVisibility(View.GONE);
    		}
    	} else {
    		imgAddCustom.setVisibility(View.VISIBLE);
    	}
    	
    	imgUpDn.setVisibility(View.VISIBLE);
    	setAlertVisible(imgAlert);
    	drawer.setVisibility(View.INVISIBLE);
    }
 
    /**
     * Pages are built fresh by createPageView each time the pager instantiates a position, so
     * layout changes made to a destroyed page are rebuilt from scratch.
     */
    private class PageAdapter extends PagerAdapter
    {

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
        	View pageView = createPageView(position);
        	// Pages are looked up later by this tag
	        	pageView.setTag("ViewPage" + position);
	        	container.addView(pageView);
	        	
	        	return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The page view itself is the key object, so it is simply detached.
            container.removeView((View)object);
        }

        @Override
        public int getCount()
        {
            // Zero pages while no list is loaded.
            return stkItems == null ? 0 : stkItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // Matches because instantiateItem returns the page view itself as the key.
            return view == obj;
        }
    }

    /**
     * Replaces the single static callback shared by all instances.
     */
    public static void setCallback(Callback callback) {
    	sCallback = callback;
    }
    
    public interface Callback {
    }
    
    /**
     * Sets a page up for an item with an alert setting: add button and arrow hidden, drawer shown.
     * A non-"0" alert type with a warning fills the drawer text and opens it after 100 ms; without
     * a warning the status flags decide. A close is then scheduled after INITIAL_CLOSE_DELAY in
     * every case, as long as the view exists.
     */
    private void setupTopQuoteFrame(View v) {
    	if(v!=null){  
    		ImageView iv_addCustom = (ImageView)v.findViewById(IdRes.imgAddCustom);
    		UpDownImage iv_upDn = (UpDownImage)v.findViewById(IdRes.imgUpDn);
        	DratetoTextView t_quotePrice = (DratetoTextView)v.findViewById(IdRes.quotePrice);
        	ImageView iv_alert = (ImageView)v.findViewById(IdRes.imgAlert);
        	MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) v.findViewById(IdRes.drawer);
        	TextView tv_content = (TextView)v.findViewById(IdRes.content);
        	
        	setAlertVisible(iv_alert);
        	
    		if(AppConfig.layoutVersion == 2) {
    			if(isCompactMode()) {
    				iv_addCustom.setVisibility(View.INVISIBLE);
    			} else {
    				iv_addCustom.setVisibility(View.GONE);
    			}
    		} else {
    			iv_addCustom.setVisibility(View.INVISIBLE);
    		}
    		iv_upDn.setVisibility(View.INVISIBLE);
            drawer.setVisibility(View.VISIBLE);
        	
        	// Alert type "0" or null counts as no alert and turns off the top-quote-frame mode of
        	// the price view.
        	if(currentItem.alertType!=null&&!currentItem.alertType.equals("0")){
        		if(currentItem.warning!=null){        	
	            	// For alert type "3" the text comes from config key "STOCK_ALERT_3"; a missing
	            	// key gives an empty text.
	            	String contentKey = "STOCK_ALERT_" + currentItem.alertType;
	                // The text is fitted to half the screen width minus the handle width (15 dp on
	                // version 2, 25 dp otherwise, as set in createPageView).
	                if(AppConfig.layoutVersion == 2)
	                    DisplayUtil.setFitText(tv_content, getConfigProperties(activity).getProperty(contentKey, ""), (int)(DisplayUtil.getScreenWidth(activity)/2.0F-DisplayUtil.dpToPx(activity, 15)), DisplayUtil.dpToPx(activity, quotePriceFontSize));
	                else
	                    DisplayUtil.setFitText(tv_content, getConfigProperties(activity).getProperty(contentKey, ""), (int)(DisplayUtil.getScreenWidth(activity)/2.0F-DisplayUtil.dpToPx(activity, 25)), DisplayUtil.dpToPx(activity, quotePriceFontSize));
	                
	                t_quotePrice.setIsStockDetailTopQuoteFrame(true);
	        		drawer.setVisibility(View.VISIBLE);
	        		
	        		uiHandler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100L);
	        	}else{
	        		// A null or non-numeric statusFlags leaves value at 0, which fails the test
	        		// below.
	        		long value = 0;
					try {
						value = Long.parseLong(currentItem.statusFlags);
					} catch (Exception e) {
					}			
					// Opens only for positive flags with bits 0x80, 0x100 and 0x200 all clear.
					// Example: 65 (0x41) passes; 385 (0x181) fails on 0x80.
					if(value>0&&(value&0x80)<=0&&(value&0x100)<=0&&(value&0x200)<=0){
						if(currentItem.alertType!=null&&!currentItem.alertType.equals("0")){        	
		                	String contentKey = "STOCK_ALERT_" + currentItem.alertType;
		                    if(AppConfig.layoutVersion == 2)
		                        DisplayUtil.setFitText(tv_content, getConfigProperties(activity).getProperty(contentKey, ""), (int)(DisplayUtil.getScreenWidth(activity)/2.0F-DisplayUtil.dpToPx(activity, 15)), DisplayUtil.dpToPx(activity, quotePriceFontSize));
		                    else
		                        DisplayUtil.setFitText(tv_content, getConfigProperties(activity).getProperty(contentKey, ""), (int)(DisplayUtil.getScreenWidth(activity)/2.0F-DisplayUtil.dpToPx(activity, 25)), DisplayUtil.dpToPx(activity, quotePriceFontSize));
		                }
		                	
						t_quotePrice.setIsStockDetailTopQuoteFrame(true);
			        	drawer.setVisibility(View.VISIBLE);
						uiHandler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100L);
					}
	    		}
        	}else{
        		// No alert type: the price view is shown in its normal mode.
        		t_quotePrice.setIsStockDetailTopQuoteFrame(false);
        	}
        	
    		// The drawer closes itself 1500 ms after this setup.
    		uiHandler.sendEmptyMessageDelayed(MSG_CLOSE_DRAWER, INITIAL_CLOSE_DELAY);
        }
    }

    /**
     * Inflates one page for the item at pos, binds each value view to the item by a field key,
     * sizes it for the layout version and wires the drawer, price, buy and sell listeners. The
     * view is returned unattached; the adapter tags it and adds it to the pager.
     */
    private View createPageView(int pos)
    {
        STKItem item = stkItems.get(pos);
        View view;
        
    	if(AppConfig.layoutVersion == 2)
    		view = LayoutInflater.from(activity).inflate(LayoutIds.quote_item_v2, null);
    	else
    		view = LayoutInflater.from(activity).inflate(LayoutIds.quote_item, null);	    		
    	// Each margin is computed from dp; the content margin is raised to 1 px if the cast
    	// truncates it to 0, so the buy and sell boxes keep a visible gap.
    	contentMargin = (int) DisplayUtil.dpToPx(activity, 1);
        if(contentMargin < 1) contentMargin = 1;
        itemSpacing = (int)DisplayUtil.dpToPx(activity, 2);
        upDnMarginLeft = (int)DisplayUtil.dpToPx(activity, 5);
        
        PercentRelativeLayout quoteLayout = (PercentRelativeLayout) view.findViewById(IdRes.quoteLayout);
        DratetoTextView quotePrice = (DratetoTextView)view.findViewById(IdRes.quotePrice);
    	LinearLayout upDnlayout = (LinearLayout)view.findViewById(IdRes.upDnlayout);        	
        DratetoTextView upDnPrice = (DratetoTextView)view.findViewById(IdRes.upDnPrice);
        DratetoTextView range = (DratetoTextView)view.findViewById(IdRes.range);
        DratetoTextView buyTitle = (DratetoTextView)view.findViewById(IdRes.buyTitle);
        DratetoTextView buyPrice = (DratetoTextView)view.findViewById(IdRes.buyPrice);
        DratetoTextView startDayTitle = (DratetoTextView)view.findViewById(IdRes.startDayTitle);
        DratetoTextView startDay = (DratetoTextView)view.findViewById(IdRes.startDay);
        DratetoTextView totalTitle = (DratetoTextView)view.findViewById(IdRes.totalTitle);
        DratetoTextView totalVol = (DratetoTextView)view.findViewById(IdRes.totalVol);
        DratetoTextView sellTitle = (DratetoTextView)view.findViewById(IdRes.sellTitle);
        DratetoTextView sellPrice = (DratetoTextView)view.findViewById(IdRes.sellPrice);
        final ImageView imgAlert = (ImageView)view.findViewById(IdRes.imgAlert);
        View quotePrice_under_line = view.findViewById(IdRes.quotePrice_under_line);
        
        // Fixed 3 px height for the underline flashed by MSG_ALERT_BLINK.
        quotePrice_under_line.getLayoutParams().height = 3;
        // Alert icon is 10 dp square on version 2 and 17 dp otherwise.
        if(AppConfig.layoutVersion == 2){
        	imgAlert.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 10);
        	imgAlert.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 10);
        }else{
            imgAlert.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 17);
            imgAlert.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 17);
        }
        imgAlert.setBackgroundResource(DrawableIds.ic_notice_alarm_normal);
        LinearLayout buy_content = (LinearLayout)view.findViewById(IdRes.buy_content);
        ViewGroup.MarginLayoutParams buyContentParams = (ViewGroup.MarginLayoutParams)buy_content.getLayoutParams();
        buyContentParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
        buy_content.setLayoutParams(buyContentParams);
        LinearLayout sell_content = (LinearLayout)view.findViewById(IdRes.sell_content);            
        ViewGroup.MarginLayoutParams sellContentParams = (ViewGroup.MarginLayoutParams)sell_content.getLayoutParams();
        sellContentParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
        sell_content.setLayoutParams(sellContentParams);
        LinearLayout buy = (LinearLayout)view.findViewById(IdRes.buy);
        LinearLayout sell = (LinearLayout)view.findViewById(IdRes.sell);
        setAlertVisible(imgAlert);
        
        final UpDownImage imgUpDn = (UpDownImage)view.findViewById(IdRes.imgUpDn);            
        // The arrow stays hidden until updateUpDownType decides its direction.
        imgUpDn.setVisibility(View.INVISIBLE);
        ViewGroup.MarginLayoutParams updnParm = (ViewGroup.MarginLayoutParams)imgUpDn.getLayoutParams();
		updnParm.setMargins(upDnMarginLeft, 0, 0, 0);
		if(AppConfig.layoutVersion == 2) {	
        	updnParm.height = (int)DisplayUtil.dpToPx(activity, 10);
        	updnParm.width = (int)DisplayUtil.dpToPx(activity, 10);
        }
        
        final ImageView imgAddCustom = (ImageView)view.findViewById(IdRes.imgAddCustom);
        imgAddCustom.setImageResource(DrawableIds.btn_add2);
		imgAddCustom.setContentDescription("AddCustomBtn");
		imgAddCustom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Drawer starts hidden and opens from the left; refresh code decides when it becomes
        // visible.
        final MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) view.findViewById(IdRes.drawer);
        
        drawer.setVisibility(View.INVISIBLE);
        drawer.setContentSize(2);
		drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
		// Handle width is 15 dp on version 2 and 25 dp otherwise; the drawer text width and
		// adjustPageWidth both depend on it.
		final View handleView = view.findViewById(IdRes.handle);
		if(AppConfig.layoutVersion == 2) {
    		handleView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 15);
		} else {
			handleView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 25);
		}
		
		handleView.setBackgroundResource(DrawableIds.ic_quote_price_alert_open);
		// Tapping the handle toggles the drawer.
		handleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!drawer.isOpened())
					drawer.animateOpen();
				else
					drawer.animateClose();
			}
		});
		
		final RelativeLayout contentLayout = (RelativeLayout)view.findViewById(IdRes.contentLayout);
		contentLayout.setBackgroundResource(DrawableIds.bg_board_n);
		// Makes the content area clickable so taps are consumed here
		contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
			
		});
		TextView tv_content = (TextView)view.findViewById(IdRes.content);
		String contentKey;

		// Fills the drawer text at build time for items whose alert type is set and not "0".
		if(item.alertType!=null&&!item.alertType.equals("0")){
			contentKey = "STOCK_ALERT_" + item.alertType;
			if (AppConfig.layoutVersion == 2) {
				DisplayUtil.setFitText(tv_content, getConfigProperties(activity)
						.getProperty(contentKey, ""),
						(int) (DisplayUtil.getScreenWidth(activity) / 2.0F - DisplayUtil.dpToPx(activity, 15)),
						DisplayUtil.dpToPx(activity, quotePriceFontSize));
			} else {
				DisplayUtil.setFitText(tv_content, getConfigProperties(activity)
						.getProperty(contentKey, ""),
						(int) (DisplayUtil.getScreenWidth(activity) / 2.0F - DisplayUtil.dpToPx(activity, 25)),
						DisplayUtil.dpToPx(activity, quotePriceFontSize));
			}
		}
		tv_content.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.contentBackground));
		
        // On open the handle switches to its close icon and an automatic close is scheduled
        // DRAWER_CLOSE_DELAY ms later.
        drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {										
				handleView.setBackgroundResource(DrawableIds.ic_quote_price_alert_close);
				uiHandler.sendEmptyMessageDelayed(MSG_CLOSE_DRAWER, DRAWER_CLOSE_DELAY);
			}
			
		});
		
		// removeMessages with a null object drops every pending MSG_CLOSE_DRAWER, so a manual
		// close cancels the automatic one and the next open schedules a new one.
		drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				handleView.setBackgroundResource(DrawableIds.ic_quote_price_alert_open);
				uiHandler.removeMessages(MSG_CLOSE_DRAWER, null);		
			}
		});           
        
       setTheme();
                 
        // "DEAL_LAND" selects the deal field of the item for this view.
        quotePrice.setStkItemKey("DEAL_LAND");
        quotePrice.setSTKItem(item);
        quotePrice.setTextMargin((int)DisplayUtil.dpToPx(activity, 3));
        quotePrice.setTextSize(DisplayUtil.dpToPx(activity, 42));
        quotePrice.setGravity(Gravity.CENTER);
        quotePrice.invalidate();
       // Reads the item at currentPosition when tapped, not the item the page was built for.
       // Market type "05" only shows an unavailable toast; otherwise the order function opens in
       // mode 1 with the deal price.
       quotePrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				STKItem item = stkItems.get(currentPosition);
				if(item!=null&&item.deal!=null){
					if (!TextUtils.isEmpty(item.marketType)
							&& "05".equals(item.marketType)) {
						ToastUtil.show(activity, ActionHub.session.getMessage("O_STOCK_UNAVAILBLE"));
					} else {
						ActionHub.orders.openFunction(activity, item, 1, item.deal);
					}
				}
			}
			
		});
        
        upDnPrice.setGravity(Gravity.RIGHT);
        upDnPrice.setTextSize(DisplayUtil.dpToPx(activity, 17));
        upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
        upDnPrice.setSTKItem(item);
        range.setGravity(Gravity.LEFT);
        range.setIsShowLeftRightRect(true);
        range.setTextSize(DisplayUtil.dpToPx(activity, 17));
        range.setStkItemKey("RANGE");
        range.setSTKItem(item);
        buyTitle.setGravity(Gravity.CENTER);
        buyTitle.setText(getMessageProperties(activity).getProperty("DETAIL_QUOTE_BUY_IN"));
        buyTitle.setTextColor(Color.WHITE);
        buyTitle.setTextMargin(0);
        buyTitle.setTextSize(DisplayUtil.dpToPx(activity, titleTextSize));
        buyTitle.invalidate();
        buyPrice.setGravity(Gravity.CENTER);
        buyPrice.setStkItemKey("BUY");
        buyPrice.setSTKItem(item);
        buyPrice.setTextMargin(0);
        buyPrice.setTextSize(DisplayUtil.dpToPx(activity, priceTextSize));
        buyPrice.invalidate();
        startDayTitle.setGravity(Gravity.LEFT);
        startDayTitle.setText(getMessageProperties(activity).getProperty("QUOTE_PRICE_FRAME_SINGLE_TITLE"));
        startDayTitle.setTextColor(Color.WHITE);
        startDayTitle.setTextMargin(0);
        startDayTitle.setTextSize(DisplayUtil.dpToPx(activity, titleTextSize));
        startDayTitle.invalidate();
        if(AppConfig.layoutVersion == 2) {
        	startDay.setGravity(Gravity.RIGHT);
        } else {
        	startDay.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        startDay.setStkItemKey("STARTDAY");
        startDay.setSTKItem(item);
        startDay.setTextMargin(0);
        startDay.setTextSize(DisplayUtil.dpToPx(activity, titleTextSize));
        startDay.invalidate();
        totalTitle.setGravity(Gravity.LEFT);
        totalTitle.setText(getMessageProperties(activity).getProperty("QUOTE_PRICE_FRAME_TOTAL_TITLE"));
        totalTitle.setTextColor(Color.WHITE);
        totalTitle.setTextMargin(0);
        totalTitle.setTextSize(DisplayUtil.dpToPx(activity, titleTextSize));
        totalTitle.invalidate();
        if(AppConfig.layoutVersion == 2) {
        	totalVol.setGravity(Gravity.RIGHT);
        } else {
        	totalVol.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        totalVol.setStkItemKey("VOLUME");
        totalVol.setSTKItem(item);
        totalVol.setTextMargin(0);
        totalVol.setTextSize(DisplayUtil.dpToPx(activity, titleTextSize));
        totalVol.invalidate();
        sellTitle.setGravity(Gravity.CENTER);
        sellTitle.setText(getMessageProperties(activity).getProperty("DETAIL_QUOTE_SELL_OUT"));
        sellTitle.setTextColor(Color.WHITE);
        sellTitle.setTextMargin(0);
        sellTitle.setTextSize(DisplayUtil.dpToPx(activity, titleTextSize));
        sellTitle.invalidate();
        sellPrice.setGravity(Gravity.CENTER);
        sellPrice.setStkItemKey("SELL");
        sellPrice.setSTKItem(item);
        sellPrice.setTextMargin(0);            
        sellPrice.setTextSize(DisplayUtil.dpToPx(activity, priceTextSize));
        sellPrice.invalidate();					                       	
        
		if(AppConfig.layoutVersion == 2) {
	    	if(isCompactMode()) {
	    		imgAddCustom.setVisibility(View.INVISIBLE);
	    	} else {
	    		imgAddCustom.setVisibility(View.GONE);
	    	}
	    } else {
	    	imgAddCustom.setVisibility(View.INVISIBLE);
	    }
		
		// Each new page starts with the shared flag cleared and its icon hidden, which also
		// affects later setAlertVisible calls on other pages until MSG_ALERT_ICON or a listener
		// sets it again.
		alertVisible = false;
		setAlertVisible(imgAlert);
		imgUpDn.setVisibility(View.INVISIBLE);
		
        // Buy opens the order function in mode 2 when trading is enabled and the market type isn't
        // "05". The price is normally the buy price, but a priceFlag of "/" switches it to the
        // formatted sell price.
        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
            	STKItem item = stkItems.get(currentPosition);
            	if(item!=null&&item.buy!=null){
                	if (AppConfig.tradeEnabled) {
                		if (!TextUtils.isEmpty(item.marketType)
								&& "05".equals(item.marketType)) {
							ToastUtil.show(activity, ActionHub.session.getMessage("O_STOCK_UNAVAILBLE"));
						} else {
							String price;
							if (item.priceFlag != null && item.priceFlag.equals("/"))
								price = NumberUtil.formatPrice(item, item.sell, "sell");
							else
								price = NumberUtil.formatPrice(item, item.buy, "buy");
							ActionHub.orders.openFunction(activity, item,
									2, price);
						}
	        		} else {
	        			AlertHelper.showTradeUnavailable(activity);
	        		}
            	}
            }
        });
        
        // Sell mirrors buy with mode 3: the sell price normally, the buy price when priceFlag is
        // "*".
        sell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
            	STKItem item = stkItems.get(currentPosition);
            	if(item!=null&&item.sell!=null){
                	if (AppConfig.tradeEnabled) {
                		if (!TextUtils.isEmpty(item.marketType)
								&& "05".equals(item.marketType)) {
							ToastUtil.show(activity, ActionHub.session.getMessage("O_STOCK_UNAVAILBLE"));
						} else {
							String price;
							if (item.priceFlag != null && item.priceFlag.equals("*"))
								price = NumberUtil.formatPrice(item, item.buy, "buy");
							else
								price = NumberUtil.formatPrice(item, item.sell, "sell");
							ActionHub.orders.openFunction(activity, item,
									3, price);
						}
	        		} else {
	        			AlertHelper.showTradeUnavailable(activity);
	        		}
            	}
            }
        });
        
        // The alert state listener is set through a static setter each time a page is built and
        // toggles the icon of that page; version 3 uses the second notification class, and
        // onDetach clears the same one with null.
        if (AppConfig.layoutVersion == 3) {
        	AlertNotificationFragment2.setStateListener(new AlertNotificationFragment2.AlertStateListener() {

			@Override
			public void onStateChanged(boolean state) {
					
					if(!state) {
						alertVisible = false;
						imgAlert.setVisibility(View.INVISIBLE);
					}
					else {
						alertVisible = true;
						imgAlert.setVisibility(View.VISIBLE);
					}												
				}
        	
			});
        } else {	            
            AlertNotificationFragment.setAlertListener(new AlertNotificationFragment.AlertStateListener() {
            	
				@Override
				public void onStateChanged(boolean state) {
					
					if(!state) {
						alertVisible = false;
						imgAlert.setVisibility(View.INVISIBLE);
					}
					else {
						alertVisible = true;
						imgAlert.setVisibility(View.VISIBLE);
					}												
				}
				
			});
        }
        
        // Build-time height split: type "ZZ" gets 0.50 / 0.50, every other type 0.62 / 0.38; the
        // font sizes follow the same choice as in MSG_REFRESH_PRICE.
        if (item.type != null && item.type.equals("ZZ")) {
        	PercentRelativeLayout.LayoutParams quotePriceP = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
        	quotePriceP.getPercentLayoutInfo().heightPercent = 0.50F;
        	quotePrice.setLayoutParams(quotePriceP); 
        	
        	PercentRelativeLayout.LayoutParams upDnlayoutP = (PercentRelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
        	upDnlayoutP.getPercentLayoutInfo().heightPercent = 0.50F;
        	upDnlayout.setLayoutParams(upDnlayoutP); 
                            
            if(AppConfig.layoutVersion == 2) {
                quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_4);
                upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_3);
            } else {
            	quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_2);
            	upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_4);
            }
        }	
        else {            	
        	PercentRelativeLayout.LayoutParams quotePriceP = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
        	quotePriceP.getPercentLayoutInfo().heightPercent = 0.62F;
        	quotePrice.setLayoutParams(quotePriceP);

        	PercentRelativeLayout.LayoutParams upDnlayoutP = (PercentRelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
        	upDnlayoutP.getPercentLayoutInfo().heightPercent = 0.38F;
        	upDnlayout.setLayoutParams(upDnlayoutP);
            
            if(AppConfig.layoutVersion == 2) {
                quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_2);
                upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_5);
            } else {
            	quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size);
            	upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_3);
            }
        	
        }
        
        // Compact layout is applied only on version 2.
        if(AppConfig.layoutVersion == 2 && isCompactMode()) {
			applyCompactLayout(view);
		}
        
        return view;
    }
    
    /**
     * Font sizes for items that aren't "ZZ"; onCreate calls this so they are set before any page
     * is built.
     */
    private void updateFontSizes() {
    	if(AppConfig.layoutVersion == 2) {
            quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_2);
            upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_5);
        } else {
        	quotePriceFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size);
        	upDnFontSize = AlertHelper.getIntegerValue(activity, DimenIds2.quote_price_frame_font_size_3);
        }
    }
    
  /**
   * Asks the server for the alert state of currentItem. Products FEA, FET and FE1 use the
   * alternate query and parser, all others the standard pair. A reply with result and error codes
   * both 0 is decoded to text and parsed, and the entry for the code is posted as MSG_ALERT_ICON.
   * Every reply and close dismisses the progress dialog.
   */
  private void requestQuoteData(){
    int requestKey = 0;
    if (AppConfig.productId.equals("FEA") || AppConfig.productId.equals("FET")||AppConfig.productId.equals("FE1")) {
	    requestKey = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildAltAlertQuery(currentItem.code),
                new QueryCallback() {
                    @Override
                    public void onResponse(QueryResult queryResult) {
                        if (queryResult.resultCode == 0 && queryResult.errorCode == 0) {
                            Message msg = new Message();
                            msg.what = MSG_ALERT_ICON;
                            // The code is read when the response arrives, not when the request was
                            // sent.
                            msg.obj = ParserTelegram.parseAltAlert(
                                    AlertHelper.bytesToString(ByteCodec
                                    .toText(queryResult.payload)))
                                    .getSerializable(currentItem.code);
                            
                            // Posting through uiHandler moves the view update onto the handler's
                            // thread.
                            uiHandler.sendMessage(msg);
                        }
        				loadingIndicator.dismissProgressDialog();
                    }

                    @Override
                    public void onClosed() {
                        loadingIndicator.dismissProgressDialog();
                    }
                });
	}else{
		requestKey = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildAlertQuery(currentItem.code),
                new QueryCallback() {

                    @Override
                    public void onResponse(QueryResult queryResult) {
                        if (queryResult.resultCode == 0 && queryResult.errorCode == 0) {
                            Message msg = new Message();
                            msg.what = MSG_ALERT_ICON;
                            msg.obj = ParserTelegram.parseAlert(
                                    AlertHelper.bytesToString(ByteCodec
                                    .toText(queryResult.payload)))
                                    .getSerializable(currentItem.code);
                            
                            uiHandler.sendMessage(msg);
                        }
        				loadingIndicator.dismissProgressDialog();
                    }

                    @Override
                    public void onClosed() {
                        loadingIndicator.dismissProgressDialog();
                    }
                });
	}
            
	// A negative key means the request was not sent: the error message for that key is toasted and
	// the dialog dismissed.
	if (requestKey < 0) {
	    ToastUtil.show(activity,
	            AlertHelper.getErrorMessage(activity, requestKey));
	    loadingIndicator.dismissProgressDialog();
	}
    }
    
    /**
     * While the drawer is visible, moves the price view, its underline and the change row right by
     * the handle's share of the screen width and narrows them by the same amount; when the drawer
     * is hidden it restores the captured default. Example: a share of 0.05 turns a 0.62 width into
     * 0.57 with a 0.05 left margin.
     */
    private void adjustPageWidth(){
    	View v = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
    	if(v==null)
    		return;
    	DratetoTextView t_quotePrice = (DratetoTextView)v.findViewById(IdRes.quotePrice);
    	View quotePrice_under_line = v.findViewById(IdRes.quotePrice_under_line);
    	MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) v.findViewById(IdRes.drawer);
    	View iv_handle = v.findViewById(IdRes.handle);
        LinearLayout upDnlayout = (LinearLayout)v.findViewById(IdRes.upDnlayout);
        PercentRelativeLayout quoteLayout = (PercentRelativeLayout) v.findViewById(IdRes.quoteLayout);
        
    	PercentLayoutHelper.PercentLayoutInfo quotePricePercentInfo = ((PercentRelativeLayout.LayoutParams)t_quotePrice.getLayoutParams()).getPercentLayoutInfo();
    	PercentLayoutHelper.PercentLayoutInfo quoteUnderPercentInfo = ((PercentRelativeLayout.LayoutParams)quotePrice_under_line.getLayoutParams()).getPercentLayoutInfo();
    	PercentLayoutHelper.PercentLayoutInfo updPercentInfo = ((PercentRelativeLayout.LayoutParams)upDnlayout.getLayoutParams()).getPercentLayoutInfo();
    	
    	// Fresh full-size params with zero margins replace those of the quote layout whenever a
    	// width change is applied.
    	ViewGroup.MarginLayoutParams q_params = new PercentRelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	
    	// Make room for the drawer handle while the drawer is shown, restore the width otherwise
    	if(drawer.getVisibility() == View.VISIBLE) {
    		// A missing key reads as false, so the shrink is computed once per code and later
    		// visits reuse the stored floats instead of shrinking again.
    		if(!stateStorage.getBoolean(currentItem.code)) {
    			int drawerWidth = iv_handle.getLayoutParams().width;
        		q_params.setMargins(0, 0, 0, 0);
        		quoteLayout.setLayoutParams(q_params);
        		
        		// Captured from the first page shrunk and then reused to restore every code.
        		if(this.defaultWidthPercent == 0F)
        			this.defaultWidthPercent = quotePricePercentInfo.widthPercent;
        		float percentageToRemove = drawerWidth / DisplayUtil.getScreenWidth(activity);
        		
        		quotePricePercentInfo.widthPercent = quotePricePercentInfo.widthPercent - percentageToRemove;
        		quotePricePercentInfo.leftMarginPercent = percentageToRemove;
        		quoteUnderPercentInfo.widthPercent = quoteUnderPercentInfo.widthPercent - percentageToRemove;
        		quoteUnderPercentInfo.leftMarginPercent = percentageToRemove;
        		updPercentInfo.widthPercent = updPercentInfo.widthPercent - percentageToRemove;
        		updPercentInfo.leftMarginPercent = percentageToRemove;
    			
    			stateStorage.putFloat(currentItem.code + "widthPercent", quotePricePercentInfo.widthPercent);
    			stateStorage.putFloat(currentItem.code + "leftMarginPercent", quotePricePercentInfo.leftMarginPercent);
    			stateStorage.putBoolean(currentItem.code, true);
    		} else {
    			float widthPercent = stateStorage.getFloat(currentItem.code + "widthPercent");
    			updPercentInfo.widthPercent = widthPercent;
    			quoteUnderPercentInfo.widthPercent = widthPercent;
    			quotePricePercentInfo.widthPercent = widthPercent;
    			float leftMarginPercent = stateStorage.getFloat(currentItem.code + "leftMarginPercent");
    			updPercentInfo.leftMarginPercent = leftMarginPercent;
    			quoteUnderPercentInfo.leftMarginPercent = leftMarginPercent;
    			quotePricePercentInfo.leftMarginPercent = leftMarginPercent;
    		}
    	} else if(drawer.getVisibility() != View.VISIBLE) {
    		if(this.defaultWidthPercent != 0F && stateStorage.getBoolean(currentItem.code)) {
    			q_params.setMargins(0, 0, 0, 0);
        		quoteLayout.setLayoutParams(q_params);
        		
    			updPercentInfo.widthPercent = this.defaultWidthPercent;
    			quoteUnderPercentInfo.widthPercent = this.defaultWidthPercent;
    			quotePricePercentInfo.widthPercent = this.defaultWidthPercent;
    			updPercentInfo.leftMarginPercent = 0F;
    			quoteUnderPercentInfo.leftMarginPercent = 0F;
    			quotePricePercentInfo.leftMarginPercent = 0F;
    			
    			stateStorage.putBoolean(currentItem.code, false);
    		}
    		
    	}
    }
    
    /**
     * Takes a copy of the new item, reloads position and index map from the last stock bundle,
     * swaps the copy into the list at the index of its code, closes the drawer and moves the pager
     * to the stored position.
     */
    @Override
    public void onStockChanged(STKItem item){
        currentItem = new STKItem();
        ByteUtil.copy(currentItem, item);        
        pendingCallback = null;
        Bundle bundle = AlertHelper.getLastStockBundle();
        if(bundle!=null){
			currentPosition = bundle.getInt(BundleKeys.STOCK_POSITION);
			itemIndexBundle = bundle.getBundle(BundleKeys.STOCK_INDEX_BUNDLE);
		}
        stkItems.set(itemIndexBundle.getInt(currentItem.code), currentItem);
        View v = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if(v!=null){
        	MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) v.findViewById(IdRes.drawer);
        	drawer.animateClose(); 
        }
        // Drops every queued message and runnable from the previous item, including pending drawer
        // closes and settle reports.
        uiHandler.removeCallbacksAndMessages(null);
        viewPager.setCurrentItem(currentPosition);
    }    
    
    /**
     * Returns false, so the version-2 branches that test it hide the add button with GONE and skip
     * applyCompactLayout.
     */
    public boolean isCompactMode() {
    	return false;
    }
    
    /**
     * Narrow layout for a page: price, underline and change row 0.30 wide, alert area 0.05, buy
     * and sell 0.18, day and volume titles 0.05 with their values 0.12, and the add button shown.
     */
    public void applyCompactLayout(View pageView) {    
    	ImageView imgAddCustom = (ImageView)pageView.findViewById(IdRes.imgAddCustom);
    	DratetoTextView quotePrice = (DratetoTextView)pageView.findViewById(IdRes.quotePrice);
    	LinearLayout upDnlayout = (LinearLayout)pageView.findViewById(IdRes.upDnlayout);
    	DratetoTextView startDayTitle = (DratetoTextView)pageView.findViewById(IdRes.startDayTitle);
        DratetoTextView startDay = (DratetoTextView)pageView.findViewById(IdRes.startDay);
        DratetoTextView totalTitle = (DratetoTextView)pageView.findViewById(IdRes.totalTitle);
        DratetoTextView totalVol = (DratetoTextView)pageView.findViewById(IdRes.totalVol);
        View quotePrice_under_line = pageView.findViewById(IdRes.quotePrice_under_line);
    	
        imgAddCustom.setVisibility(View.VISIBLE);
        PercentRelativeLayout.LayoutParams quotePriceP = (PercentRelativeLayout.LayoutParams) quotePrice.getLayoutParams();
		quotePriceP.getPercentLayoutInfo().widthPercent = 0.30F;
		quotePrice.setLayoutParams(quotePriceP); 	
		
		PercentRelativeLayout.LayoutParams quotePrice_under_lineP = (PercentRelativeLayout.LayoutParams) quotePrice_under_line.getLayoutParams();
		quotePrice_under_lineP.getPercentLayoutInfo().widthPercent = 0.30F;
		quotePrice_under_line.setLayoutParams(quotePrice_under_lineP);
		
		PercentRelativeLayout.LayoutParams upDnlayoutP = (PercentRelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
		upDnlayoutP.getPercentLayoutInfo().widthPercent = 0.30F;
		upDnlayout.setLayoutParams(upDnlayoutP);

		LinearLayout imgAlert_layout = (LinearLayout)pageView.findViewById(IdRes.imgAlert_layout);
        PercentRelativeLayout.LayoutParams imgAlert_layoutP = (PercentRelativeLayout.LayoutParams) imgAlert_layout.getLayoutParams();
        imgAlert_layoutP.getPercentLayoutInfo().widthPercent = 0.05F;
        imgAlert_layout.setLayoutParams(imgAlert_layoutP);

        LinearLayout buy = (LinearLayout)pageView.findViewById(IdRes.buy);
        PercentRelativeLayout.LayoutParams buyP = (PercentRelativeLayout.LayoutParams) buy.getLayoutParams();
		  buyP.getPercentLayoutInfo().widthPercent = 0.18F;
		  buy.setLayoutParams(buyP);
		  
		  LinearLayout sell = (LinearLayout)pageView.findViewById(IdRes.sell);
		  PercentRelativeLayout.LayoutParams sellP = (PercentRelativeLayout.LayoutParams) sell.getLayoutParams();
		  sellP.getPercentLayoutInfo().widthPercent = 0.18F;
		  // addRule with 0 clears ALIGN_PARENT_RIGHT, so sell is placed left of the add button
		  // instead of at the right edge.
		  sellP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		  sellP.addRule(RelativeLayout.LEFT_OF,IdRes.imgAddCustom);
		  
		  PercentRelativeLayout.LayoutParams startDayTitleP = (PercentRelativeLayout.LayoutParams) startDayTitle.getLayoutParams();
		  startDayTitleP.getPercentLayoutInfo().widthPercent = 0.05F;
		  startDayTitle.setLayoutParams(startDayTitleP);
		  
		  PercentRelativeLayout.LayoutParams startDayP = (PercentRelativeLayout.LayoutParams) startDay.getLayoutParams();
		  startDayP.getPercentLayoutInfo().widthPercent = 0.12F;
		  startDay.setLayoutParams(startDayP); 
		  
		  PercentRelativeLayout.LayoutParams totalTitleP = (PercentRelativeLayout.LayoutParams) totalTitle.getLayoutParams();
		  totalTitleP.getPercentLayoutInfo().widthPercent = 0.05F;
		  totalTitle.setLayoutParams(totalTitleP);
		  
		  PercentRelativeLayout.LayoutParams totalP = (PercentRelativeLayout.LayoutParams) totalVol.getLayoutParams();
		  totalP.getPercentLayoutInfo().widthPercent = 0.12F;
		  totalVol.setLayoutParams(totalP); 
    }

    private void setTheme(){
    }
    
    /**
     * Order matters: the rebind sets the drawer's visibility, adjustPageWidth reads it, and
     * MSG_LAYOUT_LAND is queued so the key rebind runs after the current message.
     */
    private void refreshCurrentPage(){
    	refreshCurrentPageData(false);
    	adjustPageWidth();
    	Message msg = uiHandler.obtainMessage();
    	msg.what = MSG_LAYOUT_LAND;
        uiHandler.sendMessage(msg);
    }
    
	/*
	 * isAutoScale: when true, the alert drawer is not opened automatically.
	 * */
    private void refreshCurrentPageData(boolean isAutoScale){		
		// Rebinds the visible page to currentItem. Without an alert setting it applies normal
		// visibility and shows the drawer for active alerts; with one it rebinds the values and
		// hands the page to setupTopQuoteFrame.
		View v = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
    	if(v==null)
    		return;
    	DratetoTextView t_upDnPrice = (DratetoTextView)v.findViewById(IdRes.upDnPrice);
    	DratetoTextView t_range = (DratetoTextView)v.findViewById(IdRes.range);
    	DratetoTextView t_quotePrice = (DratetoTextView)v.findViewById(IdRes.quotePrice);
    	DratetoTextView t_buyPrice = (DratetoTextView)v.findViewById(IdRes.buyPrice);
    	DratetoTextView t_sellPrice = (DratetoTextView)v.findViewById(IdRes.sellPrice);
    	DratetoTextView t_startDay = (DratetoTextView)v.findViewById(IdRes.startDay);
    	DratetoTextView t_totalVol = (DratetoTextView)v.findViewById(IdRes.totalVol);
    	ImageView iv_addCustom = (ImageView)v.findViewById(IdRes.imgAddCustom);
    	UpDownImage iv_upDn = (UpDownImage)v.findViewById(IdRes.imgUpDn);
    	ImageView iv_alert = (ImageView)v.findViewById(IdRes.imgAlert);
    	MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) v.findViewById(IdRes.drawer);
    	TextView tv_content = (TextView)v.findViewById(IdRes.content);
    	
        // Normal path: the item has no alert setting.
        if(currentItem!=null&&currentItem.alertSetting==null) {        	
        	applyPageVisibility(iv_addCustom, iv_upDn, iv_alert, drawer);
        	
        	// Snapshot used by updateUpDownType right below.
        	lastPrice = currentItem.deal;
        	referencePrice = currentItem.referencePrice;
        	previousClose = currentItem.yesterdayClose;
            stateText = "";
            
	        // Same alert rule as setupTopQuoteFrame: a non-"0" alert type with a warning always
	        // shows the drawer, without a warning the status-flag bits decide.
	        if(currentItem.alertType != null && !currentItem.alertType.equals("0")) {
	        	if(currentItem.warning != null) {
		        	t_quotePrice.setIsStockDetailTopQuoteFrame(true);
		        	
		        	String contentKey = "STOCK_ALERT_" + currentItem.alertType;
	                if(AppConfig.layoutVersion == 2)
	                    DisplayUtil.setFitText(tv_content, getConfigProperties(activity).getProperty(contentKey, ""), (int)(DisplayUtil.getScreenWidth(activity)/2.0F-DisplayUtil.dpToPx(activity, 15)), DisplayUtil.dpToPx(activity, quotePriceFontSize));
	                else
	                    DisplayUtil.setFitText(tv_content, getConfigProperties(activity).getProperty(contentKey, ""), (int)(DisplayUtil.getScreenWidth(activity)/2.0F-DisplayUtil.dpToPx(activity, 25)), DisplayUtil.dpToPx(activity, quotePriceFontSize));
	                	
					drawer.setVisibility(View.VISIBLE);
					if(!isAutoScale){
						uiHandler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100L);
					}
	            } else {
	        		long value = 0;
					try {
						value = Long.parseLong(currentItem.statusFlags);
					} catch (Exception e) {
					}
					// Positive flags with bits 0x80, 0x100 and 0x200 clear; for example 1 passes
					// and 129 (0x81) does not.
					if(value>0&&(value&0x80)<=0&&(value&0x100)<=0&&(value&0x200)<=0){
						t_quotePrice.setIsStockDetailTopQuoteFrame(true);
			        	drawer.setVisibility(View.VISIBLE);
						if(!isAutoScale){
							uiHandler.sendEmptyMessageDelayed(MSG_OPEN_DRAWER, 100L);
						}
					}
				}
	        } else {
	        	t_quotePrice.setIsStockDetailTopQuoteFrame(false);
	        }
	        t_quotePrice.setSTKItem(currentItem);
	        t_quotePrice.invalidate();
	        t_upDnPrice.setSTKItem(currentItem);
	        t_upDnPrice.invalidate();
	        t_range.setSTKItem(currentItem);
	        t_range.invalidate();		        	
        	t_buyPrice.setSTKItem(currentItem);
        	t_buyPrice.invalidate();
        	t_sellPrice.setSTKItem(currentItem);
        	t_sellPrice.invalidate();		        	
        	t_startDay.setSTKItem(currentItem);
        	t_startDay.invalidate();
        	t_totalVol.setSTKItem(currentItem);
        	t_totalVol.invalidate();
        	updateUpDownType(iv_upDn, t_quotePrice);
        	setAlertVisible(iv_alert);    		        	
        	if(AppConfig.layoutVersion == 2) {
            	if(isCompactMode()) {
        			iv_addCustom.setVisibility(View.VISIBLE);
            	} else {
            		iv_addCustom.setVisibility(View.GONE);
            	}
            } else {
            	iv_addCustom.setVisibility(View.VISIBLE);
            }
        	// setOnClickListener replaces the earlier listener, so each refresh rebinds the button
        	// to the current item. A tap loads all custom list codes and groups, then opens the
        	// order popup.
        	iv_addCustom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {                	
					customListStore.listCodes(activity, EnumSet.CustomListType.ALL);
					customListStore.listGroups(activity, EnumSet.CustomListType.ALL);
					StockPopup.showOrderPopup(activity, loadingIndicator, functionBundle, currentItem, false);
                }
            });
            
        } else {       
            t_upDnPrice.setSTKItem(currentItem);
        	t_upDnPrice.invalidate();
        	t_range.setSTKItem(currentItem);
        	t_range.invalidate();
        	updateUpDownType(iv_upDn, t_quotePrice);
        	t_quotePrice.setSTKItem(currentItem);
        	t_quotePrice.invalidate();
        	t_buyPrice.setSTKItem(currentItem);
        	t_buyPrice.invalidate();
        	t_sellPrice.setSTKItem(currentItem);
        	t_sellPrice.invalidate();		        	
        	t_startDay.setSTKItem(currentItem);
        	t_startDay.invalidate();
        	t_totalVol.setSTKItem(currentItem);
        	t_totalVol.invalidate();		        	
        	
        	if (currentItem != null && currentItem.alertSetting != null){        		
        		setupTopQuoteFrame(v);
        	}
        }
    }

    /**
     * Applies the shared alertVisible flag to the given icon.
     */
    private void setAlertVisible(ImageView imgAlert){
    	if(!alertVisible){
    		imgAlert.setVisibility(View.INVISIBLE);
    	}else{
    		imgAlert.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Sets the arrow from lastPrice against previousClose. With a real lastPrice (not empty, "--"
     * or "0") it gives UP if greater, DOWN if different, otherwise BALANCE, so previousClose "--"
     * gives BALANCE. Example: 25.3 vs 25.1 gives UP, 25.1 vs 25.1 gives BALANCE.
     */
    private void updateUpDownType(UpDownImage iv_upDn, DratetoTextView t_quotePrice){  
    	if(lastPrice != null && !lastPrice.equals("") && !lastPrice.equals("--")&&!lastPrice.equals("0")){	  
    	if(previousClose != null && !previousClose.equals("") && !previousClose.equals("--") && Float.parseFloat(lastPrice)>Float.parseFloat(previousClose)){
    		iv_upDn.setUpDownType(UpDownImage.UpDownType.UP);
			iv_upDn.setVisibility(View.VISIBLE);
    	}else if(previousClose != null && !previousClose.equals("") && !previousClose.equals("--") && Float.parseFloat(lastPrice) != Float.parseFloat(previousClose) && !lastPrice.equals("0") && !lastPrice.equals("--")){
    		iv_upDn.setUpDownType(UpDownImage.UpDownType.DOWN);
			iv_upDn.setVisibility(View.VISIBLE);
    	}else{
    		iv_upDn.setUpDownType(UpDownImage.UpDownType.BALANCE);
			iv_upDn.setVisibility(View.VISIBLE);
    	}
    	
    	iv_upDn.invalidate();
    }else{
    	// Only lastPrice "--" gets through this test, so it gets BALANCE; null, "" and "0" hide
    	// the arrow.
    	if(lastPrice != null && !lastPrice.equals("0") && !lastPrice.equals("")){	  
	    	if(!lastPrice.equals("--") && Float.parseFloat(lastPrice) != Float.parseFloat(previousClose)){
				if(Float.parseFloat(lastPrice) > Float.parseFloat(previousClose)){
	    			iv_upDn.setUpDownType(UpDownImage.UpDownType.UP);
					iv_upDn.setVisibility(View.VISIBLE);
				}else{
	    			iv_upDn.setUpDownType(UpDownImage.UpDownType.DOWN);
					iv_upDn.setVisibility(View.VISIBLE);
	    		}
	    	}else{
	    		iv_upDn.setUpDownType(UpDownImage.UpDownType.BALANCE);
				iv_upDn.setVisibility(View.VISIBLE);
	    	}
	    }else{
	    	iv_upDn.setVisibility(View.INVISIBLE);
	    }  	
    	iv_upDn.invalidate();
    }
    
    // Limit code "999999" returns before the text check below, keeping the arrow as set.
    if(currentItem != null && currentItem.limitCode != null && currentItem.limitCode.equals("999999")){
    	setTheme();
    	return;
    }
    // A price view showing "--" hides the arrow whatever was chosen above.
    if(t_quotePrice.getText().toString().equals("--")){
    	iv_upDn.setVisibility(View.INVISIBLE);    	  
    }
  }

    /**
     * A push whose action matches the push key of the current code with status 0 queues a page
     * refresh.
     */
    @Override
    protected void onTelegramEvent(TelegramEvent telegramEvent)
    {
        super.onTelegramEvent(telegramEvent);
        if(telegramEvent.action.equals(PublishTelegram.getInstance().getPushKey(currentItem.code, true)) && telegramEvent.status == 0){
        	uiHandler.sendEmptyMessage(MSG_REFRESH_PAGE);
        }
    }

    /**
     * Reloading conditions runs the full MSG_REFRESH_PRICE path.
     */
    @Override
    public void reloadConditions()
    {
        uiHandler.sendEmptyMessage(MSG_REFRESH_PRICE);
    }

    /**
     * On a fresh start, loads the list, index map, position and a copy of the current item from
     * the last stock bundle, printing and ignoring any failure. On restore it parses the list and
     * item from the saved strings and rebuilds the index map. The lines after the branch read
     * stkItems, so one branch must have loaded it.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(bundle == null){
        	try{
	        	if(AlertHelper.getLastStockBundle()!=null){        			
					Bundle stkBundle = AlertHelper.getLastStockBundle();
					// ArrayList.clone is shallow: the list is new but its items are the ones in
					// the bundle.
					stkItems = (ArrayList<STKItem>) stkBundle.getParcelableArrayList(BundleKeys.STOCK_ARRAYLIST).clone();
					itemIndexBundle = stkBundle.getBundle(BundleKeys.STOCK_INDEX_BUNDLE);
					currentPosition = stkBundle.getInt(BundleKeys.STOCK_POSITION);
					currentItem = new STKItem();
					STKItem item = stkItems.get(currentPosition);
					ByteUtil.copy(currentItem, item);  	
	        	}
        	}catch (Exception e) {
				e.printStackTrace();
			}
        } else {
        	currentPosition = bundle.getInt("mPosition");
        	if(bundle.containsKey("ItemSetString"))
                stkItems = STKItem.parseList(bundle.getString("ItemSetString"));
            if(bundle.containsKey("stkItemString"))
                currentItem = STKItem.parse(bundle.getString("stkItemString"));
        	
        	if(stkItems!=null){
        		itemIndexBundle = new Bundle();
        		// With duplicate codes the later index wins in the map.
        		for(int i=0;i<stkItems.size();i++){
        			itemIndexBundle.putInt(stkItems.get(i).code, i);
        		}
        	}
        }
        
        arrowSymbols = new String[] {
            activity.getString(StringIds.TriangleUp), activity.getString(StringIds.Circle), activity.getString(StringIds.TriangleDown)
        };
        
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);
        
        itemCount = stkItems.size();
        // currentItem is set again to the list element at the position, replacing the copy made
        // above.
        currentItem = stkItems.get(currentPosition);
        gid = ConfigUtil.getValue(activity,"GID_" + AppConfig.productId + "_" + AppConfig.subProductId);
        updateFontSizes();
        
        // New cache for adjustPageWidth; any earlier shrink records are gone.
        stateStorage = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The inflated pager itself is the fragment's root view.
    	viewPager = (ViewPager)inflater.inflate(LayoutIds.quote_item_page, container, false);
        adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        // Saving is off so the pager doesn't restore its own page; the fragment saves and restores
        // the position itself.
        viewPager.setSaveEnabled(false);
        
        // Starting away from page 0 marks the first selection callback to be swallowed.
        if(currentPosition != 0)
        	pendingInitialPage = true;
        
        viewPager.addOnPageChangeListener(pageChangeListener);
        return viewPager;
    }
    
    /**
     * Clears the flags, the static callback, the page listeners and every queued message, so
     * delayed messages don't run against the pager once its view is destroyed.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        pendingCallback = null;
        pageSettling = false;
        setCallback(null);
        viewPager.clearOnPageChangeListeners();
        uiHandler.removeCallbacksAndMessages(null);
    }
    
  /**
   * Clears the static alert listener on the same class that createPageView chose by layout
   * version.
   */
  @Override
    	public void onDetach() {
  	  super.onDetach();
      if (AppConfig.layoutVersion == 3)
      	AlertNotificationFragment2.setStateListener(null);
      else
    	  AlertNotificationFragment.setAlertListener(null);
    }
  
    @Override
  	public void onResume() {
  		super.onResume();
  	}
	
  /**
   * The keys "ItemSetString", "stkItemString" and "mPosition" must match what onCreate reads back.
   */
  @Override
  	public void onSaveInstanceState(Bundle outBundle) {
  		super.onSaveInstanceState(outBundle);
  		if(stkItems!=null)
  			outBundle.putString("ItemSetString", STKItem.serialize(stkItems));
  		if(currentItem!=null)
            outBundle.putString("stkItemString", currentItem.serialize());
  		outBundle.putInt("mPosition", currentPosition);
  	}

	@Override
	public void onReset() {
	}

	/**
	 * Merges the update into currentItem, then posts MSG_ALERT_BLINK so the flash and the rebind
	 * run on the handler's thread.
	 */
	@Override
	public void onItemUpdated(STKItem old, STKItem newItem) {
		ByteUtil.merge(currentItem, newItem, Boolean.TRUE);
		
		Message m = Message.obtain(uiHandler, MSG_ALERT_BLINK);
		m.sendToTarget();
	}
	
}
