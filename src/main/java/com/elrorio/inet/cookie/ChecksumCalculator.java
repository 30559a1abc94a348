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

    // reads at most l bytes from the stream and returns their CRC32
    public long checksum(InputStream inputstream, long l)
        throws IOException
    {
        int flag = TransferEvent.flag;
        CheckedInputStream checkedinputstream = new CheckedInputStream(inputstream, new CRC32());
        byte abyte0[] = new byte[BUFFER_SIZE];
        int cmp = Long.compare(abyte0.length, l);
        long l1;
        if(flag == 0)
            l1 = cmp > 0 ? l : (long)abyte0.length;
        else
            l1 = cmp;
        int i;
        while((i = checkedinputstream.read(abyte0, 0, (int)l1)) != -1)
        {
            if(flag != 0)
                return l;
            if(l <= 0L)
                break;
            l -= i;
            l1 = (long)abyte0.length > l ? l : (long)abyte0.length;
        }

        return checkedinputstream.getChecksum().getValue();
    }

    private static final int BUFFER_SIZE = 4096;
}
