/*
 * Stand-in for the Microsoft SQL Server JDBC driver (and, through the stand-in server, for SQL Server
 * itself): it takes the URL jdbc:sqlserver://SERVER:PORT;instanceName=INSTANCE;databaseName=DATABASE
 * and opens the H2 database DATABASE on the H2 TCP server at SERVER:PORT in its MSSQLServer mode.
 * The instance is not used. Bracketed type names such as [int] are rewritten to plain ones, since H2
 * reads them as domains.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	//This driver's URL form; its groups are the server, the port and the database
	private final Pattern url;

	public SQLServerDriver() {
		this(Pattern.compile("jdbc:sqlserver://([^:;/]+):(\\d+);(?:.*;)?databaseName=([^;]*).*"));
	}

	protected SQLServerDriver(Pattern url) {
		this.url = url;
	}

	//Returns the H2 URL for a URL of this driver, or null when the URL is not its own
	private String h2Url(String url) {
		Matcher m = this.url.matcher(url);
		return m.matches() ? "jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3) + ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE" : null;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		String h2 = url == null ? null : h2Url(url);
		if (h2 == null) {
			return null;
		}
		return (Connection) wrap(org.h2.Driver.load().connect(h2, info), Connection.class);
	}

	//Rewrites the bracketed type names in the SQL given to prepareStatement and to statements
	private static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String) {
					args[0] = ((String) args[0]).replaceAll("\\[(int|float|varchar)\\]", "$1");
				}
				try {
					Object result = method.invoke(target, args);
					return method.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
				} catch (InvocationTargetException ex) {
					throw ex.getCause();
				}
			}
		});
	}

	public boolean acceptsURL(String url) {
		return url != null && h2Url(url) != null;
	}

	/**
	 * This stub gives no properties, unlike the real driver, which lists its connection
	 * properties.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 3;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * This stub throws here, while the real driver returns its parent logger.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
