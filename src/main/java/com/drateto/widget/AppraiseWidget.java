/*
 * Builds a three-column rating table: a title row with left and right labels around a centre
 * total, and a ListView whose rows show a face widget on each side of a text label. The
 * constructor reads the title and row labels from config properties as comma-separated lists,
 * sizes the per-side data arrays to the row count, pulls colours from the current skin, and calls
 * build(). build() measures the labels to size the columns, then gives the side arrays to a new
 * ItemAdapter. The public setters only change fields, so a caller must call reload() afterwards to
 * rebuild the layout with the new values.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import java.util.ArrayList;

public class AppraiseWidget extends LinearLayout
{
	/**
	 * Renders one row per label, with a left face, centre text and right face. getView() indexes
	 * every side array by position, so each array must be at least as long as rowItems.
	 */
	private class ItemAdapter extends BaseAdapter
	{
		private String[] rowItems = null;
		private int rowCount = 0;
		private int[] leftValues;
		private boolean[] leftChecked;
		private int[] leftColors;// 點線的顏色
		private int leftColor = 0;// 點線框的顏色
		private int leftBorderWidth = 0;// 點線框的寬度
		private int[] rightValues;
		private boolean[] rightChecked;
		private int[] rightColors;// 點線的顏色
		private int rightColor = 0;// 點線框的顏色
		private int rightBorderWidth = 0;// 點線框的寬度
		/**
		 * Width given to the auto-sized centre text, which is the centre column width minus
		 * textSize (set by setWidths).
		 */
		private int columnWidth = 0;
		/**
		 * Row height applied to the inflated row and to its centre TextView, as distinct from
		 * itemHeight, which sizes the faces.
		 */
		private int height = 0;
		private int itemWidth = 0;
		private int itemHeight = 0;
		private int textSize = 0;
		private int padding = 0;
		private int bgColor = 0;

		public void setItemBGColor(int bgColor)
		{
			this.bgColor = bgColor;
		}

		public void setTextSize(int size)
		{
			textSize = size;
		}

		/**
		 * rowCount is cached from the array here, so a null argument throws NullPointerException
		 * rather than producing an empty list.
		 */
		public void setRowItems(String[] rowItems)
		{
			this.rowItems = rowItems;
			rowCount = rowItems.length;
		}

		/**
		 * Keeps references to the caller's arrays rather than copies, so later writes into those
		 * arrays show up the next time a row is bound.
		 */
		public void setLeftData(int[] values, boolean[] checked, int[] colors, int centerColor, int borderWidth)
		{
			leftValues = values;
			leftChecked = checked;
			leftColors = colors;
			leftColor = centerColor;
			leftBorderWidth = borderWidth;
		}

		public void setItemSize(int width, int height)
		{
			itemWidth = width;
			itemHeight = height;
		}

		public void setItemPadding(int padding)
		{
			this.padding = padding;
		}

		public void setRightData(int[] values, boolean[] checked, int[] colors, int centerColor, int borderWidth)
		{
			rightValues = values;
			rightChecked = checked;
			rightColors = colors;
			rightColor = centerColor;
			rightBorderWidth = borderWidth;
		}

		@Override
		public int getCount()
		{
			// No rows until setRowItems has run, which keeps the ListView empty instead of reading
			// null arrays.
			if(rowItems == null)
			{
				return 0;
			}

			return rowCount;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Uses the holder pattern: a new row is inflated, sized and cached in its tag once, and a
		 * recycled row reuses the cached views. Both paths then reset and rebind the row to the
		 * current position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// Only freshly inflated rows get their layout sizes set, because a recycled row keeps
			// the sizes it was given here.
			if(convertView == null)
			{
				holder = new ViewHolder();

				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_appraise, parent, false);
				convertView.getLayoutParams().height = height;

				convertView.findViewById(IdRes.content_left_layout).getLayoutParams().width = itemWidth;
				convertView.findViewById(IdRes.content_left_layout).getLayoutParams().height = itemHeight;

				holder.leftFace = (FaceWidget) convertView.findViewById(IdRes.content_left);
				holder.leftFace.getLayoutParams().width = itemWidth;
				holder.leftFace.getLayoutParams().height = itemHeight;
				holder.leftFace.setFace(leftValues[position], Color.GREEN, Color.BLACK, itemWidth, itemHeight, 0, false, true);

				holder.centerText = (TextView) convertView.findViewById(IdRes.content_center);
				holder.centerText.getLayoutParams().height = height;
				holder.centerText.setBackgroundColor(bgColor);
				holder.centerText.setTextColor(SkinUtility.getSkinColor(ThemeColors2.titleText));
				holder.centerText.setGravity(Gravity.CENTER);

				convertView.findViewById(IdRes.content_right_layout).getLayoutParams().width = itemWidth;
				convertView.findViewById(IdRes.content_right_layout).getLayoutParams().height = itemHeight;

				holder.rightFace = (FaceWidget) convertView.findViewById(IdRes.content_right);
				holder.rightFace.getLayoutParams().width = itemWidth;
				holder.rightFace.getLayoutParams().height = itemHeight;
				holder.rightFace.setFace(rightValues[position], Color.RED, Color.BLACK, itemWidth, itemHeight, 0, true, false);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset each recycled row to neutral faces and empty text before rebinding, so nothing
			// from the position it last showed remains if the bind below sets only part of the
			// state.
			holder.leftFace.setFace(leftValues[position], Color.GREEN, Color.BLACK, 0, 0, 0, false, true);// 重置
			holder.centerText.setText("");// 重置
			holder.rightFace.setFace(rightValues[position], Color.RED, Color.BLACK, 0, 0, 0, true, false);// 重置

			// The real bind: each face takes its value, colour and checked state for this row,
			// plus the side's frame colour and border width. The boolean after the checked flag is
			// true on the left and false on the right.
			holder.leftFace.setFace(leftValues[position], leftColors[position], leftColor, itemWidth, itemHeight, leftBorderWidth, leftChecked[position], true);
			DisplayUtil.setAutoSizeText(holder.centerText, rowItems[position], columnWidth, textSize);
			holder.rightFace.setFace(rightValues[position], rightColors[position], rightColor, itemWidth, itemHeight, rightBorderWidth, rightChecked[position], false);

			return convertView;
		}

		/**
		 * Reads textSize, so setTextSize must run before this method. Example: centerWidth 222 and
		 * textSize 48 give columnWidth 174.
		 */
		public void setWidths(int centerWidth, int height)
		{
			columnWidth = centerWidth - textSize;
			this.height = height;
		}

	}

	/**
	 * Caches the three views of a row in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		FaceWidget leftFace;
		TextView centerText;
		FaceWidget rightFace;
	}

	private final int defaultTextSize = 16;
	private final int defaultTitleHeight = 48;
	private final int defaultContentHeight = 48;
	private final int defaultPadding = 5;
	private final int defaultBGColor = 0xFF30083A;

	private Activity activity;
	private String[] titleText;
	private String[] rowItemText;
	private int titleTextSize;
	private int titleHeight;
	private int contentHeight;
	private int leftRightPadding;
	private int centerContentBGColor;
	private int contentBGColor;
	private int leftRightBGColor;
	private int leftRightTitleTextColor;
	private int centerTitleTextColor;
	private int centerTitleBGColor;
	private int[] leftValues;
	private boolean[] leftChecked;
	private int[] leftColors;// 點線的顏色
	private int leftColor;// 點線框的顏色
	private int leftBorderWidth;// 點線框的寬度
	private boolean leftEnabled;
	private int[] rightValues;
	private boolean[] rightChecked;
	private int[] rightColors;// 點線的顏色
	private int rightColor;// 點線框的顏色
	private int rightBorderWidth;// 點線框的寬度
	private ListView listView;
	private boolean initialized;
	private ItemAdapter adapter;
	private String total;

	public AppraiseWidget(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AppraiseWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The cast requires the context to be an Activity, since its layout inflater is used for
		// both the widget and its rows.
		activity = (Activity) context;

		// Title text needs at least three comma-separated entries: index 0 is the left label,
		// index 2 is the right label, and index 1 is used only to size the centre column.
		titleText = ConfigLoader.getProperties(activity).getProperty("APPRAISE_WIDGET_TITLE_TEXT").split(",");
		rowItemText = ConfigLoader.getProperties(activity).getProperty("APPRAISE_WIDGET_ROW_ITEM_TEXT").split(",");
		titleTextSize = (int) DisplayUtil.dpToPx(activity, defaultTextSize);
		titleHeight = (int) DisplayUtil.dpToPx(activity, defaultTitleHeight);
		contentHeight = (int) DisplayUtil.dpToPx(activity, defaultContentHeight);
		leftRightPadding = (int) DisplayUtil.dpToPx(activity, defaultPadding);
		centerContentBGColor = defaultBGColor;
		contentBGColor = SkinUtility.getSkinColor(ThemeColors2.contentBackground);
		leftRightBGColor = SkinUtility.getSkinColor(ThemeColors2.titleSideBackground);
		leftRightTitleTextColor = SkinUtility.getSkinColor(ThemeColors2.textColor);
		centerTitleTextColor = SkinUtility.getSkinColor(ThemeColors2.titleText);
		centerTitleBGColor = SkinUtility.getSkinColor(ThemeColors2.titleCenterBackground);
		// The side arrays are sized from the row labels read just above, which keeps getView's
		// indexing in range until setRowItemText or the column setters change one without the
		// other.
		leftValues = new int[rowItemText.length];
		leftChecked = new boolean[rowItemText.length];
		leftColors = new int[rowItemText.length];
		leftColor = SkinUtility.getSkinColor(ThemeColors2.frameColor);
		leftBorderWidth = (int) DisplayUtil.dpToPx(activity, 1);
		leftEnabled = false;
		rightValues = new int[rowItemText.length];
		rightChecked = new boolean[rowItemText.length];
		rightColors = new int[rowItemText.length];
		rightColor = SkinUtility.getSkinColor(ThemeColors2.frameColor);
		rightBorderWidth = (int) DisplayUtil.dpToPx(activity, 1);
		initialized = true;
		total = "0";// default

		// Building in the constructor means the default config and skin values take effect at
		// once. Setter changes need reload().
		build();
	}

	/**
	 * Inflates the layout, sizes the three columns from text length, styles the titles and
	 * attaches a new adapter. Because it appends a fresh root, it is only called on an empty
	 * widget, either from the constructor or after reload() clears it.
	 */
	private void build()
	{
		setOrientation(VERTICAL);
		View root = activity.getLayoutInflater().inflate(LayoutIds.appraise_widget_layout, this, false);
		addView(root);

		// Collects the centre title entry together with every row label, so the centre column is
		// wide enough for the longest of them.
		ArrayList<String> list = new ArrayList<String>();
		list.add(titleText[1]);
		int len = rowItemText.length;
		for(int i = 0; i < len; i++)
		{
			list.add(rowItemText[i]);
		}

		// 1.決定 Width 以及 padding
		int max = 0, size = list.size();
		for(int i = 0; i < size; i++)
		{
			if(list.get(i).length() > max)
			{
				max = list.get(i).length();
			}
		}

		// Width assumes each character takes about one titleTextSize. Example: a longest string of
		// 4 characters, titleTextSize 48 px and padding 15 px give centerWidth 4*48+30 = 222. On a
		// 1080 px screen each side gets (1080-222)/2 - 48 = 381 px.
		int centerWidth = max * titleTextSize + leftRightPadding * 2, leftRightWidth =(int)((DisplayUtil.getScreenWidth(activity) - centerWidth) / 2.0f - titleTextSize); // 左 / 右 寬度

		// 2.標題高度
		LinearLayout ll = (LinearLayout) root.findViewById(IdRes.title_layout);
		ll.getLayoutParams().height = titleHeight;

		// 3.左邊標題
		TextView tv = (TextView) root.findViewById(IdRes.title_left);
		tv.setBackgroundColor(leftRightBGColor);
		DisplayUtil.setAutoSizeText(tv, titleText[0], leftRightWidth - leftRightPadding * 2, titleTextSize);
		tv.setTextColor(leftRightTitleTextColor);
		tv.getLayoutParams().width = leftRightWidth;

		// 4.中間標題
		tv = (TextView) root.findViewById(IdRes.title_center);
		// The centre title shows the total rather than titleText[1], so setTotal needs a reload()
		// before it appears.
		DisplayUtil.setAutoSizeText(tv, total, centerWidth - leftRightPadding * 2, titleTextSize);
		tv.setTextColor(centerTitleTextColor);
		tv.setBackgroundColor(centerTitleBGColor);

		// 5.右邊標題
		tv = (TextView) root.findViewById(IdRes.title_right);
		tv.setBackgroundColor(leftRightBGColor);
		DisplayUtil.setAutoSizeText(tv, titleText[2], leftRightWidth - leftRightPadding * 2, titleTextSize);
		tv.setTextColor(leftRightTitleTextColor);
		tv.getLayoutParams().width = leftRightWidth;

		// 6.List
		listView = (ListView) root.findViewById(IdRes.listview);
		// A new adapter is made on every build, so it picks up the current side arrays. Call order
		// matters: setTextSize must come before setWidths, because setWidths subtracts the text
		// size.
		adapter = new ItemAdapter();
		adapter.setRowItems(rowItemText); // 設定每列項目
		adapter.setTextSize((int) DisplayUtil.dpToPx(activity, 16));
		adapter.setWidths(centerWidth, contentHeight);// 寬, 高
		adapter.setItemSize(leftRightWidth, contentHeight);// 點選項的寬 / 高
		adapter.setItemPadding(leftRightPadding);
		adapter.setItemBGColor(centerContentBGColor);
		adapter.setLeftData(leftValues, leftChecked, leftColors, leftColor, leftBorderWidth);
		adapter.setRightData(rightValues, rightChecked, rightColors, rightColor, rightBorderWidth);

		// A zero cache colour hint keeps the ListView from painting a solid colour behind rows
		// while scrolling, so the content background stays visible.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(contentBGColor);
	}

	/**
	 * Clearing the views first keeps a second root from being stacked under the old one. All
	 * setter values are applied only here.
	 */
	public void reload()
	{
		removeAllViews();
		build();
	}

	/**
	 * 填入左邊資料
	 *
	 * @param values 點註解的圖示
	 * @param checked 是否點選
	 * @param colors 點的圖示顏色
	 * @param centerColor 框線的顏色
	 * @param borderWidth 框線的寬度
	 */
	public void setLeftColumn(int[] values, boolean[] checked, int[] colors, int centerColor, int borderWidth)
	{
		// Takes effect at the next reload(). The arrays must hold at least as many entries as
		// there are row labels, or getView will index past their end.
		leftValues = values;
		leftChecked = checked;
		leftColors = colors;
		leftColor = centerColor;
		leftBorderWidth = borderWidth;
	}

	/**
	 * 填入右邊資料
	 *
	 * @param values 點註解的圖示
	 * @param checked 是否點選
	 * @param colors 點的圖示顏色
	 * @param centerColor 框線的顏色
	 * @param borderWidth 框線的寬度
	 */
	public void setRightColumn(int[] values, boolean[] checked, int[] colors, int centerColor, int borderWidth)
	{
		rightValues = values;
		rightChecked = checked;
		rightColors = colors;
		rightColor = centerColor;
		rightBorderWidth = borderWidth;
	}

	public ListView getAppraiseListView()
	{
		return listView;
	}

	/**
	 * 中間 ListView Item內容的背景顏色
	 *
	 * @param centerContentBGColor
	 */
	public void setCenterContentBGColor(int centerContentBGColor)
	{
		this.centerContentBGColor = centerContentBGColor;
	}

	/**
	 * 中間標題的背景顏色
	 *
	 * @param centerTitleBGColor
	 */
	public void setCenterTitleBGColor(int centerTitleBGColor)
	{
		this.centerTitleBGColor = centerTitleBGColor;
	}

	/**
	 * 中間標題文字顏色
	 *
	 * @param centerTitleTextColor
	 */
	public void setCenterTitleTextColor(int centerTitleTextColor)
	{
		this.centerTitleTextColor = centerTitleTextColor;
	}

	/**
	 * 最底部 ListView 背景顏色
	 *
	 * @param contentBGColor
	 */
	public void setContentBGColor(int contentBGColor)
	{
		this.contentBGColor = contentBGColor;
	}

	/**
	 * 設定 ItemList 高度(非標題高度)
	 *
	 * @param contentHeight
	 */
	public void setContentHeight(int contentHeight)
	{
		this.contentHeight = contentHeight;
	}

	/**
	 * 設定左右(LEFT/RIGHT TextView)背景顏色
	 *
	 * @param leftRightBGColor
	 */
	public void setLeftRightBGColor(int leftRightBGColor)
	{
		this.leftRightBGColor = leftRightBGColor;
	}

	/**
	 * 設定Padding
	 *
	 * @param leftRightPadding
	 */
	public void setLeftRightPadding(int leftRightPadding)
	{
		this.leftRightPadding = leftRightPadding;
	}

	/**
	 * 設定左右(LEFT/RIGHT TextView)文字顏色
	 *
	 * @param leftRightTitleTextColor
	 */
	public void setLeftRightTitleTextColor(int leftRightTitleTextColor)
	{
		this.leftRightTitleTextColor = leftRightTitleTextColor;
	}

	/**
	 * 每個 row的值
	 *
	 * @param strs
	 */
	public void setRowItemText(String strs[])
	{
		// Changing the row count without also passing side arrays of matching length through
		// setLeftColumn and setRightColumn leaves getView indexing arrays sized for the old count.
		rowItemText = strs;
	}

	/**
	 * 設定標題高度(非 Content 高度)
	 *
	 * @param height
	 */
	public void setTitleHeight(int height)
	{
		titleHeight = height;
	}

	/**
	 * 第一項是左邊文字，第二項用於計算中間寬度，第三項是右邊文字
	 *
	 * @param strs
	 */
	public void setTitleText(String strs[])
	{
		titleText = strs;
	}

	/**
	 * 設定文字大小
	 *
	 * @param size
	 */
	public void setTitleTextSize(int size)
	{
		titleTextSize = size;
	}

	/**
	 * 設定總票數
	 *
	 * @param str
	 */
	public void setTotal(String str)
	{
		// Shown in the centre title after the next reload(), and defaults to "0".
		total = str;
	}
}
