/*
 * Lets the user reorder the home-menu entries by dragging them, reading names and codes from two
 * preference pages and writing them back after each drag. onCreate loads the PreferenceStore, and
 * onCreateView builds the action bar and the list, attaches an ItemTouchHelper and fills the names
 * and codes lists, which the adapter reads by position. Touching a row's handle starts a drag
 * through DragTouchCallback. The callback moves both lists together in MenuItemAdapter.moveItem
 * and calls saveSettings when the drag ends. The confirm button only leaves the screen, since each
 * finished drag has already written the order.
 */
package app.homepage

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drateto.function.BaseFragment
import com.drateto.widget.DratetoActionBarButton
import com.drateto.widget.DratetoTextView
import com.dralavia.R
import theme.ThemeColors2
import app.util.DisplayUtil
import app.util.SkinUtility
import storage.PreferenceStore
import java.util.Collections

class CustomMenuEditFragment : BaseFragment() {
    private lateinit var prefs: PreferenceStore
    /**
     * Set in onCreateView. View holders call startDrag on it, so it must exist before any row
     * handle is touched.
     */
    private var dragHelper: ItemTouchHelper? = null
    /**
     * names and codes run in parallel: index i in both lists describes the same menu entry, so
     * every reorder must swap both at the same index.
     */
    private var names: ArrayList<String?>? = null
    private var codes: ArrayList<String?>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        prefs = PreferenceStore(hostActivity)
        prefs.load()
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setBottomMenuVisible(false)
        val view = inflater.inflate(R.layout.actionbar_style_simple, container, false)
        view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.actionBarBackground))
        
        // 設定確認按鈕
        val leftButton = view.findViewById<DratetoActionBarButton>(R.id.actionbar_left)
        leftButton.setText("確定")
        leftButton.setOnClickListener(View.OnClickListener { v: View? -> this.onConfirmClick(v) })
        
        val titleView = view.findViewById<DratetoTextView>(R.id.actionbar_title)
        titleView.setTextSize(DisplayUtil.dpToPx(hostActivity, 20))
        titleView.setGravity(Gravity.CENTER)
        titleView.setText("自訂首頁編輯")
        
        view.findViewById<DratetoActionBarButton>(R.id.actionbar_right).setVisibility(View.GONE)
        getCustomActionBar().setDisplayOptions(16)
        getCustomActionBar().setCustomView(view)
        getCustomActionBar().show()

        val sortView = inflater.inflate(R.layout.tbb_2x6menu_sort, container, false)
        sortView.setBackgroundColor(Color.BLACK)
        
        // 設定標題區域
        var headerView = sortView.findViewById<View>(R.id.stock_detail_setting_title)
        // Fixes the header row at 24dp, whatever the layout file sets.
        headerView.getLayoutParams().height = DisplayUtil.dpToPx(hostActivity, 24).toInt()

        val functionTitle = sortView.findViewById<DratetoTextView>(R.id.stock_detail_setting_title_function)
        functionTitle.setTextColor(Color.WHITE)
        functionTitle.setGravity(Gravity.CENTER)
        functionTitle.setTextSize(DisplayUtil.dpToPx(hostActivity, 16))
        functionTitle.setText("服務功能")
        functionTitle.invalidate()

        val moveTitle = sortView.findViewById<TextView>(R.id.stock_detail_setting_title_move)
        // The size is given in pixels, because it is already converted from dp.
        moveTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(hostActivity, 16))
        moveTitle.setText("移動")

        // 設定清單區域
        val recyclerView = sortView.findViewById<RecyclerView>(R.id.stock_detail_setting_list)
        recyclerView.setLayoutManager(LinearLayoutManager(hostActivity))
        recyclerView.addItemDecoration(DividerDecoration(hostActivity))

        val adapter = MenuItemAdapter()
        recyclerView.setAdapter(adapter)

        // The callback gets the same adapter that is attached to the list, so its moves change the
        // lists the adapter binds from.
        dragHelper = ItemTouchHelper(DragTouchCallback(adapter))
        dragHelper!!.attachToRecyclerView(recyclerView)

        // 載入名稱與代碼資料
        names = ArrayList<String?>()
        codes = ArrayList<String?>()

        val keys = TwoBySixMenuFragment.DEFAULT_KEYS
        // Page 1 and page 2 are joined with a comma and split again, so "A,B" and "C" become one
        // list [A, B, C].
        val namesStr = StringBuilder()
        namesStr.append(prefs!!.getString(keys.namePage1Key, "")).append(',')
        namesStr.append(prefs!!.getString(keys.namePage2Key, ""))
        
        Collections.addAll(names!!, *namesStr.toString().split(",").toTypedArray())

        val codesStr = StringBuilder()
        codesStr.append(prefs!!.getString(keys.codePage1Key, "")).append(',')
        codesStr.append(prefs!!.getString(keys.codePage2Key, ""))
        Collections.addAll(codes!!, *codesStr.toString().split(",").toTypedArray())

        return sortView
    }

    private fun onConfirmClick(v: View?) {
        parentFragmentManager.popBackStack()
    }

    // 前六項存為第一頁，其餘存為第二頁
    private fun saveSettings() {
        val namesStr = StringBuilder()
        val codesStr = StringBuilder()
        val cnt = names!!.size

        // After index 5, a '>' is written instead of a comma, and splitting on '>' then separates
        // the pages. Eight entries A..H give "A,B,C,D,E,F>G,H", so page 1 is "A,B,C,D,E,F" and
        // page 2 is "G,H". With exactly six entries, the string ends in '>' and page 2 gets the
        // empty part after it. With fewer than six, there is no '>', and getOrElse supplies "".
        for (i in 0..<cnt) {
            namesStr.append(names!!.get(i))
            codesStr.append(codes!!.get(i))
            
            if (i == 5) {
                namesStr.append(">")
                codesStr.append(">")
            } else if (i != names!!.size - 1) {
                namesStr.append(",")
                codesStr.append(",")
            }
        }
        
        val keys = TwoBySixMenuFragment.DEFAULT_KEYS
        prefs!!.putString(keys.namePage1Key, namesStr.toString().split(">")[0])
        prefs!!.putString(keys.codePage1Key, codesStr.toString().split(">")[0])
        prefs!!.putString(keys.namePage2Key, namesStr.toString().split(">").getOrElse(1) { "" })
        prefs!!.putString(keys.codePage2Key, codesStr.toString().split(">").getOrElse(1) { "" })
    }

    /**
     * Holds one row's title and drag handle. viewType decides whether the handle is shown and
     * responds to touch.
     */
    private inner class MenuItemViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnTouchListener {
        private val titleView: TextView
        private val iconView: ImageView

        init {
            titleView = itemView.findViewById(R.id.text)
            iconView = itemView.findViewById(R.id.image)

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(hostActivity, 16))
            iconView.getLayoutParams().width = DisplayUtil.dpToPx(hostActivity, 40).toInt()
            iconView.getLayoutParams().height = DisplayUtil.dpToPx(hostActivity, 40).toInt()
            
            // MenuItemAdapter always reports type 1, so in this list every row gets white text and
            // a visible, touchable handle.
            if (viewType == 1) {
                titleView.setTextColor(Color.WHITE)
                iconView.setOnTouchListener(this)
                iconView.setVisibility(View.VISIBLE)
            } else {
                titleView.setTextColor(Color.DKGRAY)
                iconView.setOnTouchListener(null)
                iconView.setVisibility(View.INVISIBLE)
            }
        }

        fun clearHighlight() {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        fun highlight() {
            itemView.setBackgroundColor(-1609523184)
        }

        val titleTextView: TextView
            get() = titleView

        /**
         * Any touch event on the handle, including the first down, starts the drag at once, and
         * returning true consumes it. Long-press drag is turned off in DragTouchCallback, so this
         * is how a drag begins.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            dragHelper!!.startDrag(this)
            return true
        }
    }

    /**
     * Binds straight from the fragment's names and codes lists and keeps no copy of its own.
     */
    private inner class MenuItemAdapter : RecyclerView.Adapter<MenuItemViewHolder>() {
        private val itemViewType = 1

        override fun getItemCount(): Int {
            return names!!.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        public override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
            val code = codes!!.get(position)!!
            // An entry whose code is ADD shows a fixed label instead of its stored name.
            if (code == "ADD") {
                holder.titleTextView.setText("新　　增")
            } else {
                holder.titleTextView.setText(names!!.get(position))
            }
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
            val itemView = LayoutInflater.from(hostActivity).inflate(R.layout.list_stock_detail_edit, parent, false)
            itemView.getLayoutParams().height = DisplayUtil.dpToPx(hostActivity, 48).toInt()
            return MenuItemViewHolder(itemView, viewType)
        }

        /**
         * Moves the entry by adjacent swaps, so the entries in between shift by one and keep their
         * order. From 1 to 3, the swaps are (1,2) then (2,3), and [a,b,c,d] becomes [a,c,d,b].
         * From 3 to 1, the swaps are (3,2) then (2,1), and it becomes [a,d,b,c]. When from equals
         * to, nothing is swapped.
         */
        fun moveItem(from: Int, to: Int) {
            if (from < to) {
                for (i in from..<to) {
                    Collections.swap(names!!, i, i + 1)
                    Collections.swap(codes!!, i, i + 1)
                }
            } else if (to + 1 <= from) {
                for (i in from downTo to + 1) {
                    Collections.swap(names!!, i, i - 1)
                    Collections.swap(codes!!, i, i - 1)
                }
            }
            // Called after both lists have changed, so rows rebound afterwards read the new order.
            notifyItemMoved(from, to)
        }
    }

    private inner class DragTouchCallback(private val adapter: MenuItemAdapter) : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Swipe directions are declared, but isItemViewSwipeEnabled turns swiping off.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // ItemTouchHelper calls this each time the dragged row passes another. Returning true
            // tells it the move was applied, so the next move starts from the new position.
            adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition())
            return true
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // No action on swipe
        }

        /**
         * Tints the row while it is being dragged. clearView removes the tint.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is MenuItemViewHolder) {
                viewHolder.highlight()
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder is MenuItemViewHolder) {
                viewHolder.clearHighlight()
            }
            // Runs when each drag finishes, so the new order is put into the preferences even if
            // the user leaves without pressing confirm.
            saveSettings()
        }
    }

    private inner class DividerDecoration(context: Activity) : RecyclerView.ItemDecoration() {
        private val divider = ColorDrawable(-12169905)
        /**
         * Keeps the divider at least 1px when the dp conversion rounds down to 0.
         */
        private val dividerHeight = DisplayUtil.dpToPx(context, 1).toInt().let { if (it == 0) 1 else it }

        public override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapter = parent.getAdapter()!!
            val itemCount = adapter.getItemCount()
            
            // Every row but the last gets room below it for the divider.
            if (parent.getChildAdapterPosition(view) != itemCount - 1) {
                outRect.set(0, 0, 0, dividerHeight)
            }
        }

        /**
         * Draws a divider just below each visible child's bottom margin, across the list's width
         * inside its padding.
         */
        public override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.getPaddingLeft()
            val right = parent.getWidth() - parent.getPaddingRight()
            val childCount = parent.getChildCount()

            for (i in 0..<childCount) {
                val child = parent.getChildAt(i)
                val params = child.getLayoutParams() as RecyclerView.LayoutParams
                val top = child.getBottom() + params.bottomMargin
                divider.setBounds(left, top, right, top + dividerHeight)
                divider.draw(canvas)
            }
        }
    }
}
