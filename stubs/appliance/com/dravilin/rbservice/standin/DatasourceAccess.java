package com.dravilin.rbservice.standin;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.FieldType;
import com.dravilin.rbservice.model.Index;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.rbservice.util.Boutros;

/**
 * Part of the stand-in for the appliance, which is not rebuilt: its access to datasources.
 * Database datasources (PostgreSQL) are reached for real over JDBC; their schema is read into a
 * catalog kept in memory per datasource, so tables and columns keep their ids until the stand-in
 * stops, and the Tsunami keys and table types set in the console are kept there; the rows of a
 * table are read for the watching of real-time rules. LDAP and WebDAV
 * datasources are only tried: a bind or a PROPFIND request reports whether they answer.
 */
public class DatasourceAccess {

	private static final int LDAP = 1;
	private static final int WEBDAV = 3;
	private static final int TIMEOUT_SECONDS = 10;

	/** The catalogs by datasource id. */
	private final Map<Integer, Catalog> catalogs = new HashMap<Integer, Catalog>();
	/** The catalog holding each table, by table id. */
	private final Map<Integer, Catalog> catalogByTable = new HashMap<Integer, Catalog>();
	private int nextId = 1;

	public DatasourceAccess() {
	}

	/** Connects to the datasource and returns what it tells of itself; the failure's message otherwise. */
	public Set<KeyValue> testDatasourceConnection(Datasource datasource) throws UnexpectedException, ConnectException {
		int kind = datasource.getDatasourceType() == null ? 0 : datasource.getDatasourceType().getGeneralType();
		if (kind == LDAP)
			return testLDAP(datasource);
		if (kind == WEBDAV)
			return testWebDAV(datasource);
		try (Connection con = connect(datasource)) {
			DatabaseMetaData meta = con.getMetaData();
			Set<KeyValue> values = new LinkedHashSet<KeyValue>();
			values.add(new KeyValue("Product", meta.getDatabaseProductName()));
			values.add(new KeyValue("Version", meta.getDatabaseProductVersion()));
			values.add(new KeyValue("Driver", meta.getDriverName() + " " + meta.getDriverVersion()));
			values.add(new KeyValue("URL", meta.getURL()));
			values.add(new KeyValue("User", meta.getUserName()));
			return values;
		} catch (SQLException e) {
			throw new ConnectException(e.getMessage());
		}
	}

	/**
	 * Reads the schema again; tables and columns that remain keep their ids and settings. Refused,
	 * keeping the schema as it was, when a table or column that rules use (their codes) is gone.
	 */
	public synchronized void refreshDatasource(Datasource datasource, Set<String> used) throws DependencyException,
			RemoteSQLException, UnexpectedException, ConnectException {
		Catalog catalog = catalog(datasource, false);
		read(catalog, datasource, used);
	}

	public synchronized HashMap<Integer, Table> getTablesByDatabase(Datasource datasource) throws UnexpectedException {
		Catalog catalog;
		try {
			catalog = catalog(datasource, false);
		} catch (ConnectException | RemoteSQLException e) {
			throw new UnexpectedException(e);
		}
		HashMap<Integer, Table> tables = new HashMap<Integer, Table>();
		for (TableInfo info : catalog.tables.values())
			tables.put(info.id, toTable(catalog, info, null));
		return tables;
	}

	/**
	 * Keeps the Tsunami keys, the key detection flag and the table type of each table. All tables
	 * are checked before any is changed.
	 */
	public synchronized void updateTableSettings(Set<Table> tables) throws InvalidInputException, UnexpectedException {
		Map<TableInfo, Set<String>> keysByTable = new LinkedHashMap<TableInfo, Set<String>>();
		Map<TableInfo, Table> sent = new HashMap<TableInfo, Table>();
		for (Table table : tables) {
			TableInfo info;
			try {
				info = find(table);
			} catch (ConnectException | RemoteSQLException e) {
				throw new UnexpectedException(e);
			}
			if (info == null)
				throw new InvalidInputException("Unknown table: " + table.getFullName());
			Set<String> keys = new HashSet<String>();
			for (Column key : table.getPrimaryKeys()) {
				ColumnInfo column = info.column(key.getId(), key.getName());
				if (column == null)
					throw new InvalidInputException("Column '" + key.getName() + "' is not a column of table " + table.getFullName());
				keys.add(column.name);
			}
			keysByTable.put(info, keys);
			sent.put(info, table);
		}
		for (Map.Entry<TableInfo, Set<String>> entry : keysByTable.entrySet()) {
			TableInfo info = entry.getKey();
			info.keys = entry.getValue();
			info.autoDetectKeys = sent.get(info).isAutoDetectKeys();
			info.singleRow = sent.get(info).isSingleRow();
		}
	}

	/** The columns by id; each column's table carries the table's Tsunami keys. */
	public synchronized HashMap<Integer, Column> getColumnsByTable(Table table) throws UnexpectedException,
			ConnectException, RemoteSQLException, DependencyException {
		TableInfo info = find(table);
		if (info == null)
			throw new DependencyException("Table " + table.getFullName() + " no longer exists in its datasource");
		HashMap<Integer, Column> columns = new HashMap<Integer, Column>();
		toTable(catalogByTable.get(info.id), info, columns);
		return columns;
	}

	/** The entries of the table's indexes (only unique ones when asked), one per indexed column. */
	public synchronized List<Index> getIndexesByTable(Table table, boolean unique) throws UnexpectedException {
		try {
			TableInfo info = find(table);
			if (info == null)
				throw new UnexpectedException("Table " + table.getFullName() + " no longer exists in its datasource");
			Catalog catalog = catalogByTable.get(info.id);
			HashMap<Integer, Column> columns = new HashMap<Integer, Column>();
			toTable(catalog, info, columns);
			Map<String, Column> byName = new HashMap<String, Column>();
			for (Column column : columns.values())
				byName.put(column.getName(), column);
			List<Index> indexes = new ArrayList<Index>();
			try (Connection con = connect(catalog.datasource);
					ResultSet rs = con.getMetaData().getIndexInfo(null, info.schema, info.name, unique, true)) {
				while (rs.next()) {
					Column column = byName.get(rs.getString("COLUMN_NAME"));
					if (rs.getShort("TYPE") != DatabaseMetaData.tableIndexStatistic && column != null)
						indexes.add(new Index(rs.getString("INDEX_NAME"), column));
				}
			}
			return indexes;
		} catch (ConnectException | RemoteSQLException | SQLException e) {
			throw new UnexpectedException(e);
		}
	}

	/** The columns of every table of the datasource, by table id, in the tables' column order. */
	public synchronized HashMap<Integer, Set<Column>> getColumnsByDatasource(Datasource ds) throws UnexpectedException,
			ConnectException, RemoteSQLException, DependencyException {
		Catalog catalog = catalog(ds, false);
		HashMap<Integer, Set<Column>> columnsByTable = new HashMap<Integer, Set<Column>>();
		for (TableInfo info : catalog.tables.values()) {
			Map<Integer, Column> columns = new LinkedHashMap<Integer, Column>();
			toTable(catalog, info, columns);
			columnsByTable.put(info.id, new LinkedHashSet<Column>(columns.values()));
		}
		return columnsByTable;
	}

	/**
	 * The result columns of a query, found by preparing it in a read-only transaction that is
	 * rolled back; the query itself is not run.
	 */
	public List<ResultVariable> getColumnsFromSQL(String sql, Datasource ds) throws RemoteSQLException,
			ConnectException, InvalidInputException, UnexpectedException {
		if (sql == null || sql.trim().length() == 0)
			throw new InvalidInputException("No SQL statement given");
		try (Connection con = connect(ds)) {
			con.setAutoCommit(false);
			con.setReadOnly(true);
			try (PreparedStatement statement = con.prepareStatement(sql)) {
				ResultSetMetaData meta = statement.getMetaData();
				List<ResultVariable> results = new ArrayList<ResultVariable>();
				for (int i = 1; meta != null && i <= meta.getColumnCount(); i++)
					results.add(new ResultVariable(meta.getColumnLabel(i), meta.getColumnLabel(i)));
				return results;
			} finally {
				con.rollback();
			}
		} catch (SQLException e) {
			throw new RemoteSQLException(e.getMessage());
		}
	}

	/**
	 * The rows of the table as they are now, each its values by column name, as text. They are
	 * keyed by the values of the table's Tsunami keys (those set in the console, else the
	 * database's primary key), or by the whole row where it has neither.
	 */
	public synchronized Map<List<String>, Map<String, String>> readRows(Datasource ds, Table table)
			throws ConnectException, RemoteSQLException {
		TableInfo info = catalog(ds, false).tables.get(table.getFullName());
		if (info == null)
			throw new RemoteSQLException("Table " + table.getFullName() + " no longer exists in its datasource");
		Set<String> keys = info.keys != null ? info.keys : info.databaseKeys;
		Map<List<String>, Map<String, String>> rows = new LinkedHashMap<List<String>, Map<String, String>>();
		try (Connection con = connect(ds); Statement statement = con.createStatement();
				ResultSet rs = statement.executeQuery("SELECT * FROM " + quote(info.schema) + "." + quote(info.name))) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				List<String> key = new ArrayList<String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnName(i), rs.getString(i));
					if (keys.isEmpty() || keys.contains(meta.getColumnName(i)))
						key.add(rs.getString(i));
				}
				rows.put(key, row);
			}
		} catch (SQLException e) {
			throw new RemoteSQLException(e.getMessage());
		}
		return rows;
	}

	/** A quoted SQL identifier. */
	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private Set<KeyValue> testLDAP(Datasource ds) throws ConnectException {
		String url = (ds.getPort() == 636 ? "ldaps://" : "ldap://") + ds.getHost() + ":" + ds.getPort();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, ds.getUsername() == null ? "" : ds.getUsername());
		env.put(Context.SECURITY_CREDENTIALS, password(ds));
		env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(TIMEOUT_SECONDS * 1000));
		env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(TIMEOUT_SECONDS * 1000));
		DirContext ctx = null;
		try {
			ctx = new InitialDirContext(env);
			Set<KeyValue> values = new LinkedHashSet<KeyValue>();
			values.add(new KeyValue("URL", url));
			values.add(new KeyValue("Bound As", ds.getUsername()));
			String[] names = {"vendorName", "vendorVersion", "namingContexts", "supportedLDAPVersion"};
			NamingEnumeration<? extends Attribute> attributes = ctx.getAttributes("", names).getAll();
			while (attributes.hasMore()) {
				Attribute attribute = attributes.next();
				StringBuilder text = new StringBuilder();
				for (NamingEnumeration<?> e = attribute.getAll(); e.hasMore();)
					text.append(text.length() == 0 ? "" : ", ").append(e.next());
				values.add(new KeyValue(attribute.getID(), text.toString()));
			}
			return values;
		} catch (NamingException e) {
			throw new ConnectException("Bind to " + url + " failed: " + describe(e));
		} finally {
			try {
				if (ctx != null)
					ctx.close();
			} catch (NamingException e) {
				// already closed
			}
		}
	}

	/** A PROPFIND of the base URL with the datasource's credentials (basic authentication). */
	private Set<KeyValue> testWebDAV(Datasource ds) throws ConnectException {
		String base = ds.getDatabase() == null ? "" : ds.getDatabase().trim();
		String url = base;
		if (!base.startsWith("http://") && !base.startsWith("https://"))
			url = (ds.getPort() == 443 ? "https://" : "http://") + ds.getHost() + ":" + ds.getPort()
					+ (base.startsWith("/") ? "" : "/") + base;
		try {
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(TIMEOUT_SECONDS)).build();
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
					.timeout(Duration.ofSeconds(TIMEOUT_SECONDS))
					.header("Depth", "0")
					.method("PROPFIND", HttpRequest.BodyPublishers.noBody());
			if (ds.getUsername() != null && ds.getUsername().length() > 0) {
				String credentials = ds.getUsername() + ":" + password(ds);
				request.header("Authorization", "Basic "
						+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			HttpResponse<Void> response = client.send(request.build(), HttpResponse.BodyHandlers.discarding());
			if (response.statusCode() >= 400)
				throw new ConnectException(url + ": the server answered HTTP " + response.statusCode());
			Set<KeyValue> values = new LinkedHashSet<KeyValue>();
			values.add(new KeyValue("URL", url));
			values.add(new KeyValue("Status", "HTTP " + response.statusCode()));
			values.add(new KeyValue("Server", response.headers().firstValue("Server").orElse("")));
			values.add(new KeyValue("DAV", response.headers().firstValue("DAV").orElse("")));
			return values;
		} catch (IOException | IllegalArgumentException e) {
			throw new ConnectException(url + ": " + describe(e));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectException(url + ": interrupted");
		}
	}

	/** The messages of a failure and its causes, e.g. "localhost:389: Connection refused". */
	private static String describe(Throwable e) {
		StringBuilder text = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause()) {
			String message = t instanceof NamingException ? ((NamingException) t).getExplanation() : t.getMessage();
			if (t instanceof java.net.ConnectException && message == null)
				message = "Connection refused";
			if (message != null && text.indexOf(message) < 0)
				text.append(text.length() == 0 ? "" : ": ").append(message);
		}
		return text.length() == 0 ? e.getClass().getSimpleName() : text.toString();
	}

	/** The datasource's password, decoded when the console encoded it. */
	private static String password(Datasource ds) {
		if (ds.getPassword() == null)
			return "";
		try {
			return Boutros.decrypt(ds.getPassword());
		} catch (GeneralSecurityException e) {
			return ds.getPassword();
		}
	}

	private static String url(Datasource ds) {
		return "jdbc:postgresql://" + ds.getHost() + ":" + ds.getPort() + "/" + ds.getDatabase();
	}

	private static Connection connect(Datasource ds) throws ConnectException {
		Properties properties = new Properties();
		properties.setProperty("user", ds.getUsername() == null ? "" : ds.getUsername());
		properties.setProperty("password", password(ds));
		properties.setProperty("connectTimeout", String.valueOf(TIMEOUT_SECONDS));
		try {
			return DriverManager.getConnection(url(ds), properties);
		} catch (SQLException e) {
			throw new ConnectException(e.getMessage());
		}
	}

	/** The datasource's catalog, read when it is asked for, when the datasource's address changed, or always on a refresh. */
	private Catalog catalog(Datasource ds, boolean refresh) throws ConnectException, RemoteSQLException {
		Catalog catalog = catalogs.get(ds.getId());
		if (catalog == null) {
			catalog = new Catalog();
			catalogs.put(ds.getId(), catalog);
		}
		String source = url(ds) + " " + ds.getUsername();
		if (refresh || !source.equals(catalog.source)) {
			try {
				read(catalog, ds, Set.of());
			} catch (DependencyException e) {
				throw new InternalError(e); // nothing is required here
			}
		}
		catalog.datasource = ds;
		return catalog;
	}

	/** Reads tables, columns and primary keys of the user schemas into the catalog. */
	private void read(Catalog catalog, Datasource ds, Set<String> used) throws ConnectException, RemoteSQLException,
			DependencyException {
		Map<String, TableInfo> tables = new LinkedHashMap<String, TableInfo>();
		try (Connection con = connect(ds)) {
			DatabaseMetaData meta = con.getMetaData();
			try (ResultSet rs = meta.getTables(null, null, "%", new String[] {"TABLE"})) {
				while (rs.next()) {
					String schema = rs.getString("TABLE_SCHEM");
					if (schema.startsWith("pg_") || schema.equals("information_schema"))
						continue;
					TableInfo table = new TableInfo(schema, rs.getString("TABLE_NAME"));
					TableInfo old = catalog.tables.get(table.fullName());
					table.id = old != null ? old.id : nextId++;
					if (old != null) {
						table.keys = old.keys;
						table.autoDetectKeys = old.autoDetectKeys;
						table.singleRow = old.singleRow;
					}
					tables.put(table.fullName(), table);
				}
			}
			try (ResultSet rs = meta.getColumns(null, null, "%", "%")) {
				while (rs.next()) {
					TableInfo table = tables.get(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
					if (table == null)
						continue;
					ColumnInfo column = new ColumnInfo();
					column.name = rs.getString("COLUMN_NAME");
					TableInfo old = catalog.tables.get(table.fullName());
					ColumnInfo oldColumn = old == null ? null : old.columns.get(column.name);
					column.id = oldColumn != null ? oldColumn.id : nextId++;
					column.sqlType = rs.getInt("DATA_TYPE");
					column.typeName = rs.getString("TYPE_NAME");
					column.length = rs.getInt("COLUMN_SIZE");
					column.scale = rs.getInt("DECIMAL_DIGITS");
					column.nullable = rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable;
					column.autoIncrement = "YES".equals(rs.getString("IS_AUTOINCREMENT"));
					table.columns.put(column.name, column);
				}
			}
			for (TableInfo table : tables.values()) {
				try (ResultSet rs = meta.getPrimaryKeys(null, table.schema, table.name)) {
					while (rs.next())
						table.databaseKeys.add(rs.getString("COLUMN_NAME"));
				}
				if (table.keys != null)
					table.keys.retainAll(table.columns.keySet());
			}
		} catch (SQLException e) {
			throw new RemoteSQLException(e.getMessage());
		}
		List<String> missing = new ArrayList<String>();
		for (String code : used) {
			String name = code.substring(code.indexOf(':') + 1);
			int dot = name.lastIndexOf('.');
			if (!tables.containsKey(name) && (!tables.containsKey(name.substring(0, Math.max(dot, 0)))
					|| !tables.get(name.substring(0, dot)).columns.containsKey(name.substring(dot + 1))))
				missing.add(name);
		}
		if (!missing.isEmpty())
			throw new DependencyException("Rules use what is no longer in the database: " + missing);
		catalog.source = url(ds) + " " + ds.getUsername();
		for (TableInfo old : catalog.tables.values())
			catalogByTable.remove(old.id);
		for (TableInfo table : tables.values())
			catalogByTable.put(table.id, catalog);
		catalog.tables = tables;
	}

	/** The catalog entry of a table, by id, else by its datasource and full name; null when there is none. */
	private TableInfo find(Table table) throws ConnectException, RemoteSQLException {
		TableInfo info = find(table.getId());
		if (info == null && table.getDatabase() != null)
			info = catalog(table.getDatabase(), false).tables.get(table.getFullName());
		return info;
	}

	private TableInfo find(int tableId) {
		Catalog catalog = catalogByTable.get(tableId);
		if (catalog != null) {
			for (TableInfo info : catalog.tables.values()) {
				if (info.id == tableId)
					return info;
			}
		}
		return null;
	}

	/**
	 * A new Table for the catalog entry, with its Tsunami keys: the ones set in the console, else
	 * the database's primary key. Its columns go into the map when one is given.
	 */
	private Table toTable(Catalog catalog, TableInfo info, Map<Integer, Column> columns) {
		Table table = new Table(catalog.datasource, info.schema, info.name);
		table.setId(info.id);
		table.setAutoDetectKeys(info.autoDetectKeys);
		table.setSingleRow(info.singleRow);
		Set<String> keyNames = info.keys != null ? info.keys : info.databaseKeys;
		Set<Column> keys = new HashSet<Column>();
		for (ColumnInfo c : info.columns.values()) {
			if (columns == null && !keyNames.contains(c.name))
				continue;
			boolean cause = isScalar(c.sqlType);
			boolean effect = cause || c.sqlType == Types.LONGVARCHAR || c.sqlType == Types.LONGNVARCHAR
					|| c.sqlType == Types.CLOB || c.sqlType == Types.NCLOB;
			Column column = new Column(table, c.name, new FieldType(c.sqlType, c.typeName), c.length, c.scale,
					c.nullable, c.autoIncrement, info.databaseKeys.contains(c.name), cause, effect);
			column.setId(c.id);
			if (keyNames.contains(c.name))
				keys.add(column);
			if (columns != null)
				columns.put(column.getId(), column);
		}
		table.setPrimaryKeys(keys);
		return table;
	}

	/** The SQL types whose values the appliance compares and writes as they are. */
	private static boolean isScalar(int sqlType) {
		switch (sqlType) {
		case Types.BIT: case Types.BOOLEAN: case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
		case Types.BIGINT: case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC:
		case Types.DECIMAL: case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR:
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return true;
		default:
			return false;
		}
	}

	/** The schema of one datasource as last read, and the datasource it was read with. */
	private static class Catalog {
		Datasource datasource;
		String source;
		Map<String, TableInfo> tables = new LinkedHashMap<String, TableInfo>();
	}

	private static class TableInfo {
		int id;
		final String schema;
		final String name;
		final Map<String, ColumnInfo> columns = new LinkedHashMap<String, ColumnInfo>();
		final Set<String> databaseKeys = new HashSet<String>();
		/** The Tsunami keys set in the console; null until set, when the database's key serves. */
		Set<String> keys;
		boolean autoDetectKeys = true;
		boolean singleRow;

		TableInfo(String schema, String name) {
			this.schema = schema;
			this.name = name;
		}

		String fullName() {
			return schema + "." + name;
		}

		/** The column with this id, or else with this name. */
		ColumnInfo column(int id, String name) {
			for (ColumnInfo column : columns.values()) {
				if (column.id == id)
					return column;
			}
			return columns.get(name);
		}
	}

	private static class ColumnInfo {
		int id;
		String name;
		int sqlType;
		String typeName;
		int length;
		int scale;
		boolean nullable;
		boolean autoIncrement;
	}
}
