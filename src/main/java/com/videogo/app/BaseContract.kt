/*
 * Empty marker interfaces that each screen's view and presenter implement.
 */
package com.videogo.app

/**
 * What every screen's view and presenter are.
 */
interface BaseContract {
    interface View

    interface Presenter
}
