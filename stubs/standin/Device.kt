// Stand-in for the device's own state that the app reaches through the system: the Google accounts signed in on
// the phone (what Google's account chooser lists). The seed fills it; tests may change it.
package standin

data class GoogleAccount(val email: String, val name: String, val sub: String)

object Device {
    val googleAccounts: MutableList<GoogleAccount> = mutableListOf()
}
