/*
 * Stand-in for Oracle's Universal Connection Pool data source interface
 * (oracle.ucp.jdbc.PoolDataSource), with only the members the program calls. Obtained from
 * PoolDataSourceFactory.getPoolDataSource().
 */
package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface PoolDataSource {

    void setFastConnectionFailoverEnabled(boolean enabled) throws SQLException;

    void setConnectionFactoryClassName(String className) throws SQLException;

    void setURL(String url) throws SQLException;

    void setUser(String user) throws SQLException;

    void setPassword(String password) throws SQLException;

    void setConnectionProperties(Properties properties) throws SQLException;

    Connection getConnection() throws SQLException;
}
