/*
 * Uploads a list of named files on its own thread through a private copy of a source session. The
 * constructor clones the source's connection, proxy and path settings into a new ClientSession.
 * run connects, logs in and, for each name, moves to the remote directory and the name's relative
 * subdirectory before uploading the matching local file. Any exception goes to the owner's handle
 * method, and shutdown always logs out, closes and clears running.
 */
package com.elrorio.inet.cookie;

import com.elrorio.util.PathUtil;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class FileListUploadThread extends Thread
{
    /**
     * Fields are reset to defaults and then assigned, so every field ends up holding a constructor
     * argument or the new session.
     */
    public FileListUploadThread(ClientSession ownerSession, ClientSession source, Vector fileNames, boolean recurse, String dir, File local)
    {
        owner = ownerSession;
        sourceSession = null;
        session = null;
        files = null;
        recursive = false;
        remoteDir = null;
        localFile = null;
        running = true;
        sourceSession = source;
        files = fileNames;
        recursive = recurse;
        remoteDir = dir;
        localFile = local;
        // A fresh session built from the source's settings, so this thread's commands never run on
        // the source connection.
        session = new ClientSession(source.getHost(), source.getPort(), source.getEncoding());
        session.setUser(source.getUser());
        session.setPassword(source.getPassword());
        session.setMode(source.getMode());
        session.setTimeout(source.getTimeout());
        session.setRemotePath(source.getRemotePath());
        session.setProxy(source.getProxyHost(), source.getProxyPort());
        session.setLocale(source.getLocale());
        session.setSecure(source.isSecure());
        session.setLocalDir(source.getLocalDir());
        session.setBufferSize(source.getBufferSize());
        try
        {
            // A failure copying the retry count is ignored, leaving the new session's default.
            session.setRetries(source.getRetries());
        }
        catch(Exception e) { }
        session.setPassive(source.getPassive());
        // Proxy host, port, type and domain come through getSettings, since they are read from
        // each session's settings object.
        ClientSession.getSettings(session).setHttpProxy(ClientSession.getSettings(source).getHttpHost(), ClientSession.getSettings(source).getHttpPort());
        ClientSession.getSettings(session).setSocksProxy(ClientSession.getSettings(source).getSocksHost(), ClientSession.getSettings(source).getSocksPort());
        session.setProxyType(ClientSession.getSettings(source).getProxyType());
        session.setRootDir(source.getRootDir());
        session.setDomain(source.getDomain());
        session.setHomeDir(source.getHomeDir());
        ClientSession.getSettings(session).setProxyDomain(ClientSession.getSettings(source).getProxyDomain());
    }

    public synchronized boolean isRunning()
    {
        return running;
    }

    /**
     * Logout and close errors are swallowed; running is cleared in finally even when they throw.
     */
    public synchronized void shutdown()
    {
        try
        {
            session.logout();
            session.close();
        }
        catch(Exception e) { }
        finally
        {
            running = false;
        }
    }

    public void run()
    {
        int flag = TransferEvent.flag;
        try
        {
            session.connect();
            // Secure mode is switched off after connect and before login, overriding the value
            // copied from the source.
            session.setSecure(false);
            session.login();
            // running is set true again here, even though the constructor already did so.
            running = true;
            for(Enumeration enumeration = files.elements(); enumeration.hasMoreElements();)
            {
                // flag is read once at entry; nonzero ends the loop before any file. An aborted
                // session also stops before the next file.
                if(flag != 0)
                    break;
                if(session.isAborted())
                    break;
                // The remote and local directories are reset each iteration, because the relative
                // changeDir below leaves the session elsewhere.
                session.changeDir(remoteDir);
                session.setLocalDir(localFile);
                String name = (String)enumeration.nextElement();
                File file = new File(name);
                // The name's path relative to remoteDir picks the subdirectory. Null or empty
                // means the file sits directly in remoteDir, and the file type is left unchanged.
                String relative = PathUtil.relativePath(new File(remoteDir), file);
                if(relative != null && !relative.equals(""))
                {
                    session.changeDir(relative);
                    session.setFileType(session.getFileType(relative));
                }
                session.setName(file.getName());
                // The local file is the session's local dir string joined directly to the bare
                // file name.
                File local = new File(session.getLocalDir() + "" + file.getName());
                // Upload happens only for a non-empty local file, with recursive set and the
                // strings[0] check true on the source session. Otherwise the name is skipped
                // quietly.
                if(local.length() > 0L && recursive && sourceSession.exists(strings[0]))
                {
                    String dir = session.getCurrentDir();
                    // The endsWith checks decide whether a suffix is added to the current dir
                    // before the file name.
                    if(!dir.endsWith("") && !dir.endsWith(""))
                        dir = dir + "";
                    // A false result from upload aborts the whole list with an FtpException,
                    // reported below.
                    if(!session.upload(local, dir + file.getName()))
                        throw new FtpException(strings[1]);
                }
            }

        }
        catch(Exception exception)
        {
            // The trace is printed and the error is also passed to the owner with both sessions
            // and remoteDir.
            exception.printStackTrace();
            owner.handle(session, sourceSession, remoteDir, exception);
        }
        finally
        {
            // Runs on success, on error and on abort, so the copied session is always logged out
            // and closed.
            shutdown();
        }
    }

    final ClientSession owner;
    private ClientSession sourceSession;
    private ClientSession session;
    private Vector files;
    private boolean recursive;
    private String remoteDir;
    private File localFile;
    /**
     * Read through the synchronized isRunning; shutdown sets it false.
     */
    private boolean running;
    private static final String strings[];

    static 
    {
        String as[] = new String[2];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            int k = ac[j];
            switch(j % 5)
            {
            case 0: // '\0'
                k ^= 5;
                break;

            case 1: // '\001'
                k ^= 0x36;
                break;

            case 2: // '\002'
                k ^= 0x65;
                break;

            case 3: // '\003'
                k ^= 0x49;
                break;

            default:
                k ^= 0x33;
                break;
            }
            ac[j] = (char)k;
        }

        as[0] = (new String(ac)).intern();
        char ac1[] = "".toCharArray();
        int l = ac1.length;
        for(int i1 = 0; l > i1; i1++)
        {
            int j1 = ac1[i1];
            switch(i1 % 5)
            {
            case 0: // '\0'
                j1 ^= 5;
                break;

            case 1: // '\001'
                j1 ^= 0x36;
                break;

            case 2: // '\002'
                j1 ^= 0x65;
                break;

            case 3: // '\003'
                j1 ^= 0x49;
                break;

            default:
                j1 ^= 0x33;
                break;
            }
            ac1[i1] = (char)j1;
        }

        as[1] = (new String(ac1)).intern();
        strings = as;
    }
}
