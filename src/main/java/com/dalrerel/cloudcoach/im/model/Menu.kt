/*
 * Menu entry with an icon resource id, a caption and a command, created through the fluent
 * Builder, whose setters return the builder for chaining. build copies the current values into a
 * new Menu, so one builder can produce several entries; fields left unset stay 0, empty and null.
 */
package com.dalrerel.cloudcoach.im.model

import com.dalrerel.cloudcoach.im.widget.MenuCommand

class Menu {

    var resourceId: Int = 0
    var caption: String = ""
    var menuCommand: MenuCommand? = null

    class Builder {
        internal var resourceId: Int = 0
        internal var caption: String = ""
        internal var menuCommand: MenuCommand? = null

        fun setResourceId(resourceId: Int): Builder {
            this.resourceId = resourceId
            return this
        }

        fun setCaption(caption: String): Builder {
            this.caption = caption
            return this
        }

        fun setMenuCommand(menuCommand: MenuCommand): Builder {
            this.menuCommand = menuCommand
            return this
        }

        fun build(): Menu {
            val menu = Menu()
            menu.resourceId = resourceId
            menu.menuCommand = menuCommand
            menu.caption = caption
            return menu
        }
    }
}
