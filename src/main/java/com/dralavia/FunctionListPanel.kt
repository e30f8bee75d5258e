/*
 * Subclasses CustomStockStore, passing the context and function straight through unchanged.
 */
package com.dralavia

import android.content.Context
import com.drateto.variable.`object`.IFunction
import app.ui.CustomStockStore

class FunctionListPanel(
    context: Context?,
    function: IFunction?
) : CustomStockStore(context, function) {
}
