package com.zenvavia.aiwriter

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.c.a

/**
 * Marks this class for Glide's annotation processor; it adds no settings.
 */
@GlideModule
class GlideConfigModule : a()
