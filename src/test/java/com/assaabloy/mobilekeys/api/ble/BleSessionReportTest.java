/*
 * Checks one proximity request's report: it reads BLUETOOTH_COMMUNICATION_FAILED with no reader
 * code until an end of transmission arrives, and an EOT of FAILURE followed by close yields
 * READER_FAILURE with timeout type NONE.
 */
package com.assaabloy.mobilekeys.api.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

import app.codec.ReaderDisconnectCode;

public class BleSessionReportTest {
    /**
     * Reader "AA:BB" has signal values -50 and -60, supports only PROXIMITY, and has all three
     * flags false.
     */
    final OpeningTriggerAction request = OpeningTriggerAction.open(
            new Reader("AA:BB", -50, -60, Collections.singleton(OpeningType.PROXIMITY), false, false, false),
            OpeningType.PROXIMITY);

    @Test
    public void reportsTheReadersEndOfTransmission() {
        BleSessionReport report = new BleSessionReport(request);
        assertEquals(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED, report.getOpeningStatus());
        assertNull(report.getReaderDisconnectCode());

        report.onEotReceived(ReaderDisconnectCode.FAILURE);
        report.onClose();
        assertEquals(OpeningStatus.READER_FAILURE, report.getOpeningStatus());
        assertEquals(ReaderDisconnectCode.FAILURE, report.getReaderDisconnectCode());
        assertEquals(BleSessionReport.TIMEOUT_TYPE.NONE, report.getReaderTimeoutType());
        // The report joins its lines with the platform separator, so the expected text is built
        // the same way; it shows zero connection attempts left.
        String nl = System.lineSeparator();
        assertEquals("Session # Open AA:BB by PROXIMITY" + nl
                + "Connection attempts remaining: 0" + nl
                + "Opening status: READER_FAILURE" + nl
                + "PeripheralDevice code: FAILURE" + nl
                + "PeripheralDevice Timeout type: NONE", report.getReport());
    }
}
