package sqlbuilder

/** A query and its arguments, which take the place of the query's ? marks in order. */
class SqlQuery(val sql: String, val args: Array<String>)

/** Builds a SELECT step by step; every value goes in as an argument. */
class SqlQueryBuilder {
    private val sql = StringBuilder()
    private val args = mutableListOf<String>()

    /**
     * Table and column names go into the SQL text as written, unlike values.
     */
    fun selectAllFrom(table: String) = apply { sql.append("SELECT * FROM ").append(table) }

    fun where(column: String) = apply { sql.append(" WHERE ").append(column) }

    /**
     * Must follow where(); nothing checks the order of the steps.
     */
    fun and(column: String) = apply { sql.append(" AND ").append(column) }

    fun isEqualTo(value: Any) = operator("=", value)

    fun greaterThanOrEquals(value: Any) = operator(">=", value)

    fun lessThanOrEquals(value: Any) = operator("<=", value)

    fun orderBy(column: String) = apply { sql.append(" ORDER BY ").append(column) }

    fun build() = SqlQuery(sql.toString(), args.toTypedArray())

    private fun operator(operator: String, value: Any) = apply {
        // Only the ? goes into the SQL, and the value is bound as text. For example, isEqualTo(5)
        // adds " = ?" and the argument "5".
        sql.append(' ').append(operator).append(" ?")
        args.add(value.toString())
    }
}

object SqlQueryBuilders {
    fun create() = SqlQueryBuilder()
}

object SqlConditions {
    /** Adds "AND [column] = [value]". */
    fun andEquals(builder: SqlQueryBuilder, column: String, value: Any) {
        builder.and(column).isEqualTo(value)
    }
}
