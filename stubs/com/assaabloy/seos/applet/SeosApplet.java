// Stand-in for the Seos applet on the secure element (not among the project's files, served by no registry): keeps its keys, OTP secrets and endpoint objects in memory and answers the APDUs of the com.assaabloy.seos.access stand-in.
package com.assaabloy.seos.applet;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The credential applet. One instance is installed on the (emulated) secure element at a time. Commands, as the
 * access library's SeosApduFactory builds them: SELECT of the applet AID; 80 A5 (select ADF: P1 04 by OID, P1 01/02
 * the global ADF, which exists once the applet holds an object or a key); 80 A6 (list ADFs from the global ADF, P2
 * bit 1 = with metadata); 00 CB (GET DATA of the tag in a 5C list: OTP objects of the selected key, else the
 * applet's own objects). A missing object answers 6A88.
 */
public final class SeosApplet {
    private static final int SW_NOT_FOUND = 0x6A82;
    private static final int SW_DATA_NOT_FOUND = 0x6A88;
    private static final int SW_SECURITY = 0x6982;
    private static final int SW_NOT_SELECTED = 0x6985;
    private static final int SW_WRONG_DATA = 0x6A80;
    private static final int SW_INS = 0x6D00;
    private static final int OTP_DIGITS = 6;

    private static SeosApplet installed;

    private final Map<Oid, Key> keys = new LinkedHashMap<>();
    private final Map<SeosTag, byte[]> objects = new LinkedHashMap<>();
    private boolean selected;
    private boolean globalSelected;
    private Key selectedKey;

    private static final class Key {
        final byte[] metadata;
        final byte[] otpSecret;
        long counter;

        Key(byte[] metadata, byte[] otpSecret) {
            this.metadata = metadata;
            this.otpSecret = otpSecret;
        }
    }

    private SeosApplet() {
    }

    /** Installs the applet if none is installed; returns the installed one. */
    public static synchronized SeosApplet install() {
        if (installed == null) {
            installed = new SeosApplet();
        }
        return installed;
    }

    /** Removes the applet and all its data. */
    public static synchronized void uninstall() {
        installed = null;
    }

    /** Stores a key under its OID; metadata and OTP secret may be null. */
    public synchronized void addKey(Oid oid, byte[] metadata, byte[] otpSecret) {
        keys.put(oid, new Key(metadata, otpSecret));
    }

    /** Stores an object of the applet itself (endpoint parameters, data objects). */
    public synchronized void putObject(SeosTag tag, byte[] value) {
        objects.put(tag, value.clone());
    }

    /** SELECT by AID: the file control information of the applet, or 6A82 for another AID. */
    public synchronized byte[] select(byte[] aid) {
        selected = Arrays.equals(aid, SeosConstants.getSeosAppletAid());
        globalSelected = false;
        selectedKey = null;
        if (!selected) {
            return sw(SW_NOT_FOUND);
        }
        return answer(new SeosObject(new SeosTag(0x6F), new SeosObject(new SeosTag(0x84), aid).tlvEncode()).tlvEncode());
    }

    public synchronized byte[] process(byte[] apdu) {
        ApduCommand command = ApduCommand.parse(apdu);
        byte[] header = command.getHeader();
        if (command.isSelectAid()) {
            return select(command.getData());
        }
        if (!selected) {
            return sw(SW_NOT_SELECTED);
        }
        try {
            switch (((header[0] & 0xFF) << 8) | (header[1] & 0xFF)) {
                case 0x80A5:
                    return selectAdf(header[2], command.getData());
                case 0x80A6:
                    return listAdf((header[3] & 2) != 0);
                case 0x00CB:
                    return getData(command.getData());
                default:
                    return sw(SW_INS);
            }
        } catch (IOException | GeneralSecurityException e) {
            return sw(SW_WRONG_DATA);
        }
    }

    private byte[] selectAdf(byte p1, byte[] data) throws IOException {
        globalSelected = false;
        selectedKey = null;
        if (p1 == 0x01 || p1 == 0x02) {
            if (keys.isEmpty() && objects.isEmpty()) {
                return sw(SW_NOT_FOUND);
            }
            globalSelected = true;
            return StatusWord.NO_ERROR.toBytes();
        }
        SeosInputStream in = new SeosInputStream(data);
        for (SeosObject oid = in.readObject(); oid != null; oid = in.readObject()) {
            Key key = keys.get(oid);
            if (key != null) {
                selectedKey = key;
                return answer(oid.tlvEncode());
            }
        }
        return sw(SW_NOT_FOUND);
    }

    private byte[] listAdf(boolean withMetadata) {
        if (!globalSelected) {
            return sw(SW_SECURITY);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Oid, Key> entry : keys.entrySet()) {
            out.writeBytes(entry.getKey().tlvEncode());
            if (withMetadata && entry.getValue().metadata != null) {
                out.writeBytes(new Metadata(entry.getValue().metadata).tlvEncode());
            }
        }
        return answer(out.toByteArray());
    }

    private byte[] getData(byte[] data) throws IOException, GeneralSecurityException {
        SeosObject list = new SeosInputStream(data).readObject();
        if (list == null || list.seosTag().tag() != 0x5C) {
            return sw(SW_WRONG_DATA);
        }
        SeosTag tag = new SeosTag(toInt(list.seosData()));
        byte[] value;
        if (selectedKey != null) {
            value = otpObject(selectedKey, tag);
        } else {
            value = objects.get(tag);
        }
        if (value == null) {
            return sw(SW_DATA_NOT_FOUND);
        }
        return answer(new SeosObject(tag, value).tlvEncode());
    }

    /** OTP of the key (RFC 4226 HOTP, HMAC-SHA1); each OTP read moves the counter on. */
    private static byte[] otpObject(Key key, SeosTag tag) throws GeneralSecurityException {
        if (key.otpSecret == null) {
            return null;
        }
        if (tag.equals(OtpCounter.TAG)) {
            return ByteBuffer.allocate(8).putLong(key.counter).array();
        }
        if (!tag.equals(OtpValue.TAG)) {
            return null;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.otpSecret, "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(key.counter).array());
        key.counter++;
        int offset = hash[hash.length - 1] & 0x0F;
        byte[] value = new byte[5];
        value[0] = OTP_DIGITS;
        System.arraycopy(hash, offset, value, 1, 4);
        value[1] &= 0x7F;
        return value;
    }

    private static byte[] answer(byte[] body) {
        byte[] out = Arrays.copyOf(body, body.length + 2);
        out[body.length] = (byte) 0x90;
        return out;
    }

    private static byte[] sw(int sw) {
        return StatusWord.of((byte) (sw >>> 8), (byte) sw).toBytes();
    }

    /** A tag given as its bytes. */
    private static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
