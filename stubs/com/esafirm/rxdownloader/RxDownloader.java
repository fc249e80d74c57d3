package com.esafirm.rxdownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;

/**
 * Stand-in for the reactive download helper: download(request) is an rx Observable that
 * enqueues the request with the system DownloadManager, waits for ACTION_DOWNLOAD_COMPLETE for
 * its id, then emits the download's local URI and completes, or reports an error when it did
 * not succeed.
 */
public class RxDownloader {

    private final Context context;

    private RxDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RxDownloader getInstance(Context context) {
        return new RxDownloader(context);
    }

    public Observable<String> download(final DownloadManager.Request request) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                final CountDownLatch done = new CountDownLatch(1);
                final AtomicLong id = new AtomicLong(-1);
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctx, Intent intent) {
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2) == id.get()) {
                            done.countDown();
                        }
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        Context.RECEIVER_EXPORTED);
                try {
                    id.set(manager.enqueue(request));
                    done.await();
                } finally {
                    context.unregisterReceiver(receiver);
                }
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id.get()));
                String uri = null;
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        == DownloadManager.STATUS_SUCCESSFUL) {
                    uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
                cursor.close();
                if (uri == null) {
                    throw new IOException("Download " + id.get() + " did not succeed");
                }
                return uri;
            }
        });
    }
}
