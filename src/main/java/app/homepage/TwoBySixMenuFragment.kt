/*
 * Shows the home menu as two swipeable pages of a two-column icon grid, each page held as parallel
 * arrays of display names and function codes. createContentView fills those arrays from QAC
 * filtering, from stored preferences (resetting entries no longer offered to 新增/ADD placeholders)
 * or from config defaults. It then copies them into mutable lists and builds a GridPagerAdapter
 * that makes one RecyclerView per page. The page listener keeps pageIndex and the dot indicators
 * in step. A long press opens a dialog of candidates built by appendMenuConfig, and saveAndReload
 * writes the choice into the current page, persists all four comma-joined strings and rebuilds the
 * pages.
 */
package app.homepage

import android.app.FragmentManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import action.ActionHub
import observer.ObserverHub
import storage.PreferenceStore
import app.settings.SettingKeys
import app.ui.Analytics
import app.ui.MarqueeNews
import app.ui.MenuClickHandler
import app.util.ConfigLoader.getConfigProperties
import app.util.DisplayUtil
import app.util.ToastUtil

import com.drateto.function.Menu
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.UserGroup
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.EnumSet.EventType
import com.drateto.variable.`object`.IFunction
import com.drateto.variable.`object`.PrefKeys
import com.drateto.widget.DratetoActionBarButton
import com.dralavia.R

import java.lang.ref.WeakReference

/**
 * TwoBySixMenuFragment
 * 雙欄大圖塊主選單 (2×6 Grid Mode)
 * 支援自訂排序、QAC 模式、MarqueeNews、橫幅廣告
 *
 * 使用 GridPagerAdapter 實作雙頁抽屜佈局
 */
class TwoBySixMenuFragment : Menu() {

    // ================================================================
    //  成員欄位
    // ================================================================

    private lateinit var pageGroup: ViewGroup
    /**
     * Created once in createContentView; saveAndReload reuses the same instance, calling loadPages
     * again and reassigning it to the pager.
     */
    private lateinit var customAdapter: GridPagerAdapter
    private lateinit var viewPager: ViewPager
    /**
     * One dot per page, sized pageCount; the page listener and the dot click handlers index into
     * it by page position.
     */
    private lateinit var tipImages: Array<ImageView?>
    /**
     * Reassigned on every long press in interceptItemLongClick, and dismissed from that dialog's
     * own item click listener.
     */
    private lateinit var selectAccountsDialog: RoundMenuDialog

    // 頁面可變資料
    private var menuNames3: ArrayList<String>? = null
    /**
     * Mutable copies of page one (menuNames3/menuCodes3) and page two (menuNames2/menuCodes2),
     * null until createContentView fills them. saveAndReload edits them by position and re-joins
     * them, so each name list must stay the same length as its code list.
     */
    private var menuCodes3: ArrayList<String>? = null
    private var menuNames2: ArrayList<String>? = null
    private var menuCodes2: ArrayList<String>? = null

    /**
     * 0 or 1, written only by pageChangeListener; decides which page's lists a long-press edit or
     * delete changes.
     */
    private var pageIndex = 0
    /**
     * Page-two codes and names, parallel by index. Replaced wholesale by saveAndReload, read by
     * loadPages for the second grid, and scanned for duplicates before an edit is saved.
     */
    private lateinit var menuCodes2Array: Array<String>
    private lateinit var menuNames2Array: Array<String>
    /**
     * Fixed at two: loadPages builds this many grids and tipImages has this many dots, and
     * createContentView wires click handlers on dots 0 and 1.
     */
    private val pageCount = 2

    // 頁面切換監聽：更新分頁圓點並記錄目前頁
    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Marks the selected dot checked and every other dot unchecked. The loop bound is the
            // adapter count, which equals pageCount after loadPages, so every index stays inside
            // tipImages.
            override fun onPageSelected(position: Int) {
                tipImages[position]?.setBackgroundResource(R.drawable.radio_white_checked)
                for (m in 0 until customAdapter.count) {
                    if (position != m) {
                        tipImages[m]?.setBackgroundResource(R.drawable.radio_white_unchecked)
                    }
                }
                // Later edits go to the page recorded here.
                pageIndex = position
            }
        }

    // ================================================================
    //  GridPagerAdapter - 實作雙頁抽屜佈局
    // ================================================================

    inner class GridPagerAdapter : PagerAdapter() {
        /**
         * Holds the prebuilt page views. It is created only by loadPages, so loadPages must run
         * before the pager asks for getCount.
         */
        private lateinit var recyclerList: ArrayList<RecyclerView>

        /**
         * 載入頁面
         * 為每一頁建立 RecyclerView 與 GridAdapter。
         */
        fun loadPages() {
            // A fresh list on every call drops the previous page views; saveAndReload then
            // reassigns the adapter so the pager instantiates the new views.
            recyclerList = ArrayList()
            for (i in 0 until pageCount) {
                // recyclerView, gridAdapter and gridLayoutManager are shared fields, overwritten
                // on each pass; after the loop they hold the last page's objects.
                recyclerView = RecyclerView(activity)
                gridAdapter = GridAdapter()
                // Gives the two grids distinct descriptions, GridSquare0 and GridSquare1.
                recyclerView.contentDescription = "GridSquare$i"
                
                // Page 0 binds the menuCodes/menuNames arrays and page 1 binds the page-two
                // arrays; both pages share the same backgroundNames.
                if (i == 0) {
                    gridAdapter.setDataWithRecycler(menuCodes, backgroundNames, menuNames, recyclerView)
                } else {
                    gridAdapter.setDataWithRecycler(menuCodes2Array, backgroundNames, menuNames2Array, recyclerView)
                }
                
                recyclerView.adapter = gridAdapter
                
                // spanCount is set to 2 by computeLayoutMetrics.
                gridLayoutManager = CustomGridLayoutManager(activity, spanCount)
                gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // View type 0 spans the whole row and every other type takes one column;
                        // with two columns, a type-0 item fills both.
                        return if (gridAdapter.resolveViewType(position) == 0) {
                            gridLayoutManager.spanCount
                        } else {
                            1
                        }
                    }
                })
                recyclerView.layoutManager = gridLayoutManager
                // The spacing comes from computeGridLayout; the same spanCount keeps the
                // decoration aligned with the column count.
                recyclerView.addItemDecoration(GridSpacingDecoration(gridSpacing, spanCount))
                recyclerList.add(recyclerView)
            }
        }

        /**
         * Equals pageCount once loadPages has run.
         */
        override fun getCount(): Int {
            return recyclerList.size
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as the
         * key object.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Returns the page count as text for every position, for example "2" for both pages.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return recyclerList.size.toString()
        }

        /**
         * Pages are not built here; the RecyclerView prepared by loadPages is attached and
         * returned as its own key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(recyclerList[position])
            return recyclerList[position]
        }

        /**
         * Only detaches the view; it stays in recyclerList and is attached again when the user
         * pages back.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    // ================================================================
    //  appendMenuConfig
    //  組裝主選單預設配置字串
    // ================================================================

    private fun appendMenuConfig(menuNames: StringBuilder, menuCodes: StringBuilder) {
        // 主選單
        menuNames.append(getConfigProperties(activity).getProperty("MENU_Name") + ",")
        // Every group ends with a comma so the next group joins on directly. MENU_Name and
        // MENU_Code must list the same number of entries, or names and codes drift apart by index.
        menuCodes.append(getConfigProperties(activity).getProperty("MENU_Code") + ",")

        // 雙欄大圖塊專屬設定
        menuNames.append(getConfigProperties(activity).getProperty("MENU_2X6NEW_NAME", "證券下單,零股下單") + ",")
        // The 2X6NEW pair falls back to two built-in entries when the config omits it.
        menuCodes.append(getConfigProperties(activity).getProperty("MENU_2X6NEW_CODE", "SO_Order,ODDLOT_ORDER") + ",")

        // 將登入帳號提供的子選單也加入配置項目，供預設選單選取
        val user = UserGroup.getInstance()
        // Account submenus are appended after the config entries, Tlist before List, so candidate
        // order is config menu, 2x6 extras, Tlist, then List.
        val accObj = user.getAccountsObject()
        if (accObj != null) {
            if (accObj.getTlist() != null) appendEntries(accObj.getTlist(), menuNames, menuCodes)
            if (accObj.getList() != null) appendEntries(accObj.getList(), menuNames, menuCodes)
        }
    }

    // ================================================================
    //  appendEntries
    //  將帳號子選單資料加入配置
    // ================================================================

    private fun appendEntries(list: Array<Array<String>>?, menuNames: StringBuilder, menuCodes: StringBuilder) {
        // Each entry is read as [0] = display name and [1] = parameter; a null list adds nothing.
        list ?: return
        for (entry in list) {
            // A hyphenated name keeps only the second segment, for example "A-B" gives "B" and
            // "A-B-C" also gives "B".
            var name = entry[0]
            val param = entry[1]
            try {
                if (name.contains("-")) {
                    val nameSplit = name.split("-")
                    name = nameSplit[1]
                }
            } catch (e: Exception) {
                // 發生問題直接以原字串取代
            }
            menuNames.append(name)

            try {
                // Codes get a "MENU_" prefix. A parameter containing "@" loses its first
                // character, so "@W3011" becomes "MENU_W3011"; other parameters are appended
                // unchanged.
                menuCodes.append("MENU_")
                if (param.contains("@")) {
                    val extracted = param.substring(1, param.length)
                    menuCodes.append(extracted)
                } else {
                    menuCodes.append(param)
                }
            } catch (e: Exception) {
                menuCodes.append("MENU_")
                menuCodes.append(param)
            }
            // Each entry ends with a comma, so the whole built string ends with one.
            // interceptItemLongClick appends its delete entry straight after it, and a split in
            // createContentView yields a trailing empty element.
            menuNames.append(",")
            menuCodes.append(",")
        }
    }

    // ================================================================
    //  loadIcon
    //  根據選單代碼載入圖片(Drawable)
    // ================================================================

    private fun loadIcon(position: Int, adapter: GridAdapter): Drawable {
        // The icon file is named after the code at the given data index, for example "MENU_W3005"
        // loads "MENU_W3005.png".
        val file = adapter.codes[position]
        val iconName = "$file.png"
        val bitmap = loadImageDrawable(iconName)
        // The local bitmap still holds a strong reference, so get() returns the drawable just
        // loaded; !! throws NullPointerException if loadImageDrawable returned null.
        return WeakReference(bitmap).get()!!
    }

    // ================================================================
    //  saveAndReload
    //  重新組合資料並重新設定 ViewPager
    // ================================================================

    private fun saveAndReload(position: Int, selCodes: Array<String>, selNames: Array<String>, selIndex: Int) {
        // 依目前頁籤替換名稱與代碼
        if (pageIndex == 0) {
            // pageIndex, kept by pageChangeListener, decides which page's list is edited.
            // position must be a valid index in that list.
            menuNames3?.set(position, selNames[selIndex])
            // selNames and selCodes are parallel, and selIndex picks the same slot in both; a
            // delete passes ("ADD"), ("新增") and 0.
            menuCodes3?.set(position, selCodes[selIndex])
        } else {
            menuNames2?.set(position, selNames[selIndex])
            menuCodes2?.set(position, selCodes[selIndex])
        }

        // 重新組裝第一頁字串
        val sb1Name = StringBuilder()
        val sb1Code = StringBuilder()
        // Joins page one with commas and no trailing comma, for example ["A","B"] gives "A,B". The
        // lists are non-null only after createContentView has run.
        for (i in 0 until menuNames3!!.size) {
            sb1Name.append(menuNames3!![i])
            sb1Code.append(menuCodes3!![i])
            if (i != menuNames3!!.size - 1) {
                sb1Name.append(",")
                sb1Code.append(",")
            }
        }

        // 重新組裝第二頁字串
        val sb2Name = StringBuilder()
        val sb2Code = StringBuilder()
        // The loop runs over the names list, so the codes list must be at least as long.
        for (j in 0 until menuNames2!!.size) {
            sb2Name.append(menuNames2!![j])
            sb2Code.append(menuCodes2!![j])
            if (j != menuNames2!!.size - 1) {
                sb2Name.append(",")
                sb2Code.append(",")
            }
        }

        // 存入偏好設定
        val pref = PreferenceStore(activity)
        // All four strings are stored together, so the two pages are always saved as a matching
        // set.
        pref.load()
        pref.putString(getNamePage1Key(), sb1Name.toString())
        pref.putString(getCodePage1Key(), sb1Code.toString())
        pref.putString(getNamePage2Key(), sb2Name.toString())
        pref.putString(getCodePage2Key(), sb2Code.toString())

        // 更新快取並刷新畫面
        menuNames = sb1Name.split(",").toTypedArray()
        menuCodes = sb1Code.split(",").toTypedArray()
        menuNames2Array = sb2Name.split(",").toTypedArray()
        menuCodes2Array = sb2Code.split(",").toTypedArray()

        // Rebuilds both grids, and the adapter is reassigned so the pager discards its old page
        // views.
        customAdapter.loadPages()
        viewPager.adapter = customAdapter
        
        // 存檔後跳回到當前頁
        if (pageIndex == 0) viewPager.arrowScroll(View.FOCUS_LEFT)
        else viewPager.arrowScroll(View.FOCUS_RIGHT)
    }

    // ================================================================
    //  setupSortButton
    // ================================================================

    private fun setupSortButton() {
        // Turns the left action-bar button into the edit/sort entry point, which asks the host
        // activity to handle the 2X6MenuSort event.
        val button = actionBarView.findViewById<DratetoActionBarButton>(R.id.actionbar_left2)
        button.text = ACCInfo.getText("CHANGE_2X6MENU_SORT_BTN", "編輯")
        button.setBackgroundResource(R.drawable.white_frame)
        button.setOnClickListener {
            // Taps are ignored while clickEnabled is false.
            if (!clickEnabled) return@setOnClickListener
            val bundle = Bundle()
            bundle.putString("FunctionType", "EventManager")
            bundle.putString("FunctionEvent", "2X6MenuSort")
            (activity as IFunction).dispatchEvent(bundle)
        }
    }

    // ================================================================
    //  measureTextWidth
    //  計算文字寬度
    // ================================================================

    /**
     * 縮小字級直到文字寬度不超過 maxWidth，回傳字級乘以 length
     */
    fun measureTextWidth(text: String?, length: Int?, maxWidth: Int, size: Float): Float {
        // With null or empty text, or no width to fit, the result is length × 18. length must be
        // non-null on every path, or !! throws.
        if (text == null || text.isEmpty() || maxWidth <= 0) return length!! * 18f
        val strLen = text.length
        val widths = FloatArray(strLen)
        var textSize = size
        // A fresh Paint is used only for measuring; it starts at the given size.
        val paint = Paint()
        paint.textSize = textSize
        paint.getTextWidths(text, widths)
        
        // Reading widths[0] needs at least one character, which the early return guarantees.
        var totalWidth = widths[0]
        for (i in 1 until strLen) {
            totalWidth += widths[i]
        }
        
        // Shrinks the size by 2 per pass until the summed glyph widths fit. For example, text 500
        // px wide at size 40 with maxWidth 400 goes to about 450 at 36 and fits at about 400 at
        // 32.
        while (totalWidth > maxWidth) {
            textSize -= 2f
            paint.textSize = textSize
            paint.getTextWidths(text, widths)
            totalWidth = widths[0]
            for (i in 1 until strLen) {
                totalWidth += widths[i]
            }
        }
        // Returns the final font size times length, not a measured width; interceptItemLongClick
        // uses this product as the dialog width in pixels.
        return textSize * length!!
    }

    /**
     * Maps each MENU_Code entry to the MENU_Name entry at the same index. A repeated code keeps
     * the last name, and names must have at least as many entries as codes.
     */
    fun buildMenuMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        val names = getConfigProperties(activity).getProperty("MENU_Name").split(Regex(","))
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        val codes = getConfigProperties(activity).getProperty("MENU_Code").split(Regex(","))
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in codes.indices) {
            map[codes[i]] = names[i]
        }
        return map
    }

    // ================================================================
    //  computeLayoutMetrics
    // ================================================================

    override fun computeLayoutMetrics() {
        // Screen size in pixels; the height is then reduced by the status bar.
        val screenWidth = DisplayUtil.getScreenWidth(activity).toInt()
        screenHeight = DisplayUtil.getScreenHeight(activity).toInt()

        // 計算狀態列高度
        val windowInsets = Rect()
        // The top of the visible display frame is taken as the status bar height.
        activity.window.decorView.getWindowVisibleDisplayFrame(windowInsets)
        val statusBarH = windowInsets.top
        // 扣除狀態列
        screenHeight -= statusBarH

        actionBarHeight = activity.resources.getDimension(R.dimen.actionbar_height).toInt()
        // maxIconSize is 1.6 times the action bar height.
        maxIconSize = (actionBarHeight * 1.6).toInt()
        // The grid area is the screen height minus the action bar, and another 45 dp when the
        // marquee is enabled.
        listHeight = screenHeight - actionBarHeight
        if (properties.containsKey("USE_MARQUEE") && properties.getProperty("USE_MARQUEE") == "Y") {
            listHeight -= DisplayUtil.dimension(activity, 45).toInt()
        }

        // gridGap
        gridGap = (screenWidth * 0.1).toInt()
        // cellSize
        spanCount = 2
        // Two columns, each a third of the screen width, for example 1080 px wide gives cellSize
        // 360 and cellPadding 120.
        cellSize = screenWidth / 3
        sidePadding = 0
        iconMargin = (actionBarHeight * 0.5).toInt()
        cellPadding = cellSize / 3
        // Continuing the example: 360 − 0 + (120 × 1.33 = 159.6, truncated to 159) gives
        // estimatedCellSize 519.
        estimatedCellSize = cellSize - sidePadding + (cellPadding * 1.33.toFloat()).toInt()

        // This sets gridSpacing, which loadPages passes to GridSpacingDecoration.
        computeGridLayout(estimatedCellSize, listHeight)

        // The base font size in bindMenuItemView; split names use half of it.
        textSize = 20
    }

    // ================================================================
    //  computeGridLayout
    // ================================================================

    override fun computeGridLayout(estimatedCellSize: Int, listHeight: Int) {
        // gridSpacing = (listHeight − 3 × estimatedCellSize − 16 dp) / 3. For example (1800 − 1557
        // − 48) / 3 = 65; it comes out negative when three rows do not fit.
        val marginSum = -DisplayUtil.dimension(activity, 16).toInt()
        val cellHeightSum = -estimatedCellSize * 3
        gridSpacing = (cellHeightSum + marginSum + listHeight) / 3
    }

    // ================================================================
    //  bindMenuItemView
    //  每個Item各自動態產生選單連動對應Icon
    // ================================================================

    override fun bindMenuItemView(adapter: GridAdapter, holder: GridAdapter.ItemViewHolder, position: Int) {
        // position is the adapter position; toDataIndex turns it into the index used for codes,
        // names, colors and icon caches.
        val cachedIcons = adapter.layeredIcons
        val names = adapter.names
        val adjPosition = adapter.toDataIndex(position)

        // 縮放Icon
        holder.iconView.setPadding(sidePadding, sidePadding, sidePadding, 0)

        // 動態讀取有無多層次Icon
        val isLayer = getConfigProperties(context).getProperty("Layered_MENU_Icon", "N")
        // When Layered_MENU_Icon is "Y", the cell background comes from backgroundNames[index].png
        // and is loaded on a cache miss.
        if (isLayer == "Y") {
            val layerList: Array<Drawable?> = cachedIcons ?: arrayOfNulls(adapter.backgroundNames.size)
            var layerImg = layerList[adjPosition]
            if (layerImg == null) {
                val bgName = adapter.backgroundNames[adjPosition]
                val drawable = loadImageDrawable("$bgName.png")
                layerImg = WeakReference(drawable).get()
                layerList[adjPosition] = layerImg
            }
            holder.iconView.background = layerImg
        }

        // defaultIcons is allocated on first use, sized to codes. Each slot is filled once through
        // loadIcon and reused when the cell is bound again.
        var icon = if (adapter.defaultIcons != null) {
            adapter.defaultIcons!![adjPosition]
        } else {
            adapter.defaultIcons = arrayOfNulls(adapter.codes.size)
            null
        }

        if (icon == null) {
            icon = loadIcon(adjPosition, adapter)
            adapter.defaultIcons!![adjPosition] = icon
        }
        holder.iconView.setImageDrawable(icon)

        // 依 MENU_Color 設定文字顏色
        if (getConfigProperties(context).getProperty("MENU_Color") != null) {
            val colorText = getConfigProperties(context).getProperty("MENU_Color")
            val colorArray = colorText.split(",").toTypedArray()
            holder.titleView.setTextColor(Color.parseColor(colorArray[adjPosition]))
            holder.subtitleView?.setTextColor(Color.parseColor(colorArray[adjPosition]))
        } else {
            // Without MENU_Color, both text lines are white.
            holder.titleView.setTextColor(Color.WHITE)
            if (holder.subtitleView != null) {
                holder.subtitleView!!.setTextColor(Color.WHITE)
            }
        }

        val codeKey = adapter.codes[adjPosition]
        // Only the MENU_MAINTENANCE_RATE cell with a name longer than 9 characters is split over
        // two lines.
        val isRateMode = codeKey == "MENU_MAINTENANCE_RATE"
        var splitText = false

        if (isRateMode && names[adjPosition].length > 9) {
            splitText = true
        }

        // 名稱過長時分成兩行顯示
        if (splitText) {
            holder.titleView.setGravity(Gravity.CENTER)
            // Each line uses half the base size, DisplayUtil.dimension(textSize / 2), that is 10
            // before conversion.
            val fontSizeDp = DisplayUtil.dimension(context, textSize / 2)
            holder.titleView.setTextSize( fontSizeDp.toFloat())
            holder.titleView.setTextMargin(0)
            
            holder.subtitleView!!.setGravity(Gravity.CENTER)
            holder.subtitleView!!.setTextSize( fontSizeDp.toFloat())
            holder.subtitleView!!.setTextMargin(0)
            holder.subtitleView!!.visibility = View.VISIBLE
            
            val name = names[adjPosition]
            // The title shows characters 0–4 and the subtitle characters 5–9, so a 12-character
            // name shows only its first 10. This path requires a non-null subtitleView.
            holder.titleView.setText(name.substring(0, 5))
            holder.subtitleView!!.setText(name.substring(5, 10))
        } else {
            // Single-line cells hide the subtitle and use the full base size.
            holder.subtitleView?.visibility = View.GONE
            holder.titleView.setGravity(Gravity.CENTER)
            val fontSizeDp = DisplayUtil.dimension(context, textSize)
            holder.titleView.setTextSize(fontSizeDp.toFloat())
            holder.titleView.setTextMargin(0)
            holder.titleView.setText(names[adjPosition])
        }

        // 有新項目時顯示提示圖示
        holder.newIconView.visibility = View.GONE
        // The MENU_I42 cell shows the new marker when the newest id, giftIds[0], exceeds the
        // stored read id. The stored id defaults to 0, so any positive id shows the marker until
        // one is recorded.
        if (adapter.codes[adjPosition] == "MENU_I42") {
            val p = PreferenceStore(activity)
            p.load()
            if (giftIds != null) {
                val lastSeenId = p.getLong(PrefKeys.GIFT_READ_ID, 0L)
                val latestId = giftIds!![0].toLong()
                if (lastSeenId < latestId) {
                    holder.newIconView.visibility = View.VISIBLE
                }
            }
        }

        // 設定無障礙描述
        holder.titleView.contentDescription = names[adjPosition]

        // Each split line is cellSize / 6 high, so the two lines together match the cellSize / 3
        // of a single line.
        if (splitText) {
            val hlp = holder.titleView.layoutParams
            hlp.width = cellSize
            hlp.height = cellSize / 6
            
            val hls = holder.subtitleView!!.layoutParams
            hls.width = cellSize
            hls.height = cellSize / 6
        } else {
            val hl = holder.titleView.layoutParams
            hl.width = cellSize
            hl.height = cellSize / 3
        }

        // The icon area is cellSize wide and cellSize − sidePadding high, square here because
        // sidePadding is 0.
        val lp = holder.iconLayout.layoutParams
        lp.width = cellSize
        lp.height = cellSize - sidePadding
        holder.iconLayout.layoutParams = lp

        // The adapter position, not the data index, is stored on the holder.
        holder.position = position

        // 強制刷新顯示
        holder.iconView.invalidate()
        holder.titleView.invalidate()

        // 若為 ADD，改顯示「新　　增」
        if (adapter.codes[adjPosition] == "ADD") {
            // Placeholder cells show this label instead of the stored name, but their
            // contentDescription keeps the stored name set above.
            holder.titleView.setText(ACCInfo.getText("2X6MENU_ADDICON", "新　　增"))
        }
    }

    // ================================================================
    //  interceptItemClick
    //  點擊事件攔截
    // ================================================================

    override fun interceptItemClick(view: View, adapter: GridAdapter?): Boolean {
        // Re-shows the action bar before handling the tap.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar!!.show()

        // 取得 viewHolder 與位置修正
        val holder = adapter!!.recyclerView.getChildViewHolder(view)
        // The header offset turns the adapter position into the data index, for example position 3
        // with a header reads codes[2].
        var pos = holder.adapterPosition
        val headerOffset = if (adapter.hasHeader) 1 else 0
        pos -= headerOffset

        // 追蹤點擊代碼
        trackMenuCode(adapter.codes[pos])

        // 檢查子帳戶選單；detailType: 99 = 無、0 = Tlist、1 = List
        var detailType = 99
        var isAccounts = false
        val user = UserGroup.getInstance()
        val accObj = user.getAccountsObject()
        if (accObj != null) {
            // A code matches an account entry when it contains the parameter minus its first
            // character, for example "@W3011" matches "MENU_W3011". List is scanned after Tlist,
            // so a code matching both ends with detailType 1.
            for (entry in accObj.getTlist()) {
                val fields = entry[1]
                if (fields.contains("@")) {
                    val adapterCode = adapter.codes[pos]
                    val afterAt = fields.substring(1)
                    if (adapterCode.contains(afterAt)) {
                        detailType = 0
                        isAccounts = true
                    }
                }
            }
            for (entry in accObj.getList()) {
                val fields = entry[1]
                if (fields.contains("@")) {
                    val adapterCode = adapter.codes[pos]
                    val afterAt = fields.substring(1)
                    if (adapterCode.contains(afterAt)) {
                        detailType = 1
                        isAccounts = true
                    }
                }
            }
        }

        // 分支操作
        if (isAccounts) {
            // Account submenu codes open through AccountsDetailLoader with the matched list type;
            // every other code is routed by MenuClickHandler.
            val detailLoader = AccountsDetailLoader(activity)
            detailLoader.startAccountsDetail(adapter.codes[pos], detailType)
        } else {
            // 透過 MenuClickHandler 路由
            MenuClickHandler.handleMenuClick(activity, adapter.codes[pos],
                adapter.names[pos].toString(), functionHost, null)
        }
        // Returning true marks the tap as handled.
        return true  // 表示已攔截
    }

    // ================================================================
    //  interceptItemLongClick
    //  長按編輯自選項目
    // ================================================================

    override fun interceptItemLongClick(v: View, adapter: GridAdapter?): Boolean {
        // 取得 viewHolder 與位置
        val holder = adapter?.recyclerView?.getChildViewHolder(v)
        // Subtracts one without checking hasHeader, treating adapter position 0 as a header row.
        val position = holder!!.adapterPosition - 1

        // 組裝可選項目，最後一項為刪除
        val tempNameStr = StringBuilder()
        val tempCodeStr = StringBuilder()
        // Because the config strings end with a comma, "刪除" becomes the last name and "ADD" the
        // last code. cS holds display names and cN holds codes, in the same order.
        appendMenuConfig(tempNameStr, tempCodeStr)
        tempNameStr.append("刪除")
        tempCodeStr.append("ADD")

        val cS = tempNameStr.toString().split(",").toTypedArray()
        val cN = tempCodeStr.toString().split(",").toTypedArray()

        // 建立 Dialog
        val dialogBuilder = RoundMenuDialog.DialogBuilder(activity)
        // The dialog lists names; the tapped index is used in both cS and cN.
        dialogBuilder.setItems(cS, object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, index: Int, id: Long) {
                // Any entry but the last is a replacement. Unless its code contains "ADD", it is
                // refused when either page already holds that exact code.
                if (index != cS.size - 1) {
                    // 檢查兩頁是否已有相同功能
                    var isAccounts = false
                    if (!cN[index].contains("ADD")) {
                        for (code in menuCodes) {
                            if (code == cN[index]) isAccounts = true
                        }
                        for (code in menuCodes2Array) {
                            if (code == cN[index]) isAccounts = true
                        }
                    }
                    if (isAccounts) {
                        ToastUtil.show(activity, ACCInfo.getText("2X6MENU_REPEAT_MSG", "已有重複功能"))
                    } else {
                        saveAndReload(position, cN, cS, index)
                    }
                } else {
                    // 刪除 → 目標設為ADD/新增
                    if (pageIndex == 0) {
                        // A delete writes the placeholder directly, and saveAndReload then writes
                        // the same 新增/ADD pair at that position before saving.
                        menuNames3?.set(position, "新增")
                        menuCodes3?.set(position, "ADD")
                    } else {
                        menuNames2?.set(position, "新增")
                        menuCodes2?.set(position, "ADD")
                    }
                    saveAndReload(position, arrayOf("ADD"), arrayOf("新增"), 0)
                }
                // The dialog closes after every choice, including a refused duplicate.
                selectAccountsDialog.dismiss()
            }
        })

        // Dialog 自動寬度計算
        selectAccountsDialog = dialogBuilder.create() as RoundMenuDialog
        // Starts from the dialog window's current attributes so only the width changes.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(selectAccountsDialog.window?.attributes)

        // lp width = 最長字串 + 1
        var longest = ""
        var maxLen = 0
        // Picks the longest name, counting one extra character; on a tie the first entry is kept.
        for (s in cS) {
            if (s.length + 1 > maxLen) {
                maxLen = s.length + 1
                longest = s
            }
        }
        val screenW = DisplayUtil.getScreenWidth(context).toInt()
        val textSize = DisplayUtil.dimension(context, 18)
        // For example, 18 dp at 3× density is 54 px; a longest name of 6 characters gives length
        // 7, so the width is 378 px if that fits the screen.
        lp.width = measureTextWidth(longest, maxLen, screenW, textSize).toInt()

        // show 並設定透明背景
        selectAccountsDialog.show()
        // The attributes are applied after show().
        selectAccountsDialog.window?.attributes = lp
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // Clears the window background so only the dialog's own drawing shows.
        colorDrawable.alpha = 0
        selectAccountsDialog.window?.setBackgroundDrawable(colorDrawable)

        return true  // 表示已攔截
    }

    // ================================================================
    //  createContentView
    //  建立主要內容視圖
    // ================================================================

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?): View {
        // In QAC mode the first page comes from filterMenuItems and the second is empty. The
        // stored page lists are neither read nor rewritten.
        if (getConfigProperties(activity).getProperty("QAC_Enable", "N") == "Y") {
            filterMenuItems()
            menuNames2Array = arrayOf()
            menuCodes2Array = arrayOf()
        } else {
            // 讀取偏好設定
            val pref = PreferenceStore(activity)
            pref.load()
            // The stored branch needs both page-one keys. Page-two keys default to "", and
            // splitting "" yields a single empty entry.
            if (pref.contains(getNamePage1Key()) && pref.contains(getCodePage1Key())) {
                // 從偏好設定載入選單
                menuNames = pref.getString(getNamePage1Key(), "").split(",").toTypedArray()
                menuCodes = pref.getString(getCodePage1Key(), "").split(",").toTypedArray()
                menuNames2Array = pref.getString(getNamePage2Key(), "").split(",").toTypedArray()
                menuCodes2Array = pref.getString(getCodePage2Key(), "").split(",").toTypedArray()

                // 組裝目前可用的選單名稱
                val llMENU_Name = StringBuilder()
                val configCodes = StringBuilder()
                // The currently offered names come from appendMenuConfig; its trailing comma adds
                // an empty element to tmpList.
                appendMenuConfig(llMENU_Name, configCodes)
                val tmpList = llMENU_Name.split(",")

                // 已不可用的第一頁項目改為新增
                val cS = menuNames
                // Matching is by name, not code. Each stored name missing from the offered names
                // becomes 新增/ADD at its first occurrence in the array.
                for (value in cS) {
                    if (!tmpList.contains(value)) {
                        val cSIndex = menuNames.indexOf(value)
                        menuNames[cSIndex] = "新增"
                        menuCodes[cSIndex] = "ADD"
                    }
                }

                // 已不可用的第二頁項目改為新增
                val cN2 = menuNames2Array
                for (value in cN2) {
                    if (!tmpList.contains(value)) {
                        val cN2Index = menuNames2Array.indexOf(value)
                        menuNames2Array[cN2Index] = "新增"
                        menuCodes2Array[cN2Index] = "ADD"
                    }
                }

                // 重新組裝第一頁
                val cS1 = StringBuilder()
                val cN1 = StringBuilder()
                // Re-joins the cleaned page-one arrays with commas and no trailing comma.
                for (index in menuNames.indices) {
                    cS1.append(menuNames[index])
                    cN1.append(menuCodes[index])
                    if (index != menuNames.size - 1) {
                        cS1.append(",")
                        cN1.append(",")
                    }
                }

                // 重新組裝第二頁
                val cS2 = StringBuilder()
                val cN2Sb = StringBuilder()
                for (index in menuNames2Array.indices) {
                    cS2.append(menuNames2Array[index])
                    cN2Sb.append(menuCodes2Array[index])
                    if (index != menuNames2Array.size - 1) {
                        cS2.append(",")
                        cN2Sb.append(",")
                    }
                }

                // 存回偏好設定
                val pref2 = PreferenceStore(activity)
                // Writes the cleaned pages back, so removed functions stay replaced on the next
                // launch.
                pref2.load()
                pref2.putString(getNamePage1Key(), cS1.toString())
                pref2.putString(getCodePage1Key(), cN1.toString())
                pref2.putString(getNamePage2Key(), cS2.toString())
                pref2.putString(getCodePage2Key(), cN2Sb.toString())
            } else {
                // 使用預設設定
                val pN = getConfigProperties(activity).getProperty(getNamePage1Key(),
                    "證券下單,零股下單,委託回報,成交回報,自選報價,庫存查詢")
                // The same four keys can override the defaults in the config. The built-in
                // defaults give six entries per page, and page two ends with two ADD placeholders.
                val pC = getConfigProperties(activity).getProperty(getCodePage1Key(),
                    "SO_Order,ODDLOT_ORDER,MENU_W3005,MENU_W3001,MENU_I3,MENU_W3003")
                val pN2 = getConfigProperties(activity).getProperty(getNamePage2Key(),
                    "未實現損益試算,已實現損益,即時淨收付,即時維持率,新增,新增")
                val pC2 = getConfigProperties(activity).getProperty(getCodePage2Key(),
                    "MENU_W3011,MENU_W3013,MENU_W3012,MENU_W3010,ADD,ADD")

                // The parsed defaults become the working arrays before being stored.
                menuNames = pN.split(",").toTypedArray()
                menuCodes = pC.split(",").toTypedArray()
                menuNames2Array = pN2.split(",").toTypedArray()
                menuCodes2Array = pC2.split(",").toTypedArray()

                // 存到偏好設定
                pref.putString(getNamePage1Key(), pN)
                // Storing the defaults makes the next launch take the stored branch.
                pref.putString(getCodePage1Key(), pC)
                pref.putString(getNamePage2Key(), pN2)
                pref.putString(getCodePage2Key(), pC2)
            }
        }

        // 轉換為可變 ArrayList
        menuNames3 = ArrayList(menuNames.toList())
        // Mutable copies for saveAndReload to edit by position.
        menuCodes3 = ArrayList(menuCodes.toList())
        menuNames2 = ArrayList(menuNames2Array.toList())
        menuCodes2 = ArrayList(menuCodes2Array.toList())

        // 初始化佈局
        val mainView = inflater.inflate(R.layout.tbb_2x6menu, parent, false)
        // contentLayout receives the page background and the optional marquee.
        contentLayout = mainView.findViewById(R.id.ll)
        pageGroup = mainView.findViewById(R.id.viewGroup)

        // Builds one 16 dp dot per page, with page 0 checked at start to match the pager's first
        // page.
        tipImages = arrayOfNulls(pageCount)
        for (i in 0 until pageCount) {
            val icon = ImageView(context)
            val iconWidth = DisplayUtil.dimension(activity, 16).toInt()
            val iconHeight = DisplayUtil.dimension(activity, 16).toInt()
            val params = LinearLayout.LayoutParams(iconWidth, iconHeight)
            // The margins are raw pixels, 25 on each side.
            params.setMargins(25, 0, 25, 0)
            icon.layoutParams = params
            icon.tag = "image$i"
            tipImages[i] = icon
            if (i == 0) {
                tipImages[i]!!.setBackgroundResource(R.drawable.radio_white_checked)
            } else {
                tipImages[i]!!.setBackgroundResource(R.drawable.radio_white_unchecked)
            }
            pageGroup.addView(tipImages[i])
        }

        // 點擊分頁圓點切換頁面
        tipImages[0]?.setOnClickListener {
            // Dot 0 scrolls one page left and dot 1 one page right.
            viewPager.arrowScroll(View.FOCUS_LEFT)
        }
        tipImages[1]?.setOnClickListener {
            viewPager.arrowScroll(View.FOCUS_RIGHT)
        }

        // 廣告輪播索引
        if (properties.getProperty("SHOW_ADS", "N").equals("Y", true) &&
            ObserverHub.settingsStore.getBoolean(SettingKeys.ADS_ENABLED, false) &&
            AppConfig.adsEnabled) {
            try {
                // Advances the shared ad index. When currentPage is −2, a random start in [0,
                // adapterCount) is chosen first. For example, adCount 3 with circular paging gives
                // 4, and currentPage 3 wraps to 0. A zero count throws ArithmeticException, which
                // the catch prints.
                var adapterCount = AppConfig.adCount
                if (circularPaging) adapterCount += 1
                if (AppConfig.currentPage == -2)
                    AppConfig.currentPage = (Math.random() * adapterCount).toInt()
                AppConfig.currentPage = (AppConfig.currentPage + 1) % adapterCount
            } catch (e: Exception) { e.printStackTrace() }
        }

        // ViewPager 初始化
        viewPager = mainView.findViewById(R.id.viewpager)
        // The adapter is built only after the page arrays are set, because loadPages reads them.
        customAdapter = GridPagerAdapter()
        customAdapter.loadPages()
        viewPager.adapter = customAdapter
        // pageChangeListener keeps pageIndex in step with the visible page, which the long-press
        // edit depends on.
        viewPager.addOnPageChangeListener(pageChangeListener)
        
        // 套用頁面背景
        applyPageBackground(contentLayout)

        // The marquee is added only when it loaded its config, matching the 45 dp that
        // computeLayoutMetrics reserved.
        if (properties.containsKey("USE_MARQUEE") && properties.getProperty("USE_MARQUEE") == "Y") {
            val marquee = MarqueeNews(activity)
            if (marquee.configLoaded)
                contentLayout.addView(marquee.container)
        }

        // dispatch() runs unless the vendor code or platform code equals the excluded value shown.
        if (ActionHub.session.getVendorCode() != "MTK" && AppConfig.platformCode != 100003) {
            ActionHub.dispatcher.dispatch()
        }

        return mainView
    }

    // ================================================================
    //  initActionBar
    //  初始化客製化ActionBar
    // ================================================================

    override fun initActionBar(inflater: LayoutInflater, parent: ViewGroup?): ActionBar? {
        // Sets up a custom-view action bar with no title, home icon or background.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar!!.show()
        supportActionBar.setDisplayShowCustomEnabled(true)
        supportActionBar.setDisplayShowHomeEnabled(false)
        supportActionBar.setBackgroundDrawable(null)
        supportActionBar.setDisplayShowTitleEnabled(false)

        // Computes the sizes that bindMenuItemView and loadPages read: cellSize, spanCount,
        // gridSpacing and textSize.
        computeLayoutMetrics()

        // 資訊列
        functionHost.resetHeader()
        functionHost.setBackVisible(false)
        functionHost.showHeader()

        // 建立自定義ActionBar
        actionBarView = inflater.inflate(R.layout.tbb_2x6menu_actionbar_style_simple, parent, false)
        // actionBarView must be inflated before setupSortButton and hideActionBarView look up
        // buttons in it.
        bindActionBarViews(actionBarView)

        // 設定排序按鈕
        setupSortButton()

        supportActionBar.customView = actionBarView
        return supportActionBar
    }

    // ================================================================
    //  hideActionBarView
    // ================================================================

    override fun hideActionBarView(viewId: Int) {
        // 顯示並配置按鈕
        val button = actionBarView.findViewById<DratetoActionBarButton>(viewId)
        // Despite the method's name, this makes the button visible and turns it into a switch back
        // to the basic home menu.
        button.visibility = View.VISIBLE
        button.text = ACCInfo.getText("CHANGE_DEFAULT_MENU_BTN", "基本首頁")
        button.setBackgroundResource(R.drawable.white_frame)

        // 設定點擊事件
        button.setOnClickListener {
            if (!clickEnabled) return@setOnClickListener

            // 設定為非2x6模式
            val pref = PreferenceStore(activity)
            pref.load()
            // Clears the 2x6 mode flag before switching.
            pref.putBoolean("IS_2X6MENU_MODE", false)

            // 取得 backStackEntryCount
            val entryCount = (activity as FragmentActivity).supportFragmentManager.backStackEntryCount

            // 檢查 MENU fragment 是否已存在
            val menuFragment = (activity as FragmentActivity).fragmentManager
                .findFragmentByTag(EventType.MENU.name)

            // When no fragment tagged MENU exists, the support back stack is cleared and
            // HomeEditMenu replaces content_frame under that tag, after the analytics reset and
            // screen report; otherwise the framework manager's back stack is cleared.
            if (menuFragment == null) {
                // 從 backstack 中移除
                if (entryCount > 0) {
                    (activity as FragmentActivity).supportFragmentManager.popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }

                // 建立新的 Menu fragment 並顯示
                val newTransaction = (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                val newMenu = HomeEditMenu()
                newTransaction.replace(R.id.content_frame, newMenu, EventType.MENU.name)

                // Analytics
                Analytics.getInstance().resetContext()
                Analytics.getInstance().flushEvents()
                Analytics.getInstance().trackScreen("Menu")

                // The new menu is not added to the back stack, and commitAllowingStateLoss lets
                // the commit go ahead even after state has been saved.
                newTransaction.disallowAddToBackStack()
                newTransaction.commitAllowingStateLoss()
            } else {
                // 已存在 → 清空 backstack
                try {
                    (activity as FragmentActivity).fragmentManager.popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } catch (e: IllegalStateException) {
                    // A pop that throws IllegalStateException is caught, and the click does
                    // nothing further.
                    e.stackTrace
                }
            }
        }
    }

    // ================================================================
    //  onActivityCreated
    // ================================================================

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // 檢查第一次進入 2x6 menu
        val pref = PreferenceStore(activity)
        pref.load()
        // Defaults to true, so the hint fires on the first entry; the flag is cleared before the
        // event is dispatched.
        val isFirst = pref.getBoolean("ENTER_2X6MENU_FIRST", true)
        if (isFirst) {
            // 觸發 dispatchEvent("EventManager", "2X6MenuHint")
            val bundle = Bundle()
            bundle.putString("FunctionType", "EventManager")
            bundle.putString("FunctionEvent", "2X6MenuHint")
            // 標記已顯示
            pref.putBoolean("ENTER_2X6MENU_FIRST", false)
            (activity as IFunction).dispatchEvent(bundle)
        }
    }

    /**
     * The four preference keys. createContentView also uses them as config property names for the
     * default pages.
     */
    companion object {
        fun getCodePage1Key(): String {
            return "2X6_DEFAULT_MENU_CODE_PAGE1"
        }

        fun getCodePage2Key(): String {
            return "2X6_DEFAULT_MENU_CODE_PAGE2"
        }

        fun getNamePage1Key(): String {
            return "2X6_DEFAULT_MENU_NAME_PAGE1"
        }

        fun getNamePage2Key(): String {
            return "2X6_DEFAULT_MENU_NAME_PAGE2"
        }
    }

    /** The same four keys, as the menu editor reads them. */
    object DEFAULT_KEYS {
        /**
         * Each getter delegates to the companion, so both access paths return the same keys.
         */
        val namePage1Key get() = getNamePage1Key()
        val codePage1Key get() = getCodePage1Key()
        val namePage2Key get() = getNamePage2Key()
        val codePage2Key get() = getCodePage2Key()
    }
}
