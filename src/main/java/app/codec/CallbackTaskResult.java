package app.codec;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/**
 * The result of a task whose caller waits on a callback.
 */
public class CallbackTaskResult extends TaskResult {

    private final MobileKeysCallback callback;

    public CallbackTaskResult(MobileKeysCallback callback) {
        this.callback = callback;
    }

    public MobileKeysCallback getCallback() {
        return callback;
    }
}
