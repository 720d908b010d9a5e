/*
 * Callback that BatchRequest hands itself to when sending fails.
 */
package app.net;

public interface FailureListener<T> {

    void onFailure(T error);
}
