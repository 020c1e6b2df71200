/*
 * Converts the app's models into the messaging library's types and parses numeric strings with a
 * zero fallback. A group becomes theme content, with the group's parentid as the group and its own
 * groupid as the theme. A group member becomes a user, preferring the cached user. A favorite
 * becomes text or image message content. fatherToChild copies values read through public getters
 * on father's class into the same fields of child by reflection.
 */
package com.dalrerel.cloudcoach.im.utils

import android.content.Context
import android.text.TextUtils
import com.dalrerel.cloudcoach.im.Im
import com.dalrerel.cloudcoach.im.model.Favorites
import com.dalrerel.cloudcoach.im.model.Group
import com.dalrerel.cloudcoach.im.model.GroupUser
import com.dalrerel.cloudcoach.im.model.ThemeMessageContent
import com.dalrerel.cloudcoach.im.model.User
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object ConvertUtils {
    /**
     * The message targets parentid as a group conversation, so the theme goes into its parent
     * group; a null group gives a message whose ids and text are all null.
     */
    fun group2Message(group: Group?): Message {
        val content = ThemeMessageContent()
        content.groupId = group?.parentid
        content.themeId = group?.groupid
        content.content = group?.group_name

        return Message.obtain(group?.parentid, Conversation.ConversationType.GROUP,content)
    }

    fun group2ThemeMessage(group: Group?): ThemeMessageContent {
        val content = ThemeMessageContent()
        content.groupId = group?.parentid
        content.themeId = group?.groupid
        content.content = group?.group_name

        return content
    }

    /**
     * Null or empty input gives 0, and so does any text that toInt rejects, for example "12a", or
     * "3000000000", which overflows Int.
     */
    fun getIntFromString(value: String?): Int = TextUtils.isEmpty(value).let { if (!it) { try { value!!.toInt() } catch (e: Exception) { 0 } } else 0 }

    /**
     * Same fallback as getIntFromString: null, empty or unparsable text gives 0L.
     */
    fun getLongFromString(value: String?): Long = TextUtils.isEmpty(value).let { if (!it) { try { value!!.toLong() } catch (e: Exception) { 0L } } else 0L }

    /**
     * Returns null only for a null member; a user cached under the member's userid is used in
     * place of one built from the member's fields.
     */
    fun GroupUserToUser(context: Context, groupUser: GroupUser?): User? {
        groupUser ?: return null
        val user: User? = Im.instance.getUserCache()?.getUser(groupUser.userid)
        if(user == null) {
            val user = User().apply {
                this.userid = groupUser.userid
                this.realname = groupUser.realname
                this.avater = groupUser.avater
                this.im_userid = groupUser.im_userid
            }
            return user
        }
        return user
    }

    fun GroupUserToUser(context: Context, list: List<GroupUser>?): List<User> {
        list ?: return ArrayList()
        return list.mapNotNull { GroupUserToUser(context, it) }

    }

    /**
     * Only text and image favorites map to content; any other contentType gives null, so the list
     * overload drops it.
     */
    private fun FavoritesToMessageContent(favorites: Favorites): MessageContent? {
        val content: MessageContent
        val contentType: Int = favorites.contentType
        if(contentType == Constants.ITEM_TYPE_TEXT) {
            content = TextMessage(favorites.content);
        } else if (contentType == Constants.ITEM_TYPE_IMG) {
            content = ImageMessage(favorites.content);
        } else return null

        return content
    }

    fun FavoritesToMessageContent(favorites: List<Favorites>?): ArrayList<MessageContent>? {
        // Null or empty input gives null, not an empty list, while a non-empty input whose items
        // are all unsupported gives an empty list.
        if(favorites.isNullOrEmpty()) return null

        return favorites.mapNotNull { fav ->
            FavoritesToMessageContent(fav)
        }.let {
            ArrayList(it)
        }
    }


    /**
     * Needs a non-empty string, because substring(0, 1) throws on empty; for example, "name"
     * becomes "Name".
     */
    private fun upperHeadChar(`in`: String): String {
        val head: String = `in`.substring(0, 1)
        return head.uppercase(Locale.ROOT) + `in`.substring(1, `in`.length)
    }


    fun fatherToChild(father: Any, child: Any) {
        // A failed class check only logs a warning, and copying goes on either way.
        if(child.javaClass.getSuperclass() != father.javaClass) System.err.println("child不是father的子类");

        val clazz = father.javaClass
        // Only fields declared by father's own class are read, not inherited ones.
        val fields: Array<Field> = clazz.declaredFields
        //遍历父类的每个成员变量，通过getter取值并赋值给子类对象相同的成员变量
        for(ii in fields.indices) {
            val field: Field = fields[ii]
            field.getType()
            try {
                var methodName = field.name
                methodName = "get" + upperHeadChar(methodName)
                // getMethod finds public methods only, so a field with no public getter named
                // "get" plus its capitalised name throws NoSuchMethodException; that exception is
                // logged and the field is skipped.
                val method = clazz.getMethod(methodName)
                //将得到的值set给相应同名成员变量的引用
                val value = method.invoke(father)
                // This is needed to write private fields of child; since each failure is caught
                // per field, the loop still reaches every remaining field.
                field.isAccessible = true
                field[child] = value
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }
}
