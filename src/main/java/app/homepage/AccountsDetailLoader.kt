/*
 * Looks up an account entry that matches an event string and asks an AccountCommandExecutor to
 * build the account request. It sends the resulting telegram through the login helper and, on
 * reply, hands a bundled AccountsDetail request to the hosting activity. The activity must
 * implement IFunction, since it is cast to that for the progress dialog and for doFunctionEvent.
 * startAccountsDetail stores the chosen Parameter in param before calling requestAccount, and the
 * listener callbacks read that field later. Timeouts become a Message posted to a main-looper
 * Handler, which shows the text in a dialog.
 */
package app.homepage

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.drateto.securities.accounts.AccountCommandExecutor
import com.drateto.securities.accounts.AccountVariable
import com.drateto.securities.`object`.ACCInfo
import com.drateto.securities.`object`.AccountsObject
import com.drateto.securities.`object`.UserGroup
import com.drateto.securities.phone.login.TelegramCallback
import com.drateto.securities.tpparser.TPTelegramData
import com.drateto.trade.account.AccountsDetail
import com.drateto.trade.account.PassArguments
import com.drateto.trade.account.TPLibAdapter
import com.drateto.variable.`object`.AppConfig
import com.drateto.variable.`object`.DeviceInfo
import com.drateto.variable.`object`.IFunction

import dialog.DialogUtil

class AccountsDetailLoader(private val activity: Activity) {

    private var function: IFunction? = null
    private lateinit var param: AccountsDetail.Parameter
    private var messageType = 0
    /**
     * Bound to the main looper so that showMessage runs on the UI thread, whichever thread
     * sendMessage is called from.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg -> showMessage(msg) }

    /**
     * Shows the message text in a dialog only when its what code equals messageType; returning
     * false lets the Handler's own handleMessage run afterwards as well.
     */
    private fun showMessage(msg: Message): Boolean {
        if (msg.what == messageType) {
            DialogUtil.createMessageDialog(
                activity,
                "" + msg.obj,
                null, false
            ).show()
        }
        return false
    }

    /**
     * Wraps the text in a pooled Message tagged with messageType so that showMessage accepts it,
     * and queues it for the main thread.
     */
    private fun sendMessage(message: String) {
        val msg = Message.`obtain`()
        msg.what = messageType
        msg.obj = "$message"
        handler.sendMessage(msg)
    }

    /**
     * event must contain an underscore, because its second underscore-separated segment (e.g.
     * "X_1234" gives "1234") picks the account; type 0 selects tlist, and any other value selects
     * list.
     */
    fun startAccountsDetail(event: String, type: Int) {
        function = activity as IFunction
        val accInfo = ACCInfo.getInstance()
        val accountsObject = UserGroup.getInstance().getAccountsObject()
        val accList = if (type == 0) accountsObject.tlist else accountsObject.list
        // Identity handed to the executor for building commands; its third value is the user id
        // wrapped between a fixed prefix and the configured id suffix.
        val info = AccountVariable(
            accInfo.getUserId(), accInfo.getUserId(),
            "G:" + accInfo.getUserId() + AppConfig.getIdSuffix(),
            AppConfig.serverTime, DeviceInfo.deviceId,
            "G:" + AppConfig.getProductId(), accInfo.getUserPassword(), true, "證券"
        )
        val target = activity as IFunction

        val accountCommandExecutor =
            AccountCommandExecutor(
                TPLibAdapter.getInstance().loginHelper,
                accountsObject, info)

        accountCommandExecutor.setAccountCommandListener(object :
            AccountCommandExecutor.AccountCommandListener {
            override fun onAccountChanged(before: String, after: String) {}
            override fun onCommandReady(command: String, telegram: String) {

                // The progress dialog stays up until onResponse or onTimeout dismisses it.
                target.showProgressDialog()

                // This is the class field, not the local declared further down; it is assigned
                // just before requestAccount, which is what leads here.
                param.telegram = telegram
                TPLibAdapter.getInstanceFor(activity)
                    .loginHelper.sendRequest(object : TelegramCallback {
                        override fun onResponse(teleData: TPTelegramData) {
                            target.dismissProgressDialog()
                            // A fresh AccountVariable that, unlike info, carries the current
                            // session id plus the app version details set just below.
                            val variable = AccountVariable(
                                accInfo.getUserId(),
                                accInfo.getUserId(),
                                AppConfig.getSessionId(), AppConfig.serverTime,
                                DeviceInfo.deviceId,
                                "G:" + AppConfig.getProductId(),
                                accInfo.getUserPassword(),
                                AppConfig.appType == 100001
                            )

                            variable.setVersionCode(AppConfig.versionCode)
                            variable.setVersionName(AppConfig.getVersionName())
                            variable.setBuildNumber(AppConfig.buildNumber)

                            // The response payload must be an AccountsObject; any other type makes
                            // this cast throw.
                            val acInfo = teleData.tp as AccountsObject
                            val passArguments =
                                PassArguments(acInfo, variable, param)
                            // doFunctionEvent receives the FunctionType and FunctionEvent strings,
                            // with the PassArguments bundle nested two levels down under Config
                            // and then args.
                            val data = Bundle()
                            data.putString("FunctionType", "EventManager")
                            data.putString("FunctionEvent", "AccountsDetail")
                            val arguments = Bundle()
                            arguments.putBundle("args", passArguments.toBundle())
                            data.putBundle("Config", arguments)
                            target.doFunctionEvent(data)
                        }

                        // The error goes through the Handler rather than building the dialog here,
                        // so the dialog is created on the main thread.
                        override fun onTimeout(ip: String, command: String) {
                            sendMessage("連線逾時，請稍後重新嘗試或連繫客服人員")
                            target.dismissProgressDialog()
                        }
                    }, telegram)
            }

            override fun onMessage(message: String) {}
        })

        // Scans for the first entry whose column 1 contains the key case-sensitively; since
        // contains is a substring test, key "12" also matches "9120". With no match the loop
        // leaves index equal to the list size.
        var index = 0
        for (s in accList) {
            if (s[1].contains(event.split("_").toTypedArray()[1], false)) break
            index++
        }
        // Fall back to the first account when none matches
        if (index >= accList.size) index = 0

        val ac = accList[index]
        val bank = ac[0]
        val branchCode = ac[1]
        val account = ac[2]

        // The Parameter key joins branch code and account as "branch=account", e.g. "9120=555".
        val param = AccountsDetail.Parameter("$branchCode=$account")
        param.selectedIndex = index
        param.accountList = accList
        param.bank = bank
        // Must happen before requestAccount, whose listener reads this field once the command is
        // ready.
        this.param = param
        accountCommandExecutor.requestAccount(branchCode, account, null)
    }
}
