// Stand-in for the Zendesk chat SDK, which no registry serves: the options of a chat screen.
package zendesk.chat

class ChatConfiguration private constructor(
    val preChatFormEnabled: Boolean,
    val agentAvailabilityEnabled: Boolean
) {
    class Builder {
        private var preChatFormEnabled = true
        private var agentAvailabilityEnabled = true

        fun withPreChatFormEnabled(enabled: Boolean) = apply { preChatFormEnabled = enabled }

        fun withAgentAvailabilityEnabled(enabled: Boolean) = apply { agentAvailabilityEnabled = enabled }

        fun build() = ChatConfiguration(preChatFormEnabled, agentAvailabilityEnabled)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
