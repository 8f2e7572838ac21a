/*
 * Keeps an in-memory list of message items and shows each one as a row with a type icon, colored
 * text and an HH:mm:ss time. Callers add rows with addMessage or addMessages and empty the list
 * with clearMessages. Each change reports the exact inserted or removed range to the RecyclerView
 * instead of a full refresh. The list is read only by onBindViewHolder and getItemCount, so
 * changes should come from the thread that drives the RecyclerView.
 */
package com.lorvetix.myapplication.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvetix.myapplication.R
import com.lorvetix.myapplication.model.MessageItem
import com.lorvetix.myapplication.model.MessageType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    private val messages = mutableListOf<MessageItem>()

    /**
     * Looks up the three child views once, when the row is inflated, so binding a recycled row
     * does not call findViewById again.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageMessageType: ImageView = itemView.findViewById(R.id.imageMessageType)
        val textMessageContent: TextView = itemView.findViewById(R.id.textMessageContent)
        val textMessageTime: TextView = itemView.findViewById(R.id.textMessageTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        
        holder.textMessageContent.text = message.content
        
        // 格式化时间
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // The timestamp is read as epoch milliseconds, because that is what Date(Long) takes. It
        // is shown in the device's default locale and time zone.
        holder.textMessageTime.text = formatter.format(Date(message.timestamp))
        
        // 根据消息类型设置图标和颜色
        when (message.type) {
            // Each branch sets both the icon and the text color, so a recycled row never keeps the
            // previous message's styling.
            MessageType.INFO -> {
                holder.imageMessageType.setImageResource(R.drawable.ic_info)
                holder.textMessageContent.setTextColor(holder.itemView.context.getColor(android.R.color.holo_blue_dark))
            }
            MessageType.SUCCESS -> {
                holder.imageMessageType.setImageResource(R.drawable.ic_success)
                holder.textMessageContent.setTextColor(holder.itemView.context.getColor(android.R.color.holo_green_dark))
            }
            MessageType.ERROR -> {
                holder.imageMessageType.setImageResource(R.drawable.ic_error)
                holder.textMessageContent.setTextColor(holder.itemView.context.getColor(android.R.color.holo_red_dark))
            }
            MessageType.UPLOAD_START -> {
                holder.imageMessageType.setImageResource(R.drawable.ic_upload)
                holder.textMessageContent.setTextColor(holder.itemView.context.getColor(android.R.color.holo_orange_dark))
            }
            MessageType.UPLOAD_COMPLETE -> {
                holder.imageMessageType.setImageResource(R.drawable.ic_check)
                holder.textMessageContent.setTextColor(holder.itemView.context.getColor(android.R.color.holo_green_dark))
            }
        }
    }

    override fun getItemCount(): Int = messages.size

    fun addMessage(message: MessageItem) {
        // The old size is the index of the new item: with 3 items, the new one is inserted at
        // position 3.
        val position = messages.size
        messages.add(message)
        notifyItemInserted(position)
    }

    fun addMessages(newMessages: List<MessageItem>) {
        // With 5 existing items and 2 new ones, positions 5 and 6 are reported as inserted. An
        // empty list reports a range of zero.
        val startPosition = messages.size
        messages.addAll(newMessages)
        notifyItemRangeInserted(startPosition, newMessages.size)
    }

    fun clearMessages() {
        // The size is captured before clear(), since afterwards it would be 0 and the removal
        // notice would cover no rows.
        val size = messages.size
        messages.clear()
        notifyItemRangeRemoved(0, size)
    }
}
