package com.dalrerel.cloudcoach.client.adapter

import android.content.Context
import com.dalrerel.cloudcoach.project.adapter.SubProjectAdapter

/**
 * 客户详情--项目列表适配器
 */
class ClientDetailProjectAdapter(context: Context) : SubProjectAdapter(context)
