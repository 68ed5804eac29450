/*
 * Keeps bitmaps in an ImageCache that holds them in memory and in an external disk cache under
 * DataManager.directory_path, and fetches missing ones with HttpService.getRemoteBitmap.
 * insertLibraryImageInBase fetches on the calling thread. downloadImage fetches in a
 * BitmapAsyncTask: it registers the URL in imagesUrlsDownloadRunning, doInBackground checks the
 * cache and then the network and stores the result, and onPostExecute calls the listener and
 * unregisters the URL through cancel(). That shared map stops a URL that is already being fetched
 * from starting a second concurrent task. onDestroy cancels every task and sets the map and the
 * cache to null, so any later call that reaches imageCache throws NullPointerException. Static
 * helpers handle sampled decoding from resources and derive a file name from a URL, and two
 * instance methods build reflection and preview bitmaps.
 */
package com.zalrofen.moninter.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.utils.cache.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ImageHelper {

	public static final String EXTRA_ADD_TO_CACHE = "addToCache";
	public static final String EXTRA_VIEW = "view";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SCREEN = "screen";
	public static final String EXTRA_CALL_ON_IMAGE_DOWNLOADED = "callOnImageDownloaded";
	public static final String EXTRA_ADD_TO_SD = "addToSd";
	public static final String EXTRA_KEY = "key";
	/** Liste des images qui sont en cours d'ajout au stockage local */
	private HashMap<String, BitmapAsyncTask> imagesUrlsDownloadRunning;

	/** Cache LRU d'images */
	private ImageCache imageCache;

	/** Interface pour les images téléchargées */
	public interface ImageDownloadListener {
		abstract void onImageDownloaded(String url, Bitmap bitmap, View view);
	}

	/** Constructeur */
	public ImageHelper(Context context) {
		// Every later read or write of this map happens inside synchronized on this ImageHelper,
		// because worker threads and the main thread both change it.
		imagesUrlsDownloadRunning = new HashMap<String, BitmapAsyncTask>();

		imageCache = new ImageCache();
		imageCache.enableExternalDiskCache(context, DataManager.directory_path);
	}

	/** Get depuis le Cache */
	public Bitmap getImage(String key) {
		return imageCache.get(key);
	}

	public Bitmap getImage(String key, Date syncDate) {
		return imageCache.get(key);
	}

	public Bitmap getImageFromSd(String key) {

		Bitmap bitmap = null;
		try {
			// Reads the file for this key straight from the disk cache and skips the memory cache;
			// an IOException gives null.
			bitmap = imageCache.readValueFromDisk(imageCache.getPathForKey(key));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** Ajout dans le Cache */
	public void put(String key, Bitmap bitmap, boolean addInSd, boolean addInCache) {
		// A null bitmap is dropped here, so the cache never gets an entry whose value is null.
		if (bitmap != null) {
			imageCache.putImage(key, bitmap, addInSd, addInCache);
		}
	}

    /** Ajout dans le Cache */
    public void addImage(String url, Bitmap bm, boolean addInSD) {
        if (bm != null) {
            try {
                put(url, bm, addInSD, true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Running out of memory empties the whole cache to free space, and the bitmap that
                // failed is not stored.
                e.printStackTrace();
                imageCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/** Ajout dans le Cache */
	public void insertLibraryImageInBase(String url) {
		// Goes to the network only when the cache misses, and the fetch blocks the calling thread;
		// a fetched bitmap is stored both on disk and in memory.
		Bitmap bitmap = getImage(url);
		if (bitmap == null) {
			bitmap = HttpService.getRemoteBitmap(url);
			if (bitmap != null) {
				try {
					put(url, bitmap, true, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					imageCache.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Télécharger une image depuis un lien dans une AsyncTAsk */
	@SuppressLint("InlinedApi")
    public BitmapAsyncTask downloadImage (ImageDownloadListener imageDownloadListener, String url, View view, boolean addToCache, boolean addToSd) {
		BitmapAsyncTask bitmapAsyncTask = new BitmapAsyncTask();

		bitmapAsyncTask.url = url;
		boolean alreadyRunning;
		// The check and the registration are done under one lock, so when two callers ask for the
		// same URL only the first starts a task. After onDestroy the map is null, so a task still
		// starts but is never registered.
		synchronized (this) {
			alreadyRunning = imagesUrlsDownloadRunning != null
					&& imagesUrlsDownloadRunning.containsKey(url);
			if (!alreadyRunning && imagesUrlsDownloadRunning != null) {
				imagesUrlsDownloadRunning.put(url, bitmapAsyncTask);
			}
		}
		// A duplicate caller gets null back, and its listener is not called; only the listener
		// passed with the running task is notified.
		if (alreadyRunning) {
			bitmapAsyncTask = null;
		}
		else {
			try  {
				// The argument order url, addToSd, addToCache, callOnImageDownloaded, listener,
				// view must match the indices read in doInBackground. Note that addToSd comes
				// before addToCache here even though this method's own parameters list them the
				// other way round.
				if (UIUtils.isHoneyCombOrAfter()) {
					bitmapAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										url, addToSd, addToCache, true, imageDownloadListener, view);
				}
				else {
					bitmapAsyncTask.execute(url, addToSd, addToCache, true, imageDownloadListener, view);
				}
			} catch (RejectedExecutionException e) {
				// When the executor rejects the task, the URL is unregistered so a later call can
				// try again. The listener gets a null bitmap right away on this thread.
				synchronized (this) {
					if (imagesUrlsDownloadRunning != null) {
						imagesUrlsDownloadRunning.remove(url);
					}
				}
				imageDownloadListener.onImageDownloaded(url, null, view);
				bitmapAsyncTask = null;

				e.printStackTrace();
			}
		}

		return bitmapAsyncTask;
	}

	/** Télécharge une image depuis une URL dans ImageDownloadListener */
	public class BitmapAsyncTask extends AsyncTask<Object, Void, Bitmap> {

		private String url;
		private boolean addToSd;
		private boolean addToCache;
		private Boolean callOnImageDownloaded;
		private ImageDownloadListener downloadListener;
		private View view;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Fields are set on the worker thread and read later in onPostExecute, which AsyncTask
			// runs after doInBackground returns.
			url = (String) params[0];
			addToSd = (Boolean) params[1];
			addToCache = (Boolean) params[2];
			callOnImageDownloaded = (Boolean) params[3];
			downloadListener = (ImageDownloadListener) params[4];
			view = (View) params[5];

			Bitmap bitmap = null;

			if (!TextUtils.isEmpty(url)) {
				try {
					// The URL is registered when downloadImage queues the task, and again here.
					synchronized (ImageHelper.this) {
						imagesUrlsDownloadRunning.put(url, this);
					}
					// Checks the cache again in case another path stored this URL after the task
					// was queued.
					bitmap = getImage(url);

					if (bitmap == null) {
						bitmap = HttpService.getRemoteBitmap(url);
						if (bitmap != null) {
							put(url, bitmap, addToSd, addToCache);
						}
					}
					return bitmap;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					clearImages();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// En cas d'erreur, aucune image n'est renvoyée
				bitmap = null;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			try {
				// callOnImageDownloaded is a Boolean unboxed here; downloadImage always passes
				// true.
				if (callOnImageDownloaded && downloadListener != null) {
					downloadListener.onImageDownloaded(url, result, view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Unregisters the URL, so a later downloadImage for it starts a fresh task.
			// cancel(true) on a task that has finished has no effect.
			cancel();
		}

		public boolean cancel() {
			// The URL is removed before cancel(true) because a task that is cancelled before it
			// completes never reaches onPostExecute, which would otherwise remove it.
			synchronized (ImageHelper.this) {
				if (imagesUrlsDownloadRunning != null
						&& imagesUrlsDownloadRunning.containsKey(url)) {
					imagesUrlsDownloadRunning.remove(url);
				}
			}

			return cancel(true);
		}
	}

	public Bitmap getImageFromAssets (Context context, String key, final String directoryPath, boolean addToCache, boolean addToSd) {
		// Get asset manager
		AssetManager assetManager = context.getAssets();

		// Get path
		String path = directoryPath;

		InputStream istr = null;

        try {
            // directoryPath is the asset path that is opened; key only names the cache entry. If
            // open fails, istr stays null and the stream is not closed.
            istr = assetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

		// Open file
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		if (istr != null) {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only a decoded bitmap is stored, with the caller's disk and memory flags.
		if (bitmap != null) {
			put(key, bitmap, addToSd, addToCache);
		}

		return bitmap;
	}

	public void onDestroy() {
		imageCache.clear();
		synchronized (this) {
		for (Map.Entry<String, BitmapAsyncTask> entry : imagesUrlsDownloadRunning.entrySet()) {
		    try {
                // Calls AsyncTask.cancel(true) directly rather than the task's own cancel(), which
                // would remove entries from the map while it is being iterated.
                entry.getValue().cancel(true);
            } catch (Exception e){
                e.printStackTrace();
            }

		}
		imagesUrlsDownloadRunning.clear();
		imagesUrlsDownloadRunning = null;
		}
		imageCache = null;
	}

	public void removeImage(String key, Bitmap bitmap) {
		imageCache.removeFromCache(key, bitmap);
	}

    public void clearImages(){
        imageCache.clear();
    }

    public void onLowMemory() {
        // Frees memory by dropping every cached image; tasks still running are not touched.
        clearImages();
    }

	/** Calcul du facteur de sous-échantillonnage de l'image */
	public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Doubles inSampleSize while both halved sides divided by it stay above the request.
		// Example: a 2000x1000 image with a request of 300x200 gives halves of 1000x500. At 1,
		// 500>200 and 1000>300, so it becomes 2. At 2, 250>200 and 500>300, so it becomes 4. At 4,
		// 125>200 fails, so 4 is returned and the image decodes at 500x250. Returns 1 when the
		// image already fits.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/** Décodage depuis les ressources */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight and allocates no pixels; the
			// second pass decodes using the computed inSampleSize.
			options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// An OutOfMemoryError during either pass is swallowed, and the method returns null.
			bitmap = BitmapFactory.decodeResource(res,
					resId, options);
		} catch (OutOfMemoryError e) {

		}

        return bitmap;
	}

	/** Create a file name derived from the url */
	public static String getPath (final String url) {
		// The name comes from String.hashCode in hex, so two URLs with the same hash share one
		// name. A null URL gives null.
		return (url != null) ? "catalog" + Integer.toHexString(url.hashCode())
				+ ".png" : null;
	}

	/**
	 * 
	 * @param originalImage
	 *            Bitmap image
	 * @return Bitmap image with reflection
	 */
	public Bitmap getReflection(Bitmap originalImage) {

		if (originalImage == null)
			return null;

		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// retourne la bitmap verticalement
		matrix.preScale(1, -1);

		// récupère le dernier tiers de l'image
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				(height * 2) / 3, width, height / 3, matrix, false);

		Canvas canvas = new Canvas(reflectionImage);
		canvas.drawBitmap(reflectionImage, 0, 0, null);

		Paint shaderPaint = new Paint();
		// crée un shader qui rend l'image transparente
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(),
				0, height, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		shaderPaint.setShader(shader);
		// DST_IN keeps the pixels already drawn and scales their alpha by the paint's alpha, so
		// the gradient's alpha controls how visible the reflection is.
		shaderPaint.setXfermode(new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.DST_IN));

		// applique le dégradé sur la réflexion
		canvas.drawRect(0, 0, width, reflectionImage.getHeight(),
				shaderPaint);

		return reflectionImage;
	}

	/**
	 * 
	 * @param bitmap
	 *            Bitmap
	 * @param icon
	 *            Bitmap
	 * @return Bitmap preview
	 */
	public Bitmap getPreview(Bitmap bitmap, Bitmap icon) {

		if (bitmap == null)
			return null;

		// Works on a mutable ARGB_8888 copy, so the input bitmap is left unchanged. The icon is
		// drawn at the top-left corner at its own size.
		Bitmap preview = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(preview);
		canvas.drawBitmap(icon, (float) 0, (float) 0, new Paint());

		return preview;
	}
}
