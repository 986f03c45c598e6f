/*
 * Logging front end that writes to Android Log only while enabled is true, which
 * AIWriteApplication sets at start. The tag-less info and error build their tag from the calling
 * frame through callerTag, while the other methods take an explicit tag.
 */
package com.zenvavia.aiwriter

import android.text.TextUtils
import android.util.Log

object Logger {
    private val lineSeparator = System.getProperty("line.separator")
    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    fun info(msg: String) {
        if (enabled) {
            Log.i(callerTag, msg)
        }
    }

    @JvmStatic
    fun error(msg: String) {
        if (enabled) {
            Log.e(callerTag, msg)
        }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enabled) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (enabled) {
            Log.i(tag, msg)
        }
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (enabled) {
            Log.w(tag, msg)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (enabled) {
            Log.e(tag, msg)
        }
    }

    // Builds a tag from the class and method that called the logging function.
    private val callerTag: String
        get() {
            val thread = Thread.currentThread()
            // Index 4 skips the stack walk's own frames, this getter, and the one-argument info or
            // error, so it lands on their caller; reading callerTag from any other call depth
            // would name the wrong frame.
            val element = thread.stackTrace[4]
            val tag = try {
                val className = element.className
                // Drops everything up to the first dot, for example com.zenvavia.aiwriter.Foo becomes
                // zenvavia.aiwriter.Foo.
                val classPos = className.indexOf(".")
                // With no dot, indexOf gives -1 and the whole class name is kept.
                val simpleName = className.substring(classPos + 1)
                String.format("%s.%s()", simpleName, element.methodName)
            } catch (e: IndexOutOfBoundsException) {
                return "AiWriter"
            }

            if (TextUtils.isEmpty("AiWriter")) {
                return tag
            }
            // Result looks like "AiWriter,zenvavia.aiwriter.Foo.bar()".
            return "AiWriter" + ',' + tag
        }
}
