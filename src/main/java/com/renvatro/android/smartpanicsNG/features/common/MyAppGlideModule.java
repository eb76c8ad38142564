/*
 * Routes Glide's network image loading through OkHttp: whenever Glide loads a GlideUrl it fetches
 * the InputStream with the OkHttpClient built here, instead of its built-in URL loader.
 */
package com.renvatro.android.smartpanicsNG.features.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // replace, not append, removes the existing GlideUrl-to-InputStream loaders, so every URL
        // image request goes through this client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
