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
 * b() and clone() both route to cloneRequest, which must keep calling super.b(). Calling b() there
 * would recurse without end.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder b() {
        return cloneRequest();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneRequest();
    }

    GlideRequestBuilder(Glide parent, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(parent, requestManager, transcodeClass, context);
    }

    /**
     * If c() is not already a GlideRequestOptions, b is first applied onto a fresh
     * GlideRequestOptions so the typed setter can be used. The result is stored back in b. error,
     * signature and transform follow the same pattern.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (c() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) c()).placeholderResId(resourceId);
        }else{
            b = new GlideRequestOptions().apply(b).placeholderResId(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        if (c() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) c()).errorResId(resourceId);
        }else{
            b = new GlideRequestOptions().apply(b).errorResId(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> signature(Key signature) {
        if (c() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) c()).signature(signature);
        }else{
            b = new GlideRequestOptions().apply(b).signature(signature);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        if (c() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) c()).transform(transformation);
        }else{
            b = new GlideRequestOptions().apply(b).transform(transformation);
        }
        return this;
    }


    /**
     * These overrides only narrow the super result, so call chains keep the GlideRequestBuilder
     * type.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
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
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

}
