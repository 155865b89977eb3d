/*
 * Declares the callbacks a guest-account upgrade screen receives: success, or an error code, for
 * check-code and formalize requests.
 */
package com.hikvision.hikconnect.account.register.base

import com.videogo.app.BaseContract

interface GuestUpgradeContract {

    interface GuestUpgradeView : BaseContract.View {

        fun onCheckCodeSuccess()

        fun onCheckCodeFailed(errorCode: Int)

        fun onFormalizeSuccess()

        fun onFormalizeFailed(errorCode: Int)
    }

    interface Presenter : BaseContract.Presenter
}
