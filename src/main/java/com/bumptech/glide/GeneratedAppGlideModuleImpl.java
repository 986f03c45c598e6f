/*
 * Routes Glide's startup hooks to the app's module. The constructor creates one GlideConfigModule,
 * and the options, component and manifest-parsing hooks pass their arguments straight to it, so
 * all configuration lives there. The only decision made here is the request-manager factory, which
 * makes every request manager Glide builds a GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zenvavia.aiwriter.GlideConfigModule;
import com.zenvavia.aiwriter.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide 4.8 looks up by this name at start (its annotation processor would write it; no
 * processor runs in this build). It wraps the app's GlideConfigModule and makes every
 * Glide.with(...) return a GlideRequestManager, which GlideHelper relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfigModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new GlideConfigModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                // A new manager is built for every factory call, with exactly the arguments Glide
                // passed in, so lifecycle binding and the request tree stay as Glide set them up.
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
