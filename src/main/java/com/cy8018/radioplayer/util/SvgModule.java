/*
 * Registers two steps in Glide's registry so that an InputStream can end up as a PictureDrawable.
 * SvgDecoder parses the bytes with AndroidSVG into an SVG, and SvgDrawableTranscoder renders that
 * SVG into a Picture wrapped in a PictureDrawable. Glide chains the two when a request asks for
 * PictureDrawable.
 */
package com.cy8018.radioplayer.util;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load SVG flags as PictureDrawables: an AndroidSVG decoder and a transcoder to
 * PictureDrawable. It is named in the manifest, because GlideRequest is kept as generated and
 * Glide's annotation processor does not run over the sources.
 */
@SuppressWarnings("deprecation")
public class SvgModule implements com.bumptech.glide.module.GlideModule {

    /**
     * Nothing is changed here, so Glide keeps its default builder settings.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // register adds the SVG-to-PictureDrawable transcoder, and append puts the stream decoder
        // after any decoders already registered for InputStream.
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    private static class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
        @Override
        public boolean handles(InputStream source, Options options) {
            // Any stream is accepted, so content that is not SVG reaches decode and fails there.
            return true;
        }

        @Override
        public Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
            try {
                return new SimpleResource<>(SVG.getFromInputStream(source));
            } catch (SVGParseException e) {
                // A parse error becomes an IOException, which decode may throw, so Glide ends the
                // load as failed instead of crashing.
                throw new IOException("Cannot load SVG from stream", e);
            }
        }
    }

    private static class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {
        @Override
        public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, Options options) {
            // The picture is recorded once here, and drawing the drawable replays it.
            return new SimpleResource<>(new PictureDrawable(toTranscode.get().renderToPicture()));
        }
    }
}
