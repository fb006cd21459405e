/*
 * Stand-in for the jTDS JDBC driver: it takes the URL jdbc:jtds:sqlserver://SERVER:PORT/DATABASE;instance=INSTANCE
 * and opens the same H2 database as the SQL Server JDBC stand-in, which it extends.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Pattern;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

public class Driver extends SQLServerDriver {

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	public Driver() {
		super(Pattern.compile("jdbc:jtds:sqlserver://([^:;/]+):(\\d+)/([^;]*).*"));
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 2;
	}
}
