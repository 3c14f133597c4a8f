package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.codec.CharKeyTwo;
import app.codec.CharKeyLookup;
import app.codec.StringDecoder;
import app.codec.ReaderDisconnectCode;
import app.codec.TimeoutType;

public class BleSessionReport {
    private static final Logger LOGGER = LoggerFactory.getLogger(BleSessionReport.class);
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String MESSAGE_INLINE_SEPARATOR = " # ";
    private static final String SENT_PREFIX = "phone -> reader";
    private static final String RECEIVED_PREFIX = "phone <- reader";
    private final OpeningTriggerAction openingRequest;
    private long startTime = 0L;
    private long lastEventTime = 0L;
    private SessionState disconnectState;
    private OpeningStatus openingStatus;
    private int connectionAttemptsRemaining;
    private ReaderDisconnectCode readerDisconnectCode;
    private BleSessionReport.TIMEOUT_TYPE readerTimeoutType;

    public BleSessionReport(OpeningTriggerAction openingRequest) {
        this.openingStatus = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;
        this.readerTimeoutType = BleSessionReport.TIMEOUT_TYPE.NONE;
        this.openingRequest = openingRequest;
        String address = openingRequest.getReaderAddress();
        this.logMessage("======== Start BLe session with device " + address + " ========");
    }

    private void logMessage(String message) {
        // Intentionally does nothing.
    }

    public void logEvent(String eventDescription) {
        try {
            // Method resolved reflectively from encoded names
            Method method = Class.forName(StringDecoder.decode("",
                    (char) (CharKeyLookup.keyMask() ^ 0x26bf2741),
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe5)))
                    .getMethod(StringDecoder.decode("",
                    (char) (CharKeyLookup.keyMask() ^ 0x26bf27fa),
                    (char) (CharKeyLookup.keyMask() ^ 0x26bf2761)));
            Object result;
            try {
                result = method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            long now = (Long) result;
            if (this.startTime == 0L) {
                this.startTime = now;
                this.lastEventTime = now;
            }

            long duration = now - this.startTime;
            long eventDuration = now - this.lastEventTime;
            this.logMessage("Event: " + eventDescription + ", duration: " + duration + "ms, delta: " + eventDuration + "");
            this.lastEventTime = now;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void onConnect(int connRetryRemaining) {
        this.connectionAttemptsRemaining = connRetryRemaining;
        this.logEvent("Connect to device: " + this.openingRequest.getReaderAddress() + ", attempt: " + connRetryRemaining);
    }

    public void onDisconnect(SessionState disconnectState) {
        this.disconnectState = disconnectState;
        this.logEvent("Disconnecting from device, with " + this.connectionAttemptsRemaining + " connections attempts remaining, reader close code: " + this.readerDisconnectCode);
    }

    public void fragmentReceived(byte[] data) {
        String payload = HexUtils.toHex(data);
        this.logEvent(String.format("", RECEIVED_PREFIX, data.length, payload));
    }

    public void sendingFragment(byte[] data) {
        String payload = HexUtils.toHex(data);
        int length = data != null ? data.length : 0;
        this.logEvent(String.format("", SENT_PREFIX, length, payload));
    }

    public void onEotReceived(ReaderDisconnectCode disconnectCode) {
        this.openingStatus = disconnectCode.toOpeningStatus();
        this.readerDisconnectCode = disconnectCode;
    }

    public void onClose() {
        String address = this.openingRequest != null ? this.openingRequest.getReaderAddress() : "";
        this.logMessage("======== End BLe session with device " + address + " ========");
    }

    public BleSessionReport.TIMEOUT_TYPE getReaderTimeoutType() {
        return this.readerTimeoutType;
    }

    public void onTimeout(TimeoutType timeout) {
        switch (timeout) {
            case APDU:
                this.readerTimeoutType = BleSessionReport.TIMEOUT_TYPE.READER_APDU;
                break;
            case FRAGMENT:
                this.readerTimeoutType = BleSessionReport.TIMEOUT_TYPE.READER_FRAGMENT;
                break;
            case CONNECT:
            case DISCOVERY:
                this.readerTimeoutType = BleSessionReport.TIMEOUT_TYPE.READER_BLE;
                break;
            default:
                break;
        }

        this.openingStatus = OpeningStatus.TIMED_OUT;
        this.logEvent("Timeout: " + timeout.name());
    }

    public void onClose(OpeningStatus openingStatus) {
        this.openingStatus = openingStatus;
        this.logEvent("Closing with opening status: " + openingStatus);
    }

    public OpeningStatus getOpeningStatus() {
        return this.openingStatus;
    }

    public SessionState getDisconnectState() {
        return this.disconnectState;
    }

    public OpeningTriggerAction getOpeningRequest() {
        return this.openingRequest;
    }

    public ReaderDisconnectCode getReaderDisconnectCode() {
        return this.readerDisconnectCode;
    }

    @Override
    public String toString() {
        return "Session # " + this.openingRequest;
    }

    public String getReport() {
        StringBuilder report = new StringBuilder(this.toString());
        report.append(LINE_SEPARATOR).append("Connection attempts remaining: ").append(this.connectionAttemptsRemaining);
        if (this.openingStatus != null) {
            report.append(LINE_SEPARATOR).append("Opening status: ").append(this.openingStatus);
        }

        if (this.disconnectState != null) {
            report.append(LINE_SEPARATOR).append("Disconnect state: ").append(this.disconnectState);
        }

        if (this.readerDisconnectCode != null) {
            report.append(LINE_SEPARATOR).append("PeripheralDevice code: ").append(this.readerDisconnectCode);
        }

        report.append(LINE_SEPARATOR).append("PeripheralDevice Timeout type: ").append(this.readerTimeoutType);
        return report.toString();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static enum TIMEOUT_TYPE {
        NONE,
        READER_APDU,
        READER_FRAGMENT,
        READER_BLE
    }
}
