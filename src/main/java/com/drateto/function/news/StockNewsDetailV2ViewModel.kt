/*
 * Loads a news item's detail and text, plus stock quotes, through packet requests, and publishes
 * each result into a LiveData holder that the UI reads through the getters. queryTextNewsInfo
 * fills newsDetail, and queryRelatedStocks then reads that detail's current value, so it must run
 * after a detail has arrived or it sends nothing. Callbacks use postValue, which is allowed from
 * any thread. Most handlers accept a response only when code and subCode are both zero. clear
 * swaps in new holders, so observers must fetch them again through the getters afterwards.
 */
package com.drateto.function.news

import app.net.ByteCodec
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.PacketListener
import app.net.TelegramResponse
import app.ui.Analytics
import app.util.ConfigLoader
import app.util.ToastUtil
import com.google.gson.Gson
import com.drateto.telegram.parser.ParserTelegram
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.STKItem
import request.NewsDetailRequest
import request.TextNewsRequest
import request.RequestBuilder
import kotlinx.coroutines.launch
import model.NewsDetail
import model.TextNews
import org.json.JSONException
import org.json.JSONObject
import storage.PreferenceStore
import dialog.DialogUtil

class
StockNewsDetailV2ViewModel(
    private val application: Application,
) :
    AndroidViewModel(application) {

    // Initialised in the init block and used to record each text news id that is opened.
    private val newsManager = PreferenceStore(application)
    // The holders are var so that clear can replace them.
    private var newsDetail = MutableLiveData<NewsDetail?>()
    private var textNews = MutableLiveData<TextNews?>()
    private var relatedStocks = MutableLiveData<List<STKItem>?>()
    private var stockItem = MutableLiveData<STKItem?>()

    // Replaces the observed holders; related stocks are kept.
    fun clear() {
        // The run block ignores its receiver and just builds an empty holder; observers still
        // attached to the old instance get no further updates.
        newsDetail = newsDetail.run { MutableLiveData() }
        textNews = textNews.run { MutableLiveData() }
        stockItem = stockItem.run { MutableLiveData() }
    }

    fun queryNewsItem(id: String?) {
        if (id == null) return

        NewsDetailRequest(application).request(id, object : PacketListener {
            override fun onClosed() {}

            override fun onResponse(telegramData: TelegramResponse) {
                // A failed status is dropped without any message here, unlike queryTextNewsInfo,
                // which shows a dialog.
                if (telegramData.code == 0 && telegramData.subCode == 0) {
                    val gson = Gson()
                    try {
                        // The body is expected to hold a root object with an item array, and only
                        // its first element is used; a missing key or an empty array throws
                        // JSONException, which posts null.
                        val json = JSONObject(telegramData.body)
                        val d = json.getJSONObject("root")
                        val ds = d.getJSONArray("item")
                        val s = ds.getJSONObject(0)
                        val obj = gson.fromJson(
                            s.toString(),
                            TextNews::class.java
                        )
                        textNews.postValue(obj)
                    } catch (e: JSONException) {
                        textNews.postValue(null)
                    }
                }
            }
        })
    }

    fun getRelatedStocks() = relatedStocks
    fun getStockItem() = stockItem
    fun getNewsDetail() = newsDetail
    fun getTextNews() = textNews

    fun queryRelatedStocks() {
        // No request is made while the detail or its stock list is null or empty.
        val detail = newsDetail.value ?: return
        val stocks = detail.stocks ?: return
        if (stocks.isNotEmpty()) {
            val codes = StringBuilder()
            // Joins the codes with commas, for example three stocks A, B and C give "A,B,C".
            for (i in stocks.indices) {
                codes.append(stocks[i].code)
                // Skips the separator after the last code so the list has no trailing comma.
                if (i != stocks.size - 1) {
                    codes.append(",")
                }
            }
            PublishTelegram.getInstance()
                .send(
                    "S",
                    RequestBuilder.getInstance().buildRequest(codes.toString(), null),
                    object : PacketListener {
                        override fun onClosed() {}
                        // This handler does not check code or subCode, so it parses the payload of
                        // every response.
                        override fun onResponse(telegramData: TelegramResponse) {
                            val data = telegramData.payload
                            val result = ParserTelegram.parse(
                                ParserTelegram.ParserType.QUERY,
                                ConfigLoader.parseData(data)
                            )
                            relatedStocks.postValue(result.items)
                        }
                    })
        }
    }

    fun queryStockItem(code: String) {
        PublishTelegram.getInstance().send(
            "S",
            RequestBuilder.getInstance().buildRequest(
                code,
                null
            ),
            object : PacketListener {
                // A closed connection is reported as a timeout using the message text from the
                // loaded config.
                override fun onClosed() {
                    ToastUtil.show(
                        application,
                        ConfigLoader.load(application).getProperty(
                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"
                        )
                    )
                }

                override fun onResponse(telegramData: TelegramResponse) {
                    if (telegramData.code == 0 && telegramData.subCode == 0) {
                        val data = telegramData.payload
                        val result = ParserTelegram.parse(
                            ParserTelegram.ParserType.QUERY,
                            ConfigLoader.parseData(data)
                        )
                        val items = result.items
                        // A null or empty item list posts null, which observers of stockItem have
                        // to handle.
                        val item = items?.firstOrNull()
                         stockItem.postValue(item)
                    } else {
                        ToastUtil.show(
                            application,
                            telegramData.message
                        )
                    }
                }
            }
        )
    }

    fun queryTextNewsInfo(id: String?) {
        if (id == null) return
        // The id is stored as true before the request is sent, so it is recorded even if the
        // request fails.
        newsManager.save(id, true)
        TextNewsRequest(application).request(
            id, Analytics.getInstance().source,
            object : PacketListener {
                override fun onClosed() {
                    ToastUtil.show(
                        application,
                        ConfigLoader.load(application).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT")
                    )
                }

                override fun onResponse(telegramData: TelegramResponse) {
                    if (telegramData.code == 0 && telegramData.subCode == 0) {
                        val gson = Gson()
                        try {
                            // Parsed the same way as queryNewsItem, but into NewsDetail, which
                            // queryRelatedStocks later reads.
                            val json = JSONObject(telegramData.body)
                            val d = json.getJSONObject("root")
                            val ds = d.getJSONArray("item")
                            val s = ds.getJSONObject(0)
                            val obj = gson.fromJson(
                                s.toString(),
                                NewsDetail::class.java
                            )
                            newsDetail.postValue(obj)
                        } catch (e: JSONException) {
                            newsDetail.postValue(null)
                        }
                    } else {
                        // Launched in viewModelScope, which runs on the main dispatcher, so the
                        // dialog is built on the UI thread even when the callback is not.
                        viewModelScope.launch {
                            DialogUtil.createDialog(
                                application,
                                telegramData.message
                            ).show()
                        }
                    }
                }
            })
    }


    init {
        // Runs after the property initialisers, so newsManager already exists when it is set up.
        newsManager.init()
    }
}
