// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the outcome of one command: its status word and, when the credential answered with data, the parsed object.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

public class CommandResult {
    private final StatusWord status;
    private final boolean success;
    private final Object responseData;

    CommandResult(StatusWord status, boolean success, Object responseData) {
        this.status = status;
        this.success = success;
        this.responseData = responseData;
    }

    public StatusWord status() {
        return status;
    }

    /** True when the command was carried out; a missing object is a success without data. */
    public boolean isSuccess() {
        return success;
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public Object responseData() {
        return responseData;
    }
}
