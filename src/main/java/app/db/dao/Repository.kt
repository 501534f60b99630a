package app.db.dao

/**
 * The operations every table repository offers over its ORMLite DAO.
 */
interface Repository<T> {
    fun add(t: T)

    fun delete(t: T)

    fun update(t: T)

    fun findAll(): List<T>

    /**
     * Empties the whole table, unlike delete, which removes a single entity.
     */
    fun clear()
}
