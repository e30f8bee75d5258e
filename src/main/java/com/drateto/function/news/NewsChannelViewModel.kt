/*
 * A view model for a news channel screen that shows the names of the enabled custom lists, the
 * stock codes of a chosen group, and quote data keyed by stock code. It also keeps an in-memory
 * set of subscribed codes and stores it as one comma-joined string under
 * "NewsChannelEditSubscribe" in the "NewChannel" preferences. Creating the view model loads that
 * set, writes it back, and then requests quotes for every code in all enabled lists. Quotes are
 * sent through PublishTelegram only while socket "S" is connected, and each reply replaces the
 * whole stockQuotes bundle.
 */
package com.drateto.function.news

import app.net.ByteCodec
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.customlist.CustomListUtil
import app.customlist.CustomStockUtility
import app.net.NetworkManager
import app.net.PacketListener
import app.net.TelegramResponse
import app.util.ConfigLoader
import com.drateto.telegram.parser.ParserTelegram
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.EnumSet
import com.drateto.variable.`object`.STKItem
import request.RequestBuilder
import storage.PreferenceStore

class NewsChannelViewModel(private val application: Application) : AndroidViewModel(application) {

    val codes = MutableLiveData<Array<String>>()
    val selectedGroup = MutableLiveData<Bundle>()
    val stockQuotes = MutableLiveData<Bundle>()

    /**
     * This list is read once, when the view model is created, and selectGroup indexes into it, so
     * later changes to the lists are not seen here.
     */
    private val groups: List<String>? = CustomListUtil.getEnabledListCodes(application, EnumSet.CustomListType.ALL)
    /**
     * Codes the user follows, kept in memory. Any code not in this set counts as unsubscribed.
     */
    private val subscribed = HashSet<String>()

    fun isUnsubscribed(code: String) = !subscribed.contains(code)

    init {
        val names = CustomListUtil.getEnabledListNames(application, EnumSet.CustomListType.ALL)
        codes.value = names.toTypedArray()
        PreferenceStore(application).apply {
            setPreferenceName("NewChannel")
            if (contains("NewsChannelEditSubscribe")) {
                val value: String = getString("NewsChannelEditSubscribe", "")
                if (value.isNotEmpty()) {
                    // A stored value such as "A,B" adds A and B. The string is only split when it
                    // is non-empty, so an empty stored value adds no blank entry.
                    value.split(",").forEach {
                        if (!subscribed.contains(it)) {
                            subscribed.add(it)
                        }
                    }
                }
            }
        }
        // The set is written straight back after loading, so the stored string takes the set's
        // iteration order.
        saveSubscriptions()
        requestAllQuotes()
    }

    private fun requestQuotes(code: String) {
        val publishTelegram = PublishTelegram.getInstance()
        val pubCode = publishTelegram.buildRequest(code, true)
        // An empty publish code ends the request before any network check, and nothing is sent.
        if (pubCode == "") {
            return
        }
        val networkManager = NetworkManager.getInstance()
        // If the socket is not connected, the request is dropped and stockQuotes keeps its last
        // value.
        if (networkManager.isSocketConnected("S")) {
            if (code.isNotEmpty()) {
                // All codes go out as one comma-joined string, together with the fixed field list
                // "0001,0005,0009".
                publishTelegram.send(pubCode, RequestBuilder.create().build(code, "0001,0005,0009"), object : PacketListener {
                    override fun onResponse(response: TelegramResponse) {
                        val telegram = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.payload))
                        val result = Bundle()
                        // Each item is stored under its own code, so a later item with the same
                        // code replaces the earlier one.
                        telegram.items.forEach { result.putParcelable(it.code, it) }
                        // The value is set with postValue, so the callback can run off the main
                        // thread.
                        stockQuotes.postValue(result)
                    }

                    override fun onClosed() {

                    }
                })
            }
        }
    }

    fun selectGroup(index: Int): Bundle {
        // If no lists were found, gid is "". An index past the end of the list throws.
        val gid = groups?.get(index) ?: ""
        val data = CustomStockUtility.getGroupCodes(application, gid)
        val result = Bundle().apply {
            putString("gid", gid)
            putStringArray("data", data)
        }
        // This uses setValue, so selectGroup must be called on the main thread.
        selectedGroup.value = result
        return result
    }

    fun getStockItem(code: String): STKItem? {
        // Returns null until the first quote reply is posted, or when the code was not in the
        // latest reply.
        return stockQuotes.value?.getParcelable(code)
    }

    fun requestAllQuotes() {
        val codeSort = StringBuilder()
        val codes = CustomListUtil.getEnabledListCodes(application, EnumSet.CustomListType.ALL)
        // Transfer Id name to value
        val tempAllStock = StringBuilder()
        val max = codes.size
        // The value of each list is appended. A comma is added after every list except the last,
        // but only once the buffer holds some text.
        for (index in codes.indices) {
            val value = CustomStockUtility.getGroupValue(codes[index])
            tempAllStock.append(value)
            if (index != max - 1) {
                if (tempAllStock.isNotEmpty()) {
                    tempAllStock.append(",")
                }
            }
        }
        // remove duplicate stock IDs
        val hashSet = HashSet<String>()
        // Repeated and empty codes are removed, and the first-seen order is kept. For example,
        // "A,B" and "B,C" give "A,B,C,", which ends with a comma.
        if (tempAllStock.isNotEmpty()) {
            val tempStockCodeList = tempAllStock.toString().split(",")
            for (stock in tempStockCodeList) {
                if (stock.isNotEmpty() && !hashSet.contains(stock)) {
                    hashSet.add(stock)
                    codeSort.append(stock).append(",")
                }
            }
        }
        val tempStockCode = codeSort.toString()
        // request quotes for the collected codes
        requestQuotes(tempStockCode)
    }


    /**
     * The set is written again each time this runs. An empty set stores an empty string.
     */
    fun saveSubscriptions() {
        val pref = PreferenceStore(application).apply {
            setPreferenceName("NewChannel")
        }
        val result = StringBuilder()
        if (subscribed.isNotEmpty()) {
            val array = subscribed.toTypedArray()
            for (index in array.indices) {
                if (array[index] != "") {
                    result.append(array[index])
                    // A separator follows every array entry except the last one.
                    if (index != array.size - 1) {
                        result.append(",")
                    }
                }
            }
        }
        pref.putString("NewsChannelEditSubscribe",result.toString())
    }

    /**
     * Passing true removes the code and passing false adds it. Either way, the set is saved at
     * once.
     */
    fun updateSubscription(code: String, unsubscribe: Boolean) {
        if (unsubscribe) {
            if (subscribed.contains(code)) {
                subscribed.remove(code)
            }
        } else {
            if (!subscribed.contains(code)) {
                subscribed.add(code)
            }
        }
        saveSubscriptions()
    }
}
