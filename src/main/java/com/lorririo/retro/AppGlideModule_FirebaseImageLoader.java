/*
 * Registers FirebaseUI's FirebaseImageLoader with Glide, so a Firebase Storage StorageReference
 * can be passed as an image model and read as an InputStream. The GlideModule annotation lets
 * Glide's annotation processor pick up this module for the app.
 */
package com.lorririo.retro;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public class AppGlideModule_FirebaseImageLoader extends AppGlideModule
{
	static final private String TAG = "AppGlideModule_FirebaseImageLoader";

	@Override public void registerComponents
	(
		Context 	context, Glide 		glide,
		Registry 	registry
	)
	{
		registry.append(StorageReference.class,
			InputStream.class, new FirebaseImageLoader.Factory());
	}
}
