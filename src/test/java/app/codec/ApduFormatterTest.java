/*
 * Tests the text that ApduFormatter gives for command and response APDUs. A command is recognised
 * by its header and described by its data field: an AID or data-object tag as hex, and an OID in
 * dotted form. A response is described by its status word. Unknown commands come back as hex, and
 * byte strings that are not APDUs come back as an exception name followed by hex.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import org.junit.Test;

/** The labels and format patterns are hidden strings (empty here): only the hex and OID parts show. */
public class ApduFormatterTest {
    /** 1.2.840.113549 */
    private static final byte[] OID_VALUE = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D};
    /**
     * The dotted text the formatter must produce from the encoded OID bytes in OID_VALUE.
     */
    private static final String OID_TEXT = "1.2.840.113549";

    @Test
    public void describesSelectAidCommandAndResponse() {
        byte[] aid = SeosConstants.getSeosAppletAid();
        assertEquals(HexUtils.toHex(aid),
                ApduFormatter.describeCommandBytes(SeosApduFactory.selectAidCommand(aid).toBytes()));
        // Only the last two bytes (90 00) describe a response; the data bytes 01 02 before them
        // are left out.
        assertEquals("9000", ApduFormatter.describeResponseBytes(new byte[] {0x01, 0x02, (byte) 0x90, 0x00}));
    }

    @Test
    public void commandsAreToldApartByTheirHeader() {
        byte[] selectAdf = SeosApduFactory.selectAdfCommand((byte) 1, new byte[][] {OID_VALUE}).toBytes();
        assertEquals(OID_TEXT, ApduFormatter.describeCommandBytes(selectAdf));
        // Sets bit 0x10 of the class byte, the ISO 7816 command-chaining bit; the command must
        // still be identified the same way.
        selectAdf[0] |= 0x10;
        assertEquals("chained command keeps its kind", OID_TEXT, ApduFormatter.describeCommandBytes(selectAdf));
        assertEquals(OID_TEXT,
                ApduFormatter.describeCommand(SeosApduFactory.activateAdfCommand(OID_VALUE, false)));
        assertEquals("df1f",
                ApduFormatter.describeCommand(SeosApduFactory.getDataCommand(new byte[] {(byte) 0xDF, 0x1F})));
        assertEquals("0102",
                ApduFormatter.describeCommand(SeosApduFactory.initializeFileSystemCommand(new byte[] {1, 2})));
        // Instruction B0 matches none of the kinds the formatter knows, so all five bytes are
        // returned as lowercase hex.
        assertEquals("unknown command as a whole", "00b0000010",
                ApduFormatter.describeCommandBytes(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, 0x10}));
    }

    @Test
    public void bytesThatAreNoApduFallBackToErrorAndHex() {
        // Two bytes are too short for a command and one byte is too short for a status word; each
        // result starts with the simple exception name and ends with the input as hex.
        String command = ApduFormatter.describeCommandBytes(new byte[] {0x00, (byte) 0xA4});
        assertTrue(command, command.startsWith(IllegalArgumentException.class.getSimpleName()));
        assertTrue(command, command.endsWith("00a4"));
        String response = ApduFormatter.describeResponseBytes(new byte[] {0x6A});
        assertTrue(response, response.startsWith(IllegalArgumentException.class.getSimpleName()));
        assertTrue(response, response.endsWith("6a"));
    }
}
