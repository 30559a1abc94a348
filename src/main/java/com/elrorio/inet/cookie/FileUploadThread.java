/*
 * Uploads a list of local files on its own thread through a private copy of a source session. The
 * constructor clones the source's connection and proxy settings into a new ClientSession. run logs
 * in and walks the names, moving into each file's directory relative to localDir. It then prepares
 * and uploads each regular file. shutdown runs on every exit path, with exceptions reported to the
 * owner and other throwables rethrown.
 */
package com.elrorio.inet.cookie;

import com.elrorio.util.PathUtil;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class FileUploadThread extends Thread
{
    /**
     * All fields are reset to defaults and then set from the arguments; session is built from
     * source below.
     */
    public FileUploadThread(ClientSession ownerSession, ClientSession source, String path, Vector fileNames, String dir, File folder, boolean recurse)
    {
        owner = ownerSession;
        sourceSession = null;
        session = null;
        remotePath = null;
        files = null;
        remoteDir = null;
        running = true;
        currentFile = null;
        localDir = null;
        recursive = false;
        sourceSession = source;
        remotePath = path;
        files = fileNames;
        remoteDir = dir;
        localDir = folder;
        recursive = recurse;
        // The copy keeps this upload off the source session's connection; retry-copy failures are
        // ignored below.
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
            session.setRetries(source.getRetries());
        }
        catch(Exception e) { }
        session.setPassive(source.getPassive());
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
     * Errors from logout or close are swallowed; running becomes false in any case.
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
            // Secure mode is cleared after connecting and before login, whatever the source had.
            session.setSecure(false);
            session.login();
            running = true;
            for(Enumeration enumeration = files.elements(); enumeration.hasMoreElements();)
            {
                // A nonzero flag, read once at entry, skips the loop entirely; an aborted session
                // stops before the next file.
                if(flag != 0)
                    break;
                if(session.isAborted())
                    break;
                // Each file starts from remoteDir, because setDir below may move the session into
                // a subdirectory.
                session.changeDir(remoteDir);
                String name = (String)enumeration.nextElement();
                // currentFile is a field, so after run it holds the last name visited.
                currentFile = new File(name);
                // Unlike the list variant, the relative path is taken against localDir, mirroring
                // the local tree under remoteDir.
                String relative = PathUtil.relativePath(localDir, currentFile);
                if(relative != null && !relative.equals(""))
                    ClientSession.setDir(session, relative);
                // Directories and other non-regular entries are skipped after the directory
                // change, so a directory name still causes setDir.
                if(!currentFile.isFile())
                    continue;
                // prepare receives the remote path and the file before any upload check.
                session.prepare(remotePath, currentFile);
                // Only a non-empty file uploads, and only when recursive is set and the strings[1]
                // check on the source session passes.
                if(currentFile.length() > 0L && recursive && sourceSession.exists(strings[1]))
                {
                    String dir = session.getCurrentDir();
                    // The endsWith checks decide whether a suffix goes between the current dir and
                    // the file name.
                    if(!dir.endsWith("") && !dir.endsWith(""))
                        dir = dir + "";
                    // A false result from upload stops the loop with an FtpException, which goes
                    // to the owner below.
                    if(!session.upload(currentFile, dir + currentFile.getName()))
                        throw new FtpException(strings[0]);
                }
            }

        }
        catch(Exception e)
        {
            // The owner gets the copied session, the source and remoteDir; shutdown follows, and
            // the thread ends normally.
            owner.handle(session, sourceSession, remoteDir, e);
            shutdown();
            return;
        }
        catch(Throwable throwable)
        {
            // Errors that are not Exceptions still close the session before propagating out of
            // run.
            shutdown();
            throw throwable;
        }
        // Normal completion path; each exit calls shutdown exactly once.
        shutdown();
    }

    final ClientSession owner;
    private ClientSession sourceSession;
    private ClientSession session;
    private String remotePath;
    private Vector files;
    private String remoteDir;
    private boolean running;
    private File currentFile;
    private File localDir;
    private boolean recursive;
    private static final String strings[];

    /**
     * Builds both message strings once by XOR-ing chars with keys chosen by index mod 5.
     */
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
                k ^= 0x2e;
                break;

            case 1: // '\001'
                k ^= 1;
                break;

            case 2: // '\002'
                k ^= 0x45;
                break;

            case 3: // '\003'
                k ^= 0x63;
                break;

            default:
                k ^= 0x46;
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
                j1 ^= 0x2e;
                break;

            case 1: // '\001'
                j1 ^= 1;
                break;

            case 2: // '\002'
                j1 ^= 0x45;
                break;

            case 3: // '\003'
                j1 ^= 0x63;
                break;

            default:
                j1 ^= 0x46;
                break;
            }
            ac1[i1] = (char)j1;
        }

        as[1] = (new String(ac1)).intern();
        strings = as;
    }
}
