/*
 * Parses XML or JSON into data handlers from files, paths, streams, channels, strings and
 * random-access files, wraps a handler in the generic wrapper type by reflection, and writes
 * handlers back out in either format. Subclasses supply the namespace and root element that every
 * create call passes to the provider, which is looked up with the instance class loader. The
 * static getConfiguredClassLoader picks a loader for the schema classes by trying, in order, a
 * cached loader, the current classpath, the newest module jar, a "schema-classes" folder beside a
 * "target" ancestor, and finally the loader of this class. Instances also cache resource bundles
 * per base name and locale and build file locator services over prod, look-aside and dev
 * directories.
 */
package com.oracle.cie.gdr.helpers;

import com.oracle.cie.common.dao.DataHandlerException;
import com.oracle.cie.common.dao.DataHandlerSpi;
import com.oracle.cie.common.dao.IDataHandler;
import com.oracle.cie.common.dao.IDataHandlerWrapper;
import com.oracle.cie.common.services.ClassLoaderService;
import com.oracle.cie.common.util.StringUtil;
import com.oracle.cie.gdr.nio.NioClassLoaderService;
import com.oracle.cie.gdr.nio.NioHelper;
import com.oracle.cie.gdr.services.FileLocatorService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DaoHelper<T extends IDataHandlerWrapper>
{
  private static final Logger _log = Logger.getLogger(DaoHelper.class.getName());

  /**
   * Wrapper type built by getRootWrapper(IDataHandler) through its public constructor that takes
   * one IDataHandler; set once by the constructor.
   */
  private Class<T>                  _wrapperClass;
  /**
   * Key under which ClassLoaderService holds the loader used for resource bundles;
   * clearResourceBundleCache removes that loader and closes it.
   */
  public static final String RESOURCE_CLASSLOADER_KEY = "DaoHelper.resource.class.loader";

  /**
   * Bundles keyed by base name and locale only. It is a plain HashMap with no locking, and only
   * successful loads are stored, so a bundle that is missing is looked up again on every call.
   */
  private Map<ResourceBundleCacheKey, ResourceBundle> _resourceBundleCache = new HashMap<ResourceBundleCacheKey, ResourceBundle>();

  /**
   * The directory name for the production structure.
   */
  public static final String PROD_DIR = "prod";

  /**
   * The directory name for the development structure.
   */
  public static final String DEV_DIR = "dev";

  /**
   * The directory name for the "look-aside" structure.
   */
  public static final String LOOKASIDE_DIR = "look-aside";
  /**
   * Read by getFileLocatorService: LOOKASIDE_HOME overrides the look-aside root, and
   * LOOKASIDE_DIRS is a comma-separated list of names passed with that root.
   */
  public static final String LOOKASIDE_HOME_PROPERTY = "LOOKASIDE_HOME";
  public static final String LOOKASIDE_DIRS_PROPERTY = "LOOKASIDE_DIRS";

  /**
   * Never null after construction, because the constructor falls back to the loader of this class;
   * getClassLoader still guards against a subclass setting it to null.
   */
  protected ClassLoader _classLoader;

  protected DaoHelper(Class<T> wrapperClass)
  {
    this(wrapperClass, null);
  }


  /**
   * A null loader is replaced by the loader that defined DaoHelper, so provider lookups and
   * wrapper creation always have a loader to use.
   */
  protected DaoHelper(Class<T> wrapperClass, ClassLoader classLoader)
  {
    _wrapperClass = wrapperClass;
    _classLoader = (classLoader != null ? classLoader : DaoHelper.class.getClassLoader());
  }

  /**
   * Generates a class loader for the latest gdr-schema module, using the default location.
   *
   * @return ClassLoader - The class loader for the latest gdr-schema module.
   */
  public static ClassLoader getConfiguredClassLoader()
  {
    return getConfiguredClassLoader((Path)null);
  }

  /**
   * Generates a URL class loader for the latest module for the given GDR schema assembly location. This class
   * loader will be able to bring in the schema classes in the provided folder location.
   *
   * The folder should contain all versions for the com.oracle.cie.xmldh module.
   *
   * This class loader will be cached against the modules directory location.
   *
   * @param modulesDirectory - The directory containing the gdr-schema modules.
   * @return ClassLoader - The class loader for the latest gdr-schema module.
   */
  public static ClassLoader getConfiguredClassLoader(File modulesDirectory)
  {
    return getConfiguredClassLoader(NioHelper.getInstance().getPath(modulesDirectory));
  }

  /**
   * Generates a URL class loader for the latest module for the given GDR schema assembly location. This class
   * loader will be able to bring in the schema classes in the provided folder location.
   *
   * The folder should contain all versions for the com.oracle.cie.xmldh module.
   *
   * This class loader will be cached against the modules directory location.
   *
   * @param modulesDirectory - The directory containing the gdr-schema modules.
   * @return ClassLoader - The class loader for the latest gdr-schema module.
   */
  public static ClassLoader getConfiguredClassLoader(Path modulesDirectory)
  {
    // The key names the cache slot for this call: either the absolute path of an existing
    // directory or this fixed default when no usable directory is given.
    String moduleCacheKey = "GDR_HELPER_DEFAULT"; // Used if no modules directory is specified.

    if (modulesDirectory != null && Files.isDirectory(modulesDirectory))
    {
      moduleCacheKey = modulesDirectory.toAbsolutePath().toString();
    }
    else
    {
      if (_log.isLoggable(Level.FINEST))
      {
        _log.finest("The modules directory " + modulesDirectory
                + " is not an existing directory, falling back to default gdr-schema class loader.");
      }
      // A path that is not an existing directory is treated exactly like null, so the jar search
      // below also receives null instead of the bad path.
      modulesDirectory = null;
    }

    ClassLoader classLoader;

    // Attempt to locate cached class loader first.
    if (NioClassLoaderService.getInstance().hasClassLoader(moduleCacheKey))
    {
      if (_log.isLoggable(Level.FINEST))
      {
        _log.finest("Using cached class loader for " + moduleCacheKey );
      }

      // A loader registered under the same key by an earlier call is returned at once, so later
      // calls skip the whole search even if the directory's contents have since changed.
      return NioClassLoaderService.getInstance().getClassLoader(moduleCacheKey);
    }

    // First, check for the gdr-schema module on the classpath. If it exists, load the classes from
    // the current class loader, no need to correct the class loader.
    try
    {
      // RefType serves as the probe class for the schema. If it resolves through the loader of
      // this class, that class's loader is registered under the key with no extra URLs and
      // returned.
      Class clazz = Class.forName("com.oracle.cie.gdr.xml.cmn.RefType");
      if (clazz != null)
      {
        if (_log.isLoggable(Level.FINEST))
        {
          _log.finest("Found gdr-schema on current classpath, using default class loader.");
        }
        // We need to cache this class loader using the key so that we can close it later.
        classLoader = NioClassLoaderService.getInstance().getClassLoader(
             moduleCacheKey,
             null,
             clazz.getClassLoader());

        return classLoader;
      }
    }
    catch (ClassNotFoundException e)
    {
      // Not found on current class path, so proceed to attempt to locate the gdr-schema modules directory.
    }

    URL gdrSchemaUrl = null;

    try
    {
      if (_log.isLoggable(Level.FINEST))
      {
        _log.finest("Attempting to locate com.oracle.cie.xmldh module under " + modulesDirectory);
      }

      // Collects the module jars whose names start with GDR_SCHEMA_MODULE_PREFIX and keeps the one
      // getLatestJar picks; a null result falls through to the "target" folder search below.
      List<URL> jarUrls = NioClassLoaderService.getInstance().getModuleJars(
              modulesDirectory, GDR_SCHEMA_MODULE_PREFIX, DaoHelper.class);
      gdrSchemaUrl = NioClassLoaderService.getInstance().getLatestJar(jarUrls);

      if (gdrSchemaUrl != null)
      {
        try {
          // When the jar opens as a zip filesystem, the URL is rebuilt from that filesystem's
          // path; any failure is only logged, and the original jar URL is kept.
          Path zipPath = NioHelper.getInstance().getPath(gdrSchemaUrl.toURI());
          if (NioHelper.getInstance().getFileSystem(zipPath) != null) // a zip filesystem (e.g. for a jar file)
          {
            gdrSchemaUrl = NioHelper.getInstance().getURL(zipPath);
          }
        }
        catch (Exception e)
        {
          _log.log(Level.WARNING, "Error getting location URL for " + gdrSchemaUrl, e);
        }
      }
    }
    catch (MalformedURLException e)
    {
      // A malformed module location is logged and leaves gdrSchemaUrl null, so the search
      // continues relative to this class.
      _log.log(Level.WARNING, "Error getting location URL for " + modulesDirectory, e);
    }

    // Attempt to find the schema classes relative to where this class is loaded from.
    if (gdrSchemaUrl == null)
    {
      // Path of the jar or class folder that DaoHelper itself was loaded from, used to find schema
      // classes in a build tree.
      Path myPath = NioClassLoaderService.getInstance().locateClass(DaoHelper.class.getName(), DaoHelper.class.getClassLoader());

      if (_log.isLoggable(Level.FINEST))
      {
        _log.finest("Currently running from " + myPath);
      }

      // Only a class folder is searched: the walk climbs parent by parent to the first component
      // named "target", e.g. /w/p/target/classes/com/x.class stops at /w/p/target and yields
      // /w/p/target/schema-classes.
      if (myPath != null && !myPath.getFileName().toString().endsWith(".jar"))
      {
        // looking for the target folder first

        while (myPath != null && (myPath.getFileName() == null || !"target".equals(myPath.getFileName().toString())))
        {
          myPath = myPath.getParent();
        }

        if (myPath != null) // we found it
        {
          modulesDirectory = myPath.resolve("schema-classes");
          if (_log.isLoggable(Level.FINEST))
          {
            _log.finest("Using directory " + modulesDirectory + " for gdr-schema classes.");
          }

          try
          {
            gdrSchemaUrl = modulesDirectory.toUri().toURL();   // this path can be included in the classloader
          }
          catch (MalformedURLException e)
          {
            _log.log(Level.WARNING, "Error getting location URL for " + myPath, e);
          }
        }
      }
    }

    if (gdrSchemaUrl != null)
    {
      // A second cache, keyed by the URL path, lets different module directories that resolve to
      // the same jar share one loader. A hit here is returned without registering it under
      // moduleCacheKey.
      classLoader = NioClassLoaderService.getInstance().getCachedClassLoader(gdrSchemaUrl.getPath());
      if (classLoader == null)
      {
        if (_log.isLoggable(Level.FINE))
        {
          _log.fine("Using latest gdr-schema module " + gdrSchemaUrl + " under " + modulesDirectory);
        }

        // We need to cache this class loader using the key so that we can close it later.
        classLoader = NioClassLoaderService.getInstance().getClassLoader(
                moduleCacheKey,
                new URL[] { gdrSchemaUrl },
                DaoHelper.class.getClassLoader());

        // Now, cache this classloader against the gdr-schema jar path, to avoid unnecessary class loader generation.
        NioClassLoaderService.getInstance().setCacheClassLoader(gdrSchemaUrl.getPath(), classLoader);
      }


      return classLoader;
    }

    if (_log.isLoggable(Level.FINEST))
    {
      _log.finest("Unable to locate gdr-schema module, using default class loader.");
    }

    // When nothing was found, the loader of this class is registered under the key, so the next
    // call with the same key returns it from the cache check at the top.
    classLoader = NioClassLoaderService.getInstance().getClassLoader(
            moduleCacheKey,
            null,
            DaoHelper.class.getClassLoader());

    return classLoader;
  }


  /**
   * Passed, together with getRootElement, to every provider create call that builds a document
   * handler in this class.
   */
  public abstract String getNamespace();


  public abstract String getRootElement();


  public abstract String getPath();


  /**
   * Looked up on every parse, create and root-wrapper call with the instance loader; no provider
   * is stored on the instance.
   */
  public DataHandlerSpi getDataHandlerProvider()
  {
    return DataHandlerSpi.getDataHandlerProvider(getClassLoader());
  }

  public ClassLoader getClassLoader()
  {
    return (_classLoader != null ? _classLoader : DaoHelper.class.getClassLoader());
  }


  /**
   * Null is rejected here after logging; whether the file exists is checked by the Path overload.
   */
  public IDataHandler parse(File file) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Parsing file " + file);
    }

    if (file == null)
    {
      throw new NullPointerException("The file specified was null.");
    }

    return parse(NioHelper.getInstance().getPath(file));
  }


  public IDataHandler parse(Path path) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Parsing " + path);
    }

    if (path == null)
    {
      throw new NullPointerException("The path specified was null.");
    }

    // Checked before the stream opens and outside the try, so this FileNotFoundException reaches
    // the caller without the "Failed to parse" wrapping.
    if (!Files.exists(path))
    {
      throw new FileNotFoundException("The path specified did not exist " + path);
    }

    // The stream is closed by try-with-resources. Any IOException from opening or reading is
    // rewrapped with the path, while a DataHandlerException passes through unchanged.
    try (InputStream is = Files.newInputStream(path))
    {
      return parse(is);
    }
    catch (IOException e)
    {
      throw new IOException("Failed to parse path " + path, e);
    }
  }


  public IDataHandler parse(InputStream is) throws IOException, DataHandlerException
  {
    // The provider reads the stream; this method does not close it, so the caller owns it.
    return (getDataHandlerProvider().create(getNamespace(), getRootElement(), is, getClassLoader()));
  }


  public IDataHandler parse(ReadableByteChannel channel) throws IOException, DataHandlerException
  {
    // The stream adapter is not closed here, so the channel stays open for the caller.
    return (parse(Channels.newInputStream(channel)));
  }


  /**
   * The string is the document text itself, not a file name.
   */
  public IDataHandler parse(String s) throws DataHandlerException
  {
    return (getDataHandlerProvider().create(getNamespace(), getRootElement(), s, getClassLoader()));
  }

  /* JSON */
  public IDataHandler parseJson(File file) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Parsing file " + file);
    }

    if (file == null)
    {
      throw new NullPointerException("The file specified was null.");
    }

    // Unlike parse(File), existence is checked here as well; the Path overload checks it a second
    // time.
    if (!file.exists())
    {
      throw new FileNotFoundException("The file specified did not exist " + file);
    }

    return parseJson(NioHelper.getInstance().getPath(file));
  }

  public IDataHandler parseJson(Path path) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Parsing " + path);
    }

    if (path == null)
    {
      throw new NullPointerException("The path specified was null.");
    }

    if (!Files.exists(path))
    {
      throw new FileNotFoundException("The path specified did not exist " + path);
    }

    try (InputStream is = Files.newInputStream(path))
    {
      return parseJson(is);
    }
    catch (IOException e)
    {
      throw new IOException("Failed to parse path " + path, e);
    }
  }

  public IDataHandler parseJson(InputStream is) throws IOException, DataHandlerException
  {
    // Same provider and class loader as the XML path, but the content is read as JSON through
    // createFromJson.
    return (getDataHandlerProvider().createFromJson(getNamespace(), getRootElement(), is, getClassLoader()));
  }

  public IDataHandler parseJson(ReadableByteChannel channel) throws IOException, DataHandlerException
  {
    return (parseJson(Channels.newInputStream(channel)));
  }
  
  
  /**
   * The wrapper's handler is taken before saving, so a null dao fails with NullPointerException
   * before any directory or file is touched.
   */
  public void save(T dao, File file) throws DataHandlerException
  {
    save(dao.getDataHandler(), file);
  }


  public void save(T dao, Path path) throws DataHandlerException
  {
    save(dao.getDataHandler(), path);
  }




  public void save(IDataHandler dh, File file) throws DataHandlerException
  {
    save(dh, NioHelper.getInstance().getPath(file));
  }


  /**
   * Creates missing parent directories, then opens the file with the default options, which create
   * it or truncate an existing one. Every failure is logged at WARNING and thrown as a
   * DataHandlerException that carries the cause.
   */
  public void save(IDataHandler dh, Path path) throws DataHandlerException
  {
    if (path == null)
    {
      throw new DataHandlerException("The path provided was null.");
    }

    Path parentDir = path.getParent();

    // A relative path with a single name has no parent, so nothing is created and the file is
    // written to that relative name.
    if (parentDir != null && !Files.exists(parentDir))
    {
      try
      {
        Files.createDirectories(parentDir);
      }
      catch (IOException e)
      {
        _log.log(Level.WARNING, "Failed to create directory " + parentDir, e);
        throw new DataHandlerException("Failed to create directory " + parentDir, e);
      }
    }

    try (OutputStream os = Files.newOutputStream(path))
    {
      save(dh, os);
    }
    catch (IOException | DataHandlerException e)
    {
      _log.log(Level.WARNING, "Failed to save to path " + path, e);
      throw new DataHandlerException("Failed to save to path " + path, e);
    }
  }


  public void save(T dao, OutputStream os) throws DataHandlerException
  {
    save(dao.getDataHandler(), os);
  }


  public void save(T dao, WritableByteChannel channel) throws DataHandlerException
  {
    save(dao.getDataHandler(), channel);
  }


  public void save(IDataHandler dh, OutputStream os) throws DataHandlerException
  {
    // The handler writes to the stream; the stream is neither flushed nor closed here.
    dh.save(os);
  }


  public void save(IDataHandler dh, WritableByteChannel channel) throws DataHandlerException
  {
    // The adapter stream is not closed, so the channel stays open after the save.
    save(dh, Channels.newOutputStream(channel));
  }


  public void save(T dao, StringBuffer stringBuffer) throws DataHandlerException
  {
    save(dao.getDataHandler(), stringBuffer);
  }


  public void save(IDataHandler dh, StringBuffer stringBuffer) throws DataHandlerException
  {
    dh.save(stringBuffer);
  }


  public void save(T dao, RandomAccessFile raFile) throws DataHandlerException, java.io.IOException
  {
    save(dao.getDataHandler(), raFile);
  }
  
  
  public void save(T dao, SeekableByteChannel byteChannel) throws DataHandlerException, java.io.IOException
  {
    save(dao.getDataHandler(), byteChannel);
  }


  public void save(IDataHandler dh, RandomAccessFile raFile) throws DataHandlerException, java.io.IOException
  {
    // The whole document is built in memory first, so its byte length is known before the file is
    // touched.
    StringBuffer sb = new StringBuffer();
    dh.save(sb);

    // Clear out the existing information.
    raFile.seek(0);
    // String.getBytes with no argument encodes with the platform default charset.
    byte[] bytes = sb.toString().getBytes();
    raFile.write(bytes);
    // Setting the length after the write trims older content past the new end: a 500-byte file
    // rewritten with 300 bytes ends at 300.
    raFile.setLength(bytes.length);
  }
  
  public void save(IDataHandler dh, SeekableByteChannel byteChannel) throws DataHandlerException, java.io.IOException
  {
    StringBuffer sb = new StringBuffer();
    dh.save(sb);

    // Clear out the existing information.
    byteChannel.position(0);
    ByteBuffer buf = ByteBuffer.wrap(sb.toString().getBytes());
    // A single write call is made, and the channel is truncated to the count it reports. For
    // example, 300 bytes written over 500 existing bytes leave a 300-byte channel.
    int writeCount = byteChannel.write(buf);
    byteChannel.truncate(writeCount);
  }


  public void saveJson(IDataHandler dh, File file) throws DataHandlerException
  {
    saveJson(dh, NioHelper.getInstance().getPath(file));
  }


  /**
   * Follows the same steps as save(IDataHandler, Path) but writes JSON, and logs nothing before
   * throwing.
   */
  public void saveJson(IDataHandler dh, Path path) throws DataHandlerException
  {
    if (path == null)
    {
      throw new DataHandlerException("The path provided was null.");
    }

    Path parentDir = path.getParent();

    if (parentDir != null && !Files.exists(parentDir))
    {
      try
      {
        Files.createDirectories(parentDir);
      }
      catch (IOException e)
      {
        // The IOException from createDirectories is not attached to this exception; only the
        // directory name is reported.
        throw new DataHandlerException("Failed to create directory " + parentDir);
      }
    }

    try (OutputStream os = Files.newOutputStream(path))
    {
      saveJson(dh, os);
    }
    catch (IOException | DataHandlerException e)
    {
      throw new DataHandlerException("Failed to save to path " + path, e);
    }
  }


  public void saveJson(T dao, File file) throws DataHandlerException
  {
    saveJson(dao.getDataHandler(), file);
  }


  public void saveJson(T dao, Path path) throws DataHandlerException
  {
    saveJson(dao.getDataHandler(), path);
  }


  public void saveJson(T dao, WritableByteChannel channel) throws DataHandlerException
  {
    saveJson(dao.getDataHandler(), channel);
  }


  public void saveJson(IDataHandler dh, OutputStream os) throws DataHandlerException
  {
    dh.saveJson(os);
  }


  public void saveJson(IDataHandler dh, WritableByteChannel channel) throws DataHandlerException
  {
    saveJson(dh, Channels.newOutputStream(channel));
  }


  public void saveJson(T dao, OutputStream os) throws DataHandlerException
  {
    saveJson(dao.getDataHandler(), os);
  }


  public T getRootWrapper()
  {
    // Builds an empty handler for the root element with no input, so the wrapper starts from a new
    // document.
    return (getRootWrapper(getDataHandlerProvider().create(getNamespace(), getRootElement(), getClassLoader())));
  }


  public T getRootWrapper(File file) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Creating root wrapper from file " + file);
    }

    return (getRootWrapper(parse(file)));
  }


  public T getRootWrapper(Path path) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Creating root wrapper from path " + path);
    }

    return (getRootWrapper(parse(path)));
  }
  
  
  public T getRootWrapper(InputStream is) throws IOException, DataHandlerException
  {
    return (getRootWrapper(parse(is)));
  }


  public T getRootWrapper(ReadableByteChannel channel) throws IOException, DataHandlerException
  {
    return (getRootWrapper(parse(channel)));
  }


  public T getRootWrapper(String s) throws DataHandlerException
  {
    return (getRootWrapper(parse(s)));
  }


  /**
   * Reading always starts at offset 0, whatever the current file pointer, and leaves the pointer
   * at end of file. The bytes are decoded by bos.toString() with the platform default charset.
   */
  public T getRootWrapper(RandomAccessFile raFile) throws java.io.IOException, DataHandlerException
  {
    if (raFile == null)
    {
      java.io.IOException ioe = new java.io.IOException("RandomAccessFile provided was null.");
      _log.throwing(getClass().getName(), "getRootWrapper", ioe);
      throw ioe;
    }

    StringBuilder sb = new StringBuilder();

    raFile.seek(0);
    int bytesRead;
    byte[] buf = new byte[1024];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    while ((bytesRead = raFile.read(buf)) != -1)
    {
      bos.write(buf, 0, bytesRead);
    }
    sb.append(bos.toString());

    return (getRootWrapper(parse(sb.toString())));
  }

  public T getRootWrapper(SeekableByteChannel byteChannel) throws java.io.IOException, DataHandlerException
  {
    if (byteChannel == null)
    {
      java.io.IOException ioe = new java.io.IOException("SeekableByteChannel provided was null.");
      _log.throwing(getClass().getName(), "getRootWrapper", ioe);
      throw ioe;
    }

    // UTF-8 is used to decode the collected bytes, whatever the platform default charset is.
    Charset charset = Charset.forName("UTF-8");

    StringBuilder sb = new StringBuilder();

    int bytesRead;
    ByteBuffer buf = ByteBuffer.allocate(1024);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    // Reads from the channel's current position, not from 0, and stops at the first read that
    // returns 0 or -1. Bytes are decoded as UTF-8 once all have been read.
    while ((bytesRead = byteChannel.read(buf)) > 0)
    {
      // Flip sets the limit to the bytes just read, so the copy takes exactly those; clear then
      // resets the buffer for the next read. Offset 0 into array() is valid because allocate
      // creates a buffer backed by an array.
      buf.flip();
      bos.write(buf.array(), 0, buf.limit());
      buf.clear();
    }
    sb.append(new String(bos.toByteArray(), charset));

    return (getRootWrapper(parse(sb.toString())));
  }


  /**
   * Any failure, such as a missing public IDataHandler constructor or an exception thrown inside
   * it, is logged at WARNING and null is returned, so callers get null instead of an exception. A
   * null handler is passed to the constructor unchanged.
   */
  public T getRootWrapper(IDataHandler dh)
  {
    Constructor<T> c;
    T wrapper = null;

    try
    {
      c = _wrapperClass.getConstructor(IDataHandler.class);
      wrapper = c.newInstance(dh);
    }
    catch (Exception e)
    {
      _log.log(java.util.logging.Level.WARNING, "Error creating wrapper class: " + _wrapperClass.getName(), e);
    }

    return (wrapper);
  }
  
  public T getRootWrapperFromJson(File file) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Creating root wrapper from file " + file);
    }

    // JSON input ends in the same reflective wrapper construction as XML, so the same null return
    // on failure applies.
    return (getRootWrapper(parseJson(file)));
  }


  public T getRootWrapperFromJson(Path path) throws IOException, DataHandlerException
  {
    if (_log.isLoggable(Level.FINER))
    {
      _log.finer("Creating root wrapper from path " + path);
    }

    return (getRootWrapper(parseJson(path)));
  }
  
  
  public T getRootWrapperFromJson(InputStream is) throws IOException, DataHandlerException
  {
    return (getRootWrapper(parseJson(is)));
  }


  public T getRootWrapperFromJson(ReadableByteChannel channel) throws IOException, DataHandlerException
  {
    return (getRootWrapper(parseJson(channel)));
  }
  


  public Class<T> getRootWrapperClass()
  {
    return (_wrapperClass);
  }


  /**
   * Throws in three cases, each logged with throwing(): a null wrapper, a wrapper whose handler is
   * null, or a handler whose validate() returns false.
   */
  public void validate(T wrapper) throws DataHandlerException
  {
    if (wrapper != null)
    {
      IDataHandler dh = wrapper.getDataHandler();

      if (dh != null)
      {
        if (!dh.validate())
        {
          DataHandlerException ex = new DataHandlerException("Validation failed for " + wrapper);
          _log.throwing(getClass().getName(), "validate", ex);
          throw ex;
        }
      }
      else
      {
        DataHandlerException ex = new DataHandlerException("The wrapper specified for validation contained a null data handler.");
        _log.throwing(getClass().getName(), "validate", ex);
        throw ex;
      }
    }
    else
    {
      DataHandlerException ex = new DataHandlerException("The wrapper specified for validation was null.");
      _log.throwing(getClass().getName(), "validate", ex);
      throw ex;
    }
  }


  public IDataHandler create(String elementName)
  {
    // Uses this helper's namespace; the other overload accepts any namespace the provider can
    // resolve.
    return (create(getNamespace(), elementName));
  }


  public IDataHandler create(String namespace, String elementName)
  {
    return (getDataHandlerProvider().create(namespace, elementName, getClassLoader()));
  }

  public ResourceBundle loadResourceBundle(String bundleKey)
  {
    // The cast picks the Path overload among the ones that take a location; null means no extra
    // location is given.
    return loadResourceBundle(bundleKey, (Path)null, null);
  }

  public ResourceBundle loadResourceBundle(String bundleKey, Locale local)
  {
    return loadResourceBundle(bundleKey, (Path)null, local);
  }

  public ResourceBundle loadResourceBundle(String bundleKey, File resourceLocation)
  {
    return loadResourceBundle(bundleKey, resourceLocation, null);
  }

  public ResourceBundle loadResourceBundle(String bundleKey, Path resourceLocation)
  {
    return loadResourceBundle(bundleKey, resourceLocation, null);
  }

  public ResourceBundle loadResourceBundle(String bundleKey, File resourceLocation, Locale local)
  {
    return loadResourceBundle(bundleKey, NioHelper.getInstance().getPath(resourceLocation), local);
  }
  
  /**
   * A null or empty key returns null without touching the cache; a null locale becomes the default
   * locale. The location is not part of the cache key, so a bundle cached once is returned for
   * later calls that give another location.
   */
  public ResourceBundle loadResourceBundle(String bundleKey, Path resourceLocation, Locale local)
  {
    ResourceBundle resourceBundle = null;

    if (!StringUtil.isNullOrEmpty(bundleKey))
    {
      if (local == null)
      {
        local = Locale.getDefault();
      }

      ResourceBundleCacheKey cacheKey = new ResourceBundleCacheKey(bundleKey, local);

      if ((resourceBundle = _resourceBundleCache.get(cacheKey)) == null)
      {
        URL resourceURL = null;
        try
        {
          // A location that cannot be turned into a URL is logged at FINEST, and loading goes on
          // with a null URL.
          resourceURL = ((resourceLocation != null) ? resourceLocation.toUri().toURL() : null);
        }
        catch (Exception e)
        {
          _log.log(Level.FINEST, e.getMessage(), e);
        }

        // The loader comes from ClassLoaderService under RESOURCE_CLASSLOADER_KEY with the
        // location URL; clearResourceBundleCache later closes it.
        ClassLoader resourceClassLoader = ClassLoaderService.getInstance().getClassLoader(RESOURCE_CLASSLOADER_KEY,
                                                                                          resourceURL);
        // This Control tries the standard bundle lookup first and, only when that yields null,
        // reads the .properties resource through the supplied loader itself.
        ResourceBundle.Control control = new ResourceBundle.Control()
        {
          public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                 throws IllegalAccessException, InstantiationException, IOException
          {
            ResourceBundle bundle = super.newBundle(baseName, locale, format, loader, reload);
            // Fall back to loading the .properties resource directly from the given loader.
            if (bundle == null)
            {
              String bundleName = toBundleName(baseName, locale);

              // The fallback only handles the properties format; any other format that reaches it
              // throws IllegalArgumentException.
              if (format.equals("java.properties"))
              {
                final String resourceName = bundleName + ".properties";
                final ClassLoader classLoader = loader;
                final boolean reloadFlag = reload;
                InputStream stream = null;
                try
                {
                  stream = AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>()
                  {
                    public InputStream run() throws IOException
                    {
                      InputStream is = null;
                      // On reload the resource is opened through its URL with caching turned off
                      // so that fresh content is read; otherwise getResourceAsStream is used.
                      if (reloadFlag)
                      {
                        URL url = classLoader.getResource(resourceName);
                        if (url != null)
                        {
                          URLConnection connection = url.openConnection();
                          if (connection != null)
                          {
                            // Disable caches to get fresh data for
                            // reloading.
                            connection.setUseCaches(false);
                            is = connection.getInputStream();
                          }
                        }
                      }
                      else
                      {
                        is = classLoader.getResourceAsStream(resourceName);
                      }
                      return is;
                    }
                  });
                }
                catch (PrivilegedActionException e)
                {
                  // run() can only throw IOException, so the cause unwrapped here is always an
                  // IOException.
                  throw (IOException) e.getException();
                }
                if (stream != null)
                {
                  try
                  {
                    // The stream is closed in the finally block even if the properties fail to
                    // parse.
                    bundle = new PropertyResourceBundle(stream);
                  }
                  finally
                  {
                    stream.close();
                  }
                }
              }
              else
              {
                throw new IllegalArgumentException("unknown format: " + format);
              }
            }
            return bundle;
          }
        };

        try
        {
          // When the bundle cannot be found, the MissingResourceException is logged at WARNING,
          // null is returned, and nothing is cached.
          resourceBundle = ResourceBundle.getBundle(bundleKey, local, resourceClassLoader, control);
        }
        catch (MissingResourceException mre)
        {
          _log.warning(mre.getMessage());
        }

        if (resourceBundle != null)
        {
          _resourceBundleCache.put(cacheKey, resourceBundle);
        }
      }
    }

    return (resourceBundle);
  }

  public void clearResourceBundleCache()
  {
    _resourceBundleCache.clear();

    // The loader is fetched before its cache entry is removed; in the other order it could no
    // longer be reached to close it.
    ClassLoader cl = ClassLoaderService.getInstance().getCachedClassLoader(RESOURCE_CLASSLOADER_KEY);
    ClassLoaderService.getInstance().clearCachedClassLoader(RESOURCE_CLASSLOADER_KEY);

    if (cl != null)
    {
      try
      {
        // close is found by reflection, so a loader with no public close method only produces a
        // FINE log entry; a URLClassLoader is closed this way.
        Method m = cl.getClass().getMethod("close");
        m.invoke(cl);
      }
      catch (Exception e)
      {
        if (_log.isLoggable(Level.FINE))
        {
          _log.log(Level.FINE, "Failed to close closing resource class loader : " + e.getMessage());
        }
      }
    }
  }


  public FileLocatorService getFileLocatorService(File rootOfResourceBundlesDirOrIP)
  {
    return getFileLocatorService(NioHelper.getInstance().getPath(rootOfResourceBundlesDirOrIP));
  }


  public FileLocatorService getFileLocatorService(Path rootOfResourceBundlesDirOrIP)
  {
    // One service is kept per absolute root path and filled only while empty, so the system
    // properties read on the first call fix the search order for that root.
    FileLocatorService fileLocatorService = FileLocatorService.getFileLocatorService(rootOfResourceBundlesDirOrIP.toAbsolutePath().toString());

    if (fileLocatorService.isEmpty())
    {
      Path resourceBundlesRoot = rootOfResourceBundlesDirOrIP;
      Path prodDir = rootOfResourceBundlesDirOrIP.resolve(PROD_DIR);
      Path devDir = rootOfResourceBundlesDirOrIP.resolve(DEV_DIR);

      // The order is prod, then look-aside, then dev. With LOOKASIDE_DIRS="a,b", no LOOKASIDE_HOME
      // and root /r, the names a and b are passed with /r/look-aside between /r/prod and /r/dev.
      if (Files.exists(prodDir) || Files.exists(devDir))
      {
        // prod is added even when only dev exists, so both come into the service whenever either
        // one is present.
        fileLocatorService.addLocation(prodDir);

        String lookasideDirList = System.getProperty(LOOKASIDE_DIRS_PROPERTY);
        if ((lookasideDirList != null) && (lookasideDirList.trim().length() > 0))
        {
          // See if we need to pick something else up here.
          Path lookasideRoot = null;
          String lookasideHome = System.getProperty(LOOKASIDE_HOME_PROPERTY);

          // If the home property is unset, the root's look-aside folder is used; if it is blank, a
          // warning is logged and look-aside is skipped.
          if (lookasideHome == null)
          {
            lookasideRoot = rootOfResourceBundlesDirOrIP.resolve("look-aside");
          }
          else if (lookasideHome.trim().length() > 0)
          {
            lookasideRoot = NioHelper.getInstance().getPath(lookasideHome);
          }
          else
          {
            _log.warning("Invalid LOOKASIDE_HOME \"" + lookasideHome + "\" specified, look-aside will not be used.");
          }

          if (lookasideRoot != null)
          {
            // The split does not trim, so "a, b" yields the names "a" and " b" with a leading
            // space.
            String[] lookasideDirs = lookasideDirList.split(",");
            fileLocatorService.addLocations(lookasideRoot, lookasideDirs);
          }
        }

        fileLocatorService.addLocation(devDir);
      }
      else
      {
        _log.fine("Unable to locate \"" + PROD_DIR + "\" or \"" + DEV_DIR + "\" in root dir " +
          resourceBundlesRoot + ", assuming root is inventory structure.");
        // With neither prod nor dev present, the root itself becomes the only location.
        fileLocatorService.addLocation(resourceBundlesRoot);
      }
    }

    return (fileLocatorService);
  }

  /**
   * Key for the bundle cache: equality and hash use the base name and locale, with nulls allowed
   * on both fields.
   */
  class ResourceBundleCacheKey
  {
    String _baseName;
    Locale _locale;

    public ResourceBundleCacheKey(String baseName, Locale locale)
    {
      _baseName = baseName;
      _locale = locale;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }

      // Comparing classes instead of using instanceof keeps equals symmetric if a subclass is ever
      // compared.
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }

      DaoHelper.ResourceBundleCacheKey that = (DaoHelper.ResourceBundleCacheKey) o;

      if (_baseName != null ? !_baseName.equals(that._baseName) : that._baseName != null)
      {
        return false;
      }
      if (_locale != null ? !_locale.equals(that._locale) : that._locale != null)
      {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode()
    {
      int result = _baseName != null ? _baseName.hashCode() : 0;
      // Combines the two field hashes with the usual multiplier 31, giving 0 for a field that is
      // null, which is consistent with equals.
      result = 31 * result + (_locale != null ? _locale.hashCode() : 0);
      return result;
    }
  }

  /**
   * Name prefix of the module jars that getConfiguredClassLoader looks for in the modules
   * directory.
   */
  public final static String GDR_SCHEMA_MODULE_PREFIX = "com.oracle.cie.xmldh";

}
