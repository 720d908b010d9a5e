/*
 * Stand-in for the app store library's task completion listener (the store library can't be had
 * here).
 */
package r1;

public interface a_2<T> {
    void a(d_2<T> task);
}
