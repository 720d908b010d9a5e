/*
 * Stand-in for the app store library's task (the store library can't be had here): a task that
 * has already completed, successfully or not.
 */
package r1;

public class d_2<T> {

    private final boolean successful;
    private final T result;

    public d_2(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    /**
     * Hands the completed task to the listener.
     */
    public d_2<T> a(a_2<T> listener) {
        listener.a(this);
        return this;
    }

    public boolean g() {
        return successful;
    }

    public T e() {
        return result;
    }
}
