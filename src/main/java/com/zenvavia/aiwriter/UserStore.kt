/*
 * Reads the signed-in user from the first row of the user table. getUid and getAccessToken return
 * an empty string when the field is null or empty, which includes the case of no row, where
 * getCurrentUser returns a UserEntity built with its no-argument constructor. onMissingUser is
 * called on each such miss.
 */
package com.zenvavia.aiwriter

import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.UserEntity

object UserStore {
    fun getUid(): String {
        getCurrentUser().run {
            if (uid.isNullOrEmpty()) {
                onMissingUser()
                return ""
            }
            return uid
        }
    }

    fun getAccessToken(): String {
        getCurrentUser().run {
            if (accessToken.isNullOrEmpty()) {
                onMissingUser()
                return ""
            }
            return accessToken
        }
    }

    fun getCurrentUser(): UserEntity {
        val users = RoomAiWriterDatabase.getInstance(AIWriteApplication.getInstance()).userDao().all
        return if (users.isNullOrEmpty()) {
            onMissingUser()
            UserEntity()
        } else users[0]
    }

    private fun onMissingUser() {
    }

}
