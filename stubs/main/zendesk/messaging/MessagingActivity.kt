// Stand-in for the Zendesk messaging SDK, which no registry serves: a plain chat screen that
// connects to no chat service.
package zendesk.messaging

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine

class MessagingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Support chat" })
    }

    class Builder {
        fun withEngines(vararg engines: ChatEngine) = this

        /**
         * The configuration and engines are ignored here, unlike the SDK.
         */
        fun show(context: Context, configuration: ChatConfiguration) {
            context.startActivity(Intent(context, MessagingActivity::class.java))
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
