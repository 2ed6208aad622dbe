/*
 * Drives a render. render records the state and elapsed time around doRender, which preprocesses
 * the integrators and cuts the image into a power-of-two number of tasks from createTask. doRender
 * queues those tasks in an interleaved order, runs them on a fixed thread pool or one by one on
 * the caller's thread, and then writes the film. stopRenderer can be called from another thread;
 * it sets a volatile flag and shuts down any pool.
 */
package org.quavinix.core;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class AbstractRenderer implements Renderer {

    private boolean multithreaded = false;
    private LinkedList<Task> tasks = new LinkedList<Task>();
    private ExecutorService exec;
    /**
     * Volatile so that a stopRenderer call from another thread is seen by the single-threaded loop
     * and by render when it picks the final state.
     */
    private volatile boolean isAborted;
    private static final boolean USE_SAME_TASK_SEQUENCE_AS_PBRT = false;
    private RendererState rendererState = RendererState.UNREALIZED;
    private ProgressReporter reporter = new ProgressReporter(0, "Renderer idle.");

    @Override
    public void setMultithreaded(boolean b) {
        this.multithreaded = b;
    }

    @Override
    public final boolean render(Scene scene) {
        long start = System.currentTimeMillis();
        isAborted = false;
        rendererState = RendererState.STARTED;
        boolean success = doRender(scene);
        // Abort takes precedence, so a stopped render is reported ABORTED even when doRender
        // returns true.
        rendererState = isAborted ? RendererState.ABORTED  : (success ? RendererState.DONE : RendererState.FAILED);
        long end = System.currentTimeMillis();
        System.out.println("elapsed:" + (end - start));
        return success;
    }

    protected boolean doRender(Scene scene) {
        Camera camera = getCamera();
        Sampler sampler = getSampler();
        SurfaceIntegrator surfaceIntegrator = getSurfaceIntegrator();
        VolumeIntegrator volumeIntegrator = getVolumeIntegrator();
        // preprocess surface and volume integrators
        surfaceIntegrator.preprocess(scene, camera, this);
        volumeIntegrator.preprocess(scene, camera, this);
        Sample sample = new Sample(sampler, surfaceIntegrator,
                volumeIntegrator, scene);
        // progress reporter and tasks
        int nPixels = camera.film.xResolution * camera.film.yResolution;
        // For 640 by 480 pixels, nPixels / 256 is 1200, which beats 32 single-threaded or 256 on
        // eight cores; rounding up to a power of two then gives 2048 tasks.
        int nTasks = Math.max(multithreaded ? 32 * Runtime.getRuntime().availableProcessors() : 32, nPixels / 256);
        nTasks = Functions.RoundUpPow2(nTasks);
        reporter.setTotalWork(nTasks);
        reporter.info("Rendering...");
        LinkedList<Task>[] renderTasks;
        if (USE_SAME_TASK_SEQUENCE_AS_PBRT) {
            renderTasks = new LinkedList[1];
        } else {
            // tasks spread over six queues, enqueued in interleaved order
            renderTasks = new LinkedList[6];
        }
        // allocate queues
        for (int i = 0; i < renderTasks.length; i++) {
            renderTasks[i] = new LinkedList<Task>();
        }
        // queue tasks
        for (int i = 0; i < nTasks; i++) {
            Task task = createTask(scene, camera, reporter, sampler, sample, i, nTasks);
            if (USE_SAME_TASK_SEQUENCE_AS_PBRT) {
                renderTasks[0].addLast(task);
            } else {
                // Task i goes to queue i % 6, and the queues are enqueued in the order 0, 3, 1, 4,
                // 2, 5. Execution therefore starts 0, 6, 12 and so on, spreading neighbouring
                // tasks apart.
                renderTasks[i % 6].addLast(task);
            }
        }
        // enqueue all tasks
        enqueueTasks(renderTasks[0]);
        if (!USE_SAME_TASK_SEQUENCE_AS_PBRT) {
            enqueueTasks(renderTasks[3]);
            enqueueTasks(renderTasks[1]);
            enqueueTasks(renderTasks[4]);
            enqueueTasks(renderTasks[2]);
            enqueueTasks(renderTasks[5]);
        }
        waitForAllTasks();
        reporter.done();
        // The film is written once the tasks have finished or been stopped, and this method
        // returns true on every path.
        getCamera().film.writeImage();
        return true;
    }

    @Override
    public RendererState getRendererState() {
        return rendererState;
    }

    @Override
    public ProgressReporter getProgressReporter() {
        return reporter;
    }

    protected abstract Task createTask(Scene scene, Camera camera,
            ProgressReporter reporter, Sampler sampler,
            Sample sample, int taskNum, int taskCount);

    protected void enqueueTask(Task task) {
        tasks.add(task);
        rendererState = RendererState.STARTED;
    }

    protected void enqueueTasks(List<Task> tasks) {
        this.tasks.addAll(tasks);
        rendererState = RendererState.STARTED;
    }

    protected void waitForAllTasks() {
        if (multithreaded) {
            // A new pool is created on each call, and all queued tasks are submitted before
            // shutdown, so they still run while new submissions are rejected.
            exec = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            System.out.println("AbstracRenderer running with " + Runtime.getRuntime().availableProcessors() + " threads in parallel.");
            while (tasks.size() > 0) {
                exec.submit(tasks.removeFirst());
            }
            exec.shutdown();
            try {
                // An interrupt stops the pool and marks the render aborted, as Stop does, and
                // keeps the thread's interrupt status.
                exec.awaitTermination(1, TimeUnit.DAYS);
            } catch (InterruptedException ex) {
                stopRenderer();
                Thread.currentThread().interrupt();
            }
        } else {
            System.out.println("AbstracRenderer running single threaded.");
            // The abort flag is checked only between tasks, so a stop lets the running task
            // finish.
            while (tasks.size() > 0 && !isAborted) {
                tasks.removeFirst().run();
            }
        }
    }

    @Override
    public void stopRenderer() {
        // Reading exec once into a local keeps the null check and shutdownNow on the same pool.
        // shutdownNow interrupts running tasks and drops those not yet started.
        ExecutorService e = exec;
        isAborted = true;
        if (e != null) {
            e.shutdownNow();
        }
    }
}
