// Stand-in for the Zendesk chat SDK, which no registry serves: the options of a chat screen,
// which the plain stand-in screen has no use for.
package zendesk.chat

class ChatConfiguration private constructor() {
    class Builder {
        /**
         * The flag is ignored here, though the SDK's builder keeps it.
         */
        fun withPreChatFormEnabled(enabled: Boolean) = this

        fun withAgentAvailabilityEnabled(enabled: Boolean) = this

        fun build() = ChatConfiguration()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
