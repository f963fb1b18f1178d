package com.ibm.clio.db;

import com.ibm.clio.ClioModel;
import com.ibm.clio.gui.ClioFrame;
import com.ibm.clio.gui.ClioGUI;
import com.ibm.clio.gui.Dlg_JDBCConnect;
import com.ibm.clio.gui.JWorkingDialog;
import com.ibm.clio.nrengine.util.OSet;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * This class manages the connections established by clio
 * on behalf of the user. 
 * It keeps a cache of connections already established, so no
 * repeated connections to the same database occurs.
 * It presents a simple menu interface to connect to the db and 
 * to store the history of connections.
 */

public class ConnectionManager {

	//activate trace
	private static final boolean debug=false;

	
	//reference to the presentation model
	ClioModel clioModel;
	
	//factory for the connection attributes
	Dlg_JDBCConnect connDlg;
	
	// caches database connections in order to avoid establishing db connections with the same attributes
	protected OSet openConnections;

	
	/**
	 * Class's constructor
	 * @param projModel the presentation model
	 */
	
	public ConnectionManager(ClioModel projModel) 
	{
		// No driver is loaded here; each connection loads the driver class named in its dialog.
		clioModel = projModel;
    openConnections = new OSet();
	}

	/**
   * Invokes the connection dialog then
   * establishes physical connection and wrap them 
   * in the clio connection class.
   * @return null when no connection was established
   */
  public ConnectionWrapper createConnection() 
	{
		// establish user credentitals
		connDlg = new Dlg_JDBCConnect((ClioGUI) clioModel.getFrame(),
																	null,null,null,null);
		// exit is read right after setVisible(true), so the dialog has to block until closed for
		// the value to be set.
		connDlg.setVisible(true);
		if (connDlg.exit < 0) 
		{
			connDlg.dispose();
			return null;
		}
		// This path does not look in openConnections first, so the same settings can be connected
		// again.
		String url = connDlg.getURL();
		String driverClass = connDlg.getDriverClass();
		String user = connDlg.getUser();
		
		// trying to connect
		return createConnection(driverClass, url, user, connDlg.getPasswd());

	}
	
	/**
	 * Checks if connection is in the pool opened connection
	 * if yes, return connection
	 * otherwise, reestablish connection
	 */

	public ConnectionWrapper reestablishConnection(
		String dbName, String url, String driverClass) 
	{
		ConnectionWrapper conn=null;

		// check if connection already exists
		
		conn = getExistingConnection(dbName, url, driverClass);
		if (conn != null)
			return conn;
		
		// no connection found. have to open a new one
	
		connDlg = new Dlg_JDBCConnect((ClioGUI) clioModel.getFrame(),
																	driverClass,
																	url,
																	dbName, null);
		// The dialog starts with the driver, url and dbName filled in.
		connDlg.setVisible(true);
		if (connDlg.exit < 0) 
		{
			connDlg.dispose();
			return null;
		}
		
		// The dialog's URL and driver replace the arguments, so the new connection may differ from
		// the one looked up.
		url = connDlg.getURL();
		driverClass=connDlg.getDriverClass();
		return  createConnection(driverClass, 
																	url, connDlg.getUser(), connDlg.getPasswd());
	}

	/**
	 * Closes the physical connection and
	 * removes it from the connection pool
	 */
	
	public void closeConnection(ConnectionWrapper conn) throws SQLException
	{
		// Closes first; if close throws, the wrapper stays in the pool.
		conn.close();
		openConnections.remove(conn);
	}

  /**
   * Persists the list of connections made to databases during this session.
   */
   
  public void saveConnectionHistory() 
	{
		if (connDlg != null)
			connDlg.saveConnHistory();
  }

  /**
   * Replaces the presentation model.
   * @param model the new presentation model
   */

  public void refreshModel(ClioModel model) 
	{
		clioModel = model;
  }

	/**
	 * gives the number of open connections
	 */
	
	public int getConnectionsCount()
	{
		return openConnections.size();
	}

	/**
	 * returns the collection of open connections
	 */
	
	public Collection getConnectionsList()
	{
		// Returns the pool itself; changes through it alter the cache.
		return openConnections;
	}
	
	 /**
		*  Cycles through the existing collection of connections and returns
		*  that one in which the given databse attribute is found in the list of open connections.
		*  @param databse name of the database
		*  @return null if not found, the corresponding JDBC ConnectionWrapper otherwise
		*/

	protected ConnectionWrapper getExistingConnection(
		String dbName, String url, String driverClass) 
	{
		for(int i=0; i < openConnections.size(); i++)
		{ 
			ConnectionWrapper conn = (ConnectionWrapper)
			openConnections.elementAt(i); 
			// trash all dead connections
			if (!conn.isConnected())
			{
				openConnections.remove(conn);
				// Steps back so the element that moves into slot i after removal is still checked.
				i--;
				continue;
			}
			// dbName is derived from the URL by ConnectionWrapper.setName, so this is effectively
			// a match on URL.
			if((conn.getDatabaseName().equals(dbName)) 
				&& conn.getConnectionURL().equals(url)
				)
				
				return conn;
		}
		return null;
	}

	
  /**
   * Loads the driver and connects to the database.
	 * @return null if connection fails, the wrapped connection otherwise
   */

  private ConnectionWrapper createConnection(
		String driverClass, String url, String user, String passwd) 
	{
		
		// Runs on the calling thread, so the caller waits for driver loading and the connection
		// attempt.
		ConnectionWrapper connection = null;
		
		// trying to connect
		try 
		{
			// Driver names starting with com.ibm.db2, in any letter case, get a DB2Connection,
			// which names itself without the jdbc:db2: prefix.
			Connection conn;
			
			System.out.println("Searching driver '"+driverClass+"'.");

			// register driver and create physical connection
			
			loadDriver(driverClass);
			
			System.out.println("Connecting to "+url+" as "+user+".");
			
			// create physical connection
			
			conn = DriverManager.getConnection(url, user, passwd);
			
			// wrap connection
				
			if(conn!=null)
				{
				// check if db2 connection
				
				try
				{
				if (driverClass.toLowerCase().startsWith("com.ibm.db2"))
					connection = new DB2Connection(conn,url, driverClass, user);
				else
					connection = new ConnectionWrapper(conn,url, driverClass, user);
				}
				finally
				{
					if (connection == null)
						try { conn.close(); } catch (SQLException ignore) {}
				}
				System.out.println("Connected.");
				// add open connection to the pool
				openConnections.add(connection);
			}

    }
		catch(SQLException sqle)
		{
		// Nothing is added to the pool when the connection fails.
		System.out.println(sqle);
		JOptionPane.showMessageDialog(null, sqle.toString(), 
																	"Connection Error", JOptionPane.ERROR_MESSAGE);
		return null;
		}
		catch(Exception e)
		{
			// Every other exception, such as a missing class or a class that is not a Driver, is
			// reported as a driver-loading failure.
			System.out.println(e);
			JOptionPane.showMessageDialog(null, 
				"Could not load JDBC driver '"+driverClass+"'.", 
						"JDBC Driver not found", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return connection;
	}

	/**
	 * Each call registers a new driver instance with DriverManager. The class must implement
	 * java.sql.Driver and have a public no-argument constructor.
	 */
	void loadDriver(String driverClass) throws Exception 
	{
		Class driver = Class.forName(driverClass);
		DriverManager.registerDriver((Driver)driver.newInstance());
	}
	
	

/**
   * Connects to a database in a separate thread and adds the
   * new connection to the pool of open connections.
   */

	static class ConnectionThread extends Thread {
	
		JWorkingDialog wDialog;
		ClioFrame guiFrame;
		ConnectionWrapper connection;
		private transient String driver;
		private transient String url;
		private transient String user;
		private transient String passwd;
		private int dbType;
		int status;  // -1 = connection exception
		

		final ConnectionManager connectionManager;

		public ConnectionThread(
				ConnectionManager manager, 
				ClioFrame frame,
			  String driver, String url, String user,
				String passwd) 
		{
			connectionManager = manager;
			guiFrame = frame;
			this.driver = driver;
			this.url=url;
			this.user=user;
			this.passwd=passwd;
			connection = null;
			status = 0;
	  }
	
		/**
		 * Same steps as the private createConnection, but on this thread. A null connection alone
		 * does not tell failure apart from a driver that returned null; status does.
		 */
		public void run() 
		{
			// trying to connect
			connection= null;
			try 
			{
		
				Connection conn;

				System.out.println("Searching driver '"+driver+"'.");
	
			// register driver and create physical connection
			
				loadDriver();
			
				System.out.println("Connecting to "+url+" as "+user+".");
			
			// create physical connection
			
				conn = DriverManager.getConnection(url, user, passwd);
			
			// wrap connection
				
				if(conn!=null)
				{
				// create wrapper for physical connection
					try
					{
					if (driver.toLowerCase().startsWith("com.ibm.db2"))
						connection = new DB2Connection(conn,url, driver, user);
					else
						connection = new ConnectionWrapper(conn,url, driver, user);
					}
					finally
					{
						if (connection == null)
							try { conn.close(); } catch (SQLException ignore) {}
					}
					System.out.println("Connected.");
					// add open connecton to the pool
					connectionManager.openConnections.add(connection);
				}

			}
			catch(SQLException sqle)
			{
				System.out.println(sqle);
				JOptionPane.showMessageDialog(null, sqle.toString(), 
					"Connection Error", JOptionPane.ERROR_MESSAGE);
				status = -1;
			}
			catch(Exception e)
			{
				System.out.println(e);
				JOptionPane.showMessageDialog(null, 
				"Could not load JDBC driver '"+driver+"'.", 
						"JDBC Driver not found", JOptionPane.ERROR_MESSAGE);
				status = -1;
			}
  	}
	
		public ConnectionWrapper getConnection() 
		{
			return connection;
		}

		void loadDriver() throws Exception 
		{
			Class driverClass = Class.forName(driver);
			DriverManager.registerDriver((Driver)driverClass.newInstance());
		}
	}
	
	
}
