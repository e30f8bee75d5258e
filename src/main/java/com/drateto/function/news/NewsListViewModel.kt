/*
 * A view model that loads a news list one page at a time. A refresh fetches the first page, and
 * load-more fetches the page after the newsId of the last loaded item. Each reply is checked
 * against the newest request id seen so far, parsed from root.item into GetNewsData objects with
 * Gson, and then either replaces the list or is added to it. hasMore is worked out from the page
 * size. After each handled reply or closed connection, loadStatus receives a STOP constant so the
 * screen can end its refresh or load-more indicator.
 */
package com.drateto.function.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.net.PacketListener
import app.net.TelegramResponse
import app.util.ConfigLoader
import app.util.ToastUtil
import com.google.gson.Gson
import com.drateto.variable.`object`.news.GetNewsData
import request.NewsRequest
import org.json.JSONObject

class NewsListViewModel(private val application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * These values are posted on loadStatus to tell the screen which loading indicator to
         * stop.
         */
        const val STOP_SWIPEREFRESH = "StopSwipeRefresh"
        const val STOP_GETMORE = "StopGetMore"
    }

    val newsData = MutableLiveData<ArrayList<GetNewsData>>()

    val loadStatus = MutableLiveData<String>()

    /**
     * This starts as false, so a load-more request before any refresh stops at once.
     */
    val hasMore = MutableLiveData<Boolean>()

    val pageSize = 50

    /**
     * The highest request id accepted so far.
     */
    private var latestRequestId = 0

    init {
        hasMore.value = false
    }

    fun loadNews(newsCondition: String, isLoadMoreMode: Boolean) {
        // control the more data period and if there is more data
        var nowLastNewsID = ""
        if (isLoadMoreMode) {
            // A null value also counts as "no more" here.
            if (hasMore.value != true) {
                loadStatus.postValue(STOP_GETMORE)
                return
            }
            val value = newsData.value
            if (value != null && value.isNotEmpty()) {
                // The cursor is the newsId of the last item. With an empty or null list it stays
                // "", just like a refresh.
                nowLastNewsID = value[value.size - 1].newsId
            }
        } else {
            // This uses setValue, so a refresh must be started on the main thread.
            hasMore.value = true
        }
        NewsRequest(application).request(pageSize.toString(),newsCondition,nowLastNewsID,object:PacketListener{
            override fun onResponse(response: TelegramResponse) {
                // Always using latest request
                val requestId = response.requestId
                // A reply with an older id is dropped without posting any load status. A reply
                // with an equal id is still handled.
                if (requestId < latestRequestId) {
                    return
                } else {
                    latestRequestId = requestId
                }

                // The reply is parsed only when statusCode and errorCode are both 0.
                if (response.statusCode == 0 && response.errorCode == 0) {
                    val gson = Gson()
                    try {
                        val jObj = JSONObject(response.body)
                        // If "root" is missing, this gives null, and the next call throws. The
                        // exception is caught below.
                        val root = jObj.optJSONObject("root")
                        val item = root.getJSONArray("item")
                        val tempNewsData = ArrayList<GetNewsData>()
                        for (index in 0 until item.length()) {
                            val obj = item.getJSONObject(index)
                            val newsData = gson.fromJson(obj.toString(), GetNewsData::class.java)
                            tempNewsData.add(newsData)
                        }
                        // A full page of 50 items sets hasMore to true, and 49 items set it to
                        // false. When the last page holds exactly 50 items, it takes one more
                        // request to learn that nothing is left.
                        if (tempNewsData.size < pageSize) {
                            hasMore.postValue(false)
                        } else {
                            hasMore.postValue(true)
                        }
                        if (isLoadMoreMode) {
                            if (tempNewsData.isNotEmpty()) {
                                val currentData = newsData.value
                                // New items are added to the current list itself, and the same
                                // list is posted again. If the list was null, null is posted.
                                currentData?.addAll(tempNewsData)
                                newsData.postValue(currentData)
                            }
                        } else {
                            newsData.postValue(tempNewsData)
                        }
                    } catch (nError: Exception) {
                        // a malformed response only ends the loading state
                    } finally {
                        // This runs whether parsing succeeded or threw.
                        if (isLoadMoreMode) {
                            loadStatus.postValue(STOP_GETMORE)
                        } else {
                            loadStatus.postValue(STOP_SWIPEREFRESH)
                        }
                    }
                } else {
                    // The server's own message is shown for a failed status.
                    ToastUtil.show(application,response.message)
                    if (isLoadMoreMode) {
                        loadStatus.postValue(STOP_GETMORE)
                    } else {
                        loadStatus.postValue(STOP_SWIPEREFRESH)
                    }
                }
            }

            override fun onClosed() {
                // When the connection closes, the timeout text from the config is shown.
                ToastUtil.show(application, ConfigLoader.getConfig(application).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"))
                if (isLoadMoreMode) {
                    loadStatus.postValue(STOP_GETMORE)
                } else {
                    loadStatus.postValue(STOP_SWIPEREFRESH)
                }
            }
        })
    }
}
