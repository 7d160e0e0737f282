package cn.dradaria.cloud.common.provider;

import cn.dradaria.cloud.utils.xml.XmlParserCtrl;
import cn.dradaria.cloud.utils.xml.XmlTag;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A provider's database, read from its asset XML:
 * <pre>
 * &lt;database name="settings.db" version="1"&gt;
 *     &lt;table name="userconfig"&gt;
 *         &lt;column name="_id" type="INTEGER PRIMARY KEY AUTOINCREMENT"/&gt;
 *         &lt;column name="name" type="TEXT"/&gt;
 *     &lt;/table&gt;
 * &lt;/database&gt;
 * </pre>
 * A content URI's first path segment names the table.
 */
public class DBConfig {
    public final String name;
    public final int version;
    public final List<Table> tables = new ArrayList<>();

    public static class Table {
        public final String name;
        /** Column definitions: name and SQL type. */
        public final List<String[]> columns = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(columns.get(i)[0]).append(' ').append(columns.get(i)[1]);
            }
            return sql.append(')').toString();
        }
    }

    private DBConfig(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public static DBConfig parse(InputStream in) throws IOException {
        XmlParserCtrl parser = new XmlParserCtrl(in, null);
        try {
            if (!parser.startParser()) {
                throw new IOException("unreadable database config");
            }
            XmlTag root = parser.parseTagAndMoveToNext();
            if (root == null || !"database".equals(root.getName())) {
                throw new IOException("database config has no <database>");
            }
            DBConfig config = new DBConfig(root.getAttribute("name", "database.db"),
                    Integer.parseInt(root.getAttribute("version", "1")));
            for (XmlTag tableTag : root.getSubTags()) {
                Table table = new Table(tableTag.getAttribute("name", null));
                for (XmlTag column : tableTag.getSubTags()) {
                    table.columns.add(new String[]{column.getAttribute("name", null), column.getAttribute("type", "TEXT")});
                }
                config.tables.add(table);
            }
            return config;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } finally {
            parser.finishParser();
        }
    }

    public Table getTable(String tableName) {
        for (Table table : tables) {
            if (table.name.equals(tableName)) {
                return table;
            }
        }
        return null;
    }
}
