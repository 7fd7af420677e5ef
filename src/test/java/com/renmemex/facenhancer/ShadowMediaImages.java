/*
 * Makes MediaStore.Images.Media.getBitmap return the real decoded image, read through the content
 * resolver from whichever provider serves the URI.
 */
package com.renmemex.facenhancer;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part of MediaStore.Images.Media.getBitmap: it decodes the image through the content
 * resolver, as a device does, where Robolectric hands back a blank bitmap. Registered in
 * robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // Reading through the resolver lets the MediaStore provider that AppHost registers supply
        // the bytes; try-with-resources closes the stream. decodeStream gives null for bytes it
        // cannot decode.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
