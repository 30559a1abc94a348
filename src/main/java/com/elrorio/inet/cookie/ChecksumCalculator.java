/*
 * Computes a CRC32 over the first length bytes of a stream by reading it through a
 * CheckedInputStream in chunks of up to 4096 bytes.
 */
package com.elrorio.inet.cookie;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class ChecksumCalculator
{
    public ChecksumCalculator()
    {
    }

    // reads at most length bytes from the stream and returns their CRC32
    public long checksum(InputStream in, long length)
        throws IOException
    {
        // A nonzero TransferEvent.flag changes the first chunk size and makes the method return
        // length after one read instead of a checksum.
        int flag = TransferEvent.flag;
        CheckedInputStream checked = new CheckedInputStream(in, new CRC32());
        byte buffer[] = new byte[BUFFER_SIZE];
        int cmp = Long.compare(buffer.length, length);
        long chunk;
        if(flag == 0)
            chunk = cmp > 0 ? length : buffer.length;
        else
            chunk = cmp;
        int n;
        // With length 10000, reads are 4096, 4096 and 1808. length then reaches 0, so chunk
        // becomes 0, the next read returns 0, and the length check breaks out. Reading stops early
        // at end of stream.
        while((n = checked.read(buffer, 0, (int)chunk)) != -1)
        {
            if(flag != 0)
                return length;
            if(length <= 0L)
                break;
            length -= n;
            chunk = buffer.length > length ? length : buffer.length;
        }

        return checked.getChecksum().getValue();
    }

    private static final int BUFFER_SIZE = 4096;
}
