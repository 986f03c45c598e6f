/*
 * Immutable data class holding an Int classId with videourl and modify_time strings.
 */
package com.zenvavia.aiwriter.model

data class EditWeikeResult(val classId: Int, val videourl: String, val modify_time: String)
