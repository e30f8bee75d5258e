/*
 * Holds the video list, current index and current video shared with VideoChannelDetailV2, and
 * sends a detail request for a URL id whose reply goes to VideoListCallback.
 */
package com.drateto.function.news

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.drateto.variable.`object`.news.GetVideoData
import app.net.PacketListener
import app.net.TelegramResponse
import org.json.JSONException
import org.json.JSONObject
import request.NewsDetailRequest

class VideoChannelViewModel : ViewModel() {
    val videoList = MutableLiveData<ArrayList<GetVideoData>>()
    val position = MutableLiveData<Int>()
    val currentVideo = MutableLiveData<GetVideoData>()

    /**
     * Drops any reply with a non-zero result or error code; if the JSON lacks root or its item
     * array, the stack trace is printed.
     */
    internal class VideoListCallback : PacketListener {
        override fun onResponse(telegramData: TelegramResponse) {
            if (telegramData.resultCode != 0 || telegramData.errorCode != 0) return

            val gson = Gson()
            try {
                val jsonObject = JSONObject(telegramData.content)
                val root = jsonObject.getJSONObject("root")
                val jsonArray = root.getJSONArray("item")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun onClosed() {

        }
    }

    /**
     * A new callback is created for each request.
     */
    fun loadVideo(activity: Activity, id: String) {
        NewsDetailRequest(activity).request(id, VideoListCallback());
    }
}
