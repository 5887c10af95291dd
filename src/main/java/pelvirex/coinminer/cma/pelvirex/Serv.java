package pelvirex.coinminer.cma.pelvirex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Started service whose worker thread counts once a second until the service is destroyed.
 * MainActivity starts and stops it and reads the count.
 */
public class Serv extends Service {

    /**
     * Static, so getCount needs no instance and the count outlives one service object; volatile,
     * so readers see the worker thread's writes.
     */
    static volatile int count = 0;
    volatile boolean isStart = true;

    public static int getCount() {
        return count;
    }

    @Override
    public void onDestroy() {
        // The worker notices this within about a second, after its current sleep.
        isStart = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isStart = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStart) {
                    count++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
