/*
 * Shows a screen where the user turns news subscriptions on or off for stocks, grouped into
 * swipeable pages with one tab each. The view model's codes array sets the tab titles and the page
 * count. Each page loads its stock list from viewModel.selectGroup(position) and shows it in a
 * two-column grid of checkboxes, where a selected checkbox means the stock is unsubscribed. Every
 * toggle goes through updateSubscription and then rebinds the whole pager. The binding exists only
 * between onCreateView and onDestroyView, and leaving the screen first notifies the target
 * fragment and then pops the back stack.
 */
package com.drateto.function.news

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.drateto.function.BaseFragment
import com.drateto.function.IdRes
import com.drateto.function.LayoutIds
import com.drateto.variable.`object`.IVariableFunction
import app.net.ValueRecord
import app.util.DisplayUtil
import dialog.DialogUtil
import v4.NewsChannelEditBinding
import v4.PageItemBinding
import v4.StockItemBinding

class NewsChannelEditSubscribe : BaseFragment() {

    /**
     * Created in onCreateView, before the observers in onViewCreated touch it, so that call order
     * must hold.
     */
    private lateinit var pageAdapter: PageAdapter
    /**
     * Kept so the previous mediator can be detached before a new one is attached for a fresh codes
     * array.
     */
    private var tabMediator: TabLayoutMediator? = null
    private val viewModel: NewsChannelViewModel by viewModels()
    private var binding: NewsChannelEditBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because binding is null then.
     */
    private val requireBinding get() = binding!!

    override fun onValueRecord(record: ValueRecord?) {
        // Quotes are requested only when the record has a zero count and the label "S"; a null
        // record throws here.
        if (record!!.count == 0 && record.label == "S") {
            viewModel.requestAllQuotes()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        hasView = true
        super.onCreateView(inflater, container, savedInstanceState)

        // Replaces the action bar content with a custom layout that has a back button, an info
        // icon and a centred title.
        actionBar.setCustomView(
            inflater.inflate(LayoutIds.actionbar_news_channel_edit_subscribe, container, false).apply {
                findViewById<View>(IdRes.back).apply {
                    setOnClickListener { navigateBack() }
                    (hostActivity as IVariableFunction).setActionBarBackButton(this)
                }
                findViewById<View>(IdRes.info).apply {
                    visibility = View.VISIBLE
                    layoutParams.apply {
                        // dpToPx returns a fractional pixel value, so it is truncated to give a
                        // 25dp square icon.
                        width = DisplayUtil.dpToPx(hostActivity,25).toInt()
                        height = DisplayUtil.dpToPx(hostActivity,25).toInt()
                    }
                    setOnClickListener { showHelpDialog() }
                }
                (findViewById<View>(IdRes.title) as TextView).apply {
                    // The unit is PX because the dp value has already been converted, so it is not
                    // scaled a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(hostActivity, 18))
                    gravity = Gravity.CENTER
                    text = "編輯訂閱個股"
                }
            }
        )
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so just the custom view
        // is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar.show()

        binding = NewsChannelEditBinding.inflate(inflater, container, false)
        pageAdapter = PageAdapter()
        // Holds a page count of zero until the codes observer supplies the pages.
        requireBinding.viewPager.apply { adapter = pageAdapter }
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so dropping the binding here keeps it from holding
        // views that are gone.
        binding = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The hardware back key takes the same path as the toolbar back button, so the target
            // fragment still gets its result.
            KeyEvent.KEYCODE_BACK -> {
                navigateBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each new codes array rebuilds the tabs and refreshes every page, because the whole array
        // is replaced at once.
        viewModel.codes.observe(viewLifecycleOwner) { codes ->
            tabMediator?.detach()
            tabMediator = TabLayoutMediator(requireBinding.tabLayout, requireBinding.viewPager) { tab, position ->
                setTabText(codes, tab, position)
            }.also { it.attach() }

            pageAdapter.setPages(codes)
            pageAdapter.notifyDataSetChanged()
        }

        viewModel.selectedGroup.observe(viewLifecycleOwner) { groupData ->
            readGroupId(groupData)
        }

        // The payload is not read; the rebind makes each stock row call getStockItem again and
        // pick up the new quotes.
        viewModel.stockQuotes.observe(viewLifecycleOwner) { stocks ->
            pageAdapter.notifyDataSetChanged()
        }
    }

    private fun setTabText(codes: Array<String>?, tab: TabLayout.Tab, position: Int) {
        // A tab's title is simply the code at its position.
        tab.text = codes?.get(position)
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {
        private var pages: Array<String>? = null

        override fun getItemCount(): Int {
            return pages?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val binding = PageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PageViewHolder(binding)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Page content comes from the view model's group for this position; pages only decides
            // how many pages there are.
            holder.bind(viewModel.selectGroup(position), position)
        }

        fun setPages(stockItems: Array<String>?) {
            pages = stockItems
        }

        /**
         * Each page holder makes its own grid adapter once and reuses it whenever it is rebound to
         * another group.
         */
        inner class PageViewHolder(private val itemBinding: PageItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
            init {
                itemBinding.stockList.apply {
                    adapter = CustomListAdapter()
                    // Two columns of stock rows.
                    layoutManager = GridLayoutManager(itemBinding.root.context, 2)
                }
                itemBinding.selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(hostActivity, 17))
            }

            fun bind(data: Bundle, position: Int) {
                val array = data.getStringArray("data")!!
                // The header is selected only when every stock is unsubscribed, e.g. 3 of 3 gives
                // selected, while 2 of 3 leaves it clear.
                val unsubscribeCount = array.count {
                    viewModel.isUnsubscribed(it)
                }

                itemBinding.selectAllCheck.isSelected = (unsubscribeCount == array.size)
                // The label shows the group's total stock count, not how many are selected.
                itemBinding.selectAllText.text = "全選(${array.size})"

                // Tapping the header flips it, then brings every stock to that state and calls
                // updateSubscription only for those that differ; e.g. with 1 of 3 unsubscribed, a
                // tap makes 2 calls with true.
                itemBinding.selectAllRow.setOnClickListener {
                    itemBinding.selectAllCheck.isSelected = !itemBinding.selectAllCheck.isSelected
                    for (stock in array) {
                        if (itemBinding.selectAllCheck.isSelected) {
                            if (!viewModel.isUnsubscribed(stock)) {
                                viewModel.updateSubscription(stock, true)
                            }
                        } else {
                            if (viewModel.isUnsubscribed(stock)) {
                                viewModel.updateSubscription(stock, false)
                            }
                        }
                    }
                    // The whole pager is rebound so that both the header and the rows show the new
                    // states.
                    pageAdapter.notifyDataSetChanged()
                }

                (itemBinding.stockList.adapter as CustomListAdapter).apply {
                    setStocks(array)
                    notifyDataSetChanged()
                }
            }
        }
    }

    private inner class CustomListAdapter : RecyclerView.Adapter<CustomListAdapter.StockViewHolder>() {

        private var stocks: Array<String>? = null

        override fun getItemCount(): Int {
            return stocks?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockViewHolder {
            val binding = StockItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return StockViewHolder(binding)
        }

        override fun onBindViewHolder(holder: StockViewHolder, position: Int) {
            holder.bind(position)
        }

        fun getStocks(): Array<String>? {
            return stocks
        }

        fun setStocks(strings: Array<String>?) {
            this.stocks = strings
        }

        private inner class StockViewHolder(private val itemBinding: StockItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

            init {
                itemBinding.name.setTextSize(DisplayUtil.dpToPx(hostActivity, 17))
                itemBinding.name.setTextMargin(0)
                itemBinding.name.gravity = Gravity.LEFT
                itemBinding.code.apply { setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(hostActivity,14)) }
                itemBinding.root.apply { layoutParams.height = DisplayUtil.dpToPx(hostActivity,64).toInt() }
            }

            fun bind(position: Int) {
                // When there is no array the code becomes an empty string, which then shows as a
                // blank row.
                val code = getStocks()?.get(position) ?: ""
                itemBinding.code.text = code
                // Codes containing ".US" show the raw code as the name with no stock item and hide
                // the code line; all others take their name from the stock item's "NAME" key.
                if(code.contains(".US")){
                    itemBinding.name.text = code
                    itemBinding.name.setSTKItem(null)
                    itemBinding.code.visibility = View.GONE
                    itemBinding.name.setStkItemKey(null)
                } else {
                    var stockItem = viewModel.getStockItem(code)
                    itemBinding.name.text = null
                    itemBinding.name.setSTKItem(stockItem)
                    itemBinding.code.visibility = View.VISIBLE
                    itemBinding.name.setStkItemKey("NAME")
                }
                itemBinding.name.invalidate()
                // A selected checkbox means unsubscribed, which matches the page header.
                itemBinding.checkBox.isSelected = viewModel.isUnsubscribed(code)
                // Asks for the opposite of the current checkbox state; the checkbox itself changes
                // only when the pager rebinds.
                itemBinding.root.setOnClickListener { view ->
                    viewModel.updateSubscription(code, itemBinding.checkBox.isSelected.not())
                    pageAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun readGroupId(data: Bundle?) {
        data?.getString("gid")
    }

    fun navigateBack() {
        // Passes 10002 as both request and result code with no intent before leaving, so the
        // target fragment can react.
        targetFragment?.onActivityResult(10002, 10002, null)
        parentFragmentManager.popBackStack()
    }

    private fun showHelpDialog(){
        // A message dialog whose single button has no listener of its own.
        val dialogBuilder = DialogUtil.createBuilder(hostActivity)
        dialogBuilder.setTitle("訊息")
        dialogBuilder.setMessage("1. 此內容為您的自選群組個股，您可訂閱或取消該商品之新聞。\n2. 如需新增個股請於「自選報價」功能操作")
        dialogBuilder.setPositiveButton("關閉",null)
        dialogBuilder.create().show()
    }
}
