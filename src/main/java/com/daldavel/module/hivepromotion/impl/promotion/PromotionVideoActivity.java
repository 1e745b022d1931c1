package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class PromotionVideoActivity extends Activity {
	public static final int RESULT_FINISHED = 0;
	public static final int RESULT_CANCELLED = 1;
	public static final int RESULT_ERROR = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private YouTubeExtractor extractor = null;
	private VideoView videoView;
	private ImageView closeButton;
	private ProgressBar spinner;
	private String pid;
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		getWindow().getDecorView().setSystemUiVisibility(intent.getIntExtra("uiFlags", 0));

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		spinner = new ProgressBar(this);
		root.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		closeButton = new ImageView(this);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWith(RESULT_CANCELLED, null);
			}
		});
		root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);

		String videoId = intent.getStringExtra("videoId");
		if (TextUtils.isEmpty(videoId)) {
			finishWith(RESULT_ERROR, "no video in the link");
			return;
		}

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				spinner.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finishWith(RESULT_FINISHED, null);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finishWith(RESULT_ERROR, "player error " + what + "/" + extra);
				return true;
			}
		});

		extractor = new YouTubeExtractor(videoId);
		extractor.startExtracting(Locale.getDefault().getLanguage(), new YouTubeExtractor.YouTubeExtractorListener() {
			public void onSuccess(YouTubeExtractor.YouTubeExtractorResult result) {
				play(result.getVideoUri(), intent);
			}

			public void onFailure(Error error) {
				Logger.w(Promotion.TAG, "[PromotionVideoActivity] video not found : " + error.getMessage());
				finishWith(RESULT_ERROR, error.getMessage());
			}
		});
	}

	private void play(Uri uri, Intent intent) {
		videoView.setVideoURI(uri);
		videoView.start();
		handler.postDelayed(new Runnable() {
			public void run() {
				closeButton.setVisibility(View.VISIBLE);
			}
		}, seconds(intent.getStringExtra("showAfter")) * 1000L);

		long hideAfter = seconds(intent.getStringExtra("hideAfter"));
		if (hideAfter > 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					finishWith(RESULT_FINISHED, null);
				}
			}, hideAfter * 1000L);
		}
	}

	private static long seconds(String value) {
		try {
			return Math.max(0, Long.parseLong(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELLED, null);
	}

	private void finishWith(int result, String errorMessage) {
		if (finished) {
			return;
		}
		finished = true;
		Intent data = new Intent();
		data.putExtra("result", result);
		data.putExtra("errorMessage", errorMessage);
		data.putExtra("pid", pid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (extractor != null) {
			extractor.mCancelled = true;
		}
		super.onDestroy();
	}

	static class YouTubeExtractor {
		HttpsURLConnection mConnection = null;
		volatile boolean mCancelled = false;
		private final String mVideoId;

		YouTubeExtractor(String videoId) {
			mVideoId = videoId;
		}

		void startExtracting(String language, YouTubeExtractorListener listener) {
			HandlerThread thread = new HandlerThread("YouTubeExtractor");
			thread.start();
			String link = "https://www.youtube.com/get_video_info?video_id=" + Uri.encode(mVideoId) + "&el=info&hl=" + language;
			new Handler(thread.getLooper()).post(new VideoInfoRequest(this, thread, link, language,
					new Handler(Looper.getMainLooper()), listener));
		}

		private static Map<String, String> parseQuery(String query) throws IOException {
			Map<String, String> values = new HashMap<String, String>();
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return values;
		}

		YouTubeExtractorResult getYouTubeResult(String page) throws IOException {
			Map<String, String> info = parseQuery(page);
			if ("fail".equals(info.get("status"))) {
				throw new IOException("video info refused: " + info.get("reason"));
			}
			String streamMap = info.get("url_encoded_fmt_stream_map");
			if (TextUtils.isEmpty(streamMap)) {
				throw new IOException("no streams in the video info");
			}
			Map<String, Uri> streams = new HashMap<String, Uri>();
			for (String stream : streamMap.split(",")) {
				Map<String, String> values = parseQuery(stream);
				if (values.containsKey("itag") && values.containsKey("url")) {
					streams.put(values.get("itag"), Uri.parse(values.get("url")));
				}
			}
			YouTubeExtractorResult result = new YouTubeExtractorResult(streams.get("22"), streams.get("18"), streams.get("36"));
			if (result.getVideoUri() == null) {
				throw new IOException("no playable stream in the video info");
			}
			return result;
		}

		interface YouTubeExtractorListener {
			void onSuccess(YouTubeExtractorResult result);
			void onFailure(Error error);
		}

		static class YouTubeExtractorResult {
			private final Uri mHdVideoUri;
			private final Uri mMediumVideoUri;
			private final Uri mSmallVideoUri;

			YouTubeExtractorResult(Uri hd, Uri medium, Uri small) {
				mHdVideoUri = hd;
				mMediumVideoUri = medium;
				mSmallVideoUri = small;
			}

			Uri getVideoUri() {
				return (mHdVideoUri != null ? mHdVideoUri : (mMediumVideoUri != null ? mMediumVideoUri : mSmallVideoUri));
			}
		}
	}

	static class VideoInfoRequest implements Runnable {
	    final PromotionVideoActivity.YouTubeExtractor extractor;
	    private final HandlerThread youtubeExtractorThread;

	    VideoInfoRequest(PromotionVideoActivity.YouTubeExtractor extractor, HandlerThread youtubeExtractorThread, String link, String language,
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
}
