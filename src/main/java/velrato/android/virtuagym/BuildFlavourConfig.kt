package velrato.android.virtuagym

/** What this build flavour of the app switches off. */
object BuildFlavourConfig {
    /** Google Smart Lock (saved sign-in details) is offered in this flavour. */
    val disableSmartLock: Boolean = false
}
