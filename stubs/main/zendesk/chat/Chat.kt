// Stand-in for the Zendesk chat SDK, which no registry serves: there is no chat service to set up.
package zendesk.chat

import android.content.Context

enum class Chat {
    INSTANCE;

    fun init(context: Context, accountKey: String, appId: String) = Unit
}
