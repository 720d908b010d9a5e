/*
 * Invoking it reports the wrapped form's opening through the form's callback.
 */
package com.appodeal.consent.internal

internal class ShowFormLambda(private val form: FormDialog) {

    suspend fun invoke() {
        form.callback.onOpened()
    }
}
