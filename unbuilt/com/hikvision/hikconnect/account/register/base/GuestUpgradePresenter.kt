/*
 * Drives the guest-to-formal account upgrade. It sends check-code and formalize requests through
 * the guest business layer on the IO scheduler and reports results to the view on the main thread.
 * Each request shows a waiting dialog, which both the success and error paths dismiss. When
 * formalizing succeeds, the stored user info is rewritten with the new account, tc and login mode,
 * and account caches are reset. Other screens are notified over EventBus, and the upgrade and
 * formal flags are set before the view is told.
 */
package com.hikvision.hikconnect.account.register.base

import com.videogo.app.BasePresenter
import com.videogo.eventbus.UpdateMyTabEvent
import com.videogo.login.LoginModeEvent
import com.videogo.pre.biz.BizFactory
import com.videogo.pre.biz.guest.IGuestBiz
import com.videogo.restful.exception.VideoGoNetSDKException
import org.greenrobot.eventbus.EventBus
import rx.schedulers.Schedulers
import unnamed.AppSettings
import unnamed.LocalInfo
import unnamed.MainThreadScheduler
import unnamed.RxSubscriber
import unnamed.UserInfoManager

class GuestUpgradePresenter(private val view: GuestUpgradeContract.GuestUpgradeView) :
    BasePresenter(view), GuestUpgradeContract.Presenter {
    private val guestBiz: IGuestBiz = BizFactory.create(IGuestBiz::class.java)
    private val localInfo: LocalInfo = LocalInfo.getInstance()

    fun requestCheckCode(checkcode: String) {
        view.showWaitingDialog()
        val observable = guestBiz.getCheckcode(checkcode).subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
        submit(observable, object : RxSubscriber<Any?>() {
            override fun onError(error: Throwable?) {
                view.dismissWaitingDialog()
                // The error code passed to the view is read from the SDK exception.
                val e = error as VideoGoNetSDKException
                view.onCheckCodeFailed(e.errorCode)
            }

            override fun onNext(t: Any?) {
                view.dismissWaitingDialog()
                view.onCheckCodeSuccess()
            }

            override fun onCompleted() {
            }
        })
    }

    /**
     * A non-null tc is prefixed to the account sent to the server. For example, tc "ab" and
     * newaccount "123" send "ab123", but the stored loginaccount stays "123".
     */
    fun formalizeGuest(tc: String?, newaccount: String, password: String, checkcode: String) {
        var account = newaccount
        if (tc != null) {
            account = tc + newaccount
        }
        view.showWaitingDialog()
        val observable = guestBiz.formalize(account, checkcode, password)
            .subscribeOn(Schedulers.io())
            .observeOn(MainThreadScheduler.mainThread())
        submit(observable, object : RxSubscriber<Any?>() {
            override fun onError(error: Throwable) {
                view.dismissWaitingDialog()
                val e = error as VideoGoNetSDKException
                view.onFormalizeFailed(e.errorCode)
            }

            override fun onNext(nothing: Any?) {
                view.dismissWaitingDialog()
                val userInfo = UserInfoManager.getUserInfo()
                userInfo?.loginaccount = newaccount
                userInfo?.logintc = tc
                // Login mode 1 marks an account saved with a tc, and 2 one saved without.
                if (tc != null) {
                    userInfo?.loginmode = 1
                } else {
                    userInfo?.loginmode = 2
                }
                // Saved even when getUserInfo returned null; the safe calls above only skip the
                // field writes.
                UserInfoManager.saveUserInfo(userInfo)
                LocalInfo.resetAccountCache()
                LocalInfo.resetAccountConfig()
                AppSettings.customerInfo.set("")
                EventBus.getDefault().post(UpdateMyTabEvent())
                EventBus.getDefault().post(LoginModeEvent())
                // Both flags are set to 1 after the events are posted, and before the view is told
                // of success.
                AppSettings.upgradeState.set(1)
                AppSettings.formalState.set(1)
                view.onFormalizeSuccess()
            }

            override fun onCompleted() {
            }
        })
    }
}
