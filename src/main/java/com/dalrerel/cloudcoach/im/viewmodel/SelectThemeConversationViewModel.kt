/*
 * Lists the themes the user has joined for picking a conversation, leaving out the theme that
 * belongs to the current group's parent. The list is read from ThemeManager on a new thread, then
 * on the main thread it replaces allList and the adapter's list together.
 */
package com.dalrerel.cloudcoach.im.viewmodel

import android.content.Context
import com.dalrerel.cloudcoach.im.db.ThemeManager
import com.dalrerel.cloudcoach.im.model.GroupBak
import com.dalrerel.cloudcoach.im.model.ThemeConversation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.rong.imlib.model.Conversation

class SelectThemeConversationViewModel(context: Context) : SelectConversationViewModel(context) {
    override fun loadData() {
        Observable.just(1)
            .map { o ->

                val currGroup: GroupBak? = getGroup(this.groupId)
                // Example: a current group with parentid 42 gives "42", and a joined theme with
                // targetId "42" is dropped; with no current group the id is "" and only a theme
                // with an empty targetId would be dropped.
                val groupId = if (currGroup != null) currGroup.parentid.toString() else ""

                val themeManager = ThemeManager(context)
                val list = themeManager.loadHasJoinList()

                // Every joined theme except the one of the current group's parent
                val group = ArrayList<ThemeConversation>()
                for (item in list) {
                    if (!item.targetId.equals(groupId, ignoreCase = true)) {
                        group.add(item)
                    }
                }
                group
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<List<Conversation>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(conversations: List<Conversation>) {
                    allList.clear()
                    allList.addAll(conversations)
                    adapter.setList(conversations)
                }

                // Errors are ignored, leaving the previous list on screen.
                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }
}
