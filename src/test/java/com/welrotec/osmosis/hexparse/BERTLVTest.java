/*
 * Tests BER-TLV building, parsing, search by tag and the error offset for truncated input, along
 * with edge cases of three StringTool helpers.
 */
package com.welrotec.osmosis.hexparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrotec.osmosis.hexparse.exception.BERTLVexception;

import java.util.List;

import org.junit.Test;

public class BERTLVTest {

    @Test
    public void buildsAConstructedTlvAndParsesItBack() throws Exception {
        BERTLV pan = new BERTLV("5A", "1234567890123456");
        BERTLV amount = new BERTLV("9F02", "000000001000");
        BERTLV template = new BERTLV("70", pan.toString() + amount.toString());

        String encoded = template.toString();
        // The length 13 is hex for 19 bytes: 5A, 08 and eight value bytes make 10, and 9F02, 06
        // and six value bytes make 9.
        assertEquals("7013" + "5A081234567890123456" + "9F0206000000001000", encoded);

        BERTLV parsed = BERTLV.parse(encoded);
        assertFalse(parsed.isPrimitive());
        List<BERTLV> children = parsed.getChildren();
        assertEquals(2, children.size());
        assertEquals("5A", children.get(0).getTag());
        assertEquals("1234567890123456", children.get(0).getValue());

        // The tag is given in lower case yet matches 9F02, and the search finds it inside the
        // constructed 70.
        List<BERTLV> found = BERTLV.findTLVbyTag("9f02", encoded);
        assertEquals(1, found.size());
        assertEquals("000000001000", found.get(0).getValue());
        assertTrue(found.get(0).isPrimitive());
    }

    @Test
    public void rejectsATruncatedTlvAtTheOffsetReached() throws Exception {
        try {
            BERTLV.parse("5A0812345678");
            fail("a value shorter than its length was accepted");
        } catch (BERTLVexception e) {
            // Tag 5A and length 08 take characters 0 to 3. The value, which should fill 16
            // characters, starts at 4, and that is where the error is reported.
            assertEquals(4, e.errorPosition);
        }
    }

    @Test(timeout = 20000)
    public void findsAlignedBytesConvertsLongsAndReplacesNothingForAnEmptyPattern() {
        // "12" first appears at character 1, across bytes 0 and 1; the byte-aligned one is byte 2.
        assertEquals(2, StringTool.indexOfByteString("012312", "12"));
        // 0x100000001 needs 33 bits; the result keeps all of them within 40 digits, so nothing is
        // cut at 32.
        assertEquals("0000000100000000000000000000000000000001", StringTool.longToBin(0x100000001L));
        assertEquals("00A4", StringTool.replace("00A4", "", "FF"));
    }
}
