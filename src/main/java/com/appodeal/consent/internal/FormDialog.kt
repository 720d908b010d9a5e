/*
 * Holds a callback whose single method signals that the form opened.
 */
package com.appodeal.consent.internal

internal class FormDialog(val callback: Callback) {

    fun interface Callback {
        fun onOpened()
    }
}
