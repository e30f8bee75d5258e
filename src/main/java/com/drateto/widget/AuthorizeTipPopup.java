/*
 * Builds a popup holding two configured message lines and places it next to an anchor view, with
 * an arrow pointing back at the anchor. The constructor inflates the layout, adds the text and
 * sets it as the popup content. showAtAnchor measures that content at its natural size, puts the
 * popup above or below the anchor depending on which side has more room, and clamps it
 * horizontally to the screen. Where the content does not fit, it shrinks the scroller. It then
 * positions the visible arrow, picks an entry animation, and shows popupWindow at the computed
 * screen position.
 */
package com.drateto.widget;

import com.drateto.function.R;
import com.drateto.function.StyleIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

/***
 * 功能介紹  : 顯示視窗
 */
public class AuthorizeTipPopup extends BasePopup implements PopupWindow.OnDismissListener {
	private int textSizeDp 		= 16;
	private int animationType;
	
	private View contentView2;
	private ViewGroup bodyContainer;	
	private ImageView arrowUp, arrowDown;
	private ScrollView scroller;
	
	public AuthorizeTipPopup(Context context) {
		super(context);
		inflateContent(R.layout.popup_dialog);
		// Selects the position-dependent case in applyAnimation, which picks left, center or right
		// from where the anchor sits on screen.
		animationType	= 5;		
	}
	
	public void inflateContent(int layoutId) {
		LayoutInflater inflaterPopup = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView2 = (ViewGroup) inflaterPopup.inflate(layoutId, null);
		bodyContainer = (ViewGroup) contentView2.findViewById(R.id.body);
		String item1=ConfigLoader.loadMessages(context).getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM1","");
		String item2=ConfigLoader.loadMessages(context).getProperty("MOBILE_AUTHORIZE_DESCRIPTION_ITEM2","");
		// Each message line starts with a full-width space, and the lines are joined by a newline.
		// A missing key gives "", so that line holds only the space.
		String content="　"+item1 +"\n"+
		"　"+ item2;
		
		TextView valueText = new TextView(context);
		valueText.setTextColor(Color.BLACK);		
		// The context is cast to Activity here, so building this popup from a non-Activity context
		// throws ClassCastException.
		DisplayUtil.fitTextSize(valueText, "", (int)DisplayUtil.getScreenWidth((Activity)context), DisplayUtil.dpToPx((Activity)context, textSizeDp));
		valueText.setText(content);
		valueText.setPadding(10, 10, 10, 10);
		bodyContainer.addView(valueText);
		
		arrowDown    = (ImageView) contentView2.findViewById(R.id.arrow_down);
		arrowUp      = (ImageView) contentView2.findViewById(R.id.arrow_up);
		scroller     = (ScrollView) contentView2.findViewById(R.id.scroller);
		
		contentView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		setContentView(contentView2);
	}
	
	public void showAtAnchor(View anchor) {
		show();		
		int[] location    = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect   = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		int screenWidth   = windowManager.getDefaultDisplay().getWidth();
		int screenHeight  = windowManager.getDefaultDisplay().getHeight();
		// 計算箭頭位置與popup位置及動畫型態
		int xPos, yPos, arrowPos;
        // The popup goes on the side with more room. For example, with anchor top 900, anchor
        // bottom 960 and screen height 1280, 900 > 320 picks above.
        boolean onTop 	  = anchorRect.top > screenHeight - anchorRect.bottom;
        // UNSPECIFIED specs give the content's natural size, unconstrained by the screen. The
        // arrow width read later also relies on this measure pass.
        contentView2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentHeight = contentView2.getMeasuredHeight();
        int contentWidth  = contentView2.getMeasuredWidth();
		// 調整x軸座標
		if ((anchorRect.left + contentWidth) > screenWidth) {
	        // Aligns the popup's right edge with the anchor's right edge. With screen 1080, anchor
	        // left 800, anchor width 100 and content 400: 1200 > 1080, so xPos = 800 - 300 = 500
	        // and arrowPos = 850 - 500 = 350.
	        xPos	  = anchorRect.left - (contentWidth - anchor.getWidth());
	        xPos	  = (xPos < 0) ? 0 : xPos;
	        arrowPos  = anchorRect.centerX() - xPos;
			// popup内容的宽度大于屏幕的宽度，则需要强制至屏幕宽
	        if (xPos == 0) {
	    		// If the clamp hit 0, the scroller is forced to 15/16 of the screen width and
	    		// centred. For a 1080 screen, maxWidth is 1012 and xPos is 34.
	    		int maxWidth = screenWidth*15/16;
	    		scroller.getLayoutParams().width = maxWidth;
	            arrowPos = anchorRect.centerX() - (screenWidth - maxWidth)/2;
	            xPos     = (screenWidth - maxWidth)/2;
	        }
        }
		else {
			// An anchor wider than the content centres the popup on the anchor; otherwise the
			// popup starts at the anchor's left edge.
			xPos = (anchor.getWidth() > contentWidth) ? anchorRect.centerX() - (contentWidth/2) : anchorRect.left;
	        arrowPos = anchorRect.centerX() - xPos;
		}
		
		// 調整Y軸座標
		if (onTop) {
			yPos = anchorRect.top - contentHeight;				
			// popup內容高度是否大於錨點上方空間
			if (contentHeight > anchorRect.top) {
				// When the content is taller than the space above, the scroller height is capped
				// and the popup is pinned at y = 15 instead of ending at the anchor top.
				int maxHeight = anchorRect.top - anchor.getHeight();
				yPos = 15;
				scroller.getLayoutParams().height = maxHeight;
			}
		}
		else {
			// 更新popup外層画面位置
			yPos = anchorRect.bottom;
			// popup内容高度是否能展开至最大
			if (contentHeight > screenHeight - anchorRect.bottom) {
				// Below the anchor, the scroller is capped to the space left under the anchor.
				// Otherwise it is reset to wrap its content, which clears any cap set by an
				// earlier call.
				int maxHeight = screenHeight - anchorRect.bottom;
				scroller.getLayoutParams().height = maxHeight;
			} else {
				scroller.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		// 更新arrow位置
		updateArrowPosition((onTop) ? R.id.arrow_down : R.id.arrow_up, arrowPos);
		applyAnimation(screenWidth, anchorRect.centerX(), onTop);			
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);		
    }
	
	/**
	 * Despite its name, arrowPos carries a view id that picks which arrow to show. requestedX is
	 * the anchor centre in popup coordinates, and the left margin offsets it by half the up
	 * arrow's measured width so the arrow is centred there.
	 */
	private void updateArrowPosition(int arrowPos, int requestedX) {						
		View showArrow = (arrowPos == R.id.arrow_up) ? arrowUp : arrowDown;
		View hideArrow = (arrowPos == R.id.arrow_up) ? arrowDown : arrowUp;
		int arrowWidth = arrowUp.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        param.leftMargin = requestedX - arrowWidth / 2;			                       
        // INVISIBLE keeps the hidden arrow's layout space, so the body does not shift between the
        // above and below layouts.
        hideArrow.setVisibility(View.INVISIBLE);		
	}
	
	
	/**
	 * Here requestedX is the anchor centre on screen. In case 5, xPos is compared with screen
	 * quarters: for a 1080 screen, up to 270 picks left, 271 to 809 picks center, and 810 or more
	 * picks right.
	 */
	private void applyAnimation(int screenWidth, int requestedX, boolean onTop) {
		int arrowWidth = arrowUp.getMeasuredWidth();
		int xPos = requestedX - (arrowWidth/2);
		switch (animationType) {
		case 1:
			popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Left : StyleIds.Animations_PopDownMenu_Left);
			break;
		case 2:
			popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Right : StyleIds.Animations_PopDownMenu_Right);
			break;
		case 3:
			popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Center : StyleIds.Animations_PopDownMenu_Center);
			break;
		case 4:
			popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Reflect : StyleIds.Animations_PopDownMenu_Reflect);
			break;
		case 5:
			if (xPos <= screenWidth / 4)
				popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Left : StyleIds.Animations_PopDownMenu_Left);
			else if (xPos > screenWidth / 4 && xPos < screenWidth/4*3)
				popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Center : StyleIds.Animations_PopDownMenu_Center);
			else
				popupWindow.setAnimationStyle((onTop) ? StyleIds.Animations_PopUpMenu_Right : StyleIds.Animations_PopDownMenu_Right);
			break;
		}
	}
	
	@Override
	public void onDismiss() {		
	}
	
}
