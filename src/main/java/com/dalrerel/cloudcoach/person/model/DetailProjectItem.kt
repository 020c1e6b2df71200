package com.dalrerel.cloudcoach.person.model

import com.dalrerel.cloudcoach.project.model.ProjectListSub

/** The project rows that SelectContactProjectActivity shows as ProjectListSub. */
typealias DetailProjectItem = ProjectListSub
