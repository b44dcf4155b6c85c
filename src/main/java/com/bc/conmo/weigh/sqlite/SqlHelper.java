package com.bc.conmo.weigh.sqlite;

import java.util.Arrays;

/**
 * One prepared statement for {@link ITableManager#batchExecSQL}: the SQL and the values bound to
 * its "?" placeholders, in order.
 */
class SqlHelper {

    final String sql;
    final Object[] bindArgs;

    SqlHelper(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    @Override
    public String toString() {
        return sql + ", " + Arrays.toString(bindArgs);
    }
}
