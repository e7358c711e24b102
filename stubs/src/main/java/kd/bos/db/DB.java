/*
 * Stand-in for the host platform's database access: runs SQL through JDBC on the database of a
 * route, an H2 in-memory database named after it unless the system property db.route.<route>
 * gives another JDBC URL. The personnel tables' DDL (hrpi.sql) runs when a route first opens.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;

public class DB {

    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sqlBuilder) {
        try (PreparedStatement statement = prepare(route, sqlBuilder.toString(), sqlBuilder.getParams().toArray());
             ResultSet resultSet = statement.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
                    row.put(resultSet.getMetaData().getColumnLabel(column).toLowerCase(), resultSet.getObject(column));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        } catch (SQLException exp) {
            throw new IllegalStateException(algoKey + ": " + exp.getMessage(), exp);
        }
    }

    public static int execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement statement = prepare(route, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException exp) {
            throw new IllegalStateException(exp.getMessage(), exp);
        }
    }

    private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection(route.getRouteKey()).prepareStatement(sql);
        for (int index = 0; index < params.length; index++) {
            statement.setObject(index + 1, params[index]);
        }
        return statement;
    }

    private static synchronized Connection connection(String routeKey) throws SQLException {
        Connection connection = CONNECTIONS.get(routeKey);
        if (connection == null) {
            String url = System.getProperty("db.route." + routeKey, "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1");
            connection = DriverManager.getConnection(url);
            try (InputStream ddl = DB.class.getResourceAsStream("hrpi.sql"); Statement statement = connection.createStatement()) {
                for (String sql : new String(ddl.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.isBlank()) {
                        statement.execute(sql);
                    }
                }
            } catch (IOException exp) {
                throw new SQLException(exp);
            }
            CONNECTIONS.put(routeKey, connection);
        }
        return connection;
    }
}
