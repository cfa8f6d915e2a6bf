// Stand-in for the host platform's database access: one H2 database (URL: setting wf.db.url), whose
// host tables host-schema.sql creates on the first connection. Every data stand-in goes through it.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    private static boolean schemaCreated;

    /** A connection to the host's database; the host's part inserts its rows through it. */
    public static synchronized Connection getConnection() throws SQLException {
        Connection connection = DriverManager.getConnection(
                System.getProperty("wf.db.url", "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1"), "sa", "");
        if (!schemaCreated) {
            try (InputStream in = DB.class.getResourceAsStream("/host-schema.sql");
                 Statement statement = connection.createStatement()) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.isBlank()) {
                        statement.execute(sql);
                    }
                }
            } catch (java.io.IOException e) {
                throw new SQLException(e);
            }
            schemaCreated = true;
        }
        return connection;
    }

    /** Runs the SQL with the params bound in order; the rows, keyed by lower-case column label. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs an insert, update or delete with the params bound in order; the generated key, if any. */
    public static Long update(String sql, Object... params) {
        try (Connection connection = getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> values : query(sql, params)) {
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
