/*
 * Row object for the user-action log table, with the SQL that creates it and the table name used
 * for inserts. BiEventTracker fills one per event and UserActionDbHelper writes it. Instances sort
 * with the newest id first.
 */
package com.jalvotra.point.db;

/**
 * DB中的记录
 */
public class UserActionRecord implements Comparable {
    // key :关键字 , 唯一识别这一条记录的key
    public int key;
    // info : 参数,参数
    public String parameter;
    // time : 时间,事件发生的时间戳
    public long time;
    // uid : 用户ID 相当于timestamp
    public long uid;

    /**
     * Matches the "_id" column, which insertUserAction does not write because SQLite assigns it.
     */
    public long id;

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when compared with anything other than a UserActionRecord.
        return compareById((UserActionRecord) another);
    }

    @Override
    public String toString() {
        return "DBUserAction{" +
                "key=" + key +
                ", parameter='" + parameter + '\'' +
                ", time=" + time +
                ", uid=" + uid +
                ", id=" + id +
                '}';
    }

    /**
     * Here key is an INTEGER column, unlike the TEXT key of the unique-visitor table.
     */
    public static String createTableSql() {
        String tableName = "TBL_USER_ACTION_LOG";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append(" (")
                .append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ")
                .append(",'key' INTEGER NOT NULL ")
                .append(",'info' TEXT")
                .append(",'time' INTEGER NOT NULL ")
                .append(",'uid' INTEGER")
                .append(");");
        return builder.toString();
    }

    /**
     * Must stay equal to the table name in createTableSql, because inserts target this name.
     */
    public String getTableName() {
        return "TBL_USER_ACTION_LOG";
    }

    // 根据id 进行排序 降序排列 (新到老)
    public int compareById(UserActionRecord another) {
        // Example: ids 5 and 3 give -1, so 5 sorts before 3. Equal ids give 1, not 0.
        return this.id > another.id ? -1 : 1;
    }
}
