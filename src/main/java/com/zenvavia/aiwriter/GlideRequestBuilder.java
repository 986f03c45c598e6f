/*
 * Extends Glide's request builder so option setters, apply and load return this subclass and
 * chained calls stay typed. Options live in the inherited requestOptions field. Each typed setter
 * makes sure that field holds a GlideRequestOptions before changing it, then stores the result
 * back. apply and load only narrow the super result, so they rely on super returning this same
 * builder. GlideRequestManager.asType is where instances are created.
 */
package com.zenvavia.aiwriter;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * clone() routes to cloneRequest, which must keep calling super.clone(). Calling clone() there
 * would recurse without end.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder<TranscodeType> clone() {
        return cloneRequest();
    }

    /**
     * Package-private, so only code in this package, such as GlideRequestManager, constructs
     * builders.
     */
    GlideRequestBuilder(Glide parent, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(parent, requestManager, transcodeClass, context);
    }

    /**
     * If getMutableOptions() is not already a GlideRequestOptions, requestOptions is first applied
     * onto a fresh GlideRequestOptions so the typed setter can be used. The result is stored back
     * in requestOptions. error,
     * signature and transform follow the same pattern.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholderResId(resourceId);
        }else{
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholderResId(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).errorResId(resourceId);
        }else{
            requestOptions = new GlideRequestOptions().apply(requestOptions).errorResId(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> signature(Key signature) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).signature(signature);
        }else{
            requestOptions = new GlideRequestOptions().apply(requestOptions).signature(signature);
        }
        return this;
    }

    /**
     * Accepts only Bitmap transformations, matching the typed transform on GlideRequestOptions.
     */
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).transform(transformation);
        }else{
            requestOptions = new GlideRequestOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }


    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
        // The cast changes only the static type. super.apply returns this builder, so the chain
        // keeps its typed setters.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        // Cloning keeps the runtime class, so the copy is a GlideRequestBuilder and the cast
        // holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
