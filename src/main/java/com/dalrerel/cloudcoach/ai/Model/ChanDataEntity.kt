/*
 * Defines the data shapes for a streaming chat exchange: a request carrying the message history
 * and sampling settings, response chunks whose choices hold partial deltas, and the user and bot
 * entries of a conversation.
 */
package com.dalrerel.cloudcoach.ai.Model

class ChanDataEntity {

    /**
     * Only messages has no default, so a request needs just the history; streaming and usage
     * reporting default to on.
     */
    data class StreamChatRequest(
        val model: String = "your-bot-id",
        val messages: ArrayList<Message>,
        val temperature: Float = 1.0f,
        val stream: Boolean = true,
        val top_p: Float = 0.7f,
        val max_tokens: Int = 4096,
        val frequency_penalty: Int = 0,
        val stream_options: StreamOptions = StreamOptions(true)
    )

    data class StreamOptions(
        val include_usage: Boolean
    )

    data class Message(
        val role: String,
        val content: String
    )

    /**
     * Every field is nullable, so readers must null-check each level before reaching a delta's
     * content.
     */
    data class StreamChatResponse(
        val choices: List<StreamChoice>?,
        val created: Long?,
        val id: String?,
        val model: String?
    )

    data class StreamChoice(
        val delta: Delta?,
        val finish_reason: String?,
        val index: Int?
    )

    data class Delta(
        val content: String?,
        val role: String?
    )

    sealed class ChatMessage {
        data class UserMessage(val content: String) : ChatMessage()
        /**
         * Both fields are var, so one bot entry can be appended to and then marked completed in
         * place.
         */
        data class BotMessage(
            var content: String,
            var isCompleted: Boolean = false
        ) : ChatMessage()
    }

}
