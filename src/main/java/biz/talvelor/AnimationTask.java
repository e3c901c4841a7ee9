/*
 * Timer task that, on each run, logs a line and asks the canvas to advance one animation frame.
 */
package biz.talvelor;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
    private final MapCanvas canvas;

    AnimationTask(MapCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
    	System.out.println("Timer ran");
    	canvas.advanceFrame();
    }
}
