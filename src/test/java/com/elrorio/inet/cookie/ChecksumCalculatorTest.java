/*
 * Checks that ChecksumCalculator.checksum reads a stream and returns the CRC32 of only its first
 * given count of bytes, here 5000 of 10000.
 */
package com.elrorio.inet.cookie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

class ChecksumCalculatorTest {
    @Test
    void checksumCoversOnlyTheFirstBytes() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        CRC32 expected = new CRC32();
        expected.update(data, 0, 5000);
        assertEquals(expected.getValue(), new ChecksumCalculator().checksum(new ByteArrayInputStream(data), 5000));
    }
}
