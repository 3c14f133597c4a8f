// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// one command to the credential: its APDU and how its answer is read.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

public abstract class Command {
    /** SW of an object the selected file does not hold (ISO 7816-4: referenced data not found). */
    private static final int DATA_NOT_FOUND = 0x6A88;

    public abstract ApduCommand toApdu();

    /** Reads the response body of a successful command; an empty body may give null (no data). */
    protected abstract Object parse(byte[] data) throws IOException;

    /** The result for the credential's answer. */
    public CommandResult result(ApduResult answer) throws IOException {
        StatusWord status = answer.status();
        if (StatusWord.NO_ERROR.equals(status)) {
            return new CommandResult(status, true, parse(answer.data()));
        }
        boolean notFound = status.equals(StatusWord.FILE_NOT_FOUND)
                || (status.sw1() << 8 | status.sw2()) == DATA_NOT_FOUND;
        // a missing object is a success that reads as an empty answer
        return new CommandResult(status, notFound, notFound ? parse(new byte[0]) : null);
    }
}
