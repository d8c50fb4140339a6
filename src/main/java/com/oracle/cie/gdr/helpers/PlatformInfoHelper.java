package com.oracle.cie.gdr.helpers;

import com.oracle.cie.common.dao.DataHandlerException;
import com.oracle.cie.common.util.StringUtil;
import com.oracle.cie.gdr.dao.pli.Alias;
import com.oracle.cie.gdr.dao.pli.Group;
import com.oracle.cie.gdr.dao.pli.Platform;
import com.oracle.cie.gdr.dao.pli.PlatformInfo;
import com.oracle.cie.gdr.dao.pli.PlatformProperties;
import com.oracle.cie.gdr.platform.GroupInfoHolder;
import com.oracle.cie.gdr.platform.InfoHolder;
import com.oracle.cie.gdr.platform.PlatformInfoHolder;
import com.oracle.cie.gdr.services.EncodingService;
import com.oracle.cie.gdr.utils.GdrException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This loads the platform-info XML, checks its names, and builds ID-keyed lookups of platforms and
 * groups. Group IDs are negative and platform IDs are not, with 0 meaning unknown.
 */
public class PlatformInfoHelper extends DaoHelper<PlatformInfo> {

    private final static Logger _log = Logger.getLogger(PlatformInfoHelper.class.getName());
    
    public final static String NAMESPACE = "http://xmlns.oracle.com/cie/gdr/pli";
    public final static String PLATFORM_INFO = "platform-info";
    public final static String PLATFORM_INFO_FILE_NAME = "platform-info.xml";
    public final static String PLATFORM_INFO_RESOURCE = "/resources/" + PLATFORM_INFO_FILE_NAME;
    public final static String PLATFORM_INFO_LOCATION_PROPERTY = "platform.info.xml.location";
    public final static String CURRENT_PLATFORM_PROPERTY = "oracle.installer.platform";
    
    /**
     * The lookups here return this when a name or ID matches nothing. It is also the value left by
     * a failed platform detection.
     */
    public final static int UNKNOWN_PLATFORM = 0;

    /**
     * This is compared against group IDs, which are negative.
     */
    public static final int WINDOWS_GROUP = -3;

    /**
     * getPlatformIds(String) lets this ID replace every other name in the list.
     */
    public static final int GENERIC = 2000;

    public static final String ALL_PLATFORMS = "ALL_PLATFORMS";
    
    /**
     * validateName checks this against every platform name, alias and group name.
     */
    public static final String INVALID_NAME_CHARACTERS[] = new String[]{"."};

    /**
     * This marks a target piece whose remainder is an encoded list of IDs.
     */
    public static final String PLATFORM_ENCODING_PREFIX = "p_";
    
    private static PlatformInfoHelper _instance;

    /**
     * This map provides a nice way to lookup by platform IDs.
     */
    private Map<Integer, PlatformInfoHolder> _platformInfoHolders;

    /**
     * This map provides a nice way to lookup by platform group IDs.
     */
    private Map<Integer, GroupInfoHolder> _groupInfoHolders;
    
    public static PlatformInfoHelper getInstance() {
        // The shared default instance has no class loader and is created on first call.
        if (_instance == null) {
            _instance = new PlatformInfoHelper(null);
        }
        return _instance;
    }
    
    public static PlatformInfoHelper getInstance(final ClassLoader classLoader) {
        // If the provided classloader is null, just return the default.
        if (classLoader == null) return getInstance();
        // A new helper is made per call, so its holder maps are loaded and cached separately. The
        // current platform ID is static and shared with every other instance.
        return new PlatformInfoHelper(classLoader);
    }
    
    private PlatformInfoHelper(final ClassLoader classLoader) {
        super(PlatformInfo.class, classLoader);
    }
    
    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getRootElement() {
        return PLATFORM_INFO;
    }

    @Override
    public String getPath() {
        return "";
    }

    public PlatformInfo getPlatformInfo(final File platformInfoFile) throws IOException,
            DataHandlerException, GdrException {
        // Missing paths and directories are both rejected before any parsing.
        if(platformInfoFile == null || !platformInfoFile.isFile()){
            GdrException ex = new GdrException("Platform info file specified was invalid: " + platformInfoFile);
            _log.throwing(PlatformInfoHelper.class.getName(), "getPlatformInfo", ex);
            throw ex;
        }
        final PlatformInfo platformInfo = getRootWrapper(platformInfoFile);
        validatePlatformInfo(platformInfo);
        return platformInfo;
    }

    /**
     * Finds and loads the platform info definition XML, either from the location given by the
     * platform info location system property or from the bundled resource.
     *
     * @return The platform info - never null.
     * @throws IOException If the definition cannot be read.
     * @throws DataHandlerException If the definition cannot be unmarshalled.
     * @throws GdrException If the definition cannot be located or is invalid.
     */
    public PlatformInfo getPlatformInfo() throws IOException, DataHandlerException, GdrException {
        // A set property is taken as a file path. Otherwise the bundled resource is found through
        // this class, not through the class loader given to the constructor. A missing resource
        // arrives as a null stream and is rejected.
        final String infoLocation = System.getProperty(PLATFORM_INFO_LOCATION_PROPERTY);
        // If an override location has not been specified, simply load using the resource method.
        if (infoLocation == null)
            return getPlatformInfo(PlatformInfoHelper.class
                    .getResourceAsStream(PLATFORM_INFO_RESOURCE));
        // An empty property value gives a path that is not a file, so it is rejected.
        final File platformInfoFile = new File(infoLocation);
        return getPlatformInfo(platformInfoFile);
    }
    
    /**
     * Returns a platformInfo instance based on the given InputStream instance
     * 
     * @param is
     *            A valid InputStream
     * @return The PlatformInfo instance - never null.
     * @throws IOException
     *             In case there is a problem reading the InputStream
     * @throws DataHandlerException
     *             In case there is a problem marshalling the JAXB object
     * @throws GdrException
     *             In case the InputStream is null or the platform info is invalid.
     */
    public PlatformInfo getPlatformInfo(final InputStream is) throws IOException,
            DataHandlerException, GdrException {

        if (is == null) {
            GdrException ex = new GdrException("Platform info input stream specified was invalid.");
            _log.throwing(PlatformInfoHelper.class.getName(), "getPlatformInfo", ex);
            throw ex;
        }

        final PlatformInfo platformInfo = getRootWrapper(is);
        validatePlatformInfo(platformInfo);
        return platformInfo;
    }
    
    private void validatePlatformInfo(final PlatformInfo platformInfo) throws GdrException {
        // Names are checked ignoring case, both within platforms and groups and across the two, so
        // any name resolves to a single entry.
        if (platformInfo == null) throw new GdrException("The platform info was null.");
        
        // Validate platforms for duplicate names / aliases and check the basic syntax of the name.
        final List<Platform> platforms = platformInfo.getPlatforms();
        if (platforms != null && !platforms.isEmpty()) {
            for (final Platform platform : platforms) {
                
                // Prepare the list of remaining platforms.
                final List<Platform> tmpPlatforms = new ArrayList<Platform>(platforms);
                // Only the platform itself is dropped, so its own name and aliases are never
                // compared with one another. Each pair of different platforms is checked twice,
                // once from each side.
                tmpPlatforms.remove(platform);
                
                // Check each name and all the aliases of the platform.
                for (final String platformName : getPlatformNames(platform)) {
                    
                    // Validate the syntax of the name.
                    validateName(platformName, platform);
                    
                    // Compare each alias to the name.
                    for (final Platform p : tmpPlatforms) {
                        for (final String pn : getPlatformNames(p))
                            if (platformName.equalsIgnoreCase(pn)) 
                                throw new GdrException("Platform names and aliases must be unique (case insensitive) " + platform + " : " + p);
                    }
                }
            }
        }
        
        // Validate groups for duplicate names and check the basic syntax of the name.
        final List<Group> groups = platformInfo.getGroups();
        if (groups != null && !groups.isEmpty()) {
            final List<Group> remaining = new ArrayList<Group>(groups);
            for (final Iterator<Group> it = remaining.iterator(); it.hasNext(); ) {                
                final Group group = it.next();
                // Each group is removed before it is compared, so it never matches its own name.
                // Each pair of groups is then compared once, against the groups still left after
                // it.
                it.remove();
                
                // Check the name of the group itself.
                final String name = group.getName();
                
                // Validate the syntax of the name.
                validateName(name, group);
                
                // Compare the name against all the group names.
                for (final Group g : remaining)
                    if (name.equalsIgnoreCase(g.getName()))
                        throw new GdrException("Group names must be unique (case insensitive)" + group + " : " + g);
                
                // Compare group names against all platforms.
                if (platforms != null && !platforms.isEmpty())
                    for (final Platform p : platforms)
                        for (final String pn : getPlatformNames(p))
                            if (name.equalsIgnoreCase(pn)) 
                                throw new GdrException("Group and platform names/aliases must be unique (case insensitive) " + group + " : " + p);                
            }
        }        
    }
    
    private List<String> getPlatformNames(final Platform platform) {
        final List<String> platformNames = new ArrayList<String>();
        
        // Keep the name of the platform.
        final String name = platform.getName();
        platformNames.add(name);
        
        final List<Alias> aliases = platform.getAliases();
        if (aliases != null && !aliases.isEmpty()) {
            for (final Alias alias : aliases)
                platformNames.add(alias.getName());
        }

        return platformNames;
    }
    
    private void validateName(final String name, final Object entry) throws GdrException {        
        // Every platform, alias and group must have a name.
        if (StringUtil.isNullOrEmpty(name))
            throw new GdrException(entry.getClass().getSimpleName() + " name was not defined : " + entry);
        // A leading digit is refused for any name, alias included.
        if (Character.isDigit(name.charAt(0)))
            throw new GdrException(entry.getClass().getSimpleName() + " name may not start with a digit : " + entry);
     
        // A dot is refused because getInfoHoldersFromTarget splits targets on '.'. A name holding
        // one would be looked up there as two separate pieces.
        for (final String c : PlatformInfoHelper.INVALID_NAME_CHARACTERS)
            if (name.contains(c))
                throw new GdrException(entry.getClass().getSimpleName() + " name contained invalid character \"" + c + "\" : " + entry);
    }
    
    /**
     * Obtains the internal platform ID, based on the legacy name defined in the
     * specified platform info.
     * 
     * @param legacyName
     *        The old platform name.
     * @return The internal platform ID.
     */
    public int getLegacyPlatformId(final PlatformInfo platformInfo, final String legacyName) {
        int id = UNKNOWN_PLATFORM;
        // The legacy name must match exactly, case included, and the first match wins. A blank
        // name or no match gives UNKNOWN_PLATFORM, and the platform list must not be null.
        if (!StringUtil.isNullOrEmpty(legacyName)) {
            final List<Platform> platforms = platformInfo.getPlatforms();
            for (final Platform platform : platforms) {
                if (legacyName.equals(platform.getLegacyName())) {
                    id = platform.getId();
                    break;
                }
            }
        }
        return id;
    }
    
    /**
     * Obtains the internal platform group ID, based on the legacy name defined in
     * the specified platform info.
     * 
     * @param legacyName
     *        The old group name.
     * @return The internal platform group ID.
     */
    public int getLegacyGroupId(final PlatformInfo platformInfo, final String legacyName) {
        int id = UNKNOWN_PLATFORM;
        if (!StringUtil.isNullOrEmpty(legacyName)) {
            final List<Group> groups = platformInfo.getGroups();
            for (final Group group : groups) {
                if (legacyName.equals(group.getLegacyName())) {
                    id = group.getId();
                    break;
                }
            }
        }
        return id;
    }
    
    /**
     * Obtains the internal platform group ID, based on its name.
     * 
     * @param name
     *        The new group name.
     * @return The internal platform group ID.
     */
    public int getGroupId(final PlatformInfo platformInfo, final String name) {
        int id = UNKNOWN_PLATFORM;
        if (!StringUtil.isNullOrEmpty(name)) {
            final List<Group> groups = platformInfo.getGroups();
            for (final Group group : groups) {
                // Unlike getGroupInfoHolder(String), this match is case-sensitive. loadInfoHolders
                // relies on its 0 result to reject unknown sub-groups.
                if (name.equals(group.getName())) {
                    id = group.getId();
                    break;
                }
            }
        }
        return id;
    }
    
    public Platform getPlatform(final PlatformInfo platformInfo, final int id) {
        final List<Platform> platforms = platformInfo.getPlatforms();
        for (final Platform platform : platforms) {
            if (id == platform.getId()) 
                return platform;
        }
        return null;
    }
    
    /**
     * Fetches the platform ID for the given name from the platform container
     * information file and returns it.
     * 
     * @param name String representing the name of the desired platform for
     *            which the ID will be fetched
     * @return The platform ID for the platform name given
     */
    public int getPlatformIdByName(String name) {
        int id = UNKNOWN_PLATFORM;
        if(name != null){
            name = name.trim();
            try {
                final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
                for (PlatformInfoHolder holder : holders.values()) {
                    // The name is trimmed, and the first match in file order wins. Load errors are
                    // logged and give UNKNOWN_PLATFORM.
                    if (holder.isMatchingNameOrAlias(name)) {
                        id = holder.getId();
                        break;
                    }
                }
            } catch (Exception e) {
                _log.log(Level.SEVERE, "Error getting platform info.", e);
            }
        }
        return id;
    }
    
    /**
     * Obtains whether or not the name provided is a supported platform or group.
     * 
     * @param name
     *        The platform or group name.
     * @return True if supported.
     */
    public boolean isSupportedPlatformOrGroup(final String name) {
        // This relies on 0 meaning "not found". The group lookup ignores case.
        return getPlatformIdByName(name) != UNKNOWN_PLATFORM || getGroupInfoHolder(name) != null;
    }
    
    /**
     * Fetches the platform name for the given ID from the platform container
     * information file and returns it.
     * 
     * @param id The ID of the platform to obtain the name for.
     *
     * @return The platform name for the platform ID given
     */
    public String getPlatformName(int id) {
        String name = null;
        // 0 passes this check. An ID with no holder leaves ph null, which ends in the handler
        // below and returns null after a logged error.
        if(id > -1){
            try {
                final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
                final PlatformInfoHolder ph = holders.get(id);
                name = ph.getName();
            } catch (Exception e) {
                _log.log(Level.SEVERE, "Error getting platform info.", e);
            }
        }
        return name;
    }
    
    /**
     * Fetches the set of platform names for all platforms in the platform
     * container file.
     * 
     * @return The set of platform names for all platforms in the platform
     *         container file.
     */
    public Set<String> getPlatformNames() {
        return getPlatformNames(getPlatformIds());
    }
    
    /**
     * Gets the set of platform names for the platform IDs specified.
     * 
     * @param platforms The list of platform IDs for which the names are to
     *            be fetched
     * @return The set of platform names corresponding to the platform IDs
     *         specified
     */
    public Set<String> getPlatformNames(final Collection<Integer> platforms) {
        
        final Set<String> names = new HashSet<String>();
        
        if (platforms != null && !platforms.isEmpty()) {
            // each platform specified 
            for (final Integer platform : platforms) {
                PlatformInfoHolder holder = getPlatformInfoHolder(platform);
                if (holder != null) {
                    names.add(holder.getName());
                } else {
                    _log.warning("Unable to find platform with id " + platform);
                }
            }
        }
        return names;
    }
    
    /**
     * Obtains all the groups that the platform is associated with.
     * 
     * @param id
     *        The platform ID to obtain the groups for.
     * @return All the groups that the platform is associated with - never null.
     */
    public Collection<Integer> getGroupsForPlatform(final int id) {
        final Collection<Integer> groups = new HashSet<Integer>();
        
        // Loop through all the groups and obtain any that reference the platform.
        try {
            // A load failure is logged and returns whatever was collected before it.
            for (final GroupInfoHolder g : getGroupInfoHolders().values()) {
                if (g.hasPlatform(id)) {
                    groups.add(g.getId());
                    
                    // Also get any related groups for the group.
                    groups.addAll(getGroupsForGroup(g.getId()));
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        
        return groups;
    }
    
    /**
     * Obtains the given group and all the groups it references, recursively.
     * 
     * @param id
     *        The group ID to obtain the groups for.
     * @return All the groups that the group is associated with - never null.
     */
    public Collection<Integer> getGroupsForGroup(final int id) {
        final Collection<Integer> groups = new HashSet<Integer>();
        final GroupInfoHolder group = getGroupInfoHolder(id);
        
        // If the group exists, we will return it and then get any referenced groups.
        if (group != null) {
            
            // Add the group (if it has not already been added).
            groups.add(group.getId());
            
            // Get all the groups referenced by the group.
            final Collection<Integer> subGroups = group.getGroups();
            // There is no visited set, so sub-group links must not form a cycle. A group reached
            // by two paths is simply visited twice, and the set drops the repeat.
            for (final Integer i : subGroups)
                groups.addAll(getGroupsForGroup(i));
        }
        return groups;
    }
    
    public PlatformInfoHolder getPlatformInfoHolder(int id) {
        PlatformInfoHolder platformInfoHolder = null;
        try {
            final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
            platformInfoHolder = holders.get(id);
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        return platformInfoHolder;
    }
    
    /**
     * @return the {@link PlatformInfoHolder} matching the ARU ID specified, or null if no match could be found
     */
    public PlatformInfoHolder getPlatformInfoHolderByAruId(int id) {
        PlatformInfoHolder platformInfoHolder = null;
        try {
            final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
            for (PlatformInfoHolder holder : holders.values()) {
                if (holder.getARUId() == id) {
                    platformInfoHolder = holder;
                    break;
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        return platformInfoHolder;
    }
    
    /**
     * Returns the platform info holder for an ID. If you provide a group ID
     * instead, the platforms for that group will be returned.
     * 
     * @param id
     *        the ID of the platform or platform group
     * @return the {@link PlatformInfoHolder} for the platform ID or for any
     *         platforms in the group (as ID), or an empty set if no platform could be
     *         found for the ID
     */
    public Set<PlatformInfoHolder> getPlatformInfoHolders(int id) {
        Set<PlatformInfoHolder> holders = new LinkedHashSet<PlatformInfoHolder>();
        try {
            PlatformInfoHolder holder = getPlatformInfoHolders().get(id);
            if (holder != null) {
                holders.add(holder);
            } else {
                // Only platforms listed directly in the group are returned, not those of its
                // sub-groups. Any failure, including a group naming a platform ID with no holder,
                // is logged and leaves what was collected so far.
                final GroupInfoHolder groupInfoHolder = getGroupInfoHolder(id);
                if (groupInfoHolder != null) {
                    holders.addAll(getPlatformInfoHoldersById(groupInfoHolder.getPlatforms()));
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        return holders;
    }
    
    public PlatformInfoHolder getPlatformInfoHolder(String name) {
        PlatformInfoHolder platformInfoHolder = null;
        try {
            final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
            // An unknown name resolves to UNKNOWN_PLATFORM (0). The result is null only as long as
            // no platform uses ID 0.
            int id = getPlatformIdByName(name);
            platformInfoHolder = holders.get(id);
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        return platformInfoHolder;
    }
    
    /**
     * Obtains the platform group info holder associated with the ID. 
     * 
     * @param id The platform group ID to obtain the information for.
     * @return The platform group info holder associated with the ID, or null if none was found.
     */
    public GroupInfoHolder getGroupInfoHolder(final int id) {
        GroupInfoHolder groupInfoHolder = null;
        try {
            final Map<Integer, GroupInfoHolder> holders = getGroupInfoHolders();
            groupInfoHolder = holders.get(id);
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        return groupInfoHolder;
    }
    
    /**
     * Obtains the platform group info holder associated with the name. 
     * 
     * @param name The platform group name.
     * @return The platform group info holder associated with the name, or null if none was found.
     */
    public GroupInfoHolder getGroupInfoHolder(final String name) {
        if (StringUtil.isNullOrEmpty(name, true)) return null;
        GroupInfoHolder groupInfoHolder = null;
        try {
            final Map<Integer, GroupInfoHolder> holders = getGroupInfoHolders();
            Iterator<GroupInfoHolder> iterator = holders.values().iterator();
            while (iterator.hasNext()) {
                GroupInfoHolder holder = iterator.next();
                // The match ignores case but the name is not trimmed. Group names must be non-null
                // here, which validateName ensures for validated info.
                if (holder.getName().equalsIgnoreCase(name)) {
                    groupInfoHolder = holder;
                    break;
                }
            }
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info group.", e);
        }
        return groupInfoHolder;
    }
    
    /**
     * Obtains whether or not the specified platform is in the windows platform group.
     * 
     * @param platform ID to check the group membership of.
     * @return True if the platform is in the windows group.
     */
    public boolean isInWindowsGroup(final int platform) {
        final Collection<Integer> groups = getGroupsForPlatform(platform);
        // A platform counts when it is listed in WINDOWS_GROUP itself, or in any group that names
        // it as a sub-group at any depth. Example: a platform listed only in group A, where A
        // names group -3 as a sub-group, is included.
        return groups.contains(WINDOWS_GROUP);
    }
    
    /**
     * Fetches the platform info holders mapped by platform ID, loading them on first use.
     * 
     * @throws GdrException In case the platform info is invalid
     * @throws IOException In case there is a problem reading the platform info
     * @throws DataHandlerException In case there is a problem marshalling the
     *             JAXB object
     */
    public Map<Integer, PlatformInfoHolder> getPlatformInfoHolders() throws GdrException,
            IOException, DataHandlerException {
        // The definition is read on first use. loadInfoHolders then replaces both maps together,
        // so either getter fills the other map as well.
        if (_platformInfoHolders == null) {
            loadInfoHolders(getPlatformInfo());
        }
        return _platformInfoHolders;
    }
    
    /**
     * Fetches the group info holders mapped by group ID, loading them on first use.
     * 
     * @throws GdrException In case the platform info is invalid
     * @throws IOException In case there is a problem reading the platform info
     * @throws DataHandlerException In case there is a problem marshalling the
     *             JAXB object
     */
    public Map<Integer, GroupInfoHolder> getGroupInfoHolders() throws GdrException,
            IOException, DataHandlerException {
        if (_groupInfoHolders == null) {
            loadInfoHolders(getPlatformInfo());
        }
        return _groupInfoHolders;
    }
    
    /**
     * Loads the information holders for the platform info.
     * @param platformInfo The {@link PlatformInfo} to load the data from.
     */
    public void loadInfoHolders(final PlatformInfo platformInfo) throws GdrException {
        // This does not run validatePlatformInfo. A PlatformInfo passed in directly gets only the
        // reference checks below.
        if (platformInfo == null) {
            GdrException ex = new GdrException("The platform info was null.");
            _log.throwing(PlatformInfoHelper.class.getName(), "loadInfoHolders", ex);
            throw ex;
        }
        
        // Verify we have platforms and groups.
        final List<Platform> platforms = platformInfo.getPlatforms();
        final List<Group> groups = platformInfo.getGroups();
        if (platforms == null || groups == null) {
            GdrException ex = new GdrException("The platform info was invalid.");
            _log.throwing(PlatformInfoHelper.class.getName(), "loadInfoHolders", ex);
            throw ex;
        }
        
        // Populate the platform group info map so that we can link platforms to their groups and groups to
        // other groups.
        _groupInfoHolders = new LinkedHashMap<Integer, GroupInfoHolder>();
        // Groups are built before platforms because linking each platform to its groups below
        // needs this name map to be complete. Lookups in it are exact, so platform references must
        // match the group name's case.
        final Map<String, GroupInfoHolder> groupNameMap = new HashMap<String, GroupInfoHolder>();
        for (final Group group : groups) {
            final int id = group.getId();
            final String name = group.getName();
            final GroupInfoHolder holder = new GroupInfoHolder(id, name, group.isTopLevel());
            // A repeated group ID replaces the earlier holder.
            _groupInfoHolders.put(id, holder);
            groupNameMap.put(name, holder);
            
            // Also keep track of any sub-groups.
            final List<String> subGroups = group.getSubGroups();
            if (subGroups != null && !subGroups.isEmpty()) {
                // Each sub-group must be a valid group defined in the platform info
                for (final String subGroup : subGroups) {
                    // This resolves against the whole group list rather than groupNameMap, so a
                    // sub-group may be defined after the group that names it. The match is
                    // case-sensitive, and an unknown name yields UNKNOWN_PLATFORM (0), which the
                    // check below rejects. A group whose own ID is 0 or above is also rejected
                    // when named as a sub-group.
                    final int subId = getGroupId(platformInfo, subGroup);
                    
                    // Group IDs are negative; an unknown group yields UNKNOWN_PLATFORM
                    if (subId < 0) {
                        holder.addGroup(subId);
                    } else {
                        // Did not locate the group ID from the platform info
                        throw new GdrException("Unable to locate platform group with the name " + subGroup +
                                               " which is referenced by group " + group);
                    }
                }
            }
        }
        
        // Map the platform IDs to the platform info holder.
        _platformInfoHolders = new LinkedHashMap<Integer, PlatformInfoHolder>();
        for (final Platform platform : platforms) {
            
            final int id = platform.getId();
            final String name = platform.getName();
            
            // Add both the main and supplemental properties.
            final PlatformProperties baseProps = platform.getBaseProperties();
            // Base properties are required: a platform without them fails here.
            final PlatformInfoHolder holder =
                    new PlatformInfoHolder(id, name, platform.getDirectoryName(),
                                           baseProps.getOsName(), baseProps.getOsArch(),
                                           baseProps.getOsVer(), baseProps.getWordType(),
                                           baseProps.getMiscInfo(), baseProps.getDataModel(),
                                           baseProps.getOsNamePrefix(),
                                           baseProps.getOsArchSuffix(),
                                           platform.getARUId(),
                                           platform.getARUDescription());
            // A repeated platform ID replaces the earlier holder.
            _platformInfoHolders.put(id, holder);
            
            // Now include any extra properties for the platform.
            final List<PlatformProperties> extraProps = platform.getExtraProperties();
            if (extraProps != null && !extraProps.isEmpty()) {
                for (final PlatformProperties extraProp : extraProps) {
                    // Create a platform info holder for each
                    final PlatformInfoHolder extraInfo =
                            new PlatformInfoHolder(id, name, extraProp.getDirectoryName(),
                                                   extraProp.getOsName(), extraProp.getOsArch(),
                                                   extraProp.getOsVer(), extraProp.getWordType(),
                                                   extraProp.getMiscInfo(),
                                                   extraProp.getDataModel(),
                                                   extraProp.getOsNamePrefix(),
                                                   extraProp.getOsArchSuffix());
                    // Extra holders share the platform's ID and name but are not put in the map.
                    // They are reachable only through the main holder.
                    holder.addExtraHolder(extraInfo);
                }
            }

            // Now link each platform to the groups it belongs to.
            final List<String> platformGroups = platform.getGroups();
            if (platformGroups != null && !platformGroups.isEmpty()) {
                for (final String group : platformGroups) {
                    // Blank group entries are skipped; any other name not defined as a group
                    // throws.
                    if (!StringUtil.isNullOrEmpty(group, true)) {
                        // Each group reference must be a valid group defined in the platform info
                        final GroupInfoHolder groupHolder = groupNameMap.get(group);
                        if (groupHolder != null) groupHolder.addPlatform(id);
                        else throw new GdrException("Unable to locate platform group with the name " + group +
                                                    " which is referenced by platform " + platform);
                    }
                }
            }
            holder.setAliases(platform.getAliases());
        }
    }
    
    /**
     * Fetches the current platform ID (by looking at the known system
     * properties).
     * 
     * @return The internal platform ID
     */
    public int getCurrentPlatformId() {
        return getCurrentPlatformId(false);
    }
    
    /**
     * Stores the current platform ID once it has been determined.
     */
    private static int _currentId = -1;
    
    /**
     * Fetches the current platform ID (by looking at the known system
     * properties).
     * 
     * @return The internal platform ID
     */
    public int getCurrentPlatformId(boolean recheck) {
        
        // Check if we have already determined the current platform.
        if (!recheck && _currentId > -1) return _currentId;
        
        // This property allows the implicit platform to be overridden.
        String override = System.getProperty(CURRENT_PLATFORM_PROPERTY);
        // The cache check above treats any value from 0 up as settled. A 0 left by a failed
        // detection is returned again until recheck is passed. _currentId is static, so every
        // instance shares it, including those made for a class loader.
        if (!StringUtil.isNullOrEmpty(override, true)) {
            _currentId = getPlatformIdByName(override);
            _log.fine("Using current platform override id " + _currentId);
        }
        
        // Attempt to determine what platform we are running on if no override resolved it.
        if (_currentId < 1) {
            // Detection runs when there was no override, or when the override named no known
            // platform and so left 0.
            try {
                // Obtain the platform information holders and the system os.name, os.arch, os.version, and sun.arch.data.model.
                final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
                final String osname = System.getProperty("os.name", "");
                final String osarch = System.getProperty("os.arch", "");
                final String osver = System.getProperty("os.version", "");
                final String osdatamodel = System.getProperty("sun.arch.data.model", "");
                
                // Check all the platforms for those that match the system os.name property.
                final List<PlatformInfoHolder> matches = new ArrayList<PlatformInfoHolder>();
                // Holders are scanned in file order. If nothing matches os.name, _currentId keeps
                // its earlier value, which is -1 on a first run. Callers can therefore see -1 as
                // well as 0 for an unknown platform.
                for (final PlatformInfoHolder info : holders.values())
                    if (info.matchesOsName(osname, true)) matches.add(info);
                
                // If we have only one match by the os.name, we are done.
                if (matches.size() == 1) {
                    _currentId = matches.get(0).getId();
                    
                // If we have more than 1 match, we will validate by os.arch, os.version and data model (if present).
                } else if (matches.size() > 1) {
                    
                    // Remove os.arch if it is present and does not match.
                    for (final Iterator<PlatformInfoHolder> it = matches.iterator(); it.hasNext(); ) {
                        final PlatformInfoHolder info = it.next();
                        // A holder that does not declare a property is never removed by that
                        // property. Example: three holders match os.name, one declaring os.arch
                        // x86, one amd64 and one declaring none. On an amd64 JVM only the x86
                        // holder is dropped, and two remain for the next filter.
                        if (info.hasOsArch() && !info.matchesOsArch(osarch, true)) it.remove();
                    }
                    
                    // Remove os.version if it is present and does not match.
                    if (matches.size() > 1) {
                        for (final Iterator<PlatformInfoHolder> it = matches.iterator(); it.hasNext(); ) {
                            final PlatformInfoHolder info = it.next();
                            if (info.hasOsVersion() && !info.matchesOsVersion(osver)) it.remove();
                        }
                    }
                    
                    // Remove the data model if it is present and does not match.
                    if (matches.size() > 1) {
                        for (final Iterator<PlatformInfoHolder> it = matches.iterator(); it.hasNext(); ) {
                            final PlatformInfoHolder info = it.next();
                            if (info.hasDataModel() && !info.matchesDataModel(osdatamodel)) it.remove();
                        }
                    }
                                        
                    // Use the first remaining match, if any.
                    if (!matches.isEmpty()) {
                        // Ties go to the platform listed first in the platform info, since the
                        // holder map keeps insertion order. If every candidate was filtered out,
                        // _currentId keeps its earlier value.
                        _currentId = matches.get(0).getId();
                    }
                }
                    
            } catch (Exception e) {
                _log.log(Level.SEVERE, "Error getting platform info.", e);
                // A failure is recorded as 0, which the cache check then keeps returning until
                // recheck.
                _currentId = 0;
            }
        }
        
        _log.fine("The current platform is " + _currentId);
        return _currentId;
    }
    
    /**
     * Fetches the current platform name (by looking at the known system
     * properties).
     * 
     * @return Platform name
     */
    public String getCurrentPlatformName() {
        return getPlatformName(getCurrentPlatformId());
    }
    
    /**
     * Fetches the ARU ID of the current platform (by looking at the known system
     * properties).
     * 
     * @return The ARU ID, or -1 if it could not be determined
     */
    public int getCurrentPlatformARUId() {
        int id = getCurrentPlatformId();
        int aruId = -1;
        // Same rule as getPlatformName: an ID with no holder, including 0, ends in the handler and
        // leaves -1.
        if(id > -1){
            try {
                final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
                final PlatformInfoHolder ph = holders.get(id);
                aruId = ph.getARUId();
            } catch (Exception e) {
                _log.log(Level.SEVERE, "Error getting platform info.", e);
            }
        }
        return aruId;
    }
    

    /**
     * Fetches the set of all the platform IDs of the platforms in the manifest.
     * 
     * @return The set of platform IDs
     */
    public Set<Integer> getPlatformIds() {
        Set<Integer> ids = new HashSet<Integer>();
        try {
            final Map<Integer, PlatformInfoHolder> holders = getPlatformInfoHolders();
            ids.addAll(holders.keySet());
        } catch (Exception e) {
            _log.log(Level.SEVERE, "Error getting platform info.", e);
        }
        return ids;
    }
    
    /**
     * Looks up the platform IDs for the platform names specified.
     * 
     * @param platforms The comma-separated names of the platforms
     *            for which the IDs are to be obtained
     * @return The set of platform IDs; only the generic ID if the generic platform is named
     */
    public Set<Integer> getPlatformIds(String platforms) {
        Set<Integer> ids = new HashSet<Integer>();
        if (platforms != null) {
            // Quotes are removed anywhere in the string, so "a, b" in quotes yields the names a
            // and b.
            platforms = platforms.replace("\"", "").trim();
            if(platforms.length()>0){
                String plats[] = platforms.split(",");
                for (String plat : plats) {
                    plat = plat.trim();
                    if(plat.length()>0){
                        // Unknown names add UNKNOWN_PLATFORM (0) to the set rather than failing.
                        int id = getPlatformIdByName(plat);
                        // GENERIC overrides every other name. With names a,b,c where b resolves to
                        // 2000, the result is {2000} and c is never looked up.
                        if (id == GENERIC) {
                            ids.clear();
                            ids.add(id);
                            break;
                        }
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }
    
    /**
     * Looks up the platform IDs for the platform names specified.
     * 
     * @param platforms The list of names of the platforms for which
     *            the IDs are to be obtained
     * @return A map of the platform IDs along with the platform information
     * @throws GdrException In case no platform was found from the given set
     *             of names
     */
    public Map<Integer, String> getPlatformIds(final Collection<String> platforms) throws GdrException {
        final Map<Integer, String> ids = new LinkedHashMap<Integer, String>();
        if (platforms != null && !platforms.isEmpty()) {
            for (String platform : platforms) {
                // Null elements are not allowed. Blank ones are skipped and unknown ones throw.
                // The value stored is the canonical name even when an alias was given.
                platform = platform.trim();
                if (platform.length() > 0) {
                    // Each platform specified in the argument should match to a platform entry in the manifest
                    PlatformInfoHolder holder = getPlatformInfoHolder(platform);
                    if (holder != null) {
                        ids.put(holder.getId(), holder.getName());
                    } else {
                        // Did not locate the platform ID
                        throw new GdrException("Unable to locate platform for platform name " + platform);
                    }
                }
            }
        }
        return ids;
    }
    
    /**
     * Looks up the IDs for the platforms or groups specified.
     * 
     * @param platformsOrGroups The list of names of the platforms or groups for which
     *            the IDs are to be obtained
     * @return A map of the IDs along with the platform or group information
     * @throws GdrException In case no platform was found from the given set
     *             of names
     */
    public Map<Integer, String> getIds(final Collection<String> platformsOrGroups) throws GdrException {
        return getIds(platformsOrGroups, false);
    }
    
    /**
     * Looks up the IDs for the platforms or groups specified.
     * 
     * @param platformsOrGroups The list of names of the platforms or groups for which
     *            the IDs are to be obtained
     * @return A map of the IDs along with the platform or group information
     * @throws GdrException In case no platform was found from the given set
     *             of names
     */
    public Map<Integer, String> getIds(final Collection<String> platformsOrGroups, final boolean replaceAliases) throws GdrException {
        final Map<Integer, String> ids = new LinkedHashMap<Integer, String>();
        if (platformsOrGroups != null && !platformsOrGroups.isEmpty()) {
            for (String name : platformsOrGroups) {
                // Blank names give null and are skipped; unknown names throw.
                InfoHolder holder = getInfoHolder(name);
                if (holder != null) {
                    // If this is an alias, we will use the name specified and not the replaced name.
                    Alias alias = null;
                    if (holder instanceof PlatformInfoHolder)
                        alias = ((PlatformInfoHolder)holder).getAlias(name);
                    // The alias spelling is kept only when replaceAliases is false and the alias
                    // is not itself marked replace. Otherwise the canonical name is used. Groups
                    // always use their own name.
                    final String holderName = (alias == null || replaceAliases || alias.isReplace()) ? holder.getName() : alias.getName();
                    // A second name for an ID already present overwrites the value but keeps the
                    // entry's first position in the map.
                    ids.put(holder.getId(), holderName);
                }
            }
        }
        return ids;
    }
    
    
    /**
     * Looks up the ID for the platform or group specified.
     * 
     * @param platformsOrGroup The name of the platform or group for which the ID is to be obtained
     * @return The ID of the platform or group.
     * @throws GdrException In case no platform was found from the given set
     *             of names
     */
    public Integer getId(final String platformsOrGroup) throws GdrException {
        // A blank name makes getInfoHolder return null, so callers must pass a non-blank name.
        return getInfoHolder(platformsOrGroup).getId();
    }
    
    /**
     * Looks up the information holder for the platform or group specified.
     * 
     * @param platformsOrGroup The name of the platform or group for which the information holder is to be obtained.
     * @return The information holder of the platform or group, or null if the name is empty.
     * @throws GdrException In case the platform or group could not be found.
     */
    public InfoHolder getInfoHolder(final String platformsOrGroup) throws GdrException {
        if (!StringUtil.isNullOrEmpty(platformsOrGroup, true)) {
            final String platform = platformsOrGroup.trim();
            // Platforms are tried before groups. validatePlatformInfo keeps names distinct across
            // both, ignoring case, so the order matters only for info loaded without it.
            if (platform.length() > 0) {
                // First check if we can find the platform.
                InfoHolder holder = getPlatformInfoHolder(platform);
                if (holder != null) return holder;
                
                // Otherwise will check to see if we find the group.
                holder = getGroupInfoHolder(platform);
                if (holder != null) return holder;
                
                // Unable to locate the platform/group, we must throw an error.
                throw new GdrException("Unable to locate platform or group for name " + platform);
            }
        }
        return null;
    }
    
    /**
     * Looks up platform info holders for the platform names specified.
     * 
     * @param names The list of names of the platforms for which
     *            the info holders are to be obtained
     * @return A set of the platform info holders
     * @throws GdrException In case no platform was found from the given set
     *             of names
     */
    public Set<PlatformInfoHolder> getPlatformInfoHolders(final Collection<String> names) throws GdrException {
        final Set<PlatformInfoHolder> platformInfoHolders = new LinkedHashSet<PlatformInfoHolder>();
        if (names != null && !names.isEmpty()) {
            for (String name : names) {
                PlatformInfoHolder holder = getPlatformInfoHolder(name);
                if (holder != null) {
                    platformInfoHolders.add(holder);
                } else {
                    // Did not locate the holder
                    throw new GdrException("Unable to locate platform info holder with name " + name);
                }
            }
        }
        return platformInfoHolders;
    }

    /**
     * Looks up platform info holders for the platform IDs specified.
     * 
     * @param ids
     *        The list of IDs of the platforms for which the info holders are to be obtained.
     * @return A set of the platform info holders.
     * @throws GdrException In case the platform info holder could not be located for the id.
     */
    public Set<PlatformInfoHolder> getPlatformInfoHoldersById(final Collection<Integer> ids) throws GdrException {
        final Set<PlatformInfoHolder> platformInfoHolders = new LinkedHashSet<PlatformInfoHolder>();
        if (ids != null && !ids.isEmpty()) {
            for (final Integer id : ids) {
                // Null IDs are skipped; an ID with no holder throws.
                if (id != null) {
                    // Each platform specified in the argument should match to a platform entry in the manifest
                    PlatformInfoHolder holder = getPlatformInfoHolder(id);
                    if (holder != null) {
                        platformInfoHolders.add(holder);
                    } else {
                        // Did not locate the holder
                        throw new GdrException("Unable to locate platform info holder with id " + id);
                    }
                }
            }
        }
        return platformInfoHolders;
    }
    
    /**
     * Returns the set of InfoHolders extracted from a target value
     * 
     * @param targetString
     *            target value from where the infoHolders are derived
     * @return the set of info holders named or encoded in the target
     */
    public Set<InfoHolder> getInfoHoldersFromTarget(String targetString) {

        Set<InfoHolder> infoHolders = new LinkedHashSet<InfoHolder>();
        if (!StringUtil.isNullOrEmpty(targetString, true)) {
            // Example: "a.b" is looked up as the two names a and b.
            String[] targets = targetString.split("\\.");

            for (String target : targets) {
                // For a piece starting with the prefix, the remainder is handed to
                // EncodingService.decode as a list of IDs.
                if (target.startsWith(PLATFORM_ENCODING_PREFIX)) {
                    Collection<Integer> applicablePlatforms = EncodingService.decode(target.substring(PLATFORM_ENCODING_PREFIX.length()));
                    for (Integer applicablePlatform : applicablePlatforms) {
                        // Negative IDs are groups; all others are platforms.
                        if (applicablePlatform < 0) {
                            infoHolders.add(getGroupInfoHolder(applicablePlatform));
                        } else {
                            infoHolders.add(getPlatformInfoHolder(applicablePlatform));
                        }
                    }
                } else {
                    PlatformInfoHolder platformInfoHolder = getPlatformInfoHolder(target);
                    if (platformInfoHolder != null) {
                        infoHolders.add(platformInfoHolder);
                    } else {
                        // A plain name that is neither a platform nor a group is skipped without
                        // error.
                        GroupInfoHolder groupInfoHolder = getGroupInfoHolder(target);
                        if (groupInfoHolder != null) {
                            infoHolders.add(groupInfoHolder);
                        }
                    }
                }
            }
        }

        return infoHolders;
    }
    
    /**
     * Returns the list of platform names associated with a given group
     * @param group The name of the group
     * @return The names of the platforms in the group and its related groups
     * @throws GdrException If the group was undefined.
     */
    public Collection< String > getPlatformsFromGroup(final String group) throws GdrException {
        
        // Obtain the group and all its related groups.
        GroupInfoHolder holder = getGroupInfoHolder(group);
        if (holder == null)
            throw new GdrException("Unable to locate group with name " + group + " in the platform-info.");
        // The returned IDs include the group itself, so its own platforms are added again below,
        // and the set drops the duplicates.
        final Collection< Integer > childGroups = getGroupsForGroup(holder.getId());
        
        final Set< String > platforms = new LinkedHashSet<String>();
        
        // Get all the platform IDs for the group.
        platforms.addAll(getPlatformNames(holder.getPlatforms()));
        
        // If there are related groups, we will also add all their platforms.
        if (childGroups != null && !childGroups.isEmpty()) {
            for (final Integer groupId : childGroups) {
                // Every ID here comes from getGroupsForGroup, which only returns groups that have
                // a holder.
                final Collection< Integer > childPlats = getGroupInfoHolder(groupId).getPlatforms();
                platforms.addAll(getPlatformNames(childPlats));
            }
        }
        
        return platforms;
    }

    /**
     * Utility method for getting a piece of information from the platform the jvm is currently running on.
     * 
     * @param args
     *            0. -c, 1. the no-arg get method to call on the platform info holder.
     */
    public static void main(String[] args) {
        
        // Provide a rudimentary usage guide.
        if (args.length != 2 || !args[0].trim().equals("-c")) {
            System.out.println( "Usage: " + PlatformInfoHelper.class.getName() +  " -c <getMethod>");
            System.exit(-1);
        }
        
        final String methodName = args[1];
        
        // We will rudimentary test that the method starts with "get".
        if (!methodName.startsWith("get")) {
            System.err.println("The method specified did not start with \"get\" : " + methodName);
            System.exit(-1);            
        }
        
        // Attempt to determine the platform ID for the system the jvm is currently running on.
        final int id = getInstance().getCurrentPlatformId();
        // Both -1 (nothing matched) and 0 (unknown or failed) count as failure.
        if (id < 1) {
            System.err.println("Failed to determine current platform.");
            System.exit(-1);
        }

        // Attempt to obtain the information for the current platform ID.
        final PlatformInfoHolder infoHolder = getInstance().getPlatformInfoHolder(id);
        if (infoHolder == null) {
            System.err.println("Unable to locate platform info for current platform id : " + id);
            System.exit(-1);
        }
            
        try {
            // Attempt to execute the method, print out the result, and exit normally.
            final Method method = infoHolder.getClass().getMethod(methodName);
            // getMethod finds only public methods, so the name must be a public no-arg method of
            // the holder's runtime class. A null result prints as "null".
            System.out.println(method.invoke(infoHolder));
        } catch (NoSuchMethodException e) {
            System.err.println("Unable to locate no-arg platform info method : " + methodName);
            e.printStackTrace();
            System.exit(-1);
        } catch (Exception e) {
            System.err.println("Failed to execute platform info method : " + methodName);
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
