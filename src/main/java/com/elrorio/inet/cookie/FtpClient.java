/*
 * Implements an FTP client over two channels: a control channel that carries text commands and
 * replies, and a data channel that carries file contents and listings. openConnection connects the
 * control channel, wraps it in a reader and writer, reads the greeting, optionally logs in, loads
 * the feature list and caches the working directory. Each command goes through writeCommand, then
 * readResponse, which stores the reply in lastResponse; checkReply raises on error replies and
 * most methods parse lastResponse right after. Data operations call openDataConnection, copy or
 * parse the data stream, then close the data channel and read the closing reply in a finally
 * block. Most public methods are synchronized because they share lastResponse, the streams and the
 * mode flags.
 */
package com.elrorio.inet.cookie;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.files.Checks;
import com.elrorio.files.StringUtil;
import com.elrorio.files.filter.AcceptAllFilter;
import com.elrorio.files.filter.FileFilter;
import com.elrorio.files.filter.FilterFactory;
import com.elrorio.files.filter.PatternFilterFactory;

public class FtpClient extends FtpClientBase {

    /**
     * Byte-array lengths returned by InetAddress.getAddress for the two address families;
     * buildHostPort uses them to pick an endpoint format.
     */
    private static final int IPV4_ADDRESS_LENGTH = 4;
    private static final int IPV6_ADDRESS_LENGTH = 16;
    private static final String SEP_HOST = "", SEP_PORT = "", SEP_PATH = "", SEP_COMMAND = "", SEP_EXTRA = "";
    /**
     * Appended after every command written and every reply line stored, and used as the
     * remote-side line ending when copyAscii translates text; assigned once in the static
     * initializer.
     */
    private static final String LINE_SEPARATOR;
    private static final int NO_PORT = 0;
    /**
     * Shared parser used only by listNamesMatching, whatever parser login chose for the client.
     */
    private static final ListingParser LIST_PARSER;
    /**
     * Builds filters in createFilter when a non-empty pattern is given.
     */
    private static final FilterFactory FILTER_FACTORY;

    /**
     * Starts true so openDataConnection tries passive mode first; it is set to false for good once
     * the passive-mode command fails, after which every data connection uses the active path.
     */
    private boolean passiveEnabled = true;
    /**
     * Full text of the latest reply, continuation lines included, each line ending in
     * LINE_SEPARATOR. readResponse empties it first, so after a read failure it is empty rather
     * than stale.
     */
    private String lastResponse = "";
    /**
     * 2 selects the byte-for-byte copy in copyStreams and any other value the
     * line-ending-translating copy; setTransferType sends no command when asked for the mode
     * already stored here, so the initial 2 means a request for mode 2 sends nothing until the
     * mode changes.
     */
    private int transferType = 2;
    private int connectTimeout = 0;
    /**
     * Port range handed to data.listen in active mode; the setters keep min not above max, with
     * the min setter skipping that check while max is 0.
     */
    private int dataPortMin = 0;
    private int dataPortMax = 0;

    /**
     * Carries commands and replies; its streams back reader and writer.
     */
    private Channel control;
    /**
     * Reused for every transfer: opened by openDataConnection and closed after each operation.
     */
    private Channel data;

    /**
     * Created by openStreams and nulled by closeStreams; writeCommand checks that the control
     * channel is connected, not that these are set.
     */
    private BufferedReader reader;
    private BufferedWriter writer;

    /**
     * Set when a passive connection to the server-announced address fails and the control peer's
     * address is tried instead; later passive connections go straight there until openConnection
     * resets it.
     */
    private String dataHost;
    /**
     * Cached working directory attached to events; refreshed by the directory-change methods and
     * left as it was if the lookup in openConnection fails.
     */
    private String currentDirectory;
    /**
     * In passive mode, true sends the transfer command after the data socket connects and false
     * sends it before.
     */
    private boolean useLocalAddress = true;
    /**
     * When non-empty, parseAddress takes the host from this value and only the port from the
     * passive reply.
     */
    private String hostPort = null;
    /**
     * Request for the extended passive form; enterPassiveMode and sendEpsv clear it when the
     * feature is missing or the command fails, and the cleared value persists across later
     * connections.
     */
    private boolean ipv6 = false;
    /**
     * Request for the extended active-mode form; sendPortOrPasv clears it when the feature list
     * lacks it, and the cleared value persists.
     */
    private boolean hostAddressEnabled = false;
    /**
     * In retrieveFile, makes a failed size query abort the download instead of continuing with an
     * unknown total.
     */
    private boolean autoPassive = false;
    /**
     * Read at the end of openConnection to decide whether setBinaryTransfer runs or the data
     * channel is marked unprotected.
     */
    private boolean preserveTransfer = false;
    /**
     * Feature lines loaded at connect time and searched by prefix in supportsFeature; empty until
     * then or when the lookup fails.
     */
    private Vector features;
    /**
     * Command prefixes and messages built in the static initializer; indexes into it are fixed
     * throughout the class.
     */
    private static final String[] strings;

    /**
     * Port 21 is set on the inherited field; host and credentials come from the base class before
     * connect is called.
     */
    public FtpClient(Channel controlChannel, Channel dataChannel) {
        port = 21;
        this.control = controlChannel;
        this.data = dataChannel;
        this.features = new Vector();
    }

    /**
     * Several paths cast control or data to SocketTransport (passive connect, active endpoint
     * formatting, extended passive parsing), so other Channel types fail with ClassCastException
     * on those paths.
     */
    public FtpClient() {
        this(new SocketTransport(), new SocketTransport());
    }

    /**
     * Returns the stored reply without talking to the server, unlike getLastResponse, which sends
     * a command first.
     */
    public String getResponseText() {
        return lastResponse;
    }

    @Override
    public synchronized void connect() throws FtpException {
        openConnection(true);
    }

    @Override
    public synchronized void openConnection(boolean withLogin) throws FtpException {
        // Cleared so an address fallback learned from an earlier server is not reused for this
        // one.
        dataHost = null;
        // isConnected sends a probe command, so reconnecting an open client costs a round trip
        // before the old connection is dropped.
        if (isConnected()) {
            disconnect();
        }
        // Without a bind address a plain connect is used; otherwise the local address, port range,
        // bind attempts and delay are all passed through.
        if (bindAddress == null) {
            control.connect(host, port, timeout, readTimeout);
        } else {
            control.connect(host, port, timeout, readTimeout, bindAddress, minLocalPort, maxLocalPort, bindAttempts, bindDelay);
        }
        // Fired once the socket is up but before the greeting is read, so listeners can see a
        // connection whose greeting later fails.
        fireEvent(new ConnectingEvent(this, host));
        openStreams();
        // Reads the greeting; an error reply throws here. When isPositiveReply accepts the first
        // reply a second one is read, so a preliminary greeting does not leave a reply queued.
        checkReply();
        if (isPositiveReply()) {
            checkReply();
        }
        if (withLogin) {
            login();
        }
        // Features must be loaded before setBinaryTransfer below, which consults them.
        loadFeatures();
        // A failed directory lookup is swallowed so the connection still succeeds with
        // currentDirectory unchanged.
        try {
            currentDirectory = getCurrentDirectory();
        } catch (Exception exception) {
            // the working directory is optional here
        }
        if (preserveTransfer) {
            setBinaryTransfer();
        } else {
            data.setProtected(false);
        }
    }

    /**
     * Any FtpException yields an empty vector, so supportsFeature then answers false for every
     * feature and the extended modes switch themselves off.
     */
    private void loadFeatures() {
        try {
            features = getFeatures();
        } catch (FtpException ex) {
            features = new Vector();
        }
    }

    @Override
    public synchronized void login() throws FtpException {
        verifyLogin();
        ListingParser parser = client.getListingParser();
        if (parser == null) {
            try {
                String systemReply = executeCommand(strings[22]);
                StringTokenizer st = new StringTokenizer(systemReply);
                st.nextToken();
                String systemName = st.nextToken();
                if (systemName.equalsIgnoreCase(strings[52])) {
                    client.setListingParser(new com.elrorio.inet.cookie.UnixListingParser());
                } else if (systemName.equalsIgnoreCase(strings[54])) {
                    client.setListingParser(new MsdosParser());
                } else if (systemName.equalsIgnoreCase(strings[51])) {
                    client.setListingParser(new Os2Parser());
                } else if (systemName.equalsIgnoreCase(strings[53])) {
                    client.setListingParser(new DosListingParser());
                } else {
                    client.setListingParser(new com.elrorio.inet.cookie.UnixListingParser());
                }
            } catch (Exception ex) {
                client.setListingParser(new com.elrorio.inet.cookie.UnixListingParser());
            }
        }
        sendCommandAndCheck(strings[31]);
    }

    @Override
    public synchronized void disconnect() {
        if (data.isConnected()) {
            data.close();
        }
        if (control.isConnected()) {
            closeStreams();
            fireEvent(new DisconnectingEvent(this, host));
        }
    }

    @Override
    public synchronized boolean isConnected() {
        boolean connected = control.isConnected();
        boolean validLogin = false;
        if (connected) {
            try {
                getLastResponse();
                validLogin = true;
            } catch (FtpException e) {
                if (e.getMessage().startsWith("")) {
                    validLogin = true;
                }
            }
        }
        if (connected && !validLogin) {
            fireEvent(new LogoutEvent(client, host));
        }
        return connected ? validLogin : false;
    }

    @Override
    public synchronized String sendCommand(String command) throws FtpException {
        writeCommand(command);
        readResponse();
        if (isPositiveReply()) {
            readResponse();
        }
        return lastResponse;
    }

    @Override
    public synchronized String executeCommand(String command) throws FtpException {
        sendCommandAndCheck(command);
        if (isPositiveReply()) {
            checkReply();
        }
        return lastResponse;
    }

    @Override
    public boolean supportsFeature(String feature) {
        String trimmed = feature.trim();
        for (int i = 0; i < features.size(); i++) {
            String other = features.get(i).toString().trim();
            boolean match = other.startsWith(trimmed);
            if (match) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized OutputStream openUploadStream(String path, boolean append, long resumePoint) throws FtpException {
        Checks.notNull(path, strings[12]);
        if (resumePoint <= 0L) {
            openDataConnection((append ? strings[14] : strings[11]) + path);
        } else {
            openDataConnection(strings[13] + resumePoint);
            sendCommandAndCheck(strings[11] + path);
        }
        return new UploadStream(this, data);
    }

    @Override
    public synchronized String storeFile(InputStream stream, String path) throws FtpException {
        return transferStream(stream, path, false, 0L, 0L, true);
    }

    /**
     * Walks back from the last character until the character before it is '/'. For "a/b/c.txt" the
     * index stops at 4 and "c.txt" is returned; a path without '/' is returned whole. The path
     * must be non-empty.
     */
    private synchronized String getFileName(String path) {
        int temp = path.length() - 1;
        while (temp > 0 && path.charAt(temp - 1) != '/') {
            temp = temp - 1;
        }
        return path.substring(temp, path.length());
    }

    /**
     * With a path, returns the first whitespace token of the reply containing its base name, else
     * the reply's last token; without a path, the last token. A final suffix check may drop the
     * result's last character. Both null returns an empty string.
     */
    private synchronized String findMatchingToken(String response, String path) {
        String savedFileName = "";
        if (path != null && response != null) {
            String baseName = getFileName(path);
            StringTokenizer stToken = new StringTokenizer(response);
            while (stToken.hasMoreElements()) {
                String token = (String) stToken.nextElement();
                if (token.indexOf(baseName) != -1) {
                    savedFileName = token;
                    break;
                }
            }
            // no token names the file: take the last one
            if (savedFileName.equals("")) {
                stToken = new StringTokenizer(response);
                while (stToken.hasMoreElements()) {
                    savedFileName = (String) stToken.nextElement();
                }
            }
        } else if (path == null && response != null) {
            StringTokenizer stToken = new StringTokenizer(response);
            while (stToken.hasMoreElements()) {
                savedFileName = (String) stToken.nextElement();
            }
        }

        if (savedFileName.endsWith("")) {
            savedFileName = savedFileName.substring(0, savedFileName.length() - 1);
        }
        return savedFileName;
    }

    @Override
    public synchronized String transferStream(InputStream stream, String path, boolean append, long resumePoint, long size, boolean doStore) throws FtpException {
        String savedFileName = "";
        skipToResumePoint(stream, resumePoint);
        if (autoMode) {
            setPreserveTransferMode();
        }
        try {
            if (doStore) {
                if (path != null) {
                    openDataConnection(strings[40] + path);
                } else {
                    openDataConnection(strings[41]);
                }
                // the server reports the name it stored the file under
                savedFileName = findMatchingToken(lastResponse, path);
            } else if (resumePoint <= 0L) {
                openDataConnection((append ? strings[14] : strings[11]) + path);
            } else {
                openDataConnection(strings[13] + resumePoint);
                sendCommandAndCheck(strings[11] + path);
            }
            OutputStream serverStream = data.getOutputStream();
            long startTime = System.currentTimeMillis();
            // Direction 0 marks an upload; the count starts at resumePoint, so for a resume at
            // 1000 with 500 bytes sent len is 1500.
            long len = copyStreams(stream, serverStream, 0, resumePoint, size);
            long duration = System.currentTimeMillis() - startTime;
            if (path == null) {
                fireEvent(new UploadEvent(client, savedFileName, currentDirectory, len, duration));
            } else {
                fireEvent(new UploadEvent(client, path, currentDirectory, len, duration));
            }
        } finally {
            // Runs even after a failure so the data socket is released; the closing reply is then
            // read, and an error there throws and replaces any exception already in flight.
            data.close();
            if (isPositiveReply()) {
                checkReply();
            }
        }
        return savedFileName;
    }

    @Override
    public synchronized InputStream openDownloadStream(String path, long resumePoint) throws FtpException {
        Checks.notNull(path, strings[12]);
        if (resumePoint <= 0L) {
            openDataConnection(strings[56] + path);
        } else {
            openDataConnection(strings[13] + resumePoint);
            try {
                sendCommandAndCheck(strings[56] + path);
            } catch (FtpException e) {
                data.close();
                throw e;
            }
        }
        return new DownloadStream(this, data);
    }

    @Override
    public synchronized void retrieveFile(OutputStream stream, String path, long resumePoint) throws FtpException {
        long total = -1L;
        try {
            total = getFileSize(path);
        } catch (FtpException ex) {
            if (autoPassive) {
                throw ex;
            }
        }
        if (autoMode) {
            setPreserveTransferMode();
        }
        try {
            if (resumePoint <= 0L) {
                openDataConnection(strings[56] + path);
            } else {
                openDataConnection(strings[13] + resumePoint);
                sendCommandAndCheck(strings[56] + path);
            }
            InputStream serverStream = data.getInputStream();

            long startTime = System.currentTimeMillis();
            // Direction 1 marks a download; the count includes resumePoint, like the upload path.
            long received = copyStreams(serverStream, stream, 1, resumePoint, total);
            long endTime = System.currentTimeMillis() - startTime;
            fireEvent(new ProgressEvent(client, path, currentDirectory, received, endTime));
        } finally {
            data.close();
            if (isPositiveReply()) {
                checkReply();
            }
        }
    }

    @Override
    public synchronized long getFileSize(String path) throws FtpException {
        sendCommandAndCheck(strings[9] + path);
        StringTokenizer st = new StringTokenizer(lastResponse);
        st.nextToken();
        String sizeText = st.nextToken();
        try {
            return Long.parseLong(sizeText);
        } catch (NumberFormatException e) {
            throw new FtpException(strings[10] + sizeText);
        }
    }

    @Override
    public synchronized Date getModificationTime(String path) throws FtpException {
        sendCommandAndCheck(strings[25] + path);
        StringTokenizer st = new StringTokenizer(lastResponse);
        st.nextToken();
        String timestampText = st.nextToken();
        SimpleDateFormat fmt = new SimpleDateFormat(strings[5]);
        fmt.setTimeZone(TimeZone.getTimeZone(strings[27]));
        try {
            return fmt.parse(timestampText);
        } catch (ParseException e) {
            throw new FtpException(strings[26] + timestampText);
        }
    }

    @Override
    public synchronized void setModificationTimeLocal(String path, Date timestamp) throws FtpException {
        String dateString = new SimpleDateFormat(strings[5]).format(timestamp);
        sendCommandAndCheck(strings[4] + dateString + " " + path);
    }

    @Override
    public synchronized void setModificationTime(String path, Date timestamp) throws FtpException {
        String dateString = new SimpleDateFormat(strings[5]).format(timestamp);
        sendCommandAndCheck(strings[38] + dateString + " " + path);
    }

    @Override
    public synchronized void setModificationTimeUtc(String path, Date timestamp) throws FtpException {
        TimeZone utc = TimeZone.getTimeZone(strings[27]);
        SimpleDateFormat fmt = new SimpleDateFormat(strings[5]);
        fmt.setTimeZone(utc);
        sendCommandAndCheck(strings[25] + fmt.format(timestamp) + " " + path);
    }

    @Override
    public synchronized void makeDirectory(String path) throws FtpException {
        sendCommandAndCheck(strings[57] + path);
        fireEvent(new MakeDirectoryEvent(this, path, currentDirectory));
    }

    @Override
    public synchronized void renameFile(String oldName, String newName) throws FtpException {
        sendCommandAndCheck(strings[15] + oldName);
        sendCommandAndCheck(strings[16] + newName);
        fireEvent(new RenameEvent(this, oldName, newName, currentDirectory));
    }

    @Override
    public synchronized String readTextResponse(String pattern) throws FtpException {
        String line;
        InputStreamReader streamReader;
        BufferedReader bufferedReader;
        String command = strings[43] + (pattern == null ? "" : (pattern.length() > 0 ? " " + pattern : ""));
        StringBuffer sb = new StringBuffer();
        try {
            try {
                openDataConnection(command);
                streamReader = createReader(data.getInputStream());
                bufferedReader = new BufferedReader(streamReader);
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append(LINE_SEPARATOR);
                }
                return sb.toString();
            } catch (IOException ioe) {
                throw new FtpException(ioe.getMessage(), ioe);
            }
        } finally {
            data.close();
            if (isPositiveReply()) {
                checkReply();
            }
        }
    }

    @Override
    public synchronized Vector listDetails(String pattern) throws FtpException {
        InputStreamReader streamReader;
        String command = strings[43] + (pattern == null ? "" : (pattern.length() > 0 ? " " + pattern : ""));
        try {
            try {
                openDataConnection(command);
                streamReader = createReader(data.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                ListingParser parser = client.getListingParser();
                Vector collected = new Vector();
                for (Enumeration e = parser.parseListing(bufferedReader); e.hasMoreElements();) {
                    collected.addElement(e.nextElement());
                }
                fireEvent(new ListEvent(client, collected.elements()));
                return collected;
            } catch (IOException io) {
                throw new FtpException(io.getMessage(), io);
            }
        } finally {
            data.close();
            if (isPositiveReply()) {
                checkReply();
            }
        }
    }

    @Override
    public FileEntry listFileInfo(String path) throws FtpException {
        ListRequest lr = new ListRequest();
        lr.setPath(path);
        lr.setExecutor(new CommandExecutor(this));
        return lr.execute();
    }

    @Override
    public synchronized Vector listNamesMatching(String path, String filter) throws FtpException {
        InputStreamReader streamReader;
        FileFilter filterInstance = createFilter(filter);
        try {
            try {
                openDataConnection(strings[23] + path);
                streamReader = createReader(data.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                Vector collected = new Vector();
                for (Enumeration e = LIST_PARSER.parseListing(bufferedReader); e.hasMoreElements();) {
                    FileEntry fileEntry = (FileEntry) e.nextElement();
                    if (filterInstance.accept(fileEntry.getName())) {
                        collected.addElement(fileEntry);
                    }
                }
                fireEvent(new ListEvent(client, collected.elements()));
                return collected;
            } catch (IOException ioe) {
                throw new FtpException(ioe.getMessage(), ioe);
            }
        } finally {
            data.close();
            if (isPositiveReply()) {
                checkReply();
            }
        }
    }

    @Override
    public Vector listNames(String path) throws FtpException {
        return listNamesMatching(path, (String) null);
    }

    @Override
    public Vector getFeatures() throws FtpException {
        FeatureRequest fr = new FeatureRequest();
        fr.setExecutor(new CommandExecutor(this));
        return new Vector(Arrays.asList(fr.getFeatures()));
    }

    @Override
    public synchronized Vector listRaw(String pattern) throws FtpException {
        InputStreamReader streamReader;
        String responseLine;
        String command = strings[42] + (pattern == null ? "" : (pattern.length() > 0 ? " " + pattern : ""));
        try {
            try {
                openDataConnection(command);
                streamReader = createReader(data.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(streamReader);
                Vector items = new Vector();
                while ((responseLine = bufferedReader.readLine()) != null) {
                    items.addElement(responseLine);
                }
                return items;
            } catch (IOException ioe) {
                throw new FtpException(ioe.getMessage(), ioe);
            }
        } finally {
            data.close();
            if (isPositiveReply()) {
                checkReply();
            }
        }
    }

    @Override
    public synchronized String getCurrentDirectory() throws FtpException {
        sendCommandAndCheck(strings[18]);
        try {
            return lastResponse.substring(lastResponse.indexOf("") + 1, lastResponse.lastIndexOf(""));
        } catch (Exception e) {
            throw new FtpException(strings[19], e);
        }
    }

    @Override
    public synchronized void changeDirectory(String path) throws FtpException {
        sendCommandAndCheck(strings[55] + path);
        currentDirectory = getCurrentDirectory();
        fireEvent(new ChangeDirectoryEvent(this, currentDirectory));
    }

    @Override
    public synchronized void changeToParentDirectory() throws FtpException {
        sendCommandAndCheck(strings[6]);
        currentDirectory = getCurrentDirectory();
        fireEvent(new ChangeDirectoryEvent(this, currentDirectory));
    }

    @Override
    public synchronized void setAutoPassive(boolean enabled) {
        autoPassive = enabled;
    }

    @Override
    public synchronized boolean isAutoPassive() {
        return autoPassive;
    }

    @Override
    public synchronized void deleteFile(String path) throws FtpException {
        sendCommandAndCheck(strings[49] + path);
        fireEvent(new DeleteEvent(this, path, currentDirectory));
    }

    @Override
    public synchronized void removeDirectory(String path, boolean deleteContents) throws FtpException {
        if (deleteContents) {
            removeDirectoryTree(path);
        } else {
            sendCommandAndCheck(strings[29] + path);
            fireEvent(new RemoveDirectoryEvent(this, path, currentDirectory));
        }
    }

    @Override
    public synchronized String getSystemType() throws FtpException {
        sendCommandAndCheck(strings[22]);
        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    @Override
    public synchronized String getLastResponse() throws FtpException {
        sendCommandAndCheck(strings[7]);
        return lastResponse;
    }

    @Override
    public synchronized int getTransferType() {
        if (autoMode) {
            return 0;
        }
        return transferType;
    }

    @Override
    public synchronized void setIpv6(boolean enabled) {
        this.ipv6 = enabled;
    }

    @Override
    public synchronized boolean isIpv6() {
        return ipv6;
    }

    @Override
    public synchronized boolean isHostAddressEnabled() {
        return hostAddressEnabled;
    }

    @Override
    public synchronized void setHostAddressEnabled(boolean enabled) {
        this.hostAddressEnabled = enabled;
    }

    @Override
    public synchronized void setTransferType(int mode) throws FtpException {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                if (transferType != 1) {
                    sendCommandAndCheck(strings[33]);
                }
                break;
            }
            case 2: {
                if (transferType != 2) {
                    sendCommandAndCheck(strings[31]);
                }
                break;
            }
            default: {
                throw new FtpException(strings[32] + mode);
            }
        }
        transferType = mode;
    }

    /**
     * The MIME type of fileName comes from MimetypesFileTypeMap, which returns
     * application/octet-stream for unknown names. A primary type equal to the table's value
     * switches mode 2 to 1; any other type switches to 2 unless already there. A text match while
     * the mode is not 2 changes nothing. Any failure, including the FtpException from
     * setTransferType, is rewrapped with the table's message.
     */
    private synchronized void setPreserveTransferMode() throws FtpException {
        String contentType = new MimetypesFileTypeMap().getContentType(fileName);
        try {
            boolean isTextFile = new MimeType(contentType).getPrimaryType().equals(strings[20]);
            if (isTextFile) {
                if (transferType == 2) {
                    setTransferType(1);
                }
            } else {
                if (transferType == 2) {
                    return;
                }
                setTransferType(2);
            }
        } catch (Exception ex) {
            throw new FtpException(strings[21], ex);
        }
    }

    @Override
    public synchronized boolean isPassiveEnabled() {
        return passiveEnabled;
    }

    @Override
    public synchronized void setPassiveEnabled(boolean enabled) {
        this.passiveEnabled = enabled;
    }

    @Override
    public synchronized void setSoTimeout(int soTimeout) {
        data.setTimeout(soTimeout);
    }

    @Override
    public synchronized void setReceiveBufferSize(int newSize) {
        data.setReceiveBufferSize(newSize);
    }

    @Override
    public synchronized void setHostPort(String hostPort) throws FtpException {
        if (isValidAddress(hostPort)) {
            this.hostPort = hostPort;
        } else {
            throw new FtpException(strings[8]);
        }
    }

    @Override
    public synchronized String getHostPort() {
        return this.hostPort;
    }

    @Override
    public synchronized void setPreserveTransfer(boolean enabled) {
        preserveTransfer = enabled;
    }

    @Override
    public synchronized boolean isPreserveTransfer() {
        return preserveTransfer;
    }

    @Override
    public synchronized int getResponseCode() {
        int result = -1;
        try {
            String responseCode = this.lastResponse.substring(0, 3);
            result = Integer.parseInt(responseCode);
        } catch (Exception exception) {
        }
        return result;
    }

    @Override
    public synchronized int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public synchronized void setUseLocalAddress(boolean useLocalAddress) {
        this.useLocalAddress = useLocalAddress;
    }

    @Override
    public synchronized boolean isUseLocalAddress() {
        return useLocalAddress;
    }

    @Override
    public synchronized void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public synchronized int getDataPortMin() {
        return this.dataPortMin;
    }

    @Override
    public synchronized int getDataPortMax() {
        return this.dataPortMax;
    }

    @Override
    public synchronized void setDataPortMin(int dataPortMin) {
        if (dataPortMax > 0 && dataPortMin > dataPortMax) {
            throw new IllegalArgumentException(strings[62]);
        }
        this.dataPortMin = dataPortMin;
    }

    @Override
    public synchronized void setDataPortMax(int dataPortMax) {
        if (dataPortMax < dataPortMin) {
            throw new IllegalArgumentException(strings[36]);
        }
        this.dataPortMax = dataPortMax;
    }

    /**
     * Each step is checked, so an error reply to the user command stops before the password is
     * sent. The password goes only when the user reply code is not 230 and a password is set; the
     * account is sent whenever one is set.
     */
    private synchronized void verifyLogin() throws FtpException {
        sendCommandAndCheck(strings[2] + user);
        int statusCode;
        try {
            statusCode = getResponseCode();
        } catch (Exception e) {
            throw new FtpException(strings[3] + lastResponse);
        }
        // 230: logged in without a password
        if (statusCode != 230 && password != null) {
            sendCommandAndCheck(strings[1] + password);
        }
        if (account != null) {
            sendCommandAndCheck(strings[0] + account);
        }
    }

    @Override
    public synchronized void sendSiteCommand(String command, String userInput) throws FtpException {
        sendCommandAndCheck(strings[45] + command + strings[44] + "" + userInput + "");
    }

    /**
     * The farewell command's failure is ignored so the socket is closed regardless; the streams
     * are dropped so a later connection builds new ones.
     */
    private void closeStreams() {
        try {
            sendCommandAndCheck(strings[59]);
        } catch (Exception exception) {
        }
        control.close();
        reader = null;
        writer = null;
    }

    /**
     * The event fires before writing, so listeners see the command even when the write fails; each
     * command is flushed at once and logged only after a successful write. It is public and does
     * not read the reply.
     */
    public void writeCommand(String command) throws FtpException {
        checkConnected();
        fireEvent(new CommandEvent(client, command));
        try {
            writer.write(command + LINE_SEPARATOR);
            writer.flush();
            log(command);
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
    }

    /**
     * The basic request step: one command, one reply, and an exception if that reply is an error.
     */
    private void sendCommandAndCheck(String command) throws FtpException {
        writeCommand(command);
        checkReply();
    }

    /**
     * If the table's feature is advertised it is sent as a command and, once accepted, the data
     * channel is marked protected; otherwise it is marked unprotected.
     */
    private void setBinaryTransfer() throws FtpException {
        if (supportsFeature(strings[39])) {
            writeCommand(strings[39]);
            checkReply();
            data.setProtected(true);
            return;
        }
        data.setProtected(false);
    }

    /**
     * The exception message is the full reply text, continuation lines included.
     */
    private void checkReply() throws FtpException {
        readResponse();
        if (isErrorReply()) {
            throw new FtpException(lastResponse);
        }
    }

    @Override
    public void readResponse() throws FtpException {
        lastResponse = "";
        StringBuffer responseBuffer = new StringBuffer();
        try {
            String line = reader.readLine();
            // skip blank lines before the reply
            boolean found = line == null || !line.trim().equals("");
            while (!found) {
                line = reader.readLine();
                found = line == null || !line.trim().equals("");
            }
            if (line == null) {
                throw new EOFException("the server closed the connection");
            }
            log(line);
            responseBuffer.append(line).append(LINE_SEPARATOR);
            if (isMultilineReply(line)) {
                readMultilineReply(responseBuffer);
            }
        } catch (IOException e) {
            throw new FtpIoException(e.getMessage(), e);
        }
        lastResponse = responseBuffer.toString();
        fireEvent(new ResponseEvent(client, lastResponse));
    }

    /**
     * Reader and writer share one charset: the inherited encoding when set, otherwise the platform
     * default. An unknown encoding name is wrapped in FtpException.
     */
    private void openStreams() throws FtpException {
        try {
            InputStream controlInputStream = control.getInputStream();
            OutputStream controlOutputStream = control.getOutputStream();
            if (encoding != null) {
                reader = new BufferedReader(new InputStreamReader(controlInputStream, encoding));
                writer = new BufferedWriter(new OutputStreamWriter(controlOutputStream, encoding));
            } else {
                reader = new BufferedReader(new InputStreamReader(controlInputStream));
                writer = new BufferedWriter(new OutputStreamWriter(controlOutputStream));
            }
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Mode 2 copies bytes unchanged; every other stored mode, including 0, goes through copyAscii.
     * Callers pass 0 for uploads and 1 for downloads, and neither stream is closed here.
     */
    private long copyStreams(InputStream from, OutputStream to, int direction, long resumePoint, long total) throws FtpException {
        BufferedInputStream bais = new BufferedInputStream(from);
        BufferedOutputStream baos = new BufferedOutputStream(to);
        try {
            if (transferType == 2) {
                return copyBuffered(bais, baos, direction, resumePoint, total);
            } else {
                return copyAscii(bais, baos, direction, resumePoint, total);
            }
        } catch (IOException io) {
            throw new FtpException(io.getMessage(), io);
        }
    }

    /**
     * The count starts at resumePoint so progress and the return value are absolute offsets. The
     * abort flag is checked after a read and before the write, so the chunk read when abort is
     * seen is dropped. Each chunk is flushed, and status events fire only when progress listeners
     * exist.
     */
    private long copyBuffered(BufferedInputStream bais, BufferedOutputStream baos, int direction, long resumePoint, long total) throws IOException {
        long totalReceived = resumePoint;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = bais.read(buffer)) != -1) {
            if (aborted) {
                return totalReceived;
            }
            baos.write(buffer, 0, len);
            baos.flush();
            totalReceived += len;
            if (hasProgressListeners()) {
                fireEvent(new StatusEvent(client, fileName, filePath, direction, totalReceived, len, total));
            }
        }
        return totalReceived;
    }

    /**
     * Upload direction replaces the line ending named by the system property with LINE_SEPARATOR;
     * download reverses it. found counts how many bytes of the source ending matched so far. Other
     * bytes are transcoded one at a time between the local and remote charsets, and totalReceived
     * counts output bytes from resumePoint.
     */
    private long copyAscii(BufferedInputStream bais, BufferedOutputStream baos, int direction, long resumePoint, long total) throws IOException, FtpException {
        String lineSeparator = System.getProperties().getProperty(strings[58]);
        byte[] local, remote;
        if (direction == 0) {
            local = lineSeparator.getBytes();
            remote = LINE_SEPARATOR.getBytes();
        } else {
            local = LINE_SEPARATOR.getBytes();
            remote = lineSeparator.getBytes();
        }
        int found = 0;
        long totalReceived = resumePoint;
        long nextNotify = totalReceived + bufferSize;
        byte[] buffer = new byte[bufferSize];
        int len;
        ByteArrayOutputStream osBuffer = new ByteArrayOutputStream();
        while ((len = bais.read(buffer)) != -1) {
            if (aborted) {
                break;
            }
            for (int i = 0; i < len; i++) {
                // With a two-byte ending XY and input XZ: X sets found to 1, Z fails, so X is
                // written, found resets and Z is checked again as an ordinary byte.
                if (buffer[i] == local[found]) {
                    found++;
                    if (found == local.length) {
                        osBuffer.write(remote);
                        totalReceived += remote.length;
                        found = 0;
                    }
                } else {
                    if (found > 0) {
                        // flush a partly matched separator, then look at this byte again
                        osBuffer.write(local, 0, found);
                        totalReceived += found;
                        found = 0;
                        i--;
                        continue;
                    } else if (direction == 0) {
                        buffer[i] = (byte) transcodeByte(buffer[i], getLocalCharset(), getRemoteCharset());
                    } else {
                        buffer[i] = (byte) transcodeByte(buffer[i], getRemoteCharset(), getLocalCharset());
                    }
                    osBuffer.write(buffer[i]);
                    totalReceived++;
                }
            }
            // Output is held in osBuffer until the count passes nextNotify; nextNotify moves only
            // when listeners exist, so without listeners every chunk after the first threshold is
            // written at once.
            if (totalReceived < nextNotify) {
                continue;
            }
            byte[] bytes = osBuffer.toByteArray();
            baos.write(bytes);
            baos.flush();
            osBuffer.reset();
            if (hasProgressListeners()) {
                fireEvent(new StatusEvent(client, fileName, filePath, direction, totalReceived, bytes.length, total));
                nextNotify = totalReceived + bufferSize;
            }
        }
        // Whatever is left is written after the loop, and the final status event fires without
        // checking for listeners.
        byte[] bytes = osBuffer.toByteArray();
        if (bytes != null && bytes.length > 0) {
            baos.write(bytes);
            osBuffer.reset();
        }
        baos.flush();
        fireEvent(new StatusEvent(client, fileName, filePath, direction, totalReceived, bytes.length, total));
        return totalReceived;
    }

    public InputStream getDataInputStream() throws FtpException {
        return data.getInputStream();
    }

    /**
     * Passive mode asks the server for an address, then connects out to it, or to dataHost once a
     * fallback has been learned; useLocalAddress decides whether the command goes before or after
     * the connect. Active mode listens on the data port range, announces the local endpoint, sends
     * the command and waits for the server to connect.
     */
    public void openDataConnection(String command) throws FtpException {
        if (passiveEnabled) {
            try {
                enterPassiveMode();
            } catch (FtpException ex) {
                // A failed passive command disables passive mode and recurses into the active
                // path; the check that follows then returns without repeating the passive steps.
                passiveEnabled = false;
                openDataConnection(command);
            }
            if (!passiveEnabled) {
                return;
            }
            String[] portPasvTokens = parseAddress(lastResponse);
            // The address the control socket is connected to, kept as the fallback target when the
            // announced address cannot be reached.
            String localAddressStr = ((SocketTransport) control).getSocket().getInetAddress().getHostAddress();
            if (!useLocalAddress) {
                sendCommandAndCheck(command);
            }
            try {
                if (bindAddress == null) {
                    data.connect((dataHost != null ? dataHost : buildAddress(portPasvTokens)), parsePort(portPasvTokens), timeout, readTimeout);
                } else {
                    data.connect((dataHost != null ? dataHost : buildAddress(portPasvTokens)), parsePort(portPasvTokens), timeout, readTimeout, bindAddress, minLocalPort, maxLocalPort, bindAttempts, bindDelay);
                }
                if (useLocalAddress) {
                    sendCommandAndCheck(command);
                }
            } catch (Exception e) {
                // retry with the control connection's address
                if (!localAddressStr.equals(buildAddress(portPasvTokens))) {
                    dataHost = localAddressStr;
                    log(strings[48] + buildAddress(portPasvTokens) + strings[47] + localAddressStr);
                    data.connect(localAddressStr, parsePort(portPasvTokens), timeout, readTimeout);
                    if (useLocalAddress) {
                        sendCommandAndCheck(command);
                    }
                } else {
                    throw new FtpException(strings[48] + buildAddress(portPasvTokens), e);
                }
            }
            return;
        }
        // Listening must start before the endpoint is announced, because the announcement reads
        // the listening socket's port.
        data.listen(dataPortMin, dataPortMax, timeout);
        sendPortOrPasv();
        sendCommandAndCheck(command);
        data.accept(timeout, readTimeout);
    }

    /**
     * A requested extended form is kept only when the table's feature is advertised, and that flag
     * also decides which endpoint format buildHostPort produces; sendStore sends the extended
     * command and sendRetrieve the classic one.
     */
    private void sendPortOrPasv() throws FtpException {
        if (hostAddressEnabled) {
            hostAddressEnabled = supportsFeature(strings[46]);
        }
        String endPointAddress = buildHostPort();
        if (hostAddressEnabled) {
            sendStore(endPointAddress);
        } else {
            sendRetrieve(endPointAddress);
        }
    }

    /**
     * Sends the extended endpoint command; the catch rethrows the exception unchanged.
     */
    private void sendStore(String endPointAddress) throws FtpException {
        try {
            sendCommandAndCheck(strings[17] + endPointAddress);
        } catch (FtpException e) {
            throw e;
        }
    }

    /**
     * Sends the classic endpoint command; the catch rethrows the exception unchanged.
     */
    private void sendRetrieve(String endPointAddress) throws FtpException {
        try {
            sendCommandAndCheck(strings[30] + endPointAddress);
        } catch (FtpException e) {
            throw e;
        }
    }

    /**
     * A 16-byte local address requires the extended form, otherwise FtpException is thrown. IPv6
     * gets the hex format, IPv4 the ASCII format when the extended form is on, and the binary
     * format otherwise; any other length yields an empty string.
     */
    private String buildHostPort() throws FtpException {
        String endPoint = "";
        byte[] addressBytes = getLocalAddressBytes();
        if (addressBytes.length == IPV6_ADDRESS_LENGTH && !hostAddressEnabled) {
            throw new FtpException(strings[34]);
        }
        if (addressBytes.length == IPV6_ADDRESS_LENGTH) {
            endPoint = formatHexAddress(addressBytes);
        } else if (addressBytes.length == IPV4_ADDRESS_LENGTH && hostAddressEnabled) {
            endPoint = formatAsciiAddress(addressBytes);
        } else if (addressBytes.length == IPV4_ADDRESS_LENGTH) {
            endPoint = formatBinaryAddress(addressBytes);
        }
        return endPoint;
    }

    /**
     * Each byte is masked with 0xff so 200 prints as 200 rather than -56. The port is appended as
     * high and low bytes: 5001 gives 19 (5001 >> 8) and 137 (5001 & 0xff).
     */
    private String formatBinaryAddress(byte[] addressBytes) {
        String endPoint = "";
        for (int i = 0; i < addressBytes.length; i++) {
            endPoint = endPoint + (addressBytes[i] & 0xff) + "";
        }
        int localPort = ((SocketTransport) data).getServerSocket().getLocalPort();
        endPoint = endPoint + Integer.toString((localPort >> 8) & 0xff) + "" + Integer.toString(localPort & 0xff);
        return endPoint;
    }

    /**
     * Address bytes as unsigned decimals with the last character dropped, then the table prefix
     * and the full port number.
     */
    private String formatAsciiAddress(byte[] addressBytes) {
        String endPoint = "";
        for (int i = 0; i < addressBytes.length; i++) {
            endPoint = endPoint + (addressBytes[i] & 0xff) + "";
        }
        endPoint = endPoint.substring(0, endPoint.length() - 1);
        endPoint = strings[50] + endPoint + "" + getLocalPortNumber() + "";
        return endPoint;
    }

    /**
     * Bytes are taken in pairs and each printed as two hex digits: adding 0x100 turns 0x0a into
     * 0x10a, printed "10a", and substring(1) leaves "0a". The last character is dropped, then the
     * table prefix and the port follow.
     */
    private String formatHexAddress(byte[] addressBytes) {
        String endPoint = "";
        for (int i = 0; i < addressBytes.length; i += 2) {
            String firstByte = Integer.toString((addressBytes[i] & 0xff) + 0x100, 16).substring(1);
            String secondByte = Integer.toString((addressBytes[i + 1] & 0xff) + 0x100, 16).substring(1);
            endPoint = endPoint + firstByte + secondByte + "";
        }
        endPoint = endPoint.substring(0, endPoint.length() - 1);
        endPoint = strings[35] + endPoint + "" + getLocalPortNumber() + "";
        return endPoint;
    }

    /**
     * Splits the port into high and low bytes and recombines them, so the result equals the
     * listening port: 5001 gives 19 * 256 + 137 = 5001.
     */
    private int getLocalPortNumber() {
        int localPort = ((SocketTransport) data).getServerSocket().getLocalPort();
        String firstPortByte = Integer.toString((localPort >> 8) & 0xff);
        String secondPortByte = Integer.toString(localPort & 0xff);
        int localPortNumber = Integer.parseInt(firstPortByte);
        localPortNumber *= 256;
        localPortNumber += Integer.parseInt(secondPortByte);
        return localPortNumber;
    }

    /**
     * A configured data bind address wins; otherwise the control socket's local address is used,
     * so the announced endpoint matches the interface that reaches the server. Resolution failures
     * are wrapped in FtpException.
     */
    private byte[] getLocalAddressBytes() throws FtpException {
        try {
            if (getDataBindAddress() != null) {
                return InetAddress.getByName(getDataBindAddress()).getAddress();
            }
            return ((SocketTransport) control).getSocket().getLocalAddress().getAddress();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void closeDataChannel() {
        data.close();
    }

    /**
     * The host is resolved on every call, and a failed lookup counts as IPv4. When both the ipv6
     * flag and an IPv6 host hold, the first token is taken as the whole address; otherwise the
     * first four tokens are joined.
     */
    private String buildAddress(String[] portPasvTokens) {
        // check whether the host address is ipv6 or ipv4
        boolean ipv6Status;
        try {
            ipv6Status = InetAddress.getByName(host) instanceof Inet6Address;
        } catch (UnknownHostException ex) {
            ipv6Status = false;
        }
        if (ipv6 && ipv6Status) {
            return portPasvTokens[0];
        } else {
            return
                portPasvTokens[0] + ""
                + portPasvTokens[1] + ""
                + portPasvTokens[2] + ""
                + portPasvTokens[3];
        }
    }

    /**
     * With ipv6 the last token is the whole port; otherwise tokens 4 and 5 are its high and low
     * bytes, so "19" and "137" give 19 * 256 + 137 = 5001.
     */
    private int parsePort(String[] portPasvTokens) {
        if (ipv6 == true) {
            return Integer.parseInt(portPasvTokens[portPasvTokens.length - 1]);
        } else {
            return
                (Integer.parseInt(portPasvTokens[4]) * 256) +
                (Integer.parseInt(portPasvTokens[5]));
        }
    }

    /**
     * The array is sized from countTokens before any token is consumed, so it exactly fits the
     * remaining tokens.
     */
    private String[] tokenize(StringTokenizer stringTokenizer) {
        String[] portPasvTokens = new String[stringTokenizer.countTokens()];
        int i = 0;
        while (stringTokenizer.hasMoreTokens()) {
            portPasvTokens[i++] = stringTokenizer.nextToken();
        }
        return portPasvTokens;
    }

    /**
     * True only when the value splits into exactly four tokens; any other count, fewer or more, is
     * rejected.
     */
    private boolean isValidAddress(String hostPort) {
        int tokenCount = new StringTokenizer(hostPort.substring(0, hostPort.length()), "").countTokens();
        boolean result =
            (tokenCount == 4);
        return result;
    }

    /**
     * The ipv6 flag and a configured hostPort each take over the parse. Otherwise the address text
     * is taken between delimiters, or as the second space-separated token when the opening
     * delimiter is absent. At least six tokens are required, four for the host and two for the
     * port, or FtpException is thrown.
     */
    private String[] parseAddress(String response) throws FtpException {
        if (ipv6) {
            return parseEpsvAddress(response);
        }
        if (StringUtil.isNotEmpty(hostPort)) {
            return parseExtendedAddress(response);
        }
        int offset = response.indexOf("");
        StringTokenizer portPasvTokenizer;
        if (offset == -1) {
            response = extractAddressToken(response);
            portPasvTokenizer = new StringTokenizer(response, "");
        } else {
            int end = response.indexOf("", offset);
            portPasvTokenizer =
                new StringTokenizer(response.substring(offset + 1, end), "");
        }
        int size = portPasvTokenizer.countTokens();
        if (size < 6) {
            throw new FtpException(strings[24]);
        }
        String[] portPasvTokens = new String[size];
        for (int i = 0; i < portPasvTokens.length; i++) {
            portPasvTokens[i] = portPasvTokenizer.nextToken();
        }
        return portPasvTokens;
    }

    /**
     * Builds six tokens from the four configured host tokens and the last two tokens of the reply,
     * so buildAddress uses the configured host and parsePort the server's port.
     */
    private String[] parseExtendedAddress(String response) throws FtpException {
        if (isValidAddress(hostPort)) {
            StringTokenizer hostTokenizer = new StringTokenizer(hostPort.substring(0, hostPort.length()), "");
            int bracket1 = response.indexOf("");
            int bracket2 = response.indexOf("");
            StringTokenizer addressTokenizer = new StringTokenizer(response.substring(bracket1 + 1, bracket2), "");
            String[] portPasvTokens = tokenize(addressTokenizer);
            int hostTokenCount = hostTokenizer.countTokens();
            String hostTokens[] = new String[hostTokenCount + 2];
            int i = 0;
            while (i < hostTokenCount) {
                hostTokens[i] = hostTokenizer.nextToken();
                i++;
            }
            hostTokens[i] = portPasvTokens[portPasvTokens.length - 2];
            hostTokens[i + 1] = portPasvTokens[portPasvTokens.length - 1];
            return hostTokens;
        }
        throw new FtpException(strings[8]);
    }

    /**
     * The reply gives only the port, found between delimiters or from the opening one to the end.
     * The host tokens come from the control socket's peer address, and the port is placed last,
     * where parsePort reads it when ipv6 is set.
     */
    private String[] parseEpsvAddress(String response) throws FtpException {
        int bracket1 = 0;
        int bracket2;
        if (response.indexOf("") != -1) {
            bracket1 = response.indexOf("");
            bracket2 = response.indexOf("");
        } else {
            if (response.indexOf("") == -1) {
                throw new FtpException(strings[60]);
            }
            bracket1 = response.indexOf("");
            bracket2 = response.length();
        }
        String portPasv = response.substring(bracket1 + 1, bracket2);
        StringTokenizer tmpTokenizer = new StringTokenizer(portPasv.substring(0, portPasv.length()), "");
        portPasv = tmpTokenizer.nextToken();
        String serverAddress = ((SocketTransport) control).getSocket().getInetAddress().getHostAddress();
        StringTokenizer hostTokenizer = new StringTokenizer(serverAddress.substring(0, serverAddress.length()), "");
        int hostTokenCount = hostTokenizer.countTokens();
        String hostTokens[] = new String[hostTokenCount + 1];
        int i = 0;
        while (i < hostTokenCount) {
            hostTokens[i] = hostTokenizer.nextToken();
            i++;
        }
        hostTokens[i] = portPasv;
        return hostTokens;
    }

    /**
     * The reply must split on spaces into exactly two tokens; the second is returned as the
     * address text.
     */
    private String extractAddressToken(String response) throws FtpException {
        StringTokenizer options = new StringTokenizer(response, " ");
        if (options.countTokens() != 2) {
            throw new FtpException(strings[61]);
        }
        options.nextToken();
        return options.nextToken();
    }

    /**
     * Checks only the control socket, not whether login succeeded.
     */
    private void checkConnected() throws FtpException {
        if (!control.isConnected()) {
            throw new FtpException(strings[63]);
        }
    }

    /**
     * A '-' as the fourth character marks the first line of a multiline reply, as in
     * "220-Welcome"; shorter lines never qualify.
     */
    private boolean isMultilineReply(String line) {
        if (line == null) {
            return false;
        }
        if (line.length() > 3 && line.charAt(3) == '-') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The terminator is the first line's three-digit code followed by a space, so after "220-" the
     * loop stops at a line starting "220 ". Every line read is logged and appended, and end of
     * stream returns quietly with what was gathered.
     */
    private void readMultilineReply(StringBuffer buffer) throws IOException {
        String savedLine = buffer.toString().substring(0, 3);
        String codeString = savedLine + " ";
        String responseCode = null;
        String line = null;
        do {
            line = reader.readLine();
            responseCode = line;
            if (responseCode != null) {
                log(responseCode);
                buffer.append(responseCode).append(LINE_SEPARATOR);
                line = responseCode;
                responseCode = codeString;
            } else
                return;
        } while (!line.startsWith(responseCode));
    }

    /**
     * Prefix test on lastResponse that decides whether callers read one more reply after the
     * first.
     */
    private boolean isPositiveReply() {
        return lastResponse.startsWith("");
    }

    /**
     * A requested extended passive form is kept only when the table's feature is advertised;
     * otherwise the classic form is sent.
     */
    private void enterPassiveMode() throws FtpException {
        if (ipv6) {
            ipv6 = supportsFeature(strings[28]);
        }
        if (ipv6) {
            sendEpsv();
        } else {
            sendPasv();
        }
    }

    /**
     * A failed extended command clears ipv6 for good and retries with the classic form, so the
     * caller still gets a passive reply to parse.
     */
    private void sendEpsv() throws FtpException {
        try {
            if (!ipv6) {
                return;
            }
            sendCommandAndCheck(strings[28]);
        } catch (FtpException e) {
            ipv6 = false;
            sendPasv();
        }
    }

    /**
     * A failure propagates to openDataConnection, which then switches to active mode.
     */
    private void sendPasv() throws FtpException {
        try {
            sendCommandAndCheck(strings[37]);
        } catch (FtpException e) {
            throw e;
        }
    }

    /**
     * Prefix tests on lastResponse; checkReply throws when either matches.
     */
    private boolean isErrorReply() {
        return lastResponse.startsWith("") || lastResponse.startsWith("");
    }

    /**
     * A null, empty or equal charset pair returns the byte unchanged. Otherwise the byte is
     * decoded alone with one charset and re-encoded with the other, and only the first byte of the
     * result is kept.
     */
    private int transcodeByte(int b, String from, String to) throws IOException {
        if (from == null || to == null) {
            return b;
        }
        if (from.length() == 0 || to.length() == 0) {
            return b;
        }
        if (from.equalsIgnoreCase(to)) {
            return b;
        }
        byte[] arr = new byte[1];
        arr[0] = (byte) b;
        return new String(arr, from).getBytes(to)[0];
    }

    /**
     * An empty or null pattern accepts everything; factory failures are wrapped in FtpException.
     */
    private FileFilter createFilter(String filter) throws FtpException {
        try {
            return StringUtil.isNotEmpty(filter) ? FILTER_FACTORY.create(filter) : new AcceptAllFilter();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5; index 7 gives 7 % 5 = 2 and
     * key 17. Applying the same keys twice restores the input, and the result is interned.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Decodes the string table. */
    static {
        // The 64 table entries are filled before strings is assigned, and the parser and filter
        // factory are created last, so every static final field is set before any instance exists.
        String[] table = new String[64];
        LINE_SEPARATOR = decode("");
        table[0] = decode("");
        table[1] = decode("");
        table[2] = decode("");
        table[3] = decode("");
        table[4] = decode("");
        table[5] = decode("");
        table[6] = decode("");
        table[7] = decode("");
        table[8] = decode("");
        table[9] = decode("");
        table[10] = decode("");
        table[11] = decode("");
        table[12] = decode("");
        table[13] = decode("");
        table[14] = decode("");
        table[15] = decode("");
        table[16] = decode("");
        table[17] = decode("");
        table[18] = decode("");
        table[19] = decode("");
        table[20] = decode("");
        table[21] = decode("");
        table[22] = decode("");
        table[23] = decode("");
        table[24] = decode("");
        table[25] = decode("");
        table[26] = decode("");
        table[27] = decode("");
        table[28] = decode("");
        table[29] = decode("");
        table[30] = decode("");
        table[31] = decode("");
        table[32] = decode("");
        table[33] = decode("");
        table[34] = decode("");
        table[35] = decode("");
        table[36] = decode("");
        table[37] = decode("");
        table[38] = decode("");
        table[39] = decode("");
        table[40] = decode("");
        table[41] = decode("");
        table[42] = decode("");
        table[43] = decode("");
        table[44] = decode("");
        table[45] = decode("");
        table[46] = decode("");
        table[47] = decode("");
        table[48] = decode("");
        table[49] = decode("");
        table[50] = decode("");
        table[51] = decode("");
        table[52] = decode("");
        table[53] = decode("");
        table[54] = decode("");
        table[55] = decode("");
        table[56] = decode("");
        table[57] = decode("");
        table[58] = decode("");
        table[59] = decode("");
        table[60] = decode("");
        table[61] = decode("");
        table[62] = decode("");
        table[63] = decode("");
        strings = table;
        LIST_PARSER = new ListParser();
        FILTER_FACTORY = new PatternFilterFactory();
    }
}
