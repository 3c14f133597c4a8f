/*
 * Checks that ProcessKiller.kill and ProcessTerminator.terminateProcess each kill the current
 * process. Robolectric's ShadowProcess records the kill instead of ending the test JVM.
 */
package app.codec;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProcessKillerTest {

    @After
    public void forgetKills() {
        // Clears the recorded kills so that a pid killed in one test cannot satisfy the other
        // test's assertion.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void killKillsTheOwnProcessAndReturns() {
        // Under Robolectric this call returns normally, so the assertion after it still runs.
        ProcessKiller.kill();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void terminateProcessKillsTheOwnProcess() {
        ProcessTerminator.terminateProcess();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
