/*
 * A permission Action with an empty onAction, for grants needing no follow-up.
 */
package com.zenvavia.aiwriter.activity

import com.yanzhenjie.permission.Action

// 权限授予后无需处理
object PermissionIgnoreListener : Action<List<String>> {
        override fun onAction(data: List<String>) {
        }
    }
