// Stand-in for the Zendesk chat SDK, which no registry serves: the engine a chat screen runs.
package zendesk.chat

class ChatEngine private constructor() {
    companion object {
        @JvmStatic
        fun engine() = ChatEngine()
    }
}
