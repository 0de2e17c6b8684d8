// Stand-in for the host platform: the signed-in user, see README.
package kd.bos.servicehelper.user;

public class UserServiceHelper {
    /** The stand-in has one fixed user. */
    public static long getCurrentUserId() {
        return 1L;
    }
}
