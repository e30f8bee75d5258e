/*
 * Subclasses CustomListBridge, forwarding the context and function unchanged, overriding nothing.
 */
package com.dralavia

import android.content.Context
import com.drateto.variable.`object`.IFunction
import app.ui.CustomListBridge

class FunctionPanel(
    context: Context?,
    function: IFunction?
) : CustomListBridge(context, function) {
}
