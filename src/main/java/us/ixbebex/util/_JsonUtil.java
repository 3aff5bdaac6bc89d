/*
 * Loads one JSON document of type T for a subclass, which supplies the file name, the parsing, the
 * web download and whether a refresh is due. getJson answers at once from the parsed value held in
 * mBase. Otherwise it queues a callback and starts a background load, unless one is already
 * running, which a non-null runnable marks. loadJson chooses the web, the cache file or the
 * bundled asset, then parses and stores the result on the worker thread. The outcome is posted to
 * the main looper and sent to every queued callback, and clear drops the held value so the next
 * getJson loads again.
 */
package us.ixbebex.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class _JsonUtil<T> {
    private final String TAG = _JsonUtil.class.getSimpleName();

    /**
     * Serves as the asset name and, wrapped as cache_<name>.json, as the cache file name.
     */
    protected abstract String getLocalJsonPath();
    protected abstract String getFormType();
    /**
     * Both this and onJsonLoaded(T) run on the load's worker thread, before any callback fires.
     */
    protected abstract T parseJson(String json);
    protected abstract String loadJsonFromWeb(Context context) throws IOException;
    protected abstract void onJsonLoaded(T base);
    /**
     * Checked at each load on the worker thread. When it returns true, the load tries the web
     * first.
     */
    protected abstract boolean needsRefresh();

    private T mBase;
    /**
     * Non-null while a load is in flight. It is set when a load thread starts and cleared on the
     * main thread just before callbacks fire, so requests arriving meanwhile join the running
     * load.
     */
    private Runnable runnable;
    /**
     * Holds the callbacks waiting on loads. loadJsonAsync adds one-shot wrappers that remove
     * themselves, while addJsonCallback adds listeners that stay and are told of every later load.
     */
    private List<JsonCallback<T>> mCallbacks = new ArrayList<>();

    public interface JsonCallback<T> {
        void onSuccess(T base);
        void onException(Exception e);
    }

    public interface JsonUiCallback<T> {
        void onSuccess(T base);
    }

    /**
     * Gets entire json, dismisses the progress dialog when done, shows a snack bar if an error occurs
     */
    public void getJsonUi(final View snackBarParent, final ProgressDialog progressDialog, final boolean closeDialogOnSuccess, final JsonUiCallback<T> callback) {
        getJson(snackBarParent.getContext(), new JsonCallback<T>() {
            @Override
            public void onSuccess(T base) {
                // On success the dialog stays open if closeDialogOnSuccess is false. Any failure
                // always dismisses it, shows the exception message in a snack bar and leaves
                // callback uncalled.
                if (progressDialog != null && closeDialogOnSuccess) {
                    progressDialog.dismiss();
                }
                callback.onSuccess(base);
            }

            @Override
            public void onException(Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertUtil.showSnackBar(snackBarParent, e.getLocalizedMessage());
            }
        });
    }

    /**
     * Gets base if loaded already or starts to load it async.
     */
    public void getJson(Context context, JsonCallback<T> callback) {
        // A held value is returned synchronously on the caller's thread. Otherwise the callback
        // fires later on the main thread.
        if (mBase != null) {
            callback.onSuccess(mBase);
        } else {
            loadJsonAsync(context, callback);
        }
    }

    public void addJsonCallback(JsonCallback<T> jsonCallback) {
        mCallbacks.add(jsonCallback);
    }

    public void removeJsonCallback(JsonCallback<T> jsonCallback) {
        mCallbacks.remove(jsonCallback);
    }

    /**
     * Executes a thread and runs callback when json is ready. Only loads one thread at a time, and will fire all callbacks when it's loaded.
     */
    public void loadJsonAsync(final Context context, final JsonCallback<T> callback) {
        // The wrapper fires its caller once and then removes itself. Example: two getJson calls
        // before the first load ends add two wrappers but start one thread, and both get the same
        // parsed value.
        addJsonCallback(new JsonCallback<T>() {
            @Override
            public void onSuccess(T base) {
                callback.onSuccess(base);
                removeJsonCallback(this);
            }

            @Override
            public void onException(Exception e) {
                callback.onException(e);
                removeJsonCallback(this);
            }
        });
        if (runnable == null) {
            loadJsonAsync(context);
        }
    }

    public void loadJsonAsync(final Context context) {
        // Calling this directly while a load runs replaces runnable and starts a second thread.
        runnable = new Runnable() {
            @Override
            public void run() {
                loadJson(context, new JsonCallback<T>() {
                    @Override
                    public void onSuccess(final T base) {
                        new Handler(context.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                // Cleared before the callbacks run, so a callback that calls
                                // getJson again can start a fresh load. The list is copied because
                                // one-shot wrappers remove themselves during the loop.
                                runnable = null;
                                ArrayList<JsonCallback<T>> callbacks = new ArrayList<>(mCallbacks);
                                for (JsonCallback<T> callback : callbacks) {
                                    callback.onSuccess(base);
                                }
                            }
                        });
                    }

                    @Override
                    public void onException(final Exception e) {
                        new Handler(context.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                runnable = null;
                                ArrayList<JsonCallback<T>> callbacks = new ArrayList<>(mCallbacks);
                                for (JsonCallback<T> callback : callbacks) {
                                    callback.onException(e);
                                }
                            }
                        });
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    public void clear() {
        mBase = null;
    }

    /**
     * Loads json from web, cache or asset. When a refresh is needed, loads from web and caches it;
     * if web fails, uses the cache if present, otherwise the asset.
     */
    private void loadJson(Context context, JsonCallback<T> callback) {
        Log.d(TAG, "loading json");

        // Example: a local path of "forms" gives <cache dir>/cache_forms.json.
        String cachePath = context.getCacheDir() + "/cache_" + getLocalJsonPath() + ".json";
        String json = null;

        // Without a refresh, the cache file is tried first and the bundled asset only when the
        // cache file is missing. The web is not contacted.
        if (!needsRefresh()) {
            try {
                Log.d(TAG, "loading from cache : " + cachePath);
                json = IoUtil.readFile(cachePath);
                onJsonLoaded(json, callback);
            } catch (FileNotFoundException e) {
                try {
                    json = IoUtil.readAsset(getLocalJsonPath(), context);
                    onJsonLoaded(json, callback);
                } catch (IOException e1) {
                    callback.onException(e1);
                }
            }
        } else {
            try {
                // A web IOException is only logged. json stays null, and the cache-then-asset
                // fallback below takes over.
                json = loadJsonFromWeb(context);
            } catch (IOException e) {
                Log.d(TAG, "exception loading from web : ", e);
            }
            if (json != null) {
                try {
                    // A failed cache write is only printed; the fresh JSON is still parsed and
                    // delivered.
                    IoUtil.writeFile(cachePath, json);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                onJsonLoaded(json, callback);
            } else {
                try {
                    Log.d(TAG, "loading from cache : " + cachePath);
                    json = IoUtil.readFile(cachePath);
                    onJsonLoaded(json, callback);
                    // Returning here skips the asset once the cache has served the result.
                    return;
                } catch (FileNotFoundException ignored) {}
                try {
                    json = IoUtil.readAsset(getLocalJsonPath(), context);
                    onJsonLoaded(json, callback);
                } catch (IOException e1) {
                    // Reached only when the web, the cache and the asset have all failed.
                    callback.onException(e1);
                }
            }
        }
    }

    private void onJsonLoaded(String json, JsonCallback<T> callback) {
        // Sets mBase before the callback runs, so later getJson calls return it without loading.
        mBase = parseJson(json);
        onJsonLoaded(mBase);
        callback.onSuccess(mBase);
    }


}
