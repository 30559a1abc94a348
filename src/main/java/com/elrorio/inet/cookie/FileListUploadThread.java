package com.elrorio.inet.cookie;

import com.elrorio.util.PathUtil;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class FileListUploadThread extends Thread
{
    public FileListUploadThread(ClientSession clientsession, ClientSession clientsession1, Vector vector, boolean flag, String s, File file)
    {
        owner = clientsession;
        sourceSession = null;
        session = null;
        files = null;
        recursive = false;
        remoteDir = null;
        localFile = null;
        running = true;
        sourceSession = clientsession1;
        files = vector;
        recursive = flag;
        remoteDir = s;
        localFile = file;
        session = new ClientSession(clientsession1.getHost(), clientsession1.getPort(), clientsession1.getEncoding());
        session.setUser(clientsession1.getUser());
        session.setPassword(clientsession1.getPassword());
        session.setMode(clientsession1.getMode());
        session.setTimeout(clientsession1.getTimeout());
        session.setRemotePath(clientsession1.getRemotePath());
        session.setProxy(clientsession1.getProxyHost(), clientsession1.getProxyPort());
        session.setLocale(clientsession1.getLocale());
        session.setSecure(clientsession1.isSecure());
        session.setLocalDir(clientsession1.getLocalDir());
        session.setBufferSize(clientsession1.getBufferSize());
        try
        {
            session.setRetries(clientsession1.getRetries());
        }
        catch(Exception _ex) { }
        session.setPassive(clientsession1.getPassive());
        ClientSession.getSettings(session).setHttpProxy(ClientSession.getSettings(clientsession1).getHttpHost(), ClientSession.getSettings(clientsession1).getHttpPort());
        ClientSession.getSettings(session).setSocksProxy(ClientSession.getSettings(clientsession1).getSocksHost(), ClientSession.getSettings(clientsession1).getSocksPort());
        session.setProxyType(ClientSession.getSettings(clientsession1).getProxyType());
        session.setRootDir(clientsession1.getRootDir());
        session.setDomain(clientsession1.getDomain());
        session.setHomeDir(clientsession1.getHomeDir());
        ClientSession.getSettings(session).setProxyDomain(ClientSession.getSettings(clientsession1).getProxyDomain());
    }

    public synchronized boolean isRunning()
    {
        return running;
    }

    public synchronized void shutdown()
    {
        try
        {
            session.logout();
            session.close();
        }
        catch(Exception _ex) { }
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
            session.setSecure(false);
            session.login();
            running = true;
            for(Enumeration enumeration = files.elements(); enumeration.hasMoreElements();)
            {
                if(flag != 0)
                    break;
                if(session.isAborted())
                    break;
                session.changeDir(remoteDir);
                session.setLocalDir(localFile);
                String s = (String)enumeration.nextElement();
                File file = new File(s);
                String s1 = PathUtil.relativePath(new File(remoteDir), file);
                if(s1 != null && !s1.equals(""))
                {
                    session.changeDir(s1);
                    session.setFileType(session.getFileType(s1));
                }
                session.setName(file.getName());
                File file1 = new File(session.getLocalDir() + "" + file.getName());
                if(file1.length() > 0L && recursive && sourceSession.exists(strings[0]))
                {
                    String s2 = session.getCurrentDir();
                    if(!s2.endsWith("") && !s2.endsWith(""))
                        s2 = s2 + "";
                    if(!session.upload(file1, s2 + file.getName()))
                        throw new FtpException(strings[1]);
                }
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            owner.handle(session, sourceSession, remoteDir, exception);
        }
        finally
        {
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
