package com.zenvavia.aiwriter.activity

import com.yanzhenjie.permission.a_2

// 权限授予后无需处理
object PermissionIgnoreListener : a_2<List<String>> {
        /**
         * Granting storage permission needs no follow-up here, so this does nothing.
         */
        override fun a(data: List<String>) {
        }
    }
