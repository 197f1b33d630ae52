/*
 * Supplies Glide's app-level setup: no module classes are excluded, and request managers built
 * through this factory are GlideRequests, which is what lets GlideApp.with cast the result of
 * Glide.with.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zalrerex.cloudliveapp.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Found by Glide through reflection; makes every request manager a GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    public GeneratedAppGlideModuleImpl() {
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is left out of Glide's setup.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            @NonNull
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Passes Glide's four arguments through unchanged and returns a new GlideRequests
                // on each call.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
