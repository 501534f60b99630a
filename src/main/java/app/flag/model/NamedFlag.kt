/*
 * A named boolean flag with value-based equality and its own printed label.
 */
package app.flag.model

data class NamedFlag(val name: String,val value:Boolean) {
    override fun toString(): String {
        return "GateKeeper(name=$name, value=$value)"
    }
}
