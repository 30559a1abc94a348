/*
 * Sends one command on a background thread: run sends a fixed prefix plus the stored path over
 * session. If that throws, it hands both sessions, the path and the exception to the ErrorHandler.
 * Unlike the retrieve variant, the primary session carries the command here.
 */
package com.elrorio.inet.cookie;

public class AsyncStoreThread extends Thread
{
    public AsyncStoreThread(ErrorHandler handler, ClientSession client, ClientSession otherClient, String file)
    {
        errorHandler = handler;
        session = client;
        altSession = otherClient;
        path = file;
    }

    public void run()
    {
        try
        {
            // session, not altSession, carries this command; altSession is only passed to the
            // handler.
            session.sendCommand(commandPrefix + path);
        }
        catch(Exception exception)
        {
            // Swallowing the exception here keeps the thread from dying with an uncaught error;
            // the handler is the only report.
            errorHandler.handle(session, altSession, path, exception);
        }
    }

    private ErrorHandler errorHandler;
    private ClientSession session;
    private ClientSession altSession;
    private String path;
    private static final String commandPrefix;

    /**
     * Same scheme as elsewhere: each char is XOR-ed with a key chosen by its index mod 5.
     */
    static 
    {
        char ac[] = "".toCharArray();
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            int k = ac[j];
            switch(j % 5)
            {
            case 0: // '\0'
                k ^= 0x50;
                break;

            case 1: // '\001'
                k ^= 0x7a;
                break;

            case 2: // '\002'
                k ^= 0x2e;
                break;

            case 3: // '\003'
                k ^= 1;
                break;

            default:
                k ^= 0x4e;
                break;
            }
            ac[j] = (char)k;
        }

        commandPrefix = (new String(ac)).intern();
    }
}
