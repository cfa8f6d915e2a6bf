// Stand-in for the host platform's database route: every route leads to the one H2 database.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute workflow = new DBRoute();
}
