/*
 * Client-side handle for one appliance: it looks up the remote RBServiceIF over RMI, optionally
 * through an SSH tunnel, logs a user in and then forwards nearly every call to the service
 * together with the session ID from login. Calls must come in order: open() sets up the tunnel and
 * stub, login() creates the session, user record and notification objects and marks the connection
 * connected, and logout() or close() tear it down. Most API methods catch RemoteException and pass
 * it to handleRemoteException. When that rebuilds the connection with the stored user's
 * credentials, the method calls itself again; otherwise the failure is wrapped in
 * UnexpectedException. The object also keeps client-side state between calls: lazily fetched
 * caches of operations, datasource types and system functions, plus per-datasource statuses and
 * connection-test values, all dropped by close().
 */
package com.dravilin.rb;

import com.jcraft.jsch.Session;
import com.dravilin.rbservice.control.LicenseFeature;
import com.dravilin.rbservice.control.RBServiceIF;
import com.dravilin.rbservice.control.RBSession;
import com.dravilin.rbservice.exception.AuthenticationException;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.IllegalModificationException;
import com.dravilin.rbservice.exception.InactiveUserException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.KeyException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.NotifyException;
import com.dravilin.rbservice.exception.PermissionException;
import com.dravilin.rbservice.exception.ProbeException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.ReplicationException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.exception.SyntaxException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.DatasourceLink;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.Index;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.MasterAgent;
import com.dravilin.rbservice.model.ObjectDependency;
import com.dravilin.rbservice.model.Operation;
import com.dravilin.rbservice.model.ProbeRecording;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.ReplicationProject;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.ServerProperty;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.model.SystemFunction;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.model.UserFunction;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.log.ActionLogEntry;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.CauseLogFilter;
import com.dravilin.rbservice.model.log.ProbeLogEntry;
import com.dravilin.rbservice.model.log.ProbeLogFilter;
import com.dravilin.rbservice.model.log.SecurityLogEntry;
import com.dravilin.rbservice.model.log.SecurityLogFilter;
import com.dravilin.rbservice.model.log.SystemsLogEntry;
import com.dravilin.rbservice.model.log.SystemsLogFilter;
import com.dravilin.rbservice.model.patch.ProductPatch;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.RuleTemplate;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.rbservice.util.ApplianceHostMap;
import com.dravilin.rbservice.util.AppliancePortMap;
import com.dravilin.rbservice.util.ApplianceTunnelMap;
import com.dravilin.util.ApplianceInfo;
import com.dravilin.util.GenericConverter;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;
import com.dravilin.util.TsunamiPorts;
import com.dravilin.util.TunnelHelper;

import java.net.SocketException;
import java.rmi.MarshalException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No method is synchronized. reconnect() and close() replace service and sessionID, which every
 * API method reads without any lock, so concurrent use of one instance needs coordination by its
 * callers.
 */
public class TsunamiConn {
    
    
    /* member fields */
    //connection status constants
    public static final int STATUS_CONNECTED    = 1;
    /**
     * A new instance starts at STATUS_UNKNOWN. login() moves it to STATUS_CONNECTED, and a failed
     * open() or any close() moves it to STATUS_DISCONNECTED. isOpen() is true only for
     * STATUS_CONNECTED, so a connection that has been opened but not yet logged in is not reported
     * as open.
     */
    public static final int STATUS_DISCONNECTED = 2;
    public static final int STATUS_UNKNOWN      = 3;
    
    //appliance connection properties
    private int status;  //status of connection
    /**
     * Remote stub returned by the RMI registry lookup. It is null until open() succeeds and is set
     * back to null by close() and reconnect(). open() looks the stub up only while this field is
     * null, so clearing it is what forces a fresh lookup.
     */
    private RBServiceIF service;
    /**
     * SSH session that exists only when useTunnel is true. It survives repeated open() calls, so
     * the tunnel is built once, and logout() disconnects and clears it.
     */
    private Session tunnel;
    /**
     * Created by login() from this connection, the new session ID and the notification tunnel
     * port. logout() calls stopThread on it and then drops the reference.
     */
    private NotificationClient noticationThread;
    private NotificationHandler notificationHandler;
    private String alias;
    private String host;
    private TsunamiPorts ports;
    /**
     * Starts as the user given to the constructor and is replaced after each successful login by
     * the record the service returns. reconnect() reads its name and password for an automatic
     * login, so this object must still yield usable credentials.
     */
    private User user = null;
    private boolean autoLogin = false;
    /**
     * Token returned by service.login() and passed as the last argument of every remote call. It
     * is null before login and again after a logout whose remote call succeeded.
     */
    private String sessionID;
    /**
     * Key under which open() registers this connection's host, service tunnel port and tunnel flag
     * in the three static appliance maps.
     */
    private String applianceID;  
    private String patcherPath;
    private boolean useTunnel;
    
    /**
     * Client-side status per datasource ID, written by updateDatasourceStatus(). getDatasources()
     * and getDatasourceStatus() copy these values onto Datasource objects, so a status recorded
     * here survives fetching the list again. close() clears the map.
     */
    private HashMap<Integer, Integer> dsStatus = new HashMap<Integer, Integer>();
    /**
     * Key/value results of the latest connection test per datasource ID. They are stored only for
     * non-database datasources with a non-zero ID, read by getDatasourceValues() and cleared by
     * close().
     */
    private HashMap<Integer, Set<KeyValue>> dsValues = new HashMap<Integer, Set<KeyValue>>();
    /**
     * Lazily filled caches: operations, datasource types and system functions are requested from
     * the service on first use. After that they are returned without a remote call until close()
     * sets them back to null.
     */
    private Map<Integer, Operation> operations;
    private HashMap<Integer, SupportedDBS> datasourceTypes;
    private Map<String, SystemFunction> systemFunctions;
    
    
    /* CONSTRUCTORS */
    public TsunamiConn(String alias, String host, String applianceID,
                       TsunamiPorts ports, User user, boolean autoLogin, 
                       String patcherPath, boolean useTunnel ) {
        
        // The constructor only stores settings. No network work happens until open(), and status
        // stays STATUS_UNKNOWN until open() fails or login() succeeds.
        this.alias       = alias;
        this.host        = host;
        this.ports       = ports;
        this.user        = user;
        this.autoLogin   = autoLogin;
        this.applianceID = applianceID;
        this.patcherPath = patcherPath;
        this.useTunnel   = useTunnel;
        this.status      = STATUS_UNKNOWN;
        
    }
    
    
    
    /* CONNECTION METHODS */
    public void open() throws RBException {
        
        // Both steps are guarded by null checks, so calling open() on an already opened connection
        // repeats neither the tunnel setup nor the registry lookup.
        try {
            // A tunnel left over from an earlier open() or reconnect() is reused as is; only
            // logout() clears this field.
            if(this.useTunnel && this.tunnel == null) {
                this.tunnel = TunnelHelper.getInstance().setupApplianceTunnel(this.host, this.ports);
            }
            
            if(this.service == null) {
                // The appliance ID is registered in the static maps before the lookup. The branch
                // below, and any other code that reads these maps by ID, therefore sees this
                // connection's host, service tunnel port and tunnel flag.
                AppliancePortMap.putAppliance(this.applianceID, this.ports.getServiceTunnelPort());
                ApplianceHostMap.putAppliance(this.applianceID, this.host);
                ApplianceTunnelMap.putAppliance(this.applianceID, this.useTunnel);
                
                // The lookup target is chosen by asking ApplianceTunnelMap about this ID rather
                // than reading the field directly. With registry tunnel port 2099 the name is
                // //localhost:2099/RBService; for host appA with registry port 1099 it is
                // //appA:1099/RBService.
                if (ApplianceTunnelMap.useTunnel(this.applianceID)) {
                    this.service = (RBServiceIF)Naming.lookup("//localhost:" + 
                                                              this.ports.getRegistryTunnelPort() + "/" + "RBService");
                }
                else {
                    this.service = (RBServiceIF)Naming.lookup("//" + this.host + ":" + 
                                                              this.ports.getRegistryPort() + "/" + "RBService");
                }
                
                Trace.info("TsunamiConn::open");
            }
            
        }
        
        //trap all exceptions and throw as connection exceptions
        catch (Exception e) {
            // Any failure, whether in tunnel setup or in the lookup, marks the connection
            // disconnected and surfaces as a single RBException with the cause attached. A tunnel
            // that was set up before the failure stays in its field and is reused by the next
            // open().
            this.status = STATUS_DISCONNECTED;
            Trace.exception(e);
            Trace.warn("Error connecting to Tsunami Appliance on '" + this.host +"': " + e.getMessage());
            throw new RBException("Error Initializing TsunamiConn", e);
        }
    }
    
    
    /**
     * Requires open() to have set service first. Authentication, inactive-user and license
     * failures from the service reach the caller as their own types. Remote, authorization,
     * expired-session and finder failures are wrapped in UnexpectedException.
     */
    public void login(String username, String password) throws 
                      AuthenticationException, InactiveUserException, 
                      UnexpectedException, LicenseException {
        
        try {     
            
            // The order matters because the user lookup and the notification client both need the
            // session ID returned here. Status becomes connected only after all four steps
            // succeed, so a failure part way through leaves status unchanged even though sessionID
            // may already be set.
            this.sessionID          = this.service.login(username, password);       
            // This record replaces the user from the constructor, and reconnect() later reads the
            // name and password from it.
            this.user               = this.service.getUserByName(username, this.sessionID);
            this.noticationThread   = new NotificationClient(this, this.sessionID, this.ports.getNotificationTunnelPort());
            this.notificationHandler = new NotificationHandler(this);
            this.status             = STATUS_CONNECTED;
        }
        
        catch(RemoteException re) {
            re.printStackTrace();
            throw new UnexpectedException(re);
        }
        
        catch(AuthorizationException iae) { 
            throw new UnexpectedException(iae); 
        }
        
        catch(ExpiredSessionException ese) {
            throw new UnexpectedException(ese); 
        }
        
        catch(FinderException fe) { 
            throw new UnexpectedException(fe); 
        }
        
    }
        
    
    /**
     * Ends the server session first, while service is still set. Then it disconnects the tunnel,
     * then stops the notification thread, even when the server logout failed. Each field is nulled
     * after its step, so a second call does nothing. Remote and unexpected failures are only
     * logged, so close() always runs to the end.
     */
    public void logout() { 
        try {
            if(this.sessionID != null && this.service != null) {
                this.service.logout(this.sessionID); 
                // sessionID is cleared only when the remote logout returns normally. After a
                // RemoteException or UnexpectedException it keeps its value.
                this.sessionID = null;
            }
        } 
        
        catch(RemoteException re) {
            Trace.warn("Error logging out: " + re.getMessage());
        }
        
        catch(UnexpectedException ue) {
            Trace.warn("Error logging out: " + ue.getMessage());
        }
            
        if(this.tunnel != null){
            this.tunnel.disconnect();
            this.tunnel = null;
        }            
        
        // logout() leaves status untouched. Only close() marks the connection disconnected, so
        // isOpen() can still return true after logout() alone.
        if(this.noticationThread != null){
            this.noticationThread.stopThread();
            this.noticationThread = null;
        }
    }
    
    
    /**
     * Shuts the connection down completely. logout() runs first because ending the remote session
     * needs service. Then the stub, status and every client-side cache are reset, so a later
     * open() and login() start with a fresh lookup and fetch every cache again.
     */
    public void close() {
        
        Trace.info("TsunamiConn::close");
        
        logout();

        this.service        = null;
        this.status         = STATUS_DISCONNECTED;
        // Dropping the recorded datasource statuses and test values keeps them from carrying over
        // into the next session on this instance.
        dsStatus.clear();
        dsValues.clear();
        
        if(this.operations != null){
            this.operations = null;
        }
        
        if(this.datasourceTypes != null){
            this.datasourceTypes = null;
        }
        
        if(this.systemFunctions != null) {
            systemFunctions = null;
        }
    } 
    
    
    /* ACCESSOR METHODS */    
    public String getSessionID()                 { return this.sessionID; }    
    public String getAlias()                     { return this.alias; }
    public void setAlias(String value)           { this.alias = value; }    
    public String getHost()                      { return this.host; }
    /**
     * Changing host or ports after open() does not affect the current stub. The new values take
     * effect on the next open() after close() or reconnect() has cleared service.
     */
    public void setHost(String value)            { this.host = value; }    
    public TsunamiPorts getPorts()               { return this.ports; }
    public void setPorts(TsunamiPorts value)     { this.ports = value; }    
    public User getUser()                        { return this.user; }
    /**
     * Replacing the user also changes the credentials reconnect() uses for its automatic login.
     */
    public void setUser(User value)              { this.user = value; }    
    public boolean isAutoLogin()                 { return this.autoLogin; }
    public void setAutoLogin(boolean value)      { this.autoLogin = value; }    
    public String getPatcherPath()               { return this.patcherPath; }
    public void setPatcherPath(String value)     { this.patcherPath = value; }    
    public boolean isUseTunnel()                 { return this.useTunnel; }
    
    /**
     * Builds a new value object on each call from the current host, alias, patcher path, both HTTP
     * ports and the tunnel flag. ports must be set, or this throws NullPointerException.
     */
    public ApplianceInfo getApplianceInfo() {
        return new ApplianceInfo(this.host, this.alias, this.patcherPath,
                                 this.ports.getHttpPort(), 
                                 this.ports.getHttpTunnelPort(), this.useTunnel);
    }
    
    
    public boolean isOpen() {
        return this.status == STATUS_CONNECTED;
    }
    
    public int getStatus() {
        return this.status;
    }
    
    public String getApplianceID() {
        return this.applianceID;
    }

    public void setApplianceID(String value) {
        this.applianceID = value;
    }
    
    /**
     * Null until the first successful login(); each later login(), including one run by
     * reconnect(), replaces it with a new handler.
     */
    public NotificationHandler getNotificationHandler() {
        return notificationHandler;
    }  
    
    
    /* RECONNECT HANDLING */
    
    private void reconnect() throws UnexpectedException {
        
        // Rebuilds the connection in place. Clearing service forces open() to repeat the registry
        // lookup while reusing any existing tunnel, and login() then creates a new session, user
        // record and notification client from the stored user's credentials. Any failure, checked
        // or not, becomes an UnexpectedException that propagates through handleRemoteException and
        // out of the API method that triggered it.
        this.service = null;   //clear the remote interface
            
        //open the connection (connect service)
        try {
            this.open();
            this.login(this.user.getName(), this.user.getPassword());
        }
        
        catch(Throwable t) {
            throw new UnexpectedException(t);
        }
    }
    
    /**
     * Returns true only after a successful reconnect, which tells the caller to repeat its remote
     * call. False means the caller wraps re in UnexpectedException. Reconnection happens for
     * NoSuchObjectException, which RMI raises when the remote object is no longer exported, and
     * for marshalling errors caused by a SocketException. For example, an UnmarshalException whose
     * cause is a SocketException reconnects, while one whose cause is a ClassNotFoundException
     * returns false.
     */
    private boolean handleRemoteException(RemoteException re) throws UnexpectedException {
        
        Trace.debug("Reconnecting on remote exception: " + re.getMessage());
        
        if(re instanceof NoSuchObjectException) {
            this.reconnect();
            return true;
        }
        else if(re instanceof MarshalException || re instanceof UnmarshalException) {
            if(re.getCause() instanceof SocketException) {
                this.reconnect();
                return true;
            }
            else {
                Trace.debug("Remote exception: " + re.getCause().getClass().getName());
                return false;
            }
        }
        else {
            //some other remote exception- re-throw generated exception
            RBException.handleRemoteException(re);
            // This line is reached only if RBException.handleRemoteException returns normally; the
            // calling method then wraps re in UnexpectedException itself.
            return false;
        }
        
    }
    

    /* USER / PERMISSIONS API METHODS */
    
    public boolean isCurrentUserAdmin() {
        // Checks the user held from the constructor or the last login(). A null user makes
        // isUserAdmin throw NullPointerException.
        return this.isUserAdmin(this.getUser());
    }
    
    /**
     * Only users of type "U" are checked against their groups; any other type counts as admin
     * straight away. A "U" user in groups of types "E" and "A" stops at the "A" group and gets
     * true, while one in only "E" groups gets false. A failure to fetch groups, including a lost
     * connection that cannot be rebuilt, is traced and yields false rather than an exception.
     */
    public boolean isUserAdmin(User user) {
        
        boolean memberOfAdmin = false;
        //go through user's groups... if any of them are admin type then return true
        if (user.getUserType().equals("U")) {
            Map<Integer, Group> groups = new HashMap<Integer, Group>();
            try {
                groups = this.getGroupsByUser(user);
            }
            catch (Exception e) {
                Trace.exception(e);
                return false;
            }
            for (Group group : groups.values()) {
                if (group.getGroupType().equals("A")) {
                    memberOfAdmin = true;
                    break;
                }
            }
        }
        else {
            memberOfAdmin = true;
        }
        return memberOfAdmin;
    }
    
    /**
     * Checks the link with a remote call whose result is ignored. When handleRemoteException
     * reconnects, the ping is repeated against the new stub, so a normal return means the
     * appliance answered. Runtime failures such as a null service are not caught here.
     */
    public void pingAppliance() throws UnexpectedException {
        
        try {
            this.service.getApplianceID(); 
        }
        
        catch(RemoteException re) {
            
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                pingAppliance();
            }
            
        }

    }
    
    
    /**
     * The new password is sent first, then the old one. The returned User goes to the caller and
     * is not stored in the user field that reconnect() reads for its credentials.
     */
    public User changePassword(String newPassword, String oldPassword) throws AuthorizationException, 
                                                                        ExpiredSessionException, 
                                                                        UnexpectedException, LockException {
        
        try {
            return this.service.changePassword(newPassword, oldPassword, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.changePassword(newPassword, oldPassword);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
    }
    
    /**
     * The message targets another session by its ID, while the call is authorised with this
     * connection's own session ID. After a reconnect the whole send is repeated.
     */
    public void sendAdminMessageToUser(String destinationSessionID, String message) throws 
                                        AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            this.service.sendAdminMessageToUser(destinationSessionID, message, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.sendAdminMessageToUser(destinationSessionID, message);
            }
        }
        
    }
    
    
    /**
     * Broadcast variant. Like the single-user send, it does not catch NullPointerException, so
     * calling it after close() fails with that exception rather than UnexpectedException.
     */
    public void sendAdminMessageToAllUsers(String message) throws AuthorizationException,
                                                                  ExpiredSessionException, 
                                                                  UnexpectedException {
        
        try {
            this.service.sendAdminMessageToAllUsers(message, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.sendAdminMessageToAllUsers(message);
            }
        }
        
    }    
    
    /**
     * The patch map comes straight from the service without client-side caching, so each call is a
     * remote round trip.
     */
    public Map<Integer, ProductPatch> getProductPatches() throws 
            AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            return this.service.getAllProductPatches(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getProductPatches();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
    }
    
    /**
     * Returns the service's boolean answer unchanged; after a reconnect the check runs again on
     * the new session.
     */
    public boolean checkProductPatches() throws 
            AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            return this.service.checkProductPatches(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.checkProductPatches();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
    }
    
    /**
     * FinderException from the service passes through. A NullPointerException, for example from a
     * service already cleared by close(), becomes UnexpectedException.
     */
    public User getUserByName(String username) throws AuthorizationException, 
                                                           ExpiredSessionException, 
                                                           UnexpectedException, FinderException {
        
        try {
            return this.service.getUserByName(username, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getUserByName(username);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    /**
     * Each call fetches the full user map again; unlike operations, nothing is cached here.
     */
    public Map<Integer, User> getUsers() throws AuthorizationException, 
                                                           ExpiredSessionException, 
                                                           UnexpectedException {
        
        try {
            return this.service.getAllUsers(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getUsers();
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Returns every group known to the service. getEveryoneGroup() scans this map on each call.
     */
    public Map<Integer, Group> getUserGroups() throws AuthorizationException, 
                                                      ExpiredSessionException, 
                                                      UnexpectedException {
        
        try {
            return this.service.getAllGroups(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getUserGroups();
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }    
    
    
    /**
     * isUserAdmin() calls this and swallows any exception it throws, treating the user as a
     * non-admin.
     */
    public Map<Integer, Group> getGroupsByUser(User user) throws AuthorizationException, 
                                                             ExpiredSessionException, 
                                                             UnexpectedException {
        
        try {
            return this.service.getGroupsByUser(user, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getGroupsByUser(user);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Returns the first group of type "E" in the map's iteration order, or null when no such group
     * exists. Every call fetches all groups again.
     */
    public Group getEveryoneGroup() throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        Map<Integer, Group> groups = getUserGroups();
        for(Group group: groups.values()) {
            if(group.getGroupType().equals("E")) {
                return group;
            }
        }
        
        return null;
    }
    
    
    /**
     * Fetched once and then returned from the field until close(). When a reconnect happens, the
     * recursive call still finds the field null and performs the fetch on the new session.
     */
    public Map<Integer, Operation> getOperations() throws AuthorizationException, 
                                                            ExpiredSessionException, 
                                                            UnexpectedException {
        
        if(this.operations == null) {
            try {
                this.operations = this.service.getAllOperations(this.sessionID);
            }
            catch(RemoteException re) {
                if(this.handleRemoteException(re)) {
                    return this.getOperations();
                }
                else {
                    throw new UnexpectedException(re);
                }
            }
            catch(NullPointerException npe){
                throw new UnexpectedException(npe);
            }
        }
        
        return this.operations;
           
    }    

    
    /**
     * Void form of the retry pattern: after a reconnect the delete is sent again.
     * IllegalModificationException and LockException from the service reach the caller unchanged.
     */
    public void deleteUser(User user) throws AuthorizationException, 
               ExpiredSessionException, UnexpectedException, 
               IllegalModificationException, LockException {
        
        try {
            this.service.deleteUser(user, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteUser(user);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Returns whatever the service answers for the saved user. Validation, duplicate and lock
     * failures pass through as their own exception types instead of being wrapped.
     */
    public User addOrUpdateUser(User user) throws AuthorizationException, 
                ExpiredSessionException, UnexpectedException, 
                InvalidInputException, DuplicateEntryException, LockException {
        
        try {
            return this.service.addOrUpdateUser(user, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateUser(user);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * A reconnect repeats the group deletion; modification and lock failures from the service pass
     * through unchanged.
     */
    public void deleteGroup(Group group) throws AuthorizationException, 
               ExpiredSessionException, UnexpectedException, 
               IllegalModificationException, LockException {
        
        try {
            this.service.deleteGroup(group, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteGroup(group);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Returns the group as answered by the service; input, duplicate and lock failures keep their
     * own types.
     */
    public Group addOrUpdateGroup(Group group) throws AuthorizationException, 
                ExpiredSessionException, UnexpectedException, 
                InvalidInputException, DuplicateEntryException, LockException {
        
        try {
            return this.service.addOrUpdateGroup(group, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateGroup(group);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }    

    
    /**
     * Lists every session as RBSession values; terminateSession() accepts one of these.
     */
    public Set<RBSession> getSessions() throws AuthorizationException, 
                                               ExpiredSessionException, 
                                               UnexpectedException {
        
        try {
            return this.service.getAllSessions(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getSessions();
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Only the target's ID, taken from the RBSession, is sent. A null argument throws
     * NullPointerException inside the try and is reported as UnexpectedException.
     */
    public void terminateSession(RBSession session) throws AuthorizationException, 
                                                           ExpiredSessionException, 
                                                           UnexpectedException {
        
        try {
            this.service.terminateSession(session.getSessionID(), this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.terminateSession(session);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }    

    
    /**
     * The type string is passed through unchanged, and the count is computed entirely by the
     * service.
     */
    public int getObjectCount(String objectType) throws AuthorizationException, 
            ExpiredSessionException, UnexpectedException {
        
        try {
            return this.service.getObjectCount(objectType, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getObjectCount(objectType);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    /* LOCK methods */
    public RBObject acquireLock(RBObject object) throws AuthorizationException, 
                ExpiredSessionException, LockException, UnexpectedException, IntegrityException {
        
        // Lock calls return the RBObject the service sends back. Only the two acquire methods
        // declare IntegrityException, and the write, read and release variants all follow the same
        // reconnect-and-retry path.
        try {
            return this.service.acquireLock(object, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.acquireLock(object);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    /**
     * Read-lock counterpart of acquireLock(), with the same pass-through of LockException and
     * IntegrityException.
     */
    public RBObject acquireReadLock(RBObject object) throws AuthorizationException, 
                ExpiredSessionException, LockException, UnexpectedException, IntegrityException {
        
        try {
            return this.service.acquireReadLock(object, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.acquireReadLock(object);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    

    /**
     * Releases the write lock on the given object and returns the service's answer; a reconnect
     * retries the release on the new session.
     */
    public RBObject releaseLock(RBObject object) throws AuthorizationException, 
                ExpiredSessionException, LockException, UnexpectedException {
        
        try {
            return this.service.releaseLock(object, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.releaseLock(object);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Takes a Lock value, such as one from getLocks(), rather than an RBObject, and returns
     * nothing.
     */
    public void releaseReadLockAdmin(Lock lock) throws AuthorizationException, 
                ExpiredSessionException, LockException, UnexpectedException {
        
        try {
            this.service.releaseReadLockAdmin(lock, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.releaseReadLockAdmin(lock);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Releases the read lock taken by acquireReadLock() and returns the service's RBObject.
     */
    public RBObject releaseReadLock(RBObject object) throws AuthorizationException, 
                ExpiredSessionException, LockException, UnexpectedException {
        
        try {
            return this.service.releaseReadLock(object, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.releaseReadLock(object);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    /**
     * Returns every current lock keyed as the service provides; each call is a fresh remote fetch.
     */
    public HashMap<Integer, Lock> getLocks() throws AuthorizationException, 
            ExpiredSessionException, UnexpectedException {
        
        try {
            return this.service.getAllLocks(this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getLocks();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Only the object and this session are sent; the new owner is decided by the service.
     * PermissionException passes through.
     */
    public void changeOwner(RBObject object) throws AuthorizationException, 
                                              LockException, UnexpectedException, 
                                              ExpiredSessionException, PermissionException {
        
        try {
            this.service.changeOwner(object, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.changeOwner(object);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }   
    
    
    /**
     * The whole set is sent in one call, and the result maps each object to a string produced by
     * the service.
     */
    public HashMap<RBObject, String> setPermissions(Set<RBObject> objects) throws AuthorizationException, 
                                              UnexpectedException, ExpiredSessionException {
        
        try {
            return this.service.setPermissions(objects, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.setPermissions(objects);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Answers whether this session may create objects of the given type; InvalidInputException
     * from the service passes through.
     */
    public boolean canCreateObject(String objectType) throws AuthorizationException, 
                            UnexpectedException, ExpiredSessionException, InvalidInputException {
        
        try {
            return this.service.canCreateObject(objectType, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.canCreateObject(objectType);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }

    
    /* DATASOURCE API METHODS */
    
    public Map<Integer, Datasource> getDatasources(boolean readableOnly) throws AuthorizationException, 
                                                 ExpiredSessionException, UnexpectedException {
        // Delegates with includeVirtual false.
        return getDatasources(readableOnly, false);
    }

    /**
     * Fetches from the service on every call, then overlays locally recorded statuses (see
     * dsStatus) before returning.
     */
    public Map<Integer, Datasource> getDatasources(boolean readableOnly, boolean includeVirtual) throws AuthorizationException, 
                                                 ExpiredSessionException, UnexpectedException {
        
        try {
            Map<Integer, Datasource> datasources = this.service.getAllDatasources(readableOnly, includeVirtual, this.sessionID);
            // Only IDs with a recorded status are changed. If dsStatus holds {7→1}, datasource 7
            // gets status 1 and datasource 8 keeps the status the service sent.
            for(Datasource ds: datasources.values()){
                if(dsStatus.get(ds.getId()) != null){
                    ds.setStatus(dsStatus.get(ds.getId()));
                }
            }
            
            return datasources;
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getDatasources(readableOnly, includeVirtual);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
            
    /**
     * Loads one datasource by ID. Unlike getDatasources(), no recorded status is applied to the
     * result.
     */
    public Datasource loadDatasource(int datasourceID) throws AuthorizationException, 
                                    ExpiredSessionException, UnexpectedException, FinderException {
        
        try {
            return this.service.loadDatasource(datasourceID, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadDatasource(datasourceID);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }

    public Map<Integer, Datasource> getDatasources(int type) throws AuthorizationException, 
                                                 ExpiredSessionException, UnexpectedException {
        // Delegates with includeVirtual false.
        return getDatasources(type, false);
    }
    
    public Map<Integer, Datasource> getDatasources(int type, boolean includeVirtual) throws AuthorizationException, 
                                                 ExpiredSessionException, UnexpectedException {
        
      // The filtering happens on the client over readable datasources only, because readableOnly
      // is fixed to true here. Recorded statuses are already applied by the fetch below, and
      // LinkedHashMap keeps the fetched order.
      Map<Integer, Datasource> datasources = new LinkedHashMap<Integer, Datasource>();
      for(Datasource ds: getDatasources(true, includeVirtual).values()){
          // Type values 0 and 2 both select every datasource whose type reports isDatabaseType();
          // any other value matches on getGeneralType(). For example, 2 keeps all database
          // datasources whatever their general type, while 5 keeps only those whose general type
          // equals 5.
          if((type == 0 || type == 2 ) && ds.getDatasourceType().isDatabaseType()){
               datasources.put(ds.getId(), ds);
          }
          else if(type != 0 && type != 2 && ds.getDatasourceType().getGeneralType() == type){
              datasources.put(ds.getId(), ds);
          }
      }
      
      return datasources;

    }
    
    
    /**
     * Collects the distinct upper-cased host names of the datasources selected by type, in
     * first-seen order. Hosts "db1", "DB1" and "srv" give [DB1, SRV].
     */
    public LinkedList<String> getUsedHostnames(int type) throws AuthorizationException, 
                                                                ExpiredSessionException, UnexpectedException {
        
        String tempHost = null;
        
        LinkedList<String> names = new LinkedList<String>();
        for(Datasource ds: getDatasources(type).values()){
            tempHost = ds.getHost().toUpperCase();
            if(!names.contains(tempHost)){
                names.add(tempHost);
            }
        }
    
        return names;
    }
    
    
    /**
     * Saves through the service and, for non-database types, tests the saved datasource
     * immediately so that its status and test values are recorded.
     */
    public Datasource addOrUpdateDatasource(Datasource datasource) throws InvalidInputException, 
                                            AuthorizationException, ExpiredSessionException, DependencyException, 
                                            LockException, DuplicateEntryException, RemoteSQLException, UnexpectedException, ConnectException {
        try {
            
            Datasource ds = this.service.addOrUpdateDatasource(datasource, this.sessionID);
            // If this test throws ConnectException, the datasource has already been saved, but the
            // caller receives the exception instead of the saved object.
            if(!ds.getDatasourceType().isDatabaseType()){
                this.testDatasourceConnection(ds);
            }
            return ds;
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateDatasource(datasource);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
   

    /**
     * The rename goes through its own service call; lock and duplicate-name failures pass through
     * unchanged.
     */
    public Datasource renameDatasource(Datasource datasource) throws InvalidInputException, AuthorizationException, ExpiredSessionException, LockException, DuplicateEntryException, UnexpectedException{

        try {
            return this.service.renameDatasource(datasource, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.renameDatasource(datasource);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }    
    
            
    /**
     * Remote deletion only. Any status or test values recorded for this ID stay in the local maps
     * until close().
     */
    public void deleteDatasource(Datasource datasource) throws AuthorizationException, 
                                                               ExpiredSessionException, 
                                                               DependencyException, LockException, UnexpectedException {
        
        try {
            this.service.deleteDatasource(datasource, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteDatasource(datasource);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }

    /**
     * A reconnect repeats the refresh; SQL and connection failures from the service pass through
     * as their own types.
     */
    public void refreshDatasource(Datasource datasource) throws AuthorizationException, 
                     ExpiredSessionException, DependencyException, RemoteSQLException, UnexpectedException, ConnectException{
        
        try {
            this.service.refreshDatasource(datasource, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.refreshDatasource(datasource);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }        
 
        
    }

    
    /**
     * Runs the remote connection test and records status 1 when it returns without an exception. A
     * ConnectException is thrown before the status is touched, so a failed test leaves the
     * previous status in place.
     */
    public void testDatasourceConnection(Datasource datasource) throws AuthorizationException, 
    ExpiredSessionException, UnexpectedException, ConnectException {
        
        try {
	    Set<KeyValue> values = this.service.testDatasourceConnection(datasource, this.sessionID);
            // Values are kept only for non-database datasources with a non-zero ID; for ID 0 they
            // are discarded after the call.
            if(datasource.getId() != 0 && !datasource.getDatasourceType().isDatabaseType()){
                dsValues.put(datasource.getId(), values);
            }
            this.updateDatasourceStatus(datasource, 1);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.testDatasourceConnection(datasource);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
                
                }
    

            
    /**
     * Same lazy caching as getOperations(): the first call fetches the types, and later calls
     * return the field until close() clears it.
     */
    public HashMap<Integer, SupportedDBS> getAllDatasourceTypes() throws AuthorizationException, 
                                               ExpiredSessionException, UnexpectedException {
        
        if(this.datasourceTypes == null){
            try {
                this.datasourceTypes = this.service.getAllDatasourceTypes(this.sessionID);
            }
            
            catch(RemoteException re) {
                if(this.handleRemoteException(re)) {
                    return this.getAllDatasourceTypes();
                }
                else {
                    throw new UnexpectedException(re);
                }
            }
            
            catch(NullPointerException npe){
                throw new UnexpectedException(npe);
            }
        }
        
        return this.datasourceTypes;
        
    }
    
    
    /**
     * Purely local, with no remote call. If a status is recorded for the ID, it is written onto
     * the given datasource before returning, so the argument changes as a side effect; otherwise
     * the object's own status comes back unchanged.
     */
    public int getDatasourceStatus(Datasource datasource) {
        if(dsStatus.get(datasource.getId()) != null){
            datasource.setStatus(dsStatus.get(datasource.getId()));
        }
        return datasource.getStatus();
    }
    
    /**
     * Updates both the object and the map, so later getDatasources() calls reapply this status to
     * freshly fetched objects with the same ID.
     */
    public void updateDatasourceStatus(Datasource datasource, int status) {
        datasource.setStatus(status);
        dsStatus.put(datasource.getId(), Integer.valueOf(status));
    }

    /**
     * Returns null for any ID without stored test values, including database-type datasources,
     * which testDatasourceConnection() never stores.
     */
    public Set<KeyValue> getDatasourceValues(int datasourceID) {
        return dsValues.get(datasourceID);
    }

    //FOR BROWSING BELOW -----------------------------------------------------------------
        
    public HashMap<Integer, Table> getTablesByDatabase(Datasource datasource) throws AuthorizationException, 
                                                           ExpiredSessionException, UnexpectedException {
        
        // Fetches every table of the datasource on each call; getTableByCode() builds on this.
        try {
            return this.service.getTablesByDatabase(datasource, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getTablesByDatabase(datasource);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
    
    /**
     * Scans all tables of the datasource for an exact, case-sensitive match on both name and
     * schema, and returns null when none matches.
     */
    public Table getTableByCode(String name, String schema, Datasource datasource) throws AuthorizationException, 
                                                 ExpiredSessionException, UnexpectedException{
        
        HashMap<Integer, Table> tables = getTablesByDatabase(datasource);
        for (Table table: tables.values()){
            if (table.getName().equals(name) && table.getSchema().equals(schema)){
                return table;
            }
        }
        return null;
        
    }
    

    /**
     * Sends all changed tables in one call. KeyException and the validation and lock failures pass
     * through unchanged.
     */
    public void updateTableSettings(Set<Table> tables) throws AuthorizationException, 
                                                              ExpiredSessionException, LockException, 
                                                              InvalidInputException, KeyException, UnexpectedException {
        
        try {
            this.service.updateTableSettings(tables, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.updateTableSettings(tables);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }

    }


    /**
     * Besides returning the columns, this updates the passed Table in place, and loadTable()
     * relies on those side effects.
     */
    public HashMap<Integer, Column> getColumnsByTable(Table table) throws AuthorizationException, ExpiredSessionException, 
                                                                              UnexpectedException, ConnectException, RemoteSQLException, DependencyException {
        
            HashMap<Integer, Column> columns = null;
            try {
                columns = this.service.getColumnsByTable(table, this.sessionID);  
                //copy the primary keys from the loaded table onto the passed-in table
                if (!table.isLoaded() && columns.size() > 0){
                    Table loadedTable = ((Column)columns.values().toArray()[0]).getTable();
                    table.setPrimaryKeys(loadedTable.getPrimaryKeys());
                }                
                
                table.setLoaded(true);
                return columns;
            }
            
            catch(RemoteException re) {
                if(this.handleRemoteException(re)) {
                    return this.getColumnsByTable(table);
                }
                else {
                    throw new UnexpectedException(re);
                }
            }
            
            catch(NullPointerException npe){
                throw new UnexpectedException(npe);
            }            
        
    }
    
    /**
     * The unique flag is forwarded as is; which indexes it selects is decided by the service.
     */
    public List<Index> getIndexesByTable(Table table, boolean unique) throws AuthorizationException, ExpiredSessionException, 
                                                                              UnexpectedException {
        try {
            return this.service.getIndexesByTable(table, unique, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getIndexesByTable(table, unique);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
        }
    }
        
    
    /**
     * Returns column sets grouped under integer keys for the whole datasource in one call, without
     * marking any Table as loaded.
     */
    public HashMap<Integer, Set<Column>> getColumnsByDatasource(Datasource ds) throws AuthorizationException, ExpiredSessionException, 
                                                                UnexpectedException, ConnectException, RemoteSQLException, DependencyException  {
            
            try {
                return this.service.getColumnsByDatasource(ds, this.sessionID);
            }
            
            catch(RemoteException re) {
                if(this.handleRemoteException(re)) {
                    return this.getColumnsByDatasource(ds);
                }
                else {
                    throw new UnexpectedException(re);
                }
            }
            
            catch(NullPointerException npe){
                throw new UnexpectedException(npe);
            }              
          
    }
            

    public void loadTable(Table table) throws AuthorizationException, ExpiredSessionException,
                                              UnexpectedException, ConnectException, RemoteSQLException, DependencyException {
        
        // The returned columns are discarded; the call is made for its effect of setting primary
        // keys and the loaded flag on the table.
        this.getColumnsByTable(table);
        
    }
    
    

    /* MASTER AGENT API METHODS */
    public Set<MasterAgent> getMasterAgents() throws AuthorizationException, 
                                                         ExpiredSessionException, 
                                                         UnexpectedException {
        
        // Returns every master agent in one fetch, with no caching.
        try {
            return this.service.getAllMasterAgents(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getMasterAgents();
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }    
    
    
    /**
     * Returns the Datasource as the service sends it back after stopping its agent;
     * NotifyException passes through.
     */
    public Datasource stopAgent(Datasource datasource) 
    		throws AuthorizationException, ExpiredSessionException, UnexpectedException, NotifyException {
        
        try {
            return this.service.stopAgent(datasource, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.stopAgent(datasource);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /**
     * Mirror of stopAgent(); after a reconnect the start request is sent again on the new session.
     */
    public Datasource startAgent(Datasource datasource) 
    		throws AuthorizationException, ExpiredSessionException, UnexpectedException, NotifyException {
        
        try {
            return this.service.startAgent(datasource, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.startAgent(datasource);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /**
     * Returns the datasource with whatever agent status the service reports. The local dsStatus
     * map is not updated here.
     */
    public Datasource updateAgentStatus(Datasource datasource) 
    		throws AuthorizationException, ExpiredSessionException, UnexpectedException, NotifyException {
        
        try {
            return this.service.updateAgentStatus(datasource, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.updateAgentStatus(datasource);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    

    /* RULE API METHODS */
    public Map<Integer, Rule> getRules(boolean readableOnly) throws AuthorizationException, 
                                                 ExpiredSessionException, UnexpectedException {
        
        // readableOnly is forwarded so the service can restrict the result; the list is fetched
        // afresh each time.
        try {
            return this.service.getAllRules(readableOnly, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getRules(readableOnly);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
 
    /**
     * Fetches only the rules of the given project, as chosen by the service.
     */
    public Map<Integer, Rule> getRulesByProject(Project project) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            return this.service.getRulesByProject(project, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getRulesByProject(project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }

    
    
    /**
     * The limit is passed through unchanged, and the service chooses which modified rules fall
     * within it.
     */
    public HashMap<Integer, Rule> getModifiedRules(int limit) throws AuthorizationException, ExpiredSessionException, UnexpectedException {

        try {
            return this.service.getModifiedRules(limit, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getModifiedRules(limit);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }

        
    }
    

    /**
     * Fetches one rule by ID; FinderException passes through when the service cannot find it.
     */
    public Rule getRuleByID(int ruleID) throws AuthorizationException, 
                                                  ExpiredSessionException, 
                                                  FinderException, UnexpectedException {
        
        try {
            return this.service.getRuleByID(ruleID, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getRuleByID(ruleID);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /**
     * Fetches several rules in one call instead of calling getRuleByID() per ID.
     */
    public Map<Integer, Rule> getRulesByIDs(Set<Integer> ruleIDs) throws AuthorizationException, 
    ExpiredSessionException, UnexpectedException {

        try {
            return this.service.getRulesByIDs(ruleIDs, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getRulesByIDs(ruleIDs);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }

    }
    

    /**
     * Returns the fully loaded rule from the service; the argument object itself is not changed by
     * this method.
     */
    public Rule loadRule(Rule rule) throws AuthorizationException, 
                                           ExpiredSessionException, UnexpectedException {
        
        try {
            return this.service.loadRule(rule, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadRule(rule);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
            
    
    /**
     * Both flags are forwarded. The result maps rules to the RuleException the service reported
     * for them, so per-rule failures come back as data while lock, integrity and license failures
     * are thrown.
     */
    public Map<Rule, RuleException> changeRulesMode(Set<Rule> rules, boolean active, boolean dontDeactivateOnError) 
                                 throws AuthorizationException, ExpiredSessionException, LockException,
                                        IntegrityException, UnexpectedException, LicenseException {
        
        try {
            return this.service.changeRulesMode(rules, active, dontDeactivateOnError, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.changeRulesMode(rules, active, dontDeactivateOnError);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }

    
    /**
     * Moves the given rules to the project and returns the rule set the service sends back.
     */
    public Set<Rule> changeRulesProject(Set<Rule> rules, Project project) throws AuthorizationException, 
                                                                                 ExpiredSessionException, LockException, UnexpectedException {
        
        try {
            return this.service.changeRulesProject(rules, project, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.changeRulesProject(rules, project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /**
     * A reconnect makes this execute request go out again on the new session.
     */
    public void executeRule(Rule rule) throws AuthorizationException, ExpiredSessionException, LockException,
                                              InvalidInputException, UnexpectedException {
        
        try {
            this.service.executeRule(rule, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.executeRule(rule);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    public Rule addOrUpdateRule(Rule rule) throws InvalidInputException, AuthorizationException,
             DuplicateEntryException, ExpiredSessionException, LockException, RuleException, UnexpectedException, LicenseException, SyntaxException {
        
        // Delegates with renameIfDuplicate false, so a name clash surfaces as
        // DuplicateEntryException from the service.
        return this.addOrUpdateRule(rule, false);
    }
    
    public Rule addOrUpdateRule(Rule rule, boolean renameIfDuplicate) throws InvalidInputException, AuthorizationException,
                 DuplicateEntryException, ExpiredSessionException, LockException, RuleException, UnexpectedException, LicenseException, SyntaxException {

        // The rename flag is forwarded; SyntaxException, RuleException and license failures from
        // the service pass through unchanged.
        try {
            return this.service.addOrUpdateRule(rule, renameIfDuplicate, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateRule(rule, renameIfDuplicate);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }

    }
    
    
    public void deleteRule(Rule rule, boolean dontDeleteOnError) throws AuthorizationException, 
               ExpiredSessionException, LockException, UnexpectedException {
        
        try {
            // dontDeleteOnError is forwarded for a single rule; deleteRules() does the same for a
            // set in one call.
            this.service.deleteRule(rule, dontDeleteOnError, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteRule(rule, dontDeleteOnError);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }

    public void deleteRules(Set<Rule> rules, boolean dontDeleteOnError) throws AuthorizationException, ExpiredSessionException,
                                                         LockException, UnexpectedException { 
        
        try {
            // Sends the whole set in one remote call; after a reconnect the full set is sent
            // again.
            this.service.deleteRules(rules, dontDeleteOnError, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteRules(rules, dontDeleteOnError);
            }
        }
        
        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
    }
    
             
    public Rule renameRule(Rule rule) throws AuthorizationException, 
                                      ExpiredSessionException, LockException, 
                                      UnexpectedException, InvalidInputException, DuplicateEntryException {
    	
        // Rename through a dedicated service call, returning the renamed rule as answered by the
        // service.
        try {
            return this.service.renameRule(rule, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.renameRule(rule);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    } 
    
    
    /* PROJECT API METHODS */
    public Map<Integer, Project> getProjects() throws AuthorizationException,
                                                             ExpiredSessionException, 
                                                             UnexpectedException {
        
        try {
            // Requests projects of the two type codes "BLK" and "REP" in one call;
            // getEventProbes() fetches the "EVP" code separately.
            return this.service.getProjectsByType(new String[]{"BLK", "REP"}, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getProjects();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public Map<Integer, EventProbeProject> getEventProbes() throws AuthorizationException,
                                                             ExpiredSessionException, 
                                                             UnexpectedException {
        
        try {
            // Fetches only "EVP" projects and converts the map to the EventProbeProject value type
            // through GenericConverter.castMap.
            Map<Integer, Project> projectMap = this.service.getProjectsByType(new String[]{"EVP"}, this.sessionID);
            return new GenericConverter<EventProbeProject>().castMap(projectMap);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getEventProbes();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }

    
    public Project getProjectByID(int ID) throws AuthorizationException, ExpiredSessionException, 
                                                            UnexpectedException, FinderException {
        
        try {
            // Fetches one project by ID; FinderException passes through.
            return this.service.getProjectByID(ID, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getProjectByID(ID);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
        
    }
    
    
    public Project addOrUpdateProject(Project project) throws AuthorizationException, 
                ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException, 
                ReplicationException, RemoteSQLException, ConnectException {
    	
        // Replication, remote SQL and connection failures from the save pass through as their own
        // types.
        try {
            return this.service.addOrUpdateProject(project, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateProject(project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public ReplicationProject loadReplicationProject(ReplicationProject project) throws AuthorizationException, 
                ExpiredSessionException, UnexpectedException {
    	
        try {
            // Returns the loaded replication project from the service after sending the given one.
            return this.service.loadReplicationProject(project, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadReplicationProject(project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public EventProbeProject loadEventProbeProject(EventProbeProject project) throws AuthorizationException, 
                                ExpiredSessionException, UnexpectedException {
    	
        try {
            // Same as loadReplicationProject() but for event probe projects.
            return this.service.loadEventProbeProject(project, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadEventProbeProject(project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public void deleteProject(Project project) throws AuthorizationException, 
               ExpiredSessionException, UnexpectedException, 
               LockException, IllegalModificationException {
        
        try {
            // Modification and lock failures pass through; a reconnect repeats the deletion.
            this.service.deleteProject(project, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteProject(project);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public Project renameProject(int projectID, String projectName) throws AuthorizationException, 
    ExpiredSessionException, LockException, UnexpectedException, InvalidInputException, DuplicateEntryException, FinderException {
    	
        try {
            // Takes the project ID and new name rather than a Project object; FinderException
            // passes through when the ID is unknown.
            return this.service.renameProject(projectID, projectName, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.renameProject(projectID, projectName);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    } 

    
    public ProbeRecording startProbeRecording(EventProbeProject project) throws AuthorizationException, ExpiredSessionException, 
        LicenseException, LockException, ProbeException, IntegrityException, UnexpectedException {
        
        try {
            // Uses the same sessionID field as the other calls. License, lock, probe and integrity
            // failures pass through unchanged.
            return this.service.startProbeRecording(project, sessionID);
        }
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.startProbeRecording(project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public ProbeRecording stopProbeRecording(ProbeRecording probeRecording) throws AuthorizationException, ExpiredSessionException, 
        LicenseException, LockException, ProbeException, UnexpectedException {
        
        try {
            // Takes the ProbeRecording returned by startProbeRecording() and returns the service's
            // updated recording.
            return this.service.stopProbeRecording(probeRecording, sessionID);
        }
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.stopProbeRecording(probeRecording);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public List<ProbeLogEntry> getProbeLogEntries(ProbeLogFilter filter) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            // The filter is forwarded unchanged, and the matching probe log entries are selected
            // by the service.
            return this.service.getProbeLogEntries(filter, sessionID);
        }
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getProbeLogEntries(filter);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    

    
    /* REPORT API METHODS */
    public Map<Integer, Report> getReports() throws AuthorizationException,
                                                             ExpiredSessionException, 
                                                             UnexpectedException {
        
        try {
            // Returns every report, fetched afresh each call.
            return this.service.getAllReports(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getReports();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }

    
    public Report loadReport(int reportID) throws AuthorizationException, ExpiredSessionException, 
            								UnexpectedException, FinderException {
        
        try {
            // Loads a report by ID; FinderException passes through.
            return this.service.loadReport(reportID, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadReport(reportID);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public Report addOrUpdateReport(Report report) throws AuthorizationException, 
                ExpiredSessionException, UnexpectedException, 
                InvalidInputException, LockException, DuplicateEntryException {
    	
        try {
            // Returns the saved report as answered by the service; input, lock and duplicate
            // failures keep their types.
            return this.service.addOrUpdateReport(report, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateReport(report);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public void deleteReport(Report report) throws AuthorizationException, 
               ExpiredSessionException, UnexpectedException, LockException {
        
        try {
            // A reconnect repeats the report deletion; LockException passes through.
            this.service.deleteReport(report, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteReport(report);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    

    
    /* USER FUNCTION API METHODS */
    public Map<String, SystemFunction> getSystemFunctions() throws AuthorizationException, 
                                   ExpiredSessionException, UnexpectedException {
        
        // Lazily cached like operations. getSystemFunction(), getFunctionGroups() and
        // getFunctionsForGroup() all read through this method, so only the first of them makes a
        // remote call before close().
        if(this.systemFunctions == null) {
            try {
                this.systemFunctions = this.service.getAllSystemFunctions(this.sessionID);
            }
            
            catch(RemoteException re) {
                if(this.handleRemoteException(re)) {
                    return this.getSystemFunctions();
                }
                else {
                    throw new UnexpectedException(re);
                }
            }
            
            catch(NullPointerException npe){
                            throw new UnexpectedException(npe);
                        }
        }
        
        return this.systemFunctions;
        
    }
    
    public SystemFunction getSystemFunction(String name) throws AuthorizationException,
                   ExpiredSessionException, UnexpectedException {
        // Looks the name up in the cached map, returning null when no system function has that
        // name.
        return getSystemFunctions().get(name);
    }
    
    
    public Map<Integer, UserFunction> getUserFunctions(boolean readableOnly) throws AuthorizationException, 
                              ExpiredSessionException, UnexpectedException {
        
        // Not cached; each call fetches user functions again with the readableOnly flag forwarded.
        try {
            return this.service.getAllUserFunctions(readableOnly, this.sessionID); 
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getUserFunctions(readableOnly);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public Set<String> getFunctionGroups() throws AuthorizationException, ExpiredSessionException, UnexpectedException {

        // Collects the distinct system function groups in first-seen order and appends "User"
        // last. Groups "Math", "Text", "Math" give [Math, Text, User]. If a system group is itself
        // named "User", the final add changes nothing and "User" keeps its earlier position.
        Set<String> functionGroups = new LinkedHashSet<String>();
        for(SystemFunction function: getSystemFunctions().values()){
            if(!functionGroups.contains(function.getFunctionGroup())){
                functionGroups.add(function.getFunctionGroup());
            }
        }
        
        functionGroups.add("User");
        
        return functionGroups;
    }
    
    
    public Set<Function> getFunctionsForGroup(String functionGroup) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
    
        Set<Function> functions = new LinkedHashSet<Function>();

        // An empty or null group name is traced and answered with an empty set instead of an
        // exception.
        if(Helper.isEmpty(functionGroup)) {
            Trace.warn("Invalid function group passed in: "+functionGroup);
            return new HashSet<Function>();
        }
        
        // "User" selects every readable user function; any other name selects system functions
        // whose group equals it exactly, case-sensitively.
        if("User".equals(functionGroup)){
            for(UserFunction function: getUserFunctions(true).values()){
                functions.add(function);
            }
        } else {
            Map<String, SystemFunction> systemFunctions = getSystemFunctions();
            for(SystemFunction function: systemFunctions.values()){
                if(functionGroup.equals(function.getFunctionGroup())){
                    functions.add(function);
                }
            }
        }
        
        return functions;
    }
    
    
    public UserFunction loadUserFunction(int functionID) throws AuthorizationException, 
                  ExpiredSessionException, UnexpectedException, FinderException {
        
        try {
            // Loads one user function by ID; FinderException passes through.
            return this.service.loadUserFunction(functionID, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadUserFunction(functionID);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public UserFunction addOrUpdateUserFunction(UserFunction function) 
                throws AuthorizationException, ExpiredSessionException, 
                       UnexpectedException, InvalidInputException, LockException, DuplicateEntryException {
        
        try {
            // Returns the saved function as answered by the service. The cached system functions
            // are not affected.
            return this.service.addOrUpdateUserFunction(function, this.sessionID);  
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.addOrUpdateUserFunction(function);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public void deleteUserFunction(UserFunction function) throws AuthorizationException, 
                                             ExpiredSessionException, UnexpectedException, 
                                             LockException, DependencyException {
        
        try {
            // DependencyException from the service passes through, so a function still in use
            // reaches the caller as that type.
            this.service.deleteUserFunction(function, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.deleteUserFunction(function);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public UserFunction renameUserFunction(UserFunction function) throws AuthorizationException, 
                    ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException {

        try {
            // Rename through its own service call; duplicate and lock failures pass through.
            return this.service.renameUserFunction(function, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.renameUserFunction(function);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
            

    
    /* SERVER PROPERTY API METHODS */
    public Set<LicenseFeature> getLicenseFeatures() throws AuthorizationException, 
                   ExpiredSessionException, UnexpectedException {
        
        try {
            // Fetched on every call, with no cache kept for license features.
            return this.service.getLicenseFeatures(this.sessionID); 
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getLicenseFeatures();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
        
    public HashMap<String, ServerProperty> getServerProperties() throws AuthorizationException, 
                 ExpiredSessionException, UnexpectedException {
        
        try {
            // Returns the server properties keyed by name; the map is not cached.
            return this.service.getServerProperties(this.sessionID); 
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getServerProperties();
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public void updateServerProperties(HashMap<String, ServerProperty> serverProps) throws AuthorizationException, 
                                                   ExpiredSessionException, UnexpectedException {
        
        try {
            // Sends the whole property map in one call, and a reconnect sends it again.
            this.service.updateServerProperties(serverProps, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.updateServerProperties(serverProps);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /* DATASOURCE_LINK API METHODS */
    public HashMap<Integer, DatasourceLink> getDatasourceLinks() throws AuthorizationException, 
                                                                 ExpiredSessionException, 
                                                                 UnexpectedException {
      // Passes null for both ID sets; how the service reads null filters is decided by the
      // service.
      return this.getDatasourceLinks(null, null);
    }

    /**
     * Unlike most wrappers here, NullPointerException is not caught, so a call after close()
     * throws it directly.
     */
    public HashMap<Integer, DatasourceLink> getDatasourceLinks(Set<Integer> datasourceIDs, Set<Integer> ruleIDs) throws AuthorizationException, 
                                                                 ExpiredSessionException, 
                                                                 UnexpectedException {
      try {
          return this.service.getDatasourceLinks(datasourceIDs, ruleIDs, this.sessionID);
      }
      catch(RemoteException re) {
          if(this.handleRemoteException(re)) {
              return this.getDatasourceLinks(datasourceIDs, ruleIDs);
          }
          else {
              throw new UnexpectedException(re);
          }
      }
    }
    
    
    
    /* IMPORT / EXPORT METHODS */
    public String exportRules(Set<Rule> rules, String name, String description) throws AuthorizationException, 
                                            ExpiredSessionException, UnexpectedException {
        
        try {
            // Returns the export as a String built by the service from the rules, name and
            // description.
            return this.service.exportRules(rules, name, description, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.exportRules(rules, name, description);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public List<RuleTemplate> getRuleTemplates(String xml) throws AuthorizationException, 
                                                               ExpiredSessionException, 
                                                               UnexpectedException {
        
        // The XML string is forwarded unparsed; the returned templates are the input
        // importRuleTemplates() takes.
        try {
            return this.service.getRuleTemplates(xml, sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getRuleTemplates(xml);
            }
            else {
                throw new UnexpectedException(re);
            }
        }
        
        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public Set<Rule> importRuleTemplates(List<RuleTemplate> templates, Project project) throws AuthorizationException, 
                                                                                               ExpiredSessionException,
                                                                                               UnexpectedException {
        
        try {
            // InvalidInputException from the import is wrapped in UnexpectedException because this
            // method does not declare it, so callers cannot tell it apart by type.
            return this.service.importRuleTemplates(templates, project, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.importRuleTemplates(templates, project);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
        catch(InvalidInputException e){
            throw new UnexpectedException(e);
        }

        
    }    
    

    public Set<DatasourceBinding> getRuleDatasourceBindings(Set<Rule> rules) throws AuthorizationException, 
                                                ExpiredSessionException, UnexpectedException, LockException {

        try {
            // Returns DatasourceBinding values of the same type that remapRuleDatasources()
            // accepts; LockException passes through.
            return this.service.getRuleDatasourceBindings(rules, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getRuleDatasourceBindings(rules);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }

    }
    

    public DatasourceBinding getBinding(DatasourceDependency dep, Datasource ds) throws ConnectException, 
                                                          AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            // Builds a single binding for one dependency and one datasource; ConnectException
            // passes through.
            return this.service.getBinding(dep, ds, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getBinding(dep, ds);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    public Set<Rule> remapRuleDatasources(Set<DatasourceBinding> matches) throws AuthorizationException, 
    				ExpiredSessionException, UnexpectedException{
        
        try {
            // As in importRuleTemplates(), InvalidInputException is folded into
            // UnexpectedException.
            return this.service.remapRuleDatasources(matches, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.remapRuleDatasources(matches);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
        catch(InvalidInputException e){
          throw new UnexpectedException(e);
        }
    }
    
    

    /* ACTIVITY LOG API METHODS */
    public List<CauseLogEntry> getActivityLogEntries(CauseLogFilter logFilter) throws AuthorizationException, 
                                                          ExpiredSessionException, UnexpectedException {
        
        try {
            // The cause log filter is forwarded unchanged, and entries are selected by the
            // service.
            return this.service.getActivityLogEntries(logFilter, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getActivityLogEntries(logFilter);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /* SYSTEMS LOG API METHODS */
    public List<SystemsLogEntry> getSystemsLogEntries(SystemsLogFilter logFilter) throws AuthorizationException, 
                                                          ExpiredSessionException, UnexpectedException {
        
        try {
            // Systems log counterpart of the activity query, with its own filter type.
            return this.service.getSystemsLogEntries(logFilter, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getSystemsLogEntries(logFilter);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /* SECURITY LOG API METHODS */
    public List<SecurityLogEntry> getSecurityLogEntries(SecurityLogFilter logFilter) throws AuthorizationException, 
                                                          ExpiredSessionException, UnexpectedException {
        
        try {
            // Security log counterpart, with its own filter type.
            return this.service.getSecurityLogEntries(logFilter, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getSecurityLogEntries(logFilter);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    
    /* MANAGE ACTIVITY QUEUE API METHODS */
    public int getQueuedEffectCount() throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        
        try {
            // Returns the count computed by the service; a reconnect repeats the query.
            return this.service.getQueuedEffectCount(this.sessionID);
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.getQueuedEffectCount();
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }

    
    public void cancelQueuedEffects(Set<Integer> causeEntryIDs) throws AuthorizationException, 
                                          ExpiredSessionException, UnexpectedException {
        
        try {
            // The IDs name cause log entries. After a reconnect the cancellation is sent again for
            // the whole set.
            this.service.cancelQueuedEffects(causeEntryIDs, this.sessionID);
        }
        
        catch(RemoteException re) {
            if(!this.handleRemoteException(re)) {
                throw new UnexpectedException(re);
            }
            else {
                this.cancelQueuedEffects(causeEntryIDs);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
    }
    
    

    public CauseLogEntry loadEffectLogEntries(CauseLogEntry causeEntry) throws AuthorizationException, 
                                                                    ExpiredSessionException, UnexpectedException {
        
        try {
            // Forwards to the service's loadCauseLogEntry with the given entry and returns the
            // loaded CauseLogEntry.
            return this.service.loadCauseLogEntry(causeEntry, this.sessionID); 
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadEffectLogEntries(causeEntry);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
                        throw new UnexpectedException(npe);
                    }
        
        
    }
    
    
    public ActionLogEntry loadActionLogEntry(ActionLogEntry actionEntry) throws AuthorizationException, 
                ExpiredSessionException, UnexpectedException {
                                                                    
        try {
            // Returns the loaded action entry from the service for the given one.
            return this.service.loadActionLogEntry(actionEntry, this.sessionID); 
        }
        
        catch(RemoteException re) {
            if(this.handleRemoteException(re)) {
                return this.loadActionLogEntry(actionEntry);
            }
            else {
                throw new UnexpectedException(re);
            }
        }

        catch(NullPointerException npe){
            throw new UnexpectedException(npe);
        }
        
        
    }

    

   public List<ResultVariable> getColumnsFromSQL(Datasource ds, String sql) throws 
              RemoteSQLException, ConnectException, InvalidInputException, AuthorizationException, 
              ExpiredSessionException, UnexpectedException {
       
       try {
           // Arguments are forwarded in the service's order, sql before ds, while this method
           // takes ds first.
           return this.service.getColumnsFromSQL(sql, ds, this.sessionID);
       }
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.getColumnsFromSQL(ds, sql);
           }
           else {
               throw new UnexpectedException(re);
           }
       }

       catch(NullPointerException npe){
                       throw new UnexpectedException(npe);
                   }
       
   }


   public Date getServerTime() throws AuthorizationException, ExpiredSessionException, UnexpectedException {
       
       try {
           // Returns the appliance's time as reported by the service, not the local clock.
           return this.service.getServerTime(this.sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.getServerTime();
           }
           else {
               throw new UnexpectedException(re);
           }
       }

       catch(NullPointerException npe){
                       throw new UnexpectedException(npe);
                   }
       
   }


   public HashMap<Integer, ObjectDependency> getRuleDependents(Rule rule) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
       
       try {
           // Returns the dependents of the rule keyed as the service provides them.
           return this.service.getRuleDependents(rule, this.sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.getRuleDependents(rule);
           }
           else {
               throw new UnexpectedException(re);
           }
       }

       catch(NullPointerException npe){
                       throw new UnexpectedException(npe);
                   }
       
   }
   
   public HashMap<Integer, ObjectDependency> getDatasourceDependencies(Datasource ds) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
       
       try {
           // Returns what depends on this datasource, which helps explain a DependencyException
           // from deleteDatasource().
           return this.service.getDatasourceDependencies(ds, this.sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.getDatasourceDependencies(ds);
           }
           else {
               throw new UnexpectedException(re);
           }
       }

       catch(NullPointerException npe){
                       throw new UnexpectedException(npe);
                   }
       
   }

   public HashMap<Integer, ObjectDependency> getFunctionDependencies(UserFunction function) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
       
       try {
           // Returns what depends on this user function, which helps explain a DependencyException
           // from deleteUserFunction().
           return this.service.getFunctionDependencies(function, this.sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.getFunctionDependencies(function);
           }
           else {
               throw new UnexpectedException(re);
           }
       }

       catch(NullPointerException npe){
                       throw new UnexpectedException(npe);
                   }
       
   }

   /*Diagram Methods*/
   public Map<Integer, Diagram> getDiagrams() throws AuthorizationException, ExpiredSessionException, UnexpectedException {
       try {
           // Returns every diagram in one fetch, with no caching.
           return this.service.getAllDiagrams(sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.getDiagrams();
           }
           else {
               throw new UnexpectedException(re);
           }
       }
       catch(NullPointerException npe){
           throw new UnexpectedException(npe);
       }
       
   }

   public Diagram loadDiagram(Diagram diagram) throws AuthorizationException, ExpiredSessionException, UnexpectedException {
       try {
           // Returns the fully loaded diagram from the service for the given one.
           return this.service.loadDiagram(diagram, sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.loadDiagram(diagram);
           }
           else {
               throw new UnexpectedException(re);
           }
       }
       catch(NullPointerException npe){
           throw new UnexpectedException(npe);
       }
       
   }  
   
   public Diagram addOrUpdateDiagram(Diagram diagram) throws AuthorizationException, 
        ExpiredSessionException, UnexpectedException, 
        InvalidInputException, LockException, DuplicateEntryException {    
       
       try {
           // Returns the saved diagram as answered by the service; input, lock and duplicate
           // failures keep their types.
           return this.service.addOrUpdateDiagram(diagram, sessionID);
       }
       
       catch(RemoteException re) {
           if(this.handleRemoteException(re)) {
               return this.addOrUpdateDiagram(diagram); 
           }
           else {
               throw new UnexpectedException(re);
           }
       }
       catch(NullPointerException npe){
           throw new UnexpectedException(npe);
       }
       
   }
   
   public void deleteDiagram(Diagram diagram) throws AuthorizationException, ExpiredSessionException, UnexpectedException, LockException {
       
       try {
           // A reconnect repeats the diagram deletion; LockException passes through unchanged.
           this.service.deleteDiagram(diagram, sessionID);
       }
       
       catch(RemoteException re) {
           if(!this.handleRemoteException(re)) {
               throw new UnexpectedException(re);
           }
           else {
               this.deleteDiagram(diagram);
           }
       }
       
       catch(NullPointerException npe){
           throw new UnexpectedException(npe);
       }
       
   }
   
   
}
