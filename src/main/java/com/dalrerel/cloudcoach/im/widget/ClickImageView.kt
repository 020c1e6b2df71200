package com.dalrerel.cloudcoach.im.widget

// The pressable image view is widget.ClickImageView; this name serves the im screens that import it from here.
typealias ClickImageView = com.dalrerel.cloudcoach.widget.ClickImageView
