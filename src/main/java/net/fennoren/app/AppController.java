/*
 * Sets up process-wide services when the application starts: a Picasso image loader with an OkHttp
 * downloader, the Metavera and MetaCache singletons, and a Volley request queue with a 1MB disk
 * cache. It then records the installed version code. Other classes reach these through static
 * members, so they hold values only after onCreate has run. Before that, getPicasso returns null,
 * getVersionNumber returns 0, and addToRequestQueue has no queue to add to.
 */
package net.fennoren.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import net.fennoren.app.metavera.EncrypterDecrypterHelper;
import net.fennoren.app.metavera.Metavera;

public class AppController extends Application {

    /**
     * Per-attempt timeout in milliseconds. It is the same for every attempt because
     * getCurrentTimeout never grows it.
     */
    private static final int VOLLEY_TIME_TIMEOUT = 5000;
    /**
     * Number of retries allowed after the first attempt.
     */
    private static final int VOLLEY_RETRY_TRY = 5;
    private static RequestQueue mRequestQueue;

    private static Picasso mPicasso;

    private static int mVersionNumber;

    public static int getVersionNumber() {
        return mVersionNumber;
    }

    /**
     * Constructor
     */
    public AppController() {
        Log.d("CONTROLLER", "Armed and ready");
    }

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Encrypts a sample string and decrypts the result. Any exception is only printed, and
        // startup goes on.
        EncrypterDecrypterHelper initializeEDH = new EncrypterDecrypterHelper("demo-key");
        try {
            String encryptedString = initializeEDH.encrypt("demo-string");
            String decryptedString = initializeEDH.decrypt(encryptedString);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //Set the Picasso image downloader and caching mechanism
        mPicasso = new Picasso.Builder(getApplicationContext())
                .downloader(new OkHttpDownloader(getApplicationContext()))
                .build();

        //Initialize Metavera Singleton
        Metavera.initialize(getApplicationContext(), ServicesConfigs.getMetaveraURL());

        //Preparing the cache for MetaCache
        MetaCache.initialize(getApplicationContext());

        // Instantiate the cache
        Cache cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap

        // Set up the network to use HttpURLConnection as the HTTP client
        Network network = new BasicNetwork(new HurlStack());

        // Instantiate the RequestQueue with the cache and network
        mRequestQueue = new RequestQueue(cache, network);

        // Start the queue
        mRequestQueue.start();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, mVersionNumber keeps its default of 0.
            mVersionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Picasso getPicasso() {
        return mPicasso;
    }

    public static void addToRequestQueue(Request req) {
        // Each request gets its own policy instance, so mRetries counts failures for that request
        // alone. Failures 1 to 5 return normally and Volley tries again. The sixth failure makes
        // mRetries 6, which is more than 5, so the error is rethrown; that gives at most six
        // attempts of 5000 ms each.
        req.setRetryPolicy(new RetryPolicy() {
            private int mRetries = 0;

            @Override
            public int getCurrentTimeout() {
                return VOLLEY_TIME_TIMEOUT;
            }

            @Override
            public int getCurrentRetryCount() {
                return VOLLEY_RETRY_TRY;
            }

            @Override
            public void retry(VolleyError volleyError) throws VolleyError {
                // Gives up after VOLLEY_RETRY_TRY retries, so the request's error listener runs.
                if (++mRetries > VOLLEY_RETRY_TRY)
                    throw volleyError;
            }
        });

        // Needs onCreate to have built the queue first.
        mRequestQueue.add(req);
    }
}
