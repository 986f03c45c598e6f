/*
 * Narrows Glide's RequestOptions so every chained setter returns GlideRequestOptions. Most setters
 * override the base method and cast the super result. placeholder, error, skipMemoryCache and
 * clone are instead re-exposed as placeholderResId, errorResId, skipMemoryCacheEnabled and
 * cloneOptions, and the base-typed overrides forward to those. This way a call made through either
 * type reaches the base implementation exactly once. The class and its typed methods are final, so
 * no further subclass can break the casts.
 */
package com.zenvavia.aiwriter;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each base override at the top forwards to a typed final method, and that method calls the super
 * version and narrows the result. The typed methods must call super, not the override, or the two
 * would call each other forever.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    // Base option methods routed through the typed methods of this class.
    @Override
    public RequestOptions error(int resourceId) {
        return errorResId(resourceId);
    }

    /**
     * Same route as error: the base-typed call lands in skipMemoryCacheEnabled.
     */
    @Override
    public RequestOptions skipMemoryCache(boolean flag) {
        return skipMemoryCacheEnabled(flag);
    }

    /**
     * clone() ends in cloneOptions, so it returns a GlideRequestOptions.
     */
    @Override
    public RequestOptions clone() {
        return cloneOptions();
    }

    /**
     * Same route again: placeholder(int) ends in placeholderResId, which calls super.placeholder.
     */
    @Override
    public RequestOptions placeholder(int resourceId) {
        return placeholderResId(resourceId);
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Each cast here holds because the super setter returns the receiver itself, which is
        // already a GlideRequestOptions.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Called by GlideRequestBuilder.placeholder after it has made sure its options are this type.
     */
    public final GlideRequestOptions placeholderResId(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    public final GlideRequestOptions errorResId(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    public final GlideRequestOptions skipMemoryCacheEnabled(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        // Fixes the target width and height in pixels that the load is sized to.
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * This must call super.clone(). Calling clone() would come straight back here.
     */
    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        // Generic option setter; T ties the value type to the Option it is stored under.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted, matching GlideRequestBuilder.transform.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public final GlideRequestOptions apply(RequestOptions options) {
        // Copies the options set on the argument onto this object. GlideRequestManager and
        // GlideRequestBuilder use it to convert plain RequestOptions into this type.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }
}
