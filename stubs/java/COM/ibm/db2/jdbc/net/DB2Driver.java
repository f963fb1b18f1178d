/*
 * Stand-in for the DB2 JDBC driver (net flavour), which can't be had here. It behaves like the
 * app flavour's stand-in: "jdbc:db2:<name>" and "jdbc:db2://<host>:<port>/<name>" both open the
 * PostgreSQL database <name> on this machine (the host and port in the URL name DB2's network
 * listener, not the PostgreSQL server, so the stand-in's own setting is used).
 */
package COM.ibm.db2.jdbc.net;

import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2Driver extends COM.ibm.db2.jdbc.app.DB2Driver {

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
