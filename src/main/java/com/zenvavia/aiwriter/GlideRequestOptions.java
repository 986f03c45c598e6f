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
 * Each one-letter override forwards to a typed final method, and that method calls the super
 * version and narrows the result. The typed methods must call super, not the override, or the two
 * would call each other forever.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    // Base option methods routed through the typed methods of this class.
    @Override
    public RequestOptions b(Transformation transformation) {
        // The raw Transformation is passed to transform(Transformation<Bitmap>) unchecked, so a
        // transformation of another resource type is not rejected here.
        return transform(transformation);
    }

    @Override
    public RequestOptions c(int resourceId) {
        return errorResId(resourceId);
    }

    @Override
    public RequestOptions c(boolean flag) {
        return fallbackEnabled(flag);
    }

    /**
     * Cloning goes through cloneOptions, so this never throws CloneNotSupportedException itself.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    public RequestOptions d(int resourceId) {
        return placeholderResId(resourceId);
    }

    @Override
    public RequestOptions d(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public RequestOptions g() {
        return optionalFitCenter();
    }

    @Override
    public RequestOptions h() {
        return fitCenter();
    }

    @Override
    public RequestOptions i() {
        return centerCrop();
    }

    @Override
    public RequestOptions j() {
        return centerInside();
    }

    @Override
    public RequestOptions k() {
        return dontTransform();
    }

    /**
     * l() and clone() both end in cloneOptions, so both return a GlideRequestOptions.
     */
    @Override
    public RequestOptions l() {
        return cloneOptions();
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideRequestOptions) super.d(flag);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions placeholderResId(int resourceId) {
        return (GlideRequestOptions) super.d(resourceId);
    }

    public final GlideRequestOptions errorResId(int resourceId) {
        return (GlideRequestOptions) super.c(resourceId);
    }

    public final GlideRequestOptions fallbackEnabled(boolean flag) {
        return (GlideRequestOptions) super.c(flag);
    }

    @Override
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * This must call super.l(). Calling l() would come straight back here.
     */
    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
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

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.k();
    }

    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.j();
    }

    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.i();
    }

    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @Override
    public final GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.h();
    }

    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.g();
    }
}
