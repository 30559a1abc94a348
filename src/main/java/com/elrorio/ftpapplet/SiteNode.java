/*
 * A tree node that holds one site's connection settings: server, port, directory, proxy,
 * credentials, key use, transport and state flags. The text a tree shows for it is its label.
 * Nodes come from the defaults, a label, a copy of another node, or a ParameterLoader. The loader
 * path reads most fields only when SessionController.controlFlag is clear. Constant strings are
 * built in static blocks by XOR-ing each char against a five-key cycle. The node can also split a
 * string into a token list and join it back, and can test whether another node matches it on
 * label, server, port and name.
 */
package com.elrorio.ftpapplet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

public class SiteNode extends DefaultMutableTreeNode
{

   private String label = null; //Name used in the tree view
   private String server = null;
   private String directory = null;
   /**
    * Port 21 stays unless the loader constructor, the copy constructor or setPort replaces it.
    */
   private int port = 21;
   private String proxy = null;
   private static final String defaultName;
   /**
    * Uses of the three entries: strings[0] picks the sites that read the enabled and key flags,
    * strings[1] is compared with the directory to set secure, and strings[2] is the label given to
    * new or loaded sites.
    */
   private static final String[] strings;
   static 
   {
      // Each entry is built from its literal by XOR-ing each char with a key chosen by index mod
      // 5. For example, the char at index 7 gives 7 % 5 = 2 and takes the third key, and index 5
      // wraps back to the first key.
      String [] tempArray = new String[3];
      char[] tempChar=null;
      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x0d); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x42); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x79); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x62); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f);break;
               }
      }
      defaultName = new String(tempChar).intern();

      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x0d); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x42); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x79); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x62); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f);break;
               }
      }
      tempArray[0] = new String(tempChar).intern();

      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x0d); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x42); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x79); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x62); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f);break;
               }
      }
      tempArray[1] = new String(tempChar).intern();

      tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x0d); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x42); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x79); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x62); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f);break;
               }
      }
      tempArray[2] = new String(tempChar).intern();

      // The array is published only after all three entries are filled, so the final field is
      // assigned exactly once.
      strings = tempArray;
   }
   /**
    * This initializer can read defaultName because static initialization finishes before any
    * instance is built.
    */
   private String name = defaultName; //Site name
   private boolean secure = false;
   private boolean passive = true;
   private boolean connected = false; //If node is online or offline
   private static final String defaultTransport;
   static 
   {
      // The default transport is built with the same five-key XOR cycle as the constants above.
      char[] tempChar = "".toCharArray();
      for(int temp0=0,len=tempChar.length;len>temp0;temp0++){
               switch(temp0%5)
              {
                  case 0 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x0d); break;
                  case 1 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x42); break;
                  case 2 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x79); break;
                  case 3 : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x62); break;
                  default : tempChar[temp0] = (char)(tempChar[temp0] ^ 0x1f);break;
               }
      }
      defaultTransport = new String(tempChar).intern();

   }
   private static final int defaultProxyPort = 1080;
   private boolean authenticated = false;
   private String username = null;
   /**
    * Proxy port 1080 stays unless the loader supplies a non-empty username, which makes it read
    * the proxy port.
    */
   private int proxyPort = 1080;
   private String proxyUsername = null;
   private String privateKey;
   private String transport = defaultTransport;
   private boolean root = false; //Private site property to flag if a node is a root node.
   private boolean expanded = false; //Parameterflag to keep track of latest tree state.
   private String keyPath = null;
   private String keyPassphrase = null;
   private boolean enabled = true;
   private boolean useKey = false;
   private String proxyType;
   private String encoding;
   private boolean reconnect = false;
   private String message = null;
   /**
    * Stays null until tokenize or setTokens runs, and joinTokens needs it to be non-null.
    */
   private List tokens = null;
   private TrustedCertificate callback = null;

   /**
    * Gives the node the shared new-site label; every other field keeps its declared default.
    */
   public SiteNode()
   {
      label = strings[2];
   }

   public SiteNode(String label)
   {
      this.label = label;
   }

   /**
    * Used for copying sites, makes new copies of members which
    * can be edited without destroying the parameters of the original.
    * @param site
    */
   public SiteNode(SiteNode site)
   {
      this.name = site.name;
      this.server = site.server;
      this.directory = site.directory;
      this.proxy = site.proxy;
      this.port = site.port;
      this.proxyType = site.proxyType;
      this.encoding = site.encoding;
      this.secure = site.secure;
      this.passive = site.passive;
      this.label = site.label;
      this.connected = site.connected;
      this.username = site.username;
      this.authenticated = site.authenticated;
      this.proxyPort = site.proxyPort;
      this.proxyUsername = site.proxyUsername;
      this.privateKey = site.privateKey;
      this.transport = site.transport;
      this.reconnect = site.reconnect;
      this.message = site.message;
      this.enabled = site.enabled;
      this.useKey = site.useKey;
      this.keyPath = site.keyPath;
      this.keyPassphrase = site.keyPassphrase;
   }

   /**
    * Constructur with parameters
    * @param p
    */
   public SiteNode(ParameterLoader p)
   {
      super();
      // The flag is read once so every step sees the same value. When it is set, only the name and
      // username are read from the loader, message still becomes "", and all other fields keep
      // their defaults.
      boolean controlFlag = SessionController.controlFlag;
      name = p.getName();
      if (!controlFlag)
      {
         // A null or empty name becomes defaultName. This keeps the name.equals call further down
         // from failing on the path where the flag is clear.
         if (name == null || name.equals("")) //Name missing or empty
         {
            name = defaultName;
         }
         server = p.getServer();
         directory = p.getDirectory();
         proxy = p.getProxy();
         port = p.getPort();
         proxyType = p.getProxyType();
         this.encoding = p.getEncoding();
      }
      if (!controlFlag)
      {
         if (directory != null)
         {
            // Secure is set only when the directory equals strings[1], ignoring case; otherwise it
            // stays false.
            if (directory.equalsIgnoreCase(strings[1]))
            {
               secure = true;
            }
         } //Otherwise secure stays false;
         passive = p.isPassive();
      }
      if (!controlFlag)
      {
         // Any non-null server, directory or proxy gives the node the shared label and marks it
         // connected. If all three are null, the label stays null, so toString returns null, and
         // connected stays false.
         if (server != null)
         {
            label = strings[2];
            connected = true;
         }
         else if (directory != null || proxy != null)
         {
            label = strings[2];
            connected = true;
         }
      }
      String tempUsername = p.getUsername();
      if (!controlFlag)
      {
         // The login and proxy details load only for a non-empty username. Otherwise authenticated
         // stays false, proxy port 1080, proxy username and private key null, and transport
         // defaultTransport.
         if (tempUsername != null && !tempUsername.equals(""))
         {
            username = tempUsername;
            authenticated = true; //Default authenticated to false
            proxyPort = p.getProxyPort();
            proxyUsername = p.getProxyUsername();
            privateKey = p.getPrivateKey();
            transport = p.getTransport();
         }
         // Only a site named strings[0] reads enabled and useKey. If its enabled value is missing,
         // enabled becomes false, although other sites keep the default of true. Boolean.valueOf
         // yields true only for "true" in any case, so "yes" gives false.
         if (name.equals(strings[0]))
         {
            String enabledTemp = p.getEnabled();
            if (enabledTemp != null)
            {
               this.enabled = Boolean.valueOf(enabledTemp).booleanValue();
            }
            else
            {
               this.enabled = false;
            }
            String tempString = p.getUseKey();
            if (tempString == null)
            {
               this.useKey = false;
            }
            else
            {
               this.useKey = Boolean.valueOf(tempString).booleanValue();
            }
         }
      } 
      if (!controlFlag)
      {
         // Key path and passphrase are read only when useKey is set, which can happen only in the
         // strings[0] branch above.
         if (this.useKey)
         {
            this.keyPath = p.getKeyPath();
            this.keyPassphrase = p.getKeyPassphrase();
         }
         this.reconnect = p.isReconnect();
      }
      this.message = "";
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getServer()
   {
      return server;
   }

   public void setServer(String server)
   {
      this.server = server;
   }

   public boolean isSecure()
   {
      return secure;
   }

   public void setSecure(boolean secure)
   {
      this.secure = secure;
   }

   public boolean isPassive()
   {
      return passive;
   }

   public void setPassive(boolean passive)
   {
      this.passive = passive;
   }

   public String getProxy()
   {
      return proxy;
   }

   public void setProxy(String proxy)
   {
      this.proxy = proxy;
   }

   public int getPort()
   {
      return port;
   }

   public void setPort(int port)
   {
      this.port = port;
   }

   public String getDirectory()
   {
      return directory;
   }

   public void setDirectory(String directory)
   {
      this.directory = directory;
   }

   @Override
   public String toString()
   {
      return label;
   }

   public String getLabel()
   {
      return label;
   }

   public void setLabel(String label)
   {
      this.label = label;
   }

   public boolean isAuthenticated()
   {
      return authenticated;
   }

   public void setAuthenticated(boolean authenticated)
   {
      this.authenticated = authenticated;
   }

   public String getUsername()
   {
      return username;
   }

   public void setUsername(String username)
   {
      this.username = username;
   }

   public int getProxyPort()
   {
      return proxyPort;
   }

   public void setProxyPort(int proxyPort)
   {
      this.proxyPort = proxyPort;
   }

   @Override
   public boolean isRoot()
   {
      return root;
   }

   public void setRoot(boolean root)
   {
      this.root = root;
   }

   public String getPrivateKey()
   {
      return privateKey;
   }

   public void setPrivateKey(String privateKey)
   {
      this.privateKey = privateKey;
   }

   public String getTransport()
   {
      return transport;
   }

   public void setTransport(String transport)
   {
      this.transport = transport;
   }

   public String getProxyUsername()
   {
      return proxyUsername;
   }

   public void setProxyUsername(String proxyUsername)
   {
      this.proxyUsername = proxyUsername;
   }

   public boolean isConnected()
   {
      return connected;
   }

   public void setConnected(boolean connected)
   {
      this.connected = connected;
   }

   public boolean isExpanded()
   {
      return expanded;
   }

   public void setExpanded(boolean expanded)
   {
      this.expanded = expanded;
   }

   public String getKeyPath()
   {
      return keyPath;
   }

   public void setKeyPath(String keyPath)
   {
      this.keyPath = keyPath;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public boolean isUseKey()
   {
      return useKey;
   }

   public void setUseKey(boolean useKey)
   {
      this.useKey = useKey;
   }

   public String getKeyPassphrase()
   {
      return keyPassphrase;
   }

   public void setKeyPassphrase(String keyPassphrase)
   {
      this.keyPassphrase = keyPassphrase;
   }

   public String getProxyType()
   {
      return proxyType;
   }

   public void setProxyType(String proxyType)
   {
      this.proxyType = proxyType;
   }

   public String getEncoding()
   {
      return encoding;
   }

   public void setEncoding(String encoding)
   {
      this.encoding = encoding;
   }

   public String getMessage()
   {
      return message;
   }

   public void setMessage(String message)
   {
      this.message = message;
   }

   public boolean isReconnect()
   {
      return reconnect;
   }

   public void setReconnect(boolean reconnect)
   {
      this.reconnect = reconnect;
   }

   public void setTokens(List tokens)
   {
      this.tokens = tokens;
   }

   public void tokenize(String s)
   {
      boolean controlFlag = SessionController.controlFlag;
      StringTokenizer st = new StringTokenizer(s,"");
      tokens = new ArrayList();
      while (st.hasMoreElements())
      {
         tokens.add(st.nextElement());
         if (controlFlag)
         {
            break;
         }
      }
   }

   public List getTokens()
   {
      return tokens;
   }

   public String joinTokens()
   {
      boolean controlFlag = SessionController.controlFlag;
      Iterator it = null;
      String result = "";
      it = tokens.iterator();
      while (it.hasNext())
      {
         if (!result.equals(""))
         {
            result += "" + ((String)it.next());
         }
         else
         {
            result = (String)it.next();
         }
         if (controlFlag)
         {
            break;
         }
      }
      return result;
   }

   public boolean matches(SiteNode site)
   {
      boolean controlFlag = SessionController.controlFlag;
      boolean unique = true; //Default Unique status
      if (!controlFlag)
      {
         if (this.label == null || !this.label.equals(site.label))
         {
            unique = false;
         }
      }
      if (!controlFlag)
      {
         if (unique) //True if the sites' labels are equal
         {
            unique = false;
            if (this.server != null && this.server.equals(site.server))
            {
               unique = true;
            }
         }
      }
      if (!controlFlag)
      {
         if (unique) //True if the sites' server and label are equal
         {
            unique = false;
            if (this.port == site.port)
            {
               unique = true;
            }
         }
      }
      if (!controlFlag)
      {
         if (unique) //True if the sites' label, server, and port are equal
         {
            unique = false;
            if (this.name != null && this.name.equals(site.name))
            {
               unique = true;
            }
         }
      }
      return unique;
   }

   public TrustedCertificate getCallback()
   {
      return callback;
   }

   public void setCallback(TrustedCertificate callback)
   {
      this.callback = callback;
   }


}
