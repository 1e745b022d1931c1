package com.daldavel.module.hivepromotion.impl.promotion;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class PromotionVideoActivityYouTubeExtractorClosure implements Runnable {
    final PromotionVideoActivity.YouTubeExtractor extractor;
    private final HandlerThread youtubeExtractorThread;

    PromotionVideoActivityYouTubeExtractorClosure(PromotionVideoActivity.YouTubeExtractor extractor, HandlerThread youtubeExtractorThread, String link, String language,
                                  Handler listenerHandler, PromotionVideoActivity.YouTubeExtractor.YouTubeExtractorListener listener) {
        this.extractor = extractor;
        this.youtubeExtractorThread = youtubeExtractorThread;

        this.link = link;
        this.language = language;
        this.listenerHandler = listenerHandler;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // create connection
            extractor.mConnection = (HttpsURLConnection) new URL(link).openConnection();
            extractor.mConnection.setRequestProperty("Accept-Language", language);

            // read contents
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(extractor.mConnection.getInputStream()));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null && !extractor.mCancelled) {
                builder.append(line);
            }
            reader.close();

            // parse contents
            if (!extractor.mCancelled) {
                final PromotionVideoActivity.YouTubeExtractor.YouTubeExtractorResult result =
                    extractor.getYouTubeResult(builder.toString());

                listenerHandler.post(() -> {
                    if (!extractor.mCancelled && listener != null) {
                        listener.onSuccess(result);
                    }
                });
            }
        } catch (final Exception e) {
            listenerHandler.post(() -> {
                if (!extractor.mCancelled && listener != null) {
                    listener.onFailure(new Error(e));
                }
            });
        } finally {
            if (extractor.mConnection != null) {
                extractor.mConnection.disconnect();
            }
            youtubeExtractorThread.quit();
        }
    }

    private final String link;
    private final String language;
    private final Handler listenerHandler;
    private final PromotionVideoActivity.YouTubeExtractor.YouTubeExtractorListener listener;
}
