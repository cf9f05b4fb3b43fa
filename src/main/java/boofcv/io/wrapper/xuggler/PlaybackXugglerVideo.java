/*
 * Opens the video at the first argument, or at a fixed default path when none is given, as a
 * XugglerSimplified of ImageUInt8 frames, passes it to a PlaybackImageSequence and prints Finished
 * once that object's process call returns.
 */
package boofcv.io.wrapper.xuggler;

import boofcv.gui.image.PlaybackImageSequence;
import boofcv.struct.image.ImageDataType;
import boofcv.struct.image.ImageUInt8;

/**
 * Plays a video from a file using Xuggler for demonstration purposes
 *
 */
public class PlaybackXugglerVideo
{
	public static void main( String args[] ) {
		String path = args.length == 0 ? "/home/user/temp/left.mjpeg" : args[0];

		XugglerSimplified seq = new XugglerSimplified(path,ImageDataType.single(ImageUInt8.class));

		PlaybackImageSequence display = new PlaybackImageSequence(seq);

		display.process();

		System.out.println("Finished");
	}
}
