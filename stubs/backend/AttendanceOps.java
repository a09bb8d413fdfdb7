/* Part of the backend stand-in (see Backend): the operations of one area of the app. */
package backend;

final class AttendanceOps {

    static void register(Backend backend) {
    }
}
