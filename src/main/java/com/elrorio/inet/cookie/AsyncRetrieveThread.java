/*
 * Sends one command on a background thread: run sends a fixed prefix plus the stored path over
 * altSession. If that throws, it passes both sessions, the path and the exception to the
 * ErrorHandler. The constructor only stores references, so the sessions stay shared with whoever
 * created the thread.
 */
package com.elrorio.inet.cookie;

public class AsyncRetrieveThread extends Thread
{
    public AsyncRetrieveThread(ErrorHandler handler, ClientSession client, ClientSession otherClient, String file)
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
            // The command goes over altSession; session is only handed on to the error handler.
            altSession.sendCommand(commandPrefix + path);
        }
        catch(Exception exception)
        {
            // Exceptions are reported, not rethrown, so run ends normally and failure is visible
            // only through the handler.
            errorHandler.handle(session, altSession, path, exception);
        }
    }

    private ErrorHandler errorHandler;
    private ClientSession session;
    private ClientSession altSession;
    private String path;
    private static final String commandPrefix;

    /**
     * Builds commandPrefix once at class load by XOR-ing each char with one of five keys picked by
     * index mod 5; index 7, for example, uses the case 2 key.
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
                k ^= 0x3f;
                break;

            case 1: // '\001'
                k ^= 0x5b;
                break;

            case 2: // '\002'
                k ^= 0x1b;
                break;

            case 3: // '\003'
                k ^= 0x55;
                break;

            default:
                k ^= 0x35;
                break;
            }
            ac[j] = (char)k;
        }

        commandPrefix = (new String(ac)).intern();
    }
}
