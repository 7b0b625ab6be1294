/*
 * Holds a packed image archive in memory and turns its entries into MIDP images on demand. load
 * reads the whole archive stream and sizes the cache from the entry count in the first four bytes,
 * and getImage then builds and caches one image per index. load must run before getImage, and
 * clearAll drops the cached images so that later requests build them again.
 */
package Galtenix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    /**
     * Counts cache hits per image; the first build of an image leaves its count unchanged.
     */
    private int[] useCounts;
    private int headerSize = 16;
    private byte[] data;
    private int count = 0;
    private Image[] images;
    private static final byte[] PNG_HEADER = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
    private static final byte[] PNG_TRAILER = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    public final void clearAll() {
        int index = 0;
        while(index < this.count) {
            this.images[index] = null;
            this.useCounts[index] = 0;
            ++index;
        }
    }

    /**
     * Returns the cached image when there is one. Otherwise the entry's table record sits at byte
     * 4 + index * 8, right after the count, and its offset is a position in the whole archive
     * array.
     */
    public final Image getImage(int index) {
        int offset;
        int size;
        byte[] pngData;
        if(this.images[index] != null) {
            ++this.useCounts[index];
            return this.images[index];
        }

        // Each table entry holds a little-endian offset and length; the stored bytes lack the
        // PNG signature, the IHDR chunk header and the IEND chunk, which are added back here
        offset = (this.data[index * 8 + 4 + 3] & 255) << 24 | (this.data[index * 8 + 4 + 2] & 255) << 16
          | (this.data[index * 8 + 4 + 1] & 255) << 8 | (this.data[index * 8 + 4] & 255);

        size = (this.data[index * 8 + 4 + 7] & 255) << 24 | (this.data[index * 8 + 4 + 6] & 255) << 16
          | (this.data[index * 8 + 4 + 5] & 255) << 8 | (this.data[index * 8 + 4 + 4] & 255);

        pngData = new byte[size + this.headerSize + ImageCache.PNG_TRAILER.length];

        System.arraycopy(ImageCache.PNG_HEADER, 0, pngData, 0, ImageCache.PNG_HEADER.length);

        System.arraycopy(this.data, offset, pngData, this.headerSize, size);

        System.arraycopy(ImageCache.PNG_TRAILER, 0, pngData, this.headerSize + size, ImageCache.PNG_TRAILER.length);

        images[index] = Image.createImage(pngData, 0, pngData.length);

        return images[index];
    }

    /**
     * Reads to end of stream before assigning anything, so an IOException leaves data, count and
     * both arrays as they were.
     */
    public final void load(InputStream stream) {
        int position;
        try {
            // One byte more than available() lets a stream whose reported size is exact finish
            // without growing; if it reports too little, the buffer grows by 4096 bytes each time
            // it fills.
            byte[] buffer = new byte[stream.available() + 1];
            position = 0;
            while(true) {
                int read = stream.read(buffer, position, buffer.length - position);
                if(read != -1) {
                    if((position += read) == buffer.length) {
                        byte[] grown = new byte[buffer.length + 4096];
                        System.arraycopy(buffer, 0, grown, 0, position);
                        buffer = grown;
                        continue;
                    }

                    continue;
                }

                break;
            }

            byte[] trimmed = new byte[position];
            System.arraycopy(buffer, 0, trimmed, 0, position);
            this.data = trimmed;
            this.count = (this.data[3] & 255) << 24;
            this.count |= (this.data[2] & 255) << 16;
            this.count |= (this.data[1] & 255) << 8;
            this.count |= this.data[0] & 255;
            this.images = new Image[this.count];
            this.useCounts = new int[this.count];
            position = 0;
            while(position < this.count) {
                this.useCounts[position] = 0;
                ++position;
            }
        }
        catch(IOException ex) {
        }

    }
}
