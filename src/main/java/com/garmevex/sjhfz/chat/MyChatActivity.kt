package com.garmevex.sjhfz.chat

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.utils.click
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder

/**
 * The customer-service conversation that IntentBuilder opens: its messages, each with the nick
 * and avatar the UIProvider's profile provider sets, and a box to send one.
 */
class MyChatActivity : BaseActivity() {

    private var imNumber = ""
    private var showNick = false
    private val adapter = object : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_chat_message) {
        override fun convert(holder: BaseViewHolder, item: Message) {
            holder.setText(R.id.chat_content, item.content)
            val nick = holder.getView<TextView>(R.id.chat_nick)
            nick.text = item.from()
            UIProvider.getInstance().userProfileProvider
                ?.setNickAndAvatar(context, item, holder.getView<ImageView>(R.id.chat_avatar), nick)
            holder.setGone(R.id.chat_nick, !showNick)
        }
    }

    override fun layoutId() = R.layout.activity_my_chat

    override fun initData() {
        imNumber = intent.getStringExtra(IntentBuilder.EXTRA_SERVICE_IM_NUMBER) ?: ""
        showNick = intent.getBooleanExtra(IntentBuilder.EXTRA_SHOW_NICK, false)
    }

    override fun initView() {
        setTop(intent.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME) ?: "")
        val list = findViewById<RecyclerView>(R.id.chat_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<Button>(R.id.chat_send).click {
            val input = findViewById<EditText>(R.id.chat_input)
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, imNumber))
                input.setText("")
                start()
            }
        }
    }

    override fun start() {
        adapter.setList(ChatClient.getInstance().chatManager().getMessages(imNumber))
        findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(adapter.itemCount - 1)
    }
}
