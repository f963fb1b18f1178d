package com.ibm.clio.db;

import com.ibm.clio.ClioModel;
import com.ibm.clio.gui.ClioFrame;
import com.ibm.clio.gui.ClioGUI;
import com.ibm.clio.gui.Dlg_ConnectToDB;
import com.ibm.clio.gui.JWorkingDialog;
import com.ibm.clio.nrengine.util.OSet;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * This class manages the connections established by clio
 * on behalf of the user. 
 * It presents a simple menu interface to connect to the db and 
 * to store the history of connections.
 */

public class ConnectionFactory {

	//activate trace
	private static final boolean debug=false;

	/*property names for the connection parameters*/
	
	private static final String ENV_JDBC_DRIVER="com.ibm.clio.driver";
	private static final String ENV_URL_PREFIX="com.ibm.clio.urlPrefix";
	private static final String DEFAULT_DRIVER = 
	"COM.ibm.db2.jdbc.app.DB2Driver";	
	// Default JDBC url
	public static final String DEFAULT_URL_PREFIX = "jdbc:db2:";
	
	/**
	 * These are static and shared by every factory; each constructor reassigns them from system
	 * properties, replacing values passed to setJDBCDriver or setURLPrefixDB2.
	 */
	private static String jdbcDriver;
	private static String urlPrefixDB2;
	
	
	// used for ORACLE connections
	
	private static final String ENV_JDBC_DRIVER_ORACLE="com.ibm.clio.driverOracle";
	/**
	 * These property names are separate from the DB2 ones, so setting com.ibm.clio.driver or
	 * com.ibm.clio.urlPrefix changes only the DB2 values.
	 */
	private static final String ENV_URL_PREFIX_ORACLE="com.ibm.clio.urlPrefixOracle";
	
	private static final String DEFAULT_DRIVER_ORACLE = "oracle.jdbc.driver.OracleDriver";	
	
	// default Oracle URL
	
	public static final String DEFAULT_URL_PREFIX_ORACLE = "jdbc:oracle:thin:@";
	
	private static String jdbcDriverOracle;
	private static String urlPrefixOracle;
	
	/**
	 * noDriver stays true until the DB2 driver class loads. noOracleDriver turns true only when
	 * Oracle registration throws SQLException.
	 */
	private static boolean noDriver;
	private static boolean noOracleDriver;
	
	//reference to the presentation model
	ClioModel clioModel;
	
	//factory for the connection attributes
	Dlg_ConnectToDB connDlg;
	
	/**
	 * Loads the new driver at once; the call also registers the default Oracle driver again.
	 */
	public static void setJDBCDriver(String driver) 
	{
		jdbcDriver=driver;
		loadJDBCDriver();
	}

	/**
	 * Takes effect for the next URL built; the value is not checked.
	 */
	public static void setURLPrefixDB2(String url)
	{
		urlPrefixDB2=url;
	}
	
	/**
	 * Class's constructor
	 * @param projModel the presentation model
	 */
	
	public ConnectionFactory(ClioModel projModel) 
	{
	
		/* check if DB2 driver name is set */
		
		String driver = System.getProperty(ENV_JDBC_DRIVER);
    // An empty property counts as unset and falls back to the default.
    if (driver != null && driver.length()!=0) {
			jdbcDriver= new String(driver);
		}
		else 
		{
			//set default value
			jdbcDriver = DEFAULT_DRIVER;
		}

		/* check if URL prefix is set */
		String url = System.getProperty(ENV_URL_PREFIX);
		if (url != null && url.length() != 0) 
		{
			urlPrefixDB2= new String(url);
		}
		else 
		{
			//set default value
			urlPrefixDB2 = DEFAULT_URL_PREFIX;
		}

		// Forcing this true makes every new factory retry loading the driver at the end of the
		// constructor.
		noDriver = true;
			
		//////////////////////////////
		// now repeat for ORACLE
		
		/* check if URL prefix is set */
		url = System.getProperty(ENV_URL_PREFIX_ORACLE);
		if (url != null && url.length() != 0) 
		{
			urlPrefixOracle= new String(url);
		}
		else 
		{
			//set default value
			urlPrefixOracle = DEFAULT_URL_PREFIX_ORACLE;
		}

  	driver = System.getProperty(ENV_JDBC_DRIVER_ORACLE);
    if (driver != null && driver.length()!=0) {
			jdbcDriverOracle= new String(driver);
		}
		else 
		{
			//set default value
			jdbcDriverOracle = DEFAULT_DRIVER_ORACLE;
		}
		
		// This resets the Oracle flag for all instances; only loadJDBCDriver raises it again.
		noOracleDriver=false;
		
		clioModel = projModel;
    openConnections = new OSet();

    // Check the driver
    if (noDriver)
			loadJDBCDriver();
	}

	/**
  * Invokes the connection dialog then
  * establishes physical connections and wrapper them 
  * in the clio connection.
  * @param dbType 0 for DB2, 1 for Oracle
  * @return null when no connection was established
  */

  public JDBCConnection createConnection(int dbType) {
		
		// url stays null for any dbType other than 0 or 1.
		JDBCConnection connection;

		// establish user credentitals
		
		connDlg = new Dlg_ConnectToDB((ClioGUI) clioModel.getFrame(),dbType);
		// A negative exit code from the dialog returns null without starting a connection thread.
		if (connDlg.exit < 0) 
		{
			connDlg.dispose();
			connection = null;
			return connection;
		}

		// create url
		String url = null;
		if (dbType == SchemaManager.DB2Type)
		{
			url = urlPrefixDB2+connDlg.getDatabaseName();
		}
		else if (dbType == SchemaManager.OracleType)
		{
			url = urlPrefixOracle+connDlg.getDatabaseName();
		}
		
 		ConnectionThread connThread = new ConnectionThread(this, 
							clioModel.getFrame(),
							url,
							connDlg.getDatabaseName(),
							connDlg.getUser(),
							connDlg.getPasswd(), dbType);
		connThread.start();
					
		// join() makes the caller wait for the attempt. If the wait is interrupted, the exception
		// is ignored and whatever the thread has set so far, possibly null, is returned.
		try{connThread.join();}
		catch (InterruptedException e) {}

		// null when the driver raised SQLException or returned no connection.
		connection = connThread.getConnection();
		return connection;
	}
	
	/**
	 * Returns an already open connection to the given database, if any.
	 * Otherwise asks the user for the credentials and opens a new one.
	 * 
	 * @param dbName connections string
	 * @param dbType type of database to connect to
	 * @return null when the dialog is cancelled or no connection was established
	 */
	
	public JDBCConnection reestablishConnection(
		String dbName, int dbType) {
	
		JDBCConnection conn=null;

		// check if connection already exists
		
		conn = getExistingConnection(dbName,dbType);
		// A cache hit returns without showing a dialog; the lookup also drops closed connections
		// from openConnections.
		if (conn != null)
			return conn;
		
		// no connection found. have to open a new one
	
		connDlg = new Dlg_ConnectToDB(
							(ClioGUI) clioModel.getFrame(),
							dbName,null,dbType);
		// The dialog starts with dbName filled in; a negative exit returns null.
		if (connDlg.exit < 0) 
		{
			connDlg.dispose();
			conn = null;
			return conn;
		}

		// create url
		String url = null;
		if (dbType == SchemaManager.DB2Type)
		{
			url = urlPrefixDB2+connDlg.getDatabaseName();
		}
		else if (dbType == SchemaManager.OracleType)
		{
			url = urlPrefixOracle+connDlg.getDatabaseName();
		}

		ConnectionThread connThread = new ConnectionThread(this, 
								clioModel.getFrame(),
								url,
								connDlg.getDatabaseName(),
								connDlg.getUser(),
								connDlg.getPasswd(), dbType);
		connThread.start();
					
		try{connThread.join();}
		catch (InterruptedException e) {}

		conn = connThread.getConnection();
		return conn;
	}


	/**
	 * Attemps to establish a connection with the given database credentials.
	 * 
	 * @param dbName associates connection with given credentials
	 * @param userName user identifier
	 * @param passwd password for user
	 * @param dbType connection type
	 * @return null when the connection attempt fails
	 */
	
	public JDBCConnection createConnection(
		String dbName, String userName, String passwd, int dbType)
	{
		
		// No dialog and no cache lookup here. The url is prefix plus name, e.g. "jdbc:db2:" +
		// "SAMPLE" gives "jdbc:db2:SAMPLE". Unlike the dialog variants, this retries the driver
		// load while the DB2 driver is still missing.
		String url = null;
		if (dbType == SchemaManager.DB2Type)
		{
			url = urlPrefixDB2+dbName;
		}
		else if (dbType == SchemaManager.OracleType)
		{
			url = urlPrefixOracle+dbName;
		}
			
		// Check the driver
		if (noDriver)
			loadJDBCDriver();
		
		ConnectionThread connThread = new ConnectionThread(this, 
						clioModel.getFrame(),
						url,dbName,userName,passwd, dbType);
		connThread.start();
					
		try{connThread.join();}
		catch (InterruptedException e) {}

		return connThread.getConnection();
	}
	
	/**
	 * Closes first; if close throws, the connection stays in openConnections.
	 */
	public void closeConnection(JDBCConnection conn) throws SQLException
	{
		conn.close();
		openConnections.remove(conn);
	}

  /**
   * Persists the list of connections made to databases during this session.
   */
   
  public void saveConnectionHistory() 
	{
		// Only the most recent dialog's history is saved; nothing is saved before any dialog has
		// been created.
		if (connDlg != null)
			connDlg.saveConnHistory();
  }

  /**
   * Replaces the presentation model.
   * @param model the new presentation model
   */

  public void refreshModel(ClioModel model) 
	{
		// Later dialogs and threads use the new model's frame; a thread already started keeps the
		// frame it was given.
		clioModel = model;
		
  }

  // caches database connections in order to avoid establishing db connections with the same attributes
  protected OSet openConnections;

  /**
   * Connects to a database in a separate thread and adds the
   * new connection to the pool of open connections.
   */

  static class ConnectionThread extends Thread {
	
		JWorkingDialog wDialog;
		ClioFrame guiFrame;
		JDBCConnection connection;
		private transient String url;
		private transient String dbName;
		private transient String user;
		private transient String passwd;
		private int dbType;

		/**
		 * run() uses this to add the new connection to the factory's openConnections.
		 */
		final ConnectionFactory connectionFactory;
		
		public ConnectionThread(
				ConnectionFactory factory, 
				ClioFrame frame,
			  String url, String dbName, String user,
				String passwd, int myDBType) 
		{
			connectionFactory = factory;
			guiFrame = frame;
			this.dbName = dbName;
			this.url=url;
			this.user=user;
			this.passwd=passwd;
			dbType = myDBType;
	  }
	
		/**
		 * Only SQLException is caught. It is reported in a message dialog from this worker thread
		 * and leaves connection null.
		 */
		public void run() 
		{
			// trying to connect
			connection = null;
			try 
			{
		
				Connection conn;

				// The log line shows url and user, not the password.
				System.out.println("Connecting to "+url+" as "+user+".");
		    
				// create physical connection
				conn = DriverManager.getConnection(url, user, passwd);
				// wrap connection
				if(conn!=null)
					{
					// create wrapper for physical connection
					connection = new JDBCConnection(conn, this.dbName, user, dbType);
					System.out.println("Connected.");
					// The cache is changed on this thread; join() in the caller makes the change
					// and the connection field visible once it returns.
					connectionFactory.openConnections.add(connection);
				}
	    }
			catch(SQLException sqle)
			{
			System.out.println(sqle);
			JOptionPane.showMessageDialog(null, sqle.toString(), 
																		"Connection Error", JOptionPane.ERROR_MESSAGE);
			}
  	}
	
		public JDBCConnection getConnection() 
		{
			return connection;
		}
	}

	 /**
		*  Cycles through the existing collection of connections and returns
		*  that one in which the given databse attribute is found in the list of open connections.
		*  @param databse name of the database
		*  @return null is no found, the corresponding JDBC ConnectionWrapper otherwise
		*/

	protected JDBCConnection getExistingConnection(String dbName, int dbType) 
	{
		for(int i=0; i < openConnections.size(); i++)
		{ 
			JDBCConnection conn = (JDBCConnection)
			openConnections.elementAt(i); 
			// trash all dead connections
			if (!conn.isConnected())
			{
				openConnections.remove(conn);
				// Stepping back keeps the element that moves into slot i from being skipped when
				// removal shifts later entries down.
				i--;
				continue;
			}
			// The match needs both the database name and the type, so the same name under DB2 and
			// Oracle are separate entries.
			if((conn.getDatabaseName().equals(dbName)) && (conn.getDBType() == dbType))
				return conn;
		}
		return null;
	}

	/**
	 * DB2 is loaded with Class.forName only, relying on the driver registering itself when its
	 * class initializes. Oracle is loaded and registered explicitly.
	 */
	private static void loadJDBCDriver() {
		
		System.out.println("ConnectionFactory loading JDBC Drivers");
		try{
			Class.forName(jdbcDriver);
			noDriver = false;
		}
		catch (Exception loadExc) 
		{  	
			// A DB2 load failure is printed only when the chocolate.AlphaWorks property is set;
			// otherwise it is silent apart from the flag.
			if (System.getProperty("chocolate.AlphaWorks")!=null)
				System.out.println("Could not load '" + jdbcDriver + "'. "+
				  "Database services for DB2 will not be available.");
			noDriver = true;
		}

		// Always the default Oracle class, whatever com.ibm.clio.driver says; jdbcDriverOracle
		// only appears in the message.
		String oracleDriver = DEFAULT_DRIVER_ORACLE;
		try
		{
			Class driverClass = Class.forName(oracleDriver);
  		DriverManager.registerDriver
				((Driver)driverClass.newInstance());
		}
		catch(SQLException e)
		{
			System.out.println("Could not load '" + jdbcDriverOracle + "'. "+
				  "Database services for Oracle will not be available.");
			// Only SQLException sets this flag; a missing class or failed instantiation is ignored
			// silently.
			noOracleDriver = true;
		}
		catch(ClassNotFoundException e){}
		catch(IllegalAccessException e1){}
		catch(InstantiationException e2){}
	}
	
}
