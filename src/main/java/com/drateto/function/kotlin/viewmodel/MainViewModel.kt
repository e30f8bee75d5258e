/*
 * Tracks sub-brokerage real-time quote permissions for the US, HK and CN server types, and reports
 * status changes to the UI through LiveData. Three sources feed it: server pushes in
 * onSubBrokerPush, the Analytics query in checkSubBrokerageLogin, and the ServerConnection query
 * in checkSubBrokerageLoginInfo. Each parses per-market entries, posts their value text to reason,
 * writes AppConfig.subBrokerageStatus, and calls updateServerFlag. Symbol lists from the login
 * query are kept in serverNames and registered with PublishTelegram under USP, HKP or SSP, either
 * at once or later from onStatusChanged; registeredFlags is shared by both paths so each label is
 * registered once. The object adds itself as a NetworkManager listener in init and removes itself
 * in onCleared.
 */
package com.drateto.function.kotlin.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import api.Analytics
import com.drateto.securities.phone.login.LoginConfig
import api.ServerConnection
import com.drateto.function.kotlin.utility.Hash
import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager
import com.drateto.telegram.publish.PublishTelegram
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.DeviceInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.net.ConnectionListener
import app.net.DataRecord
import app.net.MessageListener
import app.net.NetLog
import app.net.NetworkManager
import app.net.SubBrokerListener
import app.net.ValueRecord
import storage.PreferenceStore

/**
 * Implements both listener interfaces so NetworkManager can deliver sub-brokerage pushes to
 * onSubBrokerPush and socket state changes to onStatusChanged.
 */
class MainViewModel(private val application: Application,
                    private val state: SavedStateHandle) :
    AndroidViewModel(application),
    SubBrokerListener,
    ConnectionListener
{

    // Backed by the saved-state key "SubBrokerageTimeStamp"; nothing here sets it, and saveState
    // only reads it back.
    private var timeStamp: MutableLiveData<String>? = null
    // Receives the whole serverNames bundle each time checkSubBrokerageLogin stores a non-empty
    // symbol list.
    private var token: MutableLiveData<Bundle>? = null
    // Holds the value text of the latest entry whose code has no "R", from any of the three
    // sources.
    private var reason: MutableLiveData<String>
    // Each posted Bundle carries "Message" and "MarketType" strings built by postStatus.
    val messages = MutableLiveData<Bundle>()
    // One boolean per socket label (USP, HKP, SSP). Bundle.getBoolean returns false for a missing
    // key, so a missing label and a false one both allow registration. Once a label is true, no
    // further registration is sent until a count of 1 in onStatusChanged removes it.
    var registeredFlags: Bundle? = null
    // Maps each server-type key to its comma-joined symbol list. onStatusChanged reads it to
    // register symbols after the socket connects.
    var serverNames: Bundle? = null
    // Ensures checkSubBrokerageLogin schedules its delayed follow-up query at most once while the
    // value stays true.
    private var againCheck: MutableLiveData<Boolean>

    init
    {
        // getLiveData ties each LiveData to the SavedStateHandle under its key, so a value held
        // there at construction becomes the LiveData's initial value.
        timeStamp = state.getLiveData("SubBrokerageTimeStamp")
        token = state.getLiveData("SubBrokerageToken")
        reason = state.getLiveData("SubBrokerageReason")
        againCheck = state.getLiveData("SubBrokerageAgainCheck")
        // Resets the guard on every construction. postValue applies the value later on the main
        // thread, not immediately.
        againCheck.postValue(false)

        val manager = NetworkManager.getInstance()
        // The check keeps the same instance from being added twice as a sub-broker listener.
        if (!manager.hasSubBrokerListener(this))
        {
            manager.addSubBrokerListener(this)
        }

        // Keyed by toString(), the same key onCleared passes to removeConnectionListener.
        manager.addConnectionListener(this.toString(), this)
    }

    /**
     * 發送匯報狀態
     */
    private fun postStatus(key: String, value: String?)
    {
        // Stays empty unless value is one of the three handled codes, and nothing is posted in
        // that case.
        var message = ""

        var type = ""
        var marketName = ""
        // Maps the server name to its enum name and a market label. For example, a key equal to
        // ServerType.US.serverName gives type "US". A key matching no server type leaves type and
        // marketName empty, but a message is still built if value matches.
        if (key == SubBrokerageManager.ServerType.US.serverName)
        {
            type = SubBrokerageManager.ServerType.US.name
            marketName = "美股"
        }
        else if (key == SubBrokerageManager.ServerType.HK.serverName)
        {
            type = SubBrokerageManager.ServerType.HK.name
            marketName = "港股"

        }
        else if (key == SubBrokerageManager.ServerType.CN.serverName)
        {
            type = SubBrokerageManager.ServerType.CN.name
            marketName = "陸股"
        }

        // A null value, or any value other than KICK, BAN or EXPIRED, leaves message empty.
        when (value)
        {
            "KICK" ->
            {
                message = "非專業用戶僅能同時間登入單一裝置查看${marketName}即時報價，您已於其他裝置登入，此裝置將登出即時${marketName}報價權限。"
            }
            "BAN" ->
            {
                message = "您的即時${marketName}報價權限已失效, 詳情請洽券商。"
            }
            "EXPIRED" ->
            {
                message = "您的即時${marketName}報價觀看權限已過期，請重新申請。"
            }
        }

        if (message.isNotEmpty())
        {
            val bundle = Bundle()
            bundle.putString("Message", message)
            bundle.putString("MarketType", type)
            messages.postValue(bundle)
        }
    }

    override fun onSubBrokerPush(service: String, serverName: String, message: String)
    {
        // Only pushes addressed to this product's service name, "@" followed by
        // AppConfig.productId, are handled; all others are ignored.
        if (service == "@" + AppConfig.productId)
        {
            NetLog.log("ReceiveSubBrokeragePush=$message")

            // The push holds ";"-separated commands, and only those starting with "M=" are parsed.
            // For example, "M=x;T=y" yields one LoginConfig parsed from "x".
            val cmds = message.split(";").toTypedArray()
            for (cmd in cmds)
            {
                if (cmd.startsWith("M="))
                {
                    val loginConfig = LoginConfig.parse(cmd.replace("M=", ""))

                    //更新對應市場的旗標
                    updateServerFlag(loginConfig.market(), loginConfig.code())

                    // Codes containing "R" only update the market flag. Any other code posts the
                    // reason, records the status in AppConfig, and may show a message.
                    if (!loginConfig.code().contains("R"))
                    {
                        reason.postValue(loginConfig.value())

                        // The shared status bundle in AppConfig is created on first use by
                        // whichever path writes it first.
                        if (AppConfig.subBrokerageStatus == null)
                        {
                            AppConfig.subBrokerageStatus = Bundle()
                        }

                        AppConfig.subBrokerageStatus.putString(loginConfig.key(), loginConfig.value())

                        postStatus(loginConfig.key(), loginConfig.value())
                    }
                }
            }
        }
    }

    override fun onStatusChanged(valueRecord: ValueRecord?)
    {
        if (valueRecord == null)
        {
            return
        }

        // The three branches work the same way. A count of 0 registers the stored symbols for that
        // label once, and a count of 1 clears the flag so the next count of 0 registers again.
        when(valueRecord.label)
        {
            "SSP" ->                                    //陸股
            {
                if (valueRecord.count == 0)
                {
                    // Symbols come from serverNames, which only checkSubBrokerageLogin fills. If
                    // that has not run yet, symbols is null and nothing is registered here.
                    val symbols = serverNames?.getString(SubBrokerageManager.ServerType.CN.serverName)

                    if (registeredFlags == null)
                    {
                        registeredFlags = Bundle()
                    }

                    // Setting the flag before sending stops the socket-connected path in
                    // checkSubBrokerageLogin from sending the same registration.
                    if (registeredFlags?.getBoolean("SSP") == false && symbols != null)
                    {
                        registeredFlags?.putBoolean("SSP", true)

                        NetLog.log("RegisterSubBrokerageCN="+symbols)

                        PublishTelegram.getInstance().registerSubBrokerage("SSP", symbols, AppConfig.productId)
                    }
                }
                else if (valueRecord.count == 1)
                {
                    if (registeredFlags?.getBoolean("SSP") == true)
                    {
                        NetLog.log("RegisterSubBrokerageRemoveCN")

                        // Removing the key makes a later getBoolean return false, which re-enables
                        // registration.
                        registeredFlags?.remove("SSP")
                    }
                }
            }
            "USP" ->                                    //美股
            {
                // Same sequence as the SSP branch, using the US server name and label USP.
                if (valueRecord.count == 0)
                {
                    val symbols = serverNames?.getString(SubBrokerageManager.ServerType.US.serverName)

                    if (registeredFlags == null)
                    {
                        registeredFlags = Bundle()
                    }

                    if (registeredFlags?.getBoolean("USP") == false && symbols != null)
                    {
                        registeredFlags?.putBoolean("USP", true)

                        NetLog.log("RegisterSubBrokerageUS="+symbols)

                        PublishTelegram.getInstance().registerSubBrokerage("USP", symbols, AppConfig.productId)
                    }
                }
                else if (valueRecord.count == 1)
                {
                    if (registeredFlags?.getBoolean("USP") == true)
                    {
                        NetLog.log("RegisterSubBrokerageRemoveUS")

                        registeredFlags?.remove("USP")
                    }
                }
            }
            "HKP" ->                                    //港股
            {
                // Same sequence as the SSP branch, using the HK server name and label HKP.
                if (valueRecord.count == 0)
                {
                    val symbols = serverNames?.getString(SubBrokerageManager.ServerType.HK.serverName)

                    if (registeredFlags == null)
                    {
                        registeredFlags = Bundle()
                    }

                    if (registeredFlags?.getBoolean("HKP") == false && symbols != null)
                    {
                        registeredFlags?.putBoolean("HKP", true)

                        NetLog.log("RegisterSubBrokerageHK="+symbols)

                        PublishTelegram.getInstance().registerSubBrokerage("HKP", symbols, AppConfig.productId)
                    }
                }
                else if (valueRecord.count == 1)
                {
                    if (registeredFlags?.getBoolean("HKP") == true)
                    {
                        NetLog.log("RegisterSubBrokerageRemoveHK")

                        registeredFlags?.remove("HKP")
                    }
                }
            }
        }
    }

    /**
     * 更新市場的請求旗標
     */
    fun updateServerFlag(market: String?, code: String?)
    {
        // Creates the shared flag bundle if needed, although this method does not read or write it
        // afterwards.
        if (registeredFlags == null)
        {
            registeredFlags = Bundle()
        }

        // Code N maps to "0" and R maps to "1". D, null and any unlisted code map to "2".
        var newUsValue = "2"
        when (code)
        {
            "N" ->
            {
                newUsValue = "0"
            }
            "R" ->
            {
                newUsValue = "1"
            }
            "D" ->
            {
                newUsValue = "2"
            }
        }

        // Only the NYSE market changes the US subscription. Other markets leave AppConfig.usMarketFlag
        // untouched.
        if (market == "NYSE") {
            // The previous flag is passed along with the new one before being overwritten. For
            // example, code "R" on "NYSE" with a stored "0" calls updateUsSubscription(US, "1",
            // "0") and then stores "1".
            val oldUsValue = AppConfig.usMarketFlag
            SubBrokerageManager.updateUsSubscription(SubBrokerageManager.ServerType.US, newUsValue, oldUsValue)
            AppConfig.usMarketFlag = newUsValue
        }
    }

    /**
     * Check subBrokerage login
     */
    fun checkSubBrokerageLogin()
    {
        // Without an account in AppConfig.qac, the method only logs and no query is made.
        if (AppConfig.qac == null || AppConfig.qac.isEmpty())
        {
            NetLog.log("NoQAC")
            return
        }

        viewModelScope.launch {

            val sb = Analytics.Builder()

            sb.setAccount(AppConfig.qac)
            sb.setProductId(AppConfig.productId)
            // The unique id and IMEI are passed through Hash.sha1 before being placed in the
            // request, in the same way as in checkSubBrokerageLoginInfo.
            sb.setUniqueId(
                Hash.sha1(AppConfig.getUniqueId())
            )
            sb.setDeviceType("GPHONE")
            sb.setImei(
                Hash.sha1(DeviceInfo.imei)
            )

            val builder = sb
            val analytics = Analytics(getApplication())

            analytics.request(builder, object : MessageListener {
                override fun onMessage(record: DataRecord?) {

                    // Only the first code-200 response schedules a re-check. Setting againCheck to
                    // true blocks later ones until a new ViewModel resets it.
                    if (record?.code == 200 && againCheck.value == false)
                    {
                        againCheck.postValue(true)
                        viewModelScope.launch {
                            val min = 25
                            val max = 35
                            // The range is inclusive, so the delay is between 25,000 and 35,000 ms
                            // in whole seconds.
                            val randomInt = (min..max).random()
                            delay(1000L * randomInt)

                            //隨機延遲 25~35 秒後再查詢一次登入資訊
                            checkSubBrokerageLoginInfo(false)
                        }
                    }

                    val cmds = Analytics.parse(record!!.data)

                    for (item in cmds)
                    {
                        // The store records, per item key, whether that key's status message has
                        // already been shown.
                        val prefs = PreferenceStore(application)
                        prefs.open()

                        // For a code without "R", the reason is always posted, but the message is
                        // shown only the first time for a key. A code with "R" clears the record,
                        // so a later non-"R" status for that key is shown again.
                        if (!item.code().contains("R"))
                        {

                            reason.postValue(item.value())

                            //沒顯示過才顯示
                            if (!prefs.containsKey(item.key()))
                            {
                                //記錄已顯示過
                                prefs.put(item.key(), true)

                                postStatus(item.key(), item.value())
                            }

                        }
                        else
                        {
                            //清除記錄
                            if (prefs.containsKey(item.key()))
                            {
                                prefs.remove(item.key())
                            }
                        }

                        updateServerFlag(item.market(), item.code())

                        if (AppConfig.subBrokerageStatus == null)
                        {
                            AppConfig.subBrokerageStatus = Bundle()
                        }
                        // A null value leaves any earlier status for that key in place.
                        if (item.value() != null)
                        {
                            AppConfig.subBrokerageStatus.putString(item.key(), item.value())
                        }

                        val symbols = item.symbols()
                        if (symbols != null)
                        {
                            if (serverNames == null)
                            {
                                serverNames = Bundle()
                            }

                            // Joins the symbols with commas and no trailing separator. For
                            // example, [A, B, C] gives "A,B,C".
                            val sb = StringBuilder()
                            var i = 0
                            for (symbol in symbols)
                            {
                                sb.append(symbol)
                                if (i != symbols.size - 1)
                                {
                                    sb.append(",")
                                }
                                ++i
                            }

                            // An empty symbol array gives an empty string, which skips storing,
                            // posting and registering.
                            if (sb.isNotEmpty())
                            {
                                // Stored before the socket check so onStatusChanged can use the
                                // symbols if the socket connects later.
                                serverNames!!.putString(item.key(), sb.toString())

                                // Observers receive the whole bundle, including symbol lists
                                // stored for other keys.
                                token?.postValue(serverNames)

                                val manager = NetworkManager.getInstance()

                                // Each server type maps to its socket label: US to USP, HK to HKP
                                // and CN to SSP. These are the same labels onStatusChanged
                                // switches on.
                                if (item.key() == SubBrokerageManager.ServerType.US.serverName)
                                {
                                    if (registeredFlags == null)
                                    {
                                        registeredFlags = Bundle()
                                    }

                                    // Registration happens here only when the socket is already
                                    // connected. Otherwise onStatusChanged registers later from the
                                    // serverNames entry stored above. The registeredFlags check
                                    // keeps the two paths from both sending it.
                                    if (registeredFlags?.getBoolean("USP") == false && manager.isSocketConnected("USP"))
                                    {
                                        registeredFlags?.putBoolean("USP", true)

                                        NetLog.log("RegisterSubBrokerageUS:$sb")

                                        PublishTelegram.getInstance().registerSubBrokerage("USP", sb.toString(), AppConfig.productId)
                                    }
                                }
                                else if (item.key() == SubBrokerageManager.ServerType.HK.serverName)
                                {
                                    if (registeredFlags == null)
                                    {
                                        registeredFlags = Bundle()
                                    }

                                    if (registeredFlags?.getBoolean("HKP") == false && manager.isSocketConnected("HKP"))
                                    {
                                        registeredFlags?.putBoolean("HKP", true)

                                        NetLog.log("RegisterSubBrokerageHK:$sb")

                                        PublishTelegram.getInstance().registerSubBrokerage("HKP", sb.toString(), AppConfig.productId)
                                    }
                                }
                                else if (item.key() == SubBrokerageManager.ServerType.CN.serverName)
                                {
                                    if (registeredFlags == null)
                                    {
                                        registeredFlags = Bundle()
                                    }

                                    if (registeredFlags?.getBoolean("SSP") == false && manager.isSocketConnected("SSP"))
                                    {
                                        registeredFlags?.putBoolean("SSP", true)

                                        NetLog.log("RegisterSubBrokerageCN:$sb")

                                        PublishTelegram.getInstance().registerSubBrokerage("SSP", sb.toString(), AppConfig.productId)
                                    }
                                }
                            }
                        }

                    }

                    // Runs after every item in the response has been processed, including when the
                    // response holds no items.
                    SubBrokerageManager.subscribeSymbols()
                }

                override fun onError(code: Int, message: String?) {
                }
            })
        }
    }

    /**
     * Check subBrokerage login info
     */
    fun checkSubBrokerageLoginInfo(showMessage: Boolean) {
        // Builds the same request fields as checkSubBrokerageLogin, but sends them through
        // ServerConnection and uses the reply to rebuild AppConfig's symbol list.
        viewModelScope.launch {
            val sb = ServerConnection.Builder()

            sb.setAccount(AppConfig.qac)
            sb.setProductId(AppConfig.productId)
            sb.setUniqueId(
                Hash.sha1(AppConfig.getUniqueId())
            )
            sb.setDeviceType("GPHONE")
            sb.setImei(
                Hash.sha1(DeviceInfo.imei)
            )
            val builder = sb
            val connection = ServerConnection(getApplication())
            connection.request(builder, object : MessageListener{
                override fun onMessage(dr: DataRecord?) {
                    val result = ServerConnection.parse(dr!!.data)

                    // Starts from the current AppConfig.getMarkets(). The set drops duplicates, and its
                    // iteration order may differ from the original array.
                    val set: MutableSet<String> = HashSet()

                    for (i in AppConfig.getMarkets().indices)
                    {
                        set.add(AppConfig.getMarkets()[i])
                    }

                    // Each entry updates its market flag first. Its code then decides whether
                    // fixed market codes are added to the set and whether the reason is posted.
                    for (item in result)
                    {
                        //更新對應市場的旗標
                        updateServerFlag(item.market(), item.code())

                        // For entries with "R" or "D", a fixed group of market codes is added for
                        // that server type. Because the set drops duplicates, the contains checks
                        // do not change the result.
                        if (item.code().contains("R") || item.code().contains("D"))
                        {
                            val key = item.key()
                            if (key == SubBrokerageManager.ServerType.US.serverName)
                            {
                                if (!set.contains("11"))
                                {
                                    set.add("11")
                                }

                                if (!set.contains("12"))
                                {
                                    set.add("12")
                                }

                                if (!set.contains("13"))
                                {
                                    set.add("13")
                                }
                            }
                            else if (key == SubBrokerageManager.ServerType.HK.serverName)
                            {       //港股
                                if (!set.contains("09"))
                                {
                                    set.add("09")
                                }
                            }
                            else if (key == SubBrokerageManager.ServerType.CN.serverName)
                            {  //陸股
                                if (!set.contains("07"))
                                {
                                    set.add("07")
                                }

                                if (!set.contains("08"))
                                {
                                    set.add("08")
                                }
                            }
                        }

                        // The delayed re-check passes showMessage as false, so it updates reason
                        // without posting a message.
                        if (!item.code().contains("R"))
                        {
                            reason.postValue(item.value())

                            if (showMessage)
                            {
                                postStatus(item.key(), item.value())
                            }
                        }
                    }

                    // Joins the set with commas and then splits it again, which gives an array of
                    // the set's elements in iteration order.
                    val iterator = set.iterator()
                    val sb = StringBuilder()
                    while (iterator.hasNext())
                    {
                        sb.append(iterator.next())
                        if (iterator.hasNext())
                        {
                            sb.append(",")
                        }
                    }

                    val symbols = sb.split(",").toTypedArray()
                    AppConfig.setSymbols(symbols)
                }

                override fun onError(code: Int, message: String?) {

                }

            })
        }
    }

    // token is always assigned in init, although it is declared nullable.
    fun getToken(): MutableLiveData<Bundle>? {
        return token
    }

    fun getReason(): MutableLiveData<String> {
        return reason
    }

    fun getAgainCheck(): MutableLiveData<Boolean> {
        return againCheck
    }

    // Writes the current values back under the same keys read in init. againCheck is not written
    // here.
    fun saveState()
    {
        state.set("SubBrokerageTimeStamp", timeStamp?.value)
        state.set("SubBrokerageToken", token?.value)
        state.set("SubBrokerageReason", reason.value)
    }

    // Undoes both registrations made in init. The connection listener is removed with the same
    // toString() key used to add it.
    override fun onCleared() {
        super.onCleared()

        val manager = NetworkManager.getInstance()
        if (manager.hasSubBrokerListener(this))
        {
            manager.removeSubBrokerListener(this)
        }

        manager.removeConnectionListener(this.toString())
    }
}
