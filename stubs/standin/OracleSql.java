/*
 * Stand-in for the Oracle SQL parser: rewrites the Oracle-only syntax that the program's own
 * statements use into H2 SQL (MODE=Oracle), so those statements run unchanged on the H2 stand-in
 * database. Only the shapes those statements have are handled; anything else is passed to H2 as
 * written and fails there with H2's own error.
 *
 * Rewrites (each names the program statement that needs it):
 * - DBMS_UTILITY.PORT_STRING without parentheses gets "()" (ExecutionContext initDatabasePlatform).
 * - DBTIMEZONE becomes DBTIMEZONE() (TargetInstanceProp.DB_TIME_ZONE, has_columns_with_local_timezone).
 * - SELECT UNIQUE becomes SELECT DISTINCT (has_common_entities, SqlUtils.cleanAndValidateOpenPDBNames).
 * - WITH whose common table expression names itself gets RECURSIVE (has_role_privileges, full mode).
 * - SELECT ... FROM one table START WITH ... CONNECT BY ... PRIOR ..., with CONNECT_BY_ROOT in the
 *   select list, becomes a recursive common table expression (TargetInstanceProp.ROLEPRIVILEGE and
 *   SYSPRIVILEGE, has_role_privileges with SqlUtils.createStartWithClause).
 * - (+) outer joins in a comma-separated FROM list become LEFT JOINs (gg_not_unique,
 *   has_users_objects_no_quota).
 * - SYSDATE - column (a DATE column) becomes the number of days between them, as Oracle's DATE
 *   arithmetic gives, where H2 gives an INTERVAL (gg_not_unique, days since LAST_ANALYZED).
 * - "FROM a x LEFT JOIN b y USING (c1, c2)" becomes "... ON x.c1 = y.c1 AND x.c2 = y.c2", and the
 *   unqualified c1, c2 of that query block are taken from x, where H2 finds them ambiguous
 *   (has_tables_that_fail_with_dblink, source 12.2 and later).
 * - ALTER SESSION SET CONTAINER = X is recognised by container(); the session switches database.
 */
package standin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleSql {

    private static final String ID = "[A-Z_][A-Z0-9_$#]*";
    private static final String NOT_AFTER = "(?<![A-Z0-9_$#.\"])";
    private static final String NOT_BEFORE = "(?![A-Z0-9_$#\"])";
    private static final char OUTER_MARK = '\uE000';

    private static final Pattern ALTER_CONTAINER =
            Pattern.compile("^\\s*ALTER\\s+SESSION\\s+SET\\s+CONTAINER\\s*=\\s*(\"[^\"]*\"|[^\\s;\"]+)\\s*;?\\s*$");
    private static final Pattern SELECT_UNIQUE = Pattern.compile(NOT_AFTER + "SELECT\\s+(UNIQUE)" + NOT_BEFORE);
    private static final Pattern PORT_STRING =
            Pattern.compile(NOT_AFTER + "DBMS_UTILITY\\s*\\.\\s*PORT_STRING" + NOT_BEFORE + "(?!\\s*\\()");
    private static final Pattern DBTIMEZONE = Pattern.compile(NOT_AFTER + "DBTIMEZONE" + NOT_BEFORE + "(?!\\s*\\()");
    private static final Pattern WITH = Pattern.compile("^\\s*WITH\\s+(?!RECURSIVE" + NOT_BEFORE + ")");
    private static final Pattern WITH_ANY = Pattern.compile("^\\s*WITH(\\s+RECURSIVE)?" + NOT_BEFORE);
    private static final Pattern CTE_NAME = Pattern.compile("(" + ID + ")\\s*");
    private static final Pattern CTE_AS = Pattern.compile("\\s*AS\\s*\\(");
    private static final Pattern SYSDATE_MINUS_COLUMN = Pattern.compile(NOT_AFTER + "SYSDATE\\s*-\\s*(?!INTERVAL"
            + NOT_BEFORE + ")((?:" + ID + "\\s*\\.\\s*)?" + ID + ")" + NOT_BEFORE + "(?!\\s*[(.])");
    private static final Pattern LEFT_JOIN_USING = Pattern.compile(NOT_AFTER + "LEFT\\s+(?:OUTER\\s+)?JOIN\\s+((?:" + ID
            + "\\s*\\.\\s*)?(" + ID + "))(?:\\s+(?!USING" + NOT_BEFORE + ")(" + ID + "))?(\\s+USING\\s*\\(([^()]*)\\))");
    private static final Pattern OUTER_PLUS = Pattern.compile("\\(\\s*\\+\\s*\\)");
    private static final Pattern SELECT = Pattern.compile(NOT_AFTER + "SELECT" + NOT_BEFORE);
    private static final Pattern FROM = Pattern.compile(NOT_AFTER + "FROM" + NOT_BEFORE);
    private static final Pattern WHERE = Pattern.compile(NOT_AFTER + "WHERE" + NOT_BEFORE);
    private static final Pattern JOIN = Pattern.compile(NOT_AFTER + "JOIN" + NOT_BEFORE);
    private static final Pattern OR = Pattern.compile(NOT_AFTER + "OR" + NOT_BEFORE);
    private static final Pattern AND = Pattern.compile(NOT_AFTER + "AND" + NOT_BEFORE);
    private static final Pattern COMMA = Pattern.compile(",");
    private static final Pattern CONNECT_BY = Pattern.compile(NOT_AFTER + "CONNECT\\s+BY" + NOT_BEFORE);
    private static final Pattern START_WITH = Pattern.compile(NOT_AFTER + "START\\s+WITH" + NOT_BEFORE);
    private static final Pattern TAIL = Pattern.compile(NOT_AFTER
            + "(GROUP\\s+BY|ORDER\\s+BY|HAVING|UNION|MINUS|INTERSECT|EXCEPT|FETCH|START\\s+WITH|CONNECT\\s+BY)" + NOT_BEFORE);
    private static final Pattern PRIOR = Pattern.compile(NOT_AFTER + "PRIOR\\s+(?:" + ID + "\\s*\\.\\s*)?(" + ID + ")");
    private static final Pattern ROOT = Pattern.compile(NOT_AFTER + "CONNECT_BY_ROOT\\s+(?:" + ID + "\\s*\\.\\s*)?(" + ID + ")");
    private static final Pattern TABLE = Pattern.compile("^\\s*((?:" + ID + "\\s*\\.\\s*)?(" + ID + "))(?:\\s+(?:AS\\s+)?(" + ID + "))?\\s*$");
    private static final Pattern ITEM_ALIAS = Pattern.compile("^(.*\\S)\\s+(?:AS\\s+)?(" + ID + ")$", Pattern.DOTALL);
    private static final Pattern QUALIFIER = Pattern.compile(NOT_AFTER + "(" + ID + ")\\s*\\.");
    private static final Pattern OUTER_COLUMN = Pattern.compile(NOT_AFTER + "(" + ID + ")\\s*\\.\\s*" + ID + "\\s*" + OUTER_MARK);

    private OracleSql() {
    }

    /**
     * The container named by ALTER SESSION SET CONTAINER, or null for any other statement. A quoted
     * name is taken as written, an unquoted one in upper case (Oracle identifier rules).
     */
    public static String container(String sql) {
        Matcher m = ALTER_CONTAINER.matcher(mask(sql));
        if (!m.matches()) {
            return null;
        }
        String name = sql.substring(m.start(1), m.end(1));
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name.toUpperCase(Locale.ROOT);
    }

    /** Rewrites one statement; h2 answers the column lists of tables walked by CONNECT BY. */
    public static String rewrite(String sql, Connection h2) throws SQLException {
        String s = replace(sql, SELECT_UNIQUE, m -> "DISTINCT", 1);
        s = replace(s, PORT_STRING, m -> "DBMS_UTILITY.PORT_STRING()", 0);
        s = replace(s, DBTIMEZONE, m -> "DBTIMEZONE()", 0);
        s = replace(s, SYSDATE_MINUS_COLUMN, m -> "(DATEDIFF('SECOND', " + m.group(1) + ", SYSDATE) / 86400.0)", 0);
        s = joinUsing(s);
        s = recursiveWith(s);
        s = connectBy(s, h2);
        return outerJoins(s);
    }

    // ---- scanning helpers: all searches run on a masked copy of the same length ----

    /**
     * Upper-cased copy with string literals, quoted identifiers and comments blanked (line breaks
     * kept), so that searches and parenthesis counting see only SQL structure.
     */
    static String mask(String s) {
        char[] c = s.toCharArray();
        int i = 0;
        while (i < c.length) {
            char ch = c[i];
            if (ch == '\'' || ch == '"') {
                int j = i + 1;
                while (j < c.length && !(c[j] == ch && (j + 1 >= c.length || c[j + 1] != ch))) {
                    if (c[j] == ch) {
                        c[j++] = ' ';
                    }
                    c[j++] = ' ';
                }
                i = j + 1;
            } else if (ch == '/' && i + 1 < c.length && c[i + 1] == '*') {
                int end = s.indexOf("*/", i + 2);
                end = end < 0 ? c.length : end + 2;
                for (int j = i; j < end; j++) {
                    c[j] = c[j] == '\n' ? '\n' : ' ';
                }
                i = end;
            } else if (ch == '-' && i + 1 < c.length && c[i + 1] == '-') {
                while (i < c.length && c[i] != '\n') {
                    c[i++] = ' ';
                }
            } else {
                c[i] = Character.toUpperCase(ch);
                i++;
            }
        }
        return new String(c);
    }

    /** depth[i] is the number of parentheses open before position i. */
    private static int[] depths(String m) {
        int[] d = new int[m.length() + 1];
        int k = 0;
        for (int i = 0; i < m.length(); i++) {
            d[i] = k;
            if (m.charAt(i) == '(') {
                k++;
            } else if (m.charAt(i) == ')') {
                k--;
            }
        }
        d[m.length()] = k;
        return d;
    }

    /** Start (just inside the parenthesis) of the query block holding position p. */
    private static int blockStart(String m, int[] d, int p) {
        for (int i = p - 1; i >= 0; i--) {
            if (m.charAt(i) == '(' && d[i] == d[p] - 1) {
                return i + 1;
            }
        }
        return 0;
    }

    /** End (the closing parenthesis or the end of the text) of the query block holding position p. */
    private static int blockEnd(String m, int[] d, int p) {
        for (int i = p; i < m.length(); i++) {
            if (m.charAt(i) == ')' && d[i] == d[p]) {
                return i;
            }
        }
        return m.length();
    }

    /** A match of a pattern in the masked text. */
    private record Hit(int start, int end) {
    }

    /** Matches of p in [from, to) at parenthesis depth level, in order. */
    private static List<Hit> top(String m, int[] d, Pattern p, int from, int to, int level) {
        List<Hit> found = new ArrayList<>();
        Matcher x = p.matcher(m).region(from, to).useTransparentBounds(true);
        while (x.find()) {
            if (d[x.start()] == level) {
                found.add(new Hit(x.start(), x.end()));
            }
        }
        return found;
    }

    private static Hit first(List<Hit> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    private static Hit last(List<Hit> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Start of the first match of p at depth level in [from, to), or to. */
    private static int next(String m, int[] d, Pattern p, int from, int to, int level) {
        Hit h = first(top(m, d, p, from, to, level));
        return h == null ? to : h.start();
    }

    /** Splits text at the matches of sep outside parentheses; the parts are trimmed. */
    private static List<String> split(String text, Pattern sep) {
        String m = mask(text);
        int[] d = depths(m);
        List<String> parts = new ArrayList<>();
        int from = 0;
        for (Hit x : top(m, d, sep, 0, m.length(), 0)) {
            parts.add(text.substring(from, x.start()).trim());
            from = x.end();
        }
        parts.add(text.substring(from).trim());
        return parts;
    }

    private static String replace(String sql, Pattern p, Function<Matcher, String> by, int group) {
        Matcher x = p.matcher(mask(sql));
        StringBuilder out = new StringBuilder();
        int from = 0;
        boolean found = false;
        while (x.find()) {
            out.append(sql, from, x.start(group)).append(by.apply(x));
            from = x.end(group);
            found = true;
        }
        return found ? out.append(sql.substring(from)).toString() : sql;
    }

    private static int closing(String m, int[] d, int open) {
        for (int i = open + 1; i < m.length(); i++) {
            if (m.charAt(i) == ')' && d[i] == d[open] + 1) {
                return i;
            }
        }
        return -1;
    }

    // ---- LEFT JOIN ... USING ----

    /**
     * Rewrites each "FROM a x LEFT JOIN b y USING (cols)" into an ON join; the unqualified columns
     * named in USING, in the select list and after the join of that query block, become x's (the
     * value Oracle gives them in a left join). Other shapes are left to H2.
     */
    private static String joinUsing(String sql) {
        while (true) {
            String m = mask(sql);
            Matcher u = LEFT_JOIN_USING.matcher(m);
            if (!u.find()) {
                return sql;
            }
            int[] d = depths(m);
            int level = d[u.start()];
            int bs = blockStart(m, d, u.start());
            int be = blockEnd(m, d, u.start());
            Hit sel = last(top(m, d, SELECT, bs, u.start(), level));
            Hit from = last(top(m, d, FROM, bs, u.start(), level));
            Matcher left = from == null ? null : TABLE.matcher(m.substring(from.end(), u.start()));
            if (sel == null || from.start() < sel.end() || !left.matches()) {
                return sql;
            }
            String l = left.group(3) != null ? left.group(3) : left.group(2);
            String r = u.group(3) != null ? u.group(3) : u.group(2);
            List<String> on = new ArrayList<>();
            List<Pattern> bare = new ArrayList<>();
            for (String col : split(u.group(5), COMMA)) {
                on.add(l + "." + col + " = " + r + "." + col);
                bare.add(Pattern.compile("(?<!AS\\s{1,20})" + NOT_AFTER + "(" + Pattern.quote(col) + ")" + NOT_BEFORE));
            }
            String selectList = sql.substring(sel.end(), from.start());
            String tail = sql.substring(u.end(), be);
            for (Pattern p : bare) {
                selectList = replace(selectList, p, x -> l + "." + x.group(1), 1);
                tail = replace(tail, p, x -> l + "." + x.group(1), 1);
            }
            sql = sql.substring(0, sel.end()) + selectList + sql.substring(from.start(), u.start(4)) + " ON "
                    + String.join(" AND ", on) + tail + sql.substring(be);
        }
    }

    // ---- WITH without RECURSIVE ----

    private static String recursiveWith(String sql) {
        String m = mask(sql);
        Matcher w = WITH.matcher(m);
        if (!w.lookingAt()) {
            return sql;
        }
        int[] d = depths(m);
        int p = w.end();
        while (true) {
            Matcher n = CTE_NAME.matcher(m).region(p, m.length());
            if (!n.lookingAt()) {
                return sql;
            }
            p = n.end();
            if (p < m.length() && m.charAt(p) == '(') {
                p = closing(m, d, p) + 1;
                if (p == 0) {
                    return sql;
                }
            }
            Matcher as = CTE_AS.matcher(m).region(p, m.length());
            if (!as.lookingAt()) {
                return sql;
            }
            int open = as.end() - 1;
            int close = closing(m, d, open);
            if (close < 0) {
                return sql;
            }
            Pattern self = Pattern.compile(NOT_AFTER + Pattern.quote(n.group(1)) + NOT_BEFORE);
            if (self.matcher(m).region(open, close).find()) {
                return sql.substring(0, w.end()) + "RECURSIVE " + sql.substring(w.end());
            }
            p = close + 1;
            while (p < m.length() && Character.isWhitespace(m.charAt(p))) {
                p++;
            }
            if (p >= m.length() || m.charAt(p) != ',') {
                return sql;
            }
            p++;
            while (p < m.length() && Character.isWhitespace(m.charAt(p))) {
                p++;
            }
        }
    }

    // ---- CONNECT BY ----

    /**
     * Rewrites each "SELECT list FROM table [alias] [START WITH c1] CONNECT BY c2 [START WITH c1]"
     * block into a recursive common table expression walking the same rows: the anchor rows satisfy
     * c1 (all rows without START WITH); a row is the child of a walked row when c2 holds with PRIOR
     * columns read from the walked row. CONNECT_BY_ROOT x is carried down from the anchor row. The
     * walk stops at a depth of the table's row count, which a path without a cycle never reaches.
     */
    private static String connectBy(String sql, Connection h2) throws SQLException {
        for (int n = 1; ; n++) {
            String m = mask(sql);
            Matcher cb = CONNECT_BY.matcher(m);
            if (!cb.find()) {
                return sql;
            }
            int[] d = depths(m);
            int level = d[cb.start()];
            int bs = blockStart(m, d, cb.start());
            int be = blockEnd(m, d, cb.start());
            Hit sel = last(top(m, d, SELECT, bs, cb.start(), level));
            Hit from = sel == null ? null : first(top(m, d, FROM, sel.end(), cb.start(), level));
            if (from == null) {
                return sql;
            }
            Hit sw = first(top(m, d, START_WITH, from.end(), be, level));
            boolean startAfter = sw != null && sw.start() > cb.start();
            int blockTail = next(m, d, TAIL, startAfter ? sw.end() : cb.end(), be, level);
            int tableEnd = sw != null && !startAfter ? sw.start() : cb.start();
            Matcher table = TABLE.matcher(m.substring(from.end(), tableEnd));
            if (!table.matches()) {
                return sql;
            }
            String tableText = sql.substring(from.end(), tableEnd).trim();
            String tableName = table.group(1).replaceAll("\\s+", "");
            String alias = table.group(3) != null ? table.group(3) : table.group(2);
            String startWith = sw == null ? "1=1" : sql.substring(sw.end(), startAfter ? blockTail : cb.start()).trim();
            String connect = sql.substring(cb.end(), startAfter ? sw.start() : blockTail).trim();
            String cte = "STANDIN_CB" + n;

            List<String> columns = columns(h2, tableName);
            String selectList = sql.substring(sel.end(), from.start());
            Set<String> roots = new LinkedHashSet<>();
            Matcher r = ROOT.matcher(mask(selectList));
            while (r.find()) {
                roots.add(r.group(1));
            }
            selectList = replace(selectList, ROOT, x -> "ROOT_" + x.group(1), 0);
            connect = replace(connect, PRIOR, x -> cte + ".P_" + x.group(1), 0);

            StringBuilder names = new StringBuilder();
            StringBuilder anchor = new StringBuilder();
            StringBuilder step = new StringBuilder();
            StringBuilder outer = new StringBuilder();
            for (String root : roots) {
                names.append("ROOT_").append(root).append(", ");
                anchor.append(root).append(", ");
                step.append(cte).append(".ROOT_").append(root).append(", ");
                outer.append("ROOT_").append(root).append(", ");
            }
            for (String col : columns) {
                names.append("P_").append(col).append(", ");
                anchor.append(col).append(", ");
                step.append(col).append(", ");
                outer.append("P_").append(col).append(" AS ").append(col).append(", ");
            }
            String with = cte + "(" + names + "LVL_) AS (SELECT " + anchor + "1 FROM " + tableText
                    + " WHERE " + startWith + "\nUNION ALL SELECT " + step + cte + ".LVL_ + 1 FROM " + tableText + ", " + cte
                    + " WHERE (" + connect + "\n) AND " + cte + ".LVL_ < (SELECT COUNT(*) FROM " + tableName + "))";
            String block = "SELECT" + selectList + " FROM (SELECT " + outer.substring(0, outer.length() - 2)
                    + " FROM " + cte + ") " + alias + " ";
            sql = withClause(sql.substring(0, sel.start()) + block + sql.substring(blockTail), with);
        }
    }

    private static List<String> columns(Connection h2, String table) throws SQLException {
        List<String> names = new ArrayList<>();
        try (Statement st = h2.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                names.add(md.getColumnName(i));
            }
        }
        return names;
    }

    /** Adds a recursive common table expression in front of the statement. */
    private static String withClause(String sql, String cte) {
        Matcher w = WITH_ANY.matcher(mask(sql));
        if (w.lookingAt()) {
            return sql.substring(0, w.start()) + " WITH RECURSIVE " + cte + ",\n" + sql.substring(w.end());
        }
        return "WITH RECURSIVE " + cte + "\n" + sql;
    }

    // ---- (+) outer joins ----

    private static String outerJoins(String sql) {
        String s = replace(sql, OUTER_PLUS, x -> String.valueOf(OUTER_MARK), 0);
        int mark;
        while ((mark = s.indexOf(OUTER_MARK)) >= 0) {
            String next = outerJoinBlock(s, mark);
            if (next == null) {
                return s.replace(String.valueOf(OUTER_MARK), "(+)");
            }
            s = next;
        }
        return s;
    }

    /**
     * Rewrites the query block holding the (+) at position mark: "FROM a x, b y, c z WHERE conds"
     * becomes "FROM a x CROSS JOIN ... LEFT JOIN c z ON (its (+) conditions) ... WHERE (the rest)".
     * A table joined on a column of another outer-joined table follows that table.
     */
    private static String outerJoinBlock(String sql, int mark) {
        String m = mask(sql);
        int[] d = depths(m);
        int level = d[mark];
        int bs = blockStart(m, d, mark);
        int be = blockEnd(m, d, mark);
        Hit where = last(top(m, d, WHERE, bs, mark, level));
        Hit from = where == null ? null : last(top(m, d, FROM, bs, where.start(), level));
        if (from == null) {
            return null;
        }
        int whereEnd = next(m, d, TAIL, where.end(), be, level);
        String fromText = sql.substring(from.end(), where.start());
        String whereText = sql.substring(where.end(), whereEnd);
        if (!top(mask(whereText), depths(mask(whereText)), OR, 0, whereText.length(), 0).isEmpty()
                || !top(mask(fromText), depths(mask(fromText)), JOIN, 0, fromText.length(), 0).isEmpty()) {
            return null;
        }

        Map<String, String> items = new LinkedHashMap<>();
        for (String item : split(fromText, COMMA)) {
            Matcher a = ITEM_ALIAS.matcher(mask(item));
            String alias = a.matches() ? a.group(2) : mask(item).replaceAll("^.*\\.", "").trim();
            if (items.put(alias, item) != null) {
                return null;
            }
        }
        Map<String, List<String>> on = new LinkedHashMap<>();
        Map<String, Set<String>> after = new LinkedHashMap<>();
        List<String> rest = new ArrayList<>();
        for (String cond : split(whereText, AND)) {
            String cm = mask(cond);
            if (cond.indexOf(OUTER_MARK) < 0) {
                rest.add(cond);
                continue;
            }
            Set<String> outer = new LinkedHashSet<>();
            Matcher o = OUTER_COLUMN.matcher(cm);
            while (o.find()) {
                outer.add(o.group(1));
            }
            if (outer.size() != 1 || !items.containsKey(outer.iterator().next())) {
                return null;
            }
            String table = outer.iterator().next();
            on.computeIfAbsent(table, k -> new ArrayList<>()).add(cond.replace(String.valueOf(OUTER_MARK), ""));
            Matcher q = QUALIFIER.matcher(cm);
            while (q.find()) {
                if (!q.group(1).equals(table) && items.containsKey(q.group(1))) {
                    after.computeIfAbsent(table, k -> new LinkedHashSet<>()).add(q.group(1));
                }
            }
        }

        List<String> joined = new ArrayList<>();
        StringBuilder out = new StringBuilder(" ");
        for (Map.Entry<String, String> item : items.entrySet()) {
            if (!on.containsKey(item.getKey())) {
                out.append(joined.isEmpty() ? "" : "\n CROSS JOIN ").append(item.getValue());
                joined.add(item.getKey());
            }
        }
        while (joined.size() < items.size()) {
            String next = null;
            for (String table : on.keySet()) {
                if (!joined.contains(table) && joined.containsAll(after.getOrDefault(table, Set.of()))) {
                    next = table;
                    break;
                }
            }
            if (next == null || joined.isEmpty()) {
                return null;
            }
            out.append("\n LEFT JOIN ").append(items.get(next)).append(" ON ").append(String.join("\n AND ", on.get(next)));
            joined.add(next);
        }
        out.append("\n WHERE ").append(rest.isEmpty() ? "1=1" : String.join("\n AND ", rest)).append("\n ");
        return sql.substring(0, from.end()) + out + sql.substring(whereEnd);
    }
}
