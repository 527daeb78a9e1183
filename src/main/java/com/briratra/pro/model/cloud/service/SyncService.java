/*
 * Started service that runs cloud work on background executors and is never bound. Each start
 * intent's CloudAction is dispatched, and a null intent restarts periodic sync. SMS add workers
 * run on a three-thread pool made once in onCreate. Periodic sync uses a single-thread executor
 * that every start or stop replaces: the old one is shut down immediately and its queued sync
 * workers are asked to stop.
 */
package com.briratra.pro.model.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briratra.pro.model.cloud.service.workers.PeriodicalSyncWorker;
import com.briratra.pro.model.cloud.service.workers.SmsAddCloudWorker;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.CloudSettings;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends Service {
    private ExecutorService actionExecutor;
    private ExecutorService periodicalSyncExecutor;

    public SyncService() {

    }

    @Override
    public void onCreate(){
        super.onCreate();
        // The field is still null here, so reInitExecutor just builds the pool.
        actionExecutor  = reInitExecutor(actionExecutor, 3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a START_STICKY service after killing it,
        // so periodic sync resumes without a new command.
        if (intent != null)
            doHandleCommand(intent);
        else
            startPeriodicalSync();

        return START_STICKY;
    }

    private void doHandleCommand(Intent intent){
        CloudAction action = CloudServiceController.getAction(intent);
        if (action != null) {
            if (action == CloudAction.Download)
                download();
            else if (action == CloudAction.Upload)
                upload();
            else if (action == CloudAction.AddSmsWithSynchronization)
                addSmsWithSynchronization(intent);
            else if(action == CloudAction.StartPeriodicalSync)
                startPeriodicalSync();
            else if(action == CloudAction.StopPeriodicalSync)
                stopPeriodicalSync();
        }
    }

    private void startPeriodicalSync() {
        // Besides stopping any earlier run, this creates the executor used below; without it
        // periodicalSyncExecutor would be null on the first start.
        stopPeriodicalSync();
        final CloudSettings cloudSettings = new CloudSettings(this);
        // When periodic sync is disabled, the fresh executor stays idle, which leaves sync
        // stopped.
        if (cloudSettings.needToSyncPeriodically()){
            try{
                PeriodicalSyncWorker syncWorker = new PeriodicalSyncWorker(this);
                periodicalSyncExecutor.execute(syncWorker);
            }
            catch (NullPointerException | IOException | XlsxException e){
                // If building the worker fails, this waits one sync period on the periodic sync
                // thread, then queues a new start command unless sync was stopped meanwhile.
                final ExecutorService executor = periodicalSyncExecutor;
                // A stop or restart shuts this captured executor down while its field is replaced,
                // so isShutdown is then true and no duplicate start is sent; shutdownNow also
                // interrupts the sleep.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sleep(cloudSettings);
                        if (!executor.isShutdown())
                            CloudServiceController.startPeriodicalSync(SyncService.this);
                    }
                });
            }
        }
    }

    private void sleep(CloudSettings cloudSettings) {
        // For example, a period of 15 minutes gives 15 * 60 * 1000 = 900000 ms.
        long timeToSleep = cloudSettings.getSyncPeriod() * 60 * 1000; //convert minutes to milliseconds
        try {
            Thread.sleep(timeToSleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void download(){

    }

    private void upload(){

    }

    private void addSmsWithSynchronization(Intent intent){
        SmsData smsData = CloudServiceController.getSmsData(intent);
        if (smsData != null){
            try {
                // Worker construction errors are printed and that SMS is dropped, with no retry.
                SmsAddCloudWorker worker = new SmsAddCloudWorker(getApplicationContext(), smsData);
                actionExecutor.execute(worker);
            } catch (IOException |XlsxException e) {
                e.printStackTrace();
            }
        }
   }

    private ExecutorService reInitExecutor(ExecutorService executorService, int threadPoolSize){
        // shutdown lets already queued tasks finish, unlike the shutdownNow used in
        // shutdownSyncWorkers.
        if ((executorService != null) && (!executorService.isTerminated()))
            executorService.shutdown();

        return Executors.newFixedThreadPool(threadPoolSize);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        stopPeriodicalSync();
    }

    private void stopPeriodicalSync(){
        shutdownSyncWorkers(periodicalSyncExecutor);
        // The single-thread overload is used, so periodic sync work never runs in parallel on the
        // new executor.
        periodicalSyncExecutor = reInitExecutor(periodicalSyncExecutor);
    }

    private ExecutorService reInitExecutor(ExecutorService executorService){
        if ((executorService != null) && (!executorService.isTerminated()))
            executorService.shutdown();

        return Executors.newSingleThreadExecutor();
    }

    private void shutdownSyncWorkers(ExecutorService executorService) {
        if (executorService != null){
            // shutdownNow interrupts the running task and returns the tasks never started; those
            // are the submitted Runnables themselves, so queued PeriodicalSyncWorkers can be told
            // to stop.
            List<Runnable> runnableList = executorService.shutdownNow();
            for(Runnable runnable : runnableList){
                if (runnable instanceof PeriodicalSyncWorker)
                    ((PeriodicalSyncWorker)runnable).demandStop();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns null.
        return null;
    }
}
