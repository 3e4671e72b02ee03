package net.midanex.sdk;

import android.util.LruCache;

import net.midanex.sdk.util.Logger;

/**
 * Cache of {@link Frame}s keyed by bitmap format.
 */
public class FrameCache extends LruCache<Integer, Frame> {
	private static final Logger log = Logger.get(Logger.Internal.CACHE);
	private Integer lastKey;

	public FrameCache(int maxSize) {
		super(maxSize);
	}

	/**
	 * Retrieves a {@link Frame} from the cache. If the frame doesn't exist, a new {@link Frame} is created;
	 * if its size has changed, its bitmap is resized.
	 *
	 * @return the initialized frame
	 */
	public synchronized Frame acquire(int bitmapFormat, int width, int height) {
		// format 4096 is stored under key -1
		int key = bitmapFormat == 4096 ? -1 : bitmapFormat;

		lastKey = key;

		// get frame and rebuild if necessary
		Frame frame = get(key);
		if (frame == null) {
			frame = Frame.create(bitmapFormat, width, height);
			log.d(frame + " created");
			put(key, frame);
		} else if (frame.bitmap.getWidth() != width || frame.bitmap.getHeight() != height) {
			// The bitmap is resized in place, so the cache entry stays the same and entryRemoved
			// is not called.
			frame.resizeBitmap(width, height);
			log.d(frame + " resized");
		}
		return frame;
	}

	/**
	 * @see LruCache#entryRemoved(boolean, Object, Object, Object)
	 */
	@Override
	protected void entryRemoved(boolean evicted, Integer key, Frame oldValue, Frame newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);

		// replaced by a new frame or removed
		if (newValue != null) {
			if (log.d())
				log.d("%s replaced by %s", oldValue, newValue);
		} else {
			if (log.d())
				log.d("%s removed", oldValue);
		}

		// cleanup
		oldValue.bitmap.recycle();
	}

	/**
	 * Clears this cache and frees up memory.
	 */
	synchronized void teardown() {
		log.d("teardown()");

		// Each evicted entry passes through entryRemoved, so all bitmaps are recycled. Clearing
		// lastKey makes lastFrame return null.
		evictAll();
		lastKey = null;
		log.d(dump());
	}

	private synchronized String dump() {
		return toString() + " size: " + size();
	}

	/**
	 * Returns the last acquired frame.
	 *
	 * @return current frame
	 */
	public Frame lastFrame() {
		// Copied to a local so that the null check and get use the same key. This returns null if
		// that frame has been evicted.
		Integer lastKey = this.lastKey;
		return lastKey != null ? get(lastKey) : null;
	}

}
