package pl.zenreno.navigation

object RequestIdCreator {

    private const val STARTING_ID = 10000

    /**
     * Ids start at 10001 and are shared by activities and fragments.
     */
    private var previousId = STARTING_ID

    // Lock on the creator itself; a boxed counter changes on every call and would not serialize access.
    fun create() = synchronized(this) { ++previousId }
}
