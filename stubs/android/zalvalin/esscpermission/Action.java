/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * what to do with the permissions a request granted or denied.
 */
package zalvalin.esscpermission;

public interface Action<T> {
    void onAction(T data);
}
