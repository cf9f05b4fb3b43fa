/*
 * Overrides only openVideo from DefaultMediaManager, so each video request gets a new
 * XugglerSimplified built from the file name and image type, while every other request keeps the
 * base class behavior.
 */
package boofcv.io.wrapper.xuggler;

import boofcv.io.image.SimpleImageSequence;
import boofcv.io.wrapper.DefaultMediaManager;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.ImageDataType;

/**
 * Media manager which open videos using Xuggler.
 *
 */
public class XugglerMediaManager extends DefaultMediaManager {
	@Override
	public <T extends ImageBase>
	SimpleImageSequence<T> openVideo( String fileName, ImageDataType<T> type ) {
		return new XugglerSimplified<T>(fileName, type);
	}
}
