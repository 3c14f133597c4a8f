/*
 * Kills the current Android process by passing its own pid to killProcess. If execution continues,
 * it raises an ArithmeticException and then NullPointerExceptions, each caught, so the method
 * itself still returns normally.
 */
package app.codec;

public final class ProcessKiller {

    private ProcessKiller() {
    }

    public static void kill() {
        int pid;
        String missing = null;
        int dividend;

        pid = android.os.Process.myPid();
        // 4 * 5 % 2 is 0, so the condition is always true, and the break limits the body to a
        // single kill.
        while (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
            android.os.Process.killProcess(pid);
            break;
        }
        // Deliberately fault in case the process survives the kill
        try {
            while (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                dividend = 3;
                dividend /= 0;
            }
        } catch (Exception e) {
            try {
                while (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                    missing.length();
                }
            } catch (Exception ee) {
                try {
                    while (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                        missing.length();
                    }
                } catch (Exception eee) {
                }
            }
        }
    }

}
