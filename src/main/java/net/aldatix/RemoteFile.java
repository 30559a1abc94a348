/*
 * Presents a remote resource through the java.io.File API. An instance is either path-only, built
 * from a plain string kept in path, or connection-backed, holding a ConnectionInfo with path left
 * null, and most getters branch on which one it is. Every remote query or change opens a fresh
 * RemoteHandle on the connection, asks it one thing and closes it in finally. Any failure is
 * wrapped in the unchecked RemoteFileException. Operations with no remote counterpart throw
 * RemoteFileException outright.
 */
package net.aldatix;

import net.prirerix.ConnectionInfo;
import net.prirerix.ParseError;
import net.prirerix.SecureConnectionInfo;
import app.net.http.UriPaths;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoteFile extends File {
    
    public static final char SEPARATOR='/';
    public static final String SEPARATOR_STRING=String.valueOf(SEPARATOR);
    
    /**
     * Null for path-only instances; set only by the ConnectionInfo constructor.
     */
    private ConnectionInfo connection=null;
    
    /**
     * Set only by the single-string constructor; a non-null value marks the path-only case
     * throughout.
     */
    private String path=null;
    
    public RemoteFile(String filePath) {
        super(filePath);
        path=filePath;
    }
    
    public RemoteFile(String url, String user, String pass) throws ParseError {
        // The host is null and the port -1, leaving ConnectionInfo to take everything from the url
        // string.
        this(new ConnectionInfo(user, pass, null, -1, url));
    }
    
    public RemoteFile(URL url, String user, String pass) throws ParseError {
        // The protocol chooses between SecureConnectionInfo and plain ConnectionInfo. Host, port
        // and path come from the URL, and URL.getPort gives -1 when the URL names no port.
        this(url.getProtocol().equals(decodedStrings[2])?
                new SecureConnectionInfo(user, pass, url.getHost(), url.getPort(), url.getPath()):
                    new ConnectionInfo(user, pass, url.getHost(), url.getPort(), url.getPath()));
    }
    
    public RemoteFile(String parent, String name, String user, String pass) throws ParseError {
        // Parent and name are joined with '/', so "a" and "b" give "a/b"; a separator already
        // present is not checked for.
        this(parent+SEPARATOR_STRING+name, user, pass);
    }
    
    public RemoteFile(RemoteFile parent, String name) throws ParseError {
        // The child takes the parent's full URI through getAbsolutePath, together with the
        // parent's user and password.
        this(parent.getAbsolutePath()+SEPARATOR_STRING+name, parent.getUserName(), parent.getPassword());
    }
    
    public RemoteFile(ConnectionInfo connection)
            throws ParseError {
        super(connection.getUri());
        this.connection=connection;
    }
    
    private File[] toFileArray(List files) {
        final File[] fileArray=new File[files.size()];
        final Iterator iFiles=files.iterator();
        // Every element must be a RemoteFile, otherwise the cast throws ClassCastException.
        for (int i=0; i < fileArray.length; i++) { if (Flags.flag) break; fileArray[i]=(RemoteFile)iFiles.next(); }
        return fileArray;
    }
    
    public String getUserName() throws ParseError {
        if (Flags.flag) return path;
        // A path-only instance has no user and returns null; otherwise the connection's user is
        // returned.
        return (path != null)? null: connection.getUser();
    }
    
    public String getPassword() throws ParseError {
        if (Flags.flag) return path;
        return (path != null)? null: connection.getPassword();
    }
    
    public String getName() {
        String p=path;
        if (!Flags.flag) { if (p == null) p=connection.getPath(); }
        if (!Flags.flag) { if (p.endsWith("")) p=p.substring(0, p.length()-1); } 
        // The possibly trimmed path is reduced to its last segment and then decoded. On a
        // ParseError the undecoded segment is returned instead.
        final String mountPoint=UriPaths.extractName(p);
        try {
            return UriPaths.decode(mountPoint);
        } catch (ParseError pe) {
            return mountPoint;
        }
    }
    
    public String getParent() {
        String p=path;
        // A path-only instance has no parent and returns null.
        if (!Flags.flag) { if (p != null) return null; p=connection.getPath(); }
        // The search for char 47 starts at length-2, so a trailing character is never the split
        // point. The kept prefix includes the character found, and a prefix of one character or
        // less counts as no parent.
        final int i=p.lastIndexOf(47, p.length()-2);
        p=p.substring(0, i+1);
        if (!Flags.flag) {
            if (p.length() <= 1) return null;
            try {
                p=UriPaths.decode(p);
            } catch (ParseError pe) {
                // keep the undecoded parent path
            }
        }
        return p;
    }

    @Override
    public File getParentFile() {
        String path=getParent();
        try {
            // The parent reuses this file's connection, re-pointed at the parent path. For
            // path-only instances getParent is null, so null is returned before the connection is
            // touched.
            return (path == null)? null: new RemoteFile(connection.at(path));
        } catch (ParseError pe) {
            // File's signature allows no checked exception here, so the ParseError is rewrapped.
            throw new RemoteFileException(pe);
        }
    }
    
    public String getPath() {
        if (!Flags.flag) {
        	if (path == null) {
        	    try {
        	        // A connection-backed file reports its full URI. getAbsolutePath,
        	        // getCanonicalPath, equals and hashCode all rely on this value.
        	        return connection.getUri();
        	    } catch (ParseError pe) {
        	        throw new RemoteFileException(pe);
        	    }
        	}
        }
        return path;
    }
    
    @Override
    public boolean isAbsolute() {
        // Only connection-backed instances count as absolute.
        return path == null;
    }
    
    public String getAbsolutePath() {
        return getPath();
    }
    
    public File getAbsoluteFile() {
        return this;
    }
    
    public String getCanonicalPath() {
    	return getPath();
    }

    public File getCanonicalFile() {
        return this;
    }
    
    @Override
    public URL toURL() throws MalformedURLException {
        // A path-only instance has no URL and gets null rather than an exception.
        if (path != null) return null;
        try {
            return new URL(connection.getUri());
        } catch (ParseError pe) {
            throw new MalformedURLException(pe.getMessage());
        }
    }
    
    private RemoteHandle openHandle() {
        try {
            // Path-only instances fail here, so every remote operation on them throws
            // RemoteFileException. Checked exceptions from the RemoteHandle constructor are
            // wrapped as well.
            if (connection == null) throw new RemoteFileException(decodedStrings[0]);
            return new RemoteHandle(connection);
        } catch (Exception e) {
            throw new RemoteFileException(e);
        }
    }
    
    /**
     * Runs from finally blocks, so an exception thrown by close replaces whatever the operation
     * itself threw.
     */
    private void releaseHandle(RemoteHandle handle) {
        try {
            if (Flags.flag) {} else {
            	if (handle == null) return;
            }
            handle.close();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        }
    }
    
    public boolean canRead() {
        // Answers true without contacting the server.
        return true;
    }
    
    public boolean canWrite() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            // Writable means the handle reports no lock.
            return Flags.flag? handle.isLocked(): !handle.isLocked();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public boolean exists() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.exists();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public boolean isDirectory() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.isDirectory();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public boolean isFile() {
        // Derived only from isDirectory: anything the handle does not report as a directory counts
        // as a file, and existence is not checked.
        return Flags.flag? isDirectory(): !isDirectory();
    }
    
    public boolean isHidden() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.isHidden();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public long lastModified() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.getLastModified();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public long length() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.getContentLength();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public boolean createNewFile() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            // Short-circuit evaluation means empty content is written only when the resource is
            // absent, so an existing file is left unchanged and false is returned.
            return !handle.exists() && handle.putContent("");
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public boolean delete() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.delete();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public void deleteOnExit() {
        throw new RemoteFileException(decodedStrings[1]);
    }
    
    public String[] list() {
        return list((FilenameFilter)null);
    }

    public String[] list(FilenameFilter filter) {
        final File[] files=listFiles(filter);
        final String[] fileNames=new String[files.length];
        // Names come from each child's getName, so they are decoded last path segments.
        for (int i=0; i < fileNames.length; i++) { if (Flags.flag) break; fileNames[i]=files[i].getName(); }
        return fileNames;
    }
    
    public File[] listFiles() {
        return listFiles((FilenameFilter)null);
    }
    
    public File[] listFiles(FilenameFilter filter) {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            RemoteHandle[] handles=handle.listChildren();
            // A null from listChildren passes through as null.
            if (handles == null) return null;
            
            final List files=new ArrayList();
            for (int i=0; i < handles.length; i++) {
                if (Flags.flag) {} else {
                	// The filter sees this file as the directory and the child's name before any
                	// RemoteFile is built; rejected children are skipped.
                	if (filter == null || filter.accept(RemoteFile.this, handles[i].getName())) ;
                	else continue;
                }
                files.add(new RemoteFile(handles[i].getLocation()));
                
                if (Flags.flag) break;
            }
            return toFileArray(files);
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
        	releaseHandle(handle);
        }
    }
    
    public File[] listFiles(FileFilter filter) {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            RemoteHandle[] handles=handle.listChildren();
            if (handles == null) return null;
            
            final List files=new ArrayList();
            for (int i=0; i < handles.length; i++) {
                // Unlike the name-filter variant, each child is built as a RemoteFile before the
                // filter sees it.
                final RemoteFile file=new RemoteFile(handles[i].getLocation());
                if (Flags.flag) {} else {
                	if (filter == null || filter.accept(file)) files.add(file);
                }
                
                if (Flags.flag) break;
            }
            return toFileArray(files);
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
        	releaseHandle(handle);
        }
    }

    public boolean mkdir() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            return handle.makeDirectory();
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public boolean mkdirs() {
        File parent=getParentFile();
        // Walks up through getParentFile until a parent exists or none is left, creating missing
        // ancestors from the top down. The ancestors' results are ignored, and only this
        // directory's mkdir result is returned. For /a/b/c with only /a present, b is created
        // first, then c.
        if (parent != null && !parent.exists()) parent.mkdirs();
        return mkdir();
    }

    public boolean renameTo(File toName) {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            // The target is passed as its absolute path, which for a connection-backed RemoteFile
            // is its full URI.
            return handle.moveTo(toName.getAbsolutePath());
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }

    public boolean setLastModified(long time) {
        throw new RemoteFileException(decodedStrings[1]);
    }
    
    public boolean setReadOnly() {
        RemoteHandle handle=null;
        try {
            handle=openHandle();
            // Turns off overwrite on the handle; true is returned whenever no exception occurs.
            handle.setOverwrite(false);
            return true;
        } catch (Exception e) {
            throw new RemoteFileException(e);
        } finally {
            releaseHandle(handle);
        }
    }
    
    public static File[] listRootDirectories() {
        throw new RemoteFileException(decodedStrings[1]);
    }
    
    public static File createTemporaryFile(String tempDirectory, String suffix, File directory) {
        throw new RemoteFileException(decodedStrings[1]);
    }
    
    public static File createTemporaryFile(String tempDirectory, String suffix) {
        return createTemporaryFile(tempDirectory, suffix, null);
    }
    
    public String toString() {
        if (Flags.flag) return path;
        // A connection-backed file shows the connection's display string rather than its URI.
        return (path != null)? path: connection.toDisplayString();
    }
    
    // Comparable
    
    public int compareTo(File file) {
        // RemoteFiles are ordered by their path strings; any other File gives -1.
        if (!Flags.flag) {if (file instanceof RemoteFile) return getPath().compareTo(((RemoteFile)file).getPath()); } 
        return Flags.flag? ((file instanceof RemoteFile)? 1: 0): -1;
    }

    // Object
    
    public boolean equals(Object obj) {
        if (!Flags.flag) {if (obj == null) return false; } 
        
        final boolean isRemote=((obj) instanceof RemoteFile);
        if (Flags.flag || !isRemote) return isRemote;
        
        // Equality compares path strings only, which keeps it consistent with hashCode.
        return ((RemoteFile)obj).getPath().equals(getPath());
    }
    
    public int hashCode() {
        return getPath().hashCode();
    }
    
    // message strings, decoded once at class load
    
    private static final String decodedStrings[]=new String[3];

    static {
      // Each character is XORed with a five-value key cycled by index mod 5, and the result is
      // interned.
      char decodeArray[]="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {48, 60, 36, 112, 43})[i%5]);
      }
      decodedStrings[0]=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {48, 60, 36, 112, 43})[i%5]);
      }
      decodedStrings[1]=new String(decodeArray).intern();
      
      decodeArray="".toCharArray();
      for (int i=0; i < decodeArray.length; i++) {
        decodeArray[i]=(char)(decodeArray[i]^(new int[] {48, 60, 36, 112, 43})[i%5]);
      }
      decodedStrings[2]=new String(decodeArray).intern();
    }
    
}
