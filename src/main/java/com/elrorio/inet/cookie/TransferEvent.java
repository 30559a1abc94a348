/*
 * Base event whose subclasses deliver themselves to a TransferListener through dispatch.
 */
package com.elrorio.inet.cookie;

import java.util.EventObject;

public abstract class TransferEvent extends EventObject
{
    protected TransferEvent(Object obj)
    {
        super(obj);
    }

    public abstract void dispatch(TransferListener transferlistener);

    /**
     * Read at entry by parsing, checksum and upload methods; any nonzero value changes their loop
     * control.
     */
    public static int flag;
}
