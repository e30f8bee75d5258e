/*
 * Builds a dialog that lists a set of strings over a transparent window. DialogBuilder.setItems
 * must run before create, since create reads the items array and fails if it was never set. create
 * then inflates the round menu layout, adds a ListView of ItemAdapter rows to it, and hands the
 * layout to a RoundMenuDialog. The dialog only sets that layout as its content in onCreate, so
 * setLayout has to be called before the dialog is shown.
 */
package app.homepage

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.dralavia.R

import app.util.DisplayUtil

class RoundMenuDialog(context: Context) : Dialog(context) {

    private lateinit var  layout: View

    fun setLayout(layout: View) {
        this.layout = layout
    }

    /**
     * setContentView happens here, when the dialog is first shown, so layout must already be set
     * or the lateinit access throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
    }

    class DialogBuilder(private val context: Context) {

        private lateinit var  layout: View

        /**
         * Nothing in the builder changes this value, so create always selects the first row.
         */
        private var selectedIndex = 0
        private lateinit var items: Array<String>
        private lateinit var adapter: ItemAdapter
        private var itemClickListener: AdapterView.OnItemClickListener? = null

        fun create(): Dialog {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val dialog = RoundMenuDialog(context)

            layout = inflater.inflate(R.layout.customized_menu_round_dialog, null)

            adapter = ItemAdapter(context, items)

            val listView = ListView(context)

            val drawable: Drawable = context.resources.getDrawable(R.drawable.list_divider)
            // A single item gets no divider; with two or more items, the rows are separated by a
            // 1px list_divider line.
            if (items.size > 1) {
                listView.setDivider(drawable)
                listView.dividerHeight = 1
            }
            listView.contentDescription = "ListView"
            listView.adapter = adapter

            listView.setSelection(selectedIndex)
            // A null listener leaves the rows without a click action.
            listView.onItemClickListener = itemClickListener
            
            layout.findViewById<LinearLayout>(R.id.menuTitle).addView(listView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setLayout(layout)
            // Clears the window's default background so that only the inflated layout's own
            // background shows.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }

        /**
         * A null items array keeps whatever was set before, while the listener is replaced every
         * time, even by null; the builder is returned for chaining.
         */
        fun setItems(items: Array<String>?, itemClickListener: AdapterView.OnItemClickListener?): DialogBuilder {
            if (items != null) this.items = items
            this.itemClickListener = itemClickListener
            return this
        }
    }

    private class ItemAdapter(private val context: Context, private val items: Array<String>) : BaseAdapter() {
        private val mInflater: LayoutInflater = LayoutInflater.from(context)
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView and its ViewHolder when one is given, so findViewById runs only for
         * newly inflated rows.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = mInflater.inflate(R.layout.drateto_dialog_listview_item, null)
                holder = ViewHolder()
                holder.textView = view!!.findViewById<View>(R.id.textview_item) as TextView
                holder.textView?.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            // Text is set on every bind, reused rows included, through setAutoFitText with the
            // screen width, an 18dp size and black as inputs.
            DisplayUtil.setAutoFitText(
                holder.textView, items[position],
                DisplayUtil.getScreenWidth(context).toInt(),
                DisplayUtil.dpToPx(context, 18), Color.BLACK)
            return view
        }
    }

    private class ViewHolder {
        var textView: TextView? = null
    }
}
