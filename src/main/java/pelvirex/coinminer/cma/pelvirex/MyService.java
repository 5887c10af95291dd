/*
 * Each start command launches a thread that posts DashboardFragment.randomKH to the main thread
 * once a second while isStart is true. onDestroy clears the flag, so each loop ends and calls
 * stopSelf with its own startId. The Handler is created in onCreate on the main thread, so the
 * posted ticks run on the UI thread. START_STICKY asks the system to restart the service if its
 * process is killed.
 */
package pelvirex.coinminer.cma.pelvirex;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MyService extends Service {

    Handler handler;
    /**
     * volatile, so worker threads see the write made in onDestroy.
     */
    volatile boolean isStart = true;

    @Override
    public void onDestroy() {
        isStart = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command spawns another thread, so several loops can tick the dashboard at
        // once.
        isStart = true;
        MyThreadClass myThreadClass = new MyThreadClass(startId);
        Thread thread = new Thread(myThreadClass);
        thread.start();


        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        // Created in onCreate on the main thread, so it posts to the main looper.
        handler = new Handler();
        super.onCreate();
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    final class MyThreadClass implements Runnable
    {
        int service_id;
        /**
         * Read once, when the worker is created; a null instance means no ticks and no sleep.
         */
        DashboardFragment dashboard = DashboardFragment.instance;
        MyThreadClass(int service_id)
        {
            this.service_id = service_id;
        }
        @Override
        public void run()
        {
            synchronized (this)
            {
                // Ticks the dashboard once a second until the service is destroyed
                while(isStart)
                {
                    try
                    {
                        if(dashboard != null)
                        {
                            isStart = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.randomKH();
                                }
                            });
                            Thread.sleep(1000);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // stopSelf with a startId stops the service only when that id is the most recent
                // start.
                stopSelf(service_id);

            }
        }
    }
}
