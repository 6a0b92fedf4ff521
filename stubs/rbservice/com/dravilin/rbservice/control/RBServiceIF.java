package com.dravilin.rbservice.control;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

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

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remote interface of the appliance's RBService, bound as "RBService" in the appliance's RMI
 * registry: the calls that com.dravilin.rb.TsunamiConn makes. The last argument is the caller's
 * session ID from login(), except for login() and getApplianceID().
 */
public interface RBServiceIF extends Remote {

	String login(String username, String password)
			throws RemoteException, AuthenticationException, InactiveUserException, UnexpectedException, LicenseException;

	User getUserByName(String username, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, FinderException;

	void logout(String sessionID)
			throws RemoteException, UnexpectedException;

	String getApplianceID()
			throws RemoteException;

	User changePassword(String newPassword, String oldPassword, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException;

	void sendAdminMessageToUser(String destinationSessionID, String message, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void sendAdminMessageToAllUsers(String message, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, ProductPatch> getAllProductPatches(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	boolean checkProductPatches(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, User> getAllUsers(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, Group> getAllGroups(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, Group> getGroupsByUser(User user, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, Operation> getAllOperations(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void deleteUser(User user, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, IllegalModificationException, LockException;

	User addOrUpdateUser(User user, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, DuplicateEntryException, LockException;

	void deleteGroup(Group group, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, IllegalModificationException, LockException;

	Group addOrUpdateGroup(Group group, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, DuplicateEntryException, LockException;

	Set<RBSession> getAllSessions(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void terminateSession(String targetSessionID, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	int getObjectCount(String objectType, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	RBObject acquireLock(RBObject object, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException, IntegrityException;

	RBObject acquireReadLock(RBObject object, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException, IntegrityException;

	RBObject releaseLock(RBObject object, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException;

	void releaseReadLockAdmin(Lock lock, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException;

	RBObject releaseReadLock(RBObject object, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException;

	HashMap<Integer, Lock> getAllLocks(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void changeOwner(RBObject object, String sessionID)
			throws RemoteException, AuthorizationException, LockException, UnexpectedException, ExpiredSessionException, PermissionException;

	HashMap<RBObject, String> setPermissions(Set<RBObject> objects, String sessionID)
			throws RemoteException, AuthorizationException, UnexpectedException, ExpiredSessionException;

	boolean canCreateObject(String objectType, String sessionID)
			throws RemoteException, AuthorizationException, UnexpectedException, ExpiredSessionException, InvalidInputException;

	Map<Integer, Datasource> getAllDatasources(boolean readableOnly, boolean includeVirtual, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Datasource loadDatasource(int datasourceID, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, FinderException;

	Datasource addOrUpdateDatasource(Datasource datasource, String sessionID)
			throws RemoteException, InvalidInputException, AuthorizationException, ExpiredSessionException, DependencyException, LockException, DuplicateEntryException, RemoteSQLException, UnexpectedException, ConnectException;

	Datasource renameDatasource(Datasource datasource, String sessionID)
			throws RemoteException, InvalidInputException, AuthorizationException, ExpiredSessionException, LockException, DuplicateEntryException, UnexpectedException;

	void deleteDatasource(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, DependencyException, LockException, UnexpectedException;

	void refreshDatasource(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, DependencyException, RemoteSQLException, UnexpectedException, ConnectException;

	Set<KeyValue> testDatasourceConnection(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, ConnectException;

	HashMap<Integer, SupportedDBS> getAllDatasourceTypes(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<Integer, Table> getTablesByDatabase(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void updateTableSettings(Set<Table> tables, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, InvalidInputException, KeyException, UnexpectedException;

	HashMap<Integer, Column> getColumnsByTable(Table table, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, ConnectException, RemoteSQLException, DependencyException;

	List<Index> getIndexesByTable(Table table, boolean unique, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<Integer, Set<Column>> getColumnsByDatasource(Datasource ds, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, ConnectException, RemoteSQLException, DependencyException;

	Set<MasterAgent> getAllMasterAgents(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Datasource stopAgent(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, NotifyException;

	Datasource startAgent(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, NotifyException;

	Datasource updateAgentStatus(Datasource datasource, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, NotifyException;

	Map<Integer, Rule> getAllRules(boolean readableOnly, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, Rule> getRulesByProject(Project project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<Integer, Rule> getModifiedRules(int limit, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Rule getRuleByID(int ruleID, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, FinderException, UnexpectedException;

	Map<Integer, Rule> getRulesByIDs(Set<Integer> ruleIDs, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Rule loadRule(Rule rule, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Rule, RuleException> changeRulesMode(Set<Rule> rules, boolean active, boolean dontDeactivateOnError, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, IntegrityException, UnexpectedException, LicenseException;

	Set<Rule> changeRulesProject(Set<Rule> rules, Project project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException;

	void executeRule(Rule rule, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, InvalidInputException, UnexpectedException;

	Rule addOrUpdateRule(Rule rule, boolean renameIfDuplicate, String sessionID)
			throws RemoteException, InvalidInputException, AuthorizationException, DuplicateEntryException, ExpiredSessionException, LockException, RuleException, UnexpectedException, LicenseException, SyntaxException;

	void deleteRule(Rule rule, boolean dontDeleteOnError, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException;

	void deleteRules(Set<Rule> rules, boolean dontDeleteOnError, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException;

	Rule renameRule(Rule rule, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException, InvalidInputException, DuplicateEntryException;

	Map<Integer, Project> getProjectsByType(String[] projectTypes, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Project getProjectByID(int projectID, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, FinderException;

	Project addOrUpdateProject(Project project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException, ReplicationException, RemoteSQLException, ConnectException;

	ReplicationProject loadReplicationProject(ReplicationProject project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	EventProbeProject loadEventProbeProject(EventProbeProject project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void deleteProject(Project project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException, IllegalModificationException;

	Project renameProject(int projectID, String projectName, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LockException, UnexpectedException, InvalidInputException, DuplicateEntryException, FinderException;

	ProbeRecording startProbeRecording(EventProbeProject project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LicenseException, LockException, ProbeException, IntegrityException, UnexpectedException;

	ProbeRecording stopProbeRecording(ProbeRecording probeRecording, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, LicenseException, LockException, ProbeException, UnexpectedException;

	List<ProbeLogEntry> getProbeLogEntries(ProbeLogFilter filter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, Report> getAllReports(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Report loadReport(int reportID, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, FinderException;

	Report addOrUpdateReport(Report report, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException;

	void deleteReport(Report report, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException;

	Map<String, SystemFunction> getAllSystemFunctions(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, UserFunction> getAllUserFunctions(boolean readableOnly, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	UserFunction loadUserFunction(int functionID, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, FinderException;

	UserFunction addOrUpdateUserFunction(UserFunction function, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException;

	void deleteUserFunction(UserFunction function, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException, DependencyException;

	UserFunction renameUserFunction(UserFunction function, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException;

	Set<LicenseFeature> getLicenseFeatures(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<String, ServerProperty> getServerProperties(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void updateServerProperties(HashMap<String, ServerProperty> serverProps, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	String exportRules(Set<Rule> rules, String name, String description, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	List<RuleTemplate> getRuleTemplates(String xml, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Set<Rule> importRuleTemplates(List<RuleTemplate> templates, Project project, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException;

	Set<DatasourceBinding> getRuleDatasourceBindings(Set<Rule> rules, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException;

	DatasourceBinding getBinding(DatasourceDependency dep, Datasource ds, String sessionID)
			throws RemoteException, ConnectException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Set<Rule> remapRuleDatasources(Set<DatasourceBinding> matches, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException;

	List<CauseLogEntry> getActivityLogEntries(CauseLogFilter logFilter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	List<SystemsLogEntry> getSystemsLogEntries(SystemsLogFilter logFilter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	List<SecurityLogEntry> getSecurityLogEntries(SecurityLogFilter logFilter, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	int getQueuedEffectCount(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	void cancelQueuedEffects(Set<Integer> causeEntryIDs, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	CauseLogEntry loadCauseLogEntry(CauseLogEntry causeEntry, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	ActionLogEntry loadActionLogEntry(ActionLogEntry actionEntry, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	List<ResultVariable> getColumnsFromSQL(String sql, Datasource ds, String sessionID)
			throws RemoteException, RemoteSQLException, ConnectException, InvalidInputException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Date getServerTime(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<Integer, ObjectDependency> getRuleDependents(Rule rule, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<Integer, ObjectDependency> getDatasourceDependencies(Datasource ds, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	HashMap<Integer, ObjectDependency> getFunctionDependencies(UserFunction function, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	/** The links the rules make among the datasources; null or empty IDs stand for all of them. */
	HashMap<Integer, DatasourceLink> getDatasourceLinks(Set<Integer> datasourceIDs, Set<Integer> ruleIDs, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Map<Integer, Diagram> getAllDiagrams(String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Diagram loadDiagram(Diagram diagram, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException;

	Diagram addOrUpdateDiagram(Diagram diagram, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, InvalidInputException, LockException, DuplicateEntryException;

	void deleteDiagram(Diagram diagram, String sessionID)
			throws RemoteException, AuthorizationException, ExpiredSessionException, UnexpectedException, LockException;

}
