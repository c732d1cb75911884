/*
 * Passes Glide's start-up hooks on to one AppGlideModule_FirebaseImageLoader, built in the
 * constructor and kept for the life of this object, so the options, the components and the choice
 * of manifest parsing all come from that module. Glide also asks this class for a request manager
 * factory, and the one returned builds a GlideRequests each time, so every request manager made
 * through it has that type. No other module is ever excluded.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.lorririo.retro.AppGlideModule_FirebaseImageLoader;
import com.lorririo.retro.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's @GlideModule: Glide finds this class by
 * name, applies AppGlideModule_FirebaseImageLoader, and makes its request managers GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final AppGlideModule_FirebaseImageLoader appGlideModule;

  /**
   * The context goes unused; the module needs none to be built.
   */
  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new AppGlideModule_FirebaseImageLoader();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // A new factory on each call; Glide decides how often it calls build.
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}
