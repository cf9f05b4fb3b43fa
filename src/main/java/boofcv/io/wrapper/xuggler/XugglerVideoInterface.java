/*
 * Implements VideoInterface by answering every load call with a new XugglerSimplified built from
 * the given file name and image type, which callers receive as a SimpleImageSequence.
 */
package boofcv.io.wrapper.xuggler;

import boofcv.io.image.SimpleImageSequence;
import boofcv.io.video.VideoInterface;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.ImageDataType;

/**
 * Video interface which uses Xuggler
 *
 */
public class XugglerVideoInterface implements VideoInterface {

	@Override
	public <T extends ImageBase>
	SimpleImageSequence<T> load(String fileName, ImageDataType<T> type) {
		return new XugglerSimplified<T>(fileName, type);
	}
}
