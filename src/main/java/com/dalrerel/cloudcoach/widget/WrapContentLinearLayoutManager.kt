package com.dalrerel.cloudcoach.widget

/** PictureSelector's layout manager, under the name the list screens use. */
typealias WrapContentLinearLayoutManager = com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
