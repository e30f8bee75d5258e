/*
 * Opens market data server connections based on the market flags in AppConfig. A flag of "1"
 * connects the real-time pair of servers, and a flag of "2" connects the delayed pair, whose names
 * start with "D". subscribeSymbols does this for the HK, US and CN markets, and
 * updateUsSubscription swaps the US pair when the US flag changes.
 */
package com.drateto.telegram.kotlin.subbrokerage

import app.net.NetworkManager
import com.drateto.variable.`object`.AppConfig

object SubBrokerageManager {

    enum class ServerType(val serverName: String){
        US("USS"),
        CN("SDJ"),
        HK("HKS")
    }

    /**
     * The order here is HK, US, CN, and it must match the row order of both symbol tables below.
     */
    private val marketTypes: Array<String> = arrayOf(AppConfig.hkMarketFlag, AppConfig.usMarketFlag, AppConfig.cnMarketFlag)

    private val quoteSymbols = arrayOf(
            arrayOf("HKQ", "HKP"),
            arrayOf("USQ", "USP"),
            arrayOf("SSQ", "SSP")
    )

    private val delayedSymbols = arrayOf(
            arrayOf("DHKQ", "DHKP"),
            arrayOf("DUSQ", "DUSP"),
            arrayOf("DSSQ", "DSSP")
    )

    fun subscribeSymbols() {
        val networkManager = NetworkManager.getInstance()
        marketTypes.forEachIndexed { index, mktType ->
            if (mktType.equals("1", ignoreCase = true)) {
                networkManager.connect(quoteSymbols[index][0])
                networkManager.connect(quoteSymbols[index][1])
            } else if (mktType.equals("2", ignoreCase = true)) {
                networkManager.connect(delayedSymbols[index][0])
                networkManager.connect(delayedSymbols[index][1])
            }
        }
    }

    fun updateUsSubscription(serverType: ServerType, new: String, old: String) {
        val networkManager = NetworkManager.getInstance()
        // This only acts for US when the flag actually changes. For example, going from old "1" to
        // new "2" removes USQ and USP if they are present, then connects DUSQ and DUSP.
        if (new != old && serverType == ServerType.US) {
            if (old == "1") {
                // A server is removed only when its socket exists.
                if (networkManager.hasSocket("USQ")) {
                    networkManager.removeServer("USQ")
                }
                if (networkManager.hasSocket("USP")) {
                    networkManager.removeServer("USP")
                }
            } else if (old == "2") {
                if (networkManager.hasSocket("DUSQ")) {
                    networkManager.removeServer("DUSQ")
                }
                if (networkManager.hasSocket("DUSP")) {
                    networkManager.removeServer("DUSP")
                }
            }
            if (new == "1") {
                networkManager.connect("USQ")
                networkManager.connect("USP")
            } else if (new == "2") {
                networkManager.connect("DUSQ")
                networkManager.connect("DUSP")
            }
        }
    }
}
