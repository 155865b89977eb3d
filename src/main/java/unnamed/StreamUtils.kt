/*
 * Stateless stream helpers; isSameUrl treats null and empty as no URL, so two empty URLs never
 * match.
 */
package unnamed

object StreamUtils {
    /** Two stream URLs are the same when both are given and equal. */
    fun isSameUrl(first: String?, second: String?): Boolean {
        return !first.isNullOrEmpty() && first == second
    }
}
