/*
 * Callback that BatchRequest hands itself to after a 2xx response.
 */
package app.net;

public interface SuccessListener<T> {

    void onSuccess(T response);
}
