/*
 * Stand-in for the DB2 JDBC driver (app flavour), which can't be had here. It hands each
 * connection on to a PostgreSQL server on this machine: "jdbc:db2:<name>" opens the database
 * <name> (lower-cased, as the code's SQL names it unquoted) at the host and port given by the
 * system properties db2stub.host / db2stub.port or the environment variables DB2STUB_HOST /
 * DB2STUB_PORT (default localhost:5432). User and password go through unchanged. Run
 * stubs/db2-setup.sql in that database so that the DB2 catalog view and functions the code
 * queries exist. The metadata answers as DB2's does where the program reads it (see wrap).
 */
package COM.ibm.db2.jdbc.app;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

	static final String PREFIX = "jdbc:db2:";

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		// "<name>" or, in the net flavour's form, "//<host>:<port>/<name>": only the name is kept
		String name = url.substring(PREFIX.length());
		name = name.substring(name.lastIndexOf('/') + 1).toLowerCase();
		String pgURL = "jdbc:postgresql://" + setting("host", "localhost") + ":"
			+ setting("port", "5432") + "/" + name;
		return (Connection) wrap(DriverManager.getConnection(pgURL, info), Connection.class);
	}

	private static String setting(String key, String dflt) {
		String value = System.getProperty("db2stub." + key);
		if (value == null || value.length() == 0)
			value = System.getenv("DB2STUB_" + key.toUpperCase());
		return (value == null || value.length() == 0) ? dflt : value;
	}

	/**
	 * Forwards every call, answering the metadata as DB2 does: getTables without types lists
	 * tables, views and system tables only, and getColumns reports NUMERIC columns as DECIMAL (one
	 * type in both servers, named DECIMAL by DB2).
	 */
	private static Object wrap(final Object target, final Class type) {
		return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class[] { type },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
					String name = m.getName();
					if (name.equals("getTables") && args[3] == null)
						args[3] = new String[] { "TABLE", "VIEW", "SYSTEM TABLE" };
					Object result;
					try {
						result = m.invoke(target, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
					if (name.equals("getMetaData") && type == Connection.class)
						return wrap(result, DatabaseMetaData.class);
					if (name.equals("getColumns"))
						return wrap(result, ResultSet.class);
					if (type == ResultSet.class && name.equals("getInt") && "DATA_TYPE".equals(args[0])
						&& ((Integer) result).intValue() == Types.NUMERIC)
						return Integer.valueOf(Types.DECIMAL);
					return result;
				}
			});
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
