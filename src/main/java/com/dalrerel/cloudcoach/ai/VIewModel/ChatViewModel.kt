/*
 * Runs a chat screen's conversation with a streaming chat API and keeps a local database record of
 * both sides. sendMessage stores and shows the user's text, adds an empty bot bubble, then reads
 * the server-sent "data:" lines on the IO dispatcher. Each decoded fragment is appended to the
 * running reply, and the whole text so far is queued in contentList. A consumer polls takeContent
 * to get those snapshots in order. Once the stream has ended and the queue is empty, takeContent
 * saves the final reply, notifies the view and throws to signal the end.
 */
package com.dalrerel.cloudcoach.ai.VIewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity
import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity.ChatMessage
import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity.StreamChatRequest
import com.dalrerel.cloudcoach.ai.Model.ChanDataEntity.StreamChatResponse
import com.dalrerel.cloudcoach.ai.api.DoubaoApiClient
import com.dalrerel.cloudcoach.ai.view.ChatView
import com.dalrerel.cloudcoach.comm.view.BaseView
import com.dalrerel.cloudcoach.comm.view.LoadListView
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.im.utils.Log

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

/**
 * baseView is cast to LoadListView in loadHistory and to ChatView elsewhere, so it must implement
 * whichever interface the called method needs.
 */
class ChatViewModel (private var baseView: BaseView) : ViewModel() {


    /**
     * Goes false as soon as any stream line is parsed and back to true only when takeContent hits
     * the end of a reply.
     */
    var isComplete = true
    // 消息列表
    val chatMessages = ArrayList<ChatMessage>()

    // 当前请求的协程任务
    private var currentJob: Job? = null

    // 当前Bot消息
    private var currentBotMessage: ChatMessage.BotMessage? = null

    /**
     * FIFO of cumulative reply snapshots, not of deltas: fragments "He" then "llo" queue "He" and
     * then "Hello".
     */
    private val contentList = ArrayList<String>()

    // Set when the reply's stream has been read to its end (or failed).
    private var streamEnded = true

    /**
     * Rebuilds the list from every stored row and hands it to the view in one loadComplete call;
     * it does not fill chatMessages.
     */
    fun loadHistory(){
        val loadView = baseView as LoadListView<ChatMessage>
        var messageList = mutableListOf<ChatMessage>()
        val chatMessageList = Im.getInstance().dataBaseManager?.getDao(com.dalrerel.cloudcoach.im.model.ChatMessage::class.java)?.queryForAll()
        chatMessageList?.forEach {
            if (it is com.dalrerel.cloudcoach.im.model.ChatMessage ){
                // Type 1 rows are user messages; any other type becomes an already completed bot
                // message, and null content becomes an empty string.
                if (it.type == 1){
                    val message =  ChatMessage.UserMessage(it.content ?:  "")
                    messageList.add(message)
                }else{
                    val message =  ChatMessage.BotMessage(it.content ?:  "").apply {
                        isCompleted = true
                    }
                    messageList.add(message)
                }
            }
        }
        loadView.loadComplete(messageList)
    }


    /**
     * Full reply text so far; it is what takeContent repeats while waiting and what is finally
     * saved.
     */
    private var lastContent: String = ""

    /**
     * 发送消息（核心方法）
     */
    fun sendMessage(message: String) {
        // 取消之前的请求
        currentJob?.cancel()

        // Steps run in order: reset state, show the user message, add the bot placeholder, call
        // the API, then stream.
        currentJob = viewModelScope.launch {
            try {
                lastContent = ""
                // Marks the reply as in progress so takeContent waits instead of finishing the
                // previous reply.
                streamEnded = false
                // 1. 添加用户消息到列表
                addUserMessage(message)

                // 2. 初始化Bot消息
                initBotMessage()

                // 3. 发送流式请求
                val response = withContext(Dispatchers.IO) {
                    DoubaoApiClient.streamService.streamChat(
                        "Bearer YOUR_API_KEY",
                        createRequest(message)
                    )
                }

                // 4. 验证响应
                if (!response.isSuccessful) {
                    // A non-2xx status stops here without adding any content, so the reply ends up
                    // empty.
                    handleError("API error: ${response.code()}")
                    return@launch
                }

                val responseBody = response.body() ?: run {
                    handleError("Empty response body")
                    return@launch
                }

                // 5. 解析流数据
                withContext(Dispatchers.IO) { processStreamResponse(responseBody ) }

            } catch (e: Exception) {
                // This also catches the cancellation of an older job when a new message is sent,
                // because cancellation is thrown as an exception.
                handleError("Request failed: ${e.message}")
            }
        }
    }

    /**
     * 处理流式响应
     */
    private suspend fun processStreamResponse(body: ResponseBody) {
        // Decodes the body as UTF-8 lines with an 8 KB buffer.
        val reader = BufferedReader(
            InputStreamReader(body.byteStream(), Charsets.UTF_8),
            8192
        )

        val gson = Gson()
        var currentContent = ""

        try {
            // Stops early once currentJob is cancelled. A null line means the server closed the
            // stream.
            while (currentJob?.isActive == true) {
                val line = reader.readLine()?:break
                Log.d("ChatViewModel", "Received: $line")
                // 流式数据解析
                if (line.startsWith("data:")) {
                    // Drops the 5-character "data:" prefix, so "data: [DONE]" becomes "[DONE]".
                    val dataContent = line.substring(5).trim()

                    if (dataContent == "[DONE]") break

                    if (dataContent.isNotBlank()) {
                        // A null result (bad JSON or no delta content) keeps currentContent
                        // unchanged.
                        parseAndUpdateMessage(gson, dataContent, currentContent)
                        .takeIf { it != null }?.let {
                            currentContent = it
                        }
                    }
                }
            }
        } finally {
            // Runs however the loop ends, so takeContent can always finish the reply.
            reader.close()
            streamEnded = true
        }
    }

    /**
     * 解析并更新消息
     */
    private fun  parseAndUpdateMessage(
        gson: Gson,
        json: String,
        currentContent: String
    ): String? {
        return try {
            isComplete = false
            val response = gson.fromJson(json, StreamChatResponse::class.java)
            // Only the first choice's delta content is used. If it is missing, the function
            // returns null and queues nothing.
            response.choices?.firstOrNull()?.delta?.content?.let { delta ->
                val updatedText = currentContent + delta
                Log.d("*****", updatedText)
                // 加入待读取的内容
                updateCurrentMessage(updatedText)
                lastContent = updatedText
                updatedText

            }
        } catch (e: Exception) {
            // 忽略解析错误
            null
        }
    }

    /**
     * 添加用户消息
     */
    private fun addUserMessage(message: String) {
       val userMessage = ChatMessage.UserMessage(message)
        chatMessages.add(userMessage)
        val chatView = baseView as ChatView

        // Persisted as type 1 with the current time. A database failure is only printed, and the
        // view is still notified.
        val chatMessage = com.dalrerel.cloudcoach.im.model.ChatMessage().apply {
            content = message
            type = 1
            updatetime = System.currentTimeMillis()
        }
        try {
            Im.getInstance().dataBaseManager?.getDao(com.dalrerel.cloudcoach.im.model.ChatMessage::class.java)?.create(chatMessage)

        }catch (e:Exception){
            e.printStackTrace()
        }
        chatView.onAddUserMessage(userMessage)
    }

    /**
     * 初始化Bot消息
     */
    private fun initBotMessage() {
        // Starts empty and not completed; the text reaches the view through takeContent, not
        // through this object.
        val botMessage = ChatMessage.BotMessage("", false)
        chatMessages.add(botMessage)
        (baseView as ChatView).onAddBotMessage(botMessage)
    }

    /**
     * 创建流式请求
     */
    internal fun createRequest(message: String): StreamChatRequest {
        // The request holds only a fixed system message and the new user message, with no earlier
        // turns.
        val messageList = arrayListOf<ChanDataEntity.Message>()
        messageList.add(ChanDataEntity.Message("system", "你好，你是豆包助手"))

        messageList.add(ChanDataEntity.Message("user", message))
        Log.d("************", JSONExtension.toJSONString(StreamChatRequest(messages = messageList)))
        return StreamChatRequest(
            messages = messageList
        )
    }

    /**
     * 缓存最新的Bot消息内容
     */
    private fun updateCurrentMessage(content: String) {
        contentList.add(content)
    }

    /**
     * 读取消息；没有内容时结束当前消息并抛出异常
     */
    @Throws(Exception::class)
    fun takeContent(): String {
        // An empty queue after the stream's end is the end-of-reply signal (before it, the text so
        // far is answered again). The bot reply is saved from lastContent and the view is
        // notified, then the exception tells the caller to stop taking content.
        if (contentList.size <= 0) {
            // While streaming, an empty queue returns the last full text again rather than ending.
            if (!streamEnded) return lastContent
            // Saving and onComplete happen before the throw, once per ended reply while the queue
            // stays empty.
            completeCurrentMessage()
            isComplete = true
            throw Exception("contentList is empty")
        }
        // Takes the oldest snapshot first.
        val content = contentList.first()
        contentList.removeAt(0)
        return content
    }

    /**
     * 完成当前消息：保存Bot回复并通知视图
     */
    private fun completeCurrentMessage() {
        // Stored as type 2, which loadHistory maps back to a completed bot message.
        val chat = com.dalrerel.cloudcoach.im.model.ChatMessage()
        chat.content = lastContent
        chat.type = 2
        chat.updatetime = System.currentTimeMillis()
        try {
            Im.getInstance().dataBaseManager?.getDao(com.dalrerel.cloudcoach.im.model.ChatMessage::class.java)?.create(chat)
        }catch (e:Exception){
            e.printStackTrace()
        }
        (baseView as ChatView).onComplete()
    }

    /**
     * 错误处理
     */
    private fun handleError(message: String) {
        currentBotMessage = null
        // Makes the next empty poll of takeContent end the reply.
        streamEnded = true
        // Lets the consumer take the end of the reply, so it completes and sending is enabled again.
        isComplete = false
    }

    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // Stops an in-flight request, which also ends the read loop through its isActive check.
        currentJob?.cancel()
    }
}
