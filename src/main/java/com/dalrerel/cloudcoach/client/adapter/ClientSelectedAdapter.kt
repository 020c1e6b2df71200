/*
 * Adds nothing to ClientAdapter; it only gives that adapter a separate type.
 */
package com.dalrerel.cloudcoach.client.adapter

import android.content.Context

class ClientSelectedAdapter(context: Context) : ClientAdapter(context) {}
