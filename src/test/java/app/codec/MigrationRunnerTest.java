/*
 * Tests MigrationRunner, which asks each command for its kind in list order and collects the names
 * of ADD commands for KeyDataStore. With adds and a callback, one CommandsSnapshot is stored and
 * the result hands the callback back. With no adds and no callback, nothing is stored and the
 * result is a successful EmptyTaskResult. A FAIL kind, or an ApiException from kind(), ends the
 * run at that command with a MigrationException and stores one FailureReport.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MigrationRunnerTest {

    /**
     * Names in the order that kind() was called, showing which commands the runner reached.
     */
    private final List<String> ran = new ArrayList<>();

    /**
     * kind() logs the name before it answers; a null kind makes it throw ApiException instead, for
     * a command that fails while it is being handled.
     */
    private MigrationCommand command(MigrationCommand.Kind kind, String name) {
        return new MigrationCommand() {
            @Override
            public Kind kind() {
                ran.add(name);
                if (kind == null) {
                    throw new ApiException(InternalErrorCode.INTERNAL_ERROR);
                }
                return kind;
            }

            @Override
            public String name() {
                return name;
            }
        };
    }

    @Test
    public void addedCommandsAreReportedAndTheCallbackIsHandedBack() {
        KeyDataStore store = new KeyDataStore();
        MobileKeysCallback callback = new MobileKeysCallback() {
        };
        TaskResult result = new MigrationRunner(Arrays.asList(
                command(MigrationCommand.Kind.PASS, "keys"),
                command(MigrationCommand.Kind.ADD, "otp"),
                command(MigrationCommand.Kind.ADD, "endpoint")), store, callback).run();

        assertSame(callback, ((CallbackTaskResult) result).getCallback());
        assertEquals(1, store.getEvents().size());
        // Only the ADD names are listed, in list order; "keys" with PASS is left out.
        assertEquals(Arrays.asList("otp", "endpoint"), ((CommandsSnapshot) store.getEvents().get(0)).getCommands());
    }

    @Test
    public void withoutAddsOrCallbackNothingIsReportedAndTheResultIsSuccess() {
        KeyDataStore store = new KeyDataStore();
        TaskResult result = new MigrationRunner(Collections.singletonList(command(MigrationCommand.Kind.PASS, "keys")), store, null).run();

        assertTrue(((EmptyTaskResult) result).isSuccess());
        assertTrue(store.getEvents().isEmpty());
    }

    @Test
    public void failingCommandReportsTheAddedOnesAndAbortsTheRun() {
        KeyDataStore store = new KeyDataStore();
        try {
            new MigrationRunner(Arrays.asList(
                    command(MigrationCommand.Kind.ADD, "otp"),
                    command(MigrationCommand.Kind.FAIL, "keys"),
                    command(MigrationCommand.Kind.ADD, "endpoint")), store, null).run();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof MigrationException);
            // An explicit FAIL gives a MigrationException with no cause.
            assertEquals(null, e.getCause());
        }
        // The run stops at "keys", so "endpoint" is never asked for its kind.
        assertEquals(Arrays.asList("otp", "keys"), ran);
        assertEquals(1, store.getEvents().size());
        FailureReport report = (FailureReport) store.getEvents().get(0);
        assertEquals("keys", report.getFailed());
        // The report names the failing command and lists only the adds made before it.
        assertEquals(Collections.singletonList("otp"), report.getCommands());
    }

    @Test
    public void apiExceptionWhileHandlingACommandBecomesTheMigrationFailure() {
        KeyDataStore store = new KeyDataStore();
        MigrationCommand broken = command(null, "keys");
        try {
            new MigrationRunner(Collections.singletonList(broken), store, null).run();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof MigrationException);
            // When kind() throws, the ApiException becomes the cause.
            assertTrue(e.getCause() instanceof ApiException);
        }
        assertEquals(1, store.getEvents().size());
        assertTrue(store.getEvents().get(0) instanceof FailureReport);
    }
}
