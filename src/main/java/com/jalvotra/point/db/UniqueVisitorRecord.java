/*
 * Row object for the unique-visitor table, plus the SQL that creates that table.
 * UserActionDbHelper runs this SQL when the database is created and when it is upgraded from
 * version 1 to 2.
 */
package com.jalvotra.point.db;

/**
 * DB 唯一访问者记录
 */
public class UniqueVisitorRecord {

    public long id; // 自增

    public String key; // 访问标识

    public String parameter; // 访问参数

    public long time; // 时间戳

    public String uuid; // 唯一访问者ID

    /**
     * IF NOT EXISTS lets the statement run again without error when the table is already there.
     * Only key and time are required, while parameter and uuid may be null.
     */
    public static String createTableSql() {
        String tableName = "TBL_UNIQUE_VISITOR";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append(" (")
                .append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ")
                .append(",'key' TEXT NOT NULL ")
                .append(",'parameter' TEXT")
                .append(",'time' INTEGER NOT NULL ")
                .append(",'uuid' TEXT")
                .append(");");
        return builder.toString();
    }

    @Override
    public String toString() {
        return "DBUniqueVisitor{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", parameter='" + parameter + '\'' +
                ", time=" + time +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
