/*
 * Answers the console's RMI calls from in-memory maps: most calls first go through session(),
 * which refreshes the session's last-access time and refuses an unknown session or one whose user
 * was deleted. Objects are stored as serialized deep copies made by ObjectGraph, and each answer
 * is another copy; fill() gives that copy the caller's read and write rights, the locks held on it
 * and, for a rule, its project as now stored. Operation rights come from isAdmin and allowed,
 * object rights from permitted, and checkLocks refuses a change while another session holds a lock
 * on the object. A daemon scheduler calls watchTables, which compares each watched table's rows,
 * by row key, with the snapshot from the last read and passes each insert, update or delete to
 * recordChange. The methods that read or change the maps synchronize on the instance, as
 * watchTables does, so the watcher thread and the RMI threads take turns.
 */
package com.dravilin.rbservice.standin;

/*
 * Stand-in for the appliance, the server that commands other machines and that is not rebuilt
 * here: its RBService. It keeps what the console saves in memory and answers from that; it runs no
 * rule against outside systems. It watches the database tables of active real-time rules: their
 * changes are recorded as runs of the rules.
 */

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
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.NotifyException;
import com.dravilin.rbservice.exception.PermissionException;
import com.dravilin.rbservice.exception.ProbeException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.ReplicationException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.AgentInfo;
import com.dravilin.rbservice.model.Assignee;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.DatasourceLink;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.Index;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.MasterAgent;
import com.dravilin.rbservice.model.ObjectDependency;
import com.dravilin.rbservice.model.Operation;
import com.dravilin.rbservice.model.OperationPermission;
import com.dravilin.rbservice.model.Permission;
import com.dravilin.rbservice.model.PrimaryObject;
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
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.diagram.DatasourceNode;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.diagram.DiagramNode;
import com.dravilin.rbservice.model.effect.AssertAction;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.log.*;
import com.dravilin.rbservice.model.patch.ProductPatch;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.DatasourceDependency;
import com.dravilin.rbservice.model.template.FieldBinding;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.HttpDependency;
import com.dravilin.rbservice.model.template.LdapDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.RuleTemplate;
import com.dravilin.rbservice.model.template.TableBinding;
import com.dravilin.rbservice.model.template.TableDependency;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.rbservice.util.NotificationHelper.NotificationType;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The service the console reaches over RMI. Every call but login and getApplianceID names a
 * session; an unknown one is refused with ExpiredSessionException. Objects are kept as copies and
 * handed out as copies, with the caller's rights and the locks held on them filled in.
 */
public class RBServiceStandIn implements RBServiceIF {

	/** The object types a user may be allowed to create. */
	private static final List<String> CREATABLE = Arrays.asList("DS", "PROJECT", "RULE", "REPORT", "USERFUNC", "DIAGRAM");

	/** Actions that would reach an outside system when run. */
	private static final Set<String> OUTSIDE = new HashSet<String>(Arrays.asList("DBAction", "SQLAction", "SMTPAction",
			"HTTPAction", "FileTransferAction", "LDAPAddEntryAction", "LDAPDeleteEntryAction", "LDAPModifyDNAction",
			"LDAPModifyEntryAction", "LDAPQueryAction", "DAVCreateFolderAction", "DAVDeleteAction", "DAVGetAction",
			"DAVListAction", "DAVPutAction", "DAVWriteAction"));

	private static final int LOG_ERROR = 0, LOG_WARN = 1, LOG_INFO = 2;
	/** The port of a database's master agent; no agent runs: start and stop set the status it reports. */
	private static final int AGENT_PORT = 10220;

	private static class Session {
		final RBSession info;
		final int userID;

		Session(RBSession info, int userID) {
			this.info = info;
			this.userID = userID;
		}
	}

	private static class LockEntry {
		final int key;
		final String objectKey;
		final String sessionID;
		final Lock lock;

		LockEntry(int key, String objectKey, String sessionID, Lock lock) {
			this.key = key;
			this.objectKey = objectKey;
			this.sessionID = sessionID;
			this.lock = lock;
		}
	}

	private final NotificationServer notifications;
	private final DatasourceAccess datasourceAccess = new DatasourceAccess();
	private final String applianceID;
	private final Properties settings;

	private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	private final List<LockEntry> locks = new ArrayList<LockEntry>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final Map<Integer, Operation> operations = new LinkedHashMap<Integer, Operation>();
	private final Map<Integer, Datasource> datasources = new LinkedHashMap<Integer, Datasource>();
	private final Map<Integer, Project> projects = new LinkedHashMap<Integer, Project>();
	private final Map<Integer, Rule> rules = new LinkedHashMap<Integer, Rule>();
	private final Map<Integer, Report> reports = new LinkedHashMap<Integer, Report>();
	private final Map<Integer, UserFunction> functions = new LinkedHashMap<Integer, UserFunction>();
	private final Map<Integer, Diagram> diagrams = new LinkedHashMap<Integer, Diagram>();
	private final Map<String, SystemFunction> systemFunctions = SystemFunctions.create();
	private final HashMap<String, ServerProperty> serverProperties = new HashMap<String, ServerProperty>();
	private final Map<Integer, ProductPatch> patches = new LinkedHashMap<Integer, ProductPatch>();
	private final HashMap<Integer, SupportedDBS> datasourceTypes = new LinkedHashMap<Integer, SupportedDBS>();

	/** Log entries, oldest first; action entries by id with their details. */
	private final List<CauseLogEntry> activityLog = new ArrayList<CauseLogEntry>();
	private final Map<Integer, ActionLogEntry> actionLog = new HashMap<Integer, ActionLogEntry>();
	private final List<SystemsLogEntry> systemsLog = new ArrayList<SystemsLogEntry>();
	private final List<SecurityLogEntry> securityLog = new ArrayList<SecurityLogEntry>();

	/** The rules each session last asked bindings for, by rule id. */
	private final Map<String, Set<Integer>> boundRules = new HashMap<String, Set<Integer>>();

	/** The rows last read of each table that an active real-time rule watches, by table code. */
	private final Map<String, Map<List<String>, Map<String, String>>> snapshots = new HashMap<String, Map<List<String>, Map<String, String>>>();
	private final ScheduledExecutorService watcher = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "stand-in table watcher");
		thread.setDaemon(true);
		return thread;
	});

	private int nextID = 1;
	private int nextLogID = 1;
	private int nextLockKey = 1;

	RBServiceStandIn(Properties settings, NotificationServer notifications) {
		this.settings = settings;
		this.notifications = notifications;
		this.applianceID = settings.getProperty("applianceID", "").trim();
		createOperations();
		createDatasourceTypes();
		Group admins = new Group("Administrators", "Users who may do everything", true);
		admins.setGroupType("A");
		Group everyone = new Group("Everyone", "All users", true);
		everyone.setGroupType("E");
		for (Operation operation : operations.values()) {
			if (operation.getOperationCode().startsWith("CREATE_") || operation.getOperationCode().startsWith("VIEW_")) {
				everyone.getOpPermissions().add(OperationPermission.createAllowPermission(operation));
			}
		}
		for (Group group : Arrays.asList(admins, everyone)) {
			group.setId(nextID++);
			groups.put(group.getId(), group);
		}
		User admin = new User(settings.getProperty("admin.name", "admin").trim(), "Administrator",
				Boutros.getOneWayHash(settings.getProperty("admin.password", "")), true);
		admin.setId(nextID++);
		admin.getGroups().add(admins.getId());
		admin.getGroups().add(everyone.getId());
		users.put(admin.getId(), admin);
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith("property.")) {
				serverProperties.put(name.substring("property.".length()), new ServerProperty(settings.getProperty(name).trim()));
			}
		}
		readPatches();
		system("ADMIN", LOG_INFO, "Appliance stand-in " + applianceID + " started", null);
		int seconds = Integer.parseInt(settings.getProperty("watch.seconds", "2").trim());
		watcher.scheduleWithFixedDelay(this::watchTables, seconds, seconds, TimeUnit.SECONDS);
	}

	/** Stops watching the tables of real-time rules. */
	void stopWatching() {
		watcher.shutdownNow();
	}

	private void createOperations() {
		String[][] list = {
				{"ADMIN_USERS", "Manage users", "USER"},
				{"ADMIN_GROUPS", "Manage groups", "GROUP"},
				{"CREATE_DS", "Create datasources", "DS"},
				{"AGENT_DS", "Start and stop agents", "DS"},
				{"CREATE_PROJECT", "Create projects", "PROJECT"},
				{"CREATE_RULE", "Create rules", "RULE"},
				{"ACTIVATE_RULE", "Activate and deactivate rules", "RULE"},
				{"EXECUTE_RULE", "Execute rules now", "RULE"},
				{"CREATE_USERFUNC", "Create user functions", "USERFUNC"},
				{"CREATE_DIAGRAM", "Create diagrams", "DIAGRAM"},
				{"CREATE_REPORT", "Create reports", "REPORT"},
				{"VIEW_ACTIVITY_LOG", "View the activity log", "LOG"},
				{"VIEW_SYSTEM_LOG", "View the system log", "LOG"},
				{"VIEW_SECURITY_LOG", "View the security log", "LOG"},
				{"CANCEL_EFFECTS", "Cancel queued effects", "LOG"},
				{"EDIT_SERVERPROPS", "Change the appliance settings", "SERVERPROP"}};
		for (int i = 0; i < list.length; i++) {
			operations.put(i + 1, new Operation(list[i][0], list[i][1], list[i][2]));
		}
	}

	private void createDatasourceTypes() {
		for (SupportedDBS type : Arrays.asList(
				new SupportedDBS(1, "PostgreSQL", 0, 5432, "www.postgresql.org", true),
				new SupportedDBS(2, "LDAP", 1, 389, "www.openldap.org", false),
				new SupportedDBS(3, "Active Directory", 1, 389, "learn.microsoft.com", false),
				new SupportedDBS(4, "WebDAV", 3, 80, "www.webdav.org", false))) {
			datasourceTypes.put(type.getId(), type);
		}
	}

	private void readPatches() {
		Map<Integer, String[]> lines = new LinkedHashMap<Integer, String[]>();
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith("patch.")) {
				String[] fields = (settings.getProperty(name) + "|||").split("\\|", -1);
				int id = Integer.parseInt(name.substring("patch.".length()).trim());
				lines.put(id, fields);
				patches.put(id, new ProductPatch(id, fields[0].trim(), fields[1].trim(), fields[2].trim()));
			}
		}
		for (Map.Entry<Integer, String[]> line : lines.entrySet()) {
			for (String needed : line.getValue()[3].split(",")) {
				ProductPatch dependency = needed.trim().isEmpty() ? null : patches.get(Integer.valueOf(needed.trim()));
				if (dependency != null) {
					patches.get(line.getKey()).addDependency(dependency);
				}
			}
		}
	}

	//----------------------------------------------------------
	// Sessions, rights, copies, logs
	//----------------------------------------------------------

	/** True for a session that is logged in; the notification server asks this. */
	synchronized boolean isSession(String sessionID) {
		return sessions.containsKey(sessionID);
	}

	private Session session(String sessionID) throws ExpiredSessionException {
		Session session = sessionID == null ? null : sessions.get(sessionID);
		if (session == null || !users.containsKey(session.userID)) {
			throw new ExpiredSessionException("The session has expired or was ended");
		}
		session.info.setLastAccessed(now());
		return session;
	}

	private User user(Session session) {
		return users.get(session.userID);
	}

	private User caller(String sessionID) throws ExpiredSessionException {
		return user(session(sessionID));
	}

	private boolean isAdmin(User user) {
		if (!"U".equals(user.getUserType())) {
			return true;
		}
		for (Integer id : user.getGroups()) {
			Group group = groups.get(id);
			if (group != null && "A".equals(group.getGroupType())) {
				return true;
			}
		}
		return false;
	}

	private void requireAdmin(User user) throws AuthorizationException {
		if (!isAdmin(user)) {
			throw new AuthorizationException("Only an administrator may do this");
		}
	}

	private static String opPermission(Set<OperationPermission> permissions, String code) {
		String type = null;
		if (permissions != null) {
			for (OperationPermission permission : permissions) {
				if (permission.getOperation().getOperationCode().equals(code)) {
					type = permission.getPermissionType();
				}
			}
		}
		return type;
	}

	/** The user's own allow or deny decides; otherwise a deny of any group, then an allow of any. */
	private boolean allowed(User user, String code) {
		if (isAdmin(user)) {
			return true;
		}
		String own = opPermission(user.getOpPermissions(), code);
		if (own != null) {
			return "A".equals(own);
		}
		boolean allow = false;
		for (Integer id : user.getGroups()) {
			Group group = groups.get(id);
			String type = group == null || !group.isActive() ? null : opPermission(group.getOpPermissions(), code);
			if ("D".equals(type)) {
				return false;
			}
			allow |= "A".equals(type);
		}
		return allow;
	}

	private void require(User user, String code) throws AuthorizationException {
		if (!allowed(user, code)) {
			String name = code;
			for (Operation operation : operations.values()) {
				if (operation.getOperationCode().equals(code)) {
					name = operation.getName();
				}
			}
			throw new AuthorizationException("You are not allowed to: " + name);
		}
	}

	/** Admins and owners may; else the user's own allow or deny, then any group's deny, then any group's allow. */
	private boolean permitted(User user, PrimaryObject object, boolean write) {
		if (isAdmin(user) || (object.getOwner() != null && object.getOwner().getId() == user.getId())) {
			return true;
		}
		String own = null;
		boolean groupAllow = false;
		boolean groupDeny = false;
		for (Permission permission : object.getPermissions()) {
			String value = write ? permission.getWritePermission() : permission.getReadPermission();
			Assignee assignee = permission.getAssignee();
			if (assignee instanceof User && assignee.getId() == user.getId()) {
				own = value;
			} else if (assignee instanceof Group && user.getGroups().contains(assignee.getId())) {
				groupDeny |= "D".equals(value);
				groupAllow |= "A".equals(value);
			}
		}
		if (own != null && !"I".equals(own)) {
			return "A".equals(own);
		}
		return groupAllow && !groupDeny;
	}

	private void requireRead(User user, PrimaryObject object) throws AuthorizationException {
		if (!permitted(user, object, false)) {
			throw new AuthorizationException("You may not read '" + object.getName() + "'");
		}
	}

	private void requireWrite(User user, PrimaryObject object) throws AuthorizationException {
		if (!permitted(user, object, true)) {
			throw new AuthorizationException("You may not change '" + object.getName() + "'");
		}
	}

	private static String key(RBObject object) {
		return object.getType() + ":" + object.getId();
	}

	/** A change is refused while another session holds a lock on the object. */
	private void checkLocks(Session session, RBObject object) throws LockException {
		for (LockEntry entry : locks) {
			if (entry.objectKey.equals(key(object)) && !entry.sessionID.equals(session.info.getSessionID())) {
				throw new LockException("'" + object.getName() + "' is locked by " + entry.lock.getUser().getName());
			}
		}
	}

	/** The stored object of the same type and id, or null. */
	private RBObject stored(RBObject object) {
		if (object == null) {
			return null;
		}
		Map<Integer, ? extends RBObject> store = store(object.getType());
		return store == null ? null : store.get(object.getId());
	}

	private Map<Integer, ? extends RBObject> store(String type) {
		switch (type) {
			case "DS": return datasources;
			case "PROJECT": return projects;
			case "RULE": return rules;
			case "REPORT": return reports;
			case "USERFUNC": return functions;
			case "DIAGRAM": return diagrams;
			case "USER": return users;
			case "GROUP": return groups;
			default: return null;
		}
	}

	/** A copy for the session: its rights on the object and the locks held on it filled in. */
	private <T extends RBObject> T out(Session session, T object) {
		T copy = ObjectGraph.copy(object);
		fill(session, copy);
		return copy;
	}

	private void fill(Session session, RBObject copy) {
		copy.getLocks().clear();
		for (LockEntry entry : locks) {
			if (entry.objectKey.equals(key(copy))) {
				copy.getLocks().add(entry.lock);
			}
		}
		if (copy instanceof PrimaryObject) {
			PrimaryObject object = (PrimaryObject) copy;
			object.setReadable(permitted(user(session), object, false));
			object.setWritable(permitted(user(session), object, true));
			object.setLoaded(true);
		}
		if (copy instanceof Rule) {
			Rule rule = (Rule) copy;
			Project project = rule.getProject() == null ? null : projects.get(rule.getProject().getId());
			if (project != null) {
				rule.setProject(ObjectGraph.copy(project));
			}
		}
	}

	private <T extends RBObject> Map<Integer, T> outAll(Session session, Collection<T> objects, boolean readableOnly) {
		Map<Integer, T> result = new LinkedHashMap<Integer, T>();
		for (T object : objects) {
			if (readableOnly && object instanceof PrimaryObject && !permitted(user(session), (PrimaryObject) object, false)) {
				continue;
			}
			result.put(object.getId(), out(session, object));
		}
		return result;
	}

	/** Keeps a copy of the object, without locks, giving it an id when it has none. */
	private <T extends RBObject> T keep(Map<Integer, T> store, T object) {
		T copy = ObjectGraph.copy(object);
		copy.getLocks().clear();
		if (copy.getId() == 0) {
			copy.setId(nextID++);
		}
		store.put(copy.getId(), copy);
		return copy;
	}

	private static String checkName(String name) throws InvalidInputException {
		if (name == null || name.trim().isEmpty()) {
			throw new InvalidInputException("A name is required");
		}
		return name.trim();
	}

	private static boolean nameTaken(Collection<? extends RBObject> objects, String name, int exceptID) {
		for (RBObject object : objects) {
			if (object.getId() != exceptID && object.getName() != null && object.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static void checkUnique(Collection<? extends RBObject> objects, RBObject object) throws DuplicateEntryException {
		if (nameTaken(objects, object.getName(), object.getId())) {
			throw new DuplicateEntryException("The name '" + object.getName() + "' is already used");
		}
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private static String clientHost() {
		try {
			return RemoteServer.getClientHost();
		} catch (ServerNotActiveException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	private void security(String type, String user, String message) {
		securityLog.add(new SecurityLogEntry(nextLogID++, type, user, clientHost(), now(), message));
		trim(securityLog, "SecurityLog", SecurityLogEntry::getEventTime);
	}

	private void system(String system, int level, String message, String extra1) {
		systemsLog.add(new SystemsLogEntry(nextLogID++, system, level, now(), message, extra1));
		trim(systemsLog, "SystemLog", SystemsLogEntry::getEventTime);
	}

	/** Drops the oldest entries beyond the log's LimitRows and those older than its LimitDays. */
	private <T> void trim(List<T> log, String name, java.util.function.Function<T, Timestamp> time) {
		int rows = intProperty(name + "::LimitRows");
		int days = intProperty(name + "::LimitDays");
		while (rows > 0 && log.size() > rows) {
			log.remove(0);
		}
		long oldest = System.currentTimeMillis() - days * 86400000L;
		while (days > 0 && !log.isEmpty() && time.apply(log.get(0)).getTime() < oldest) {
			log.remove(0);
		}
	}

	private int intProperty(String name) {
		ServerProperty property = serverProperties.get(name);
		try {
			return property == null ? 0 : Integer.parseInt(property.getValue().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Ends a session: its locks go, its notification connection closes. */
	private void endSession(String sessionID, String message) {
		Session session = sessions.remove(sessionID);
		if (session == null) {
			return;
		}
		locks.removeIf(entry -> entry.sessionID.equals(sessionID));
		boundRules.remove(sessionID);
		notifications.disconnect(sessionID);
		User user = users.get(session.userID);
		security("LOGOUT", user == null ? null : user.getName(), message);
	}

	/** Drops the locks held on a deleted object. */
	private void forget(RBObject object) {
		locks.removeIf(entry -> entry.objectKey.equals(key(object)));
	}

	private List<PrimaryObject> allPrimaryObjects() {
		List<PrimaryObject> all = new ArrayList<PrimaryObject>();
		all.addAll(datasources.values());
		all.addAll(projects.values());
		all.addAll(rules.values());
		all.addAll(reports.values());
		all.addAll(functions.values());
		all.addAll(diagrams.values());
		return all;
	}

	//----------------------------------------------------------
	// Login and users
	//----------------------------------------------------------

	public synchronized String login(String username, String password)
			throws RemoteException, AuthenticationException, InactiveUserException {
		User user = null;
		for (User candidate : users.values()) {
			if (candidate.getName().equalsIgnoreCase(username == null ? "" : username.trim())) {
				user = candidate;
			}
		}
		if (user == null || !Objects.equals(user.getPassword(), password)) {
			security("LOGINFAIL", username, "Invalid user name or password");
			throw new AuthenticationException("Invalid user name or password");
		}
		if (!user.isActive()) {
			security("LOGINFAIL", username, "The user is inactive");
			throw new InactiveUserException("The user '" + user.getName() + "' is inactive");
		}
		String sessionID = UUID.randomUUID().toString();
		sessions.put(sessionID, new Session(new RBSession(sessionID, user, clientHost(), now()), user.getId()));
		user.recordLogin();
		security("LOGIN", user.getName(), "Logged in");
		return sessionID;
	}

	public synchronized User getUserByName(String username, String sessionID)
			throws RemoteException, ExpiredSessionException, FinderException {
		Session session = session(sessionID);
		for (User user : users.values()) {
			if (user.getName().equalsIgnoreCase(username)) {
				return out(session, user);
			}
		}
		throw new FinderException("No user named '" + username + "'");
	}

	public synchronized void logout(String sessionID) throws RemoteException {
		endSession(sessionID, "Logged out");
	}

	public String getApplianceID() throws RemoteException {
		return applianceID;
	}

	public synchronized User changePassword(String newPassword, String oldPassword, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException {
		Session session = session(sessionID);
		User user = user(session);
		if (!Objects.equals(user.getPassword(), oldPassword)) {
			throw new AuthorizationException("The current password is incorrect");
		}
		checkLocks(session, user);
		user.setPassword(newPassword);
		user.setLastUpdated(now());
		security("PASSCHANGE", user.getName(), "Changed own password");
		return out(session, user);
	}

	public synchronized void sendAdminMessageToUser(String destinationSessionID, String message, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException {
		requireAdmin(caller(sessionID));
		if (!sessions.containsKey(destinationSessionID)) {
			throw new UnexpectedException("The session has ended");
		}
		if (!notifications.send(destinationSessionID, message, NotificationType.AdminMessage)) {
			throw new UnexpectedException("The session receives no messages");
		}
	}

	public synchronized void sendAdminMessageToAllUsers(String message, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException {
		requireAdmin(caller(sessionID));
		notifications.sendAll(message, NotificationType.AdminMessage);
	}

	public synchronized Map<Integer, ProductPatch> getAllProductPatches(String sessionID)
			throws RemoteException, ExpiredSessionException {
		session(sessionID);
		return ObjectGraph.copy(new LinkedHashMap<Integer, ProductPatch>(patches));
	}

	public synchronized boolean checkProductPatches(String sessionID) throws RemoteException, ExpiredSessionException {
		session(sessionID);
		return !patches.isEmpty();
	}

	public synchronized Map<Integer, User> getAllUsers(String sessionID) throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		return outAll(session, users.values(), false);
	}

	public synchronized Map<Integer, Group> getAllGroups(String sessionID) throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		return outAll(session, groups.values(), false);
	}

	public synchronized Map<Integer, Group> getGroupsByUser(User user, String sessionID)
			throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		Map<Integer, Group> result = new LinkedHashMap<Integer, Group>();
		User stored = users.get(user.getId());
		if (stored != null) {
			for (Group group : groups.values()) {
				if (stored.getGroups().contains(group.getId())) {
					result.put(group.getId(), out(session, group));
				}
			}
		}
		return result;
	}

	public synchronized Map<Integer, Operation> getAllOperations(String sessionID) throws RemoteException, ExpiredSessionException {
		session(sessionID);
		return ObjectGraph.copy(new LinkedHashMap<Integer, Operation>(operations));
	}

	public synchronized void deleteUser(User user, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, IllegalModificationException, LockException {
		Session session = session(sessionID);
		User caller = user(session);
		require(caller, "ADMIN_USERS");
		User stored = users.get(user.getId());
		if (stored == null) {
			return;
		}
		if (stored.getId() == caller.getId() || !"U".equals(stored.getUserType())) {
			throw new IllegalModificationException("The user '" + stored.getName() + "' cannot be deleted");
		}
		checkLocks(session, stored);
		users.remove(stored.getId());
		forget(stored);
		for (Session other : new ArrayList<Session>(sessions.values())) {
			if (other.userID == stored.getId()) {
				endSession(other.info.getSessionID(), "User deleted");
			}
		}
		for (PrimaryObject object : allPrimaryObjects()) {
			object.getPermissions().removeIf(p -> p.getAssignee() instanceof User && p.getAssignee().getId() == stored.getId());
		}
		system("ADMIN", LOG_INFO, "User '" + stored.getName() + "' deleted by " + caller.getName(), null);
	}

	public synchronized User addOrUpdateUser(User user, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, InvalidInputException, DuplicateEntryException, LockException {
		Session session = session(sessionID);
		User caller = user(session);
		User stored = users.get(user.getId());
		boolean self = stored != null && stored.getId() == caller.getId();
		if (!self) {
			require(caller, "ADMIN_USERS");
		}
		if (user.getId() != 0 && stored == null) {
			throw new InvalidInputException("The user no longer exists");
		}
		user.setName(checkName(user.getName()));
		checkUnique(users.values(), user);
		if (stored != null) {
			checkLocks(session, stored);
		}
		User kept = ObjectGraph.copy(user);
		kept.getLocks().clear();
		if (stored == null) {
			kept.setId(nextID++);
			kept.setUserType("U");
		} else {
			kept.setUserType(stored.getUserType());
			if (kept.getPassword() == null) {
				kept.setPassword(stored.getPassword());
			}
			if (self && !allowed(caller, "ADMIN_USERS")) {
				kept.setGroups(stored.getGroups());
				kept.setOpPermissions(stored.getOpPermissions());
				kept.setActive(stored.isActive());
			}
		}
		kept.getGroups().retainAll(groups.keySet());
		kept.setLastUpdated(now());
		users.put(kept.getId(), kept);
		if (stored != null && !Objects.equals(stored.getPassword(), kept.getPassword())) {
			security("PASSCHANGE", kept.getName(), "Password set by " + caller.getName());
		}
		system("ADMIN", LOG_INFO, "User '" + kept.getName() + "' " + (stored == null ? "created" : "changed") + " by " + caller.getName(), null);
		return out(session, kept);
	}

	public synchronized void deleteGroup(Group group, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, IllegalModificationException, LockException {
		Session session = session(sessionID);
		User caller = user(session);
		require(caller, "ADMIN_GROUPS");
		Group stored = groups.get(group.getId());
		if (stored == null) {
			return;
		}
		if (!"U".equals(stored.getGroupType())) {
			throw new IllegalModificationException("The group '" + stored.getName() + "' cannot be deleted");
		}
		checkLocks(session, stored);
		groups.remove(stored.getId());
		forget(stored);
		for (User user : users.values()) {
			user.getGroups().remove(stored.getId());
		}
		for (PrimaryObject object : allPrimaryObjects()) {
			object.getPermissions().removeIf(p -> p.getAssignee() instanceof Group && p.getAssignee().getId() == stored.getId());
		}
		system("ADMIN", LOG_INFO, "Group '" + stored.getName() + "' deleted by " + caller.getName(), null);
	}

	public synchronized Group addOrUpdateGroup(Group group, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, InvalidInputException, DuplicateEntryException, LockException {
		Session session = session(sessionID);
		User caller = user(session);
		require(caller, "ADMIN_GROUPS");
		Group stored = groups.get(group.getId());
		if (group.getId() != 0 && stored == null) {
			throw new InvalidInputException("The group no longer exists");
		}
		group.setName(checkName(group.getName()));
		checkUnique(groups.values(), group);
		if (stored != null) {
			checkLocks(session, stored);
		}
		group.setGroupType(stored == null ? "U" : stored.getGroupType());
		Group kept = keep(groups, group);
		system("ADMIN", LOG_INFO, "Group '" + kept.getName() + "' " + (stored == null ? "created" : "changed") + " by " + caller.getName(), null);
		return out(session, kept);
	}

	public synchronized Set<RBSession> getAllSessions(String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException {
		Session session = session(sessionID);
		requireAdmin(user(session));
		Set<RBSession> result = new LinkedHashSet<RBSession>();
		for (Session other : sessions.values()) {
			RBSession info = new RBSession(other.info.getSessionID(), out(session, users.get(other.userID)),
					other.info.getIpAddress(), other.info.getTimeCreated());
			info.setLastAccessed(other.info.getLastAccessed());
			result.add(info);
		}
		return result;
	}

	public synchronized void terminateSession(String targetSessionID, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException {
		User caller = caller(sessionID);
		requireAdmin(caller);
		endSession(targetSessionID, "Session ended by " + caller.getName());
	}

	public synchronized int getObjectCount(String objectType, String sessionID) throws RemoteException, ExpiredSessionException {
		User caller = caller(sessionID);
		Map<Integer, ? extends RBObject> store = store(objectType);
		int count = 0;
		if (store != null) {
			for (RBObject object : store.values()) {
				if (!(object instanceof PrimaryObject) || permitted(caller, (PrimaryObject) object, false)) {
					count++;
				}
			}
		}
		return count;
	}

	//----------------------------------------------------------
	// Locks, owners, permissions
	//----------------------------------------------------------

	/** The stored object to lock, checked for existence, age and the caller's right to change it. */
	private RBObject lockTarget(User caller, RBObject object) throws AuthorizationException, IntegrityException {
		RBObject stored = stored(object);
		if (store(object.getType()) != null && stored == null) {
			throw new IntegrityException("'" + object.getName() + "' no longer exists");
		}
		if (stored instanceof Rule && object instanceof Rule && ((Rule) object).getLastUpdated() != null
				&& ((Rule) object).getLastUpdated().before(((Rule) stored).getLastUpdated())) {
			throw new IntegrityException("'" + object.getName() + "' was changed by someone else");
		}
		if (stored instanceof PrimaryObject) {
			requireWrite(caller, (PrimaryObject) stored);
		} else if (stored instanceof User && stored.getId() != caller.getId()) {
			require(caller, "ADMIN_USERS");
		} else if (stored instanceof Group) {
			require(caller, "ADMIN_GROUPS");
		}
		return stored == null ? object : stored;
	}

	private RBObject lockResult(Session session, RBObject object) {
		RBObject stored = stored(object);
		return out(session, stored == null ? object : stored);
	}

	public synchronized RBObject acquireLock(RBObject object, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, IntegrityException {
		Session session = session(sessionID);
		RBObject target = lockTarget(user(session), object);
		for (LockEntry entry : locks) {
			if (entry.objectKey.equals(key(target)) && "X".equals(entry.lock.getLockType())) {
				if (entry.sessionID.equals(sessionID)) {
					return lockResult(session, object);
				}
				throw new LockException("'" + target.getName() + "' is locked by " + entry.lock.getUser().getName());
			}
		}
		checkLocks(session, target);
		RBObject locked = ObjectGraph.copy(target);
		locked.getLocks().clear();
		locks.add(new LockEntry(nextLockKey++, key(target), sessionID, new Lock("X", ObjectGraph.copy(user(session)), locked)));
		return lockResult(session, object);
	}

	public synchronized RBObject acquireReadLock(RBObject object, String sessionID) throws RemoteException,
			ExpiredSessionException, LockException, IntegrityException {
		Session session = session(sessionID);
		RBObject stored = stored(object);
		if (store(object.getType()) != null && stored == null) {
			throw new IntegrityException("'" + object.getName() + "' no longer exists");
		}
		RBObject target = stored == null ? object : stored;
		boolean held = false;
		for (LockEntry entry : locks) {
			if (entry.objectKey.equals(key(target))) {
				if ("X".equals(entry.lock.getLockType()) && !entry.sessionID.equals(sessionID)) {
					throw new LockException("'" + target.getName() + "' is locked by " + entry.lock.getUser().getName());
				}
				held |= "R".equals(entry.lock.getLockType()) && entry.sessionID.equals(sessionID);
			}
		}
		if (!held) {
			RBObject locked = ObjectGraph.copy(target);
			locked.getLocks().clear();
			locks.add(new LockEntry(nextLockKey++, key(target), sessionID, new Lock("R", ObjectGraph.copy(user(session)), locked)));
		}
		return lockResult(session, object);
	}

	/** Releases the exclusive lock; one held by another session only an administrator may release. */
	public synchronized RBObject releaseLock(RBObject object, String sessionID) throws RemoteException,
			ExpiredSessionException, LockException {
		Session session = session(sessionID);
		for (LockEntry entry : new ArrayList<LockEntry>(locks)) {
			if (entry.objectKey.equals(key(object)) && "X".equals(entry.lock.getLockType())) {
				if (!entry.sessionID.equals(sessionID) && !isAdmin(user(session))) {
					throw new LockException("'" + object.getName() + "' is locked by " + entry.lock.getUser().getName());
				}
				locks.remove(entry);
			}
		}
		return lockResult(session, object);
	}

	public synchronized void releaseReadLockAdmin(Lock lock, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException {
		requireAdmin(caller(sessionID));
		String objectKey = lock.getObjectType() + ":" + lock.getObjectID();
		if (!locks.removeIf(entry -> entry.objectKey.equals(objectKey) && entry.lock.getLockType().equals(lock.getLockType())
				&& entry.lock.getUserID() == lock.getUserID())) {
			throw new LockException("The lock is no longer held");
		}
	}

	public synchronized RBObject releaseReadLock(RBObject object, String sessionID) throws RemoteException,
			ExpiredSessionException {
		Session session = session(sessionID);
		locks.removeIf(entry -> entry.objectKey.equals(key(object)) && "R".equals(entry.lock.getLockType())
				&& entry.sessionID.equals(sessionID));
		return lockResult(session, object);
	}

	public synchronized HashMap<Integer, Lock> getAllLocks(String sessionID) throws RemoteException, ExpiredSessionException {
		session(sessionID);
		HashMap<Integer, Lock> result = new LinkedHashMap<Integer, Lock>();
		for (LockEntry entry : locks) {
			Lock lock = ObjectGraph.copy(entry.lock);
			lock.setId(entry.key);
			result.put(entry.key, lock);
		}
		return result;
	}

	public synchronized void changeOwner(RBObject object, String sessionID) throws RemoteException, AuthorizationException,
			LockException, ExpiredSessionException, PermissionException {
		Session session = session(sessionID);
		User caller = user(session);
		requireAdmin(caller);
		RBObject stored = stored(object);
		if (!(stored instanceof PrimaryObject)) {
			throw new PermissionException("'" + object.getName() + "' has no owner to change");
		}
		User owner = object.getOwner() == null ? null : users.get(object.getOwner().getId());
		if (owner == null) {
			throw new PermissionException("The new owner is no user of this appliance");
		}
		checkLocks(session, stored);
		stored.setOwner(ObjectGraph.copy(owner));
		system("ADMIN", LOG_INFO, "Owner of '" + stored.getName() + "' set to " + owner.getName() + " by " + caller.getName(), null);
	}

	public synchronized HashMap<RBObject, String> setPermissions(Set<RBObject> objects, String sessionID)
			throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		User caller = user(session);
		HashMap<RBObject, String> errors = new HashMap<RBObject, String>();
		for (RBObject object : objects) {
			RBObject stored = stored(object);
			if (!(stored instanceof PrimaryObject) || !(object instanceof PrimaryObject)) {
				errors.put(object, "The object no longer exists");
				continue;
			}
			PrimaryObject target = (PrimaryObject) stored;
			if (!isAdmin(caller) && (target.getOwner() == null || target.getOwner().getId() != caller.getId())) {
				errors.put(object, "Only the owner or an administrator may set its permissions");
				continue;
			}
			try {
				checkLocks(session, target);
			} catch (LockException e) {
				errors.put(object, e.getMessage());
				continue;
			}
			target.setPermissions(ObjectGraph.copy(new HashSet<Permission>(((PrimaryObject) object).getPermissions())));
			system("ADMIN", LOG_INFO, "Permissions of '" + target.getName() + "' set by " + caller.getName(), null);
		}
		return errors;
	}

	public synchronized boolean canCreateObject(String objectType, String sessionID) throws RemoteException,
			ExpiredSessionException, InvalidInputException {
		User caller = caller(sessionID);
		if (!CREATABLE.contains(objectType)) {
			throw new InvalidInputException("Unknown object type: " + objectType);
		}
		return allowed(caller, "CREATE_" + objectType);
	}

	//----------------------------------------------------------
	// Datasources
	//----------------------------------------------------------

	public synchronized Map<Integer, Datasource> getAllDatasources(boolean readableOnly, boolean includeVirtual, String sessionID)
			throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		List<Datasource> shown = new ArrayList<Datasource>();
		for (Datasource ds : datasources.values()) {
			if (includeVirtual || !ds.isVirtual()) {
				shown.add(ds);
			}
		}
		return outAll(session, shown, readableOnly);
	}

	private Datasource storedDatasource(int id) throws FinderException {
		Datasource ds = datasources.get(id);
		if (ds == null) {
			throw new FinderException("No datasource with id " + id);
		}
		return ds;
	}

	public synchronized Datasource loadDatasource(int datasourceID, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, FinderException {
		Session session = session(sessionID);
		Datasource ds = storedDatasource(datasourceID);
		requireRead(user(session), ds);
		return out(session, ds);
	}

	public synchronized Datasource addOrUpdateDatasource(Datasource datasource, String sessionID) throws RemoteException,
			InvalidInputException, AuthorizationException, ExpiredSessionException, LockException, DuplicateEntryException {
		Session session = session(sessionID);
		User caller = user(session);
		Datasource stored = datasources.get(datasource.getId());
		if (datasource.getId() != 0 && stored == null) {
			throw new InvalidInputException("The datasource no longer exists");
		}
		if (stored == null) {
			require(caller, "CREATE_DS");
			datasource.setOwner(caller);
		} else {
			requireWrite(caller, stored);
			checkLocks(session, stored);
			datasource.setStatus(stored.getStatus());
		}
		datasource.setName(checkName(datasource.getName()));
		if (datasource.getDatasourceType() == null || !datasourceTypes.containsKey(datasource.getDatasourceType().getId())) {
			throw new InvalidInputException("Unknown datasource type");
		}
		checkUnique(datasources.values(), datasource);
		if (datasource.getAgentInfo() == null && datasource.getDatasourceType().isCauseEnabled()) {
			// the database's monitoring agent, on the database's host, stopped until started
			datasource.setAgentInfo(new AgentInfo(new MasterAgent(datasource.getHost(), AGENT_PORT), 60, 10, 3, 60));
			datasource.getAgentInfo().setEnabled(true);
		} else if (stored != null && stored.getAgentInfo() != null && datasource.getAgentInfo() != null) {
			// the status is what the agent reports, not a setting the console sends
			datasource.getAgentInfo().setStatus(stored.getAgentInfo().getStatus());
		}
		if (datasource.getAgentInfo() != null && datasource.getAgentInfo().getId() == 0) {
			datasource.getAgentInfo().setId(nextID++);
		}
		datasource.setVirtual(false);
		Datasource kept = keep(datasources, datasource);
		system("CMGR", LOG_INFO, "Datasource '" + kept.getName() + "' " + (stored == null ? "created" : "changed") + " by " + caller.getName(), null);
		return out(session, kept);
	}

	public synchronized Datasource renameDatasource(Datasource datasource, String sessionID) throws RemoteException,
			InvalidInputException, AuthorizationException, ExpiredSessionException, LockException, DuplicateEntryException {
		Session session = session(sessionID);
		Datasource stored = datasources.get(datasource.getId());
		if (stored == null) {
			throw new InvalidInputException("The datasource no longer exists");
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		datasource.setName(checkName(datasource.getName()));
		checkUnique(datasources.values(), datasource);
		stored.setName(datasource.getName());
		return out(session, stored);
	}

	/** Refused while rules outside event probes use it; the event probes that do go with it. */
	public synchronized void deleteDatasource(Datasource datasource, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, DependencyException, LockException {
		Session session = session(sessionID);
		Datasource stored = datasources.get(datasource.getId());
		if (stored == null) {
			return;
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		Set<Project> probes = new LinkedHashSet<Project>();
		for (Rule rule : rules.values()) {
			if (datasourceUse(rule).containsKey(stored.getId())) {
				Project project = rule.getProject() == null ? null : projects.get(rule.getProject().getId());
				if (project == null || !"EVP".equals(project.getProjectType())) {
					throw new DependencyException("The rule '" + rule.getName() + "' uses '" + stored.getName() + "'");
				}
				probes.add(project);
			}
		}
		for (Project project : projects.values()) {
			if (project instanceof EventProbeProject && ((EventProbeProject) project).getMonitoredDatasource() != null
					&& ((EventProbeProject) project).getMonitoredDatasource().getId() == stored.getId()) {
				probes.add(project);
			}
		}
		for (Project probe : probes) {
			checkLocks(session, probe);
		}
		for (Project probe : probes) {
			rules.values().removeIf(rule -> rule.getProject() != null && rule.getProject().getId() == probe.getId());
			projects.remove(probe.getId());
		}
		datasources.remove(stored.getId());
		forget(stored);
		system("CMGR", LOG_INFO, "Datasource '" + stored.getName() + "' deleted by " + user(session).getName(), null);
	}

	/** The stored datasource of the same id, or the given one while it is not saved. */
	private Datasource current(Datasource datasource) {
		Datasource stored = datasource == null ? null : datasources.get(datasource.getId());
		return stored == null ? datasource : ObjectGraph.copy(stored);
	}

	private Datasource readable(Session session, Datasource datasource) throws AuthorizationException {
		Datasource ds = current(datasource);
		if (ds != null && ds.getId() != 0) {
			requireRead(user(session), ds);
		}
		return ds;
	}

	public synchronized void refreshDatasource(Datasource datasource, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, DependencyException, RemoteSQLException,
			UnexpectedException, ConnectException {
		Session session = session(sessionID);
		datasourceAccess.refreshDatasource(readable(session, datasource), ruleUses(datasource.getId() + ":", false));
	}

	public synchronized Set<KeyValue> testDatasourceConnection(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, ConnectException {
		Session session = session(sessionID);
		readable(session, datasource);
		Datasource stored = datasources.get(datasource.getId());
		try {
			// what the console sent: the settings may be edited and not yet saved
			Set<KeyValue> values = datasourceAccess.testDatasourceConnection(datasource);
			if (stored != null) {
				stored.setStatus(1);
				system("CMGR", LOG_INFO, "Connected to datasource '" + stored.getName() + "'", null);
			}
			return values;
		} catch (ConnectException e) {
			if (stored != null) {
				stored.setStatus(2);
				system("CMGR", LOG_ERROR, "Could not connect to datasource '" + stored.getName() + "': " + e.getMessage(), null);
			}
			throw e;
		}
	}

	public synchronized HashMap<Integer, SupportedDBS> getAllDatasourceTypes(String sessionID) throws RemoteException,
			ExpiredSessionException {
		session(sessionID);
		return ObjectGraph.copy(datasourceTypes);
	}

	public synchronized HashMap<Integer, Table> getTablesByDatabase(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		return datasourceAccess.getTablesByDatabase(readable(session, datasource));
	}

	public synchronized void updateTableSettings(Set<Table> tables, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, InvalidInputException, KeyException,
			UnexpectedException {
		Session session = session(sessionID);
		for (Table table : tables) {
			Datasource stored = table.getDatabase() == null ? null : datasources.get(table.getDatabase().getId());
			if (stored != null) {
				requireWrite(user(session), stored);
				checkLocks(session, stored);
				Table now = datasourceAccess.getTablesByDatabase(current(stored)).get(table.getId());
				if (now != null && !columnNames(now.getPrimaryKeys()).equals(columnNames(table.getPrimaryKeys()))
						&& !ruleUses(table.getCode(), true).isEmpty()) {
					throw new KeyException(table.getFullName());
				}
			}
		}
		datasourceAccess.updateTableSettings(tables);
	}

	private static Set<String> columnNames(Set<Column> columns) {
		Set<String> names = new HashSet<String>();
		for (Column column : columns) {
			names.add(column.getName());
		}
		return names;
	}

	/** The codes of the tables and columns that rules (only active ones when asked) use, starting with the prefix. */
	private Set<String> ruleUses(String prefix, boolean activeOnly) {
		Set<String> used = new HashSet<String>();
		for (Rule rule : rules.values()) {
			if (rule.isActive() || !activeOnly) {
				for (Table table : ObjectGraph.collect(ruleParts(rule), Table.class)) {
					used.add(table.getCode());
				}
				for (Column column : ObjectGraph.collect(ruleParts(rule), Column.class)) {
					used.add(column.getCode());
				}
			}
		}
		used.removeIf(code -> !code.startsWith(prefix));
		return used;
	}

	public synchronized HashMap<Integer, Column> getColumnsByTable(Table table, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException, ConnectException, RemoteSQLException,
			DependencyException {
		Session session = session(sessionID);
		readable(session, table.getDatabase());
		return datasourceAccess.getColumnsByTable(table);
	}

	public synchronized List<Index> getIndexesByTable(Table table, boolean unique, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		readable(session, table.getDatabase());
		return datasourceAccess.getIndexesByTable(table, unique);
	}

	public synchronized HashMap<Integer, Set<Column>> getColumnsByDatasource(Datasource ds, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, ConnectException,
			RemoteSQLException, DependencyException {
		Session session = session(sessionID);
		return datasourceAccess.getColumnsByDatasource(readable(session, ds));
	}

	public synchronized List<ResultVariable> getColumnsFromSQL(String sql, Datasource ds, String sessionID)
			throws RemoteException, RemoteSQLException, ConnectException, InvalidInputException, AuthorizationException,
			ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		return datasourceAccess.getColumnsFromSQL(sql, readable(session, ds));
	}

	/** The master agents the settings name and those the datasources' agent settings name. */
	public synchronized Set<MasterAgent> getAllMasterAgents(String sessionID) throws RemoteException, ExpiredSessionException {
		session(sessionID);
		Map<String, MasterAgent> agents = new LinkedHashMap<String, MasterAgent>();
		for (String agent : settings.getProperty("masterAgents", "").split(",")) {
			int colon = agent.lastIndexOf(':');
			if (colon > 0) {
				String host = agent.substring(0, colon).trim();
				int port = Integer.parseInt(agent.substring(colon + 1).trim());
				agents.put(host + ":" + port, new MasterAgent(host, port));
			}
		}
		for (Datasource ds : datasources.values()) {
			MasterAgent agent = ds.getAgentInfo() == null ? null : ds.getAgentInfo().getMasterAgent();
			if (agent != null && agent.getHostname() != null) {
				agents.putIfAbsent(agent.getHostname() + ":" + agent.getPort(), ObjectGraph.copy(agent));
			}
		}
		return new LinkedHashSet<MasterAgent>(agents.values());
	}

	private Datasource agentStatus(Datasource datasource, String sessionID, String status) throws AuthorizationException,
			ExpiredSessionException, NotifyException {
		Session session = session(sessionID);
		Datasource stored = datasources.get(datasource.getId());
		if (stored == null || stored.getAgentInfo() == null) {
			throw new NotifyException("'" + datasource.getName() + "' has no agent");
		}
		if (status == null) {
			requireRead(user(session), stored);
		} else {
			require(user(session), "AGENT_DS");
			requireWrite(user(session), stored);
			AgentInfo agent = stored.getAgentInfo();
			agent.setStatus(status);
			system("AGENT", LOG_INFO, "Agent of '" + stored.getName() + "' " + status.toLowerCase() + " by " + user(session).getName(),
					String.valueOf(agent.getId()));
		}
		return out(session, stored);
	}

	public synchronized Datasource stopAgent(Datasource datasource, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, NotifyException {
		return agentStatus(datasource, sessionID, "Stopped");
	}

	public synchronized Datasource startAgent(Datasource datasource, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, NotifyException {
		return agentStatus(datasource, sessionID, "Running");
	}

	public synchronized Datasource updateAgentStatus(Datasource datasource, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, NotifyException {
		return agentStatus(datasource, sessionID, null);
	}

	//----------------------------------------------------------
	// What rules use
	//----------------------------------------------------------

	/** The parts of a rule that may name other objects: its cause and its effects. */
	private static List<Object> ruleParts(Rule rule) {
		List<Object> parts = new ArrayList<Object>();
		parts.add(rule.getCause());
		parts.add(rule.getEffects());
		return parts;
	}

	/** For each datasource the rule uses, by id: the datasource and whether it is read, written, the cause. */
	private Map<Integer, KeyValue> datasourceUse(Rule rule) {
		Map<Integer, KeyValue> use = new LinkedHashMap<Integer, KeyValue>();
		for (Datasource ds : ObjectGraph.collect(ruleParts(rule), Datasource.class)) {
			use.putIfAbsent(ds.getId(), new KeyValue(ds, new boolean[3]));
		}
		if (rule.getCause() instanceof TriggeredCause) {
			TriggeredCause cause = (TriggeredCause) rule.getCause();
			if (cause.getTable() != null) {
				flags(use, cause.getTable().getDatabase(), 2);
			}
			for (ImportTable imported : cause.getImportedTables()) {
				flags(use, imported.getJoinedTable() == null ? null : imported.getJoinedTable().getDatabase(), 0);
			}
		}
		for (EffectGroup effect : rule.getEffects()) {
			for (Enumeration<?> en = effect.getRootNode().preorderEnumeration(); en.hasMoreElements();) {
				EffectAction action = (EffectAction) en.nextElement();
				if (!action.isLeaf() || action == effect.getRootNode()) {
					continue;
				}
				HashMap<Integer, DatabaseDependency> db = new HashMap<Integer, DatabaseDependency>();
				HashMap<Integer, OtherDependency> other = new HashMap<Integer, OtherDependency>();
				action.getDataDependencies(db, new HashMap<Integer, TableDependency>(), new HashMap<Integer, FieldDependency>(), other);
				for (DatabaseDependency dep : db.values()) {
					if (dep.isRead()) flags(use, dep.getDatasource(), 0);
					if (dep.isWrite()) flags(use, dep.getDatasource(), 1);
					if (dep.isCause()) flags(use, dep.getDatasource(), 2);
				}
				boolean writes = action.getClass().getSimpleName().matches(".*(Add|Modify|Delete|Put|Write|CreateFolder).*");
				for (OtherDependency dep : other.values()) {
					flags(use, dep.getDatasource(), writes ? 1 : 0);
				}
			}
		}
		for (KeyValue entry : use.values()) {
			boolean[] flags = (boolean[]) entry.getValue();
			if (!flags[0] && !flags[1] && !flags[2]) {
				flags[0] = true;
			}
		}
		return use;
	}

	private static void flags(Map<Integer, KeyValue> use, Datasource ds, int index) {
		if (ds != null) {
			use.computeIfAbsent(ds.getId(), id -> new KeyValue(ds, new boolean[3]));
			((boolean[]) use.get(ds.getId()).getValue())[index] = true;
		}
	}

	private static Map<Integer, UserFunction> functionUse(Rule rule) {
		Map<Integer, UserFunction> use = new LinkedHashMap<Integer, UserFunction>();
		for (UserFunction function : ObjectGraph.collect(ruleParts(rule), UserFunction.class)) {
			use.putIfAbsent(function.getId(), function);
		}
		return use;
	}

	private boolean usesVirtual(Rule rule) {
		for (Integer id : datasourceUse(rule).keySet()) {
			Datasource ds = datasources.get(id);
			if (ds == null || ds.isVirtual()) {
				return true;
			}
		}
		return false;
	}

	//----------------------------------------------------------
	// Rules
	//----------------------------------------------------------

	public synchronized Map<Integer, Rule> getAllRules(boolean readableOnly, String sessionID) throws RemoteException,
			ExpiredSessionException {
		return outAll(session(sessionID), rules.values(), readableOnly);
	}

	public synchronized Map<Integer, Rule> getRulesByProject(Project project, String sessionID) throws RemoteException,
			ExpiredSessionException {
		Session session = session(sessionID);
		List<Rule> found = new ArrayList<Rule>();
		for (Rule rule : rules.values()) {
			if (rule.getProject() != null && rule.getProject().getId() == project.getId()) {
				found.add(rule);
			}
		}
		return outAll(session, found, true);
	}

	/** The readable rules changed last, newest first, at most limit of them. */
	public synchronized HashMap<Integer, Rule> getModifiedRules(int limit, String sessionID) throws RemoteException,
			ExpiredSessionException {
		Session session = session(sessionID);
		List<Rule> sorted = new ArrayList<Rule>(rules.values());
		sorted.sort((a, b) -> b.getLastUpdated().compareTo(a.getLastUpdated()));
		HashMap<Integer, Rule> result = new LinkedHashMap<Integer, Rule>();
		for (Rule rule : sorted) {
			if (result.size() < limit && permitted(user(session), rule, false)) {
				result.put(rule.getId(), out(session, rule));
			}
		}
		return result;
	}

	public synchronized Rule getRuleByID(int ruleID, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, FinderException {
		Session session = session(sessionID);
		Rule rule = rules.get(ruleID);
		if (rule == null) {
			throw new FinderException("No rule with id " + ruleID);
		}
		requireRead(user(session), rule);
		return out(session, rule);
	}

	public synchronized Map<Integer, Rule> getRulesByIDs(Set<Integer> ruleIDs, String sessionID) throws RemoteException,
			ExpiredSessionException {
		Session session = session(sessionID);
		List<Rule> found = new ArrayList<Rule>();
		for (Integer id : ruleIDs) {
			if (rules.containsKey(id)) {
				found.add(rules.get(id));
			}
		}
		return outAll(session, found, true);
	}

	public synchronized Rule loadRule(Rule rule, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		Rule stored = rules.get(rule.getId());
		if (stored == null) {
			throw new UnexpectedException("The rule '" + rule.getName() + "' no longer exists");
		}
		requireRead(user(session), stored);
		return out(session, stored);
	}

	private Rule writableRule(Session session, Rule rule) throws AuthorizationException, LockException, UnexpectedException {
		Rule stored = rules.get(rule.getId());
		if (stored == null) {
			throw new UnexpectedException("The rule '" + rule.getName() + "' no longer exists");
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		return stored;
	}

	public synchronized Map<Rule, RuleException> changeRulesMode(Set<Rule> changed, boolean active, boolean dontDeactivateOnError,
			String sessionID) throws RemoteException, AuthorizationException, ExpiredSessionException, LockException,
			UnexpectedException {
		Session session = session(sessionID);
		require(user(session), "ACTIVATE_RULE");
		List<Rule> stored = new ArrayList<Rule>();
		for (Rule rule : changed) {
			stored.add(writableRule(session, rule));
		}
		watchTables(); // the changes so far go to the rules active until now
		Map<Rule, RuleException> errors = new LinkedHashMap<Rule, RuleException>();
		for (Rule rule : stored) {
			if (active && (rule.isIncomplete() || usesVirtual(rule))) {
				errors.put(out(session, rule), new RuleException("The rule '" + rule.getName() + "' has unmapped datasources"));
				if (!dontDeactivateOnError) {
					rule.setActive(false);
				}
				continue;
			}
			Rule existing = active ? watchingRule(rule) : null;
			if (existing != null) {
				errors.put(out(session, rule), new RuleException("The rule '" + existing.getName() + "' already watches this table",
						out(session, existing)));
				if (!dontDeactivateOnError) {
					rule.setActive(false);
				}
				continue;
			}
			rule.setActive(active);
			errors.put(out(session, rule), null);
		}
		watchTables(); // tables newly watched are read now: their later changes count
		return errors;
	}

	/**
	 * The other active rule that fires on the same table and operation as this one, where one of
	 * the two belongs to an event probe (the probe's trigger and the rule's can't stand together).
	 */
	private Rule watchingRule(Rule rule) {
		if (!(rule.getCause() instanceof TriggeredCause) || ((TriggeredCause) rule.getCause()).getTable() == null) {
			return null;
		}
		TriggeredCause cause = (TriggeredCause) rule.getCause();
		for (Rule other : rules.values()) {
			if (other.getId() != rule.getId() && other.isActive() && other.getCause() instanceof TriggeredCause
					&& ((TriggeredCause) other.getCause()).getTable() != null
					&& ((TriggeredCause) other.getCause()).getTable().getCode().equals(cause.getTable().getCode())
					&& java.util.Objects.equals(cause.getOperationType(), ((TriggeredCause) other.getCause()).getOperationType())
					&& (inProbe(rule) || inProbe(other))) {
				return other;
			}
		}
		return null;
	}

	private boolean inProbe(Rule rule) {
		return rule.getProject() != null && projects.get(rule.getProject().getId()) instanceof EventProbeProject;
	}

	public synchronized Set<Rule> changeRulesProject(Set<Rule> moved, Project project, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, UnexpectedException {
		Session session = session(sessionID);
		Project target = projects.get(project.getId());
		if (target == null) {
			throw new UnexpectedException("The project '" + project.getName() + "' no longer exists");
		}
		requireWrite(user(session), target);
		List<Rule> stored = new ArrayList<Rule>();
		for (Rule rule : moved) {
			stored.add(writableRule(session, rule));
		}
		Set<Rule> result = new LinkedHashSet<Rule>();
		for (Rule rule : stored) {
			rule.setProject(ObjectGraph.copy(target));
			result.add(out(session, rule));
		}
		return result;
	}

	/** Records the run in the activity log, one entry per effect and action; nothing is sent anywhere. */
	public synchronized void executeRule(Rule rule, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, InvalidInputException, UnexpectedException {
		Session session = session(sessionID);
		require(user(session), "EXECUTE_RULE");
		Rule stored = rules.get(rule.getId());
		if (stored == null) {
			throw new UnexpectedException("The rule '" + rule.getName() + "' no longer exists");
		}
		requireRead(user(session), stored);
		if (stored.isIncomplete() || usesVirtual(stored)) {
			throw new InvalidInputException("The rule '" + stored.getName() + "' has unmapped datasources");
		}
		recordRun(stored, new ArrayList<CauseLogRow>());
	}

	/** Records a run of the rule in the activity log, with the rows of the change that caused it. */
	private void recordRun(Rule stored, List<CauseLogRow> rows) {
		int id = nextLogID++;
		List<EffectLogEntry> effects = new ArrayList<EffectLogEntry>();
		int worst = 0;
		boolean sim = false;
		for (EffectGroup effect : stored.getEffects()) {
			if (effect.getMode() == 0) {
				continue;
			}
			boolean simulated = effect.getMode() == 2;
			List<ActionLogEntry> actions = actionEntries(effect.getRootNode(), simulated);
			// An effect with actions reaching outside systems stays queued: the stand-in runs none of them.
			int status = worstStatus(actions) == 0 ? 0 : 4;
			effects.add(new EffectLogEntry(nextLogID++, effect.getName(), status, simulated,
					status == 0 ? "Recorded" : "Queued: its actions reaching outside systems wait to be run", actions));
			worst = Math.max(worst, status);
			sim |= simulated;
		}
		String causeType = stored.getCause() == null ? "SC" : stored.getCause().getType();
		String dsName = null, tableName = null, action = null;
		if (stored.getCause() instanceof TriggeredCause && ((TriggeredCause) stored.getCause()).getTable() != null) {
			Table table = ((TriggeredCause) stored.getCause()).getTable();
			dsName = table.getDatabase() == null ? null : table.getDatabase().getName();
			tableName = table.getFullName();
			action = ((TriggeredCause) stored.getCause()).getOperationType();
		}
		Project project = stored.getProject() == null ? null : projects.get(stored.getProject().getId());
		activityLog.add(new CauseLogEntry(id, worst, sim, now(), stored.getId(), stored.getName(),
				project == null ? null : project.getName(), causeType, dsName, tableName, action, effects, rows));
		trim(activityLog, "AuditLog", CauseLogEntry::getEventTime);
	}

	private static Table causeTable(Rule rule) {
		return rule.getCause() instanceof TriggeredCause ? ((TriggeredCause) rule.getCause()).getTable() : null;
	}

	/** The cause tables of the active real-time rules on database datasources, by code. */
	private Map<String, Table> watchedTables() {
		Map<String, Table> tables = new LinkedHashMap<String, Table>();
		for (Rule rule : rules.values()) {
			Table table = causeTable(rule);
			Datasource ds = table == null || table.getDatabase() == null ? null : datasources.get(table.getDatabase().getId());
			if (rule.isActive() && ds != null && ds.getDatasourceType().getGeneralType() == 0) {
				tables.put(table.getCode(), table);
			}
		}
		return tables;
	}

	/**
	 * Reads each watched table again and records the rows inserted, updated and deleted since it
	 * was last read as runs of the rules that watch that table and operation. A table newly
	 * watched is only read; one no longer watched is forgotten; one that can't be read is tried
	 * again the next time.
	 */
	private synchronized void watchTables() {
		Map<String, Table> watched = watchedTables();
		snapshots.keySet().retainAll(watched.keySet());
		for (Map.Entry<String, Table> entry : watched.entrySet()) {
			Map<List<String>, Map<String, String>> now;
			try {
				now = datasourceAccess.readRows(datasources.get(entry.getValue().getDatabase().getId()), entry.getValue());
			} catch (ConnectException | RemoteSQLException e) {
				continue;
			}
			Map<List<String>, Map<String, String>> before = snapshots.put(entry.getKey(), now);
			if (before == null) {
				continue;
			}
			for (Map.Entry<List<String>, Map<String, String>> row : now.entrySet()) {
				Map<String, String> old = before.get(row.getKey());
				if (old == null || !old.equals(row.getValue())) {
					recordChange(entry.getKey(), old == null ? "INS" : "UPD", old, row.getValue());
				}
			}
			for (Map.Entry<List<String>, Map<String, String>> row : before.entrySet()) {
				if (!now.containsKey(row.getKey())) {
					recordChange(entry.getKey(), "DEL", row.getValue(), null);
				}
			}
		}
	}

	/** A run of each active rule that watches the table and operation, with the row's values before and after. */
	private void recordChange(String tableCode, String operation, Map<String, String> pre, Map<String, String> post) {
		List<CauseLogRow> rows = new ArrayList<CauseLogRow>();
		for (String column : (post != null ? post : pre).keySet()) {
			rows.add(new CauseLogRow(null, column, pre == null ? null : pre.get(column), post == null ? null : post.get(column)));
		}
		for (Rule rule : rules.values()) {
			Table table = causeTable(rule);
			if (rule.isActive() && table != null && table.getCode().equals(tableCode)
					&& operation.equals(((TriggeredCause) rule.getCause()).getOperationType())) {
				recordRun(rule, rows);
			}
		}
	}

	private static int worstStatus(List<ActionLogEntry> actions) {
		int worst = 0;
		for (ActionLogEntry action : actions) {
			worst = Math.max(worst, Math.max(action.getStatus(), worstStatus(action.getNestedEntries())));
		}
		return worst;
	}

	private List<ActionLogEntry> actionEntries(EffectAction parent, boolean simulated) {
		List<ActionLogEntry> entries = new ArrayList<ActionLogEntry>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			EffectAction action = (EffectAction) parent.getChildAt(i);
			if (!action.isEnabled()) {
				continue;
			}
			String className = action.getClass().getSimpleName();
			boolean outside = OUTSIDE.contains(className);
			int status = outside && !simulated ? 3 : 0;
			String message = outside ? (simulated ? "Simulated: nothing was sent" : "Not run: the appliance stand-in reaches no outside system")
					: "Recorded without evaluation";
			String description = "<html>" + ApplianceStandIn.escape(className.replace("Action", "")) + " action '"
					+ ApplianceStandIn.escape(action.getName()) + "'"
					+ (action.getComments() == null ? "" : "<br>" + ApplianceStandIn.escape(action.getComments())) + "<br>"
					+ message + "</html>";
			ActionLogEntry entry = new ActionLogEntry(nextLogID++, action.getName(), className.replace("Action", "").toUpperCase(),
					status, message, now(), 0, details(action, className, description), actionEntries(action, simulated));
			actionLog.put(entry.getId(), entry);
			entries.add(entry);
		}
		return entries;
	}

	private static ActionLogDetails details(EffectAction action, String className, String description) {
		switch (className) {
			case "AssertAction": return new AssertLogEntry(description, ((AssertAction) action).isNegated());
			case "IfThenAction": return new IfThenLogEntry(description, "");
			case "BranchAction": return new IfThenLogEntry(description, action.getName());
			case "AssignAction": return new AssignLogEntry(description);
			case "BreakAction": return new BreakLogEntry(description);
			case "NextAction": return new NextLogEntry(description);
			case "StopAction": return new StopLogEntry(description);
			case "SleepAction": return new SleepLogEntry(description);
			case "LoopAction": return new LoopLogEntry(description);
			case "DBAction": return new DBLogEntry(description);
			case "SQLAction": return new SQLLogEntry(description);
			case "SMTPAction": return new SMTPLogEntry(description);
			case "HTTPAction": return new HTTPLogEntry(description);
			case "FileTransferAction": return new FileTransferLogEntry(description);
			case "LDAPAddEntryAction": return new LDAPAddLogEntry(description);
			case "LDAPDeleteEntryAction": return new LDAPDeleteLogEntry(description);
			case "LDAPModifyDNAction": return new LDAPMoveLogEntry(description);
			case "LDAPModifyEntryAction": return new LDAPModifyLogEntry(description);
			case "LDAPQueryAction": return new LDAPSearchLogEntry(description);
			case "DAVCreateFolderAction": return new DAVCreateFolderLogEntry(description);
			case "DAVDeleteAction": return new DAVDeleteLogEntry(description);
			case "DAVGetAction": return new DAVGetLogEntry(description);
			case "DAVListAction": return new DAVListLogEntry(description);
			case "DAVPutAction": return new DAVPutLogEntry(description);
			default: return new DAVModifyLogEntry(description);
		}
	}

	/** Saves the rule; a duplicate name within its project is refused or, if asked, numbered. */
	public synchronized Rule addOrUpdateRule(Rule rule, boolean renameIfDuplicate, String sessionID) throws RemoteException,
			InvalidInputException, AuthorizationException, DuplicateEntryException, ExpiredSessionException, LockException,
			UnexpectedException {
		Session session = session(sessionID);
		User caller = user(session);
		Rule stored = rules.get(rule.getId());
		if (rule.getId() != 0 && stored == null) {
			throw new InvalidInputException("The rule no longer exists");
		}
		Project project = rule.getProject() == null ? null : projects.get(rule.getProject().getId());
		if (project == null) {
			throw new InvalidInputException("The rule belongs to no project of this appliance");
		}
		if (stored == null) {
			require(caller, "CREATE_RULE");
			requireWrite(caller, project);
			rule.setOwner(caller);
		} else {
			requireWrite(caller, stored);
			checkLocks(session, stored);
			rule.setActive(stored.isActive());
		}
		rule.setName(checkName(rule.getName()));
		String name = rule.getName();
		for (int n = 2; ruleNameTaken(rule, project); n++) {
			if (!renameIfDuplicate) {
				throw new DuplicateEntryException("The project already has a rule named '" + name + "'");
			}
			rule.setName(name + " (" + n + ")");
		}
		rule.setProject(project);
		rule.setIncomplete(usesVirtual(rule));
		rule.setLastUpdated(now());
		return out(session, keep(rules, rule));
	}

	private boolean ruleNameTaken(Rule rule, Project project) {
		for (Rule other : rules.values()) {
			if (other.getId() != rule.getId() && other.getProject() != null && other.getProject().getId() == project.getId()
					&& other.getName().equalsIgnoreCase(rule.getName())) {
				return true;
			}
		}
		return false;
	}

	public synchronized void deleteRule(Rule rule, boolean dontDeleteOnError, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, UnexpectedException {
		deleteRules(Collections.singleton(rule), dontDeleteOnError, sessionID);
	}

	/** Deletes the rules, and takes them out of reports and diagrams; with dontDeleteOnError none goes if one can't. */
	public synchronized void deleteRules(Set<Rule> deleted, boolean dontDeleteOnError, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, UnexpectedException {
		Session session = session(sessionID);
		List<Rule> stored = new ArrayList<Rule>();
		Exception failure = null;
		for (Rule rule : deleted) {
			try {
				if (rules.containsKey(rule.getId())) {
					stored.add(writableRule(session, rule));
				}
			} catch (AuthorizationException | LockException e) {
				if (dontDeleteOnError) {
					throw e;
				}
				failure = e;
			}
		}
		for (Rule rule : stored) {
			rules.remove(rule.getId());
			forget(rule);
			for (Report report : reports.values()) {
				report.getRules().remove(rule.getId());
			}
			for (Diagram diagram : diagrams.values()) {
				diagram.getRules().remove(rule.getId());
			}
		}
		if (failure instanceof LockException) {
			throw (LockException) failure;
		} else if (failure != null) {
			throw (AuthorizationException) failure;
		}
	}

	public synchronized Rule renameRule(Rule rule, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, LockException, UnexpectedException, InvalidInputException, DuplicateEntryException {
		Session session = session(sessionID);
		Rule stored = writableRule(session, rule);
		rule.setName(checkName(rule.getName()));
		Project project = projects.get(stored.getProject().getId());
		if (project != null && ruleNameTaken(rule, project)) {
			throw new DuplicateEntryException("The project already has a rule named '" + rule.getName() + "'");
		}
		stored.setName(rule.getName());
		stored.setLastUpdated(now());
		return out(session, stored);
	}

	//----------------------------------------------------------
	// Projects and event probes
	//----------------------------------------------------------

	public synchronized Map<Integer, Project> getProjectsByType(String[] projectTypes, String sessionID) throws RemoteException,
			ExpiredSessionException {
		Session session = session(sessionID);
		List<String> types = Arrays.asList(projectTypes);
		List<Project> found = new ArrayList<Project>();
		for (Project project : projects.values()) {
			if (types.contains(project.getProjectType())) {
				found.add(project);
			}
		}
		return outAll(session, found, true);
	}

	public synchronized Project getProjectByID(int projectID, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, FinderException {
		Session session = session(sessionID);
		Project project = projects.get(projectID);
		if (project == null) {
			throw new FinderException("No project with id " + projectID);
		}
		requireRead(user(session), project);
		return out(session, project);
	}

	/**
	 * Saves the project. A mirroring project is checked against its subscribers, which must hold
	 * every published table. An event probe gets one rule per monitored table and operation.
	 */
	public synchronized Project addOrUpdateProject(Project project, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException,
			DuplicateEntryException, ReplicationException {
		Session session = session(sessionID);
		User caller = user(session);
		Project stored = projects.get(project.getId());
		if (project.getId() != 0 && stored == null) {
			throw new InvalidInputException("The project no longer exists");
		}
		if (stored == null) {
			require(caller, "CREATE_PROJECT");
			project.setOwner(caller);
		} else {
			requireWrite(caller, stored);
			checkLocks(session, stored);
		}
		project.setName(checkName(project.getName()));
		checkUnique(projects.values(), project);
		if (project instanceof ReplicationProject) {
			checkReplication((ReplicationProject) project);
		}
		Project kept = keep(projects, project);
		for (Rule rule : rules.values()) {
			if (rule.getProject() != null && rule.getProject().getId() == kept.getId()) {
				rule.setProject(ObjectGraph.copy(kept));
			}
		}
		if (kept instanceof EventProbeProject) {
			probeRules((EventProbeProject) kept, caller);
		}
		return out(session, kept);
	}

	private void checkReplication(ReplicationProject project) throws ReplicationException, UnexpectedException, InvalidInputException {
		if (project.getPublishDatasource() == null) {
			throw new InvalidInputException("A mirroring project needs a source datasource");
		}
		List<String> errors = new ArrayList<String>();
		for (Datasource subscriber : project.getSubscribeDatasources()) {
			Set<String> names = new HashSet<String>();
			for (Table table : datasourceAccess.getTablesByDatabase(current(subscriber)).values()) {
				names.add(table.getFullName().toLowerCase());
			}
			for (Table table : project.getPublishTables()) {
				if (!names.contains(table.getFullName().toLowerCase())) {
					errors.add("Table " + table.getFullName() + " is missing in " + subscriber.getName());
				}
			}
		}
		if (!errors.isEmpty()) {
			throw new ReplicationException("The destination datasources do not match the source", errors);
		}
	}

	/** Keeps one rule per monitored table and operation; rules of tables no longer monitored go. */
	private void probeRules(EventProbeProject probe, User owner) {
		Set<String> wanted = new LinkedHashSet<String>();
		Map<String, Table> tables = new HashMap<String, Table>();
		for (Table table : probe.getMonitoredTables()) {
			for (String operation : Arrays.asList("INS", "UPD", "DEL")) {
				wanted.add(table.getCode() + "/" + operation);
				tables.put(table.getCode(), table);
			}
		}
		for (Rule rule : new ArrayList<Rule>(rules.values())) {
			if (rule.getProject() != null && rule.getProject().getId() == probe.getId()) {
				TriggeredCause cause = rule.getCause() instanceof TriggeredCause ? (TriggeredCause) rule.getCause() : null;
				if (cause == null || cause.getTable() == null || !wanted.remove(cause.getTable().getCode() + "/" + cause.getOperationType())) {
					rules.remove(rule.getId());
				}
			}
		}
		for (String code : wanted) {
			int slash = code.lastIndexOf('/');
			Table table = tables.get(code.substring(0, slash));
			String operation = code.substring(slash + 1);
			TriggeredCause cause = new TriggeredCause(operation, table);
			Rule rule = new Rule(table.getFullName() + " " + operation, "Event probe rule", ObjectGraph.copy(owner), cause, ObjectGraph.copy(probe));
			cause.setRule(rule);
			keep(rules, rule);
		}
	}

	public synchronized ReplicationProject loadReplicationProject(ReplicationProject project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException {
		return (ReplicationProject) loadProject(project, sessionID);
	}

	public synchronized EventProbeProject loadEventProbeProject(EventProbeProject project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException {
		return (EventProbeProject) loadProject(project, sessionID);
	}

	private Project loadProject(Project project, String sessionID) throws AuthorizationException, ExpiredSessionException,
			UnexpectedException {
		Session session = session(sessionID);
		Project stored = projects.get(project.getId());
		if (stored == null || stored.getClass() != project.getClass()) {
			throw new UnexpectedException("The project '" + project.getName() + "' no longer exists");
		}
		requireRead(user(session), stored);
		return out(session, stored);
	}

	public synchronized void deleteProject(Project project, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, LockException, IllegalModificationException {
		Session session = session(sessionID);
		Project stored = projects.get(project.getId());
		if (stored == null) {
			return;
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		for (Rule rule : rules.values()) {
			if (rule.getProject() != null && rule.getProject().getId() == stored.getId()) {
				throw new IllegalModificationException("The project '" + stored.getName() + "' still holds rules");
			}
		}
		projects.remove(stored.getId());
		forget(stored);
	}

	public synchronized Project renameProject(int projectID, String projectName, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, InvalidInputException,
			DuplicateEntryException, FinderException {
		Session session = session(sessionID);
		Project stored = projects.get(projectID);
		if (stored == null) {
			throw new FinderException("No project with id " + projectID);
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		String name = checkName(projectName);
		if (nameTaken(projects.values(), name, projectID)) {
			throw new DuplicateEntryException("The name '" + name + "' is already used");
		}
		stored.setName(name);
		return out(session, stored);
	}

	public synchronized ProbeRecording startProbeRecording(EventProbeProject project, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, ProbeException, IntegrityException {
		Session session = session(sessionID);
		Project stored = projects.get(project.getId());
		if (!(stored instanceof EventProbeProject)) {
			throw new IntegrityException("The event probe '" + project.getName() + "' no longer exists");
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		EventProbeProject probe = (EventProbeProject) stored;
		for (ProbeRecording recording : probe.getProbeRecordings()) {
			if (recording.getStopTime() == null) {
				throw new ProbeException("The event probe '" + probe.getName() + "' is already recording");
			}
		}
		ProbeRecording recording = new ProbeRecording(nextID++,
				"Recording " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), now());
		probe.getProbeRecordings().add(recording);
		return ObjectGraph.copy(recording);
	}

	public synchronized ProbeRecording stopProbeRecording(ProbeRecording probeRecording, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, ProbeException {
		Session session = session(sessionID);
		for (Project project : projects.values()) {
			if (project instanceof EventProbeProject) {
				for (ProbeRecording recording : ((EventProbeProject) project).getProbeRecordings()) {
					if (recording.getId() == probeRecording.getId()) {
						requireWrite(user(session), project);
						checkLocks(session, project);
						if (recording.getStopTime() != null) {
							throw new ProbeException("The recording has already stopped");
						}
						watchTables(); // the changes until now belong to the recording
						recording.setStopTime(now());
						return ObjectGraph.copy(recording);
					}
				}
			}
		}
		throw new ProbeException("No such recording");
	}

	/** Nothing in the console asks for these: a probe's events are the runs of its rules in the activity log. */
	public synchronized List<ProbeLogEntry> getProbeLogEntries(ProbeLogFilter filter, String sessionID) throws RemoteException,
			ExpiredSessionException {
		session(sessionID);
		return new ArrayList<ProbeLogEntry>();
	}

	//----------------------------------------------------------
	// Reports, functions, settings, licence
	//----------------------------------------------------------

	public synchronized Map<Integer, Report> getAllReports(String sessionID) throws RemoteException, ExpiredSessionException {
		return outAll(session(sessionID), reports.values(), true);
	}

	public synchronized Report loadReport(int reportID, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, FinderException {
		Session session = session(sessionID);
		Report report = reports.get(reportID);
		if (report == null) {
			throw new FinderException("No report with id " + reportID);
		}
		requireRead(user(session), report);
		return out(session, report);
	}

	public synchronized Report addOrUpdateReport(Report report, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, InvalidInputException, LockException, DuplicateEntryException {
		Session session = session(sessionID);
		User caller = user(session);
		Report stored = reports.get(report.getId());
		if (report.getId() != 0 && stored == null) {
			throw new InvalidInputException("The report no longer exists");
		}
		if (stored == null) {
			require(caller, "CREATE_REPORT");
			report.setOwner(caller);
		} else {
			requireWrite(caller, stored);
			checkLocks(session, stored);
		}
		report.setName(checkName(report.getName()));
		if (report.getFrequency() <= 0) {
			throw new InvalidInputException("The frequency must be above zero");
		}
		checkUnique(reports.values(), report);
		report.getRules().retainAll(rules.keySet());
		return out(session, keep(reports, report));
	}

	public synchronized void deleteReport(Report report, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, LockException {
		Session session = session(sessionID);
		Report stored = reports.get(report.getId());
		if (stored != null) {
			requireWrite(user(session), stored);
			checkLocks(session, stored);
			reports.remove(stored.getId());
			forget(stored);
		}
	}

	public synchronized Map<String, SystemFunction> getAllSystemFunctions(String sessionID) throws RemoteException,
			ExpiredSessionException {
		session(sessionID);
		return ObjectGraph.copy(new LinkedHashMap<String, SystemFunction>(systemFunctions));
	}

	public synchronized Map<Integer, UserFunction> getAllUserFunctions(boolean readableOnly, String sessionID)
			throws RemoteException, ExpiredSessionException {
		return outAll(session(sessionID), functions.values(), readableOnly);
	}

	public synchronized UserFunction loadUserFunction(int functionID, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, FinderException {
		Session session = session(sessionID);
		UserFunction function = functions.get(functionID);
		if (function == null) {
			throw new FinderException("No user function with id " + functionID);
		}
		requireRead(user(session), function);
		return out(session, function);
	}

	private void checkFunctionName(UserFunction function) throws DuplicateEntryException {
		checkUnique(functions.values(), function);
		for (String name : systemFunctions.keySet()) {
			if (name.equalsIgnoreCase(function.getName())) {
				throw new DuplicateEntryException("'" + name + "' is a system function");
			}
		}
	}

	public synchronized UserFunction addOrUpdateUserFunction(UserFunction function, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, InvalidInputException, LockException, DuplicateEntryException {
		Session session = session(sessionID);
		User caller = user(session);
		UserFunction stored = functions.get(function.getId());
		if (function.getId() != 0 && stored == null) {
			throw new InvalidInputException("The user function no longer exists");
		}
		if (stored == null) {
			require(caller, "CREATE_USERFUNC");
			function.setOwner(caller);
		} else {
			requireWrite(caller, stored);
			checkLocks(session, stored);
		}
		function.setName(checkName(function.getName()));
		checkFunctionName(function);
		return out(session, keep(functions, function));
	}

	public synchronized void deleteUserFunction(UserFunction function, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, LockException, DependencyException {
		Session session = session(sessionID);
		UserFunction stored = functions.get(function.getId());
		if (stored == null) {
			return;
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		for (Rule rule : rules.values()) {
			if (functionUse(rule).containsKey(stored.getId())) {
				throw new DependencyException("The rule '" + rule.getName() + "' uses '" + stored.getName() + "'");
			}
		}
		functions.remove(stored.getId());
		forget(stored);
	}

	public synchronized UserFunction renameUserFunction(UserFunction function, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException,
			DuplicateEntryException {
		Session session = session(sessionID);
		UserFunction stored = functions.get(function.getId());
		if (stored == null) {
			throw new InvalidInputException("The user function no longer exists");
		}
		requireWrite(user(session), stored);
		checkLocks(session, stored);
		function.setName(checkName(function.getName()));
		checkFunctionName(function);
		stored.setName(function.getName());
		return out(session, stored);
	}

	/**
	 * The features the settings list; used counts what the appliance holds of the named object type,
	 * or for READ and WRITE the datasources that rules read (their causes too) or write.
	 */
	public synchronized Set<LicenseFeature> getLicenseFeatures(String sessionID) throws RemoteException, ExpiredSessionException {
		session(sessionID);
		Set<LicenseFeature> features = new LinkedHashSet<LicenseFeature>();
		List<String> names = new ArrayList<String>(settings.stringPropertyNames());
		Collections.sort(names);
		for (String name : names) {
			if (!name.startsWith("license.")) {
				continue;
			}
			String[] fields = (settings.getProperty(name) + "||||").split("\\|", -1);
			Map<Integer, ? extends RBObject> counted = store(fields[4].trim());
			Date expires;
			try {
				expires = new SimpleDateFormat("yyyy-MM-dd").parse(fields[3].trim());
			} catch (ParseException e) {
				expires = new Date();
			}
			features.add(new LicenseFeature(fields[0].trim(), fields[1].trim(), Integer.parseInt(fields[2].trim()),
					counted == null ? systems(fields[4].trim()) : counted.size(), expires, true));
		}
		return features;
	}

	private int systems(String use) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Rule rule : rules.values()) {
			for (Map.Entry<Integer, KeyValue> entry : datasourceUse(rule).entrySet()) {
				boolean[] flags = (boolean[]) entry.getValue().getValue();
				if ("READ".equals(use) ? flags[0] || flags[2] : "WRITE".equals(use) && flags[1]) {
					ids.add(entry.getKey());
				}
			}
		}
		return ids.size();
	}

	public synchronized HashMap<String, ServerProperty> getServerProperties(String sessionID) throws RemoteException,
			ExpiredSessionException {
		session(sessionID);
		return ObjectGraph.copy(serverProperties);
	}

	public synchronized void updateServerProperties(HashMap<String, ServerProperty> serverProps, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException {
		User caller = caller(sessionID);
		require(caller, "EDIT_SERVERPROPS");
		serverProperties.putAll(ObjectGraph.copy(serverProps));
		system("ADMIN", LOG_INFO, "Appliance settings changed by " + caller.getName(), null);
	}

	//----------------------------------------------------------
	// Templates and datasource mapping
	//----------------------------------------------------------

	/** The template file: a root with the template's name and description, one element per rule holding it serialized. */
	public synchronized String exportRules(Set<Rule> exported, String name, String description, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		Element root = new Element("template");
		root.setAttribute("name", name == null ? "" : name);
		root.setAttribute("description", description == null ? "" : description);
		root.setAttribute("appliance", applianceID);
		for (Rule rule : exported) {
			Rule stored = rules.get(rule.getId());
			if (stored == null) {
				throw new UnexpectedException("The rule '" + rule.getName() + "' no longer exists");
			}
			requireRead(user(session), stored);
			Element element = new Element("rule");
			element.setAttribute("name", stored.getName());
			element.setAttribute("description", stored.getDescription() == null ? "" : stored.getDescription());
			element.setText(Base64.getEncoder().encodeToString(ObjectGraph.toBytes(stored)));
			root.addContent(element);
		}
		StringWriter xml = new StringWriter();
		try {
			new XMLOutputter().output(new Document(root), xml);
		} catch (IOException e) {
			throw new UnexpectedException(e);
		}
		return xml.toString();
	}

	public synchronized List<RuleTemplate> getRuleTemplates(String xml, String sessionID) throws RemoteException,
			ExpiredSessionException, UnexpectedException {
		session(sessionID);
		List<RuleTemplate> templates = new ArrayList<RuleTemplate>();
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = builder.build(new StringReader(xml)).getRootElement();
			for (Object child : root.getChildren("rule")) {
				Element element = (Element) child;
				String description = element.getAttributeValue("description");
				templates.add(new RuleTemplate(element.getAttributeValue("name"), description == null ? "" : description,
						element.getTextTrim()));
			}
		} catch (JDOMException | IOException e) {
			throw new UnexpectedException("This is no rule template: " + e.getMessage());
		}
		return templates;
	}

	/**
	 * Creates the templates' rules in the project. Datasources this appliance holds under the same
	 * id, name and type stay mapped; any other becomes a virtual datasource, and its rules stay
	 * incomplete until remapped. Key-value functions unknown here are created.
	 */
	public synchronized Set<Rule> importRuleTemplates(List<RuleTemplate> templates, Project project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, InvalidInputException {
		Session session = session(sessionID);
		User caller = user(session);
		require(caller, "CREATE_RULE");
		Project target = project == null ? null : projects.get(project.getId());
		if (target == null) {
			throw new InvalidInputException("The project no longer exists");
		}
		requireWrite(caller, target);
		List<Rule> decoded = new ArrayList<Rule>();
		for (RuleTemplate template : templates) {
			try {
				decoded.add((Rule) ObjectGraph.fromBytes(Base64.getDecoder().decode(template.getDefinition())));
			} catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
				throw new InvalidInputException("The template of '" + template.getName() + "' cannot be read");
			}
		}
		Map<Integer, Datasource> mappedDatasources = new HashMap<Integer, Datasource>();
		Map<Integer, UserFunction> mappedFunctions = new HashMap<Integer, UserFunction>();
		Set<Rule> result = new LinkedHashSet<Rule>();
		for (Rule rule : decoded) {
			ObjectGraph.walk(ruleParts(rule), o -> {
				if (o instanceof Datasource) {
					return mappedDatasources.computeIfAbsent(((Datasource) o).getId(), id -> importedDatasource((Datasource) o, caller));
				}
				if (o instanceof KeyValueFunction) {
					return mappedFunctions.computeIfAbsent(((KeyValueFunction) o).getId(), id -> importedFunction((KeyValueFunction) o, caller));
				}
				return o;
			});
			rule.setId(0);
			rule.setOwner(caller);
			rule.setProject(target);
			rule.setActive(false);
			rule.getLocks().clear();
			rule.setPermissions(null);
			rule.setIncomplete(usesVirtual(rule));
			String name = rule.getName();
			for (int n = 2; ruleNameTaken(rule, target); n++) {
				rule.setName(name + " (" + n + ")");
			}
			rule.setLastUpdated(now());
			result.add(out(session, keep(rules, rule)));
		}
		return result;
	}

	private Datasource importedDatasource(Datasource ds, User owner) {
		Datasource stored = datasources.get(ds.getId());
		if (stored != null && !stored.isVirtual() && stored.getName().equals(ds.getName())
				&& Objects.equals(stored.getDatasourceType(), ds.getDatasourceType())) {
			return ObjectGraph.copy(stored);
		}
		Datasource virtual = ObjectGraph.copy(ds);
		virtual.setId(0);
		virtual.setOwner(owner);
		virtual.setVirtual(true);
		virtual.setStatus(0);
		virtual.setAgentInfo(null);
		virtual.setPermissions(null);
		String name = ds.getName();
		for (int n = 2; nameTaken(datasources.values(), virtual.getName(), 0); n++) {
			virtual.setName(name + " (" + n + ")");
		}
		return ObjectGraph.copy(keep(datasources, virtual));
	}

	private UserFunction importedFunction(KeyValueFunction function, User owner) {
		UserFunction stored = functions.get(function.getId());
		if (stored != null && stored.getName().equals(function.getName())) {
			return ObjectGraph.copy(stored);
		}
		KeyValueFunction created = ObjectGraph.copy(function);
		created.setId(0);
		created.setOwner(owner);
		created.setPermissions(null);
		String name = function.getName();
		for (int n = 2; nameTaken(functions.values(), created.getName(), 0) || systemFunctions.containsKey(created.getName()); n++) {
			created.setName(name + " (" + n + ")");
		}
		return ObjectGraph.copy(keep(functions, created));
	}

	/** The tables and columns of one datasource that the rules use, keyed by table code. */
	private Map<String, KeyValue> tableUse(Collection<Rule> used, int datasourceID) {
		Map<String, KeyValue> tables = new LinkedHashMap<String, KeyValue>();
		for (Rule rule : used) {
			Set<String> causeTables = new HashSet<String>();
			Set<String> effectTables = new HashSet<String>();
			if (rule.getCause() instanceof TriggeredCause) {
				TriggeredCause cause = (TriggeredCause) rule.getCause();
				if (cause.getTable() != null) causeTables.add(cause.getTable().getCode());
				for (ImportTable imported : cause.getImportedTables()) {
					if (imported.getJoinedTable() != null) causeTables.add(imported.getJoinedTable().getCode());
				}
			}
			for (DBAction action : ObjectGraph.collect(rule.getEffects(), DBAction.class)) {
				if (action.getTable() != null) effectTables.add(action.getTable().getCode());
			}
			for (Table table : ObjectGraph.collect(ruleParts(rule), Table.class)) {
				if (table.getDatabase() != null && table.getDatabase().getId() == datasourceID) {
					tables.putIfAbsent(table.getCode(), new KeyValue(table, new LinkedHashMap<String, FieldDependency>()));
				}
			}
			for (Column column : ObjectGraph.collect(ruleParts(rule), Column.class)) {
				Table table = column.getTable();
				KeyValue entry = table == null ? null : tables.get(table.getCode());
				if (entry != null) {
					@SuppressWarnings("unchecked")
					Map<String, FieldDependency> fields = (Map<String, FieldDependency>) entry.getValue();
					FieldDependency known = fields.get(column.getName());
					boolean inCause = causeTables.contains(table.getCode()) || (known != null && known.isUsedInCause());
					boolean inEffect = effectTables.contains(table.getCode()) || (known != null && known.isUsedInEffect());
					fields.put(column.getName(), new FieldDependency(column, inCause, inEffect));
				}
			}
		}
		return tables;
	}

	private static DatasourceDependency dependency(Datasource ds, boolean[] flags) {
		switch (ds.getDatasourceType() == null ? 0 : ds.getDatasourceType().getGeneralType()) {
			case 1: return new LdapDependency(ds, ds.getUsername(), flags[0], flags[1], flags[2]);
			case 3: return new HttpDependency(ds, ds.getDatabase(), flags[0], flags[1], flags[2]);
			default: return new DatabaseDependency(ds, ds.getDatabase(), flags[0], flags[1], flags[2]);
		}
	}

	/** The binding tree of a dependency: bound to the datasource, with its tables and columns bound where they match. */
	private DatasourceBinding binding(DatasourceDependency dep, Datasource bound, Collection<Rule> used, boolean self)
			throws UnexpectedException, ConnectException {
		DatasourceBinding binding = new DatasourceBinding(dep, bound);
		if (!(dep instanceof DatabaseDependency)) {
			return binding;
		}
		Map<String, Table> boundTables = new HashMap<String, Table>();
		if (bound != null) {
			for (Table table : datasourceAccess.getTablesByDatabase(bound).values()) {
				boundTables.put(table.getFullName().toLowerCase(), table);
			}
		}
		for (KeyValue entry : tableUse(used, dep.getDatasource().getId()).values()) {
			Table table = (Table) entry.getKey();
			TableBinding tableBinding = new TableBinding(new TableDependency(table), binding);
			@SuppressWarnings("unchecked")
			Collection<FieldDependency> fields = ((Map<String, FieldDependency>) entry.getValue()).values();
			for (FieldDependency field : fields) {
				new FieldBinding(field, tableBinding);
			}
			Table match = boundTables.get(table.getFullName().toLowerCase());
			if (match != null) {
				tableBinding.setBindObject(match);
				try {
					tableBinding.autoBindChildren(datasourceAccess.getColumnsByTable(match).values());
				} catch (RemoteSQLException | DependencyException e) {
					throw new UnexpectedException(e);
				}
			}
		}
		return binding;
	}

	/** The datasources the rules use, each bound to itself unless it is virtual. */
	public synchronized Set<DatasourceBinding> getRuleDatasourceBindings(Set<Rule> bound, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException {
		Session session = session(sessionID);
		List<Rule> stored = new ArrayList<Rule>();
		for (Rule rule : bound) {
			stored.add(writableRule(session, rule));
		}
		Set<Integer> ids = new LinkedHashSet<Integer>();
		Map<Integer, KeyValue> use = new LinkedHashMap<Integer, KeyValue>();
		for (Rule rule : stored) {
			ids.add(rule.getId());
			for (Map.Entry<Integer, KeyValue> entry : datasourceUse(rule).entrySet()) {
				KeyValue known = use.putIfAbsent(entry.getKey(), entry.getValue());
				if (known != null) {
					boolean[] flags = (boolean[]) known.getValue();
					boolean[] more = (boolean[]) entry.getValue().getValue();
					for (int i = 0; i < 3; i++) flags[i] |= more[i];
				}
			}
		}
		boundRules.put(sessionID, ids);
		Set<DatasourceBinding> bindings = new LinkedHashSet<DatasourceBinding>();
		for (Map.Entry<Integer, KeyValue> entry : use.entrySet()) {
			Datasource known = datasources.get(entry.getKey());
			Datasource ds = known == null ? (Datasource) entry.getValue().getKey() : known;
			DatasourceDependency dep = dependency(ObjectGraph.copy(ds), (boolean[]) entry.getValue().getValue());
			boolean mapped = known != null && !known.isVirtual();
			try {
				bindings.add(binding(dep, mapped ? out(session, known) : null, stored, true));
			} catch (ConnectException e) {
				bindings.add(new DatasourceBinding(dep, mapped ? out(session, known) : null));
			}
		}
		return bindings;
	}

	private List<Rule> boundRules(String sessionID) {
		List<Rule> found = new ArrayList<Rule>();
		for (Integer id : boundRules.getOrDefault(sessionID, rules.keySet())) {
			if (rules.containsKey(id)) {
				found.add(rules.get(id));
			}
		}
		return found;
	}

	/** A null datasource asks for the best match: same kind and name, else same kind, host and database. */
	public synchronized DatasourceBinding getBinding(DatasourceDependency dep, Datasource ds, String sessionID)
			throws RemoteException, ConnectException, AuthorizationException, ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		Datasource bound = ds == null ? null : datasources.get(ds.getId());
		if (ds == null) {
			Datasource wanted = dep.getDatasource();
			int kind = wanted.getDatasourceType() == null ? 0 : wanted.getDatasourceType().getGeneralType();
			for (Datasource candidate : datasources.values()) {
				boolean sameKind = !candidate.isVirtual() && candidate.getDatasourceType().getGeneralType() == kind
						&& permitted(user(session), candidate, false);
				if (sameKind && bound == null && candidate.getName().equalsIgnoreCase(stripNumber(wanted.getName()))) {
					bound = candidate;
				}
			}
			for (Datasource candidate : datasources.values()) {
				boolean sameKind = !candidate.isVirtual() && candidate.getDatasourceType().getGeneralType() == kind
						&& permitted(user(session), candidate, false);
				if (sameKind && bound == null && Objects.equals(candidate.getHost(), wanted.getHost())
						&& Objects.equals(candidate.getDatabase(), wanted.getDatabase())) {
					bound = candidate;
				}
			}
			if (bound == null) {
				return null;
			}
		} else if (bound == null) {
			throw new UnexpectedException("The datasource '" + ds.getName() + "' no longer exists");
		}
		requireRead(user(session), bound);
		return binding(dep, out(session, bound), boundRules(sessionID), false);
	}

	/** The name a virtual datasource was numbered from: "orders (2)" gives "orders". */
	private static String stripNumber(String name) {
		return name.replaceFirst(" \\(\\d+\\)$", "");
	}

	/**
	 * Points the rules that use the bindings' datasources at the bound datasources, tables and
	 * columns. Rules left with no virtual datasource are complete; virtual datasources no rule
	 * uses any more are dropped.
	 */
	public synchronized Set<Rule> remapRuleDatasources(Set<DatasourceBinding> matches, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException {
		Session session = session(sessionID);
		Map<Integer, Datasource> dsMap = new HashMap<Integer, Datasource>();
		Map<String, Table> tableMap = new HashMap<String, Table>();
		Map<String, Column> columnMap = new HashMap<String, Column>();
		for (DatasourceBinding binding : matches) {
			if (binding.getBindObject() == null) {
				continue;
			}
			Datasource target = datasources.get(binding.getBindObject().getId());
			if (target == null || target.isVirtual()) {
				throw new InvalidInputException("'" + binding.getBindObject().getName() + "' is no datasource of this appliance");
			}
			requireRead(user(session), target);
			int oldID = binding.getDependency().getDatasource().getId();
			dsMap.put(oldID, ObjectGraph.copy(target));
			for (Binding tableBinding : binding.getChildren()) {
				if (tableBinding.getBindObject() == null) {
					continue;
				}
				TableDependency dep = (TableDependency) tableBinding.getDependency();
				String oldTable = oldID + ":" + (dep.getOwner() == null || dep.getOwner().isEmpty() ? "" : dep.getOwner() + ".") + dep.getName();
				tableMap.put(oldTable, (Table) tableBinding.getBindObject());
				for (Binding fieldBinding : tableBinding.getChildren()) {
					if (fieldBinding.getBindObject() != null) {
						columnMap.put(oldTable + "." + ((FieldDependency) fieldBinding.getDependency()).getName(),
								(Column) fieldBinding.getBindObject());
					}
				}
			}
		}
		Set<Rule> result = new LinkedHashSet<Rule>();
		for (Rule rule : new ArrayList<Rule>(rules.values())) {
			if (Collections.disjoint(datasourceUse(rule).keySet(), dsMap.keySet())) {
				continue;
			}
			try {
				writableRule(session, rule);
			} catch (LockException e) {
				throw new InvalidInputException(e.getMessage());
			}
			ObjectGraph.walk(ruleParts(rule), o -> {
				if (o instanceof Column && columnMap.containsKey(((Column) o).getCode())) {
					return columnMap.get(((Column) o).getCode());
				}
				if (o instanceof Table && tableMap.containsKey(((Table) o).getCode())) {
					return tableMap.get(((Table) o).getCode());
				}
				if (o instanceof Datasource && dsMap.containsKey(((Datasource) o).getId())) {
					return dsMap.get(((Datasource) o).getId());
				}
				return o;
			});
			rule.setIncomplete(usesVirtual(rule));
			rule.setLastUpdated(now());
			result.add(out(session, rule));
		}
		Set<Integer> used = new HashSet<Integer>();
		for (Rule rule : rules.values()) {
			used.addAll(datasourceUse(rule).keySet());
		}
		datasources.values().removeIf(ds -> ds.isVirtual() && !used.contains(ds.getId()));
		return result;
	}

	//----------------------------------------------------------
	// Logs
	//----------------------------------------------------------

	/** The entries the filter lets through, newest first; in its entries mode at most that many. */
	private static <T> List<T> newest(List<T> log, Predicate<T> accept, LogFilter filter) {
		List<T> result = new ArrayList<T>();
		for (int i = log.size() - 1; i >= 0; i--) {
			if (filter.getPreviousEntries() > 0 && result.size() >= filter.getPreviousEntries()) {
				break;
			}
			if (accept.test(log.get(i))) {
				result.add(log.get(i));
			}
		}
		return result;
	}

	private static CauseLogEntry causeEntry(CauseLogEntry e, List<EffectLogEntry> effects, List<CauseLogRow> rows, int status) {
		return new CauseLogEntry(e.getId(), status, e.isContainsSim(), e.getEventTime(), e.getRuleId(), e.getRuleName(),
				e.getProjectName(), e.getCauseType(), e.getDatasourceName(), e.getTableName(), e.getAction(), effects, rows);
	}

	/** The action entries without their details, which loadActionLogEntry fetches. */
	private static List<ActionLogEntry> withoutDetails(List<ActionLogEntry> entries) {
		List<ActionLogEntry> result = new ArrayList<ActionLogEntry>();
		for (ActionLogEntry e : entries) {
			result.add(new ActionLogEntry(e.getId(), e.getName(), e.getActionType(), e.getStatus(), e.getMessage(),
					e.getStartTime(), e.getDuration(), null, withoutDetails(e.getNestedEntries())));
		}
		return result;
	}

	public synchronized List<CauseLogEntry> getActivityLogEntries(CauseLogFilter logFilter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException {
		require(caller(sessionID), "VIEW_ACTIVITY_LOG");
		List<CauseLogEntry> result = new ArrayList<CauseLogEntry>();
		for (CauseLogEntry entry : newest(activityLog, logFilter::accept, logFilter)) {
			result.add(causeEntry(entry, null, null, entry.getStatus()));
		}
		return result;
	}

	public synchronized List<SystemsLogEntry> getSystemsLogEntries(SystemsLogFilter logFilter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException {
		require(caller(sessionID), "VIEW_SYSTEM_LOG");
		return ObjectGraph.copy(new ArrayList<SystemsLogEntry>(newest(systemsLog, logFilter::accept, logFilter)));
	}

	public synchronized List<SecurityLogEntry> getSecurityLogEntries(SecurityLogFilter logFilter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException {
		require(caller(sessionID), "VIEW_SECURITY_LOG");
		return ObjectGraph.copy(new ArrayList<SecurityLogEntry>(newest(securityLog, logFilter::accept, logFilter)));
	}

	public synchronized int getQueuedEffectCount(String sessionID) throws RemoteException, ExpiredSessionException {
		session(sessionID);
		int count = 0;
		for (CauseLogEntry entry : activityLog) {
			for (EffectLogEntry effect : entry.getEffectLogEntries()) {
				count += effect.getStatus() == 4 ? 1 : 0;
			}
		}
		return count;
	}

	/** Marks the queued effects of the entries (of all entries when null), and the entries, as cancelled. */
	public synchronized void cancelQueuedEffects(Set<Integer> causeEntryIDs, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException {
		require(caller(sessionID), "CANCEL_EFFECTS");
		for (int i = 0; i < activityLog.size(); i++) {
			CauseLogEntry entry = activityLog.get(i);
			if ((causeEntryIDs != null && !causeEntryIDs.contains(entry.getId())) || entry.getStatus() != 4) {
				continue;
			}
			List<EffectLogEntry> effects = new ArrayList<EffectLogEntry>();
			for (EffectLogEntry e : entry.getEffectLogEntries()) {
				effects.add(e.getStatus() != 4 ? e : new EffectLogEntry(e.getId(), e.getName(), 8, e.isSim(), "Cancelled", e.getActionLogEntries()));
			}
			activityLog.set(i, causeEntry(entry, effects, entry.getRows(), 8));
		}
	}

	public synchronized CauseLogEntry loadCauseLogEntry(CauseLogEntry causeEntry, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException {
		require(caller(sessionID), "VIEW_ACTIVITY_LOG");
		for (CauseLogEntry entry : activityLog) {
			if (entry.getId() == causeEntry.getId()) {
				List<EffectLogEntry> effects = new ArrayList<EffectLogEntry>();
				for (EffectLogEntry e : entry.getEffectLogEntries()) {
					effects.add(new EffectLogEntry(e.getId(), e.getName(), e.getStatus(), e.isSim(), e.getMessage(),
							withoutDetails(e.getActionLogEntries())));
				}
				return causeEntry(entry, effects, ObjectGraph.copy(new ArrayList<CauseLogRow>(entry.getRows())), entry.getStatus());
			}
		}
		throw new UnexpectedException("The log entry is no longer kept");
	}

	public synchronized ActionLogEntry loadActionLogEntry(ActionLogEntry actionEntry, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException {
		require(caller(sessionID), "VIEW_ACTIVITY_LOG");
		ActionLogEntry entry = actionLog.get(actionEntry.getId());
		if (entry == null) {
			throw new UnexpectedException("The log entry is no longer kept");
		}
		return ObjectGraph.copy(entry);
	}

	public Date getServerTime(String sessionID) throws RemoteException, ExpiredSessionException {
		synchronized (this) {
			session(sessionID);
		}
		return new Date();
	}

	//----------------------------------------------------------
	// Dependencies
	//----------------------------------------------------------

	/** What the rule uses: its datasources (read, written, cause) and its user functions. */
	public synchronized HashMap<Integer, ObjectDependency> getRuleDependents(Rule rule, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		Rule stored = rules.get(rule.getId());
		if (stored == null) {
			throw new UnexpectedException("The rule '" + rule.getName() + "' no longer exists");
		}
		requireRead(user(session), stored);
		Rule dependent = out(session, stored);
		HashMap<Integer, ObjectDependency> result = new LinkedHashMap<Integer, ObjectDependency>();
		for (Map.Entry<Integer, KeyValue> entry : datasourceUse(stored).entrySet()) {
			Datasource ds = datasources.get(entry.getKey());
			boolean[] flags = (boolean[]) entry.getValue().getValue();
			result.put(result.size() + 1, new ObjectDependency(dependent,
					ds == null ? ObjectGraph.copy((Datasource) entry.getValue().getKey()) : out(session, ds), flags[0], flags[1], flags[2]));
		}
		for (UserFunction function : functionUse(stored).values()) {
			UserFunction known = functions.get(function.getId());
			result.put(result.size() + 1, new ObjectDependency(dependent,
					known == null ? ObjectGraph.copy(function) : out(session, known), false, false, false));
		}
		return result;
	}

	/** The rules that use the datasource, keyed by rule id. */
	public synchronized HashMap<Integer, ObjectDependency> getDatasourceDependencies(Datasource ds, String sessionID)
			throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		HashMap<Integer, ObjectDependency> result = new LinkedHashMap<Integer, ObjectDependency>();
		Datasource current = current(ds);
		for (Rule rule : rules.values()) {
			KeyValue use = datasourceUse(rule).get(ds.getId());
			if (use != null) {
				boolean[] flags = (boolean[]) use.getValue();
				result.put(rule.getId(), new ObjectDependency(out(session, rule), current, flags[0], flags[1], flags[2]));
			}
		}
		return result;
	}

	/** The rules that apply the function, keyed by rule id. */
	public synchronized HashMap<Integer, ObjectDependency> getFunctionDependencies(UserFunction function, String sessionID)
			throws RemoteException, ExpiredSessionException {
		Session session = session(sessionID);
		HashMap<Integer, ObjectDependency> result = new LinkedHashMap<Integer, ObjectDependency>();
		for (Rule rule : rules.values()) {
			if (functionUse(rule).containsKey(function.getId())) {
				result.put(rule.getId(), new ObjectDependency(out(session, rule), function, false, false, false));
			}
		}
		return result;
	}

	//----------------------------------------------------------
	// Diagrams
	//----------------------------------------------------------

	public synchronized Map<Integer, Diagram> getAllDiagrams(String sessionID) throws RemoteException, ExpiredSessionException {
		return outAll(session(sessionID), diagrams.values(), true);
	}

	/** The diagram with its nodes pointing at the datasources as they are now, and the links its rules make. */
	public synchronized Diagram loadDiagram(Diagram diagram, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, UnexpectedException {
		Session session = session(sessionID);
		Diagram stored = diagrams.get(diagram.getId());
		if (stored == null) {
			throw new UnexpectedException("The diagram '" + diagram.getName() + "' no longer exists");
		}
		requireRead(user(session), stored);
		Diagram loaded = out(session, stored);
		if (loaded.getNodes() != null) {
			List<DiagramNode> nodes = new ArrayList<DiagramNode>();
			for (DiagramNode node : loaded.getNodes()) {
				if (node instanceof DatasourceNode && ((DatasourceNode) node).getDatasource() != null) {
					Datasource ds = datasources.get(((DatasourceNode) node).getDatasource().getId());
					node = new DatasourceNode(ds == null ? null : out(session, ds), node.getLocation(), node.getText());
				}
				nodes.add(node);
			}
			loaded.setNodes(nodes);
		}
		Set<Integer> shown = new LinkedHashSet<Integer>();
		if (loaded.getNodes() != null) {
			for (DiagramNode node : loaded.getNodes()) {
				if (node instanceof DatasourceNode && ((DatasourceNode) node).getDatasource() != null) {
					shown.add(((DatasourceNode) node).getDatasource().getId());
				}
			}
		}
		loaded.setConnectors(links(session, shown, loaded.getRules()).values());
		return loaded;
	}

	public synchronized HashMap<Integer, DatasourceLink> getDatasourceLinks(Set<Integer> datasourceIDs, Set<Integer> ruleIDs,
			String sessionID) throws RemoteException, ExpiredSessionException {
		return links(session(sessionID), datasourceIDs, ruleIDs);
	}

	/**
	 * The links, numbered from 1, that the readable rules make from a datasource they read or are
	 * caused by to one they write, both among the datasources; null or empty IDs stand for all.
	 */
	private HashMap<Integer, DatasourceLink> links(Session session, Set<Integer> datasourceIDs, Set<Integer> ruleIDs) {
		HashMap<Integer, DatasourceLink> links = new LinkedHashMap<Integer, DatasourceLink>();
		for (Rule rule : rules.values()) {
			if ((ruleIDs != null && !ruleIDs.isEmpty() && !ruleIDs.contains(rule.getId())) || !permitted(user(session), rule, false)) {
				continue;
			}
			Rule shown = out(session, rule);
			Map<Integer, KeyValue> use = datasourceUse(rule);
			if (datasourceIDs != null && !datasourceIDs.isEmpty()) {
				use.keySet().retainAll(datasourceIDs);
			}
			for (Map.Entry<Integer, KeyValue> source : use.entrySet()) {
				boolean[] from = (boolean[]) source.getValue().getValue();
				for (Map.Entry<Integer, KeyValue> dest : use.entrySet()) {
					boolean[] to = (boolean[]) dest.getValue().getValue();
					if ((from[0] || from[2]) && to[1] && !source.getKey().equals(dest.getKey())) {
						DatasourceLink link = new DatasourceLink();
						link.setSource(current((Datasource) source.getValue().getKey()));
						link.setSourceID(source.getKey());
						link.setDest(current((Datasource) dest.getValue().getKey()));
						link.setDestID(dest.getKey());
						link.setRule(shown);
						link.setRuleID(rule.getId());
						links.put(links.size() + 1, link);
					}
				}
			}
		}
		return links;
	}

	public synchronized Diagram addOrUpdateDiagram(Diagram diagram, String sessionID) throws RemoteException,
			AuthorizationException, ExpiredSessionException, InvalidInputException, LockException, DuplicateEntryException {
		Session session = session(sessionID);
		User caller = user(session);
		Diagram stored = diagrams.get(diagram.getId());
		if (diagram.getId() != 0 && stored == null) {
			throw new InvalidInputException("The diagram no longer exists");
		}
		if (stored == null) {
			require(caller, "CREATE_DIAGRAM");
			diagram.setOwner(caller);
		} else {
			requireWrite(caller, stored);
			checkLocks(session, stored);
		}
		diagram.setName(checkName(diagram.getName()));
		checkUnique(diagrams.values(), diagram);
		diagram.setConnectors(new ArrayList<DatasourceLink>());
		return out(session, keep(diagrams, diagram));
	}

	public synchronized void deleteDiagram(Diagram diagram, String sessionID) throws RemoteException, AuthorizationException,
			ExpiredSessionException, LockException {
		Session session = session(sessionID);
		Diagram stored = diagrams.get(diagram.getId());
		if (stored != null) {
			requireWrite(user(session), stored);
			checkLocks(session, stored);
			diagrams.remove(stored.getId());
			forget(stored);
		}
	}
}
