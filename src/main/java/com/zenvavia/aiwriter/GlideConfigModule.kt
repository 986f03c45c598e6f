package com.zenvavia.aiwriter

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module (wrapped by com.bumptech.glide.GeneratedAppGlideModuleImpl); it adds no settings.
 */
@GlideModule
class GlideConfigModule : AppGlideModule()
