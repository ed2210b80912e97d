// Stand-in for the Zendesk chat SDK, which no registry serves: it keeps the keys it is given.
package zendesk.chat

import android.content.Context

enum class Chat {
    INSTANCE;

    var accountKey: String? = null
        private set

    fun init(context: Context, accountKey: String, appId: String) {
        this.accountKey = accountKey
    }
}
