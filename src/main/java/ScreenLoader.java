/**
 * Class for asynchronously loading an animation
 */
public final class ScreenLoader
		implements Runnable {
    // Ref to the animation and the canvas to notify
    private PetAnimation animation = null;
	private PetCanvas canvas = null;

	// Constructor
	public ScreenLoader(PetAnimation a, PetCanvas c) {
		// Save all refs
		animation = a;
		canvas = c;
	}

	// Start the loading method
	public final void startAsync() {
		// Loads on a new thread; onAnimationFinished runs on that thread, and only after load
		// returns normally.
		Thread t = new Thread(this);
		t.start();
	}

	// Main loading method
	public final void run() {
		// Call the load method of the resources
		animation.load();

		// Notify the canvas that the animation has loaded
		canvas.onAnimationFinished(animation);
	}
}
